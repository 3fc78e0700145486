package vkc.workflow.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vkc.workflow.util.WorkflowUtils;

public class PackageInfo {

  private String packageId = null;
  private String path = null;
  private boolean opened;
  private List processDefinitions = null;

  /**
   * adds a process definitions to the package.
   * @param processDefinition ProcessDefinitionInfo
   */
  public void addProcessDefinition(ProcessDefinitionInfo processDefinition) {
    if (processDefinitions == null)
      processDefinitions = new ArrayList();
    processDefinitions.add(processDefinition);
  }

  public String getPackageId() {
    return packageId;
  }

  public void setPackageId(String packageId) {
    this.packageId = packageId;
  }

  /**
   * Returns null until a definition is added or a list is set, so callers must check before
   * iterating.
   */
  public List getProcessDefinitions() {
    return processDefinitions;
  }

  public boolean isOpened() {
    return opened;
  }

  public void setOpened(boolean opened) {
    this.opened = opened;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  /**
   * The caller's list is stored as given, not copied, so later changes to it show up here.
   */
  public void setProcessDefinitions(List processDefinitions) {
    this.processDefinitions = processDefinitions;
  }

  /**
   * checks if the package is enabled.
   * A package is enabled if at least one process definition in the package is enabled.
   * If there are no process definitions, the method returns true!
   * @return true if the package is enabled
   */
  public boolean isEnabled() {
    if (WorkflowUtils.isEmpty(processDefinitions))
      return true;
    for (Iterator iter = processDefinitions.iterator(); iter.hasNext(); ) {
      // The list is raw, so any element that is not a ProcessDefinitionInfo fails this cast.
      ProcessDefinitionInfo definition = (ProcessDefinitionInfo) iter.next();
      if (definition.isEnabled())
        return true;
    }
    return false;
  }
}
