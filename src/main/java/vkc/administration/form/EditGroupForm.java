/*
 * Edits a group's name, description, validity dates, two flags and membership. On save, validate
 * calls synchronizeForm, which reloads the group by groupId. On an initialize request it also
 * copies the stored values into the fields. It then splits all valid users into those whose ids
 * are in addUserIds and the rest, each sorted by last name. Validation then checks both dates and
 * their order, requires a name and rejects a changed name that is already taken.
 * getAddGroupUserIds and getRemoveGroupUserIds read the two label lists, so they reflect the last
 * synchronizeForm run.
 */
package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCGroup;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.bean.UserInfo;
import vkc.view.form.BasicActionForm;

public final class EditGroupForm extends BasicActionForm {

	private boolean accountValid = false;
	private boolean adminPrivileges = false;
	
	/**
	 * Must be set before synchronizeForm, which loads the group by this id.
	 */
	private Integer groupId = null;
	
	private Integer[] addUserIds = new Integer[]{};
	private Integer[] selectedAddUserIds = new Integer[]{};
	private Integer[] selectedRemoveUserIds = new Integer[]{};
	private List addUserLabels = new ArrayList();
	private List removeUserLabels = new ArrayList();

	private String groupname = "";
	private String description = "";
	private String validFrom = "";
	private String validUntil = "";
	private String redirect = "";
	
	/**
	 * Filled only by synchronizeForm; the name check in validate reads it, so the save branch
	 * synchronizes first.
	 */
	private VKCGroup group = null;
	
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		
		accountValid = false;
		adminPrivileges = false;
		
		groupId = null;
		
		addUserIds = new Integer[]{};
		selectedAddUserIds = new Integer[]{};
		selectedRemoveUserIds = new Integer[]{};
		addUserLabels = new ArrayList();
		removeUserLabels = new ArrayList();

		groupname = "";
		description = "";
		validFrom = "";
		validUntil = "";
		redirect = "";
		
