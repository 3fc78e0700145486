/*
 * Lets an administrator create an LDAP server entry from a submitted form. execute first refuses
 * users without admin privileges, then picks a handler from the submit parameter present: a create
 * button, a back button, or neither, which shows the blank form. Creating copies every form field
 * into a new VKCLdapServer, stamps the creator and the time, and saves it through
 * VKCLdapServerSerializer. Afterwards it goes back to the server list, or on a failed save it
 * shows the form again with an error.
 */
package vkc.ldap.administration.action;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.ldap.administration.form.NewLdapServerForm;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;
import vkc.misc.VKCLogManager;

/**
 * Administration - New LDAP Server Action
 */
public class NewLdapServerAction extends Action {

	//Default form forward
	private ActionForward DEFAULT_FORWARD =
		new ActionForward("/templates/${template.name}/ldap/administration/newLdapServer.jsp");
		
	/**
	 * Shared info page; the message key for it is passed in the "vkcinfo" request attribute.
	 */
	private ActionForward INFO_FORWARD = new ActionForward(
		"/templates/${template.name}/common/InfoPage.jsp");
	/** 
	 * @see org.apache.struts.action.Action#execute(ActionMapping,
	 *      ActionForm, HttpServletRequest, HttpServletResponse)
	 * @throws ServletException
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response)
		throws IOException, ServletException {
		
		try {
			NewLdapServerForm form = (NewLdapServerForm) actionForm;
			VKCUser user = form.getUser();
			
			// deny if user has insufficient affiliation/role
			if (!user.hasAdminPrivileges()) {
				// Sets the message key before returning, so the info page can show the
				// access-denied text.
				request.setAttribute("vkcinfo", "vkc.info.access_denied");
				return INFO_FORWARD;
			}
			
			// The admin check runs first, so no parameter can reach the create handler without
			// privileges. When both buttons' parameters are present, create wins.
			if (request.getParameter("action.newServer") != null) {
				return handleCreateAction(form, request, user);
			} else if (request.getParameter("action.back") != null) {
				return handleBackAction();
			} else {
				return handleInitializeAction(form, request);
			}
		} catch (Throwable e) {
			// Anything thrown, including errors from the handlers, is logged and then rethrown
			// wrapped in a ServletException.
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}
	}
	
	/** Returns the NewLdapServer default forward */
	private ActionForward handleInitializeAction(NewLdapServerForm form, HttpServletRequest request) 
		throws ServletException {
		try {
			// Returns the shared forward object and does not use the form or request.
			return DEFAULT_FORWARD;	
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
		
		
	/** Handles the users back action. */
	private ActionForward handleBackAction() {
		// The redirect flag is false, so the list action runs in the same request.
		return new ActionForward("/ldapServerList.do", false);
	}
	
	/** Creates a new server object from the form data and saves it. */
	private ActionForward handleCreateAction(NewLdapServerForm form, HttpServletRequest request, VKCUser user) {
		//set data retrieved from form and user to new server.
		VKCLdapServer ldapServer = new VKCLdapServer();
		ldapServer.setLdapServerURL(form.getServerUrl());
		ldapServer.setDescription(form.getDescription());
		ldapServer.setBaseDN(form.getBaseDN());
		ldapServer.setAuthMethod(form.getAuthmethod());
		ldapServer.setUsersBaseRDN(form.getUsersBaseRDN());
		ldapServer.setGroupsBaseRDN(form.getGroupsBaseRDN());
		ldapServer.setMapping_loginattr(form.getMappingLoginAttr());
		ldapServer.setMapping_userid(form.getMappingUserId());
		ldapServer.setMapping_fullname(form.getMappingFullName());
		ldapServer.setMapping_email(form.getMappingEmail());
		ldapServer.setMapping_language(form.getMappingLanguage());
		// The creator and the last changer start as the same user.
		ldapServer.setCreatorId(user.getUserId());
		ldapServer.setLastChangerId(user.getUserId());
		// An unchecked checkbox sends no parameter, so the flag is true only when "enabled" is
		// present.
		ldapServer.setEnabled(request.getParameter("enabled") != null);
		ldapServer.setLastChanged(new Timestamp(System.currentTimeMillis()));
	 
		try {
			//save new server to database.
			VKCLdapServerSerializer.saveLdapServer(ldapServer);
		} catch (Exception e) {
			// The server URL is included in the log message to identify the record that failed.
			VKCLogManager.errorLog(this, "", 
				"Unable to save new LDAP Server '" + ldapServer.getLdapServerURL() + "' to DB.", e);
			//set error forward message
			ActionErrors errors = new ActionErrors();
			errors.add(
				"newServerFailed",
				new ActionError("vkc.administration.ldap.newServerFailed"));
			// Storing the errors under Struts' standard error key lets the form page show the
			// "newServerFailed" message.
			request.setAttribute("org.apache.struts.action.ERROR", errors);
			//return to default form anyway
			return DEFAULT_FORWARD;
		}
		//return back to LdapServerList
		return handleBackAction();
	}
}
