/*
 * Records when a work item was received and which process instance holds it, and reports how long
 * the item has waited since then.
 */
package vkc.workflow.model;

import java.util.Date;

import vkc.util.DateUtils;

public class WorkItemInfo extends InstanceInfo {

  private Date receivedAt = null;
  private ProcessInstanceInfo container = null;

  public WorkItemInfo() {
  }

  public Date getReceivedAt() {
    return receivedAt;
  }

  public void setReceivedAt(Date receivedAt) {
    this.receivedAt = receivedAt;
  }

  public ProcessInstanceInfo getContainer() {
    return container;
  }

  public void setContainer(ProcessInstanceInfo container) {
    this.container = container;
  }

  /**
   * returns the formatted duration since this item was received.
   * @return String
   */
  public String getDuration() {
    // setReceivedAt must have been given a non-null date first; an item received 90000 ms ago
    // passes 90000 to formatDuration.
    return DateUtils.formatDuration(System.currentTimeMillis() - receivedAt.getTime());
  }
}
