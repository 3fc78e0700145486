/*
 * Lets an administrator edit one stored LDAP server, in two requests that share a session
 * attribute. The first request loads the server named by the "serverId" parameter, keeps it in the
 * session and fills the form from it. A later request with "action.changeServer" copies the form
 * values onto that session object, stamps it with the editor and the time, and saves it.
 * Non-admins are sent to the info page.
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
import vkc.ldap.administration.form.EditLdapServerForm;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;
import vkc.misc.VKCLogManager;

public class EditLdapServerAction extends Action {

	//Default form forward
	private ActionForward DEFAULT_FORWARD =
		new ActionForward("/templates/${template.name}/ldap/administration/editLdapServer.jsp");
	private ActionForward INFO_FORWARD = new ActionForward(
		"/templates/${template.name}/common/InfoPage.jsp");
	
	//LdapServer object used to change servers attributes.
	private VKCLdapServer ldapServer = null;
	
	//Session attribute holding the server currently edited by this session.
	private static final String EDIT_SERVER_ATTRIBUTE = "vkc.ldap.editLdapServer";
	
	/**
	 * @see org.apache.struts.action.Action#execute(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
	 */
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response)
			throws IOException, ServletException {

		try {
			EditLdapServerForm form = (EditLdapServerForm) actionForm;
			VKCUser user = form.getUser();
			
			// deny if user has insufficient affiliation/role
			if (!user.hasAdminPrivileges()) {
				request.setAttribute("vkcinfo", "vkc.info.access_denied");
				return INFO_FORWARD;
			}
			
			// Button parameters are checked in order, so "action.changeServer" wins over
			// "action.back". A request with neither loads the server again.
			if (request.getParameter("action.changeServer")!=null) {
				return handleChangeAction(form, request, user);
			} else if (request.getParameter("action.back")!=null) {
				return handleBackAction();
			} else {
				return handleInitializeAction(form, request);
			}
		} catch (Throwable e) {
			// Catches Throwable, so a ServletException from handleInitializeAction is logged here
			// and wrapped a second time.
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}
	}

	/** Returns correct ActionForward for initial handling request. */
	private ActionForward handleInitializeAction(EditLdapServerForm form, HttpServletRequest request) 
		throws ServletException {
		try {
			// A missing or non-numeric serverId makes parseInt throw NumberFormatException. The
			// catch below wraps it in a ServletException.
			Integer ldapServerId = new Integer(Integer.parseInt(request.getParameter("serverId")));
			VKCLdapServer ldapServer =VKCLdapServerSerializer.retrieveLdapServer(ldapServerId);
			// The session copy is what handleChangeAction edits later. A change request therefore
			// needs an earlier initialize request in the same session.
			request.getSession().setAttribute(EDIT_SERVER_ATTRIBUTE, ldapServer);
			form.synchronizeForm(ldapServer);
			return DEFAULT_FORWARD;
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/** Handles the users back action. */
	private ActionForward handleBackAction() {
		// The false flag makes this a server-side forward to the list action, not a client
		// redirect.
		return new ActionForward("/ldapServerList.do", false);
	}

	/** Handles user changes to the server object. */
	private ActionForward handleChangeAction(EditLdapServerForm form, HttpServletRequest request, VKCUser user) {
		VKCLdapServer ldapServer = (VKCLdapServer) request.getSession().getAttribute(EDIT_SERVER_ATTRIBUTE);
		// With no server loaded in this session, for example after it expired, nothing is saved
		// and the user goes back to the list.
		if (ldapServer == null) {
			return handleBackAction();
		}
		//set data retrieved from form and user to server to be changed.
		ldapServer.setLdapServerURL(form.getServerUrl());
		ldapServer.setDescription(form.getDescription());
		ldapServer.setAuthMethod(form.getAuthmethod());
		ldapServer.setBaseDN(form.getBaseDN());
		ldapServer.setEnabled(form.isEnabled());
		ldapServer.setUsersBaseRDN(form.getUsersBaseRDN());
		ldapServer.setGroupsBaseRDN(form.getGroupsBaseRDN());
		ldapServer.setMapping_loginattr(form.getMappingLoginAttr());
		ldapServer.setMapping_userid(form.getMappingUserId());
		ldapServer.setMapping_fullname(form.getMappingFullName());
		ldapServer.setMapping_email(form.getMappingEmail());
		ldapServer.setMapping_language(form.getMappingLanguage());
		// This second write replaces form.isEnabled(). The stored flag therefore depends only on
		// whether the "enabled" request parameter is present.
		ldapServer.setEnabled(request.getParameter("enabled") != null);
		//other attributes
		ldapServer.setLastChangerId(user.getUserId());
		ldapServer.setLastChanged(new Timestamp(System.currentTimeMillis()));
		
		try {
			//save server with changes to database.
			VKCLdapServerSerializer.saveLdapServer(ldapServer);
			
		} catch (Exception e) {
			VKCLogManager.errorLog(this, "", 
				"Unable to save changes of LDAP Server '" + ldapServer.getLdapServerURL() + "' to DB.", e);
			//set error forward message
			ActionErrors errors = new ActionErrors();
			errors.add(
				"changeServerFailed",
				new ActionError("vkc.administration.ldap.changeServerFailed"));
			// The errors are stored under the key the Struts error tags read. The edit page is
			// shown again with the unsaved values still in the form and in the session object.
			request.setAttribute("org.apache.struts.action.ERROR", errors);
			//return to default form anyway
			return DEFAULT_FORWARD;
		}
		//return back to LdapServerList
		return handleBackAction();
	}

}
