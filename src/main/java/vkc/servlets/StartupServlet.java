/*
 * Brings the application up when the container initialises this servlet, and shuts it down on
 * destroy. Startup records the context path, loads the license file into permanent system
 * parameters and tab views, and only then initialises WebShare with the application's real root
 * path. Any failure is logged and rethrown as ServletException, so the servlet does not start.
 */
package vkc.servlets;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.codec.binary.Base64;

import vkc.exception.LicenseException;
import vkc.misc.VKCLogManager;
import vkc.util.FileUtils;
import vkc.util.ObjectCloner;
import vkc.view.WebShare;

/**
 * The VKC StartupServlet.
 * 
 */
public class StartupServlet extends HttpServlet {

    public void init(ServletConfig config) throws ServletException {
        try {
            VKCLogManager.infoLog(this, "VKC is comming up...");

            // super.init stores the config, which getServletContext needs below.
            super.init(config);

            // Von A - Z aufbauen:
            WebShare.setContextPath(getServletContext().getContextPath());

            init(getServletContext().getRealPath("/"));

            WebShare.init(getServletContext().getRealPath("/"));
        } catch (LicenseException le) {
            VKCLogManager.errorLog(this, "", le.getMessage());
            throw new ServletException(le);
        } catch (Throwable t) {
            VKCLogManager.errorLog(this, "", "VKC startup failed: " + t.getMessage(), t);
            throw new ServletException(t);
        }
    }

    private void init(String path) throws LicenseException {
        try {
            // The file holds Base64 text that decodes to a Java serialization stream of two
            // Strings, read in order: system parameters, then tab views, each converted to a
            // HashMap.
            byte[] licenseBytes = FileUtils.getFileAsByteArray(new File(path + "/WEB-INF/license.dat"));
            ByteArrayInputStream bin = new ByteArrayInputStream(Base64.decodeBase64(licenseBytes));
            ObjectInputStream ois = new ObjectInputStream(bin);
            String s = (String) ois.readObject();
            HashMap systemParameters = (HashMap) ObjectCloner.toObject(s);
            WebShare.setPermanentSystemParameters(systemParameters);
            s = (String) ois.readObject();
            HashMap tabViews = (HashMap) ObjectCloner.toObject(s);
            WebShare.setPermanentTabViews(tabViews);
        } catch (Exception e) {
            // Any failure, including a missing file or a wrong cast, becomes a LicenseException
            // naming the path.
            throw new LicenseException("Licensefile (" + path + "/WEB-INF/license.dat) not found or corrupted");
        }
    }


    public void destroy() {
        VKCLogManager.infoLog(this, "+++*** VKC (" + WebShare.getProperties().getProperty("vkc.version") + ") is about to shut down... ***+++");

        WebShare.shutdown();
    }

}