		this.group = null;
	}
	
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

		ActionErrors errors = new ActionErrors();
		
		// An unchecked HTML checkbox sends no parameter, so both flags follow parameter presence
		// on every request, not only on save.
		setAccountValid(request.getParameter("accountValid") != null);
		setAdminPrivileges(request.getParameter("adminPrivileges") != null);
		
		if(request.getParameter("action.save.group") != null) {
			
			synchronizeForm(request);
			
			String from = getValidFrom();
			String until = getValidUntil();
			Date f = null;
			Date u = null;
			
			// The assignment inside the condition runs only for non-empty text, so a blank date
			// leaves f null. A blank date is therefore accepted, and it also skips the range
			// check.
			if(!isEmpty(from) && (f = DateUtils.parseDate(from)) == null)
				errors.add("validFrom", new ActionError("error.date"));
			
			if(!isEmpty(until) && (u = DateUtils.parseDate(until)) == null)
				errors.add("validUntil", new ActionError("error.date"));
			
			// The range error needs both dates parsed; equal dates pass because after is strict.
			if(f != null && u != null && f.after(u))
				errors.add("date", new ActionError("error.date.range"));

			if(isEmpty(getGroupname()))
				errors.add("groupname", new ActionError("vkc.administration.error.groupname.required"));
			
			// The existence lookup runs only when the filtered name differs from the stored one,
			// so saving a group under its own name is not flagged. A database failure is only
			// logged, and validation then adds no name error.
			try {
				if(!getGroup().getName().equals(VKCStringUtils.filterUnicodeChars(getGroupname())) &&
					VKCGroupSerializer.isGroupExistent(VKCStringUtils.filterUnicodeChars(getGroupname())))
					errors.add("groupname.exist", new ActionError("vkc.administration.error.groupname.exist"));
			} catch (DBException e) {
				VKCLogManager.errorLog(this, "", e.getMessage(), e);
			}
		}
		return errors;
	}
	
	/**
	 * Any DBException is logged and swallowed, leaving the group, fields and label lists as they
	 * were before the failing call.
	 */
	public void synchronizeForm(HttpServletRequest request) {
	
		try {

			setGroup(VKCGroupSerializer.retrieveGroup(getGroupId()));

			// Only initialize copies stored values over the fields; otherwise the submitted values
			// are kept.
			if(request.getParameter("initialize") != null) {
				
				if(getGroup().getValidFrom() != null) {
					Date from = new Date(getGroup().getValidFrom().getTime());
					setValidFrom(DateUtils.getDD_MM_YYYY(from));
				} else setValidFrom("");
				
				if(getGroup().getValidUntil() != null) {
					Date until = new Date(getGroup().getValidUntil().getTime());
					setValidUntil(DateUtils.getDD_MM_YYYY(until));
				} else setValidUntil("");
				
				// A null stored description leaves the field as it was, which is empty after
				// reset.
				if(getGroup().getDescription() != null) 
					setDescription(getGroup().getDescription());
				
				setGroupname(getGroup().getName());
				setAdminPrivileges(getGroup().getAdminPrivileges());
				setAccountValid(getGroup().getAccountValid());	
				
				setAddUserIds((Integer[]) getGroup().getGroupUserIds().toArray(new Integer[0]));
			}
			
			// These locals shadow the fields; the fields are replaced through the setters at the
			// end.
			List addUserLabels = new ArrayList();
			List removeUserLabels = new ArrayList();
			List userInfos = VKCUserSerializer.retrieveValidUserInfos();
			Integer[] addUserIds = getAddUserIds();
			
			// For each id, a linear scan over valid users moves the match into addUserLabels. An
			// id with no valid user is dropped, and a repeated id finds nothing the second time.
			// What remains in userInfos becomes the other list.
			for(int i=0; i < addUserIds.length; i++) {
				for(int j=0; j < userInfos.size(); j++) {
					UserInfo user = (UserInfo) userInfos.get(j);
					if(addUserIds[i].equals(user.getUserId())) {
						addUserLabels.add(user);
						// Removing at j and breaking right away keeps the index from skipping an
						// element.
						userInfos.remove(j);
						break;
					}
				}
			}

			removeUserLabels = userInfos;
			
			final Collator collator = Collator.getInstance(
					getUser().getLanguage().getLocale());

			// Despite the name, it compares last names, decoded from XML entities, with the locale
			// collator.
			Comparator username_c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					
					CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
					CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
					
					return key1.compareTo(key2);
				}
			};
			
			Collections.sort(addUserLabels, username_c);
			Collections.sort(removeUserLabels, username_c);
			
			setAddUserLabels(addUserLabels);
			setRemoveUserLabels(removeUserLabels);
			
		} catch (DBException e) {
			
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			
		}
		
	}

	public List getAddUserLabels() {
		return addUserLabels;
	}
	
	public VKCGroup getGroup() {
		return group;
	}
	
	public List getRemoveUserLabels() {
		return removeUserLabels;
	}
	
	public Integer[] getAddUserIds() {
		return addUserIds;
	}
	
	public Integer[] getSelectedAddUserIds() {
		return selectedAddUserIds;
	}
	
	public Integer getGroupId() {
		return groupId;
	}
	
	public Integer[] getSelectedRemoveUserIds() {
		return selectedRemoveUserIds;
	}

	public void setAddUserLabels(List list) {
		addUserLabels = list;
	}

	public void setGroup(VKCGroup group) {
		this.group = group;
	}

	public void setRemoveUserLabels(List list) {
		removeUserLabels = list;
	}
	
	public void setAddUserIds(Integer[] userIds) {
		addUserIds = userIds;
	}
	
	public void setSelectedAddUserIds(Integer[] ids) {
		selectedAddUserIds = ids;
	}
		
	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public void setSelectedRemoveUserIds(Integer[] ids) {
		selectedRemoveUserIds = ids;
	}
		
	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String value) {
		this.validFrom = StringUtils.normalize(value);
	}

	public String getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(String value) {
		this.validUntil = StringUtils.normalize(value);
	}

	public boolean isAccountValid() {
		return accountValid;
	}
	
	public boolean isAdminPrivileges() {
		return adminPrivileges;
	}
	
	public void setAccountValid(boolean valid) {
		this.accountValid = valid;
	}
	
	public void setAdminPrivileges(boolean privileges) {
		this.adminPrivileges = privileges;
	}
	
	public void setDescription(String value) {
		this.description = StringUtils.normalize(value);
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Rebuilds ids from the current addUserLabels into a HashSet, so order is lost and each id
	 * appears once.
	 */
	public Set getAddGroupUserIds() {
		Set userIds = new HashSet();
		for(int i=0; i < addUserLabels.size(); i++) {
			UserInfo u = (UserInfo) addUserLabels.get(i);
			userIds.add(new Integer(u.getUserId().intValue()));
		}
		return userIds;
	}

	public Set getRemoveGroupUserIds() {
		Set userIds = new HashSet();
		for(int i=0; i < removeUserLabels.size(); i++) {
			UserInfo u = (UserInfo) removeUserLabels.get(i);
			userIds.add(new Integer(u.getUserId().intValue()));
		}
		return userIds;
	}

	public String getRedirect() {
		return redirect;
	}

	/**
	 * A non-empty redirect is Base64-decoded; an empty one falls back to the group list.
	 */
	public String getRedirectPath() {
		if(!isEmpty(getRedirect()))
			return VKCStringUtils.base64Decode(getRedirect());
		return "/groupList.do";
	}
	
	public void setRedirect(String value) {
		this.redirect = StringUtils.normalize(value);
	}
	
	public String getGroupname() {
		return groupname;
	}
	
	public void setGroupname(String value) {
		this.groupname = StringUtils.normalize(value);
	}
	
}
