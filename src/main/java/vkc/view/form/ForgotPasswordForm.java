/*
 * Validates the forgot-password form, whose fields Struts fills through the setters. Checks run
 * only when the request carries the send-password parameter: both fields must be given, and the
 * stored email of the user with that username must match ignoring case. A missing user or a
 * mismatched email is reported only after a pause under a lock that all instances share. Any
 * unexpected exception becomes a general error with a logged error id.
 */
package vkc.view.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCUserSerializer;
import vkc.util.StringUtils;
import vkc.util.TraceLogger;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

public final class ForgotPasswordForm extends ActionForm
{
	/**
	 * Static lock shared by every form instance, so mismatched attempts from different requests
	 * pause one after another.
	 */
	private static Object wrongAuthenthication = new Object();
	private String email = "";
	private String username = "";

	/**
	 * Reset method
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		this.email = "";
		this.username = "";
	}

	/**
	 * Validation method.
	 * 
	 * @param mapping
	 * @param request
	 * @return
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();

		try
		{
			// Send password
			if(request.getParameter("action.send.password") != null)
			{
				if(this.getUsername().length() == 0)
				{
					errors.add("username", new ActionError("vkc.administration.error.username.required"));
				}
				// Emails shorter than six characters count as missing, and the lookup below still
				// runs after these field errors.
				if(this.getEmail().length() < 6)
				{
					errors.add("email", new ActionError("vkc.administration.error.email.required"));
				}
				VKCUser user = null;
				try
				{
					// Retrieve user
					user = VKCUserSerializer.retrieveUser(VKCStringUtils.filterUnicodeChars(this.getUsername()));
				}
				catch(Exception ex)
				{
					// A failed lookup leaves user null, so it is reported as a mismatch.
					servlet.log("Could not retrieve User from DB:\n" + ex.toString());
				}
				if(user == null || !user.getEmail().equalsIgnoreCase(this.getEmail()))
				{
					// With the lock shared, three concurrent mismatches finish after about 5, 10
					// and 15 seconds.
					synchronized(wrongAuthenthication)
					{
						try
						{
							// Slow down repeated attempts with wrong authentication
							Thread.sleep(5000);
						}
						catch(InterruptedException ex)
						{
							// Ignore any exception
						}
						errors.add("username.email.mismatch", new ActionError("vkc.administration.error.username.email.mismatch"));
					}
				}
			}
		}
		catch(Exception e)
		{
			// The same id goes into the trace log and the shown message, linking the two.
			String errorId = TraceLogger.createErrorId();
			WebShare.getTraceLogger().logStackTrace(e, errorId);
			errors.add("error", new ActionError("error.general", errorId));
		}
		return errors;
	}

  /**
   * @return Returns the email.
   */
  public String getEmail()
  {
    return this.email;
  }

  /**
   * @return Returns the username.
   */
  public String getUsername()
  {
    return this.username;
  }

  /**
   * @param value the email to set
   */
  public void setEmail(String value)
  {
    this.email = StringUtils.normalize(value);
  }

  /**
   * @param value the username to set
   */
  public void setUsername(String value)
  {
    this.username = StringUtils.normalize(value);
  }
}
