/*
 * Shows the new-group form and, when the create action is submitted, builds a VKCGroup from the
 * form, saves it and forwards to the edit page for that group. Access needs admin rights or the
 * right to manage own groups. Validity dates are stored only for active groups, and admin
 * privileges can be granted only by an admin.
 */
package vkc.administration.action;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.NewGroupForm;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;

public final class NewGroupAction extends Action {

    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/newGroup.jsp");
	private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
    
    /**
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        
        NewGroupForm form = (NewGroupForm) actionForm;
        
        VKCUser user = form.getUser(); 
        // Users without either right get the access-denied info page instead of the form.
        if (!(user.hasAdminPrivileges() || user.getManageOwnGroups())) {
            request.setAttribute("vkcinfo","vkc.info.access_denied");
            return INFO_FORWARD;            
        }
        if (request.getParameter("action.create.group") != null) {
            return handleCreateAction(form,request);
        }            
        return DEFAULT_FORWARD;
    }

    private ActionForward handleCreateAction(NewGroupForm form, HttpServletRequest request) throws ServletException {
	    try {
		    VKCUser user = form.getUser();
	    	
		    String groupname = VKCStringUtils.filterUnicodeChars(form.getName());
		    String description = VKCStringUtils.filterUnicodeChars(form.getDescription());
	    
		    // Both conditions must hold, so a non-admin who ticks the admin box still creates a
		    // group with admin privileges FALSE.
		    Boolean adminprivileges = new Boolean(form.isAdminprivileges() && user.hasAdminPrivileges());
		    Boolean accountValid = new Boolean(form.isGroupActive());
		    
		    VKCGroup newGroup = new VKCGroup();
		    newGroup.setName(groupname);
		    newGroup.setDescription(description);
		    newGroup.setAdminPrivileges(adminprivileges);
 		    newGroup.setAccountValid(accountValid);
	    
		    if (newGroup.getAccountValid()) {
		        String from = form.getValidFrom();
		        String until = form.getValidUntil();
			    // An empty start date leaves the group without a lower validity bound.
			    if (!StringUtils.isEmpty(from)) {
			        Date d = DateUtils.parseDate(from);
			        newGroup.setValidFrom(new Timestamp(d.getTime()));
			    }
			    else {
			        newGroup.setValidFrom(null);
			    }
			    if (!StringUtils.isEmpty(until)) {
			        Date d = DateUtils.parseDate(until);
			        Calendar c = Calendar.getInstance();
			    	c.setTime(d);
			    	// The end date is moved to 23:59:59 of the parsed day, so a group valid until
			    	// a given day stays valid through that whole day.
			    	c.set(Calendar.HOUR_OF_DAY, 23);
			    	c.set(Calendar.MINUTE, 59);
			    	c.set(Calendar.SECOND, 59);
			        newGroup.setValidUntil(new Timestamp(c.getTimeInMillis()));
			    }
			    else {
			        newGroup.setValidUntil(null);
			    }
		    }
		    else {
		        // inactive groups have no validity dates 
		        newGroup.setValidFrom(null);
		        newGroup.setValidUntil(null);
		    }
		    // Creation and last-change stamps are set together, and the creator doubles as the
		    // last changer.
		    newGroup.setCreated(new Timestamp(System.currentTimeMillis()));
		    newGroup.setLastChanged(new Timestamp(System.currentTimeMillis()));
		    
			newGroup.setCreatorId(user.getUserId());
			newGroup.setLastChangerId(user.getUserId());
			
			VKCGroupSerializer.saveGroup(newGroup);
			// after creation redirect user directly to the editGroup page        
			request.setAttribute("vkcinfo","vkc.administration.newgroup.created");
			// The second argument false makes this a forward rather than a client redirect, so the
			// vkcinfo attribute set above is still present on the request; the group id is read
			// after saving.
			return new ActionForward("/editGroup.do?initialize=true&groupId="+newGroup.getGroupId(),false);        
	    }
	    catch (Exception ex) {
	       // Parse or save failures are wrapped so the container reports them as servlet errors.
	       throw new ServletException(ex);
	    }
    }
}
