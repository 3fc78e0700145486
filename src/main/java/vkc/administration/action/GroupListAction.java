/*
 * Struts action behind the group administration list. It first requires the form's user to be an
 * admin or allowed to manage own groups, then picks a branch by which request parameter is
 * present: re-sort, page, change page size, delete, lock, unlock, or plain display. The form
 * carries the state between requests: selected ids, list index, page size and a cached GroupInfo
 * array. The bulk handlers check each selected id with mayManageGroup against that cache, store a
 * summary under "vkcmessage", clear the cache when anything changed, and finish through
 * handleInitializeAction, which empties the selection. Every branch but access denial ends at the
 * list page.
 */
package vkc.administration.action;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

import vkc.administration.form.GroupListForm;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.VKCStringUtils;
import vkc.view.bean.GroupInfo;

public class GroupListAction extends Action {

	/**
	 * Returned by every branch that shows the list; the path is kept with its ${template.name}
	 * placeholder as written.
	 */
	private ActionForward DEFAULT_FORWARD = new ActionForward(
			"/templates/${template.name}/administration/groupList.jsp");

	private ActionForward INFO_FORWARD = new ActionForward(
			"/templates/${template.name}/common/InfoPage.jsp");

	/**
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		try {
			GroupListForm form = (GroupListForm) actionForm;
			VKCUser user = form.getUser();
			// Users with neither right get the info page with an access-denied key instead of the
			// list; no branch below runs for them.
			if (!(user.hasAdminPrivileges() || user.getManageOwnGroups())) {
				request.setAttribute("vkcinfo", "vkc.info.access_denied");
				return INFO_FORWARD;
			}
			// Only the presence of each parameter matters, not its value, and the first one found
			// in this order wins when several are sent.
			if (request.getParameter("action.change.sortmode") != null) {
				return handleChangeSortMode(form,request);
			} else if (request.getParameter("action.change.listindex") != null) {
				// The new list index comes from the form itself; only the selection is cleared so
				// no stale ids carry over to another page.
				form.setSelectedIds(new Integer[0]);
				return DEFAULT_FORWARD;
			} else if (request.getParameter("action.change.groupsperpage") != null) {
				form.setSelectedIds(new Integer[0]);
				// A different page size makes the old index meaningless, so the list restarts at
				// the first entry.
				form.setListIndex(new Integer(0));
				return DEFAULT_FORWARD;
			} else if (request.getParameter("action.delete.groups") != null) {
				return handleDeleteGroupsAction(form,request);
			} else if (request.getParameter("action.lock.groups") != null) {
				return handleLockGroupsAction(form,request);
			} else if (request.getParameter("action.unlock.groups") != null) {
				return handleUnlockGroupsAction(form,request);
			} else if (request.getParameter("action.search.redirect") != null) {
				// On a search redirect the query comes in base64-encoded and is decoded into the
				// form before the list is shown.
				form.setSearchQuery(VKCStringUtils.base64Decode(form.getSearchQuery()));
				return this.handleInitializeAction(form,request);
			} else {
				return this.handleInitializeAction(form,request);
			}
		} catch (Throwable e) {
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}
	}

	private ActionForward handleUnlockGroupsAction(GroupListForm form, HttpServletRequest request) throws ServletException {
	    try {
		    VKCUser user = form.getUser();
		    Locale locale = user.getLanguage().getLocale();
		    MessageResources mRes = form.getResources();
	        Integer[] selectedIds = form.getSelectedIds();
	        String unlockGroups = null;
	        int unlockGroupsCount = 0;
	        String infoString = "";
	        // Ids the user may not manage are skipped silently, so the count and name list cover
	        // only the groups actually saved.
	        for (int i = 0; i < selectedIds.length; i++) {
	            if (!mayManageGroup(user, form, selectedIds[i])) continue;
	            VKCGroup unlockGroup = VKCGroupSerializer.retrieveGroup(selectedIds[i]);
	            // Unlocking marks the group's account valid and stamps the change time and
	            // changing user before saving.
	            unlockGroup.setAccountValid(Boolean.TRUE);
	            unlockGroup.setLastChanged(new Timestamp(System.currentTimeMillis()));
	            unlockGroup.setLastChangerId(user.getUserId());
	            VKCGroupSerializer.saveGroup(unlockGroup);
	            if (unlockGroups == null) {
	                unlockGroups = unlockGroup.getName();
	            }
	            else {
	                unlockGroups += ", " + unlockGroup.getName();
	            }
	            unlockGroupsCount++;
	        }
			// A summary is built whenever anything was selected; for example two groups A and B
			// unlocked give the count 2, the plural message and "A, B", ended by a literal
			// backslash and n rather than a real newline.
			if (selectedIds.length > 0) {
				if (unlockGroupsCount == 1) {
					infoString += unlockGroupsCount + " "
							+ mRes.getMessage(locale, "vkc.administration.groupList.unlockGroup.done") + " "
							+ unlockGroups+ "\\n";
				} else {
					infoString += unlockGroupsCount + " "
							+ mRes.getMessage(locale, "vkc.administration.groupList.unlockGroups.done") + " "
							+ unlockGroups + "\\n";
				}				
			}
			// The cached GroupInfo array is dropped only after a real change, since the shown
			// groups may now be stale.
			if (unlockGroupsCount > 0) {
				form.setGroupInfos(null);
			}
			request.setAttribute("vkcmessage", infoString);
	        return this.handleInitializeAction(form,request);
	    }
	    catch (Exception e) {
	        throw new ServletException(e);
	    }		
	}
	
	/**
	 * Works like the unlock handler, except the account is marked invalid and the lock message
	 * keys are used.
	 */
	private ActionForward handleLockGroupsAction(GroupListForm form, HttpServletRequest request) throws ServletException {
	    try {
		    VKCUser user = form.getUser();
		    Locale locale = user.getLanguage().getLocale();
		    MessageResources mRes = form.getResources();
	        Integer[] selectedIds = form.getSelectedIds();
	        String lockGroups = null;
	        int lockGroupsCount = 0;
	        String infoString = "";
	        for (int i = 0; i < selectedIds.length; i++) {
	            if (!mayManageGroup(user, form, selectedIds[i])) continue;
	            VKCGroup lockGroup = VKCGroupSerializer.retrieveGroup(selectedIds[i]);
	            lockGroup.setAccountValid(Boolean.FALSE);
	            lockGroup.setLastChanged(new Timestamp(System.currentTimeMillis()));
	            lockGroup.setLastChangerId(user.getUserId());
	            VKCGroupSerializer.saveGroup(lockGroup);
	            if (lockGroups == null) {
	                lockGroups = lockGroup.getName();
	            }
	            else {
	                lockGroups += ", " + lockGroup.getName();
	            }
	            lockGroupsCount++;
	        }
			if (selectedIds.length > 0) {
				if (lockGroupsCount == 1) {
					infoString += lockGroupsCount + " "
							+ mRes.getMessage(locale, "vkc.administration.groupList.lockGroup.done") + " "
							+ lockGroups + "\\n";
				} else {
					infoString += lockGroupsCount + " "
							+ mRes.getMessage(locale, "vkc.administration.groupList.lockGroups.done") + " "
							+ lockGroups + "\\n";
				}
			}
			if (lockGroupsCount > 0) {
				form.setGroupInfos(null);
			}
			request.setAttribute("vkcmessage", infoString);
	        return this.handleInitializeAction(form,request);
	    }
	    catch (Exception e) {
	        throw new ServletException(e);
	    }
	}
	
