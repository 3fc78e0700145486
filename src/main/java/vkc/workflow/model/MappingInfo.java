/*
 * Holds one mapping from a workflow participant, identified by package, process definition and
 * participant id, to a user or a group, plus a flag recording whether the mapping is for a group
 * user. Instances start with every string field null and are filled through setters, with
 * getEmptyMappings producing ready-to-fill arrays.
 */
package vkc.workflow.model;

public class MappingInfo {

  private String pkgId = null;
  private String procDefId = null;
  private String participantId = null;
  private String participantName = null;
  private boolean groupUser;
  private String user = null;
  private String group = null;

  public MappingInfo() {
  }

  public String getParticipantId() {
    return participantId;
  }

  public void setParticipantId(String participantId) {
    this.participantId = participantId;
  }

  public String getProcDefId() {
    return procDefId;
  }

  public void setProcDefId(String defId) {
    procDefId = defId;
  }

  public String getPkgId() {
    return pkgId;
  }

  public void setPkgId(String pkgId) {
    this.pkgId = pkgId;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  /**
   * The text lists procDefId, participantId, participantName, user and group; pkgId and the
   * groupUser flag are left out.
   */
  public String toString() {
    return new StringBuilder(
        "-----MappingInfo\n")
        .append("procDefId = ").append(procDefId)
        .append("\nparticipantId = ").append(participantId)
        .append("\nparticipantName = ").append(participantName)
        .append("\nmaps user --> ").append(user)
        .append("\nmaps group --> ").append(group).toString();
  }

  public String getParticipantName() {
    return participantName;
  }

  public void setParticipantName(String participantName) {
    this.participantName = participantName;
  }

  public boolean isGroupUser() {
    return groupUser;
  }

  public void setGroupUser(boolean groupUser) {
    this.groupUser = groupUser;
  }

  /**
   * Fills every slot with a new instance so callers can set fields without null checks; a count of
   * 0 gives an empty array and a negative count throws NegativeArraySizeException.
   */
  public static MappingInfo[] getEmptyMappings(int count) {
    MappingInfo[] mappings = new MappingInfo[count];
    for (int index = 0; index < mappings.length; index++) {
      mappings[index] = new MappingInfo();
    }
    return mappings;
  }
}
