/*
 * Renders the tag body only when the session user is not a VKCLdapUser instance, and throws a
 * JspTagException when no user is found in the request.
 */
package vkc.view.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCUser;
import vkc.ldap.VKCLdapUser;
import vkc.util.ServletUtils;

public class IsNotLdapUserTag extends TagSupport{

		

	private boolean isLdapUser() throws JspTagException{
		VKCUser user = ServletUtils.getUser((HttpServletRequest)pageContext.getRequest());
		if(user==null){
			throw new JspTagException("A User object in session scope not found! (KEY=bean.user)");
		}

		if(user instanceof VKCLdapUser){ 
			return true;
		}else{
			return false;
		}
	}


    public int doStartTag() throws JspException{
    	// Inverts isLdapUser, so the body is shown only for users that are not LDAP users.
    	if(!isLdapUser()) return TagSupport.EVAL_BODY_INCLUDE;
        return TagSupport.SKIP_BODY;
    }




    public int doEndTag() throws JspException{
        return TagSupport.EVAL_PAGE;
    }
}
