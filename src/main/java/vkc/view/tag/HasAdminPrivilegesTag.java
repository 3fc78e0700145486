package vkc.view.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCUser;
import vkc.util.ServletUtils;

/**
 * This tag controls access to admin-only functions.
 * If a page includes this tag, its body is displayed
 * only to admin users.
 * 
 * Misuse of this tag only fakes the showing of privileged information.
 */
public class HasAdminPrivilegesTag extends TagSupport {

    /**
     * user object param.
     */
    private String userId = null;

    /**
     * if set, the body is only shown when it equals "true"
     */
    private String value = null;
    
    private boolean hasAdminPrivileges() throws JspTagException {
        VKCUser loggedUser = new VKCUser();
        if (this.userId == null) {
            VKCUser user = ServletUtils.getUser((HttpServletRequest) pageContext.getRequest());
            if (user == null)
                throw new JspTagException("VKCUser in session scope not found! (KEY=bean.user)");
            this.userId = user.getUserId().toString();
            loggedUser = user;
        }
        else {
            loggedUser = ServletUtils.getUser((HttpServletRequest) pageContext.getRequest());
        }
        return loggedUser.hasAdminPrivileges();
    }

    /**
     * conditionally returns EVAL_BODY_INCLUDE
     * @return decision to show the body
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException {
        if (hasAdminPrivileges() && (value == null || "true".equals(value)))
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
