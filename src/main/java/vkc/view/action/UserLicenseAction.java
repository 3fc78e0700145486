/*
 * Shows the user license page: every request, whatever its form or parameters, is forwarded to
 * userLicense.jsp under the template path.
 */
package vkc.view.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserLicenseAction extends Action {

	/**
	 * The single-argument constructor gives a server-side forward rather than a redirect.
	 */
	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/common/userLicense.jsp");

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response)
	throws Exception {
		

		return DEFAULT_FORWARD;

	}
	
}
