package vkc.misc;

import java.awt.Desktop;
import java.net.URI;

/**
 * Shows a URL in the web browser of the system. Errors are logged, not
 * thrown.
 */
public class VKCBrowserControl {

    private VKCBrowserControl() {
    }

    /**
     * Opens the given URL in the system's web browser.
     * @param url the URL to show, e.g. "http://www.example.org/"
     */
    public static void displayURL(String url) {
        if (url == null || url.trim().length() == 0)
            return;
        url = url.trim();

        try {
            if (Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception e) {
            // try the command line below
            VKCLogManager.debug(VKCBrowserControl.class,
                    "Desktop browse failed for " + url + ": " + e);
        }

        String os = System.getProperty("os.name", "").toLowerCase();
        String[] cmd;
        if (os.indexOf("windows") >= 0)
            cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
        else if (os.indexOf("mac") >= 0)
            cmd = new String[] { "open", url };
        else
            cmd = new String[] { "xdg-open", url };

        try {
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCBrowserControl.class, "displayURL",
                    "Could not open browser for " + url, e);
        }
    }
}
