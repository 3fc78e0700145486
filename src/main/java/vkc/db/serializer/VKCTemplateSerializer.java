/*
 * Keeps an in-memory cache of every template row in one static set. initTemplates empties the set
 * and reloads all rows from the templates table, getTemplates hands out that same set, and
 * getTemplateById searches it. Lookups find nothing until initTemplates has run. Because the set
 * is shared and cleared first, a failed load leaves it empty or only partly filled.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import vkc.db.entities.VKCTemplate;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * serializes template entities
 */
public class VKCTemplateSerializer
{
	/**
	 * Shared by every caller, and getTemplates returns this object itself, so changes made through
	 * the returned set reach the cache.
	 */
	private static HashSet templates;
	
	static
	{
		templates = new HashSet();
	}
	
  private VKCTemplateSerializer()
  {
  }

	/**
	 * @return all templates
	 */
	public final static Set getTemplates()
	{
		return templates;
	}
	
  /**
   * @return template with id <code>id</code>
   */
  public final static VKCTemplate getTemplateById(Integer id)
  {
  	if (id == null) return null;
  	
  	Iterator iter = templates.iterator();
  	VKCTemplate t = null;
  	
  	while (iter.hasNext())
  	{
  		t = (VKCTemplate)iter.next();
  		// Compares int values, so an equal id held in a different Integer object still matches;
  		// the scan is linear and ends with null when no template has the id.
  		if (t.getTemplateId().intValue() == id.intValue())
  			return t;
  	}
  	return null;
  }

	/**
	 * intializes all templates
	 * 
	 * @throws DBException
	 */
  public final static void initTemplates()
  	throws DBException
  {
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;

    try {
      templates.clear();
    	conn = WebShare.database.getConnection();
      pStmt = conn.prepareStatement("SELECT * FROM templates");

      rs = pStmt.executeQuery();
      while (rs.next()) {
        VKCTemplate t = new VKCTemplate();
        VKCTemplateSerializer.setFields(t, rs);
				templates.add(t);
			}
    }
    catch (Exception ex) {
      VKCLogManager.errorLog(VKCTemplateSerializer.class, "1", "Error getting TemplatePath", ex);
      throw new DBException(ex);
    }
    finally {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
      DBHelper.close(conn);
    }
  }

  private static final void setFields(VKCTemplate t, ResultSet rs)
    throws SQLException
  {
    // getInt returns 0 for SQL NULL, so the id set here is never null and the intValue call in
    // getTemplateById cannot fail on it.
    t.setTemplateId(new Integer(rs.getInt("TEMPLATEID")));
    t.setName(rs.getString("name"));
    t.setDescription(rs.getString("description"));
    t.setPreviewPicture(rs.getString("previewpic"));
    t.setPath(rs.getString("path"));
  }
}
