package vkc;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import vkc.view.WebShare;

/**
 * Takes the place of StartupServlet in the launcher: it starts VKC the way
 * StartupServlet does once the licence has been read.
 */
public class TestStartupServlet extends HttpServlet {

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			TestWebapp.startBehindLicence(getServletContext().getRealPath("/"),
					getServletContext().getContextPath());
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	public void destroy() {
		WebShare.shutdown();
	}
}
