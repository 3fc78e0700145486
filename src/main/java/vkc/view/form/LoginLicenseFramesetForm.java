/*
 * Carries the link parameters and the pending user from bean.temp_user to the license frameset
 * page, with no validation. reset clears linkType, objectId and loginType and reloads the user
 * from the session. Struts population afterwards supplies the link values through the setters, and
 * getLinkParameter turns them into a map.
 */
package vkc.view.form;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;

public final class LoginLicenseFramesetForm extends ActionForm {

  private String linkType = null;
  private String objectId = null;
  private String loginType = null;
  private VKCUser user = null;

  public void reset(ActionMapping mapping, HttpServletRequest request) {
    this.linkType = null;
    this.objectId = null;
    this.loginType = null;
    // Null when the session has no such attribute.
    this.user = (VKCUser)request.getSession().getAttribute("bean.temp_user");
  }

  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    ActionErrors errors = new ActionErrors();
    // Always empty, so this form rejects no request.
    return errors;
  }


  public java.lang.String getLinkType() {
    return this.linkType;
  }

  public java.lang.String getObjectId() {
    return this.objectId;
  }

  /**
   * Returns the LinkParameter as an hashtable:
   * linkType
   * objectId
   * loginType
   */
  public java.util.HashMap getLinkParameter() {
    // Unlike the login form, each key is added on its own when it is non-null. For example, only
    // objectId=3 yields a one-entry map holding objectId.
    HashMap params = new HashMap();
    if (getLinkType() != null) {
      params.put("linkType", getLinkType());
    }

    if (getObjectId() != null) {
      params.put("objectId", getObjectId());
    }

    if (getLoginType() != null) {
      params.put("loginType", getLoginType());
    }

    return params;
  }

  /**
   * Returns the temporary user object
   * @return vkc.db.entities.VKCUser   -  The temporary user object
   */
  public vkc.db.entities.VKCUser getUser() {
    return this.user;
  }

  public void setLinkType(String value) {
    this.linkType = value;
  }

  public void setObjectId(String value) {
    this.objectId = value;
  }

  public void setUser(vkc.db.entities.VKCUser value) {
    this.user = value;
  }

  public String getLoginType() {
    return this.loginType;
  }

  public void setLoginType(String loginType) {
    this.loginType = loginType;
  }


}
