/*
 * Holds a fixed table of maximum character lengths keyed by dotted field names, and answers
 * lookups against it in three forms: as text for display, as an int for comparisons, and as a
 * pass/fail check of a value. The table is filled once in the static initializer and only read
 * afterwards. Every lookup treats a field name with no entry as unconstrained rather than failing.
 */
package vkc.view;

import java.util.HashMap;

/**
 * Class for setting validation constraints on input fields.
 * For each input field, which shall be modified by the user,
 * know the maximimum allowed field length here in order to
 * display the maximum length e.g. for an input field of a login form.
 */

public class InputFieldConstraints {

    /**
     * Raw map from field name to Integer limit, shared by all three lookups. A key spelled
     * differently here than by a caller is never found, and a repeated put for the same key would
     * keep only the last value.
     */
    private static final HashMap maxFieldLength = new HashMap();

    static {
        // Limits are compared with String.length(), so the 20 for the username allows exactly 20
        // UTF-16 chars.
        maxFieldLength.put("user.username", new Integer(20));
        maxFieldLength.put("user.password", new Integer(255));
        maxFieldLength.put("user.firstname", new Integer(50));
        maxFieldLength.put("user.lastname", new Integer(50));
        maxFieldLength.put("user.email", new Integer(50));
        maxFieldLength.put("user.salutation", new Integer(50));
        maxFieldLength.put("user.company", new Integer(50));
        maxFieldLength.put("user.department", new Integer(50));
        maxFieldLength.put("user.zip", new Integer(10));
        maxFieldLength.put("user.city", new Integer(50));
        maxFieldLength.put("user.street", new Integer(50));
        maxFieldLength.put("user.phone", new Integer(20));
        maxFieldLength.put("user.fax", new Integer(20));
        maxFieldLength.put("user.mobile", new Integer(20));
        maxFieldLength.put("user.homepage.url", new Integer(100));
        maxFieldLength.put("user.contact.url", new Integer(100));
        maxFieldLength.put("group.name", new Integer(50));
        maxFieldLength.put("group.description", new Integer(50));
        maxFieldLength.put("document.authorname", new Integer(127));
        maxFieldLength.put("document.title", new Integer(255));
        maxFieldLength.put("document.description", new Integer(4000));
        maxFieldLength.put("document.filename", new Integer(255));
        maxFieldLength.put("document.versiondesc", new Integer(255));
        maxFieldLength.put("category.name", new Integer(255));
        maxFieldLength.put("category.description", new Integer(4000));
        maxFieldLength.put("project.external.contacts", new Integer(1024));
        maxFieldLength.put("project.message", new Integer(2048));
        maxFieldLength.put("project.steps", new Integer(255));
        maxFieldLength.put("sysparameter.valuestring", new Integer(1024));

        // LDAP.
        maxFieldLength.put("ldap.serverUrl", new Integer(512));
        maxFieldLength.put("ldap.description", new Integer(64));
        maxFieldLength.put("ldap.authmethod", new Integer(20));
        maxFieldLength.put("ldap.basedn", new Integer(512));

        // LDAP Groups.
        maxFieldLength.put("ldap.groupRdn", new Integer(512));
        maxFieldLength.put("ldap.groupsBaseRDN", new Integer(128));

        // LDAP Users.
        maxFieldLength.put("ldap.usersBaseRDN", new Integer(128));

        // LDAP Mapping.
        maxFieldLength.put("ldap.mapping.loginAttr", new Integer(32));
        maxFieldLength.put("ldap.mapping.email", new Integer(32));
        maxFieldLength.put("ldap.mapping.userId", new Integer(32));
        maxFieldLength.put("ldap.mapping.fullName", new Integer(32));
        maxFieldLength.put("ldap.mapping.language", new Integer(32));
    }

    /**
     * Private so the class is only used through its static methods.
     */
    private InputFieldConstraints() {
        // Do nothing.
    }

    /**
     * Returns the limit as text, for example "20" for "user.username", and an empty string when
     * the name has no entry.
     */
    public static final String getMaxLength(String fieldname) {
        Integer length = (Integer) maxFieldLength.get(fieldname);
        if (length == null) {
            return "";
        }
        return length.toString();
    }

    /**
     * Numeric counterpart of getMaxLength: a name with no entry yields Integer.MAX_VALUE, so any
     * length comparison against it passes.
     */
    public static final int getMaxIntLength(String fieldname) {
        Integer length = (Integer) maxFieldLength.get(fieldname);
        if (length == null) {
            return Integer.MAX_VALUE;
        }
        return length.intValue();
    }

    /**
     * A null value and a name with no entry both count as valid. Otherwise the bound is inclusive:
     * with "user.zip" limited to 10, a 10-char value returns true and an 11-char value returns
     * false.
     */
    public static final boolean isLengthValid(String value, String lengthConstraint) {
        if (value == null) {
            return true;
        }

        Integer len = (Integer) maxFieldLength.get(lengthConstraint);
        if (len == null) {
            return true;
        }

        if (value.length() <= len.intValue()) {
            return true;
        }

        return false;
    }
}
