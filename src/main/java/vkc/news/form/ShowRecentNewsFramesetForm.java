package vkc.news.form;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;

/**
 * Form (bean) which is used for the recent news frameset.
 */
public final class ShowRecentNewsFramesetForm extends ActionForm
{
  /**
   * External link type and object id
   */
  private String linkType = null;
  private String objectId = null;
  private String loginType = null;
  
  /**
   * Current user
   */
  private VKCUser user = null;
  
  public void reset(ActionMapping mapping, HttpServletRequest request)
  {
    linkType = null;
    objectId = null;
    loginType = null;
    
    // get user from session
    user = (VKCUser) request.getSession().getAttribute("bean.temp_user");
  }

  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
  {
    // create error object
    ActionErrors errors = new ActionErrors();
    
    // return errors
    return errors;
  }

  /**
   * @return gets linkType
   */
  public String getLinkType()
  {
    return linkType;
  }

  /**
   * @return gets objectId
   */
  public String getObjectId()
  {
    return objectId;
  }
  
  /**
   * Returns (partial) link-data in the form of a parameter hashmap
   */
  public HashMap getLinkParameter()
  {
    HashMap params = new HashMap();
    
    // fill parameter map
    if (getLinkType() != null) params.put("linkType", getLinkType());
    if (getObjectId() != null) params.put("objectId", getObjectId());
    if (getLoginType() != null) params.put("loginType", getLoginType());
    
    return params;
  }

  /**
   * @return gets user
   */
  public VKCUser getUser()
  {
    return user;
  }

  /**
   * @param value sets linkType
   */
  public void setLinkType(String value)
  {
    linkType = value;
  }

  /**
   * @param value sets objectId
   */
  public void setObjectId(String value)
  {
    objectId = value;
  }


  /**
   * @param value sets user
   */
  public void setUser(VKCUser value)
  {
    user = value;
  }

  /**
   * @return the loginType
   */
  public String getLoginType() {
    return loginType;
  }

  /**
   * @param loginType the loginType to set
   */
  public void setLoginType(String loginType) {
    this.loginType = loginType;
  }

}
