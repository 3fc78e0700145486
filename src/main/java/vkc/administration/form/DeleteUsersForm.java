/*
 * Holds the Struts form state for deleting or locking a batch of users and pairing each affected
 * user id with a NewPublisher entry. On an "initialize" request, validate takes the logged-in user
 * out of the deleted ids (or, failing that, out of the locked ids), records that id in
 * loggedUserId, and seeds one NewPublisher per remaining locked id. The page then reads the
 * deleted users, the locked users and a candidate publisher list. All three are sorted by last
 * name with a collator for the logged-in user's locale. The publisher list excludes every deleted
 * and locked id and is cached until reset.
 */
package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.helper.UserHelper;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.UserInfo;
import vkc.view.bean.UserStatistics;
import vkc.view.bean.VKCQuotaInfo;
import vkc.view.form.DynaForm;

public final class DeleteUsersForm extends DynaForm {

	/**
	 * Maps an Integer user id to its NewPublisher; keys come from the locked ids in validate and
	 * from any index passed to getNewPublisher or setNewPublisher.
	 */
	private HashMap newPublisherInfos = new HashMap();
	
	private Integer loggedUserId = null;
	private Integer[] deletedUserIds = new Integer[0];
	private Integer[] lockedUserIds = new Integer[0];
	/**
	 * Null means not yet loaded; getPublisherInfos fills it on first call and reuses it until
	 * reset.
	 */
	private List publisherInfos = null;
	private String redirect = "";
	
	/**
	 * Puts every field back to its default, so ids, the cached publisher list and map entries from
	 * an earlier request never leak into the next population.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		
		newPublisherInfos = new HashMap();
		
		loggedUserId = null;
		deletedUserIds = new Integer[0];
		lockedUserIds = new Integer[0];
		publisherInfos = null;
		
		redirect = "";
	}
	
	/**
	 * Never reports an error; both paths return the same empty ActionErrors, so this only does the
	 * initialize bookkeeping.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		
		// automatically remove logged user from user set
		if(request.getParameter("initialize") != null) {
			
			// A HashSet lets the logged user be removed by value and collapses duplicates, but the
			// rewritten array follows set order, not request order. For example, deleted ids [7,
			// 3, 7] with logged user 3 yield loggedUserId 3 and deleted ids [7].
			HashSet ids = new HashSet();

			ids.addAll((Collection) Arrays.asList(getDeletedUserIds()));
			if(ids.remove(getUser().getUserId())) {
				setLoggedUserId(getUser().getUserId());
				setDeletedUserIds((Integer[]) ids.toArray(new Integer[0]));
			} else {
				// Locked ids are checked only when the logged user was not among the deleted ids;
				// in that case the deleted array is left exactly as submitted.
				ids.clear();
				ids.addAll((Collection) Arrays.asList(getLockedUserIds()));
				if(ids.remove(getUser().getUserId())) {
					setLoggedUserId(getUser().getUserId());
					setLockedUserIds((Integer[]) ids.toArray(new Integer[0]));
				}
			}
			
			// Runs after the logged user was removed, so that user gets no entry; each seeded
			// entry's id starts as the logged user's id via the NewPublisher constructor.
			for(int i=0; i < getLockedUserIds().length; i++) {
				NewPublisher pub = new NewPublisher();
				pub.setUserId(getLockedUserIds()[i]);
				newPublisherInfos.put(getLockedUserIds()[i], pub);
			}
			
			return errors;
		}

		return errors;
	}
	
	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String value) {
		this.redirect = StringUtils.normalize(value);
	}

	/**
	 * A non-empty redirect is stored Base64-encoded and decoded here; an empty one falls back to
	 * the user list.
	 */
	public String getRedirectPath() {
		if(!isEmpty(getRedirect()))
			return VKCStringUtils.base64Decode(getRedirect());
		return "/userList.do";
	}
	
	public Integer[] getDeletedUserIds() {
		return deletedUserIds;
	}
	public void setDeletedUserIds(Integer[] deleteUserIds) {
		this.deletedUserIds = deleteUserIds;
	}
	public Integer[] getLockedUserIds() {
		return lockedUserIds;
	}
	public void setLockedUserIds(Integer[] lockedUserIds) {
		this.lockedUserIds = lockedUserIds;
	}
	
