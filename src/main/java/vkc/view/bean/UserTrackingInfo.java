package vkc.view.bean;

import java.util.Date;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.view.WebShare;

/**
 * A bean representing a user of VKC.
 * It stores/remembers all necessary details (essentially a subset of
 * VKCUser's data) so that it is not necessary to refetch these data from DB and
 * is used as session binding listener to maintain a list of logged in users.
 * 
 */

public class UserTrackingInfo implements HttpSessionBindingListener {

	/** Timestamp of login */
	private Date loginDate = null;

	/** User HTTP session that is bound to this wrapper class */
	private HttpSession session = null;

	/** User Authentication id */
	private Integer userId = new Integer(-1);

	/** user's ip address */
	private String ipAddress = "";

	/** user's real name */
	private String realName = "";

	/**
	 * Internal Session Id (usually a long alpha-numeric string that changes for
	 * each session) that is used to associate/map a user / hittracking.
	 */
	private String sessionId = "";

	/** Disable default constructor */
	@SuppressWarnings("unused")
	private UserTrackingInfo() {
	}

	/**
	 * Constructor which initializes the bean with the given parameters.
	 * @param userId user's authentication id 
	 * @param realname user's real name
	 * @param session user's http session
	 * @param ipAddress user's ip address
	 * @param loginDate user's login date 
	 */
	public UserTrackingInfo(Integer userId, String realname, HttpSession session,
			String ipAddress, Date loginDate) {
		this.userId = userId;
		this.realName = realname;
		this.session = session;
		this.loginDate = loginDate;
		this.sessionId = StringUtils.normalize(session
				.getId());
		this.ipAddress = StringUtils
				.normalize(ipAddress);
	}
	
	/**
	 * Returns user's ip address 
	 * @return ip address 
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	public UserInfo getUserInfo() throws DBException {
		return VKCUserSerializer.retrieveUserInfo(getUserId());
	}

	/**
	 * Returns user's login date 
	 * @return login date
	 */
	public Date getLoginDate() {
		return loginDate;
	}

	/**
	 * Returns user's authentication id
	 * @return id
	 */
	public Integer getUserId() {
		return userId;
	}

	/**
	 * Returns user's session id.
	 * @return user's session id
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * Returns user's HTTP session.
	 * @return user's HTTP session 
	 */
	public HttpSession getSession() {
		return session;
	}

	/* *******************************************************
	 * implements HttpSessionBindingListener
	 ********************************************************/

	/**
	 * Callback, when added to the session. Adds bean to active user list.
	 * 
	 * @param event
	 */
	public void valueBound(HttpSessionBindingEvent event) {
		WebShare.addActiveUser(this);
	}

	/**
	 * Callback, when removed from the session bean is removed from the active
	 * user list and additionally automatically (auto)logout of user from the
	 * session.
	 * 
	 * @param event
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		try {
			String log = new StringBuilder("User '").append(
					getUserInfo().getUsername()).append(
					"' automatically logged out of session ").append(
					getSessionId()).toString();
			VKCLogManager.infoLog(this, log);
		} catch (Exception ex) {
			// logging is skipped if the username cannot be retrieved
		}

		WebShare.removeActiveUser(this);
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof UserTrackingInfo) {
			UserTrackingInfo bean = (UserTrackingInfo) o;
			return bean.getSessionId().equals(getSessionId());
		}
		return false;
	}

	/**
	 * Returns user's real name.
	 * 
	 * @return name
	 */
	public String getRealName() {
		return realName;
	}

	/**
	 * Date of last access of the user's session.
	 * 
	 * @return last session access timestamp
	 */
	public Date getLastAccess() {
		return new Date(getSession().getLastAccessedTime());
	}

	/**
	 * The String representation of this bean contains IP address and real name.
	 * 
	 * @return "real name -> IP = ip address"
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getRealName()).append(" -> IP = ").append(getIpAddress());
		return sb.toString();
	}
}
