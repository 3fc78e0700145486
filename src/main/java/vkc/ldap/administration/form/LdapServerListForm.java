/*
 * Backs a Struts page that lists LDAP servers and takes the user's choice of rows, a command and a
 * context from request parameters. The server list is read from the serializer anew on each call,
 * not stored on the form.
 */
package vkc.ldap.administration.form;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.ldap.db.serializer.VKCLdapServerSerializer;
import vkc.misc.VKCLogManager;
import vkc.view.form.BasicActionForm;

public class LdapServerListForm extends BasicActionForm {

    //	Current selection for: command and group context
    private String                  selectedContext     = "";
    /**
     * Starts as an empty array, not null, so a request that submits no selections still yields a
     * usable array.
     */
    private Integer[]               selectedIds         = new Integer[0];
    private String                  selectedCmdAction   = "noaction";

    /**
     * Only the superclass reset runs, so the three selection fields keep their current values
     * here.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
    }

    
    /**
     * Returns the values view of the serializer's map; on any exception it logs and returns null,
     * so callers must check for null.
     */
    public Collection getAllLdapServers() {
		Collection ldapservers = null;
		try {
			Map allLdapServers = VKCLdapServerSerializer.getAllLdapServers();
			ldapservers   = allLdapServers.values();
		}
		catch (Exception e) {
			VKCLogManager.errorLog(this,"", "Could not retrieve all LDAP Servers from DB", e );
		}		
   	   return ldapservers;
	}
 
    
    
    public Integer[] getSelectedIds() {
        return selectedIds;
    }
    public void setSelectedIds(Integer[] selectedIds) {
        this.selectedIds = selectedIds;
    }
    
    public String getSelectedCmdAction() {
        return selectedCmdAction;
    }

    public String getSelectedContext() {
        return selectedContext;
    }
    public void setSelectedCmdAction(String selectedCmdAction) {
        this.selectedCmdAction = selectedCmdAction;
    }
    public void setSelectedContext(String selectedContext) {
        this.selectedContext = selectedContext;
    }
	
}
