package vkc.view.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCUser;
import vkc.util.ServletUtils;

/**
 * This tag controls access to user admin functions.
 * If a page includes this tag, its body is displayed
 * only to admin users or dedicated user admins.
 * 
 * Misuse of this tag only fakes the showing of privileged information.
 */
public class HasDedicatedUserAdminPrivilegesTag extends TagSupport {

    /**
     * user object param.
     */
    private String userId = null;

    private boolean hasDedicatedUserAdminPrivileges() throws JspTagException {
        VKCUser loggedUser = null;
        if (this.userId == null) {
            loggedUser = ServletUtils.getUser((HttpServletRequest) pageContext.getRequest());
            if (loggedUser == null)
                throw new JspTagException("VKCUser in session scope not found! (KEY=bean.user)");
            this.userId = loggedUser.getUserId().toString();
        }
        else {
            loggedUser = ServletUtils.getUser((HttpServletRequest) pageContext.getRequest());
        }
        if (loggedUser.hasAdminPrivileges() || loggedUser.isDedicatedUsersAdmin())
            return true;
        return false;
    }

    /**
     * conditionally returns EVAL_BODY_INCLUDE
     * @return decision to show the body
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException {
        if (hasDedicatedUserAdminPrivileges())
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
