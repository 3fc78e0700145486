package vkc.view.tag;

import javax.servlet.jsp.JspException;

/**
 * This tag controls access to privileged functions based on the
 * permission check of PermissionTagBase.
 * If a page includes this tag, its body is displayed
 * only if the permission check succeeds.
 * 
 * Misuse of this tag only fakes the showing of privileged information.
 */
public class HasPermissionTag extends PermissionTagBase {

    /**
     * conditionally returns EVAL_BODY_INCLUDE
     * @return decision to show the body
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException
    {
        if (super.hasPermission())
        {
            return EVAL_BODY_INCLUDE;
        } else {
            return SKIP_BODY;
        }
    }

    /**
     * returns EVAL_PAGE
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */    
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

}
