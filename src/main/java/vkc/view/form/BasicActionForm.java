package vkc.view.form;

import java.text.ParseException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

import vkc.db.entities.VKCUser;
import vkc.util.DateUtils;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.view.InputFieldConstraints;

/**
 * parent for an action form to allow common behavior for all action
 * forms being present here
 */
public class BasicActionForm extends ActionForm {

    // must be set to true if tinyMce editor shall be rendered
    private boolean showTinyMCEToolbar = false;

    private Locale locale = null;
    private MessageResources resources = null;
    private String agent = "";
    private VKCUser user = null;

    /**
     * default constructor
     */
    public BasicActionForm() {
        super();
    }

    /**
     * Retrieve page locale, browser agent and message resources.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        showTinyMCEToolbar = false;
        locale = (Locale) request.getSession().getAttribute(Globals.LOCALE_KEY);
        resources = (MessageResources) request.getAttribute(Globals.MESSAGES_KEY);
        String userAgent = request.getHeader("user-agent");
        agent = userAgent != null ? userAgent.toLowerCase() : "";
        user = ServletUtils.getUser(request);
    }

    /**
     * Is *s* empty?
     */
    public static final boolean isEmpty(String s) {
        if (s == null) {
            return true;
        }
        if (StringUtils.normalize(s).length() == 0) {
            return true;
        }
        return false;
    }

    public static final boolean isParsableDate(String d) {
        if (DateUtils.parseDate(d) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Determines if a string is a parsable real (double).
     * 
     * @param s the string
     * @return true if <code>s</code> is parsable real
     *         false otherwise
     */
    public static final boolean isParsableDouble(String s) {
        try {
            StringUtils.parseDouble(s, Locale.GERMANY);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Determines if a string is a positive real (double).
     * 
     * @param s the string
     * @return true if <code>s</code> is positive real
     *         false otherwise
     */
    public static final boolean isPositiveDouble(String s) {
        try {
            if (StringUtils.parseDouble(s, Locale.GERMANY) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Determines if a string is a parsable integer.
     * 
     * @param s the string
     * @return true if <code>s</code> is a parsable int
     *         false otherwise
     */
    public static final boolean isParsableInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Determines if a string is a positive integer.
     * 
     * @param s the string
     * @return true if <code>s</code> is a positive int
     *         false otherwise
     */
    public static final boolean isPositiveInteger(String s) {
        try {
            if (Integer.parseInt(s) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * check, if the value satisfies the length constraint of the given field.
     * @param value String
     * @param fieldConstraint the field constraint to check against
     */
    public static final boolean isLengthValid(String value, String fieldConstraint) {
        return InputFieldConstraints.isLengthValid(value, fieldConstraint);
    }

    /**
     * @return The resources.
     */
    public MessageResources getResources() {
        return resources;
    }

    /**
     * @return Returns the locale.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * @return user
     */
    public VKCUser getUser() {
        return user;
    }

    /**
     * @return true if tinyMCE editor works with user's browser
     */
    public boolean isTinyMCECompatible() {
        boolean isMSIE = agent.indexOf("msie") != -1;
        boolean isGecko = agent.indexOf("gecko") != -1;
        boolean isOpera = agent.indexOf("opera") != -1;
        if (isOpera) {
            isMSIE = true;
            isGecko = false;
        }

        // IE (not Opera) and Gecko based browsers
        if ((isMSIE && !isOpera) || isGecko) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return true if the tinyMce toolbar should be shown
     */
    public boolean isShowTinyMCEToolbar() {
        return showTinyMCEToolbar;
    }

    /**
     * set to true if the tinyMCE toolbar should be rendered
     * @param showTinyMCEToolbar
     */
    public void setShowTinyMCEToolbar(boolean showTinyMCEToolbar) {
        this.showTinyMCEToolbar = showTinyMCEToolbar;
    }

}
