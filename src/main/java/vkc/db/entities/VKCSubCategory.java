/*
 * Holds one subcategory's id, name, status and flag, audit user ids and timestamps, and cut-out
 * and empty markers, and derives display data from them. The folder image methods run a fixed
 * order of checks (missing id, deleted flag, the three configured root ids, saved search query,
 * empty marker) and return the file name of the first match. Permission, tree and search query
 * checks look up data by the subcategory id, and several turn a DBException into a negative or
 * null answer. The tooltip joins localized labels and audit values into newline-separated text.
 */
package vkc.db.entities;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.struts.util.MessageResources;

import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.CategoryUtils;
import vkc.view.WebShare;
import vkc.view.bean.UserInfo;

public class VKCSubCategory implements Serializable {

	/**
	 * The user ids default to -1, meaning no user. Created is set when the object is built, and
	 * lastChanged and lastAccessed copy it, so all three timestamps start out equal.
	 */
	private Boolean accessible = new Boolean(true);

	private Integer creatorId = new Integer(-1);
	private Date created = new Date(System.currentTimeMillis());
	private Integer lastChangerId = new Integer(-1);
	private Date lastChanged = new Date(created.getTime());
	private Integer lastAccessorId = new Integer(-1);
	private Date lastAccessed = new Date(created.getTime());
  /**
   * -1 until assigned; the folder image methods treat only null or 0 as a missing category, so a
   * -1 id still goes through the root and query checks.
   */
  private Integer subCategoryId = new Integer(-1);
  private String name = "";
  private Integer status = VKCCategory.STATUS_ACTIVE;
	private Integer flag = VKCCategory.FLAG_ACTIVE;
  private boolean cutOut = false;
  /**
   * Starts as true, so a new instance shows the empty folder image until setEmpty(false) is
   * called.
   */
  private boolean empty = true;

	public VKCSubCategory() {
	}
	
	public VKCSubCategory(Integer subCategoryId, String name) {
	    this.subCategoryId = subCategoryId;
	    this.name = name;
	}
	
  public void setSubCategoryId(Integer subCategoryId) {
      this.subCategoryId = subCategoryId;
  }

  public Integer getSubCategoryId() {
      return this.subCategoryId;
  }

  public void setName(String name) {
      // The name is trimmed here, so a null name throws NullPointerException; the two-argument
      // constructor stores its name untrimmed.
      this.name = name.trim();
  }

  public String getName() {
      return this.name;
  }
  
  public String toString() {
  	return this.getName() + " (ID = " + this.getSubCategoryId() + ")";
  }
  
  public boolean getCutOut() {
      return cutOut;
  }
  
  public void setCutOut(boolean cutOut) {
      this.cutOut = cutOut;
  }

	public Boolean getAccessible() {
		return accessible;
	}

	public void setAccessible(Boolean accessible) {
		this.accessible = accessible;
	}

	public Date getCreated() {
		return created;
	}

	public Date getLastAccessed() {
		return lastAccessed;
	}

