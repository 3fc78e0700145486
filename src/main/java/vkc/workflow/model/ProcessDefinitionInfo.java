package vkc.workflow.model;

/**
 * A process definition of an opened package, as its process manager shows it.
 */
public class ProcessDefinitionInfo {

  private String mgrName = null;
  private String packageId = null;
  private String processDefId = null;
  private String name = null;
  private String description = null;
  private String category = null;
  private boolean enabled;

  public ProcessDefinitionInfo() {
  }

  /** the name of the process manager (pkgId#version#processDefId) */
  public String getMgrName() {
    return mgrName;
  }

  public void setMgrName(String mgrName) {
    this.mgrName = mgrName;
  }

  public String getPackageId() {
    return packageId;
  }

  public void setPackageId(String packageId) {
    this.packageId = packageId;
  }

  public String getProcessDefId() {
    return processDefId;
  }

  public void setProcessDefId(String processDefId) {
    this.processDefId = processDefId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  /** whether processes of this definition may be started */
  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String toString() {
    return new StringBuilder("-----ProcessDefinitionInfo\nmgrName = ").append(mgrName)
        .append("\nname = ").append(name)
        .append("\nenabled = ").append(enabled).toString();
  }
}
