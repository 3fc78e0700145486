package vkc.view;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ForwardConfig;

import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;

/**
 * The request processor of VKC: a request without a logged-in user goes to the
 * log-in page (unless it asks for one of the pages that lead to the log-in), and
 * the path variables of forwards (e.g. ${template.name}) are replaced with the
 * values of the user.
 */
public class VKCRequestProcessor extends RequestProcessor {

	/** the paths that may be requested without a logged-in user */
	private static final String[] PUBLIC_PATHS = {
		"/login", "/guestLogin", "/sysLink", "/forgotPassword", "/loginChangePassword",
		"/registerNewUser", "/loginLicenseFrameset", "/loginLicense",
		"/showRecentNewsFrameset", "/showRecentNews" };

	protected boolean processPreprocess(HttpServletRequest request, HttpServletResponse response) {
		if (ServletUtils.getUser(request) != null) {
			return true;
		}
		try {
			String path = processPath(request, response);
			for (int i = 0; i < PUBLIC_PATHS.length; i++) {
				if (PUBLIC_PATHS[i].equals(path)) {
					return true;
				}
			}
			response.sendRedirect(request.getContextPath() + WebShare.getLoginPage());
		} catch (IOException e) {
			VKCLogManager.errorLog(this, "", "Redirect to the login page failed!", e);
		}
		return false;
	}

	protected void processForwardConfig(HttpServletRequest request, HttpServletResponse response,
			ForwardConfig forward) throws IOException, ServletException {
		if (forward != null && forward.getPath() != null && forward.getPath().indexOf("${") >= 0) {
			ActionForward replaced = new ActionForward((ActionForward) forward);
			replaced.setPath(ServletUtils.replacePathVars(forward.getPath(), ServletUtils.getUser(request)));
			forward = replaced;
		}
		super.processForwardConfig(request, response, forward);
	}
}
