package vkc.view.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.ServletUtils;

/**
 * Base class for tags that checks permissions.
 */
public abstract class PermissionTagBase extends TagSupport{
	private String contextId = null;
	private String requiredPerm = null;
	private String userId = null;
	private String context = null;
	private String value = null;
	private String recursiv = null;
	private String entityName = null;
	
	/**
	 * Checks the permission of the (requested) user to the object
	 * designated by context
	 * @return true if the user has the required permission (as specified by 
	 * requiredPerm)
	 * @throws JspException
	 */
	protected boolean hasPermission() throws JspException{
		VKCUser user = ServletUtils.getUser((HttpServletRequest)pageContext.getRequest());
	
		//Check if user object is in session scope
		//if user id is not a parameter, then read it from the session scope: bean.user
		if(getUserId()==null){
			if(user==null) throw new JspException("VKCUser in session scope not found! (KEY=bean.user)");
			setUserId(user.getUserId().toString());
		}

		// Defaults to read permission; the default stays in the attribute until release().
		if(getRequiredPerm()==null) setRequiredPerm("r");

		// Only DBException is wrapped here; JspExceptions thrown inside propagate unchanged.
		try{
			VKCAcl acl = null;
			Object entity = getEntity();
			if(entity==null){
				throw new JspException("Attribute "+context+" not found in any scope.");
			}
			if(entity instanceof VKCCategory){
				VKCCategory c = (VKCCategory)entity;
				acl = c.getAcl();
				// Recursive checks apply to categories only and pass the whole requiredPerm
				// string, not just its first character.
				if(getRecursiv()!=null&&getRecursiv().toLowerCase().trim().equals("true"))
				{
					try{
						// Inverts the result only when value is "false"; null, "true" or any other
						// value keeps it. For example, hasPerm=true with value "false" gives
						// false.
						return "false".equals(getValue()) != PermissionManager.hasPermissionsRecursiv(c.getCategoryId(), user, getRequiredPerm());
					}catch(Exception e){
						VKCLogManager.errorLog(this, "1", "Exception while checking permission!",e);
						throw new JspException(e);
					}
				}
			}else if(entity instanceof VKCDocument){
				// Same inversion as the recursive branch, but only the first permission character
				// is checked.
				return "false".equals(getValue()) != ((VKCDocument)entity).hasPermission(user,getRequiredPerm().charAt(0));
			}else{
					// Entities other than categories and documents always hide the body.
					return false;
			}

			if(acl==null){
				throw new JspException("ACL of the corresponding entity points to null!");
			}
			
			//check authorization
			boolean hasPerm = PermissionManager.hasPermission(acl, user, getRequiredPerm().charAt(0));
			// Unlike the branches above, a value other than null, "true" or "false" falls through
			// to false.
			if(getValue()==null) return hasPerm;
			//if attribute value = true then eval body if the user has the permission
			if("true".equals(getValue())) return hasPerm;
			//if attribute value = false then eval body if the user lacks the permission
			if("false".equals(getValue())) return !hasPerm;
		}catch(DBException ex){
			VKCLogManager.errorLog(this, "1", "DBException while checking permission!",ex);
			throw new JspException(ex);
		}
		return false;
	}

	/**
	 * Returns the object the permission check is taking place
	 * @return object (VKCCategory, VKCDocument, etc)
	 */
	protected Object getEntity(){
		//search the entity identified by entityName
		if(getEntityName()!=null){
			// entityName takes precedence. Otherwise context must be set and name one of four
			// attributes, else null is returned and hasPermission reports the attribute as not
			// found.
			return this.pageContext.findAttribute(getEntityName());
		}
		//search for default names: category, subfolder, document, virtualDocument
		if(getContext().equals("category")){
			return pageContext.findAttribute("category");
		}
		if(getContext().equals("subfolder")){
			return pageContext.findAttribute("subfolder");
		}
		if(getContext().equals("virtualDocument")){
			return pageContext.findAttribute("virtualDocument");
		}
		if(getContext().equals("document")){
			return pageContext.findAttribute("document");
		}
		return null;
	}


    public void release(){
        super.release();
        userId = null;
        requiredPerm = null;
        contextId = null;
        context = null;
        value = null;
        recursiv = null;
    }

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getRequiredPerm() {
		return requiredPerm;
	}

	public void setRequiredPerm(String requiredPerm) {
		this.requiredPerm = requiredPerm;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRecursiv() {
		return recursiv;
	}

	public void setRecursiv(String recursiv) {
		this.recursiv = recursiv;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
}
