/*
 * Validates an administrator's request to set another user's password, either to a typed value or
 * to a random one, by making the administrator re-enter their own password. Validation only runs
 * when one of the two submit buttons is present, and the typed-password rules apply only to the
 * change button. The entered admin password is hashed the same way as the stored one and compared
 * with the logged-in user's stored value.
 */
package vkc.administration.form;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.util.VKCCoder;
import vkc.view.bean.UserInfo;
import vkc.view.form.BasicActionForm;

/**
 * Form to change user's password as an administrator
 */
public final class ChangeUserPasswordForm extends BasicActionForm {

    private boolean passwordChanged = false;
    private Integer userId = null;
    private String adminpassword = "";
    private String newpassword = "";
    private String repassword = "";
    private String redirect = "";

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        this.passwordChanged = false;
        this.userId = null;
        this.adminpassword = "";
        this.newpassword = "";
        this.repassword = "";
        this.redirect = "";
    }

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        
        // Requests carrying neither button, such as the first display of the form, get no errors.
        if (request.getParameter("action.change.password") != null || request.getParameter("action.random.password") != null) {
	        // An empty admin password and a wrong one both report under the same property key,
	        // each with its own message.
	        if (isEmpty(getAdminpassword()))
				errors.add("oldpassword.mismatch",new ActionError("error.adminpassword.mismatch"));

	        if (request.getParameter("action.change.password") != null) {
		        // Both entries must be at least six characters long: "abc12" (length 5) fails even
		        // when the two entries match.
		        if (getNewpassword().length() < 6 || getRepassword().length() < 6)
					errors.add("shortpassword",new ActionError("vkc.administration.error.password.tooshort"));
	
		        if (!getNewpassword().equals(getRepassword()))
		            errors.add("mismatchpassword", new ActionError("vkc.administration.error.password.mismatch"));
	        }
	        
	        VKCUser user = getUser();
			String currentPassword = user.getPassword();
			// When the stored password is empty or no admin password was entered, no hash
			// comparison is done; the empty entry was already reported above.
			if (!isEmpty(currentPassword) && !isEmpty(getAdminpassword())) {
				String userName = user.getUser();
				byte [] md5Bytes = null;
				try {
					// The hash input is the user name followed by the password, so user "admin"
					// with password "secret" hashes the bytes of "adminsecret".
					md5Bytes = (userName + getAdminpassword()).getBytes("ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					VKCLogManager.errorLog(this, "", e.getMessage(), e);
				}
				MessageDigest digest = null;
				try {
					digest = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e1) {
					VKCLogManager.errorLog(this, "", e1.getMessage(), e1);
				}
				digest.reset();
				digest.update(md5Bytes);
				byte[] fingerPrint = digest.digest();
				// Let's encode in Base64
				fingerPrint = VKCCoder.base64Encode(fingerPrint);
				String md5Password = null;
				try {
					md5Password = new String(fingerPrint, "ISO-8859-1");
				} catch (UnsupportedEncodingException e2) {
					VKCLogManager.errorLog(this, "", e2.getMessage(), e2);
				}
				// The stored value is trimmed before comparing, so surrounding whitespace in the
				// database does not cause a mismatch.
				if (!currentPassword.trim().equals(md5Password))
					errors.add("oldpassword.mismatch",new ActionError("error.oldpassword.mismatch"));
			}
        }
        
        return errors;
    }

	public String getAdminpassword() {
		return adminpassword;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public String getRepassword() {
		return repassword;
	}
	
	public String getRedirect() {
		return redirect;
	}
	
	public String getRedirectPath() {
		return "/editUser.do?initialize=true&userId=" + getUserId() + "&redirect=" + getRedirect();
	}
    
    public Integer getUserId() {
        return userId;
    }
    
    public UserInfo getUserInfo() throws DBException {
    	return VKCUserSerializer.retrieveUserInfo(getUserId());
    }
    
	public boolean isPasswordChanged() {
		return passwordChanged;
	}
	
	public void setAdminpassword(String adminpassword) {
		// Each text setter passes its input through StringUtils.normalize, so validation and the
		// getters work on the normalized value rather than the raw request text.
		this.adminpassword = StringUtils.normalize(adminpassword);
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = StringUtils.normalize(newpassword);
	}

	public void setPasswordChanged(boolean passwordChanged) {
		this.passwordChanged = passwordChanged;
	}
	
	public void setRepassword(String repassword) {
		this.repassword = StringUtils.normalize(repassword);
	}
	
	public void setRedirect(String redirect) {
		this.redirect = StringUtils.normalize(redirect);
	}

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
