/*
 * A project category that adds free-text external contacts, a list of project steps and two user
 * lists, and builds the URL of its project view page. Leaders and members are fetched through
 * VKCUserSerializer on first read and kept in fields, so later reads reuse the stored lists.
 */
package vkc.procoba.project.entities;

import java.util.ArrayList;
import java.util.List;

import vkc.db.entities.VKCCategory;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;

public class VKCProject extends VKCCategory
{

  protected String    externalContacts = "";
  
  protected List       leaders          = new ArrayList();  
  protected List       members          = new ArrayList();
  
  protected List        projectSteps     = new ArrayList();
  
  
  public VKCProject()
  {
    super();
  }
  
  
  public String getExternalContacts()
  {
    return externalContacts;
  }
  
  public void setExternalContacts( String contacts )
  {
    externalContacts = StringUtils.normalize( contacts );
  }
  
  
  public List getProjectSteps()
  {
    return projectSteps;
  }
  
  public void setProjectSteps( List steps )
  {
    // A null argument becomes a new empty list, so this setter never leaves getProjectSteps
    // returning null.
    projectSteps = ( steps == null ) ? new ArrayList() : steps;
  }
  
  
  /**
   * Leaders are loaded with the filter string "c" only while the stored list is empty, so an empty
   * result is queried again on every call.
   */
  public List getLeaders() throws DBException
  {
    if ( leaders.size() == 0 )
      leaders = VKCUserSerializer.retrieveUserInfos( this, "c" );
    
    return leaders;
  }
  
  
  /**
   * Same lazy load as getLeaders but with the filter string "crw", kept in a separate field.
   */
  public List getMembers() throws DBException
  {
    if ( members.size() == 0 )
      members = VKCUserSerializer.retrieveUserInfos( this, "crw" );
    
    return members;
  }
  
  
  public String getProjectViewLink()
  {
    // Both parameters take getCategoryId(); a project with id 42 yields
    // /projectView.do?projectId=42&subfolderId=42.
    return new StringBuilder().append( "/projectView.do?projectId=" ) .append( getCategoryId() ) .append( "&subfolderId=" ) .append( getCategoryId() ) .toString();
  }
}
