package vkc.view.bean;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;

import vkc.db.entities.VKCUserRating;
import vkc.db.helper.UserHelper;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserRatingSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.DateUtils;
import vkc.view.WebShare;

public final class UserInfo {
	
	/**
	 * New objects count as valid accounts until set otherwise.
	 */
	private boolean accountValid = true;
	private boolean adminPrivileges = false;
    private boolean manageOwnGroups = false;
    private boolean manageOwnUsers = false;
    private boolean manageOwnProxies = false;
	private boolean messagingEnabled = false;
	private boolean pwdChanged = false;
	/**
	 * Null means the groups have not been loaded yet; see getGroupInfos.
	 */
	private HashSet groupInfos = null;  
	
	private Integer creatorId;
	private Integer externalServerId;
	private Integer messagingInterval;
	private Integer quota;
	private Integer userId;
    private Integer pwdMismatchCount;
	
	/**
	 * Empty defaults keep the label methods from printing "null" unless a setter is given null.
	 */
	private String email = "";
	private String firstname = "";
	private String lastname = "";
	private String username = "";
	
	private Timestamp created;
	private Timestamp mostRecentLogin;
	private Timestamp mostRecentNews;
	private Timestamp validFrom;
	private Timestamp validUntil;
    
    private VKCUserRating rating = null;
	
	private UserStatistics userStatistics = null;
	
	
	public UserInfo() {
	
	}
	
	public UserInfo(Integer userId) {
		setUserId(userId);
	}
	
	/**
	 * Gets the firstname attribute of the UserInfo object
	 *
	 * @return The firstname value
	 */
	public final String getFirstname() {
		return firstname;
	}


	/**
	 * Gets the lastname attribute of the UserInfo object
	 *
	 * @return The lastname value
	 */
	public final String getLastname() {
		return lastname;
	}


	/**
	 * Gets the quota attribute of the UserInfo object
	 *
	 * @return The quota value
	 */
	public final Integer getQuota() {
		return quota;
	}


	/**
	 * Gets the userId attribute of the UserInfo object
	 *
	 * @return The userId value
	 */
	public final Integer getUserId() {
		return userId;
	}


	/**
	 * Gets the username attribute of the UserInfo object
	 *
	 * @return The username value
	 */
	public final String getUsername() {
		return username;
	}


	/**
	 * Returns "username (firstname lastname)".
	 * @return String
	 */
	public final String getUsernameLabel(){
		// With username "jd", firstname "Ann" and empty lastname the result is "jd (Ann )".
		return getUsername() + " (" + getFirstname()+" "+getLastname() + ")";
	}

	/**
	 * Returns "firstname lastname (username)".
	 * @return String
	 */
	public final String getFirstnameLabel() {
		return getFirstname() + " " + getLastname() + " (" + getUsername() + ")";
	}


	/**
	 * Returns "lastname, firstname (username)".
	 * @return String
	 */
	public final String getLastnameLabel() {
		return getLastname() + ", " + getFirstname() + " (" + getUsername() + ")";
	}

	
	/**
	 * Returns "lastname, firstname (username)".
	 * @return String
	 */
	public final String getFullName() {
		return getLastname() + ", " + getFirstname() + " (" + getUsername() + ")";
	}

	/**
	 * Gets the accountValid attribute of the UserInfo object
	 *
	 * @return The accountValid value
	 */
	public final boolean isAccountValid() {
		return accountValid;
	}


	/**
	 * Gets the pwdChanged attribute of the UserInfo object
	 *
	 * @return The pwdChanged value
	 */
	public final boolean isPwdChanged() {
		return pwdChanged;
	}
	

	/**
	 * Gets the email attribute of the UserInfo object
	 *
	 * @return The email value
	 */
	public final String getEmail() {
		return email;
	}


	/**
	 * Gets the quotaInfo attribute of the UserInfo object
	 *
	 * @return The quotaInfo value
	 * @exception DBException
	 */
	public final VKCQuotaInfo getQuotaInfo() throws DBException {
		// Not cached: every call queries the database.
		return WebShare.database.getQuotaInfo(getUserId());
	}
	
