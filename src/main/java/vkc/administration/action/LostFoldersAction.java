/*
 * Serves the lost-folders maintenance page to admin users only; it uses handleInitializeAction and
 * getInfoForward inherited from SystemMaintenanceAction. Any exception, including a
 * ClassCastException from an unexpected form type, is wrapped in a ServletException, so callers
 * see only that one checked type.
 */
package vkc.administration.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.LostFoldersForm;
import vkc.db.entities.VKCUser;

public class LostFoldersAction extends SystemMaintenanceAction {

	/**
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {

		try {
			LostFoldersForm form = (LostFoldersForm) actionForm;
			VKCUser user = form.getUser();

			// Non-admins get the info page with an access-denied message key before any
			// maintenance work starts.
			if (!user.hasAdminPrivileges()) {
				request.setAttribute("vkcinfo", "vkc.info.access_denied");
				return getInfoForward();
			}

			return handleInitializeAction(form, request);
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
	}
}
