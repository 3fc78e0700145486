/*
 * Struts action behind the functional view page, run once per request. It first redirects to
 * category 1 when project management is switched off. Otherwise it picks exactly one handler from
 * the first action.* request parameter present, and falls back to initialising the view when none
 * is present. Handlers change the form's state, such as the expanded-document ids and the chosen
 * view and subfolder, or delete a document or subfolder after a permission check. Each returns
 * either a forward to the view JSP, optionally with an anchor, or a redirect back to
 * functionalView.do. Any exception reaches the container wrapped in a ServletException.
 */
package vkc.procoba.function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCEntity;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.security.PermissionManager;
import vkc.util.StrutsUtils;
import vkc.view.WebShare;

public class FunctionalViewAction extends Action {

	/**
	 * Shared forward to the view JSP with the ${template.name} placeholder kept as written; false
	 * makes it a forward, not a redirect.
	 */
	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/procoba/function/FunctionalView.jsp", false);

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm f,
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException {

		try {
			FunctionalViewForm form = (FunctionalViewForm)f;

			// Checked before any action parameter, so no handler, including the deletes, runs
			// while project management is disabled.
			if (!VKCSysParameterSerializer.isProjectManagementEnabled()) {
				return new ActionForward("/showCategory.do?categoryId=1", true);
			}

			// Only the presence of each parameter matters, not its value, and the checks run in
			// this order, so if a request carries several action parameters only the first one
			// listed here is handled.
			if (request.getParameter("action.show.document.details") != null) {
				return handleShowDocumentDetailsAction(form, request);
			}
			if (request.getParameter("action.hide.document.details") != null) {
				return handleHideDocumentDetailsAction(form, request);
			}
			if (request.getParameter("action.delete.document") != null) {
				return handleDeleteDocumentAction(form, request);
			}
			if (request.getParameter("action.change.category.sortmode") != null) {
				return handleCategoryChangeSortMode(form, request);
			}
			if (request.getParameter("action.change.document.sortmode") != null) {
				return handleDocumentChangeSortMode(form, request);
			}
			if (request.getParameter("action.delete.subfolder") != null) {
				return handleDeleteSubfolder(form, request);
			}
			if (request.getParameter("action.back.to.parentsubfolder") != null) {
				return handleBackToParentSubfolderAction(form);
			}
			return handleInitializeAction(form, request);
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
	}

	protected ActionForward handleBackToParentSubfolderAction(FunctionalViewForm form) throws DBException {
		// The redirect uses the parent id held in the form, so the browser reloads the same view
		// one level up.
		return new ActionForward("/functionalView.do?functionalViewId=" + form.getFunctionalViewId() +
			"&subfolderId=" + form.getParentCategoryId(), true);
	}

	protected ActionForward handleInitializeAction(FunctionalViewForm form, HttpServletRequest request) throws DBException {
		if (request.getParameter("sysLinkMessageKey") != null) {
			request.setAttribute("vkcinfo", request.getParameter(
				"sysLinkMessageKey"));
		}
		// When no view is chosen, or the project management root itself is chosen, the user's
		// first functional view becomes both view and subfolder. For example, a first entry with
		// category 17 gives functionalViewId=17 and subfolderId=17, so the page opens at that
		// view's top.
		if (VKCEntity.ID_UNDEFINED.equals(form.getFunctionalViewId())
			|| WebShare.getCategorySettings().getProjectManagementRootId().equals(form.getFunctionalViewId())
			) {
			List functionInfos = FunctionalViewUtils.getFunctionalViewInfos(form.getUser());
			if (functionInfos.size() > 0) {
				FunctionalViewInfo info = (FunctionalViewInfo)functionInfos.get(0);
				form.setFunctionalViewId(info.getCategoryId());
				form.setSubfolderId(info.getCategoryId());
			} else {
				StrutsUtils.addErrorMessage(request, "function.info.no.functions");
				// With no views available both ids are reset to undefined, so the JSP is rendered
				// without a selected view.
				form.setFunctionalViewId(VKCEntity.ID_UNDEFINED);
				form.setSubfolderId(VKCEntity.ID_UNDEFINED);
			}
		}
		return DEFAULT_FORWARD;
	}

	protected ActionForward handleCategoryChangeSortMode(FunctionalViewForm form, HttpServletRequest request) {
		return new ActionForward("/templates/${template.name}/procoba/function/FunctionalView.jsp?anchor=categorysortbar", false);
	}

	protected ActionForward handleDocumentChangeSortMode(FunctionalViewForm form, HttpServletRequest request) {
		return new ActionForward("/templates/${template.name}/procoba/function/FunctionalView.jsp?anchor=documentsortbar", false);
	}

	protected ActionForward handleHideDocumentDetailsAction(FunctionalViewForm form, HttpServletRequest request) throws Exception {
		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before the
		// selected id is removed.
		List ids = new ArrayList((Collection)Arrays.asList(form.getShowDocumentDetails()));
		ids.remove(form.getSelectedId());
		form.setShowDocumentDetails((Integer[])ids.toArray(new Integer[0]));
		// The docN anchor brings the page back to the document that was just collapsed or
		// expanded.
		return new ActionForward("/templates/${template.name}/procoba/function/FunctionalView.jsp?anchor=doc" + form.getSelectedId(), false);
	}

	protected ActionForward handleShowDocumentDetailsAction(FunctionalViewForm form, HttpServletRequest request) throws Exception {
		List ids = new ArrayList((Collection)Arrays.asList(form.getShowDocumentDetails()));
		// The id is appended without checking for an existing entry, so repeated show requests can
		// list it more than once.
		ids.add(form.getSelectedId());
		form.setShowDocumentDetails((Integer[])ids.toArray(new Integer[0]));
		return new ActionForward("/templates/${template.name}/procoba/function/FunctionalView.jsp?anchor=doc" + form.getSelectedId(), false);
	}

	protected ActionForward handleDeleteDocumentAction(FunctionalViewForm form, HttpServletRequest request) throws ServletException {
		try {
			// Needs the 'd' permission on the current category's ACL; without it the user stays on
			// the page with an info message.
			if (!PermissionManager.hasPermission(form.getCategory().getAcl(), form.getUser(), 'd')) {
				StrutsUtils.addInfoMessage(request, "project.info.delete.doc.denied");
				return DEFAULT_FORWARD;
			}
			// The third argument is true exactly when the trash is disabled.
			VKCDocumentSerializer.deleteDocument(form.getUser(), form.getSelectedId(), !WebShare.isTrashEnabled(), null);
			return DEFAULT_FORWARD;
		} catch (Exception e) {
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}
	}

	protected ActionForward
		handleDeleteSubfolder(FunctionalViewForm form, HttpServletRequest request)
		throws ServletException {
		try {
			// The root category of a functional view is never deleted.
			if (form.isFunctionalViewRootCategory()) {
				request.setAttribute("vkcinfo",
					"vkc.info.root.not.deletable");
				return DEFAULT_FORWARD;
			}
			// Requires the "D" permission checked recursively from the subfolder, since deleting
			// it also removes its contents.
			if (!PermissionManager.hasPermissionsRecursiv(form.getSubfolderId(), form.getUser(), "D")) {
				request.setAttribute("vkcinfo",
					"vkc.info.access_denied");
				return DEFAULT_FORWARD;
			}
			// The parent id is read before the delete so the redirect can still go to the parent
			// once the subfolder is gone.
			Integer parentCatId = form.getParentCategoryId();
			VKCCategorySerializer.deleteCategory(form.getUser(), form.getSubfolderId(), !WebShare.isTrashEnabled(), null);
			return new ActionForward("/functionalView.do?functionalViewId=" + form.getFunctionalViewId() +
					"&subfolderId=" + parentCatId, true);

		} catch (Exception e) {
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}
	}

}