	/**
	 * Loads the UserInfo for each deleted id one at a time, so a repeated id gives a repeated row.
	 * It then sorts by last name after decoding XML entities, comparing collation keys so that
	 * ordering follows the user's locale.
	 */
	public List getDeletedUserInfos() throws DBException {
		
		final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
		
		List users = new ArrayList();
		
		for(int i=0; i < getDeletedUserIds().length; i++) {
			users.add(VKCUserSerializer.retrieveUserInfo(getDeletedUserIds()[i]));
		}
		
		Comparator lastname_c = new Comparator() {
			public int compare(Object o1, Object o2) {
				UserInfo u1 = (UserInfo) o1;
				UserInfo u2 = (UserInfo) o2;
				
				CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
				CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
				
				return key1.compareTo(key2);
			}
		};
		
		Collections.sort(users, lastname_c);
		
		return users;
	}
	
	/**
	 * Same load-and-sort as for deleted users, applied to the locked ids.
	 */
	public List getLockedUserInfos() throws DBException {

		final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());

		List users = new ArrayList();
		
		for(int i=0; i < getLockedUserIds().length; i++) {
			users.add(VKCUserSerializer.retrieveUserInfo(getLockedUserIds()[i]));
		}

		Comparator lastname_c = new Comparator() {
			public int compare(Object o1, Object o2) {
				UserInfo u1 = (UserInfo) o1;
				UserInfo u2 = (UserInfo) o2;
				
				CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
				CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
				
				return key1.compareTo(key2);
			}
		};
		
		Collections.sort(users, lastname_c);
		
		return users;
	}
	
	public Integer getLoggedUserId() {
		return loggedUserId;
	}

	public void setLoggedUserId(Integer loggedUserId) {
		this.loggedUserId = loggedUserId;
	}

	/**
	 * The list is built once from all users, so later changes to the deleted or locked ids do not
	 * refresh it until reset sets it back to null.
	 */
	public List getPublisherInfos() throws DBException {
		
		if(publisherInfos == null) {
			
			publisherInfos = VKCUserSerializer.retrieveUserInfos();
			
			final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());

			Comparator lastname_c = new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					
					CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
					CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
					
					return key1.compareTo(key2);
				}
			};
			
			// Removal passes a UserInfo built from the id alone, so it takes effect only if
			// UserInfo equality compares by user id; List.remove drops just the first match.
			for(int i=0; i < getDeletedUserIds().length; i++) {
				UserInfo user = new UserInfo(getDeletedUserIds()[i]);
				publisherInfos.remove(user);
			}
			
			for(int i=0; i < getLockedUserIds().length; i++) {
				UserInfo user = new UserInfo(getLockedUserIds()[i]);
				publisherInfos.remove(user);
			}
			
			Collections.sort(publisherInfos, lastname_c);
			
		}
		return publisherInfos;
	}
	
	public HashMap getNewPublisherInfos() {
		return newPublisherInfos;
	}
	
	/**
	 * The index is used as a user-id key, not a list position. A missing entry is created on first
	 * access, so a nested setter such as one on newPublisher[5] always has an object to write to.
	 */
	public NewPublisher getNewPublisher(int index) {
		NewPublisher pub = (NewPublisher) newPublisherInfos.get(new Integer(index));
		if(pub == null) {
			pub = new NewPublisher();
			pub.setUserId(new Integer(index));
			newPublisherInfos.put(new Integer(index), pub);
		}
		return pub;
	}

	/**
	 * The id text goes through Integer.valueOf, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public VKCQuotaInfo getUserQuota(String id) throws DBException {
		return WebShare.database.getQuotaInfo(Integer.valueOf(id), true);
	}
	
	public UserStatistics getUserStatistics(String id) throws DBException {
		return UserHelper.getUserStatistics(Integer.valueOf(id));
	}
	
	public void setNewPublisher(int index, NewPublisher pub) {
		newPublisherInfos.put(new Integer(index), pub);
	}
	
	public Integer getDeletedUserIdsCount() {
		return new Integer(getDeletedUserIds().length);
	}
	
	public Integer getLockedUserIdsCount() {
		return new Integer(getLockedUserIds().length);
	}
	
	/**
	 * True as soon as either array holds at least one id.
	 */
	public boolean isDeleteUsers() {
		if(getDeletedUserIds().length > 0 || getLockedUserIds().length > 0)
			return true;
		else return false;
	}
	
	/**
	 * Non-static so its constructor can read the enclosing form's logged user. id defaults to that
	 * user's id, and userId stays null until it is set.
	 */
	public class NewPublisher {
		private Integer id;
		private Integer userId;
		
		public NewPublisher() {
			this.id = DeleteUsersForm.this.getUser().getUserId();
			this.userId = null;
		}
		public Integer getId() {
			return id;
		}
		public void setId(Integer id) {
			this.id = id;
		}
		public Integer getUserId() {
			return userId;
		}
		public void setUserId(Integer userId) {
			this.userId = userId;
		}
	}
	
}
