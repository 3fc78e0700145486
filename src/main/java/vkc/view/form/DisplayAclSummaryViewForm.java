/*
 * Backs a Struts page that summarises the access control list of one category. It holds the
 * category id, the page to return to and two target ids, and looks up data on demand in its
 * getters. getEnabledPermissions and getAcl swallow any exception and return an empty list or
 * null, while getCategoryName lets DBException reach the caller. reset restores the defaults
 * before request parameters fill the form.
 */
package vkc.view.form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCPermissionSerializer;
import vkc.exception.DBException;
import vkc.security.VKCAcl;
import vkc.view.PageId;

public class DisplayAclSummaryViewForm extends ActionForm {

    /**
     * Context name passed to the permission lookup, so only category-level permissions are listed.
     */
    private static final String PERMISSION_CONTEXT = "category";

    private Integer categoryId = null;
    /**
     * Defaults to the category view page when the request supplies no source page; reset restores
     * the same default.
     */
    private Integer sourcePageId = PageId.CATEGORY_VIEW;
    private Integer targetId = null;
    private Integer subTargetId = null;

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        categoryId = null;
        sourcePageId = PageId.CATEGORY_VIEW;
        targetId = null;
        subTargetId = null;
    }

    /**
     * Queries the permission serializer on every call with the enabled flag set to true; any
     * failure yields an empty list so the page can still render.
     */
    public List getEnabledPermissions() {
        try {
            return VKCPermissionSerializer.retrieveContextPermissions(PERMISSION_CONTEXT, true);
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    /**
     * Fetches the ACL for the current category id on every call and returns null on any exception,
     * so callers must handle a missing ACL.
     */
    public VKCAcl getAcl() {
        try {
            return VKCAclSerializer.getAclByCategoryId(categoryId);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns an empty string when no category id is set; otherwise a database error propagates as
     * DBException.
     */
    public String getCategoryName() throws DBException {
        if (categoryId != null) {
            return VKCCategorySerializer.retrieveCategory(categoryId).getName();
        } else
            return "";
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer i) {
        categoryId = i;
    }

    public Integer getSourcePageId() {
        return sourcePageId;
    }

    public void setSourcePageId(Integer sourcePageId) {
        this.sourcePageId = sourcePageId;
    }

    public Integer getSubTargetId() {
        return subTargetId;
    }

    public void setSubTargetId(Integer subTargetId) {
        this.subTargetId = subTargetId;
    }

    public Integer getTargetId() {
        return targetId;
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

}
