/*
 * A project subfolder category that records its owning project id and builds a project view URL
 * pointing at that project and at this subfolder.
 */
package vkc.procoba.project.entities;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCEntity;

public class VKCProjectSubfolder extends VKCCategory
{

  
  protected Integer projectId = VKCEntity.ID_UNDEFINED;
  
  
  public VKCProjectSubfolder()
  {
    super();
  }
  
  
  public Integer getProjectId()
  {
    return projectId;
  }
  
  
  public void setProjectId( Integer projectId )
  {
    // Null maps to ID_UNDEFINED, so the projectId part of the link never reads null.
    this.projectId = ( projectId == null ) ? VKCEntity.ID_UNDEFINED : projectId;
  }
  
  
  public String getProjectViewLink()
  {
    return new StringBuilder().append( "/projectView.do?projectId=" ) .append( getProjectId() ) .append( "&subfolderId=" ) .append( getCategoryId() ) .toString();
  }
}
