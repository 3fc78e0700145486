package vkc.ldap.administration.action;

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
import vkc.ldap.administration.form.LdapServerListForm;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.ldap.db.serializer.VKCLdapServerSerializer;
import vkc.misc.VKCLogManager;

/**
	 * Administration - LDAP Servers List Action
	 */
public class LdapServerListAction extends Action {

	//Default form forward
	private ActionForward DEFAULT_FORWARD =
		new ActionForward(
			"/templates/${template.name}/ldap/administration/ldapServerList.jsp");
		private ActionForward INFO_FORWARD =
			new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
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
		throws ServletException {
		
		try {
			LdapServerListForm form = (LdapServerListForm) actionForm;
			VKCUser user = form.getUser();
			
			// deny if user has insufficient affiliation/role
			if (!user.hasAdminPrivileges()) {
				request.setAttribute("vkcinfo", "vkc.info.access_denied");
				return INFO_FORWARD;
			}
			
			if (request.getParameter("action.deleteServers")!=null) {
				this.handleDeleteAction(form, request);
			} else if (request.getParameter("action.disableServers")!=null) {
				this.handleDisableServers(form, request);
			} else if (request.getParameter("action.enableServers")!=null) {
				this.handleEnableServers(form, request);
			}
			return handleInitializeAction(form, request);
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
	}
	
	/** Returns the LdapServerList default forward */
	private ActionForward handleInitializeAction(LdapServerListForm form, HttpServletRequest request) {
		return DEFAULT_FORWARD;
	}
	
	/** Handles the users delete action, deleting the given selected servers. */
	private ActionForward handleDeleteAction(LdapServerListForm form, HttpServletRequest request) {
		
		Integer serverIds[] = form.getSelectedIds();
		for (int i = 0; i < serverIds.length; i++) {
			try {
				//delete server from db
				VKCLdapServerSerializer.deleteLdapServer(serverIds[i]);
			} catch (Exception e) {
				VKCLogManager.errorLog(this, "", "An error occoured while trying to delete LDAP Server ID = " +serverIds[i], e);
				//set error forward message
				ActionErrors errors = new ActionErrors();
				errors.add(
					"changeServerFailed",
					new ActionError("vkc.administration.ldap.changeServerFailed"));
				request.setAttribute("org.apache.struts.action.ERROR", errors);
			}
		}
		//return back to default form
		return DEFAULT_FORWARD;
	}
	
	
	/** Handles users disable servers request. */
	private ActionForward handleDisableServers(LdapServerListForm form, HttpServletRequest request) {
		
		Integer serverIds[] = form.getSelectedIds();
		for (int i = 0; i < serverIds.length; i++) {
			try {
				//retrive object
				VKCLdapServer ldapServer = VKCLdapServerSerializer.retrieveLdapServer(serverIds[i]);
				//if server is enabled and disabling is requested.
				if (ldapServer.isEnabled()) {
					ldapServer.setEnabled(false);
					//save object
					VKCLdapServerSerializer.saveLdapServer(ldapServer);
				}
			} catch (Exception e) {
				VKCLogManager.errorLog(this, "", "An error occoured while trying to disable LDAP Server ID = " +serverIds[i], e);
				//set error forward message
				ActionErrors errors = new ActionErrors();
				errors.add(
					"disableServerFailed",
					new ActionError("vkc.administration.ldap.changeServerFailed"));
				request.setAttribute("org.apache.struts.action.ERROR", errors);
			}
		}
		//return back to default form
		return DEFAULT_FORWARD;
	}
	
	
	/** Handles users enable servers request. */
	private ActionForward handleEnableServers(LdapServerListForm form, HttpServletRequest request) {
		
		Integer serverIds[] = form.getSelectedIds();
		for (int i = 0; i < serverIds.length; i++) {
			try {
				//retrive object
				VKCLdapServer ldapServer = VKCLdapServerSerializer.retrieveLdapServer(serverIds[i]);
				//if server is disabled and enabling is requested.
				if (!ldapServer.isEnabled()) {
					ldapServer.setEnabled(true);
					//save object
					VKCLdapServerSerializer.saveLdapServer(ldapServer);
				}
			} catch (Exception e) {
				VKCLogManager.errorLog(this, "", "An error occoured while trying to disable LDAP Server ID = " +serverIds[i], e);
				//set error forward message
				ActionErrors errors = new ActionErrors();
				errors.add(
					"disableServerFailed",
					new ActionError("vkc.administration.ldap.changeServerFailed"));
				request.setAttribute("org.apache.struts.action.ERROR", errors);
			}
		}
		//return back to default form
		return DEFAULT_FORWARD;
	}
}
