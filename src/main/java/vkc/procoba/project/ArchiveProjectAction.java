package vkc.procoba.project;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.misc.ArchiveCategory;
import vkc.procoba.project.entities.VKCProject;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.ResourceInfo;

public class ArchiveProjectAction extends Action {
  private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/procoba/project/ArchiveProject.jsp", false);

  public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
                               HttpServletResponse response) throws ServletException {
    
    try {
      // Redirect to the category view if projects are disabled
      if (!VKCSysParameterSerializer.isProjectManagementEnabled())
        return new ActionForward("/showCategory.do", true);
      
      // Cast the action form
      ArchiveProjectForm form = (ArchiveProjectForm)actionForm;
      
      // Retrieve the project
      VKCProject project = (VKCProject)VKCCategorySerializer.retrieveCategory(form.getProjectId());

      // Store project attributes for displaying
      form.setProjectName(project.getName());
           
      // Create the target directory for the ZIP file:
      // Get the ArchiveCategoryPath system parameter; if defined and set, use it
      // as path for the archive. Use the archives folder in WEB-INF as path for the
      // archive otherwise.
      File file = null;
      String path = WebShare.getSysParameterValue("ARCHIVECATEGORY", "ArchiveCategoryPath", "");
      if (!ArchiveProjectForm.isEmpty(path)) {
        file = new File(path);
      } else {
        file = new File(WebShare.getWebApplicationDir(), "WEB-INF/archives");
      }
      File targetDirectory = file.getAbsoluteFile();
      if (!targetDirectory.exists()) {
        targetDirectory.mkdirs();
        targetDirectory.mkdir();
      }  

      // Create the ZIP file and add the categories and files to it
      ResourceInfo resource = new ResourceInfo(form.getResources(), form.getLocale());
      File zipFile = new ArchiveCategory().createZipFile(project, targetDirectory.getAbsolutePath(), null, true, true, true, form.getUser(), resource);

      // Store the filename and size
      form.setArchiveFilename(zipFile.getName());
      form.setFileSize(VKCStringUtils.formatBytes(zipFile.length(), form.getUser().getLanguage().getLanguageId().toString()));
      
      // Delete the project
      VKCCategorySerializer.deleteCategory(form.getUser(), form.getProjectId(), (!WebShare.isTrashEnabled()), null);      
      
      return DEFAULT_FORWARD;
    }
    catch(Exception e) {
      throw new ServletException(e);
    }
  }  
}
