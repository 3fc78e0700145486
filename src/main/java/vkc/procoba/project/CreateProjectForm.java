/*
 * Backs the create-project page. It holds the project's name, description, keywords, an indexed
 * list of new steps, the parent category, the template choice and permission mode, plus navigation
 * ids. Struts resets the form and then fills it, and validate checks only a create submission. The
 * template list is built lazily on first request after a reset, and getPermissionsSettings reads
 * it to decide whether copying permissions from a template is possible. getCatProjectSteps turns
 * the collected steps into step entities numbered by position.
 */
package vkc.procoba.project;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCatProjectStep;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCSubCategory;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.CategoryUtils;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.view.InputFieldConstraints;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.NewProjectStepInfo;
import vkc.view.bean.ProjectTemplateInfo;
import vkc.view.form.DynaForm;

public class CreateProjectForm extends DynaForm {

  public static final int ACTION_CREATE = 1;
  public static final int ACTION_CANCEL = 2;
  public static final int ACTION_INIT = 3;
  public static final int ACTION_NEWSTEP = 4;
  public static final int ACTION_DELETESTEPS = 5;


  /**
   * Id of the "use no template" entry that getTemplateInfos puts first; validate treats a selected
   * id of 0 as no template chosen.
   */
  public static final Integer USENOTEMPLATE_ID = new Integer(0);
  /**
   * Permission modes are kept as strings because they arrive as posted form values and are
   * compared with equals.
   */
  public static final String PERMISSIONS_COPY_FROM_TEMPLATE = "0";
  public static final String PERMISSIONS_COPY_FROM_TARGET = "1";
  public static final String PERMISSIONS_COPY_FROM_DEFAULT = "2";
  
  private String name = "";
  private String description = "";
  private String keywords = "";
  /**
   * Grows on demand through getProjectStep, so its size follows the highest step index posted.
   */
  private List projectSteps = new ArrayList();
  private Integer parentCategoryId = new Integer(1);
  /**
   * A null value means the list has not been built yet. Before the first reset this starts as an
   * empty non-null list, which getTemplateInfos returns unchanged.
   */
  private ArrayList templateInfos = new ArrayList();
  private Integer templateIdSelect = null;
  private String permissionsSettings = PERMISSIONS_COPY_FROM_TEMPLATE;
  private Integer sourcePageId = PageId.CATEGORY_VIEW;
  private Integer targetId = null;
  private Integer subTargetId = null;
  private Integer projectId = null;
  

  /*****************************************************************
  *                     S E T T E R S   &   G E T T E R S
  *****************************************************************/
  public String getName() { return name; }
  public void setName(String value) { name = StringUtils.normalize(value); }
  public List getProjectSteps() { return this.projectSteps; }
  /**
   * Pads the list with empty step beans up to the requested index, so Struts can fill indexed
   * properties in any order. For example, with one step and index 3, three entries are added and
   * the size becomes 4.
   */
  public NewProjectStepInfo getProjectStep(int index) {
    if (index >= this.projectSteps.size()) {
      for (int i = projectSteps.size(); i<=index; i++)
        this.projectSteps.add(new NewProjectStepInfo());
    }
    return (NewProjectStepInfo)projectSteps.get(index);
  }


  /**
   * Resets the object.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // Call the super class
    super.reset(mapping, request);

    // Reset the values
    name = "";
    description = "";
    keywords = "";
    projectSteps = new ArrayList();
    parentCategoryId = new Integer(1);
    // Set to null rather than an empty list so the next getTemplateInfos call rebuilds the list
    // for the current user.
    templateInfos = null;
    templateIdSelect = null;
    permissionsSettings = PERMISSIONS_COPY_FROM_TEMPLATE;
    sourcePageId = PageId.CATEGORY_VIEW;
    targetId = null;
    subTargetId = null;
    projectId = null;
  }


  /**
   * Validates the form and returns an ActionErrors object.
   */
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    // Create the error container
    ActionErrors errors = new ActionErrors();