	private ActionForward handleDeleteGroupsAction(GroupListForm form, HttpServletRequest request) throws ServletException {
        try {
    	    VKCUser user = form.getUser();
    	    Locale locale = user.getLanguage().getLocale();
    	    MessageResources mRes = form.getResources();
            Integer[] selectedIds = form.getSelectedIds();
            String deletedGroups = null;
            // Names for the summary come from the cached GroupInfo array keyed by group id, not
            // from the serializer.
            HashMap groupMap = new HashMap();
            GroupInfo[] groups = form.getGroupInfos();
            // Number of groups on the current page, used below to decide whether the page has
            // emptied.
            int visibleGroupsCount = form.getVisibleGroupInfoSizes();
            int deletedGroupsCount = 0;
            String infoString = "";
            for (int i = 0; i < groups.length; i++) {
                groupMap.put(groups[i].getGroupId(),groups[i].getName());
            }
            
            for (int i = 0; i < selectedIds.length; i++) {
                if (!mayManageGroup(user, form, selectedIds[i])) continue;
                // Deletion happens before the name lookup, which reads only the in-memory map
                // built above.
                VKCGroupSerializer.deleteGroup(selectedIds[i]);
                if (deletedGroups == null) {
                    deletedGroups = (String)groupMap.get(selectedIds[i]);
                }
                else {
                    deletedGroups += ", " + (String)groupMap.get(selectedIds[i]);
                }
                deletedGroupsCount++;
            }
			if (selectedIds.length > 0) {
				if (deletedGroupsCount == 1) {
					infoString += deletedGroupsCount + " "
							+ mRes.getMessage(locale, "vkc.administration.groupList.deleteGroup.done") + " "
							+ deletedGroups + "\\n";
				} else {
					infoString += deletedGroupsCount + " "
							+ mRes.getMessage(locale, "vkc.administration.groupList.deleteGroups.done") + " "
							+ deletedGroups + "\\n";
				}
			}
            // If at least as many groups were deleted as were visible, the page is treated as
            // empty and the index steps back one page: index 20 with 10 per page becomes 10, while
            // index 5 gives -5 and is clamped to 0.
            if (deletedGroupsCount >= visibleGroupsCount) {
				int listIndex = form.getListIndex();
				listIndex = listIndex - form.getGroupsPerPage().intValue();
				if (listIndex <= 0) {
					form.setListIndex(new Integer(0));
				}
				else {
					form.setListIndex(new Integer(listIndex));
				}
            }
			if (deletedGroupsCount > 0) {
				form.setGroupInfos(null);
			}
			request.setAttribute("vkcmessage", infoString);
            return this.handleInitializeAction(form,request);
        }
        catch (Exception e) {
            throw new ServletException(e);
        }	    
	    
	}
	
