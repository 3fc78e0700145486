/*
 * Struts action that edits a group's settings and its member list. execute first checks access:
 * admins always pass, others need the manage-own-groups permission when the form holds no group,
 * or must be the group's creator when it does. Then a request parameter picks one handler. Add and
 * remove only change the pending id list kept in the form and redisplay the page. Save writes
 * member changes, fields and validity dates through VKCGroupSerializer, updates the session user,
 * and redisplays through handleInitializeAction.
 */
package vkc.administration.action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.EditGroupForm;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;

public final class EditGroupAction extends Action 
{
	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/editGroup.jsp");
	private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp"); 
	
	public ActionForward execute(	ActionMapping mapping, 
									ActionForm actionForm, 
									HttpServletRequest request,
									HttpServletResponse response ) throws Exception
	{
		EditGroupForm form = (EditGroupForm) actionForm;
	
		VKCUser user = form.getUser();
		// Denied users get the shared info page with an access-denied message key instead of the
		// edit page.
		if(	!user.hasAdminPrivileges() && 
			(form.getGroup() == null 
				? !user.getManageOwnGroups() 
				: !user.getUserId().equals(form.getGroup().getCreatorId()))) 
		{
			request.setAttribute("vkcinfo", "vkc.info.access_denied");
			return INFO_FORWARD;
		}
		
		
		// The parameters are checked in a fixed order (save, back, add, remove), so the first one
		// present wins; a request with none of them just redisplays the synchronized form.
		if(request.getParameter("action.save.group") != null)
		{
			return handleSaveGroupAction(form, request);
		}
		else if(request.getParameter("action.back") != null)
		{
			// Back leaves without synchronizing the form and goes to whatever path the form
			// stores.
			return new ActionForward(form.getRedirectPath());
		}
		else if(request.getParameter("action.add.usersToGroup") != null)
		{
			return handleAddUsersToGroupAction(form, request);		
		}
		else if(request.getParameter("action.remove.usersFromGroup") != null)
		{
			return handleRemoveUsersFromGroupAction(form, request);		
		}

		return handleInitializeAction(form, request);
	}
	
	private void synchronizeForm( EditGroupForm form, HttpServletRequest request)
	{
		form.synchronizeForm(request);
	}
	

	
	

	private ActionForward handleAddUsersToGroupAction(EditGroupForm form, HttpServletRequest request) throws Exception
	{
		Integer[] addIds = form.getSelectedAddUserIds();
		// The array is copied into an ArrayList because the list from Arrays.asList cannot grow.
		// Ids already present are skipped; for example, [3, 5] plus a selection of [5, 7] gives
		// [3, 5, 7].
		List addUserIds = new ArrayList(Arrays.asList(form.getAddUserIds()));
		for(int i=0; i < addIds.length; i++)
		{
			if(!addUserIds.contains(addIds[i]))
				addUserIds.add(addIds[i]);
		}
		form.setAddUserIds((Integer[]) addUserIds.toArray(new Integer[0]));
		synchronizeForm(form, request);
		return DEFAULT_FORWARD;
	}
	

	private ActionForward handleRemoveUsersFromGroupAction(EditGroupForm form, HttpServletRequest request) throws Exception
	{
		Integer[] removeIds = form.getSelectedRemoveUserIds();
		List addUserIds = new ArrayList(Arrays.asList(form.getAddUserIds()));
		for(int i=0; i < removeIds.length; i++)
		{
			// removeIds[i] is an Integer, so remove(Object) drops the matching value rather than
			// the element at that index; for example, [3, 5, 7] minus [5, 9] gives [3, 7].
			if(addUserIds.contains(removeIds[i]))
				addUserIds.remove(removeIds[i]);
		}
		form.setAddUserIds((Integer[]) addUserIds.toArray(new Integer[0]));
		synchronizeForm(form, request);
		return DEFAULT_FORWARD;
	}
	

	private ActionForward handleInitializeAction( EditGroupForm form, HttpServletRequest request ) throws Exception		
	{
		synchronizeForm(form, request);
		return DEFAULT_FORWARD;
	}
	

	
	public ActionForward handleSaveGroupAction( EditGroupForm form, HttpServletRequest request) throws Exception
	{
		VKCUser user = form.getUser();
		Integer[] addUserIds = (Integer[]) form.getAddGroupUserIds().toArray(new Integer[0]);
		Integer[] removeUserIds = (Integer[]) form.getRemoveGroupUserIds().toArray(new Integer[0]);
		// Removals are written before additions, both keyed by the group id.
		VKCGroupSerializer.deleteGroupUsers(form.getGroup().getGroupId(), removeUserIds);
		VKCGroupSerializer.saveGroupUsers(form.getGroup().getGroupId(), addUserIds, user.getUserId());

		form.getGroup().setName(VKCStringUtils.filterUnicodeChars(form.getGroupname()));
		form.getGroup().setDescription(VKCStringUtils.filterUnicodeChars(form.getDescription()));
		form.getGroup().setAccountValid(form.isAccountValid());
		// Only admins can change the admin-privileges flag; for other users the group keeps its
		// current value.
		if(user.hasAdminPrivileges())
			form.getGroup().setAdminPrivileges(form.isAdminPrivileges());
	
		
		// Dates are stored only for a valid account; an invalid account has both bounds cleared.
		// An empty field also clears its bound.
		if(form.getGroup().getAccountValid())
		{
			
			String from = form.getValidFrom();
			String until = form.getValidUntil();
			if(!StringUtils.isEmpty(from))
			{
				Date date = DateUtils.parseDate(from);
				form.getGroup().setValidFrom(new Timestamp(date.getTime()));
			}
			else
				form.getGroup().setValidFrom(null);
			if(!StringUtils.isEmpty(until))
			{
				// valid until the end of the given day
				Date date = DateUtils.parseDate(until);
				// The parsed day is moved to 23:59:59 in the default calendar's time zone. For
				// example, an until date of the 10th covers the whole 10th. Milliseconds are kept
				// as parseDate gave them.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				calendar.set(Calendar.HOUR_OF_DAY,23);
				calendar.set(Calendar.MINUTE,59);
				calendar.set(Calendar.SECOND,59);
				form.getGroup().setValidUntil(new Timestamp(calendar.getTimeInMillis()));
			}
			else
				form.getGroup().setValidUntil(null);
			
		}
		else
		{
			form.getGroup().setValidFrom(null);
			form.getGroup().setValidUntil(null);
		}
		
		// Every save stamps the current time and the saving user as the last changer.
		form.getGroup().setLastChanged(new Timestamp(System.currentTimeMillis()));
		form.getGroup().setLastChangerId(user.getUserId());
		
		VKCGroupSerializer.saveGroup(form.getGroup());
		
		// The group's id is copied back to the form so the redisplay below refers to the saved
		// group.
		form.setGroupId(form.getGroup().getGroupId());
		
		// keep the session user's group membership in sync
		if(form.getAddGroupUserIds().contains(user.getUserId()))
		{
			// The session attribute is rewritten only when membership actually changes. If the
			// user's id is in both lists, the add branch wins.
			if(!user.isMemberOf(form.getGroup().getGroupId()))
			{
				user.addGroup(form.getGroup());
				request.getSession().setAttribute("bean.user", user);
			}
		}
		else if(form.getRemoveGroupUserIds().contains(user.getUserId()))
		{
			if(user.isMemberOf(form.getGroup().getGroupId()))
			{
				user.removeGroup(form.getGroup());
				request.getSession().setAttribute("bean.user", user);
			}
		}		
		
		
		return handleInitializeAction(form, request);
	}
	
	


}
