/*
 * Drives a two-list picker that assigns users and groups to a category or document registration.
 * Struts reset clears every id array, label list and cache. On a request carrying
 * action.register.group, validate calls synchronizeForm. That method splits the cached candidate
 * lists from getUserInfos and getGroupInfos into chosen and unchosen entries by addUserIds and
 * addGroupIds, then sorts both halves with the user's locale. Which candidates exist depends on
 * the current user's privileges. categoryId and documentId decide whether the target is a
 * category, a document or the root, and getRedirectPath builds the return link from them.
 */
package vkc.view.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.bean.GroupInfo;
import vkc.view.bean.UserInfo;

public final class RegisterGroupForm extends BasicActionForm
{
	private Integer categoryId = null;
	private Integer documentId = null;

	/**
	 * Ids of the entries currently in the chosen lists. The selected arrays hold what was
	 * highlighted in each list box; none of them is read inside this form.
	 */
	private Integer[] addGroupIds = new Integer[0];
	private Integer[] selectedAddGroupIds = new Integer[0];
	private Integer[] selectedRemoveGroupIds = new Integer[0];
	private Integer[] addUserIds = new Integer[0];
	private Integer[] selectedAddUserIds = new Integer[0];
	private Integer[] selectedRemoveUserIds = new Integer[0];

	private List addGroupLabels = new ArrayList();
	private List removeGroupLabels = new ArrayList();
	/**
	 * Null until getGroupInfos loads it. synchronizeForm removes the chosen entries from this same
	 * list.
	 */
	private List groupInfos = null;
	private List addUserLabels = new ArrayList();
	private List removeUserLabels = new ArrayList();
	/**
	 * Null until getUserInfos loads it. Like the group cache, it loses its chosen entries during
	 * synchronizeForm.
	 */
	private List userInfos = null;
	private VKCCategory category = null;
	private VKCDocument document = null;


	public void reset( ActionMapping mapping, HttpServletRequest request )
	{
		super.reset(mapping, request);

		this.categoryId				= null;
		this.documentId				= null;
		this.addGroupIds 			= new Integer[0];
		this.selectedAddGroupIds 	= new Integer[0];
		this.selectedRemoveGroupIds = new Integer[0];
		this.addUserIds 			= new Integer[0];
		this.selectedAddUserIds 	= new Integer[0];
		this.selectedRemoveUserIds 	= new Integer[0];
		this.addGroupLabels 		= new ArrayList();
		this.removeGroupLabels 		= new ArrayList();
		this.groupInfos 			= null;
		this.addUserLabels 			= new ArrayList();
		this.removeUserLabels 		= new ArrayList();
		this.userInfos 				= null;
		this.category 				= null;
		this.document 				= null;
	}

	public ActionErrors validate( ActionMapping mapping, HttpServletRequest request )
	{
		ActionErrors errors = new ActionErrors();

		// Only a registration submit triggers synchronization, and validate never adds errors.
		if(request.getParameter("action.register.group")!= null)
		{
			synchronizeForm(request);
		}

		return errors;
	}

	public void synchronizeForm(HttpServletRequest request)
	{
		try
		{
			//  ---- Initialize ----------------------

			if(request.getParameter("initialize")!=null)
			{
				HashSet userIds = new HashSet( Arrays.asList( getAddUserIds()) );
				userIds.add(getUser().getUserId());

				setAddUserIds((Integer[]) userIds.toArray( new Integer[0]));
			}

			//  ---- Synchronize USER -------------------------------------------

			final List userInfos = getUserInfos();
			List addUserLabels = new ArrayList();
			List removeUserLabels = new ArrayList();
			Integer[] addUserIds = getAddUserIds();

			// Fill addUsers
			for(int i=0; i < addUserIds.length; i++)
			{
				for(int j=0; j < userInfos.size(); j++)
				{
					UserInfo u = (UserInfo) userInfos.get(j);
					if(addUserIds[i].equals(u.getUserId()))
					{
						addUserLabels.add(u);
						// Breaking right after the removal keeps the index valid. Continuing with
						// j++ would skip the entry that shifted into slot j.
						userInfos.remove(j);
						break;
					}
				}
			}

			// Rest to removeUsers
			removeUserLabels = userInfos;

			// Set as list
			final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
			Comparator lastname_c = new Comparator()
			{
				public int compare( Object o1, Object o2 )
				{
					UserInfo user1 = (UserInfo) o1;
					UserInfo user2 = (UserInfo) o2;

					// Entities are decoded before collation, so names compare by their displayed
					// characters under that locale's rules.
					CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(user1.getLastname()));
					CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(user2.getLastname()));

					return key1.compareTo(key2);
				}
			};

