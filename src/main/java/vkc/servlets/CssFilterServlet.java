/*
 * Serves stylesheet files from the web application's directory after substituting two
 * placeholders: the application root URL plus context path, and the requesting user's template
 * name, or "default" when no user is found. A file that cannot be located answers 404.
 */
package vkc.servlets;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import vkc.db.entities.VKCUser;
import vkc.util.FileUtils;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.view.WebShare;

/**
 * The VKC CssFilterServlet.
 * 
 */
public class CssFilterServlet extends HttpServlet {



    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        String uri = StringUtils.normalize(req.getRequestURI());
        // Strips the context path so getRealPath receives an application-relative path; with
        // context "/vkc", "/vkc/css/main.css" becomes "/css/main.css".
        uri = uri.substring(req.getContextPath().length());
        String uriRealPath = getServletContext().getRealPath(uri);
        // getRealPath returns null when the container cannot translate the path to a local file.
        if (uriRealPath == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        File cssFile = new File(uriRealPath);
        if (!cssFile.exists()) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        VKCUser user = ServletUtils.getUser(req);

        // Templateinformationen in File hineinfiltern, und benutzerspezifischen
        // Stylesheet erzeugen:
        String content = FileUtils.getFileAsString(cssFile);
        content = StringUtils.replaceToken(content, "${application.rooturl}", WebShare.getRootURL() + req.getContextPath());
        content = StringUtils.replaceToken(content, "${template.name}", user != null ? user.getTemplate().getName() : "default");

        res.setContentType("text/css");
        res.getWriter().print(content);
        res.getWriter().close();
    }



}
