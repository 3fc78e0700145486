/*
 * Struts form for a password change: reset takes the pending user from the session attribute
 * "bean.temp_user", and validate checks the old, new and repeated passwords only when the
 * change-password button parameter is present. The old password is verified by hashing the user
 * name plus the entered old password the same way the stored password is compared, without
 * touching the database. getSysLink and isSysLink build a sysLink.do URL from the link type,
 * object id and optional login type.
 */
package vkc.view.form;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.util.VKCCoder;

public final class LoginChangePasswordForm extends ActionForm{

	private String oldpassword  = "";
	private String newpassword = "";
	private String repassword = "";
	private String linkType = null;
	private String objectId = null;
	private String loginType = null;
	private VKCUser user = null;

	/**
	 * Reset method
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		this.linkType = null;
		this.objectId = null;
		this.loginType = null;
		// The user is read from the session on every reset, so it is null when that attribute is
		// absent.
		this.user = (VKCUser)request.getSession().getAttribute("bean.temp_user");
	}

	/**
	 * Validation method.
	 * 
	 * @param mapping
	 * @param request
	 * @return
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		// Without this request parameter no checks run and an empty error set is returned.
		if (request.getParameter("action.change.password") != null) {
			if (StringUtils.isEmpty(this.getOldpassword())) {
				errors.add("oldpassword.mismatch", new ActionError("error.oldpassword.mismatch"));
			}				
			// Both entries need at least six characters; a five-character "abc12" in either one
			// adds the too-short error.
			if (this.getNewpassword().length() < 6 || this.getRepassword().length() < 6) 
			{
				errors.add("shortpassword", new ActionError("vkc.profile.error.password.tooshort"));
			} 
			if (!this.getNewpassword().equals(this.getRepassword())) {
				errors.add("mismatchpassword", new ActionError("vkc.profile.error.password.mismatch"));
			}
			//check password and oldpassword => errors.oldpassword.mismatch
			VKCUser user = this.getUser();
			// A fresh empty ActionErrors is returned here, so errors already collected above are
			// dropped when there is no user.
			if (user == null) {
				// the action sends the user to the log-in page
				return new ActionErrors();
			}
			String currentPassword = user.getPassword();		
			// The hash comparison runs only when both the stored and the entered old password are
			// non-empty; an empty old password is already reported earlier.
			if(!StringUtils.isEmpty(currentPassword) && !StringUtils.isEmpty(this.getOldpassword())){
				String userName = user.getUser();
				byte[] md5Bytes = (byte[]) null;
				
				try
				{
					// The hash input is the user name followed by the old password, so user "ann"
					// with password "pw" digests the ISO-8859-1 bytes of "annpw", which are then
					// MD5-hashed and Base64-encoded.
					md5Bytes = (userName + this.getOldpassword()).getBytes("ISO-8859-1");
				}
				catch(UnsupportedEncodingException e1)
				{
					VKCLogManager.errorLog(this, "", e1.getMessage(), e1);
				}
				MessageDigest digest = null;
				try
				{
					digest = MessageDigest.getInstance("MD5");
				}
				catch(NoSuchAlgorithmException e2)
				{
					VKCLogManager.errorLog(this, "", e2.getMessage(), e2);
				}
				digest.reset();
				digest.update(md5Bytes);
				byte[] fingerPrint = digest.digest();
				fingerPrint = VKCCoder.base64Encode(fingerPrint);
				String md5Password = null;
				try
				{
					md5Password = new String(fingerPrint, "ISO-8859-1");
				}
				catch(UnsupportedEncodingException e3)
				{
					VKCLogManager.errorLog(this, "", e3.getMessage(), e3);
				}
				// The stored value is trimmed before the comparison, so surrounding whitespace in
				// it does not cause a mismatch.
				if(!currentPassword.trim().equals(md5Password)){
					errors.add("oldpassword.mismatch", new ActionError("error.oldpassword.mismatch"));
				}
			}
		}
		return errors;
	}

	public String getNewpassword() {
		return newpassword;
	}
	public String getOldpassword() {
		return oldpassword;
	}
	public String getRepassword() {
		return repassword;
	}
	public String getLinkType()
	{
 		return linkType;
	}
	public String getObjectId()
	{
		return objectId;
	}
	
	public String getSysLink()
	{
		// For linkType "doc", objectId "7" and no login type, this yields
		// "/sysLink.do?linkType=doc&objectId=7".
		return "/sysLink.do?linkType=" + this.getLinkType() + "&objectId=" + this.getObjectId() + ((this.getLoginType()!=null)?"&loginType=" + this.getLoginType():"");
	}

	public VKCUser getUser()
	{
		return this.user;
	}
	public boolean isSysLink()
	{
		if(this.getLinkType()!=null && this.getObjectId()!=null)
			return true;
		return false;
	}
	
	public void setNewpassword(String newPassword) {
		this.newpassword = newPassword;
	}
	public void setOldpassword(String oldPassword) {
		this.oldpassword = oldPassword;
	}
	public void setRepassword(String rePassword) {
		this.repassword = rePassword;
	}
	
	public void setLinkType(String linkType) 
	{
		this.linkType = linkType;
	}
	
	public void setObjectId(String objectId)
	{
		this.objectId = objectId;		
	}
	public void setUser(VKCUser value)
	{
		this.user = value;
	}	
	public String getLoginType()
	{
		return this.loginType;
	}
	
	public void setLoginType(String loginType)
	{
		this.loginType = loginType;
	}
}
