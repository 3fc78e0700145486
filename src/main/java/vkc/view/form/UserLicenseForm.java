/*
 * Loads the licenses shown to the current user once and caches them until reset clears the cache.
 * A guest gets at most the active license, with its acceptance set to the user's most recent
 * login. Other users get the licenses stored for their user id. A DBException is passed on to the
 * caller, and the cache stays null, so the next call tries again.
 */
package vkc.view.form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCLicense;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.exception.DBException;

public class UserLicenseForm extends BasicActionForm {

    List licenses = null;

    public void reset(final ActionMapping mapping, final HttpServletRequest request) {
        super.reset(mapping, request);
        licenses = null;
    }

    public List getLicenses() throws DBException {
        if (licenses == null) {
            if (getUser().isGuestUser()) {
                licenses = new ArrayList();
                final VKCLicense license = VKCLicenseSerializer.retrieveActiveLicense();
                if (license != null) {
                    license.setAccepted(getUser().getMostRecentLogin());
                    licenses.add(license);
                }
            } else {
                licenses = VKCLicenseSerializer.retrieveUserLicense(getUser().getUserId());
            }
        }
        return licenses;
    }
}
