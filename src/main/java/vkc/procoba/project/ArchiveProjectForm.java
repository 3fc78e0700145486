/*
 * Form bean that carries a project's id and name together with an archive file name and a file
 * size between a Struts request and its page. Strings default to empty rather than null, and reset
 * restores those defaults so values from one request do not leak into the next.
 */
package vkc.procoba.project;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.view.form.BasicActionForm;

public class ArchiveProjectForm extends BasicActionForm {
  /**
   * Null until a caller sets it, both on construction and after reset, so readers must allow for a
   * missing id.
   */
  protected Integer projectId = null;
  protected String archiveFilename = "";
  protected String fileSize = "";
  protected String projectName = "";
  
  
  /**
   * Resets the object.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // Call the super class
    super.reset(mapping, request);
    
    // Reset the value
    this.projectId = null;
    // Restored to empty strings rather than null to match the field initialisers, so getters never
    // return null after a reset unless a setter stored null.
    this.archiveFilename = "";
    this.fileSize = "";
    this.projectName = "";
  }


  /*****************************************************************
  *                     S E T T E R S   &   G E T T E R S
  *****************************************************************/
  public Integer getProjectId() { return this.projectId; }
  public String getProjectName() { return this.projectName; }
  public String getArchiveFilename() { return this.archiveFilename; }
  public String getFileSize() { return this.fileSize; }


  public void setProjectId(Integer id) { this.projectId = id; }
  public void setProjectName(String name) { this.projectName = name; }
  public void setArchiveFilename(String filename) { this.archiveFilename = filename; }
  public void setFileSize(String size) { this.fileSize = size; }
  
}
