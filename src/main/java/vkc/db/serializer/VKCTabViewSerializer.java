/*
 * Keeps the rows of the tabviews table in a static map keyed by tab id, loaded lazily on first
 * read, with any permanent tab settings from WebShare overriding the database values. Readers get
 * deep copies: getTabViews(Locale, MessageResources) copies the whole map and fills in localized
 * names and descriptions for a fixed set of tab ids, and getTabInfo copies one entry. Writes go
 * through saveTabView(TabInfo, Connection), which skips tabs that have permanent settings, updates
 * or inserts the row, and refreshes the map if it is already loaded. The other two saveTabView
 * methods obtain a connection and commit or roll back around it. getTabIdsMappedByUniqueName
 * queries the table directly and does not use the map.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.struts.util.MessageResources;

import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.ObjectCloner;
import vkc.view.TabId;
import vkc.view.WebShare;
import vkc.view.bean.TabInfo;

/**
 * Holds only static state and static methods, so every caller in the process shares the same map.
 */
public class VKCTabViewSerializer
{
	
  // Key: tabId
  // Value: TabInfo instance 
  private static HashMap tabViews = null;
	
  /**
   * Private so the class cannot be instantiated.
   */
  private VKCTabViewSerializer()
	{
		//do nothing
	} 
	
  /**
   * reads tabviews from database
   */	
	private final static void initTabViews()
		throws DBException
	{
	  // These start as null so the finally block can close whatever was opened before a failure.
	  Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
				
		try
		{
		  conn = WebShare.database.getConnection();
		  			
			pStmt = conn.prepareStatement("SELECT * FROM tabviews");
			rs = pStmt.executeQuery();
			
			while (rs.next())
			{ 
				// The map is created only when the first row arrives, so an empty table leaves
				// tabViews null and the next getTabViews call tries to load again.
				if (VKCTabViewSerializer.tabViews == null)
					VKCTabViewSerializer.tabViews = new HashMap();
					
				TabInfo tab = new TabInfo();
				// getInt turns a SQL NULL id into 0, and that 0 becomes the map key.
				tab.setTabId(new Integer(rs.getInt("tabviewid")));
				tab.setUniqueName(rs.getString("uniquename"));
				tab.setTabFlag(new Integer(rs.getInt("flag")));
				// getInt returns 0 for SQL NULL, so wasNull restores a real null instead of
				// storing 0; the same check follows status and viewtypeid.
				if (rs.wasNull()) tab.setTabFlag(null);
				tab.setTabStatus(new Integer(rs.getInt("status")));
				if (rs.wasNull()) tab.setTabStatus(null);					
				tab.setViewTypeId(new Integer(rs.getInt("viewtypeid")));
				if (rs.wasNull()) tab.setViewTypeId(null);
				// Any non-zero value counts as true, and NULL (read as 0) counts as false; hide
				// works the same way.
				tab.setEnabled(rs.getInt("enabled") != 0);
				tab.setHide(rs.getInt("hide") != 0);

				// Load permanent tab info if any
				TabInfo pTab = WebShare.getPermanentTabView(tab.getTabId());
				// When permanent settings exist, every field except the id is replaced, including
				// with null values from the permanent tab.
				if(pTab != null) {
				  // Overwrite with all values specified within permanent
				  // tab info
				  tab.setUniqueName(pTab.getUniqueName());
				  tab.setTabFlag(pTab.getTabFlag());
				  tab.setTabStatus(pTab.getTabStatus());
				  tab.setViewTypeId(pTab.getViewTypeId());
				  tab.setEnabled(pTab.isEnabled());
				  tab.setHide(pTab.isHide());
				}
				// When two rows share an id, the later row replaces the earlier one.
				VKCTabViewSerializer.tabViews.put(tab.getTabId(), tab);
			}
		}
		catch (Exception e)
		{
			// Rows stored before the failure stay in tabViews; getTabViews clears them when it
			// catches this exception.
			VKCLogManager.errorLog(VKCTabViewSerializer.class, "1", "Error retrieving TabViews", e);
			throw new DBException(e);
		}
		finally
		{
		  // Closed in reverse order of opening: result set, then statement, then connection.
		  DBHelper.close(rs);
		  DBHelper.close(pStmt);
		  DBHelper.close(conn);
		}
	}

	/**
	 * gets the complete tabviews from database
	 * @see getTabViews(Locale locale, MessageResources resources)
	 */
  private final static HashMap getTabViews()
	{
		// A null map means no load has succeeded yet, so the load is retried on each call until
		// one succeeds.
		if (VKCTabViewSerializer.tabViews == null) {
		  try {
		    initTabViews();
		  }
		  catch(DBException e) {
		    // Discards a partly filled map so that callers get null rather than an incomplete set,
		    // and the next call tries again.
		    VKCTabViewSerializer.tabViews = null;
		  }
		}
		return VKCTabViewSerializer.tabViews;
	}
	
