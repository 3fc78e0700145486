/*
 * Binds a "system link" request to a link type, a numeric object id and a login type, and builds
 * the matching sysLink.do URLs with the same parameter names. reset reads linkType, objectId and
 * loginType from the request, and isValidSysLink then reports whether both a type and an id were
 * obtained. The instance lookups load the category or document for an id through the serializers,
 * returning null when the database call fails. The static builders produce the URLs that reset
 * later parses, so the constant values double as both the link vocabulary and the query-string
 * values.
 */
package vkc.view.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;

public final class SysLinkForm extends ActionForm {
    public static final String CATEGORY_LINK = "categoryLink";
    public static final String DOCUMENT_LINK = "documentLink";
    public static final String PROCOBA_FUNCTIONAL_LINK = "procobaFunctionalLink";
    public static final String PROCOBA_PROJECT_LINK = "procobaProjectLink";
    public static final String DOCUMENT_OPEN_LINK = "documentOpenLink";
    public static final String LOGINTYPE_GUEST_USER = "guestUserType";
    public static final String LOGINTYPE_NORMAL_USER = "normalUserType";


    private Integer objectId = null;
    private String linkType = null;
    /**
     * Starts as the normal-user type; reset overwrites it only when a request carries both
     * linkType and objectId.
     */
    private String loginType = LOGINTYPE_NORMAL_USER;

    @Override
    public void reset(final ActionMapping mapping,final HttpServletRequest request) {

        // Both parameters must be present; if either is missing, all three fields keep whatever
        // values they already had.
        if ((request.getParameter("linkType") != null) && (request.getParameter("objectId") != null)) {
            final String lValue = request.getParameter("linkType");
            final String oValue = request.getParameter("objectId");
            // The login type is copied verbatim and not checked against the two LOGINTYPE
            // constants.
            if (request.getParameter("loginType") != null) {
                this.loginType = request.getParameter("loginType");
            } else {
                this.loginType = SysLinkForm.LOGINTYPE_NORMAL_USER;
            }

            // Only the five known constants are accepted; any other value leaves linkType as it
            // was (null on a fresh form), which makes isValidSysLink return false.
            if (lValue.equals(SysLinkForm.CATEGORY_LINK)) {
                this.linkType = SysLinkForm.CATEGORY_LINK;
            } else if (lValue.equals(SysLinkForm.DOCUMENT_LINK)) {
                this.linkType = SysLinkForm.DOCUMENT_LINK;
            } else if (lValue.equals(SysLinkForm.PROCOBA_FUNCTIONAL_LINK)) {
                this.linkType = SysLinkForm.PROCOBA_FUNCTIONAL_LINK;
            } else if (lValue.equals(SysLinkForm.PROCOBA_PROJECT_LINK)) {
                this.linkType = SysLinkForm.PROCOBA_PROJECT_LINK;
            } else if (lValue.equals(SysLinkForm.DOCUMENT_OPEN_LINK)) {
                this.linkType = SysLinkForm.DOCUMENT_OPEN_LINK;
            }

            // A numeric string such as "42" becomes 42; a value like "abc" throws
            // NumberFormatException and leaves objectId null.
            try {
                this.objectId = Integer.valueOf(oValue);
            } catch (final NumberFormatException e) {
                this.objectId = null;
            }

        }
    }

    @Override
    public ActionErrors validate(final ActionMapping mapping, final HttpServletRequest request) {

        final ActionErrors errors = new ActionErrors();

        return errors;
    }

    public String getLinkType() {
        return this.linkType;
    }

    public Integer getObjectId() {
        return this.objectId;
    }

    public void setLinkType(final String linkType) {
        this.linkType = linkType;
    }

    public void setObjectId(final Integer objectId) {
        this.objectId = objectId;
    }

    /**
     * True only when a recognised link type and a parsable id have both been set, by reset or by
     * the setters.
     */
    public boolean isValidSysLink() {
        if ((getLinkType() != null) && (getObjectId() != null)) {
            return true;
        }
        return false;
    }

    /**
     * A DBException is swallowed and turned into null, so callers cannot tell a failed lookup from
     * a missing category.
     */
    public VKCCategory getCategory(final Integer id) {
        try {
            return VKCCategorySerializer.retrieveCategory(id);
        } catch (final DBException e) {
            return null;
        }
    }

    public VKCDocument getDocument(final Integer id) {
        try {
            return VKCDocumentSerializer.retrieveDocument(id);
        } catch (final DBException e) {
            return null;
        }
    }

    /**
     * Resolves the id to the document's top version id first and then loads that document; a
     * DBException from either step yields null.
     */
    public VKCDocument getTopDocument(final Integer id) {
        try {
            return VKCDocumentSerializer.retrieveDocument(VKCDocumentSerializer.getTopVersionDocId(id));
        } catch (final DBException e) {
            return null;
        }
    }