	/**
	 * Shared ending for the display, search and bulk branches; it only clears the selection and
	 * returns the list page.
	 */
	private ActionForward handleInitializeAction(GroupListForm form, HttpServletRequest request) throws ServletException {
	    try {
	        form.setSelectedIds(new Integer[0]);
	        return DEFAULT_FORWARD;
	    }
	    catch (Exception e) {
	        throw new ServletException(e);
	    }	    
	}
			
	/**
	 * Admins may manage any group; other users only groups whose id appears in the form's cached
	 * GroupInfo array, and a missing array or null id gives false.
	 */
	private boolean mayManageGroup(VKCUser user, GroupListForm form, Integer groupId) throws DBException {
		if (user.hasAdminPrivileges()) {
			return true;
		}
		GroupInfo[] groups = form.getGroupInfos();
		if (groups == null || groupId == null) {
			return false;
		}
		for (int i = 0; i < groups.length; i++) {
			if (groupId.equals(groups[i].getGroupId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A new sort order starts again at the first entry with nothing selected.
	 */
	private ActionForward handleChangeSortMode(GroupListForm form, HttpServletRequest request) {
	    form.setSelectedIds(new Integer[0]);
		form.setListIndex(new Integer(0));
		return DEFAULT_FORWARD;	    
	}
}
