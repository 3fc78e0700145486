package vkc.news.form;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCNews;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCNewsSerializer;
import vkc.exception.DBException;

/**
 * Form (bean) which is used for displaying recent news.
 */
public final class ShowRecentNewsForm extends ActionForm
{
  private String agent = "";
  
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
    String userAgent = request.getHeader("user-agent");
    agent = userAgent != null ? userAgent.toLowerCase() : "";
    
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
   * Gets news which have to be displayed directly when login to system
   */
  public List getRecentNews() throws DBException
  {
    // retrieve news
    List news = VKCNewsSerializer.retrieveNews();
    
    // prepare return object
    List recentNews = new ArrayList();
    
    // check user if there is most recent news date
    if (getUser().getMostRecentNews() != null)
    {    
      // process each single news 
      for (int i = 0; i < news.size(); i++)
      {
        // get news
        VKCNews n = (VKCNews) news.get(i);
      
        // determine if there are valid from and until dates
        if ( (n.getValidFrom() != null) && (n.getValidUntil() != null) )
        {
          // get current date (now)
          Timestamp now = new Timestamp(System.currentTimeMillis());
          
          boolean b1 = now.after(n.getValidFrom());     // is date after valid-from date?
          boolean b2 = now.before(n.getValidUntil());   // is date before valid-until date?
          
          // if current date between valid-from and valid-until dates add news to return list
          if (b1 && b2) 
          {
            // check, if date of news is newer than most recent news timestamp in db of user
            if (getUser().getMostRecentNews().before(n.getValidFrom()))
            {
                recentNews.add(n);  
            }
          }
        }
        else if ( (n.getValidFrom() == null) && (n.getValidUntil() != null) )
        {
          // get current date (now)
          Timestamp now = new Timestamp(System.currentTimeMillis());
          
          boolean b1 = now.after(n.getCreated());     // is date after created date?
          boolean b2 = now.before(n.getValidUntil());   // is date before valid-until date?
          
          // if current date between created and valid-until dates add news to return list
          if (b1 && b2) 
          {
            // check, if date of news is newer than most recent news timestamp in db of user
            if (getUser().getMostRecentNews().before(n.getCreated()))
            {
                recentNews.add(n);  
            }
          }
        }
        else if ( (n.getValidFrom() != null) )
        {
          // get current date (now)
          Timestamp now = new Timestamp(System.currentTimeMillis());
          
          boolean b1 = now.after(n.getValidFrom());     // is date after valid-from date?
          
          // if current date is after valid-from date add news to return list
          if (b1) 
          {
            // check, if date of news is newer than most recent news timestamp in db of user
            if (getUser().getMostRecentNews().before(n.getValidFrom()))
            {
              recentNews.add(n);
            }
          }
        }
        else
        {
          // check, if date of news is newer than most recent news timestamp in db of user - add news to return list 
          if (getUser().getMostRecentNews().before(n.getCreated()))
          {
              recentNews.add(n);  
          }
        }
      }
      return recentNews;
    }
    else
    {
      // process each single news 
      for (int i = 0; i < news.size(); i++)
      {
        // get news
        VKCNews n = (VKCNews) news.get(i);
      
        // determine if there are valid from and until dates
        if ( (n.getValidFrom() != null) && (n.getValidUntil() != null) )
        {
          // get current date (now)
          Timestamp now = new Timestamp(System.currentTimeMillis());
          
          boolean b1 = now.after(n.getValidFrom());   // is date after valid-from date?
          // if current date is after valid-from date add news to return list
          if (b1) 
          {
            boolean b2 = now.before(n.getValidUntil());   // is date before valid-until date?
            // if current date is before valid-until date add news to return list
            if (b2) 
            {
              // if current date between valid-from and valid-until dates add news to return list
              recentNews.add(n);  
            }
          }           
        }
        else if ( (n.getValidFrom() == null) && (n.getValidUntil() != null) )
        {
          // get current date (now)
          Timestamp now = new Timestamp(System.currentTimeMillis());
          
          boolean b1 = now.after(n.getCreated());   // is date after created date?
          // if current date is after created date add news to return list
          if (b1) 
          {
            boolean b2 = now.before(n.getValidUntil());   // is date before valid-until date?
            // if current date is before valid-until date add news to return list
            if (b2) 
            {
              // if current date between created and valid-until dates add news to return list
              recentNews.add(n);  
            }
          }           
        }
        else if (n.getValidFrom() != null )
        {
          // get current date (now)
          Timestamp now = new Timestamp(System.currentTimeMillis());
          
          boolean b1 = now.after(n.getValidFrom());   // is date after valid-from date?
          // if current date is after valid-from date add news to return list
          if (b1) 
          {
            recentNews.add(n);    
          }           
        }               
        else
        {
          recentNews.add(n);
        }    
      }
    }
    return recentNews;
  }
  
  /**
   * Gets internal link to function/project for syslink.jsp
   */
  public String getSysLink()
  {
    return "/sysLink.do?linkType="+getLinkType()+"&objectId="+getObjectId()+(getLoginType() != null ? "&loginType=" + getLoginType() : ""); 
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
   * @return returns TRUE (syslink) if there are linkType and objectId specified within request, else FALSE 
   */
  public boolean isSysLink()
  {
    if ( (getLinkType() != null) && (getObjectId() != null) )
      return true;
    else
      return false;
    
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

  /**
   * Some browsers (or their versions) requires special handling for the TinyMCE editor. For this purpose
   * we need special JSP designs that are TinyMCE-compatible.
  */ 
  public boolean isTinyMCECompatible()
  {
    boolean isMSIE = (agent.indexOf("msie") != -1);
    boolean isGecko = (agent.indexOf("gecko") != -1);
    boolean isOpera = (agent.indexOf("opera") != -1);
    
    
    if (isOpera) { isMSIE = true; isGecko = false; }   // treat Opera as MSIE
    
    if ((isMSIE && !isOpera) || isGecko)
      return true;
    else
      return false;
  }

}
