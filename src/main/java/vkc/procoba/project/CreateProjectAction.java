/*
 * Handles the Struts request for creating a project: once project management is confirmed as
 * enabled, the submit button present in the request picks one handler. The step handlers add or
 * remove NewProjectStepInfo entries in the form's step list and redisplay the creation page, so
 * the list persists in the form between requests. The create handler checks the user's rights on
 * the parent category, builds the project from a template or as a plain VKCProject, stores its id
 * in the form, then reuses the cancel handler to redirect to the originating page. Any exception
 * is logged and rethrown as a ServletException.
 */
package vkc.procoba.project;

import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.AclException;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.entities.VKCProject;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.ProjectUtils;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.NewProjectStepInfo;

public class CreateProjectAction extends Action {
  /**
   * The ${template.name} placeholder is left in the path as written, so it is never substituted
   * here.
   */
  private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/procoba/project/CreateProjectTemplate.jsp");
  private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

  public ActionForward execute(ActionMapping mapping, ActionForm f, HttpServletRequest request,
                               HttpServletResponse response) throws ServletException {
    try {
      // Show an info page if projects are disabled
      if (!VKCSysParameterSerializer.isProjectManagementEnabled()) {
        request.setAttribute("vkcinfo", "vkc.info.projectmanagement_disabled");
        return INFO_FORWARD;      
      }
      
      // The cast relies on the mapping binding this action to a CreateProjectForm; any other form
      // type raises a ClassCastException, which the catch below wraps.
      CreateProjectForm form = (CreateProjectForm)f;
      
      // Execute the requested action
      if (request.getParameter("action.new.step")!=null)
        return handleNewStepAction(form, request);
      else if (request.getParameter("action.create")!=null)
        return handleCreateAction(form, request);
      else if (request.getParameter("action.cancel")!=null)
        return handleCancelAction(form, request);
      else if (request.getParameter("action.delete.steps")!=null)
        return handleDeleteStepAction(form, request);
      else if (request.getParameter("action.toggle.tinymcetoolbar")!=null)
        return DEFAULT_FORWARD;
      else
        // Initialize action as default
        return handleInitializeAction(form, request);
    }
    catch(Exception e) {
      // Logs the exception with an empty second argument before rethrowing, so every failure,
      // whether database, ACL or cast, reaches the container as a ServletException.
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      throw new ServletException(e);
    }
  }  
  
