/*
 * Struts form bean for the "Add User/Group to Acl" dialog that works out which users or groups can
 * still be added to an ACL. reset reads the EditCatAclForm from the session and loads every user
 * and group info. It keeps the eligible ones, drops any whose id is already in that form's users
 * or groups, and sorts the rest by the current user's locale. The AccessorType request parameter
 * then picks users or groups as the list returned by getAccessors, and a session flag is set or
 * cleared depending on whether that list is empty.
 */
package vkc.view.form;

import java.sql.Timestamp;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.misc.VKCLogManager;
import vkc.security.AccessorInfo;
import vkc.util.ServletUtils;
import vkc.util.VKCStringUtils;
import vkc.view.bean.GroupInfo;
import vkc.view.bean.UserInfo;

/**
 * Form bean to support "Add User/Group to Acl" Dialog
 *
 */
public class AddAccessorAclForm extends ActionForm {

	/**
	 * Request parameter read in reset: 1 selects users and 2 selects groups.
	 */
	public static final String PARAM_ATYPE = "AccessorType";

	/**
	 * Set in reset to addableUsers or addableGroups. It keeps its earlier value, possibly null,
	 * when reset returns early or the type is neither 1 nor 2.
	 */
	private Collection accessors;

	private Collection addableUsers;

	private Collection addableGroups;

	/**
	 * The form used in the dialog, from whence we are called.
	 * For our purposes, we just need to remove users / groups from
	 * the list that are already in the ACL.
	 */
	private EditCatAclForm aclForm;
	
	private int accessorType;

	private String accessorSelect = "";