    try {
      // Checks run only when the create button was pressed; any other submission returns no
      // errors.
      String action = request.getParameter("action.create");

      if (action != null) {

        // Validate the name
        if (getName().length()==0)
          errors.add("name", new ActionError("error.projectmgmt.name"));

        // Check if the label is already contained in one of the subcategories of the
        // target category
        VKCCategory targetCategory = VKCCategorySerializer.retrieveCategory(getParentCategoryId());
        // Rejects a name that already exists among the target category's subcategories.
        if (CategoryUtils.isContained(getName(), targetCategory.getSubCategories()))
          errors.add("name", new ActionError("error.category.name.violation"));
        
        // Copying the permissions from the template requires a template to be chosen
        if (PERMISSIONS_COPY_FROM_TEMPLATE.equals(getPermissionsSettings()) && getTemplateIdSelect().intValue()==0)
        	errors.add("permissionsSettings", new ActionError("error.category.permission.selection"));
        
        // Validate the steps
        for (int i=0; i<projectSteps.size(); i++) {
          NewProjectStepInfo step = (NewProjectStepInfo)projectSteps.get(i);
          // Parsed up front for the range check below, which runs only when both dates are
          // non-null.
          Date sd = DateUtils.parseDate(step.getStartDate());
          Date ed = DateUtils.parseDate(step.getEndDate());
          // Step numbers in error messages are 1-based, so the first step is reported as 1.
          if (isEmpty(step.getActivity()))
            errors.add("steps", new ActionError("error.projectmgmt.steps.noactivity", String.valueOf(i+1)) );
          else if (!isLengthValid(step.getActivity(), "project.steps"))
            errors.add("steps", new ActionError("error.projectmgmt.steps.activity.length", String.valueOf(i+1), InputFieldConstraints.getMaxLength("project.steps")) );
          if (isEmpty(step.getStartDate()))
            errors.add("steps", new ActionError("error.projectmgmt.steps.missing.startdate", String.valueOf(i+1)) );
          else if (!isParsableDate(step.getStartDate()))
            errors.add("steps", new ActionError("error.projectmgmt.steps.invalid.startdate", String.valueOf(i+1)) );
          if (isEmpty(step.getEndDate()))
            errors.add("steps", new ActionError("error.projectmgmt.steps.missing.enddate", String.valueOf(i+1)) );
          else if (!isParsableDate(step.getEndDate()))
            errors.add("steps", new ActionError("error.projectmgmt.steps.invalid.enddate", String.valueOf(i+1)) );
          // Only a strictly earlier end date is an error, so a step may start and end on the same
          // day.
          if (sd!=null && ed!=null && ed.before(sd))
            errors.add("steps", new ActionError("error.projectmgmt.steps.date.range", String.valueOf(i+1)) );
        }
      }
    }
    catch (Exception e) {
      // Any failure, such as a parent category that cannot be retrieved, becomes a general form
      // error instead of propagating.
      VKCLogManager.errorLog(this.getClass().getName(), "1", "", e);
      errors.add("error", new ActionError("error.general", e.getMessage()));
    }