    /**
     * For id 5 and login type "guestUserType" this returns
     * "sysLink.do?linkType=categoryLink&objectId=5&loginType=guestUserType"; when
     * StringUtils.isEmpty reports the login type empty, the loginType pair is left off; a null id
     * gives "".
     */
    public static String getCategorySysLinkNoSlash(final Integer id, final String loginType) {
        if (id != null) {
            if (!StringUtils.isEmpty(loginType)) {
                return new StringBuilder("sysLink.do?linkType=").append(SysLinkForm.CATEGORY_LINK).append("&objectId=").append(id.intValue())
                            .append("&loginType=").append(loginType).toString();
            }
            return new StringBuilder("sysLink.do?linkType=").append(SysLinkForm.CATEGORY_LINK).append("&objectId=").append(id.intValue()).toString();
        }
        return "";
    }

    /**
     * Same result as getCategorySysLinkNoSlash, except that the URL begins with "/".
     */
    public static String getCategorySysLink(final Integer id, final String loginType) {
        if (id != null) {
            if (!StringUtils.isEmpty(loginType)) {
                return new StringBuilder("/sysLink.do?linkType=").append(SysLinkForm.CATEGORY_LINK).append("&objectId=").append(id.intValue())
                            .append("&loginType=").append(loginType).toString();
            }
            return new StringBuilder("/sysLink.do?linkType=").append(SysLinkForm.CATEGORY_LINK).append("&objectId=").append(id.intValue()).toString();
        }
        return "";
    }

    /**
     * Same shape as the category builder, with linkType set to documentLink; a null id gives "".
     */
    public static String getDocumentSysLinkNoSlash(final Integer id, final String loginType) {
        if (id != null) {
            if (!StringUtils.isEmpty(loginType)) {
                return new StringBuilder("sysLink.do?linkType=").append(SysLinkForm.DOCUMENT_LINK).append("&objectId=").append(id.intValue())
                            .append("&loginType=").append(loginType).toString();
            }
            return new StringBuilder("sysLink.do?linkType=").append(SysLinkForm.DOCUMENT_LINK).append("&objectId=").append(id.intValue()).toString();
        }
        return "";
    }

    public static String getDocumentSysLink(final Integer id, final String loginType) {
        if (id != null) {
            if (!StringUtils.isEmpty(loginType)) {
                return new StringBuilder("/sysLink.do?linkType=").append(SysLinkForm.DOCUMENT_LINK).append("&objectId=").append(id.intValue())
                            .append("&loginType=").append(loginType).toString();
            }
            return new StringBuilder("/sysLink.do?linkType=").append(SysLinkForm.DOCUMENT_LINK).append("&objectId=").append(id.intValue()).toString();
        }
        return "";
    }

    /**
     * objectId is fixed at 0 so that reset can still parse an id and isValidSysLink accepts the
     * link.
     */
    public static String getProcobaFunctionalSysLink() {
        return "/sysLink.do?linkType=" + SysLinkForm.PROCOBA_FUNCTIONAL_LINK + "&objectId=0";
    }

    public static String getProcobaProjectSysLink() {
        return "/sysLink.do?linkType=" + SysLinkForm.PROCOBA_PROJECT_LINK + "&objectId=0";
    }

    /**
     * Same shape as the other builders, with linkType set to documentOpenLink and no leading
     * slash.
     */
    public static String getDocumentOpenSysLinkNoSlash(final Integer id, final String loginType) {
        if (id != null) {
            if (!StringUtils.isEmpty(loginType)) {
                return new StringBuilder("sysLink.do?linkType=").append(SysLinkForm.DOCUMENT_OPEN_LINK).append("&objectId=").append(id.intValue())
                            .append("&loginType=").append(loginType).toString();
            }
            return new StringBuilder("sysLink.do?linkType=").append(SysLinkForm.DOCUMENT_OPEN_LINK).append("&objectId=").append(id.intValue()).toString();
        }
        return "";
    }

    /**
     * Same as getDocumentOpenSysLinkNoSlash, except that the URL begins with "/".
     */
    public static String getDocumentOpenSysLink(final Integer id, final String loginType) {
        if (id != null) {
            if (!StringUtils.isEmpty(loginType)) {
                return new StringBuilder("/sysLink.do?linkType=").append(SysLinkForm.DOCUMENT_OPEN_LINK).append("&objectId=").append(id.intValue())
                            .append("&loginType=").append(loginType).toString();
            }
            return new StringBuilder("/sysLink.do?linkType=").append(SysLinkForm.DOCUMENT_OPEN_LINK).append("&objectId=").append(id.intValue()).toString();
        }
        return "";
    }

    public String getLoginType() {
        return this.loginType;
    }

    public void setLoginType(final String loginType) {
        this.loginType = loginType;
    }
}
