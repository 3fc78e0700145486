/*
 * Collects the username, names and email for self-registration and checks them when
 * action.create.user is submitted. reset blanks every field to an empty string. Struts then fills
 * the fields through setters that pass values through StringUtils.normalize. validate reports each
 * missing field under its own key and adds a separate key when the username is taken.
 */
package vkc.view.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;

/**
 * Form object to store user registration data.
 */
public final class RegisterNewUserForm extends ActionForm
{

	private String email = "";
	private String firstname = "";
	private String lastname = "";
	private String username = "";

	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		this.email = "";
		this.firstname = "";
		this.lastname = "";
		this.username = "";
	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();

		if(request.getParameter("action.create.user")!=null)
		{
			// Each check adds its own error, so several can be reported at once.
			if(getUsername().length() == 0)
				errors.add("username", new ActionError("vkc.administration.error.username.required"));

			if(getFirstname().length() == 0)
				errors.add("firstname", new ActionError("vkc.administration.error.firstname.required"));

			if(getLastname().length() == 0)
				errors.add("lastname", new ActionError("vkc.administration.error.lastname.required"));

			if(getEmail().length() < 6)
                errors.add("email", new ActionError("vkc.administration.error.email.required"));

			// ---- check for existent username ----
			try
			{
				// The lookup uses the username after filterUnicodeChars, so it tests the filtered
				// form of the name. It runs even if other checks have already failed.
				if(vkc.db.serializer.VKCUserSerializer.isUserExistent(VKCStringUtils.filterUnicodeChars(getUsername())))
					errors.add("username.exist", new ActionError("vkc.administration.error.username.exist"));
			}
			catch(DBException ex)
			{
				// A database failure is logged and adds no error, so the username then passes this
				// check unverified.
				VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
			}
		}

		return errors;
	}


	public java.lang.String getEmail()
	{
		return this.email;
	}

	public java.lang.String getFirstname()
	{
		return this.firstname;
	}

	public java.lang.String getLastname()
	{
		return this.lastname;
	}

	public java.lang.String getUsername()
	{
		return this.username;
	}

	public void setEmail(String value)
	{
		this.email = StringUtils.normalize(value);
	}

	public void setFirstname(String value)
	{
		this.firstname = StringUtils.normalize(value);
	}

	public void setLastname(String value)
	{
		this.lastname = StringUtils.normalize(value);
	}

	public void setUsername(String value)
	{
		this.username = StringUtils.normalize(value);
	}
}
