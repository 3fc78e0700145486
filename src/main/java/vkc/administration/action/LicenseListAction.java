/*
 * Runs the administration license list page for admin users only; anyone else gets an info page
 * carrying an access-denied message key. Each request is sent to one handler, chosen by which
 * submit parameter is present. Delete and activate run one serializer call per selected id and
 * then clear the selection. The show/hide handlers keep per-license and per-license-language
 * display flags in the form and return to the list with an anchor, so the page scrolls back to the
 * row that was clicked.
 */
package vkc.administration.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.LicenseListForm;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.exception.DBException;

public class LicenseListAction extends Action {

	private ActionForward DEFAULT_FORWARD = new ActionForward(
			"/templates/${template.name}/administration/licenseList.jsp");

	private ActionForward INFO_FORWARD = new ActionForward(
			"/templates/${template.name}/common/InfoPage.jsp");

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		LicenseListForm form = (LicenseListForm) actionForm;

		VKCUser user = form.getUser();
		// The privilege check comes before any parameter is read, so a non-admin request never
		// reaches the delete or activate handlers.
		if (!user.hasAdminPrivileges()) {
			request.setAttribute("vkcinfo", "vkc.info.access_denied");
			return INFO_FORWARD;
		}

		// Only the first parameter found in this order is handled. For example, if both
		// action.edit.license and action.delete.licenses are sent, the edit branch wins and
		// nothing is deleted.
		if (request.getParameter("action.edit.license") != null) {
			return handleEditLicenseAction(form, request);
		} else if (request.getParameter("action.delete.licenses") != null) {
			return handleDeleteLicensesAction(form, request);
		} else if (request.getParameter("action.activate.license") != null) {
			return handleActivateLicenseAction(form, request);
		}

		else if (request.getParameter("action.show.license") != null) {
			return handleShowLicenseAction(form, request);
		} else if (request.getParameter("action.hide.license") != null) {
			return handleHideLicenseAction(form, request);
		} else if (request.getParameter("action.show.license.language") != null) {
			return handleShowLicenseLanguageAction(form, request);
		} else if (request.getParameter("action.hide.license.language") != null) {
			return handleHideLicenseLanguageAction(form, request);
		}

		else {
			// Runs when no known action parameter is present, such as on a first visit, and simply
			// renders the list.
			return handleInitializeAction(form, request);
		}
	}

	private ActionForward handleDeleteLicensesAction(LicenseListForm form,
			HttpServletRequest request) throws DBException {
		// Each id is deleted in its own call. If one call throws DBException, the deletes before
		// it stay done and the selection is not cleared, because setSelectedIds is never reached.
		Integer[] selectedIds = form.getSelectedIds();
		for (int i = 0; i < selectedIds.length; i++) {
			VKCLicenseSerializer.deleteLicense(selectedIds[i]);
		}
		// Clears the selection so the re-rendered list has no checked ids.
		form.setSelectedIds(new Integer[0]);
		return DEFAULT_FORWARD;
	}

	private ActionForward handleActivateLicenseAction(LicenseListForm form,
			HttpServletRequest request) throws DBException {
		Integer[] selectedIds = form.getSelectedIds();
		for (int i = 0; i < selectedIds.length; i++) {
			VKCLicenseSerializer.setLicenseActive(selectedIds[i]);
		}
		form.setSelectedIds(new Integer[0]);
		return DEFAULT_FORWARD;
	}

	private ActionForward handleEditLicenseAction(LicenseListForm form,
			HttpServletRequest request) {
		return DEFAULT_FORWARD;
	}

	private ActionForward handleInitializeAction(LicenseListForm form,
			HttpServletRequest request) {
		return DEFAULT_FORWARD;
	}

	private ActionForward handleShowLicenseAction(LicenseListForm form, HttpServletRequest request) {
		// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before add.
		// Adding an id that is already present leaves it in the list twice.
		List ids = new ArrayList(Arrays.asList(form.getShowLicenses()));
		ids.add(form.getSelectedId());
		form.setShowLicenses((Integer[])ids.toArray(new Integer[0]));
		// Forwards without a redirect, so the form state stays in place. For selected id 7 the
		// path becomes "...licenseList.jsp?anchor=7".
		return new ActionForward(
				"/templates/${template.name}/administration/licenseList.jsp?anchor=" +
				form.getSelectedId(),false);
	}	
	
	private ActionForward handleHideLicenseAction(LicenseListForm form, HttpServletRequest request) {
		List ids = new ArrayList(Arrays.asList(form.getShowLicenses()));
		ids.remove(form.getSelectedId());
		form.setShowLicenses((Integer[])ids.toArray(new Integer[0]));
		return new ActionForward(
				"/templates/${template.name}/administration/licenseList.jsp?anchor=" +
				form.getSelectedId(),false);

	}
	
	private ActionForward handleShowLicenseLanguageAction(LicenseListForm form, HttpServletRequest request) {
		// Builds a key from the license id and the language id. For example, license 7 and
		// language 2 give "7_2". The same key serves as the stored flag and as the page anchor.
		String key = form.getSelectedId() + "_" + form.getSelectedLanguageId();
		form.setDynaValue(key,"true");
		return new ActionForward(
				"/templates/${template.name}/administration/licenseList.jsp?anchor=" +
				key,false);
	}
	
	private ActionForward handleHideLicenseLanguageAction(LicenseListForm form, HttpServletRequest request) {
		String key = form.getSelectedId() + "_" + form.getSelectedLanguageId();
		// Removing the key clears the "true" flag that the show handler set under the same key.
		form.removeDynaValue(key);
		return new ActionForward(
				"/templates/${template.name}/administration/licenseList.jsp?anchor=" +
				key,false);
	}	
	
}
