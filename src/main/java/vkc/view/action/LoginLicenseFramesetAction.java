/*
 * Prepares the frameset page that wraps the license prompt. It uses the same gate as the license
 * action: an info page when license management is off, and a redirect to the login page when the
 * form has no user. It then sets the request locale. Guests get the language matching the
 * browser's language code, or the default language when there is none. Other users keep their
 * stored language. No other session state is changed.
 */
package vkc.view.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.view.WebShare;
import vkc.view.form.LoginLicenseFramesetForm;

public final class LoginLicenseFramesetAction extends Action {
    private ActionForward DEFAULT_FORWARD =
        new ActionForward("/templates/${template.name}/common/loginLicenseFrameset.jsp");
    private ActionForward INFO_FORWARD =
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(
            ActionMapping mapping,
            ActionForm f,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        
        // The parameter defaults to "0" when missing, which disables the page. A non-numeric value
        // makes parseInt throw.
        if (Integer.parseInt(WebShare.getSysParameterValue(
            "LICENSE",
            "EnableLicensemanagement",
            "0")) == 0) {
            request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
            return INFO_FORWARD;
        }

        LoginLicenseFramesetForm form = (LoginLicenseFramesetForm) f;
        VKCUser user = form.getUser();
        
        if (user == null) {
            return new ActionForward(WebShare.getLoginPage(), true);
        }
        
        // Guests have no stored preference, so the language comes from the browser locale, e.g.
        // "fr" from fr_CA. The default language is used when there is no locale or no match.
        if (user.isGuestUser()) {
            if (request.getLocale() == null) {
                VKCLanguage lang = VKCLanguageSerializer.getDefaultLanguage();
                user.setLanguage(lang);
                setLocale(request, lang.getLocale());
            }
            else {
                VKCLanguage lang = VKCLanguageSerializer.getLanguageByShortName(request.getLocale().getLanguage());
                if (lang != null) {
                    user.setLanguage(lang);
                    setLocale(request, lang.getLocale());
                }
                else {
                    lang = VKCLanguageSerializer.getDefaultLanguage();
                    user.setLanguage(lang);
                    setLocale(request, lang.getLocale());
                }
            }
        }
        else {
            // A known user's own language decides the locale the frameset is rendered in.
            setLocale(request, user.getLanguage().getLocale());
        }
        
        return DEFAULT_FORWARD;
    }
}
