package vkc.workflow.model;

import java.util.Date;

/**
 * What the workflow pages show of a process instance or a work item (an activity).
 */
public class InstanceInfo {

  private String id = null;
  private String name = null;
  private String description = null;
  private String state = null;
  private int priority;
  private Date startTime = null;
  private Date endTime = null;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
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

  /** the engine's state, e.g. open.running or closed.completed */
  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public String toString() {
    return new StringBuilder("-----").append(getClass().getName())
        .append("\nid = ").append(id)
        .append("\nname = ").append(name)
        .append("\nstate = ").append(state).toString();
  }
}