	public Date getLastChanged() {
		return lastChanged;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setLastAccessed(Date lastAccessed) {
		this.lastAccessed = lastAccessed;
	}

	public void setLastChanged(Date lastChanged) {
		this.lastChanged = lastChanged;
	}
  
  /**
   * Returns null both when no query is stored and when the stored one is empty, so callers only
   * need to test for null. Each call goes to the serializer again.
   */
  public VKCSearchQuery getSearchQuery() throws DBException {
  	VKCSearchQuery sq = VKCCategorySerializer.retrieveSearchQuery(this.getSubCategoryId());
  	if (sq != null && !sq.isEmpty()) 
  		return sq;
  	else
  		return null;
  }

  public boolean isProjectsRootCategory() {
      // intValue() on a null id throws NullPointerException, which is why both folder image
      // methods check for null before calling these root tests.
      if (VKCSysParameterSerializer.getProjectsRootCategoryId() == this.getSubCategoryId().intValue()) return true;
      return false;
  }
  
  public boolean isFunctionalViewsRootCategory() {
      if (VKCSysParameterSerializer.getFunctionalViewsRootCategoryId() == this.getSubCategoryId().intValue()) return true;
      return false;
  }

  public boolean isTemplatesRootCategory() {
      if (VKCSysParameterSerializer.getTemplatesRootCategoryId() == this.getSubCategoryId().intValue()) return true;
      return false;
  }
  
  /**
   * The deleted flag is checked before the root ids, so a deleted root folder shows the deleted
   * image. The query test comes before the empty test here but after it in the shaded version, so
   * an empty folder with a query gets the virtual-docs image here and the empty shaded image
   * there.
   */
  public String getFolderImage() {
        
      if (this.getSubCategoryId() == null || this.getSubCategoryId().intValue() == 0) {
          return "folder-notexistent.gif";
      }
      else if (getFlag().equals(VKCCategory.FLAG_DELETED)) {
  		return "folder-deleted.gif";
  	  }
  	  else if (this.isProjectsRootCategory()) {
  	    return "folder-projects-root.gif";
  	  }
  	  else if (this.isFunctionalViewsRootCategory()) {
  	    return "folder-views-root.gif";
  	  }
  	  else if (this.isTemplatesRootCategory()) {
  	    return "folder-templates-root.gif";
  	  }
      // A DBException is ignored, and the choice falls through to the empty or plain image.
      try {
          if (this.getSearchQuery() != null) {
              return "folder-with-virtual-docs.gif";
          }
      } catch (DBException e) {
          // without a search query the plain folder images are used
      }
      if (this.isEmpty()) {
      	return "folder-empty.gif";
      }
      else {
          return "folder.gif";
      }
  }

  public String getFolderImageShaded() {
    
      if (this.getSubCategoryId() == null || this.getSubCategoryId().intValue() == 0) {
          return "folder-notexistent.gif";
      }
      else if (getFlag().equals(VKCCategory.FLAG_DELETED)) {
    		return "folder-deleted.gif";
    	}
    	else if (this.isProjectsRootCategory()) {
    		return "folder-projects-root-shaded.gif";
    	}
    	else if (this.isFunctionalViewsRootCategory()) {
    		return "/folder-views-root-shaded.gif";
    	}
    	else if (this.isTemplatesRootCategory()) {
    		return "folder-templates-root-shaded.gif";
    	}
    	else if (this.isEmpty()) {
    		return "folder-empty-shaded.gif";
    	}
      try {
          if (this.getSearchQuery() == null) {
              return "folder-shaded.gif";
          }
          return "folder-with-virtual-docs-shaded.gif";
      } catch (DBException e) {
          return "folder-shaded.gif";
      }
  }

public void setEmpty(boolean empty) {
	this.empty = empty;
}
  
public boolean isEmpty() {
	return this.empty;
}

/**
 * Admins skip the ACL lookup. Any exception, including the NullPointerException from a null user,
 * makes the result false.
 */
public boolean hasPermission(VKCUser user, char permToken) {
	try {
		if (this.getSubCategoryId() == null) return false;
		if (user.hasAdminPrivileges()) return true;
		VKCAcl acl = VKCAclSerializer.getAclByCategoryId(this.getSubCategoryId());
		return PermissionManager.hasPermission(acl, user, permToken);
	} catch (Exception e) {
		return false;
	  }
}

public Integer getStatus() {
	return status;
}

public void setStatus(Integer status) {
	this.status = status;
}

	public Integer getFlag() {
		return flag;
	}
	
	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	/**
	 * A lookup failure gives the same answer as a category outside the tree.
	 */
	public boolean isInTree(Integer rootCategoryId) {
		try {
			return CategoryUtils.isInTree(this.getSubCategoryId(), rootCategoryId);
		} catch (DBException e) {
			return false;
		}
		
	}

	public Integer getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(Integer creatorId) {
		this.creatorId = creatorId;
	}
	
	public String getCreator() throws DBException {
		// Auto-unboxing compares the value; the default -1 returns "" without a user lookup.
		if (creatorId == null || creatorId <= 0)
			return "";
		else
		{
			UserInfo ui = VKCUserSerializer.retrieveUserInfo(creatorId);
			return ui == null ? "" : ui.getLastnameLabel();
		}
	}
	
	/**
	 * The user argument is only checked for null. Each section is added only when its user or date
	 * is present, and every line except the last-accessed one ends in a newline. For example, with
	 * a known creator, a set created date and no other users found, the result is "<creator
	 * label>: <last name>\n<created label>: <date>\n", followed by the changed and accessed dates,
	 * which are set by default.
	 */
	public String getToolTipLabel(VKCUser user) throws DBException {
		if (creatorId == null || creatorId <= 0)
			return "";
		else {
			if (creatorId == null || created == null || user == null)
				return "";
			
			String toolTipLabel = "";
			// The date pattern is read from the message resources in the default language's
			// locale, so both labels and date format follow that locale and not the given user.
			Locale locale = VKCLanguageSerializer.getDefaultLanguage().getLocale();
			MessageResources res = WebShare.resources;
			SimpleDateFormat sdf = new SimpleDateFormat (res.getMessage(locale, "date.medium.format"));
			
			// creator
			UserInfo ui = VKCUserSerializer.retrieveUserInfo(creatorId);
			if (ui != null) {
				toolTipLabel = res.getMessage(locale, "vkc.administration.creator") + ": ";
				toolTipLabel += ui.getLastnameLabel() + "\n";
			}
			
			// created
			if (created != null) {
				toolTipLabel += res.getMessage(locale, "vkc.administration.created") + ": ";
				toolTipLabel += sdf.format(this.created) + "\n";
			}
			
			// last changer
			ui = VKCUserSerializer.retrieveUserInfo(lastChangerId);
			if (ui != null) {
				toolTipLabel += res.getMessage(locale, "vkc.lastchanger") + ": ";
				toolTipLabel += ui.getLastnameLabel() + "\n";
			}
			
			// last changed
			if (lastChanged != null) {
				toolTipLabel += res.getMessage(locale, "vkc.lastchanger") + ": ";
				toolTipLabel += sdf.format(this.lastChanged) + "\n";
			}
			
			// last accessor
			ui = VKCUserSerializer.retrieveUserInfo(lastAccessorId);
			if (ui != null) {
				toolTipLabel += res.getMessage(locale, "vkc.lastaccessor") + ": ";
				toolTipLabel += ui.getLastnameLabel() + "\n";
			}
			
			// last accessed
			if (lastAccessed != null) {
				toolTipLabel += res.getMessage(locale, "vkc.lastaccessed") + ": ";
				toolTipLabel += sdf.format(this.lastAccessed);
			}
			
			return toolTipLabel;
		}
	}

	public Integer getLastAccessorId() {
		return lastAccessorId;
	}

	public void setLastAccessorId(Integer lastAccessorId) {
		this.lastAccessorId = lastAccessorId;
	}

	public Integer getLastChangerId() {
		return lastChangerId;
	}

	public void setLastChangerId(Integer lastChangerId) {
		this.lastChangerId = lastChangerId;
	}
}
