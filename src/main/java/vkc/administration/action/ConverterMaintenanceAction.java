/*
 * Guards the converter maintenance entry point. Non-admin users get the info page with the
 * access-denied key, and everyone else is passed on to the system maintenance action with the
 * CONVERTER context selected.
 */
package vkc.administration.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.ConverterMaintenanceForm;
import vkc.db.entities.VKCUser;

/**
 * Action für <code>Wartung</code> 
 * -> <code>Konverter</code>.
 */
public class ConverterMaintenanceAction extends SystemMaintenanceAction {

    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		ConverterMaintenanceForm form = (ConverterMaintenanceForm)actionForm;
    	
        VKCUser user = form.getUser();
        if (!user.hasAdminPrivileges()) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return getInfoForward();
        }
        
        // The false flag makes this a server-side forward rather than a redirect, so request
        // attributes survive. The selectedContext parameter picks the converter section.
        return new ActionForward("/systemMaintenance.do?selectedContext=CONVERTER", false);
	}

}
