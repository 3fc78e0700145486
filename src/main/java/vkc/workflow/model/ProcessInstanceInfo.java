/*
 * Builds a process summary from a workflow process object, copying its key, display name,
 * description, priority and state into the inherited InstanceInfo fields. One constructor reads
 * the Shark client API process and the other reads the CORBA WorkflowModel process; only the CORBA
 * one also sets a start or end time. The processors text is kept separately and appended to the
 * inherited toString output.
 */
package vkc.workflow.model;

import WorkflowModel.WfActivityHelper;

import java.util.Date;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfRequester;

public class ProcessInstanceInfo extends InstanceInfo {

  /**
   * Starts as "---", so toString shows that placeholder until setProcessors is called.
   */
  private String processors = "---";

  public ProcessInstanceInfo() {
  }

  /**
   * creates a new ProcessInstanceInfo from a Shark client API WfProcess object
   * @param process WfProcess of the Shark client API
   */
  public ProcessInstanceInfo(WfProcess process) throws BaseException {
    setId(process.key());
    WfRequester requester = process.requester();
    // A process started by an activity, as a subprocess, takes that activity's name; any other
    // requester, or a null one, fails instanceof and falls back to the process's own name.
    if (requester instanceof WfActivity) {
      setName(((WfActivity) requester).name());
    }
    else {
      setName(process.name());
    }
    setDescription(process.description());
    setPriority(process.priority());
    setState(process.state());
  }

  /**
   * creates a new ProcessInstanceInfo from a WorkflowModel.WfProcess object
   * @param process WfProcess of the WorkflowModel
   * @throws WfBase.BaseException
   */
  public ProcessInstanceInfo(WorkflowModel.WfProcess process) throws WfBase.BaseException {
    setId(process.key());
    WorkflowModel.WfRequester requester = process.requester();
    // CORBA references cannot be tested with instanceof, so the requester's repository id is
    // checked and then narrowed to call name().
    if (requester._is_a(WfActivityHelper.id())) {
      setName(WfActivityHelper.narrow(requester).name());
    }
    else {
      setName(process.name());
    }
    setDescription(process.description());
    setPriority(process.priority());
    setState(process.state());

    // The last state change time is read as the start time for open states and as the end time for
    // closed states; any other state leaves both times unset.
    if (getState().startsWith("open")) {
      setStartTime(new Date(process.last_state_time().time));
    }
    else if (getState().startsWith("closed")) {
      setEndTime(new Date(process.last_state_time().time));
    }
  }

  public String getProcessors() {
    return processors;
  }

  public void setProcessors(String processor) {
    this.processors = processor;
  }

  public String toString() {
    return new StringBuilder(
        String.valueOf(super.toString())).append("\nbearbeiter  ").append(processors).toString();
  }
}