  /**
   * Appends an empty step and redisplays the page, so each press of the button adds exactly one
   * new step row.
   */
  private ActionForward handleNewStepAction(CreateProjectForm form, HttpServletRequest request) {
    NewProjectStepInfo step = new NewProjectStepInfo();
    form.getProjectSteps().add(step);
    return DEFAULT_FORWARD;
  }
  
  
  private ActionForward handleDeleteStepAction(CreateProjectForm form, HttpServletRequest request) {
    // Removing through the iterator rather than the list avoids a ConcurrentModificationException
    // while walking the steps; every step marked selected is dropped in one pass.
    for (Iterator iter = form.getProjectSteps().iterator(); iter.hasNext();) {
      NewProjectStepInfo step = (NewProjectStepInfo)iter.next();
      if (step.isSelected())
        iter.remove();
    }
    return DEFAULT_FORWARD;
  }
  
  
  /**
   * Builds a redirect (the true flag) back to the page named by the form's source page id; an
   * unknown source page falls through to the fixed category URL at the end.
   */
  private ActionForward handleCancelAction(CreateProjectForm form, HttpServletRequest request) {
    String forwardURL = "";
    // Check if this is a cancel action from project view
    if (form.getSourcePageId().equals(PageId.PROJECT_VIEW)) {
      // Check if the project management root category has been selected as
      // parent category of the new project
      Integer projectManagementRootId = WebShare.getCategorySettings().getProjectManagementRootId();
      // When the chosen parent is the project management root, the redirect opens the form's own
      // project folder, using the project id as both projectId and subfolderId; otherwise it
      // returns to the target and sub-target the user came from.
      if (form.getParentCategoryId().equals(projectManagementRootId)) {
        forwardURL = new StringBuilder("/projectView.do?viewMode=")
          .append(ProjectViewForm.VIEW_MODE_FOLDER).append("&projectId=")
          .append(form.getProjectId()).append("&subfolderId=").append(form.getProjectId()).toString();
      } else {
        forwardURL = new StringBuilder("/projectView.do?viewMode=")
          .append(ProjectViewForm.VIEW_MODE_FOLDER).append("&projectId=")
          .append(form.getTargetId()).append("&subfolderId=").append(form.getSubTargetId()).toString();
      }
      return new ActionForward(forwardURL, true);
    }
    // Check if this is a cancel action from the functional view
    else if (form.getSourcePageId().equals(PageId.FUNCTIONAL_VIEW)) {
      // Check if the project management root category has been selected as
      // parent category of the new project
      Integer projectManagementRootId = WebShare.getCategorySettings().getProjectManagementRootId();
      if (form.getParentCategoryId().equals(projectManagementRootId)) {
        forwardURL = new StringBuilder("/projectView.do?viewMode=")
          .append(ProjectViewForm.VIEW_MODE_FOLDER).append("&projectId=")
          .append(form.getProjectId()).append("&subfolderId=").append(form.getProjectId()).toString();
      } else {
        // Unlike the project view branch, the non-root case returns to the functional view rather
        // than to a project folder.
        forwardURL = new StringBuilder("/functionalView.do?functionalViewId=")
          .append(form.getTargetId()).append("&subfolderId=").append(form.getSubTargetId()).toString();
      }
      return new ActionForward(forwardURL, true);
    }
    // Check if this is a cancel action from the category view
    else if (form.getSourcePageId().equals(PageId.CATEGORY_VIEW)) {
      // With a target id, it goes back to that category; without one, it opens the parent category
      // and asks the tree view to refresh.
      if (form.getTargetId()!=null) {
        forwardURL = new StringBuilder("/showCategory.do?categoryId=")
          .append(form.getTargetId()).toString();
      } else {
        forwardURL = new StringBuilder("/showCategory.do?categoryId=")
          .append(form.getParentCategoryId()).append("&refreshTreeView=true").toString();
      }
      return new ActionForward(forwardURL, true);
    }
    else // Default
      return new ActionForward("/showCategory.do?categoryId=1&refreshTreeView=true", true);
  }
  
  private ActionForward handleInitializeAction(CreateProjectForm form, HttpServletRequest request) {
    // Return the action forward
    return DEFAULT_FORWARD;
  }
  