    // Return the error container
    return errors;
  }

  /*****************************************************************
   *                     S E T T E R S   &   G E T T E R S
   *****************************************************************/
  public Integer getParentCategoryId() { return parentCategoryId; }
  public void setParentCategoryId(Integer id) { parentCategoryId = id; }
  public Integer getTemplateIdSelect() { return templateIdSelect; }
  public void setTemplateIdSelect(Integer id) { templateIdSelect = id; }

  public ArrayList getTemplateInfos() throws DBException {
    // Returns the list built earlier, so the database is queried only once between resets.
    if (templateInfos!=null)
      return templateInfos;

    // Initialize the object
    templateInfos = new ArrayList();

    // Check if the user context exists when the "Use no template" is added to the 
    // available templates
    if (getUser()==null)
      return templateInfos;

    // Add the "Use no templates" as first available template
    ProjectTemplateInfo ptiEmpty = new ProjectTemplateInfo();
    // The "no template" entry is inserted at index 0 so it is listed first, ahead of the real
    // templates.
    ptiEmpty.setDescription(getResources().getMessage(getLocale(), "vkc.projectmgmt.usenotemplate"));
    ptiEmpty.setTemplateId(USENOTEMPLATE_ID);
    templateInfos.add(0, ptiEmpty);

    // Get the top project management template category
    Integer rootId = WebShare.getCategorySettings().getProjectManagementTemplateId();
    // A root id of zero or less means no template category is configured, and the list then holds
    // only the "no template" entry.
    VKCCategory templateRootCategory = (rootId.intValue()>0) ? VKCCategorySerializer.retrieveCategory(rootId) : null;

    // Check if there are sub template categories
    if (templateRootCategory != null) {
      // Only subcategories the current user can access become selectable templates, each
      // identified by its subcategory id.
      List templateCategories = templateRootCategory.getAccessibleSubCategories(getUser());
      Iterator iter = templateCategories.iterator();
      while (iter.hasNext()) {
        VKCSubCategory subCat = (VKCSubCategory)iter.next();
        ProjectTemplateInfo pti = new ProjectTemplateInfo();
        pti.setDescription(subCat.getName());
        pti.setTemplateId(subCat.getSubCategoryId());
        templateInfos.add(pti);
      }
    }
    return templateInfos;
  }
  public void setTemplateInfos(ArrayList list) { templateInfos = list; }
  public String getDescription() { return description; }
  public void setDescription(String value) { description = value; }
  public String getKeywords() { return keywords; }

  public void setKeywords(String value) {
    keywords = StringUtils.normalize(value);
  }

  /**
   * This getter has a side effect. When the list holds at most the "no template" entry, template
   * mode is replaced in the field by copying from the target, and that value stays after the call.
   */
  public String getPermissionsSettings() throws DBException {
    // If no templates are available, copy the permissions from the target category
    if (this.getTemplateInfos().size()<=1 && PERMISSIONS_COPY_FROM_TEMPLATE.equals(permissionsSettings))
      this.permissionsSettings = PERMISSIONS_COPY_FROM_TARGET;
    return permissionsSettings;
  }

  public void setPermissionsSettings(String value) {
    permissionsSettings = StringUtils.normalize(value);
  }

  public List getCatProjectSteps() {
    List list = new ArrayList();
    // Each entry's step number comes from its position, so the third entry in the list becomes
    // step 3.
    for (int i=0; projectSteps!=null && i<projectSteps.size(); i++) {
      NewProjectStepInfo info = (NewProjectStepInfo)projectSteps.get(i);
      VKCCatProjectStep step = info.toVKCCatProjectStep();
      step.setStep(new Integer(i+1));
      list.add(step);
    }
    return list;
  }

  public Integer getProjectId() { return projectId; }
  public Integer getSourcePageId() { return sourcePageId; }
  public Integer getSubTargetId() { return subTargetId; }
  public Integer getTargetId() { return targetId; }
  public void setProjectId(Integer id) { projectId = id; }
  public void setSourcePageId(Integer id) { sourcePageId = id; }
  public void setSubTargetId(Integer id) { subTargetId = id; }
  public void setTargetId(Integer id) { targetId = id; }
  /**
   * Returns a boolean indicating whether if the currently selected action is 
   * a "Create New Project" tab is selected or not. If so the method returns
   * true. False otherwise.
   * @return The evaluation result.
   */
  public boolean isCreateNewProjectTabAction() {
    // True only when the page was opened from the project view or the functional view and the
    // parent category is the project management root.
    Integer rootId = WebShare.getCategorySettings().getProjectManagementRootId();
    boolean b1 = getSourcePageId().equals(PageId.PROJECT_VIEW);
    boolean b2 = getSourcePageId().equals(PageId.FUNCTIONAL_VIEW);
    boolean b3 = getParentCategoryId().equals(rootId);
    if ((b1 == true || b2 == true) && b3 == true)
      return true;
    else
      return false;
  }
}