	/**
	 * reset the bean to an initial state.
	 * in this case, we set the parent page form and
	 * retrieve the list of all users / groups from the database
	 *
	 * @param mapping
	 * @param request
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		try {
			// With no EditCatAclForm in the session, reset returns before any list is built, so
			// the earlier lists and accessors stay as they were.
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

		try {
			addableUsers = new ArrayList();
			addableGroups = new ArrayList();
			// Captured once, so every validity check in both loops compares against the same
			// moment.
			Timestamp t = new Timestamp(System.currentTimeMillis());
			List userInfos = VKCUserSerializer.retrieveUserInfos();
			for (int i = 0; i < userInfos.size(); i++) {
				UserInfo u = (UserInfo) userInfos.get(i);
				// A user is kept if it is valid outright, or if its account is valid and either
				// bound lies after now. For example, a valid account whose validFrom is tomorrow
				// is kept even though it is not active yet.
				if (u.isUserValid()
						|| (u.isAccountValid()
								&& u.getValidUntil() != null && u
								.getValidUntil().after(t))
						|| (u.isAccountValid()
								&& u.getValidFrom() != null && u
								.getValidFrom().after(t))) {
					addableUsers.add(u);
				}
			}
			List groupInfos = VKCGroupSerializer
					.retrieveGroupInfos();
			for (int i = 0; i < groupInfos.size(); i++) {
				GroupInfo g = (GroupInfo) groupInfos.get(i);
				if (g.isGroupValid()
						|| (g.isAccountValid()
								&& g.getValidUntil() != null && g
								.getValidUntil().after(t))
						|| (g.isAccountValid()
								&& g.getValidFrom() != null && g
								.getValidFrom().after(t))) {
					addableGroups.add(g);
				}
			}
		} catch (Exception ex) {
			// The fresh lists may be empty or partly filled at this point, and accessors is left
			// unchanged.
			VKCLogManager.errorLog(this, "1",
					"Error retrieving Groups / Users from Database", ex);
			return;
		}

		Iterator existingUsers = aclForm.getUsers().iterator();
		// Matches are collected first and removed after the loops, because removing from
		// addableUsers while iterating over it would make the iterator fail.
		ArrayList toRemoveUsers = new ArrayList();
		while (existingUsers.hasNext()) {
			AccessorInfo fromList = (AccessorInfo) existingUsers.next();
			Iterator it = addableUsers.iterator();
			while (it.hasNext()) {
				UserInfo fromAllUsers = (UserInfo) it.next();
				// Existing ACL entries are matched to users by id only.
				if (fromAllUsers.getUserId().equals(
						fromList.getAccessorId())) {
					toRemoveUsers.add(fromAllUsers);
				}
			}
		}
		Iterator itRemUsers = toRemoveUsers.iterator();
		while (itRemUsers.hasNext()) {
			UserInfo u = (UserInfo) itRemUsers.next();
			addableUsers.remove(u);
		}

		Iterator existingGroups = aclForm.getGroups().iterator();
		ArrayList toRemoveGroups = new ArrayList();
		while (existingGroups.hasNext()) {
			AccessorInfo fromList = (AccessorInfo) existingGroups.next();
			Iterator it = addableGroups.iterator();
			while (it.hasNext()) {
				GroupInfo fromAllGroups = (GroupInfo) it.next();
				if (fromAllGroups.getGroupId().equals(
						fromList.getAccessorId())) {
					toRemoveGroups.add(fromAllGroups);
				}
			}
		}
		Iterator itRemGroups = toRemoveGroups.iterator();
		while (itRemGroups.hasNext()) {
			GroupInfo g = (GroupInfo) itRemGroups.next();
			addableGroups.remove(g);
		}

		String param = request.getParameter(PARAM_ATYPE);
		// Stays -1 when the parameter is absent, so neither switch case nor the empty-list check
		// below applies.
		accessorType = -1;
		if (param != null) {
			accessorType = Integer.parseInt(param);
		}

		VKCUser user = ServletUtils.getUser(request);
		// Sorting uses the current user's language locale. Each name has its XML entities decoded
		// before a collation key is made, so encoded characters sort as the characters they stand
		// for.
		final Collator collator = Collator.getInstance(user.getLanguage().getLocale());
		Comparator userComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				UserInfo u1 = (UserInfo) o1;
				UserInfo u2 = (UserInfo) o2;

				CollationKey key1 = collator.getCollationKey(
						VKCStringUtils.decodeXmlEntities(u1.getLastname()));
				CollationKey key2 = collator.getCollationKey(
						VKCStringUtils.decodeXmlEntities(u2.getLastname()));

				return key1.compareTo(key2);
			}

		};

		UserInfo[] users = (UserInfo[]) addableUsers.toArray(new UserInfo[0]);
		Arrays.sort(users, userComparator);
		// Arrays.asList returns a fixed-size list backed by the sorted array, so this new
		// addableUsers list can't grow or shrink afterwards.
		List uList = Arrays.asList(users);

		addableUsers.clear();
		addableUsers = uList;

		Comparator groupComparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				GroupInfo g1 = (GroupInfo) o1;
				GroupInfo g2 = (GroupInfo) o2;

				CollationKey key1 = collator.getCollationKey(
						VKCStringUtils.decodeXmlEntities(g1.getName()));
				CollationKey key2 = collator.getCollationKey(
						VKCStringUtils.decodeXmlEntities(g2.getName()));
				
				return key1.compareTo(key2);
			}

		};

		GroupInfo[] groups = (GroupInfo[]) addableGroups
				.toArray(new GroupInfo[0]);
		Arrays.sort(groups, groupComparator);
		// The groups follow the same pattern: sorted by decoded name into a fixed-size list backed
		// by the array.
		List gList = Arrays.asList(groups);

		addableGroups.clear();
		addableGroups = gList;

		// accessor type 1 lists users, 2 lists groups
		switch (accessorType) {
		case 1:
			accessors = addableUsers;
			break;
		case 2:
			accessors = addableGroups;
			break;
		}
		
		// The session attribute holds a message key that the dialog can show once nothing is left
		// to add. It is removed otherwise, so a flag left from an earlier request does not carry
		// over.
		if (((accessorType == 2) && addableGroups.isEmpty())
			|| ((accessorType == 1) && addableUsers.isEmpty())) 
		{
			request.getSession().setAttribute("vkc.acl.accessorListEmpty",
					"vkc.acl.noMoreAccessors");
		} else {
			request.getSession().removeAttribute("vkc.acl.accessorListEmpty");
		}
	}

	/**
	 * @return the value of the currently selected user or group.
	 */
	public String getAccessorSelect() {
		return accessorSelect;
	}

	/**
	 * @param string
	 * a String representing the currently selected user / group in the select list box.
	 */
	public void setAccessorSelect(String string) {
		accessorSelect = string;
	}

	/**
	 * @return all of the users / groups that may be added to an ACL.
	 */
	public Collection getAccessors() {
		// Returns the sorted list chosen in reset, or whatever value was left there when reset
		// returned early or the type matched neither case.
		return accessors;
	}

	public int getAccessorType() {
		return accessorType;
	}

	/**
	 * Overwrites the type that reset parsed from the request. It does not reselect accessors,
	 * which only changes on the next reset.
	 */
	public void setAccessorType(int i) {
		accessorType = i;
	}

}
