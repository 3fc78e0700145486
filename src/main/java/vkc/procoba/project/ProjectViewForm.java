/*
 * Backs the Struts project view page: it holds the request parameters for the folder, messages,
 * contacts, new-message and edit-steps tabs, and loads the project, the current subfolder and
 * their documents from the database on first use. Most derived values (project, subfolder,
 * sub-categories, virtual documents, leaders, members) are cached in fields after the first
 * lookup. reset clears them so the next request starts empty. Setters for projectId and
 * subfolderId drop the matching cached entity so the next getter reloads it. validate checks a new
 * message and the edited project steps, and the link getters build URLs that carry the current
 * project and subfolder ids back to the page.
 */
package vkc.procoba.project;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCatProjectStep;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCSubCategory;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentStatusSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.entities.VKCProject;
import vkc.util.DateUtils;
import vkc.util.DocumentUtils;
import vkc.util.ProjectUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryPathNode;
import vkc.util.VKCStringUtils;
import vkc.util.sort.ProjectMessageSortFactory;
import vkc.view.InputFieldConstraints;
import vkc.view.PageId;
import vkc.view.bean.NewProjectStepInfo;
import vkc.view.bean.UserInfo;
import vkc.view.form.BasicActionForm;
import vkc.webdav.WebDavServlet;

/**
 *  View data for project view page
 */
public class ProjectViewForm extends BasicActionForm {

  /**
   * View mode codes are compared by Integer identity-free equals in callers and appended to the
   * link URLs as their numeric text, so changing a value changes the viewMode parameter the page
   * receives.
   */
  public static final Integer VIEW_MODE_FOLDER = new Integer(0);
  public static final Integer VIEW_MODE_MESSAGES = new Integer(2);
  public static final Integer VIEW_MODE_CONTACTS = new Integer(3);
  public static final Integer VIEW_MODE_NEW_MESSAGE = new Integer(4);
  public static final Integer VIEW_MODE_EDIT_STEPS = new Integer(5);

  /**
   * Category and document sort codes are separate number ranges that only need to be unique within
   * their own group; categorySort and documentSort compare them with ==.
   */
  public static final int CATEGORY_SORT_NAME_UP = 1;
  public static final int CATEGORY_SORT_NAME_DOWN = 2;

  /**
   * Each document sort field has an UP (ascending) and a DOWN (descending) code; documentSort
   * picks the comparator by exact match, so a code not listed here leaves no comparator.
   */
  public static final int DOCUMENT_SORT_PUBLISHING_DATE_UP = 1;
  public static final int DOCUMENT_SORT_PUBLISHING_DATE_DOWN = 2;
  public static final int DOCUMENT_SORT_TITLE_UP = 3;
  public static final int DOCUMENT_SORT_TITLE_DOWN = 4;
  public static final int DOCUMENT_SORT_AUTHOR_UP = 5;
  public static final int DOCUMENT_SORT_AUTHOR_DOWN = 6;
  public static final int DOCUMENT_SORT_SIZE_UP = 7;
  public static final int DOCUMENT_SORT_SIZE_DOWN = 8;
  public static final int DOCUMENT_SORT_TYPE_UP = 9;
  public static final int DOCUMENT_SORT_TYPE_DOWN = 10;
  public static final int DOCUMENT_SORT_PUBLISHER_UP = 13;
  public static final int DOCUMENT_SORT_PUBLISHER_DOWN = 14;
  public static final int DOCUMENT_SORT_CREATION_DATE_UP = 15;
  public static final int DOCUMENT_SORT_CREATION_DATE_DOWN = 16;

  /**
   * Defaults here must match those in reset, which restores them for each new request.
   */
  protected boolean reloadTab = false;
  protected Integer categorySortMode = new Integer(CATEGORY_SORT_NAME_UP);
  protected Integer documentSortMode = new Integer(DOCUMENT_SORT_PUBLISHING_DATE_DOWN);

  protected Integer selectedId = null;
  protected Integer projectId = null;

  protected Integer subfolderId = null;
  protected Integer uniqueId = new Integer(0);
  protected Integer viewMode = VIEW_MODE_FOLDER;
  /**
   * Step id arrays are filled by Struts from multi-value request parameters; they start empty
   * rather than null so Arrays.asList and length checks work without null guards.
   */
  protected Integer[] changedStepProcessedIds = new Integer[] {};
  protected Integer[] changedStepCheckedIds = new Integer[] {};
  protected Integer[] selectedIds = new Integer[] {};
  protected Integer[] selectedStepProcessedIds = new Integer[] {};
  protected Integer[] selectedStepEnabledIds = new Integer[] {};
  protected Integer[] selectedStepCheckedIds = new Integer[] {};
  protected Integer[] selectedStepDeleteIds = new Integer[] {};
  protected Integer[] showDocumentDetails = new Integer[] {};

  /**
   * Null means not yet loaded; getAccessibleSubCategories fills and sorts it once.
   */
  protected List accessibleSubCategories = null;
  /**
   * Lazily filled by getDocumentStati; an empty list is treated as not loaded.
   */
  protected List documentStati = new ArrayList();

  /**
   * leaders and members are filled on first access; an empty list is treated as not loaded, so a
   * project with no members is queried again on each call.
   */
  protected List leaders = new ArrayList();
  protected List members = new ArrayList();
  protected List projectStepInfos = new ArrayList();
  /**
   * Null means not yet loaded; getVirtualDocuments caches only a successful load.
   */
  protected List virtualDocuments = null;

