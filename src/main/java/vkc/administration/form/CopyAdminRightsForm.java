package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.VKCStringUtils;
import vkc.view.bean.UserInfo;
import vkc.view.form.BasicActionForm;

/**
 *  Form for copying user administration rights to another user.
 */
public final class CopyAdminRightsForm extends BasicActionForm {

	private Integer selectedUserId = null;
	private List userList = null;

	private Integer userId = null;
	private String redirect = "";

	private boolean copyAdminRights = false;
	private boolean transGroupMembers = false;


	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		this.selectedUserId = null;
		this.userId = null;
		this.userList = null;
		this.redirect = "";
		this.copyAdminRights = false;
		this.transGroupMembers = false;
	}

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		this.setCopyAdminRights(
				request.getParameter("copyAdminRights") != null);
		this.setTransGroupMembers(
				request.getParameter("transGroupMembers") != null);
		return errors;
	}

	public void init() {
		this.setCopyAdminRights(true);
		this.setTransGroupMembers(false);
	}

	/**
	 *  Returns the non-admin user infos for the current user id, sorted by last name.
	 *  @return the non-admin user infos for the current user id, sorted by last name
	 */
	public List getAdminRightsUserList() throws DBException {
		if(this.userList != null) {
			return this.userList;
		}
		else {
			final Collator collator = Collator.getInstance(
					this.getUser().getLanguage().getLocale());
			Comparator c =  new Comparator() {
				public int compare(Object o1, Object o2) {
					UserInfo u1 = (UserInfo) o1;
					UserInfo u2 = (UserInfo) o2;
					CollationKey key1 = collator.getCollationKey(
							VKCStringUtils.decodeXmlEntities(u1
							.getLastnameLabel()));
					CollationKey key2 = collator.getCollationKey(
							VKCStringUtils.decodeXmlEntities(u2
							.getLastnameLabel()));
					return key1.compareTo(key2);
				}
			};
			List users = VKCUserSerializer.retrieveNonAdminUserInfos(this
					.getUserId());
			Collections.sort(users,c);
			return users;
		}
	}

	/**
	 *  Retrieves a UserInfo object referenced by a given userId from the admin rights user list.
	 *  @param   userId the id of the user to be fetched
	 *  @return  the UserInfo object referenced by the given userId
	 */
	public UserInfo getUserInfoFromList(Integer userId)
			throws DBException{
		UserInfo retUi = null;
		UserInfo ui = null;
		List list = this.getAdminRightsUserList();
		for(Iterator i=list.iterator();i.hasNext();) {
			ui = (UserInfo) i.next();
			if(ui.getUserId().equals(userId)) {
				retUi = ui;
			}
		}
		return retUi;
	}

	public Integer getSelectedUserId() {
		return this.selectedUserId;
	}

	public void setSelectedUserId(Integer selectedUserId) {
		this.selectedUserId = selectedUserId;
	}

	/**
	 *  Returns the id of the user concerned by the copying of administration rights.
	 *  @return the id of the user concerned by the copying of administration rights
	 */
	public Integer getUserId() {
		return userId;
	}

	/**
	 *  Sets the id of the user concerned by the copying of administration rights.
	 *  @param userId the id of the user concerned by the copying of administration rights
	 */
	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	/**
	 *  Returns the UserInfo of the user concerned by the copying of administration rights.
	 *  @return the UserInfo of the user concerned by the copying of administration rights
	 */
	public UserInfo getUserInfo() throws DBException {
		return VKCUserSerializer.retrieveUserInfo(this.getUserId());
	}

	/**
	 *  Sets the "redirect" parameter describing the page to be redirected to.
	 *  @param redirect the "redirect" parameter describing the page to be redirected to
	 */
	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	/**
	 *  Returns the "redirect" parameter describing the page to be redirected to.
	 *  @return the "redirect" parameter describing the page to be redirected to
	 */
	public String getRedirect() {
		return redirect;
	}

	/**
	 *  Returns the path to be forwarded to.
	 *  @return the path to be forwarded to
	 */
	public String getRedirectPath() {
		return "/editUser.do?initialize=true&userId=" + this.getUserId()
				+ "&redirect=" + this.getRedirect();
	}

	/**
	 *  Returns true if user's administration rights shall be copied.
	 *  @return true if user's administration rights shall be copied
	 */
	public boolean isCopyAdminRights() {
		return copyAdminRights;
	}

	/**
	 *  Sets if user's administration rights shall be copied.
	 *  @param copyAdminRights set it to true if user's administration rights shall be copied
	 */
	public void setCopyAdminRights(boolean copyAdminRights) {
		this.copyAdminRights = copyAdminRights;
	}

	/**
	 *  Returns true if user's group members shall be transferred.
	 *  @return true if user's group members shall be transferred
	 */
	public boolean isTransGroupMembers() {
		return transGroupMembers;
	}

	/**
	 *  Sets if user's group members shall be transferred.
	 *  @param transGroupMembers set it to true if user's group members shall be transferred
	 */
	public void setTransGroupMembers(boolean transGroupMembers) {
		this.transGroupMembers = transGroupMembers;
	}
}
