package vkc.profile.form;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.util.VKCCoder;
import vkc.view.form.BasicActionForm;

/**
 * VKC Document Manager, Form bean for the user password change.
 */
public final class UserPasswordChangeForm extends BasicActionForm {

	/**
	 * Flag which indicates whether the user password was changed or not.
	 */
	private boolean passwordChanged = false;
	private String newpassword = ""; //$NON-NLS-1$
	private String oldpassword = ""; //$NON-NLS-1$
	private String repassword = ""; //$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * @see vkc.view.form.BasicActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping map, HttpServletRequest req) {
		super.reset(map,req);
		passwordChanged = false;
		newpassword = "";
		oldpassword = "";
		repassword = "";
	}
	
	/*
	 * (non-Javadoc)
	 * @see vkc.view.form.BasicActionForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public ActionErrors validate(ActionMapping map, HttpServletRequest req) {
		ActionErrors errors = new ActionErrors();

		if ( req.getParameter("action.change.user.password") != null) {
			// the old password must be given
			if ( StringUtils.isEmpty(getOldpassword() ) ){
				errors.add("oldpassword.mismatch", new ActionError("error.oldpassword.mismatch"));
			}

			// check if passwords are not too short
			if (( getNewpassword().length() < 6 ) || (getRepassword().length() < 6)) {
				errors.add("shortpassword", new ActionError("vkc.profile.error.password.tooshort") );
			}
			// check if passwords match
			if ( !getNewpassword().equals(getRepassword())) {
				errors.add("mismatchpassword", new ActionError("vkc.profile.error.password.mismatch"));
			}

			// check if the old password is correct: the stored password is the
			// Base64 encoded MD5 digest of user name and password.
			String oldok = getUser().getPassword();
			if ( !( StringUtils.isEmpty(oldok) || StringUtils.isEmpty(oldpassword))) {
				String userName = getUser().getUser();
				
				byte[] md5;
				try {
					md5 = (userName + oldpassword).getBytes("ISO-8859-1"); //$NON-NLS-1$
				} catch (UnsupportedEncodingException e1) {
					md5 = null;
					VKCLogManager.errorLog(this, "", e1.getMessage(), e1); //$NON-NLS-1$
				}
				MessageDigest md = null;
				try {
					md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
				} catch (NoSuchAlgorithmException e) {
					VKCLogManager.errorLog(this, "", e.getMessage(), e); //$NON-NLS-1$
				}
				md.reset();
				md.update(md5);

				byte[] fingerprint = md.digest();
				fingerprint = VKCCoder.base64Encode(fingerprint);
				String encodedPasswd = null;
				try {
					encodedPasswd = new String(fingerprint, "ISO-8859-1"); //$NON-NLS-1$
				} catch (UnsupportedEncodingException e2) {
					VKCLogManager.errorLog(this, "", e2.getMessage(), e2); //$NON-NLS-1$
				}
				if ( !oldok.trim().equals(encodedPasswd) ) {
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

	public boolean isPasswordChanged() {
		return passwordChanged;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = StringUtils.normalize(newpassword);
	}

	public void setOldpassword(String oldpassword) {
		this.oldpassword = StringUtils.normalize(oldpassword);
	}

	public void setPasswordChanged(boolean passwordChanged) {
		this.passwordChanged = passwordChanged;
	}

	public void setRepassword(String repassword) {
		this.repassword = StringUtils.normalize(repassword);
	}
}