  /**
   * Per-step edit values keyed as activityId_<stepId>, startdateId_<stepId> and
   * enddateId_<stepId>, read back in validate.
   */
  protected Map dynaValues = new HashMap();
  protected String newMessage = "";

  protected VKCCategory subfolder = null;
  protected VKCProject project = null;

  public ProjectViewForm() {
   super();
  }


  /**
   * Struts calls reset before populating the form from each request, so every field returns to its
   * initial value and cached entities from a previous request cannot leak into this one.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    super.reset(mapping, request);

    reloadTab = false;
    categorySortMode = new Integer(CATEGORY_SORT_NAME_UP);
    documentSortMode = new Integer(DOCUMENT_SORT_PUBLISHING_DATE_DOWN);

    selectedId = null;
    projectId = null;
    subfolderId = null;
    uniqueId = new Integer(0);
    viewMode = VIEW_MODE_FOLDER;
    changedStepProcessedIds = new Integer[] {};
    changedStepCheckedIds = new Integer[] {};
    selectedIds = new Integer[] {};
    selectedStepProcessedIds = new Integer[] {};
    selectedStepEnabledIds = new Integer[] {};
    selectedStepCheckedIds = new Integer[] {};
    selectedStepDeleteIds = new Integer[] {};
    showDocumentDetails = new Integer[] {};

    accessibleSubCategories = null;
    documentStati = new ArrayList();

    leaders = new ArrayList();
    members = new ArrayList();
    projectStepInfos = new ArrayList();
    virtualDocuments = null;

    dynaValues = new HashMap();
    newMessage = "";

    subfolder = null;
    project = null;
  }


  /**
   * Runs after population; an empty ActionErrors lets the action proceed. Only submits carrying
   * the matching action parameter are checked, so other requests always pass.
   */
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    ActionErrors errors = new ActionErrors();
    try {
      // The message checks run only when the save-message button parameter is present; an empty
      // message is reported before the length check, so only one of the two errors appears.
      if ((request.getParameter("action.save.new.message")) != null) {
        if (isEmpty(getNewMessage())) {
          errors.add("newMessage", new ActionError("project.error.message.empty"));
        }
        else if (!isLengthValid(getNewMessage(), "project.message")) {
            errors.add("newMessage", new ActionError("project.error.message.length", InputFieldConstraints.getMaxLength("project.message")));
        }
      }

      // Step checks require a leader (or admin, see getUserIsLeader); for others the edited steps
      // are not validated here.
      if ((request.getParameter("action.save.edit.steps")) != null && getUserIsLeader()) {
        // Copied into lists so contains can be used to test whether a step id was ticked as
        // processed and as checked.
        List selectedProcessedIds = new ArrayList(Arrays.asList(getSelectedStepProcessedIds()));
        List selectedCheckedIds = new ArrayList(Arrays.asList(getSelectedStepCheckedIds()));

        // Iterates the form-submitted steps (from projectStepInfos, sorted by step number), not
        // the steps stored on the project.
        for (int i=0; i<getProjectSteps().size(); i++) {
          VKCCatProjectStep step = (VKCCatProjectStep)getProjectSteps().get(i);

          String activityId = "activityId_" + step.getCatProjStepId().toString();
          String activity = (String)getDynaValue(activityId);
          String startdateId = "startdateId_" + step.getCatProjStepId().toString();
          String startdate = (String)getDynaValue(startdateId);
          String enddateId = "enddateId_" + step.getCatProjStepId().toString();
          String enddate = (String)getDynaValue(enddateId);

          // A date that does not parse comes back null and is reported the same as a missing one.
          Date sd = DateUtils.parseDate(startdate);
          Date ed = DateUtils.parseDate(enddate);

          // Each error key includes the step id so the page can show the message next to that
          // step's field; the message argument is the step number.
          if (isEmpty(activity)) {
            errors.add(activityId, new ActionError("project.error.edit.steps.empty", step.getStep().toString()));
          } else if (!isLengthValid(activity, "project.steps")) {
              errors.add(activityId, new ActionError("project.error.edit.steps.length", step.getStep().toString(), InputFieldConstraints.getMaxLength("project.steps")));
          }

          if (isEmpty(startdate) || sd == null) {
            errors.add(startdateId, new ActionError("project.error.edit.steps.startDate", step.getStep().toString()));
          }

          if (isEmpty(enddate) || ed == null) {
            errors.add(enddateId, new ActionError("project.error.edit.steps.endDate", step.getStep().toString()));
          }

          // The range check only runs when both dates parsed, so an unparseable date yields its
          // own error but no range error; an end date one day before the start date gives one
          // range error.
          if (sd != null && ed != null && ed.before(sd)) {
              errors.add("rangeId_" + step.getCatProjStepId().toString(), new ActionError("project.error.edit.steps.date.range", step.getStep().toString()));
          }

          // The processor/checker conflict is only checked when the step is ticked for both
          // processing and checking.
          if(selectedProcessedIds.contains(step.getCatProjStepId()) &&
             selectedCheckedIds.contains(step.getCatProjStepId())) {
            // With both ids positive, the step is rejected if the same id appears as processor and
            // checker.
            if(step.getProcessorId().intValue() > 0 && step.getCheckerId().intValue() > 0){
              if(step.getProcessorId().equals(step.getCheckerId())){
                errors.add("sameProcessorCheckerId_" + step.getCatProjStepId().toString(),
                           new ActionError("project.error.edit.steps.sameprocessorchecker", step.getStep().toString()));
              }
            } else if(step.getProcessorId().intValue() <= 0 && step.getCheckerId().intValue() > 0){
              if(step.getCheckerId().equals(getUser().getUserId())){
                errors.add("sameProcessorCheckerId_" + step.getCatProjStepId().toString(),
                           new ActionError("project.error.edit.steps.sameprocessorchecker", step.getStep().toString()));
              }
            } else if(step.getProcessorId().intValue() > 0 && step.getCheckerId().intValue() <= 0){
              if(step.getProcessorId().equals(getUser().getUserId())){
                errors.add("sameProcessorCheckerId_" + step.getCatProjStepId().toString(),
                           new ActionError("project.error.edit.steps.sameprocessorchecker", step.getStep().toString()));
              }
            } else {
              errors.add("sameProcessorCheckerId_" + step.getCatProjStepId().toString(),
                           new ActionError("project.error.edit.steps.sameprocessorchecker", step.getStep().toString()));
            }
          }
        }
      }
    }
    catch(Exception e) {
      VKCLogManager.errorLog(this.getClass().getName(), "1", "", e);
      errors.add("error", new ActionError("error.general", e.getMessage()));
    }
    return errors;
  }

  public Integer getSelectedId() {
    return selectedId;
  }

  public Integer[] getSelectedIds() {
    return selectedIds;
  }

  public void setSelectedId(Integer i) {
    this.selectedId = i;
  }

  public void setSelectedIds(Integer[] integers) {
    this.selectedIds = integers;
  }

  public Integer getViewMode() {
    return viewMode;
  }

  public void setViewMode(Integer i) {
    // A null view mode falls back to the folder tab so the page always has a tab to render.
    this.viewMode = i == null ? VIEW_MODE_FOLDER : i;
  }

  public String getNewMessage() {
    return this.newMessage;
  }

  public void setNewMessage(String s) {
    // The message is normalized on input, so validate checks the normalized text.
    this.newMessage = StringUtils.normalize(s);
  }

  /**
   * Loads the project's members once and removes every entry that is also in the leader list, so
   * leaders are shown only under leaders.
   */
  public List getMembers() throws DBException
  {
    if ( members.size()==0) {
      members = getProject().getMembers();
      members.removeAll(getProject().getLeaders());
    }
    return members;
  }

  public List getLeaders() throws DBException
  {
    if ( leaders.size()==0) {
      leaders = getProject().getLeaders();
    }
    return leaders;
  }

  /**
   * Walks the subfolder's absolute path from the root and removes nodes until the node whose id
   * equals projectId; for a path root > A > project 7 > sub, the result is project 7 > sub. If no
   * node matches, every node is removed and the list is empty.
   */
  public List getCurrentProjectPath() throws DBException {
    if ( getSubfolder() != null ) {
      List cpp = getSubfolder().getAbsPathDescr().getPathNodes();
      // KEINE Kategorie-Pfad anzeigen, sondern nur Projektpfad
      for ( Iterator iter = cpp.iterator(); iter.hasNext(); ) {
        VKCCategoryPathNode node = (VKCCategoryPathNode)iter.next();
        if ( node.getPathId().equals(this.getProjectId()) ) break;
        iter.remove();
      }
      return cpp;
    }
    else return new ArrayList();
  }


  //**** view links ****

  public String getExternalContacts() throws DBException {
    // Passes the project's external contacts through the Unicode character filter before display;
    // requires the project to exist.
    return VKCStringUtils.filterUnicodeChars(getProject().getExternalContacts());
  }

  /**
   * Folder link carries only the project id; the other tab links also carry subfolderId, where a
   * null id is appended as the text null.
   */
  public String getProjectFolderViewLink() {
  	return new StringBuilder("/projectView.do?viewMode=").append(VIEW_MODE_FOLDER).append("&projectId=").append(getProjectId()).toString();
  }

  public String getProjectMessagesViewLink() {
    return new StringBuilder("/projectView.do?viewMode=").append(VIEW_MODE_MESSAGES).append("&projectId=").append(getProjectId()).append("&subfolderId=").append(getSubfolderId()).toString();
  }

  public String getProjectContactsViewLink() {
    return new StringBuilder("/projectView.do?viewMode=").append(VIEW_MODE_CONTACTS).append("&projectId=").append(getProjectId()).append("&subfolderId=").append(getSubfolderId()).toString();
  }

  public String getProjectEditStepsViewLink() {
    return new StringBuilder("/projectView.do?viewMode=").append(VIEW_MODE_EDIT_STEPS).append("&projectId=").append(getProjectId()).append("&subfolderId=").append(getSubfolderId()).toString();
  }

  /**
   * The sub-target is the subfolder when one is set, otherwise the project itself; the same
   * fallback is repeated in the link getters below.
   */
  public String getNewDocumentLink() {
  	Integer subTargetId = null;
  	if(getSubfolderId() == null) {
  		subTargetId = getProjectId();
  	}
  	else {
  		subTargetId = getSubfolderId();
  	}
    return new StringBuilder("/newDocument.do?sourcePageId=").append(PageId.PROJECT_VIEW).append("&targetId=").append(getProjectId()).append("&subTargetId=").append(subTargetId).append("&categoryId=").append(getSubfolderId()).toString();
  }

  public String getNewDocumentVersionLink() {
  	Integer subTargetId = null;
  	if(getSubfolderId() == null) {
  		subTargetId = getProjectId();
  	}
  	else {
  		subTargetId = getSubfolderId();
  	}
    return new StringBuilder("/newDocumentVersion.do?sourcePageId=").append(PageId.PROJECT_VIEW).append("&targetId=").append(getProjectId()).append("&subTargetId=").append(subTargetId).toString();
  }

  public String getShowDocumentVersionsLink() {
  	Integer subTargetId = null;
  	if(getSubfolderId() == null) {
  		subTargetId = getProjectId();
  	}
  	else {
  		subTargetId = getSubfolderId();
  	}
    return new StringBuilder("/showDocumentVersions.do?sourcePageId=").append(PageId.PROJECT_VIEW).append("&targetId=").append(getProjectId()).append("&subTargetId=").append(subTargetId).toString();
  }

  public String getDeleteCategoryLink() {
    return new StringBuilder("/projectView.do?viewMode=").append(VIEW_MODE_FOLDER).append("&projectId=").append(getProjectId()).append("&subfolderId=").append(getSubfolderId()).append("&action.delete.subfolder=true").toString();
  }

  /**
   * Requires a subfolder that resolves, since its category id becomes the parent of the new
   * category and the new category is told to copy the parent's access list.
   */
  public String getCreateCategoryLink() throws DBException {
    Integer subTargetId = null;
    if(getSubfolderId() == null) {
      subTargetId = getProjectId();
    }
    else {
      subTargetId = getSubfolderId();
    }
    return new StringBuilder("/createCategory.do?sourcePageId=").append(PageId.PROJECT_VIEW).append("&targetId=").append(getProjectId()).append("&subTargetId=").append(subTargetId).append("&parentCategoryId=").append(getSubfolder().getCategoryId()).append("&validate=false").append("&copyParentAcl=true").toString();
  }

  /**
   * Same parameters as the create-category link but targets the project creation page, so the new
   * project is placed under the current subfolder.
   */
  public String getCreateProjectLink() throws DBException {
    Integer subTargetId = null;
    if(getSubfolderId() == null) {
      subTargetId = getProjectId();
    }
    else {
      subTargetId = getSubfolderId();
    }
    return new StringBuilder("/createProject.do?sourcePageId=").append(PageId.PROJECT_VIEW).append("&targetId=").append(getProjectId()).append("&subTargetId=").append(subTargetId).append("&parentCategoryId=").append(getSubfolder().getCategoryId()).append("&validate=false").append("&copyParentAcl=true").toString();
  }

  /**
   * Requires a resolvable subfolder; its category id selects the category to edit.
   */
  public String getEditCategoryLink() throws DBException {
    Integer subTargetId = null;
    if(getSubfolderId() == null) {
      subTargetId = getProjectId();
    }
    else {
      subTargetId = getSubfolderId();
    }
    return new StringBuilder("/editCategory.do?sourcePageId=").append(PageId.PROJECT_VIEW).append("&targetId=").append(getProjectId()).append("&subTargetId=").append(subTargetId).append("&categoryId=").append(getSubfolder().getCategoryId()).append("&validate=false").toString();
  }

  /**
   * The init flag asks the ACL editor to start from the stored access list of the current
   * subfolder.
   */
  public String getEditAclLink() throws DBException {
    Integer subTargetId = null;
    if(getSubfolderId() == null) {
      subTargetId = getProjectId();
    }
    else {
      subTargetId = getSubfolderId();
    }
    return new StringBuilder("/editCategoryAcl.do?sourcePageId=").append(PageId.PROJECT_VIEW).append("&targetId=").append(getProjectId()).append("&subTargetId=").append(subTargetId).append("&categoryId=").append(getSubfolder().getCategoryId()).append("&init=true").toString();
  }

  /**
   * Same target as the ACL editor link, but to the display page and with ownWindow=false.
   */
  public String getDisplayAclLink() throws DBException {
    Integer subTargetId = null;
    if(getSubfolderId() == null) {
      subTargetId = getProjectId();
    }
    else {
      subTargetId = getSubfolderId();
    }
    return new StringBuilder("/displayAcl.do?sourcePageId=").append(PageId.PROJECT_VIEW).append("&targetId=").append(getProjectId()).append("&subTargetId=").append(subTargetId).append("&categoryId=").append(getSubfolder().getCategoryId()).append("&init=true").append("&ownWindow=false").toString();
  }

  /**
   * Requires a resolvable subfolder for the category id passed to the editor.
   */
  public String getEditDocumentLink() throws DBException {
    Integer subTargetId = null;
    if(getSubfolderId() == null) {
      subTargetId = getProjectId();
    }
    else {
      subTargetId = getSubfolderId();
    }
    return new StringBuilder("/editDocument.do?sourcePageId=").append(PageId.PROJECT_VIEW).append("&targetId=").append(getProjectId()).append("&subTargetId=").append(subTargetId).append("&categoryId=").append(getSubfolder().getCategoryId()).append("&init=true").toString();
  }

  public Integer[] getSelectedStepProcessedIds() {
    return selectedStepProcessedIds;
  }

  public void setSelectedStepProcessedIds(Integer[] integers) {
    this.selectedStepProcessedIds = integers;
  }

  public Integer[] getSelectedStepEnabledIds() {
    return selectedStepEnabledIds;
  }

  public void setSelectedStepEnabledIds(Integer[] integers) {
    this.selectedStepEnabledIds = integers;
  }

  public Integer[] getSelectedStepCheckedIds() {
    return selectedStepCheckedIds;
  }

  public void setSelectedStepCheckedIds(Integer[] integers) {
    this.selectedStepCheckedIds = integers;
  }

  public Integer[] getChangedStepProcessedIds() {
    return changedStepProcessedIds;
  }

  public void setChangedStepProcessedIds(Integer[] integers) {
    this.changedStepProcessedIds = integers;
  }

  public Integer[] getChangedStepCheckedIds() {
    return changedStepCheckedIds;
  }

  public void setChangedStepCheckedIds(Integer[] integers) {
    this.changedStepCheckedIds = integers;
  }

  /**
   * Dynamic values back map-style form fields; Struts stores each submitted step field under its
   * full key name here.
   */
  public void setDynaValue(String name, Object value) {
    dynaValues.put(name, value);
  }

  public Object getDynaValue(String name) {
    return dynaValues.get(name);
  }

  public Object removeDynaValue(String name) {
    return dynaValues.remove(name);
  }

  public Iterator getDynaKeys() {
    return dynaValues.keySet().iterator();
  }

  public void clearDynaValues() {
    dynaValues.clear();
  }

  //**** various calculated values ****
  public int getActiveProjectStepsSize() throws DBException {
    int count = 0;
    for(int i = 0; i < getProject().getProjectSteps().size(); i++) {
      VKCCatProjectStep step = (VKCCatProjectStep)getProject().getProjectSteps().get(i);
      if(step.isEnabled()) {
        count = count + 1;
      }
    }
    return count;
  }

  /**
   * Counts steps reported as running, regardless of whether they are enabled.
   */
  public int getActiveProjectStepsRunningSize() throws DBException {
	int count = 0;
	for(int i = 0; i < getProject().getProjectSteps().size(); i++) {
	  VKCCatProjectStep step = (VKCCatProjectStep)getProject().getProjectSteps().get(i);
	  if(step.isStepRunning()) {
		count = count + 1;
	  }
	}
	return count;
  }

  /**
   * A step counts only when it is both processed and enabled, so processed but disabled steps are
   * excluded.
   */
  public int getActiveProjectStepsProcessedSize() throws DBException {
    int count = 0;
    for(int i = 0; i < getProject().getProjectSteps().size(); i++) {
      VKCCatProjectStep step = (VKCCatProjectStep)getProject().getProjectSteps().get(i);
      if(step.isProcessed() && step.isEnabled()) {
        count = count + 1;
      }
    }
    return count;
  }

  /**
   * Counts steps reported as checked, regardless of the enabled flag.
   */
  public int getActiveProjectStepsCheckedSize() throws DBException {
    int count = 0;
    for(int i = 0; i < getProject().getProjectSteps().size(); i++) {
      VKCCatProjectStep step = (VKCCatProjectStep)getProject().getProjectSteps().get(i);
      if(step.isStepChecked()) {
        count = count + 1;
      }
    }
    return count;
  }

  public UserInfo getUserInfo() throws DBException {
    // Looks up a fresh user info record from the database on each call.
    return VKCUserSerializer.retrieveUserInfo(getUser().getUserId());
  }

  public String getCurrentTimeString() {
    return DateUtils.getDD_MM_YYYY(new Date(System.currentTimeMillis()));
  }

  /**
   * True when the given step id is among the submitted ids; the int is boxed so List.contains
   * compares by value. The empty-array branch returns false without building a list.
   */
  public boolean getChangedProcessId(int index) {
    if(getChangedStepProcessedIds().length == 0) {
      return false;
    }
    else {
      List ids = Arrays.asList(getChangedStepProcessedIds());
      return ids.contains(new Integer(index));
    }
  }

  /**
   * Same lookup as getChangedProcessId, against the ids ticked as processed.
   */
  public boolean getSelectedProcessId(int index) {
    if(getSelectedStepProcessedIds().length == 0) {
      return false;
    }
    else {
      List ids = Arrays.asList(getSelectedStepProcessedIds());
      return ids.contains(new Integer(index));
    }
  }

  /**
   * Same lookup against the step ids whose checker was changed.
   */
  public boolean getChangedCheckerId(int index) {
    if(getChangedStepCheckedIds().length == 0) {
      return false;
    }
    else {
      List ids = Arrays.asList(getChangedStepCheckedIds());
      return ids.contains(new Integer(index));
    }
  }

  /**
   * Same lookup against the step ids ticked as checked.
   */
  public boolean getSelectedCheckerId(int index) {
    if(getSelectedStepCheckedIds().length == 0) {
      return false;
    }
    else {
      List ids = Arrays.asList(getSelectedStepCheckedIds());
      return ids.contains(new Integer(index));
    }
  }

  public Integer getProjectId() {
    return projectId;
  }

  /**
   * Clearing the cached project forces getProject to load the new id on next use.
   */
  public void setProjectId(Integer i) {
    this.projectId = i;
    this.project = null;
  }

  /**
   * Loads the category with projectId and keeps it only if it is a VKCProject not flagged as
   * deleted. A missing, non-project or deleted category leaves the cache null, so every later call
   * queries again and returns null.
   */
  public VKCProject getProject() throws DBException
  {
     if ( project == null ) {
         VKCCategory category = VKCCategorySerializer.retrieveCategory(this.getProjectId());
         if ( category != null && category instanceof VKCProject ) {
            this.project = (VKCProject)category;
            if(this.project.getFlag().equals(VKCCategory.FLAG_DELETED)) {
              this.project = null;
            }
         }
     }
     return this.project;
  }

  /**
   * Not cached: each call queries the messages visible to the current user and sorts them; without
   * a user or project it returns a new empty list.
   */
  public List getProjectMessages() throws DBException
  {
    if (getUser() == null || getProject() == null) return new ArrayList();
  	List messages = ProjectUtils.retrieveProjectMessages(getProjectId(), getUser().getUserId());
    ProjectMessageSortFactory.sort(messages, 2);
  	return messages;
  }

  /**
   * Returns at most the first five sorted messages; for eight messages, entries 0 to 4 are
   * returned as a subList view.
   */
  public List getMostRecentMessages() throws DBException {
  	List messages = getProjectMessages();
  	if(messages.size() > 5) {
  	  return getProjectMessages().subList(0, 5);
  	}
  	else {
  	  return messages;
  	}
  }

  /**
   * Builds step entities from the submitted step infos and sorts them by ascending step number;
   * equal step numbers keep their list order because Collections.sort is stable. Each info entry
   * must be non-null for the conversion.
   */
  public List getProjectSteps() {
    List projectSteps = new ArrayList();
    List projectStepInfos = getProjectStepInfos();

    for(int i = 0; i < projectStepInfos.size(); i++) {
      NewProjectStepInfo step = (NewProjectStepInfo)projectStepInfos.get(i);
      projectSteps.add(step.toVKCCatProjectStep());
    }
    Comparator c = new Comparator() {
      public int compare(Object o1, Object o2) {
        VKCCatProjectStep s1 = (VKCCatProjectStep)o1;
        VKCCatProjectStep s2 = (VKCCatProjectStep)o2;

        return s1.getStep().intValue() > s2.getStep().intValue() ? 1
            : (s1.getStep().intValue() < s2.getStep().intValue() ? -1 : 0);
      }
    };
    Collections.sort(projectSteps, c);
    return projectSteps;
  }

  /**
   * Counts the steps stored on the project, which can differ from the number of submitted step
   * infos.
   */
  public Integer getProjectStepsSize() throws DBException {
    return new Integer(getProject().getProjectSteps().size());
  }

  public void reloadProject() {
    project = null;
  }

  public Integer getSubfolderId() {
    return subfolderId;
  }

  /**
   * Clearing the cached subfolder forces a reload; sub-category and virtual document caches are
   * left as they are and are only cleared by reset.
   */
  public void setSubfolderId(Integer i) {
    this.subfolderId = i;
    subfolder = null;
  }

  /**
   * Caches the category for subfolderId; a null result is not kept, so an unknown id is queried
   * again on each call.
   */
  public VKCCategory getSubfolder() throws DBException
  {
     if ( subfolder == null ) {
        this.subfolder = VKCCategorySerializer.retrieveCategory(this.getSubfolderId());
     }
     return this.subfolder;
  }

  public void reloadSubfolder() {
    subfolder = null;
  }

  /**
   * Loads the sub-categories the current user can access and sorts them once by categorySortMode;
   * without a subfolder an empty list is cached. Sorting needs a logged-in user for the collation
   * locale.
   */
  public List getAccessibleSubCategories() throws DBException
  {
    if ( accessibleSubCategories == null ) {
      if ( getSubfolder() == null ) accessibleSubCategories = new ArrayList();
      else {
        accessibleSubCategories = getSubfolder().getAccessibleSubCategories(this.getUser());
        categorySort(accessibleSubCategories, this.getCategorySortMode());
      }
    }
    return accessibleSubCategories;
  }

  /**
   * Admins count as leaders; otherwise the user must appear in the project's leader list, matched
   * through a UserInfo built from the user id. Without a project or user the answer is false.
   */
  public boolean getUserIsLeader() throws DBException
  {
    if(getProject() != null && getUser() != null) {
      if(getUser().getHasAdminPrivileges() || getProject().getLeaders().contains(new UserInfo(getUser().getUserId()))) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

  /**
   * Same rule as getUserIsLeader, checked against the full member list.
   */
  public boolean getUserIsMember() throws DBException
  {
    if(getProject() != null && getUser() != null) {
      if(getUser().getHasAdminPrivileges() || getProject().getMembers().contains(new UserInfo(getUser().getUserId()))) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

  /**
   * Grants write access to leaders and admins first, then to users the project lists with the w
   * right.
   */
  public boolean getUserHasWritePermission() throws DBException
  {
    if(getProject() == null || getUser() == null) {
      return false;
    }
    if(getUserIsLeader()) {
      return true;
    }
    if(getUser().getHasAdminPrivileges()) {
      return true;
    }
    else {
      List users = VKCUserSerializer.retrieveUserInfos(getProject(), "w");
      return users.contains(new UserInfo(getUser().getUserId()));
    }
  }

  /**
   * Falls back to the default template folder when no user is logged in.
   */
  public String getTemplatePath() {
    if ( getUser() == null ) return "/templates/default";
    else return new StringBuilder("/templates/").append(getUser().getTemplate().getName()).toString();
  }

  /**
   * Reloads when the cached list is null or empty, so an empty result from the serializer is
   * fetched again on each call.
   */
  public List getDocumentStati() {
    if ( this.documentStati == null || this.documentStati.size() == 0 )
    {
      this.documentStati = VKCDocumentStatusSerializer.getDocumentStati();
    }
    return this.documentStati;
  }

  /**
   * Loads and sorts once when both subfolder and user exist; otherwise a new empty list is
   * returned and nothing is cached, so a later call can still load.
   */
  public List getVirtualDocuments() throws DBException
  {
    if ( virtualDocuments == null ) {
      if ( getSubfolder() != null && getUser() != null ) {
        this.virtualDocuments = DocumentUtils.getVirtualDocuments(this.getSubfolderId(), this.getUser());
        documentSort(this.virtualDocuments, this.getDocumentSortMode());
        return this.virtualDocuments;
      }
      else return new ArrayList();
    }
    return virtualDocuments;
  }

  public Integer getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(Integer i) {
    this.uniqueId = i;
  }

  public List getProjectStepInfos() {
    return projectStepInfos;
  }

  /**
   * Indexed getter used by Struts when populating nested fields such as
   * projectStepInfo[3].activity. A null slot inside the list is filled with a new info; an index
   * past the end grows the list first.
   */
  public NewProjectStepInfo getProjectStepInfo(int index) {
    NewProjectStepInfo step;
    if(projectStepInfos.size() > 0 && projectStepInfos.size() > index) {
      if(projectStepInfos.get(index) == null){
        step = new NewProjectStepInfo();
        projectStepInfos.set(index, step);
      }
      return (NewProjectStepInfo)projectStepInfos.get(index);
    }
    else {
      // grow the list so that the requested index exists
      step = new NewProjectStepInfo();
      List list;
      if(projectStepInfos.size() == 0) {
        list = new ArrayList(index+1);
        for(int i=0; i< index+1; i++) {
          list.add(null);
        }
        projectStepInfos = list;
      }
      else {
        list = new ArrayList(index+1);
        for(int i=0; i< index+1; i++) {
          list.add(null);
        }
        for(int i=0; i<projectStepInfos.size(); i++) {
          if(projectStepInfos.get(i) != null) {
            list.set(i, projectStepInfos.get(i));
          }
        }
        projectStepInfos = list;
      }
      projectStepInfos.set(index, step);
      return step;
    }
  }

  /**
   * List.add inserts at the index and shifts later entries up by one instead of replacing the
   * entry there.
   */
  public void setProjectStepInfo(int index, NewProjectStepInfo step) {
    projectStepInfos.add(index, step);
  }

  public Integer[] getSelectedStepDeleteIds() {
    return selectedStepDeleteIds;
  }

  public void setSelectedStepDeleteIds(Integer[] integers) {
    this.selectedStepDeleteIds = integers;
  }

  public Integer[] getShowDocumentDetails() {
    return showDocumentDetails;
  }

  public void setShowDocumentDetails(Integer[] integers) {
    this.showDocumentDetails = integers;
  }

  /**
   * True when document id i was submitted in showDocumentDetails, boxing i so contains compares by
   * value.
   */
  public boolean getShowDocDetails(int i) {
    List ids = Arrays.asList(getShowDocumentDetails());
    return ids.contains(new Integer(i));
  }

  //**** sorting ****

  private void categorySort(List categories, Integer sortMode) {
    int mode = sortMode.intValue();
    Comparator c = null;
    final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());

    if(mode == CATEGORY_SORT_NAME_UP) {
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCSubCategory s1 = (VKCSubCategory)o1;
          VKCSubCategory s2 = (VKCSubCategory)o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(s1.getName()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(s2.getName()));
          return key1.compareTo(key2);
        }
      };
    }
    else if (mode == CATEGORY_SORT_NAME_DOWN) {
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCSubCategory s1 = (VKCSubCategory)o1;
          VKCSubCategory s2 = (VKCSubCategory)o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(s1.getName()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(s2.getName()));
          return key2.compareTo(key1);
        }
      };
    }
    Collections.sort(categories, c);
  }

  /**
   * Same approach as categorySort for the text fields; dates and sizes compare directly. An
   * unknown mode leaves the comparator null and falls back to natural ordering.
   */
  private void documentSort(List documents, Integer sortMode) {
    int mode = sortMode.intValue();
    Comparator c = null;
    final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());

    // Publishing date comparators call compareTo on the date directly, so every document needs a
    // non-null publishing date.
    if(mode == DOCUMENT_SORT_PUBLISHING_DATE_UP) {
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;

          return d1.getPublished().compareTo(d2.getPublished());
        }
      };
    }
    else if(mode == DOCUMENT_SORT_PUBLISHING_DATE_DOWN){
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;

          return d2.getPublished().compareTo(d1.getPublished());
        }
      };
    }
    else if(mode == DOCUMENT_SORT_CREATION_DATE_UP) {
      // Creation dates may be null: two nulls compare equal, and a null always sorts after a
      // non-null date in this ascending order.
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;

          if(d1.getCreationDate() != null && d2.getCreationDate() != null)
            return d1.getCreationDate().compareTo(d2.getCreationDate());
          else if(d1.getCreationDate() == null && d2.getCreationDate() == null)
            return 0;
          else
            return d1.getCreationDate() == null ? 1 : -1;
        }
      };
    }
    else if(mode == DOCUMENT_SORT_CREATION_DATE_DOWN){
      // Only the non-null comparison is reversed here; documents without a creation date still
      // sort last.
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;

          if(d1.getCreationDate() != null && d2.getCreationDate() != null)
            return d2.getCreationDate().compareTo(d1.getCreationDate());
          else if(d1.getCreationDate() == null && d2.getCreationDate() == null)
            return 0;
          else
            return d1.getCreationDate() == null ? 1 : -1;
        }
      };
    }
    else if(mode == DOCUMENT_SORT_TITLE_UP) {
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getTitle()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getTitle()));
          return key1.compareTo(key2);
        }
      };
    }
    else if (mode == DOCUMENT_SORT_TITLE_DOWN) {
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getTitle()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getTitle()));
          return key2.compareTo(key1);
        }
      };
    }
    else if(mode == DOCUMENT_SORT_AUTHOR_UP) {
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getAuthorName()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getAuthorName()));
          return key1.compareTo(key2);
        }
      };
    }
    else if(mode == DOCUMENT_SORT_AUTHOR_DOWN){
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getAuthorName()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getAuthorName()));
          return key2.compareTo(key1);
        }
      };
    }
    else if(mode == DOCUMENT_SORT_PUBLISHER_UP) {
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getPublisherName()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getPublisherName()));
          return key1.compareTo(key2);
        }
      };
    }
    else if(mode == DOCUMENT_SORT_PUBLISHER_DOWN){
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getPublisherName()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getPublisherName()));
          return key2.compareTo(key1);
        }
      };
    }
    else if(mode == DOCUMENT_SORT_SIZE_UP) {
      // Compares sizes as longs with explicit branches rather than subtraction, which could
      // overflow when converted to an int result.
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;

          return d1.getDocSize().longValue() > d2.getDocSize().longValue() ? 1
              : (d1.getDocSize().longValue() < d2.getDocSize().longValue() ? -1 : 0);
        }
      };
    }
    else if(mode == DOCUMENT_SORT_SIZE_DOWN){
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;

          return d1.getDocSize().longValue() < d2.getDocSize().longValue() ? 1
              : (d1.getDocSize().longValue() > d2.getDocSize().longValue() ? -1 : 0);
        }
      };
    }
    else if(mode == DOCUMENT_SORT_TYPE_UP) {
      // Document type sorts by file extension text, collated like the other text fields.
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getDocumentType().getExtension()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getDocumentType().getExtension()));
          return key1.compareTo(key2);
        }
      };
    }
    else if(mode == DOCUMENT_SORT_TYPE_DOWN){
      c = new Comparator() {
        public int compare(Object o1, Object o2) {
          VKCDocument d1 = (VKCDocument)o1;
          VKCDocument d2 = (VKCDocument)o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getDocumentType().getExtension()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getDocumentType().getExtension()));
          return key2.compareTo(key1);
        }
      };
    }
    Collections.sort(documents, c);
  }

  /**
   * Not cached: fetches the subfolder's documents on each call and sorts them by documentSortMode;
   * requires a resolvable subfolder and a user.
   */
  public List getDocuments() throws DBException {
    List documents = getSubfolder().getDocuments();
    documentSort(documents, getDocumentSortMode());
    return documents;
  }

  /**
   * True when the subfolder has real documents or the user has virtual documents there; requires a
   * resolvable subfolder.
   */
  public boolean getHasDocuments() throws DBException {
    if(getSubfolder().getDocuments().isEmpty() && getVirtualDocuments().isEmpty()) {
      return false;
    }
    else {
      return true;
    }
  }

  public Integer getCategorySortMode() {
    return categorySortMode;
  }

  public void setCategorySortMode(Integer i) {
    this.categorySortMode = i;
  }

  public Integer getDocumentSortMode() {
    return documentSortMode;
  }

  public void setDocumentSortMode(Integer i) {
    this.documentSortMode = i;
  }

  /**
   * The project root is shown when the subfolder id equals the project id; projectId must be set,
   * or equals is called on null.
   */
  public boolean isProjectRoot() {
    if(getProjectId().equals(getSubfolderId())) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean getReloadTab() {
    return reloadTab;
  }

  public void setReloadTab(boolean reload) {
    this.reloadTab = reload;
  }

  /**
   * documentId must be numeric text, since it is parsed into an Integer. Returns a localized
   * message naming the user holding the WebDAV lock, or an empty string when the document is not
   * locked.
   */
  public String getLockUserInfo(String documentId) {
    String lockUser = WebDavServlet.getLockUserName(new Integer(documentId));
    if(lockUser != null) {
      return getResources().getMessage(getLocale(), "vkc.string.lockUserInfo", lockUser);
    }
    else {
      return "";
    }
  }
}