	/**
	 * gets a copy of the tab views with the tab names and descriptions
	 * taken from the message resources,
	 * like "vkc.tab.news.descr" =>  News
	 * 
	 * @param locale e.g. en
	 * @param resources MessageResources
	 * 
	 * @return HashMap
	 */
	public final static HashMap getTabViews(Locale locale, MessageResources resources)
	{
		HashMap tabs = null;
		
		try {
			// The deep copy lets callers set names on the returned tabs without changing the
			// shared map.
			tabs = (HashMap) ObjectCloner.deepCopy(getTabViews());
		}
		catch (Exception e) {
			// A failed copy yields an empty map, so the lookups below return null for every id.
			tabs = new HashMap();
		}
						
		// Each listed tab id gets its name and description from a message key for the given
		// locale; tabs not listed keep whatever name the copy already had.
		TabInfo tab = (TabInfo)tabs.get(new Integer(TabId.DOCUMENT_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.documentstorage"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.documentstorage.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.WORKFLOW_TAB));
		// The workflow tab uses the same key for both name and description.
		tab.setTabName(resources.getMessage(locale, "wf.workflow"));
		tab.setTabDescription(resources.getMessage(locale, "wf.workflow"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.TRASH_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.trash"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.trash.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.FAVORITES_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.favorites"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.favorites.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.HISTORY_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.history"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.history.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.LATESTADDITIONS_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.latestadditions"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.latestadditions.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.BESTSELLER_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.bestseller"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.bestseller.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.SEARCH_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.advancedsearch"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.advancedsearch.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.MESSENGER_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.messenger"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.messenger.descr"));
				
		tab = (TabInfo)tabs.get(new Integer(TabId.PROFILE_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.profile"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.profile.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.NEWS_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.news"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.news.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.HELP_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.help"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.help.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.LICENSE_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.tab.license"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.tab.license.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_USERMANAGEMENT_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.usermanagement"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.usermanagement.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_GROUPMANAGEMENT_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.groupmanagement"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.groupmanagement.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_ACTIVEUSERS_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.activeUsers"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.activeUsers.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_SENDEMAIL_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.sendEmail"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.sendEmail.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_SYSTEMPARAMETERS_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.systemparameters"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.systemparameters.descr"));

		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_SYSTEMDEFAULTS_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.systemdefaults"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.systemdefaults.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_SYSTEMMAINTENANCE_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.systemmaintenance"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.systemmaintenance.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_NEWSMANAGEMENT_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.newsmanagement"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.newsmanagement.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_SHOWSTATISTICS_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.showstatistics"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.showstatistics.descr"));
				
		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_LDAP_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.ldap"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.ldap.descr"));
		
		tab = (TabInfo)tabs.get(new Integer(TabId.ADMIN_LICENSE_TAB));
		tab.setTabName(resources.getMessage(locale, "vkc.administration.license"));
		tab.setTabDescription(resources.getMessage(locale, "vkc.administration.license.descr"));
		
		// The map belongs to the caller; changing it does not affect the shared map.
		return tabs;
	}
	
	/**
	 * gets TabInfo for a tabId
	 * 
	 * @param id TabInfo-id
	 * @return TabInfo
	 * @throws Exception
	 */
	public final static TabInfo getTabInfo(Integer id) throws Exception
	{
		// Copies the single entry, so changes to the returned TabInfo reach neither the shared map
		// nor the database until it is saved.
		return (TabInfo) ObjectCloner.deepCopy(getTabViews().get(id));
	}
	
  /**
   * saves tab views
   * @param tabs
   */  
  public final static void saveTabView(HashMap tabs) 
  	throws DBException
  {
  	// Check precondition and exit on missing tab map
  	if(tabs == null) return;
  	
    Connection conn = null;
    try {
      // One connection serves every tab in the map, so the single commit or rollback below covers
      // all of them together.
      conn = WebShare.database.getConnection();

      Iterator it = tabs.values().iterator();
      while(it.hasNext()) {
        TabInfo tab = (TabInfo)it.next();
        // Tabs that have permanent settings are skipped inside this call and are not written.
        saveTabView(tab, conn);
      }
      // Committed once, after all tabs are written.
      conn.commit();
    }
    catch(Exception e) {
      VKCLogManager.errorLog(VKCTabViewSerializer.class, "1", "Error occured while saving TabViews!", e);
      // Undoes the rows already written for earlier tabs in this map.
      DBHelper.rollBack(conn);
      throw new DBException(e);
    }
    finally {
      DBHelper.close(conn);
    }
  }


	/**
	 * Saves only one specified tab
	 * 
	 * @param tab tab
	 * @throws DBException
	 */
  public final static void saveTabView(TabInfo tab) 
  	throws DBException
  {
  	Connection conn = null;
    try {
      conn = WebShare.database.getConnection();
      // Saves the one tab on its own connection and commits or rolls back just that write.
      saveTabView(tab, conn);
      conn.commit();
    }
    catch(Exception e) {
      VKCLogManager.errorLog(VKCTabViewSerializer.class, "1", "Error occured while saving TabViews!", e);
      DBHelper.rollBack(conn);
      throw new DBException(e);
    }
    finally {
      DBHelper.close(conn);
    }
  }