			Collections.sort(addUserLabels, lastname_c);
			Collections.sort(removeUserLabels, lastname_c);

			setAddUserLabels(addUserLabels);
			setRemoveUserLabels(removeUserLabels);

			// -----------------------------------------------------------------------


			//  ---- Synchronize GROUPS -------------------------------------------

			List groupInfos = getGroupInfos();
			List addGroupLabels = new ArrayList();
			List removeGroupLabels = new ArrayList();
			Integer[] addGroupIds = getAddGroupIds();

			// Fill addGroups
			for(int i=0; i < addGroupIds.length; i++)
			{
				for(int j=0; j < groupInfos.size(); j++)
				{
					GroupInfo g = (GroupInfo) groupInfos.get(j);

					if(addGroupIds[i].equals(g.getGroupId()))
					{
						addGroupLabels.add(g);
						groupInfos.remove(j);
						break;
					}
				}
			}

			// Rest to removeGroups
			removeGroupLabels = groupInfos;

			// Set as list
			Comparator groupname_c = new Comparator()
			{
				public int compare( Object o1, Object o2 )
				{
					GroupInfo group1 = (GroupInfo) o1;
					GroupInfo group2 = (GroupInfo) o2;

					CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(group1.getName()));
					CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(group2.getName()));

					return key1.compareTo(key2);
				}
			};

			Collections.sort(addGroupLabels, groupname_c);
			Collections.sort(removeGroupLabels, groupname_c);

			setAddGroupLabels(addGroupLabels);
			setRemoveGroupLabels(removeGroupLabels);

			// -----------------------------------------------------------------------
		} catch ( DBException e ) {
			// On a database error the labels keep whatever was set before the failure. Users may
			// already be updated while groups are not, and no validation error is reported.
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
		}
	}

	public List getAddGroupLabels()
	{
		return this.addGroupLabels;
	}

	public List getRemoveGroupLabels()
	{
		return this.removeGroupLabels;
	}

	public Integer[] getSelectedAddGroupIds()
	{
		return this.selectedAddGroupIds;
	}

	public Integer[] getSelectedRemoveGroupIds()
	{
		return this.selectedRemoveGroupIds;
	}

	public void setAddGroupLabels(List list)
	{
		this.addGroupLabels = list;
	}

	public void setRemoveGroupLabels(List list)
	{
		this.removeGroupLabels = list;
	}

	public void setAddGroupIds(Integer[] integers)
	{
		this.addGroupIds = integers;
	}

	public void setSelectedAddGroupIds(Integer[] ids)
	{
		this.selectedAddGroupIds = ids;
	}

	public void setSelectedRemoveGroupIds(Integer[] ids)
	{
		this.selectedRemoveGroupIds = ids;
	}

	public Integer[] getAddGroupIds()
	{
		return this.addGroupIds;
	}

	/**
	 * Returns the path for the browse-page, depending on what was registered
	 * (document, category, root).
	 */
	public String getRedirectPath()
	{
		// Example: categoryId 5 with documentId null gives /showCategory.do?categoryId=5.
		// categoryId 5 with documentId 12 adds &anchor=doc12. A null or 0 categoryId gives the
		// root path.
		if(isRegisterCategory())
		{
			return "/showCategory.do?categoryId=" + getCategoryId();
		}
		else if(isRegisterDocument())
		{
			return "/showCategory.do?categoryId=" + getCategoryId() + "&anchor=doc" + getDocumentId();
		}
		else
		{
			return "/showCategory.do";
		}
	}

	/**
	 * Returns a list of GroupInfo objects.
	 *
	 * It depends on the privileges of the current user, which groups were returned.
	 *
	 * @return java.util.List  -  A list of GroupInfo objects
	 */
	public java.util.List getGroupInfos() throws DBException
	{
		if(groupInfos==null)
		{
			groupInfos = new ArrayList();

			// A user with neither admin privileges nor the dedicated groups role gets an empty
			// list.
			if(getUser().hasAdminPrivileges())
				groupInfos = VKCGroupSerializer.retrieveGroupInfos();
			else if(getUser().isDedicatedGroupsAdmin())
				groupInfos = VKCGroupSerializer.retrieveGroupInfosByCreator(getUser().getUserId());
		}

		return groupInfos;
	}

	/**
	 * Returns a list of UserInfo objects.
	 *
	 * It depends on the privileges of the current user, which users were returned.
	 *
	 * @return java.util.List  -  A list of UserInfo objects
	 */
	public java.util.List getUserInfos() throws DBException
	{
		if(userInfos==null)
		{
			userInfos = new ArrayList();

			if(getUser().hasAdminPrivileges())
				userInfos = VKCUserSerializer.retrieveUserInfos();
			else if(getUser().isDedicatedUsersAdmin())
				userInfos = VKCUserSerializer.retrieveUserInfosByCreator(getUser().getUserId());

			// The current user is appended when absent, as judged by UserInfo.equals, so the
			// initialize step can find them among the candidates.
			UserInfo u = VKCUserSerializer.retrieveUserInfo(getUser().getUserId());
			if(!userInfos.contains(u))
			{
				userInfos.add(u);
			}
		}

		return userInfos;
	}

	public Integer getCategoryId()
	{
		return categoryId;
	}

	public void setCategoryId(Integer integer)
	{
		categoryId = integer;
	}

	public Integer getDocumentId()
	{
		return documentId;
	}

	public void setDocumentId(Integer integer)
	{
		documentId = integer;
	}

	public Integer[] getAddUserIds()
	{
		return addUserIds;
	}

	public void setAddUserIds(Integer[] integers)
	{
		addUserIds = integers;
	}

	public List getAddUserLabels()
	{
		return addUserLabels;
	}

	public void setAddUserLabels(List list)
	{
		addUserLabels = list;
	}

	public List getRemoveUserLabels()
	{
		return removeUserLabels;
	}

	public void setRemoveUserLabels(List list)
	{
		removeUserLabels = list;
	}

	public Integer[] getSelectedAddUserIds()
	{
		return selectedAddUserIds;
	}

	public void setSelectedAddUserIds(Integer[] integers)
	{
		selectedAddUserIds = integers;
	}

	public Integer[] getSelectedRemoveUserIds()
	{
		return selectedRemoveUserIds;
	}

	public void setSelectedRemoveUserIds(Integer[] integers)
	{
		selectedRemoveUserIds = integers;
	}

	/**
	 * @return Returns the category.
	 */
	public VKCCategory getCategory() throws DBException
	{
		// Loaded once per form by categoryId, and reset clears the cache.
		if(category==null)
			category = VKCCategorySerializer.retrieveCategory(getCategoryId());

		return category;
	}

	public VKCDocument getDocument() throws DBException
	{
		if(document==null)
			document = VKCDocumentSerializer.retrieveDocument(getDocumentId());

		return document;
	}

	/**
	 * Returns true if a category was registered.
	 *
	 * If isRegisterCategory()==true the object's registration is for a category.
	 */
	public boolean isRegisterCategory()
	{
		// A category registration needs a positive categoryId and a documentId that is null, zero
		// or negative. A positive documentId makes it a document registration instead.
		if(getCategoryId()!=null && getCategoryId().intValue()>0 && (getDocumentId()==null || getDocumentId().intValue()<=0))
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns true if a document was registered.
	 *
	 * If isRegisterDocument()==true the object's registration is for a document.
	 */
	public boolean isRegisterDocument()
	{
		if(getCategoryId()!=null && getCategoryId().intValue()>0 && (getDocumentId()!=null && getDocumentId().intValue()>0))
		{
			return true;
		}

		return false;
	}
}
