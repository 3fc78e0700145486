package vkc.view.form;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.misc.VKCLogManager;

/**
 * Form bean to support add ldap accessor dialog within the 
 * add accessor dialog
 */
public class AddLdapAccessorAclForm extends ActionForm {

	/**
	 * The parameter passed with "Add new accessor to ACL" link to specify
	 * the accessor type.
	 */
	public static final String PARAM_ATYPE = "AccessorType";

	/**
	 * Ldap Group for LDAP Group - Accessor
	 */
	private String ldapGroupRdn = "";
	
	/**
	 * Id of the Ldap Server holding the accessor group 
	 */
	private Integer ldapServerId;

	/**
	 * Collection of ldap servers
	 */
	private Collection ldapServers = new ArrayList();

	/**
	 * The EditCatAclForm to manipulate when done...
	 */
	private EditCatAclForm aclForm;

	/**
	 * Reset the bean,: in this case, we set the parent page form.
	 *
	 * @param mapping
	 * @param request
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		try {
			aclForm = (EditCatAclForm) request.getSession().getAttribute(
					"EditCatAclForm");
			if (aclForm == null) {
				return;
			}
		} catch (Exception ex) {
			VKCLogManager.errorLog(this, "1",
					"Error getting EditCatAclForm from Session Scope", ex);
			return;
		}
	}

	/**
	 * The getter for the edit acl form
	 *
	 * @return the parent form
	 */
	public EditCatAclForm getAclForm() {
		return aclForm;
	}

	/**
	 * @return the RDN of the LDAP group accessor.
	 */
	public String getLdapGroupRdn() {
		return ldapGroupRdn;
	}

	/**
	 * returns the id of the LDAP server holding the accessor group
	 * 
	 * @return the LDAP server id
	 */
	public Integer getLdapServerId() {
		return ldapServerId;
	}


	/**
	 * Mutator for Ldap Group - Accessor
	 */
	public void setLdapGroupRdn(String string) {
		ldapGroupRdn = string;
	}

	/**
	 * Mutator for Ldap Server ID
	 */
	public void setLdapServerId(Integer integer) {
		ldapServerId = integer;
	}

	/**
	 * Accessor to get all Ldap servers
	 */
	public Collection getLdapServers() {
		return ldapServers;
	}

	/**
	 * Mutator to set all ldap servers needed for select box.
	 */
	public void setLdapServers(Collection collection) {
		this.ldapServers = collection;
	}

}
