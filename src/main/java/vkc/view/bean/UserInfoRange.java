/*
 * Holds a pair of UserInfo objects that mark the start and end of a range; both can be set only
 * through the constructor.
 */
package vkc.view.bean;

import java.io.Serializable;

public class UserInfoRange implements Serializable {
	
	private UserInfo from = null;
	private UserInfo to = null;
	
	public UserInfoRange(UserInfo from, UserInfo to) {
		this.from = from;
		this.to = to;
	}


	public UserInfo getFrom() {
		return from;
	}

	public UserInfo getTo() {
		return to;
	}


}
