package vkc.ldap.administration.form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.view.form.BasicActionForm;

public final class NewLdapServerForm extends BasicActionForm {

	private String  serverUrl   = ""; 
	private String  description = ""; 
	private String  baseDN      = ""; 
	private String  usersBaseRDN    = ""; 
	private String  groupsBaseRDN   = ""; 
	private String  mappingLoginAttr = ""; 
	private String  mappingUserId    = ""; 
	private String  mappingEmail      = ""; 
	private String  mappingFullName   = ""; 
	private String  mappingLanguage   = ""; 
		
	
	
	private boolean enabled;
	private String authmethod; 
	
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);

	}
	
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();

		// Only need to perform validation if we asked a creation
		if (request.getParameter("action.newServer") != null) {

			// Check if the User enterez the Server url
			if (isEmpty(getServerUrl())) 
				errors.add("serverUrl", new ActionError("vkc.administration.ldap.error.serverUrlRequired"));

			// Check that ther is a description
			if (isEmpty(getDescription())) 
				errors.add("description", new ActionError("vkc.administration.ldap.error.descriptionRequired"));

			// Check if the User enterez the authentication method
			if (isEmpty(getAuthmethod())) 
				errors.add("authmethod", new ActionError("vkc.administration.ldap.error.authmethodRequired"));

			// Check if the User enterez the Base DN
			if (isEmpty(getBaseDN())) 
				errors.add("basedn", new ActionError("vkc.administration.ldap.error.basednRequired"));

			// Check if the User enterez the users base RDN
			if (isEmpty(getUsersBaseRDN())) 
				errors.add("usersBaseRDN", new ActionError("vkc.administration.ldap.error.usersBaseRDNRequired"));

			// Check if the User enterez the users base groups RDN
			if (isEmpty(getGroupsBaseRDN())) 
				errors.add("groupsBaseRDN", new ActionError("vkc.administration.ldap.error.groupsBaseRDNRequired"));

			// Check if the User enterez the mapping login attribute.
			//		It is a MANDATORY
			if (isEmpty(getMappingLoginAttr())) 
				errors.add("mapping.loginAttr", new ActionError("vkc.administration.ldap.error.mapping.loginAttrRequired"));

			// Check if the User enterez the mapping user id attribute
			if (isEmpty(getMappingUserId())) 
				errors.add("mapping.userId", new ActionError("vkc.administration.ldap.error.mapping.userIdRequired"));

			// Check if the User enterez the mapping full name attribute
			if (isEmpty(getMappingFullName())) 
				errors.add("mapping.fullName", new ActionError("vkc.administration.ldap.error.mapping.FullNameRequired"));

			// The language and email mappings are optional
			
		}
		return errors;
	}

	public String getAuthmethod() {
		return this.authmethod;
	}

	public void setAuthmethod(String authmethod) {
		this.authmethod = authmethod;
	}


	public String getBaseDN() {
		return baseDN;
	}
	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getServerUrl() {
		return serverUrl;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getGroupsBaseRDN() {
		return groupsBaseRDN;
	}
	public String getMappingEmail() {
		return mappingEmail;
	}
	public String getMappingFullName() {
		return mappingFullName;
	}
	public String getMappingLanguage() {
		return mappingLanguage;
	}
	public String getMappingLoginAttr() {
		return mappingLoginAttr;
	}
	public String getMappingUserId() {
		return mappingUserId;
	}
	public String getUsersBaseRDN() {
		return usersBaseRDN;
	}
	public void setGroupsBaseRDN(String groupsBaseRDN) {
		this.groupsBaseRDN = groupsBaseRDN;
	}
	public void setMappingEmail(String mappingEmail) {
		this.mappingEmail = mappingEmail;
	}
	public void setMappingFullName(String mappingFullName) {
		this.mappingFullName = mappingFullName;
	}
	public void setMappingLanguage(String mappingLanguage) {
		this.mappingLanguage = mappingLanguage;
	}
	public void setMappingLoginAttr(String mappingLoginAttr) {
		this.mappingLoginAttr = mappingLoginAttr;
	}
	public void setMappingUserId(String mappingUserId) {
		this.mappingUserId = mappingUserId;
	}
	public void setUsersBaseRDN(String usersBaseRDN) {
		this.usersBaseRDN = usersBaseRDN;
	}


	public List getAuthenticationMethods() {
		ArrayList authMethods   = new ArrayList();
		authMethods.add("simple");
		return authMethods;
	}
	
	
}
