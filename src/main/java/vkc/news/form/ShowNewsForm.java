package vkc.news.form;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCNews;
import vkc.db.serializer.VKCNewsSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.view.form.BasicActionForm;

public class ShowNewsForm extends BasicActionForm
{  
  /**
   * List of news
   */
  List news = null;
    
  /**
   * Writes all form fields to default values.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request)
  {
    super.reset(mapping, request);
    
    // all fields to null/empty/false
    news = null;    
  }
  
  /**
   * Gets news
   * @throws DBException 
   */
  public List getNews() throws DBException
  {
    if (news == null)
    { 
      // initialize news
      news = VKCNewsSerializer.retrieveNews();
      
      // determine, if only valid news should be retrieved
      if (isConsiderValidNewsOnly())
      {
        for (Iterator it = news.iterator(); it.hasNext();)
        {
          VKCNews n = (VKCNews) it.next();
          if (!n.isValid()) it.remove();   // delete from list 
        }
      }
    }

    return news;
  }

  /**
   * Setzt news
   */
  public void setNews(List l)
  {
    news = l;
  }
  
  
  /**
   * Determines, if only valid news should be retrieved. 
   * @return true, if only valid news should be retrieved
   * @throws DBException 
   */
  public boolean isConsiderValidNewsOnly() throws DBException
  {
    // read, if expired news are allowed in db table for system parameters
    int val = VKCSysParameterSerializer.retrieveIntValue("NEWS", "ConsiderValidNewsOnly", 0);
    
    // depending on current value of this parameter news should or should not be classified by their validity
    if (val == 0) return false;
    else return true;
  }
}
