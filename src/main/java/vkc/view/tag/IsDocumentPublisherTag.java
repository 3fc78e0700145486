/*
 * Shows or hides the tag body depending on whether the current user published a given document.
 * doStartTag relies on isDocumentPublisher, which gets the user from the request and loads the
 * document by documentId; the value attribute decides whether a publisher match or a mismatch
 * counts as success.
 */
package vkc.view.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.util.ServletUtils;

public class IsDocumentPublisherTag extends TagSupport{
	private Integer documentId = null;
	private String value = "true";


	public void setValue(String value){
		this.value = value;
	}

	public void setDocumentId(Integer documentId){
		this.documentId = documentId;
	}
		

	/**
	 * Admins pass for any value. Otherwise value "true" passes when publisher id equals user id,
	 * "false" passes when they differ, and any other value fails.
	 */
	private boolean isDocumentPublisher() throws JspTagException{
		VKCUser user = ServletUtils.getUser((HttpServletRequest)pageContext.getRequest());
		if(user==null){
			throw new JspTagException("A User object in session scope not found! (KEY=bean.user)");
		}
		try{
			//check the role
			if(user.hasAdminPrivileges()) return true;

			VKCDocument document = VKCDocumentSerializer.retrieveDocument(documentId);
			//Check for value=true
			if("true".equals(value)&&document.getPublisherId().intValue()==user.getUserId().intValue()) return true;
			//Check for value=false
			if("false".equals(value)&&document.getPublisherId().intValue()!=user.getUserId().intValue()) return true;
		}catch(DBException e){
			// A database error hides the body instead of failing the page.
			return false;
		}
		return false;
	}


    public int doStartTag() throws JspException{
    	if(isDocumentPublisher()) return TagSupport.EVAL_BODY_INCLUDE;
        return TagSupport.SKIP_BODY;
    }




    public int doEndTag() throws JspException{
        return TagSupport.EVAL_PAGE;
    }
}
