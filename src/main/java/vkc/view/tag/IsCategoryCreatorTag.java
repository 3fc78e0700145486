package vkc.view.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.util.ServletUtils;

public class IsCategoryCreatorTag extends TagSupport {
    private Integer categoryId = null;
    
    /**
     * either "true" or "false"
     */
    private String value = "true";
    
    /**
     * set the value the creator check should compare with
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * set the id of the category to check
     */
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

   /**
     * Query whether the logged in user is the creator of the specified category.
     * If <CODE>value</CODE> param is set <CODE>false</CODE> the result is exactly inverted.
     * Admin users always pass.
     */
    private boolean isCategoryCreator() throws JspTagException {
        // Retrieve reference to our authenticated user object
    	VKCUser user = ServletUtils.getUser((HttpServletRequest) pageContext.getRequest());
        if (user == null) {
            throw new JspTagException("A User object in session scope not found!" +
            						  " (KEY=bean.user)");
        } else {
        	try {
        		if (user.hasAdminPrivileges())
        			return true;
				VKCCategory category = VKCCategorySerializer.retrieveCategory(this.categoryId);
	        	if      (("true".equals(this.value) && category.getCreatorId().intValue() == user.getUserId().intValue()))
	        	    return true;
	        	else if (("false".equals(this.value) && category.getCreatorId().intValue() != user.getUserId().intValue()))
	        	    return true;
                return false;
            } catch (DBException e) {
                return false;
            }
        }
    }

    /**
     * conditionally returns EVAL_BODY_INCLUDE
     * @return decision to show the body
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException {
        if (isCategoryCreator())
            return EVAL_BODY_INCLUDE;
        return SKIP_BODY;
    }

    /**
     * returns EVAL_PAGE
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */    
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }
}
