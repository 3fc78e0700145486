/*
 * Drives the admin page for creating a license, letting only admin users in. Each request is sent
 * to one handler by the first matching submit parameter. Saving reads one text per language from
 * the form's dynamic values and parses the validity dates. It then stores a new inactive license
 * stamped with its creator and the current time, and returns to the license list. The show/hide
 * handlers change the form's list of expanded entries and re-render the page at an anchor.
 */
package vkc.administration.action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.NewLicenseForm;
import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCLicense;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.exception.DBException;
import vkc.util.DateUtils;
import vkc.util.StringUtils;

public class NewLicenseAction extends Action {

	private ActionForward DEFAULT_FORWARD = new ActionForward(
			"/templates/${template.name}/administration/newLicense.jsp");

	private ActionForward INFO_FORWARD = new ActionForward(
			"/templates/${template.name}/common/InfoPage.jsp");

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		NewLicenseForm form = (NewLicenseForm) actionForm;
		VKCUser user = form.getUser();

		if (!user.hasAdminPrivileges()) {
			request.setAttribute("vkcinfo", "vkc.info.access_denied");
			return INFO_FORWARD;
		}

		// Only the first parameter present in this order is handled, so a save request that also
		// carries action.back still saves.
		if (request.getParameter("action.save.license") != null) {
			return handleSaveLicenseAction(form, request);
		} else if (request.getParameter("action.back") != null) {
			// Returns to the list action path rather than its JSP, so the list action runs its own
			// admin check and dispatch.
			return new ActionForward("/licenseList.do");
		} else if (request.getParameter("action.show.license") != null) {
			return handleShowLicenseAction(form, request);
		} else if (request.getParameter("action.hide.license") != null) {
			return handleHideLicenseAction(form, request);
		} else if (request.getParameter("action.toggle.tinymcetoolbar") != null) {
			// Only re-renders the page; the values already entered stay in the form.
			return DEFAULT_FORWARD;
		} else {
			return handleInitializeAction(form, request);
		}
	}

	private ActionForward handleInitializeAction(NewLicenseForm form,
			HttpServletRequest request) {
		return DEFAULT_FORWARD;
	}

	private ActionForward handleSaveLicenseAction(NewLicenseForm form,
			HttpServletRequest request) throws DBException {
		VKCUser user = form.getUser();
		VKCLicense license = new VKCLicense();
		// Reads each language's text under the key "languageId_" plus its id, e.g. "languageId_3".
		// Empty texts are skipped, so the license gets no entry for that language.
		for (int i = 0; i < form.getLanguages().size(); i++) {
			VKCLanguage language = (VKCLanguage) form.getLanguages().get(i);
			String text = (String) form.getDynaValue("languageId_"
					+ language.getLanguageId());
			if (!StringUtils.isEmpty(text)) {
				license.setLicense(language.getLanguageId(), text);
			}
		}
		// When parseDate returns null, validFrom is set to null explicitly instead of being left
		// unset; validUntil below follows the same rule.
		Date date = DateUtils.parseDate(form.getValidFrom());
		if (date != null) {
			license.setValidFrom(new Timestamp(date.getTime()));
		} else {
			license.setValidFrom(null);
		}
		date = DateUtils.parseDate(form.getValidUntil());
		if (date != null) {
			license.setValidUntil(new Timestamp(date.getTime()));
		} else {
			license.setValidUntil(null);
		}

		license.setCreatorId(user.getUserId());
		license.setCreated(new Timestamp(System.currentTimeMillis()));
		// New licenses start inactive and are switched on later through the list page's activate
		// action.
		license.setActive(false);

		VKCLicenseSerializer.saveLicense(license);
		return new ActionForward("/licenseList.do");
	}

	private ActionForward handleShowLicenseAction(NewLicenseForm form, HttpServletRequest request) {
		// The fixed-size list from Arrays.asList is copied before add; the selected id is then
		// used as the page anchor.
		List ids = new ArrayList(Arrays.asList(form.getSelectedIds()));
		ids.add(form.getSelectedId());
		form.setSelectedIds((Integer[])ids.toArray(new Integer[0]));
		return new ActionForward(
				"/templates/${template.name}/administration/newLicense.jsp?anchor=" +
				form.getSelectedId(),false);
	}	
	
	private ActionForward handleHideLicenseAction(NewLicenseForm form, HttpServletRequest request) {
		List ids = new ArrayList(Arrays.asList(form.getSelectedIds()));
		ids.remove(form.getSelectedId());
		form.setSelectedIds((Integer[])ids.toArray(new Integer[0]));
		return new ActionForward(
				"/templates/${template.name}/administration/newLicense.jsp?anchor=" +
				form.getSelectedId(),false);

	}
	
	
}
