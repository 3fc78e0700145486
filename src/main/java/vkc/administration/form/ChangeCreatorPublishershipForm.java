/*
 * Form for moving a user's publisher role to another user, identified by userId, which also serves
 * as the old publisher's id. It offers the valid replacement publishers sorted by last name, shows
 * the user's quota and statistics, and builds the path back to the user edit page. Quota and
 * statistics are loaded from the database on first access and cached until reset, while the
 * candidate list and the old last name are fetched anew on every call.
 */
package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.helper.UserHelper;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.UserInfo;
import vkc.view.bean.UserStatistics;
import vkc.view.bean.VKCQuotaInfo;
import vkc.view.form.BasicActionForm;

public final class ChangeCreatorPublishershipForm extends BasicActionForm {

	private Integer selectedNewPublisherId = null;
	private Integer userId = null;
	private String redirect = "";
	private UserStatistics userStatistics = null;
	private VKCQuotaInfo userQuota = null;

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		selectedNewPublisherId = null;
		userId = null;
		redirect = "";
		userStatistics = null;
		userQuota = null;
	}

	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();

		// No checks are made, so any submission passes validation, including one with no new
		// publisher selected.
		return errors;
	}

	/**
	 * @return Returns the valid new publishers, sorted by last name.
	 */
	public List getNewPublisherList() throws DBException {
		// Collation follows the logged-in user's locale, so accented last names order as that
		// language expects rather than by raw char code.
		Collator collator = Collator.getInstance(getUser().getLanguage()
				.getLocale());
		Comparator c = new Comparator() {
			public int compare(Object o1, Object o2) {
				UserInfo u1 = (UserInfo) o1;
				UserInfo u2 = (UserInfo) o2;

				CollationKey key1 = collator.getCollationKey(VKCStringUtils
						.decodeXmlEntities(u1.getLastnameLabel()));
				CollationKey key2 = collator.getCollationKey(VKCStringUtils
						.decodeXmlEntities(u2.getLastnameLabel()));
				return key1.compareTo(key2);
			}
		};

		List users = VKCUserSerializer
				.retrieveValidNewPublisherInfos(getUserId());
		// The list returned by the serializer is sorted in place and handed back as is.
		Collections.sort(users, c);

		return users;
	}

	/**
	 * @return Returns the selectedNewPublisherId.
	 */
	public Integer getSelectedNewPublisherId() {
		return selectedNewPublisherId;
	}

	/**
	 * @param selectedPublisherId
	 *            The selectedNewPublisherId to set.
	 */
	public void setSelectedNewPublisherId(Integer selectedPublisherId) {
		this.selectedNewPublisherId = selectedPublisherId;
	}

	/**
	 * @return Returns the oldPublisherId.
	 */
	public Integer getOldPublisherId() {
		return getUserId();
	}

	/**
	 * @return Returns the oldPublisherLastnameLabel.
	 */
	public String getOldPublisherLastnameLabel() throws DBException {
		return VKCUserSerializer.retrieveUserInfo(getUserId())
				.getLastnameLabel();
	}

	/**
	 * @return Returns the userQuota.
	 */
	public VKCQuotaInfo getUserQuota() throws DBException {
		// The first call queries the database, and later calls reuse the result until reset;
		// setting a different userId in between does not clear this cache, and the same holds for
		// the statistics below.
		if (userQuota == null)
			userQuota = WebShare.database.getQuotaInfo(getUserId(), true);
		return userQuota;
	}

	/**
	 * @return Returns the userStatistics.
	 */
	public UserStatistics getUserStatistics() throws DBException {
		if (userStatistics == null)
			userStatistics = UserHelper.getUserStatistics(getUserId());
		return userStatistics;
	}

	/**
	 * @return Returns the userId.
	 */
	public Integer getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            The userId to set.
	 */
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	public String getRedirect() {
		return redirect;
	}

	public String getRedirectPath() {
		// For userId 42 and redirect "list" this yields
		// "/editUser.do?initialize=true&userId=42&redirect=list"; with no userId set, the text
		// "null" appears in the query.
		return "/editUser.do?initialize=true&userId=" + getUserId()
				+ "&redirect=" + getRedirect();
	}
}