  private ActionForward handleCreateAction(CreateProjectForm form, HttpServletRequest request) throws DBException, AclException {
    Integer templateId = form.getTemplateIdSelect();
    VKCCategory targetCategory = VKCCategorySerializer.retrieveCategory(form.getParentCategoryId());
    // Guests are refused outright, and other users need the 'C' permission on the parent
    // category's ACL before anything is created.
    if ((form.getUser().isGuestUser() == false) && PermissionManager.hasPermission(targetCategory.getAcl(), form.getUser(), 'C')) {
      // A null, zero or negative template id takes the plain-project branch below.
      if (templateId != null && templateId.intValue() > 0) {
        // A template is set, so need to use one of the permission setting
        VKCAcl acl = null;
        // The permission setting selects where the ACL is copied from: the default category ACL,
        // the target category or the template category. A setting that matches none of the three
        // leaves acl null when it is passed to createProjectByTemplate.
        if (CreateProjectForm.PERMISSIONS_COPY_FROM_DEFAULT.equals(form.getPermissionsSettings()))
          acl = VKCAclSerializer.getDefaultCatAcl(form.getUser(), targetCategory, true);
        else if (CreateProjectForm.PERMISSIONS_COPY_FROM_TARGET.equals(form.getPermissionsSettings()))
          acl = VKCAclSerializer.getAclByCategoryId(targetCategory.getCategoryId());
        else if (CreateProjectForm.PERMISSIONS_COPY_FROM_TEMPLATE.equals(form.getPermissionsSettings()))
          acl = VKCAclSerializer.getAclByCategoryId(templateId);

        // Set the description
        String description = VKCStringUtils.filterUnicodeChars(form.getDescription());

        // Strip XML entities from description if the TinyMCE toolbar is disabled
        if (!form.isTinyMCECompatible()) {
          // Entities are first decoded to characters, then re-encoded as named entities, so
          // plain-text descriptions are stored in one consistent entity form.
          description = VKCStringUtils.decodeXmlEntities(description);
          description = VKCStringUtils.encodeNamedXmlEntities(description);
        }

        // Create the project
        Integer projectId = ProjectUtils.createProjectByTemplate(
            VKCStringUtils.filterUnicodeChars(form.getName()),
            VKCStringUtils.filterUnicodeChars(form.getKeywords()),
            description, form.getCatProjectSteps(),
            targetCategory.getCategoryId(), templateId, acl, form.getUser());

        // Set the owner permissions of the new project
        VKCCategory category = VKCCategorySerializer.retrieveCategory(projectId);
        // The new project is read back by the id createProjectByTemplate returned, so owner
        // permissions are applied to the stored category rather than to the form data.
        PermissionManager.setCategoriesOwnerPermissions(category,
            new Integer(1), form.getUser().getUserId(),
            form.getUser().getUserId());

        // Store the id of the new project
        form.setProjectId(projectId);
      } else {
        // No template is set, so create a simple project and no template was selected
        VKCProject projectCategory = new VKCProject();
        projectCategory.setParentCategoryId(targetCategory.getCategoryId());
        projectCategory.setCreatorId(form.getUser().getUserId());
        VKCAcl newAcl = null;
        // A setting of "1" copies the target category's ACL; any other value, including null,
        // takes the default category ACL for this user.
        if ("1".equals(form.getPermissionsSettings()))
          newAcl = VKCAclSerializer.getAclByCategoryId(targetCategory.getCategoryId());
        else
          newAcl = VKCAclSerializer.getDefaultCatAcl(form.getUser(), targetCategory,
          true);
        // Owner permissions for the creating user are written into the ACL before it is attached,
        // so the saved project carries them from the start.
        PermissionManager.setCategoryOwnerPermissions(
            new Integer(1), form.getUser().getUserId(), form
            .getUser().getUserId(), newAcl);
        // The id the ACL was loaded with is cleared before it is attached, so the new project does
        // not take over the id of the ACL it was copied from.
        newAcl.setAclId(null);
        projectCategory.setAcl(newAcl);
        projectCategory.setName(VKCStringUtils.filterUnicodeChars(form
            .getName()));

        String description = VKCStringUtils.filterUnicodeChars(form.getDescription());

        // Strip XML entities from description if the TinyMCE toolbar is disabled
        if (!form.isTinyMCECompatible()) {
          description = VKCStringUtils.decodeXmlEntities(description);
          description = VKCStringUtils.encodeNamedXmlEntities(description);
        }

        projectCategory.setDescription(description);
        projectCategory.setKeywordsByString(VKCStringUtils.filterUnicodeChars(form
            .getKeywords()));
        projectCategory.setProjectSteps(form.getCatProjectSteps());
        // The category id is read back from the project object after saving and stored in the form
        // for the redirect.
        VKCCategorySerializer.saveCategory(projectCategory);

        // Store the id of the new project
        form.setProjectId(projectCategory.getCategoryId());
      }
    } else {
      // Return the access denied page
      request.setAttribute("vkcinfo", "category.create.denied");
      // A refused create shows the info page with the denial key, and nothing is created or saved.
      return INFO_FORWARD;
    }
    
    // After a successful create, the cancel handler performs the redirect; since the form now
    // holds the new project id, the root-parent branches lead into the new project.
    return handleCancelAction(form, request);
  }
}
