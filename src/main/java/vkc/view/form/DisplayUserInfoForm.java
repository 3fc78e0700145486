package vkc.view.form;

import org.apache.struts.action.ActionForm;

import vkc.db.entities.VKCUser;
import vkc.view.bean.UserInfo;

/**
 * Holds all information from a User to be displayed in the GUI.
 * This information includes the VKCUser-object as well as information
 * about the last editing time and the reference to a VKCUser who made the
 * last edit and the creation time.
 */
public final class DisplayUserInfoForm extends ActionForm {

  /**
   * The id of the user whose info is stored in this object.
   */
  private Integer userId = null;
	
  private VKCUser user = null;

  private UserInfo lastEditor = null;

  private String lastEditingDate = null;
  
  private UserInfo creator = null;
  
  private String creationDate = null;  

  public String getCreationDate() {
    return creationDate;
  }

  public UserInfo getCreator() {
    return creator;
  }

  public UserInfo getLastEditor() {
    return lastEditor;
  }
  /**
	 * Returns the user.
   * @return VKCUser
   */
  public VKCUser getUser() {
    return user;
  }

  public Integer getUserId() {
    return userId;
  }

  public void setCreationDate(String date) {
    creationDate = date;
  }

  public void setCreator(UserInfo user) {
    creator = user;
  }

  public void setLastEditor(UserInfo user) {
    lastEditor = user;
  }
  /**
   * @param user
   */
  public void setUser(VKCUser user) {
    this.user = user;
  }

  public void setUserId(Integer id) {
    userId = id;
  }
  /**
   * @return Returns the lastEditingDate.
   */
  public String getLastEditingDate() {
    return lastEditingDate;
  }
  /**
   * @param lastEditingDate The lastEditingDate to set.
   */
  public void setLastEditingDate(String lastEditingDate) {
    this.lastEditingDate = lastEditingDate;
  }
}
