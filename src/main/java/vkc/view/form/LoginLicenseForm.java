/*
 * Backs the license acceptance step after login. reset takes the pending user from the session
 * attribute bean.temp_user and clears the link fields. getLicenseText combines that user's
 * language with the active license, which is fetched lazily from the database. isSysLink and
 * getSysLink rebuild the deep link from linkType, objectId and loginType in the same way as the
 * login form.
 */
package vkc.view.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCLicense;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.exception.DBException;

public class LoginLicenseForm extends BasicActionForm
{
	VKCLicense license = null;
	VKCUser user = null;

	private String linkType = null;
	private String objectId = null;
	private String loginType = null;


	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		// The superclass reset runs first. The cast yields null when the session has no such
		// attribute, and getLicenseText then returns no text.
		super.reset(mapping, request);

		this.license = null;
		this.user = (VKCUser) request.getSession().getAttribute("bean.temp_user");

		this.linkType = null;
		this.objectId = null;
		this.loginType = null;
	}

	public VKCLicense getLicense() throws DBException
	{
		// Fetched once per form instance and reused by later calls, including the two calls inside
		// getLicenseText.
		if(this.license==null)
		{
			this.license = VKCLicenseSerializer.retrieveActiveLicense();
		}

		return this.license;
	}

	public VKCUser getUser()
	{
		return this.user;
	}

	public void setUser(VKCUser user)
	{
		this.user = user;
	}

	public java.lang.String getLinkType() {
        return this.linkType;
    }
	public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

	public java.lang.String getObjectId() {
        return this.objectId;
    }
	public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

	public java.lang.String getLoginType() {
        return this.loginType;
    }
	public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

	public boolean isSysLink()
	{
		if(getLinkType()!=null && getObjectId()!=null)
		{
			return true;
		}

		return false;
	}

	public String getSysLink()
	{
		return "/sysLink.do?linkType=" + getLinkType() + "&objectId=" + getObjectId()
			+ ((getLoginType() != null) ? "&loginType=" + getLoginType() : "");
	}

	/**
	 * Returns the license text in the user's language.
	 * @return java.lang.String   -  The license text, or an empty string if unavailable.
	 */
	public String getLicenseText()
	{
		try
		{
			// A missing user, a missing license or a DBException gives an empty string, so the
			// page renders without failing.
			if(getUser()==null || getLicense()==null)
				return "";

			return getLicense().getLicense(getUser().getLanguage().getLanguageId());
		}
		catch(DBException ex)
		{
			return "";
		}
	}

}
