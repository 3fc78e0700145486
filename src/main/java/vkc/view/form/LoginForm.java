/*
 * Holds the login page's fields for Struts and answers the page's display questions. Struts calls
 * reset first, which takes the system-link parameters, the login type and the lowercased
 * user-agent header from the request. Struts then fills properties through the setters and calls
 * validate. validate checks credentials only for a login submission and records the LDAP checkbox.
 * isSysLink, getSysLink and getGuestLoginLinkParams all read the same linkType, objectId and
 * loginType fields, so a pending deep link survives the login round trip. The LDAP servers and the
 * two login switches are read from the database on demand.
 */
package vkc.view.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.exception.DBException;
import vkc.util.StringUtils;

public final class LoginForm extends ActionForm {

    /**
     * Set in validate from whether the useLdap parameter is present, and that overrides any value
     * Struts population gave it.
     */
    private boolean useLdap = false;
    /**
     * Active LDAP servers as returned by the serializer. They are loaded on the first call to
     * getLdapServers and kept for the life of this form instance.
     */
    private HashMap ldapServers = null;
    private Integer selectedLdapServerId = null;

    private String username = "";
    private String password = "";
    private String linkType = null;
    private String loginType = null;
    private String objectId = null;
    private String agent = "";
    private String ldapServerBaseDN = null;


    public LoginForm() {
        super();
    }

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Either parameter is kept only when both are present; otherwise both are cleared, so
        // isSysLink never sees just one of them.
        if (request.getParameter("linkType") != null && request.getParameter("objectId") != null) {
            this.linkType = request.getParameter("linkType");
            this.objectId = request.getParameter("objectId");
        } else {
            this.linkType = null;
            this.objectId = null;
        }

        if (request.getParameter("loginType") != null) {
            this.loginType = request.getParameter("loginType");
        } else {
            this.loginType = null;
        }

        // Lowercased here so that isCompatibleBrowser can match lowercase substrings. With no
        // header, the previous agent value stays.
        if (request.getHeader("user-agent") != null) {
            this.agent = (request.getHeader("user-agent")).toLowerCase();
        }

        // Cleared so that a server choice from an earlier request on a reused form is not carried
        // over.
        this.selectedLdapServerId = null;
    }

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();

        // The required-field checks apply only when the login button parameter is submitted. Any
        // other request passes with no errors.
        if (request.getParameter("action.login") != null) {
            if (StringUtils.isEmpty(getUsername())) {
                errors.add("username", new ActionError("error.username.required"));
            }

            if (StringUtils.isEmpty(getPassword())) {
                errors.add("password", new ActionError("error.password.required"));
            }
        }

        // An unchecked checkbox sends no parameter, so its absence means false. This runs for
        // every request, not only for logins.
        setUseLdap(request.getParameter("useLdap") != null);

        return errors;
    }

    public String getPassword() {
        return this.password;
    }

    public String getUsername() {
        return this.username;
    }

    public void setPassword(String value) {
        this.password = StringUtils.normalize(value);
    }

    public void setUsername(String value) {
        this.username = StringUtils.normalize(value);
    }

    public String getLinkType() {
        return this.linkType;
    }


    public String getObjectId() {
        return this.objectId;
    }

    public void setLinkType(String value) {
        this.linkType = StringUtils.normalize(value);
    }


    public void setObjectId(String value) {
        this.objectId = StringUtils.normalize(value);
    }

    public String getAgent() {
        return this.agent;
    }

    public void setAgent(String value) {
        this.agent = StringUtils.normalize(value);
    }

    /**
     * Returns the url-string with the sys-link info (linkType and objectId)
     * linkType=7&objectId=3
     */
    public String getSysLink() {
        // When loginType is set, &loginType=value is appended after objectId; otherwise the link
        // ends at objectId.
        return "/sysLink.do?linkType=" + getLinkType() +
                "&objectId=" + getObjectId() +
                ((getLoginType() != null) ? "&loginType=" + getLoginType() : "");
    }


    public boolean isEnableUserRegistration() throws DBException {
        String enableUserRegistration = vkc.db.serializer.VKCSysParameterSerializer.retrieveValue("LOGIN", "EnableUserRegistration");
        // Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
        // Only exactly 1 enables the feature, so both 0 and 2 disable it.
        if (Integer.parseInt(enableUserRegistration) == 1) {
            return true;
        }

        return false;
    }

    public boolean isEnableGuestLogin() throws DBException {
        String enableGuestLogin = vkc.db.serializer.VKCSysParameterSerializer.retrieveValue("LOGIN", "EnableGuestLogin");
        if (Integer.parseInt(enableGuestLogin) == 1) {
            return true;
        }

        return false;
    }


    /**
     * Returns false if an incompatible browser was found
     */
    public boolean isCompatibleBrowser() {
        // Matches substrings of the lowercased agent. For example, 'mozilla/4.78 [en]' contains
        // mozilla/4 but not msie, so it returns false. 'mozilla/4.0 (compatible; msie 6.0)' and
        // any 'mozilla/5.0' agent return true.
        if (getAgent().indexOf("mozilla") >= 0 &&
                ((getAgent().indexOf("mozilla/4") >= 0 && (getAgent().indexOf("compatible") < 0 || getAgent().indexOf("msie") < 0)) ||
                        (getAgent().indexOf("mozilla/4") >= 0 && getAgent().indexOf("compatible") == 0 && getAgent().indexOf("msie") == 0))
        ) {
            return false;
        }

        return true;
    }

    public boolean isSysLink() {
        if (getLinkType() != null && getObjectId() != null) {
            return true;
        }

        return false;
    }

    /**
     * Returns the LinkParameter as an hashtable:
     * linkType
     * objectId
     * loginType
     */
    public HashMap getGuestLoginLinkParams() {
        HashMap params = new HashMap();

        // A request that is not a sys link yields an empty map, and loginType is never included on
        // its own.
        if (isSysLink()) {
            params.put("linkType", getLinkType());
            params.put("objectId", getObjectId());

            if (getLoginType() != null) {
                params.put("loginType", getLoginType());
            }
        }

        return params;
    }

    public boolean getUseLdap() {
        return this.useLdap;
    }

    public void setUseLdap(boolean value) {
        this.useLdap = value;
    }

    public java.util.HashMap getLdapServers() throws DBException {
        if (this.ldapServers == null) {
            // The database query runs once per form. Later calls return the cached map even if the
            // servers change.
            this.ldapServers = vkc.ldap.db.serializer.VKCLdapServerSerializer.getAllActiveLdapServers();
        }

        return this.ldapServers;
    }


    public java.util.List getLdapServerList() throws DBException {
        // A new list of the map's values, in HashMap iteration order and not sorted.
        List serverList = new ArrayList(getLdapServers().values());
        return serverList;
    }

    public java.lang.Integer getSelectedLdapServerId() {
        return selectedLdapServerId;
    }

    public void setSelectedLdapServerId(java.lang.Integer ldapServerId) {
        selectedLdapServerId = ldapServerId;
    }

    public java.lang.String getLdapServerBaseDN() {
        return this.ldapServerBaseDN;
    }

    public void setLdapServerBaseDN(String ldapServerBaseDN) {
        this.ldapServerBaseDN = ldapServerBaseDN;
    }

    public String getLoginType() {
        return this.loginType;
    }


    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