	/**
	 * @return UserStatistics
	 * @throws DBException
	 */
	public final UserStatistics getUserStatistics() throws DBException {
		// Loaded once and cached. If the helper returns null, the next call queries again.
		if (this.userStatistics == null) {
			this.userStatistics = UserHelper.getUserStatistics(this.getUserId());
		}
		return this.userStatistics;	
	}


	public final Integer getMessagingInterval() {
		return messagingInterval;
	}



	public Integer getCreatorId() {
		return this.creatorId;
	}

	
	public Timestamp getCreated()  {
		return this.created;  
	}
	
		
	public Timestamp getMostRecentLogin()  {
		return this.mostRecentLogin;  
	}


	public Timestamp getMostRecentNews()  {	
		return this.mostRecentNews;  
	}


	public boolean isMessagingEnabled() {
		return messagingEnabled;
	}


	public void setCreatorId(Integer creatorId) {
		this.creatorId = creatorId;
	}


	public void setAccountValid(boolean accountValid) {
		this.accountValid = accountValid;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public void setLastname(String lastname) {
		this.lastname = lastname;
	}


	public void setMessagingEnabled(boolean messagingEnabled) {
		this.messagingEnabled = messagingEnabled;
	}


	public void setMessagingInterval(Integer messagingInterval) {
		this.messagingInterval = messagingInterval;
	}


	public void setPwdChanged(boolean pwdChanged) {
		this.pwdChanged = pwdChanged;
	}


	public void setQuota(Integer quota) {
		this.quota = quota;
	}


	public void setUserId(Integer userId) {
		this.userId = userId;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setCreated(Timestamp created)  {
		this.created = created;  
	}	

	public void setMostRecentLogin(Timestamp mostRecentLogin)  {
		this.mostRecentLogin = mostRecentLogin;  
	}
	


	public void setMostRecentNews(Timestamp mostRecentNews)  {	
		this.mostRecentNews = mostRecentNews;  
	}
	
	
	public UserInfo getCreator() throws DBException {
		// Not cached; returns null when no creator id is set.
		if (this.getCreatorId() != null) {
			return VKCUserSerializer.retrieveUserInfo(this.getCreatorId());
		}
		return null;
	}
	
	
	
	/**
	 * Equality follows userId; two instances without an id are equal only if they are the same
	 * object, so unsaved users never collapse together in a set.
	 */
	@Override
	public boolean equals(Object other) {	
		if (other != null) {
			if (other instanceof UserInfo) {				
				UserInfo otherUserInfo = (UserInfo)other;
				if (this.getUserId() == null) {
					return this == otherUserInfo;
				}
				return this.getUserId().equals(otherUserInfo.getUserId());
			 } else {
				return false;
			 }
		} 
		return false;
	}
	
	@Override
	public int hashCode() {
		// Must stay consistent with equals: with no id the identity hash is used. Changing userId
		// while the object sits in a HashSet or HashMap changes its hash and the entry can no
		// longer be found.
		return this.getUserId() == null ? System.identityHashCode(this) : this.getUserId().hashCode();
	}
	
	// macht eine Kopie des Objekts; Strings und Integer werden neu erzeugt
	public UserInfo copy() {
		
		// Requires a non-null userId, username, firstname, lastname and email, or a
		// NullPointerException is thrown. Timestamps are shared, not duplicated. mostRecentNews,
		// group infos, rating and statistics are not carried over; the lazy ones load again on
		// first access of the copy.
		UserInfo newObj = new UserInfo();
		
		newObj.setUsername(new String(this.getUsername()));
		newObj.setUserId(new Integer(this.getUserId().intValue()));
		newObj.setCreatorId(this.getCreatorId() == null ? null : new Integer(this.getCreatorId().intValue()));
		newObj.setFirstname(new String(this.getFirstname()));
		newObj.setLastname(new String(this.getLastname()));
		newObj.setEmail(new String(this.getEmail()));
		newObj.setQuota(this.getQuota() == null ? null : new Integer(this.getQuota().intValue()));
		newObj.setPwdChanged(this.isPwdChanged());
		newObj.setAccountValid(this.isAccountValid());
		newObj.setMessagingInterval(this.getMessagingInterval() == null ? null : new Integer(this.getMessagingInterval().intValue()));
		newObj.setMessagingEnabled(this.isMessagingEnabled());
		newObj.setAdminPrivileges(this.isAdminPrivileges());
		newObj.setManageOwnGroups(this.isManageOwnGroups());
		newObj.setManageOwnUsers(this.isManageOwnUsers());
		newObj.setManageOwnProxies(this.isManageOwnProxies());
		newObj.setExternalServerId(this.getExternalServerId() == null ? null : new Integer(this.getExternalServerId().intValue()));
		newObj.setPwdMismatchCount(this.getPwdMismatchCount() == null ? null : new Integer(this.getPwdMismatchCount().intValue()));
		newObj.setMostRecentLogin(this.getMostRecentLogin());
		
		newObj.setCreated(this.getCreated() == null ? null : this.getCreated());
		newObj.setValidFrom(this.getValidFrom() == null ? null : this.getValidFrom());
		newObj.setValidUntil(this.getValidUntil() == null ? null : this.getValidUntil());
		
		return newObj;
	}
	
	/**
	 * @return String
	 */
	public String getCreatedStr() {
		if (this.getCreated() != null) {
			// Returns an empty string, not null, when no creation date is set.
			return DateUtils.getDD_MM_YYYY(this.getCreated()); 
		} else {
			return "";
		}	
	}

	/**
	 * Gets the AdminPrivileges attribute of the UserInfo object
	 *
	 * @return The AdminPrivileges value
	 */
	public boolean isAdminPrivileges() {
		return adminPrivileges;
	}

    /**
     * Gets the manageOwnGroups attribute of the UserInfo object
     *
     * @return The manageOwnGroups value
     */
    public boolean isManageOwnGroups() {
        return manageOwnGroups;
    }

    
    /**
     * Gets the manageOwnProxies attribute of the UserInfo object
     *
     * @return The manageOwnProxies value
     */
    public boolean isManageOwnProxies() {
        return manageOwnProxies;
    }
    
    
    /**
     * Gets the manageOwnUsers attribute of the UserInfo object
     *
     * @return The manageOwnUsers value
     */
    public boolean isManageOwnUsers() {
        return manageOwnUsers;
    }

    
    
    /**
     * Returns true if one of the user's valid groups has admin privileges.
     */
    public boolean isAdminPrivilegesByGroup() {
    	// Calling this loads the group infos from the database on first use. A group grants admin
    	// only while it is itself valid.
    	Iterator it = getGroupInfos().iterator();
		while (it.hasNext()) {
			GroupInfo info = (GroupInfo)it.next();
			if(info.isAdminPrivileges() && info.isGroupValid()){
				return true;
			}
		}
    	return false;
    }
    

	/**
	 * Gets the administrator attribute of the UserInfo object
	 *
	 * @return The administrator value
	 */
	public boolean isHasAdminPrivileges() {
		// The user's own flag is checked first, so the group lookup runs only when that flag is
		// false.
		if (isAdminPrivileges() || isAdminPrivilegesByGroup()) {
			return true;
		}
		return false;
	}

    /**
     * Gets the dedicatedGroupsAdmin attribute of the UserInfo object
     *
     * @return The dedicatedGroupsAdmin value
     */
    public boolean isDedicatedGroupsAdmin() {
        // Managing own groups counts only when the user has no admin privileges from any source.
        if (!isHasAdminPrivileges() && isManageOwnGroups()) {
            return true;
        }
        return false;
    }
   
    
    /**
     * Gets the dedicatedUsersAdmin attribute of the UserInfo object
     *
     * @return The dedicatedUsersAdmin value
     */
    public boolean isDedicatedUsersAdmin() {
        if (!isHasAdminPrivileges() && isManageOwnUsers()) {
            return true;
        }
        return false;
    }

    
    /**
     * Gets the dedicatedAdmin attribute of the UserInfo object
     *
     * @return The dedicatedAdmin value
     */
    public boolean isDedicatedAdmin() {
        // manageOwnProxies plays no part here.
        if (!isHasAdminPrivileges() && (isManageOwnUsers() || isManageOwnGroups())) {
            return true;
        }
        return false;
    }
    
    
    
	/**
	 * Gets the administrator attribute of the UserInfo object
	 *
	 * @return The administrator value
	 */
	public boolean isAdmin() {
		return isAdminPrivileges();
	}


    /**
     * Returns true if the user is admin only through a group.
     */
    public boolean isAdminByGroup() {
        if (!isAdmin() && isAdminPrivilegesByGroup()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if user is external.
     */
    public boolean isExternalUser() {
        // Any non-null server id, including 0, marks the user as external.
        if (this.getExternalServerId() != null) {
            return true;
        }
        return false;
    }


    /**
     *  Returns true if user is "normal" user.
     */
    public boolean isUsualUser() {
        // External users are never usual users, even without any admin or manage rights.
        if (!isAdmin() && !isAdminPrivilegesByGroup() && !isDedicatedUsersAdmin() && !isDedicatedGroupsAdmin() &&
                !isExternalUser()) {
            return true;
        }
        return false;
    }
    
    
	public void setAdminPrivileges(boolean adminPrivileges) {
		this.adminPrivileges = adminPrivileges;
	}
    
    
    public void setManageOwnGroups(boolean manageOwnGroups) {
        this.manageOwnGroups = manageOwnGroups;
    }
    
    
    
    public void setManageOwnProxies(boolean manageOwnProxies) {
        this.manageOwnProxies = manageOwnProxies;
    }
    
    
    
    public void setManageOwnUsers(boolean manageOwnUsers) {
        this.manageOwnUsers = manageOwnUsers;
    }
    
    /**
     * Loads the user's group infos on first access; an empty set if loading fails.
     */
     public HashSet getGroupInfos() {
		// The first call fixes the set for the life of this object. A DBException leaves an empty
		// set cached, so the user then counts as having no groups and loading is not retried.
		if (groupInfos == null) {	
			try {
				groupInfos = VKCGroupSerializer.retrieveUserGroupInfos(this.getUserId());
			} catch (DBException e) {
				groupInfos = new HashSet();			
			}								
		}
		return groupInfos;
     }


	/**
	 * A false accountValid always gives false. A null bound is open; a set bound is exclusive. For
	 * example, validUntil equal to the current millisecond already makes the user invalid, and so
	 * does validFrom equal to it.
	 */
	public boolean isUserValid() {
		Timestamp today = new Timestamp(System.currentTimeMillis());	
		if (this.isAccountValid()) {          // prüfen, ob gültig.
			
			if ((this.getValidFrom() != null) && (this.getValidUntil() == null)) {
				if ((this.getValidFrom()).before(today)) {			
					return this.isAccountValid();
				} else {
					return false;
				}
			} else if ((this.getValidFrom() == null) && (this.getValidUntil() != null)) {
				if ((this.getValidUntil()).after(today)) {			
					return this.isAccountValid();
				} else {
					return false;
				}
			} else if ((this.getValidFrom() != null) && (this.getValidUntil() != null)) {
				if (((this.getValidFrom()).before(today)) && ((this.getValidUntil()).after(today))) {			
					return this.isAccountValid();
				} else {
					return false;
				}
			}
			return this.isAccountValid();
		} else {
			return this.isAccountValid();
		}
	}
	

     	public void setValidFrom(Timestamp validFrom) {
     		this.validFrom = validFrom;
     	}
     	
     	public Timestamp getValidFrom() {
     		return this.validFrom;
     	}
     
     	
     	
     	public void setValidUntil(Timestamp validUntil) {
     		this.validUntil = validUntil;
     	}
     	
    	
     	public Timestamp getValidUntil() {
     		return this.validUntil;
     	}


		/**
		 * <code>null</code> means that user is not external user.
		 * @return Integer
		 */
	public Integer getExternalServerId() {
		return externalServerId;
	}
	

	public void setExternalServerId(Integer externalServerId) {
		this.externalServerId = externalServerId;
	}
	
	
	/**
	 * Returns the icon file name
	 * @return String
	 */
	public String getUserInfoIcon() {
		return "profile.gif";
	}
	
    
   public VKCUserRating getRating() throws DBException {
   	// Cached after the first load; a null result is not cached and triggers another lookup on the
   	// next call.
   	if (rating == null) {
   		rating = VKCUserRatingSerializer.retrieveRating(this.getUserId());
   	}
    return rating;
   }


    public void setRating(VKCUserRating pRating) {
        this.rating = pRating;
    }


	public Integer getPwdMismatchCount() {
	
		return pwdMismatchCount;
	}


	public void setPwdMismatchCount(Integer pwdMismatchCount) {
		this.pwdMismatchCount = pwdMismatchCount;
	}
	
}