	/**
	 * Saves only one specified tab
	 * 
	 * @param tab tab
	 * @param conn DB-Connection
	 * @throws DBException
	 */
  public final static void saveTabView(TabInfo tab, Connection conn) 
  	throws DBException
  {
  	// Check precondition and exit on missing tab
  	if(tab == null) return;
  	
  	// Check if there are permanent values for this tab.
  	// If yes, don't save to database and exit
  	TabInfo pTab = WebShare.getPermanentTabView(tab.getTabId());
		// Permanent tabs are neither written nor placed in the shared map; the method returns
		// without any error.
		if(pTab != null) return;

		// Save all values to database and cache
  	PreparedStatement pStmt = null;
    try {
			// check if this is an update or an insert
			if (DBHelper.existsEntry(conn, "tabviews", "tabviewid", tab.getTabId())) {
				// update
				pStmt = conn.prepareStatement("UPDATE tabviews SET flag = ?, status = ?, viewtypeid = ?, enabled = ? "
										   + "WHERE tabviewid = ?");
			}
			else /* insert */ {
			  // retrieve a new id
			  tab.setTabId(DBHelper.getNewId(conn, "tabviews", "tabviewid"));
				// Before this insert, the tab's id was replaced with a new one from
				// DBHelper.getNewId, so the caller's object now carries the id that is written.
				pStmt = conn.prepareStatement("INSERT INTO tabviews (flag, status, viewtypeid, enabled, tabviewid) "
										   + "values (?, ?, ?, ?, ?)");
			}
      
      // Both statements list their parameters in the same order (flag, status, viewtypeid,
      // enabled, tabviewid), so the bindings below serve update and insert alike; uniquename and
      // hide are never written.
      if (tab.getTabFlag() != null)
        pStmt.setInt(1, tab.getTabFlag().intValue());
      else
        pStmt.setNull(1, Types.INTEGER);
        
      if (tab.getTabStatus() != null)
        pStmt.setInt(2, tab.getTabStatus().intValue());
      else 
        pStmt.setNull(2, Types.INTEGER);
        
      // A null view type is stored as the classic view type id, whereas a null flag or status is
      // stored as SQL NULL.
      if (tab.getViewTypeId() != null)
        pStmt.setInt(3, tab.getViewTypeId().intValue());
      else
        pStmt.setInt(3, TabInfo.VIEWTYPEID_CLASSIC.intValue());
        
      // Stored as 1 or 0, matching the non-zero test used when loading.
      pStmt.setInt(4, tab.isEnabled() ? 1 : 0);
      // The tab id must be non-null here; on the insert path it was just assigned.
      pStmt.setInt(5, tab.getTabId().intValue());
      
      pStmt.execute();
			// The map is updated only if it is already loaded; otherwise the next load reads the
			// new row from the database. The map then holds the caller's own object, not a copy,
			// so later changes to that object show up in the map.
			if (VKCTabViewSerializer.tabViews != null)
				VKCTabViewSerializer.tabViews.put(tab.getTabId(), tab);
    }
    catch (Exception ex) {
      // This method does not log errors; the two wrapping saveTabView methods log before they roll
      // back.
      throw new DBException(ex);
    }
    finally {
      DBHelper.close(pStmt);
    }
  }
  
  /**
   * reads all tab ids from database
   * @return HashMap with unique name as key and tab id as value
   */
  public final static HashMap getTabIdsMappedByUniqueName() 
  	throws DBException
  {
  	Connection conn = null;
  	PreparedStatement pStmt = null;
  	ResultSet rs = null;
  	// Created before the query, so an empty table returns an empty map.
  	HashMap tabIds = new HashMap();
  	try { 
  	  conn = WebShare.database.getConnection();
  	  pStmt = conn.prepareStatement("SELECT * FROM tabviews");
  	  rs = pStmt.executeQuery();
  	  while(rs.next()) {
  	  	// When two rows share a unique name, the later row's id wins, and a NULL uniquename
  	  	// becomes a null key.
  	  	tabIds.put(rs.getString("uniquename"), new Integer(rs.getInt("tabviewid")));
  	  }
  	  // The map is returned after the finally block has closed the result set, statement and
  	  // connection.
  	  return tabIds;
  	}
  	catch(Exception e) {
  		VKCLogManager.errorLog(VKCTabViewSerializer.class, "1", "Error retrieving TabViews", e);
			throw new DBException(e);
  	}
  	finally {
  		DBHelper.close(rs);
  		DBHelper.close(pStmt);
  		DBHelper.close(conn);
  	}
  }
}
