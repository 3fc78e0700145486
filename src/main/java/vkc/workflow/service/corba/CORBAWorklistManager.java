/*
 * Exposes a user's worklist from a CORBA-connected Shark engine: listing accepted or open work
 * items, accepting, completing and reassigning activities, and reading or writing an activity's
 * variables. Every public operation first finds the user's assignment by activity key, through
 * getAssignment over the resource's full work-item sequence. Variable operations open an AdminMisc
 * connection with the caller's credentials and always disconnect it in a finally block. They use
 * the activity's extended attributes to decide which process-context variables are visible or
 * writable.
 */
package vkc.workflow.service.corba;

import WfBase.NameValue;

import WorkflowModel.CannotAcceptSuspended;
import WorkflowModel.InvalidResource;
import WorkflowModel.WfActivity;
import WorkflowModel.WfAssignment;
import WorkflowModel.WfResource;

import WorkflowService.AdminMisc;
import WorkflowService.ExecutionAdministration;
import WorkflowService.NotConnected;
import WorkflowService.SharkConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.corbaclient.WorkflowUtilities;
import org.omg.CORBA.Any;

import vkc.misc.VKCLogManager;
import vkc.workflow.WorkflowException;
import vkc.workflow.model.ProcessInstanceInfo;
import vkc.workflow.model.VariableInfo;
import vkc.workflow.model.WorkItemInfo;
import vkc.workflow.service.CORBAWorkflowService;
import vkc.workflow.service.WfMConnection;
import vkc.workflow.service.manager.WorklistManager;
import vkc.workflow.util.SharkUtils;

/**
 * This class is CORBA related implementation of vkc.workflow.service.manager.WorklistManager interface
 *
 */
public class CORBAWorklistManager implements WorklistManager {

	/**
	 * Source of the admin interfaces and of the engine name used by reassign; it is set once by
	 * the constructor.
	 */
	private CORBAWorkflowService wfService = null;
	
	public CORBAWorklistManager(CORBAWorkflowService wfService) {
		this.wfService = wfService;
	}
	
	/*
	 * Gets user's work items from system; 'mine' selects the items whose accepted status differs from it
	 */
	private List getWorkItems(WfMConnection sConn, boolean mine) throws BaseException {
		List items = new ArrayList();
		try {
			// Fetches the whole work-item sequence (max 0) for the connected resource, so items
			// are filtered here and not by the engine.
			WfAssignment[] assignments = sConn.getSharkCORBAConnection().getResourceObject().get_sequence_work_item(0);
			for (int i=0; i<assignments.length; i++) {
				WfAssignment assignment = assignments[i];
				// An item is kept when its accepted status differs from 'mine'; for example, with
				// mine=false an accepted assignment (isMine true) passes, which is why
				// getAcceptedWorkItems passes false.
				if (isMine(assignment)!=mine) {
					WfActivity activity = assignment.activity();
					
					WorkItemInfo item = new WorkItemInfo();
					item.setId(activity.key());
					item.setName(activity.name());
					item.setDescription(activity.description());
					item.setPriority(activity.priority());
					item.setState(activity.state());
					// last_state_time is treated as epoch milliseconds when building the received
					// date.
					item.setReceivedAt(new Date(activity.last_state_time().time));
					item.setContainer(new ProcessInstanceInfo(activity.container()));
					
					items.add(item);
				}
			}
		} catch (NotConnected e) {
			// Both CORBA-side exceptions are wrapped into the API BaseException, so callers see
			// one exception type.
			throw new BaseException(e);
		} catch (WfBase.BaseException e) {
			throw new BaseException(e);
		}
		return items;
	}
	
	/*
	 * This method says whether an assignment is mine or not.
	 * It will return true if assignment has been accepted by shark user.
	 */
	private boolean isMine(WfAssignment a) throws WfBase.BaseException {
		return a.get_accepted_status();
	}
	
	/*
	 * Looks up the assignment for given activity id and returns it
	 */
	private WfAssignment getAssignment(SharkConnection sConn, String activityId) throws WfBase.BaseException, NotConnected, WorkflowException {
		// Scans every work item and compares activity keys; the first match wins.
		WfAssignment[] ar = sConn.getResourceObject().get_sequence_work_item(0);
		for (int i=0; i<ar.length; i++)
			if (activityId.equals(ar[i].activity().key()))
				return ar[i];
		// Reached only when no assignment matches, for example when the activity is not in this
		// user's worklist or is already finished there.
		VKCLogManager.infoLog(this, "Activity:" + activityId + " not found in " + sConn.getResourceObject().resource_key() + "'s worklist");
		throw new WorkflowException("wf.error.notFoundInWorklist");
	}

	/**
	 * Completes activity
	 */
	public void completeActivity(WfMConnection sConn, String activityId) throws BaseException {
		// A null id is silently ignored and nothing is completed.
		if (activityId == null)
			return;
		try {
			WfAssignment a = getAssignment(sConn.getSharkCORBAConnection(), activityId);
			// An open assignment is accepted first, so complete() is always called on an accepted
			// assignment.
			if (!isMine(a))
				acceptAssignment(a);
			a.activity().complete();
		} catch (Exception e) {
			throw new BaseException(e);
		}
	}

	/*
	 * Accepts WfAssignment object
	 */
	private void acceptAssignment(WfAssignment assignment) throws WfBase.BaseException, CannotAcceptSuspended {
		assignment.set_accepted_status(true);
	}
	
	/**
	 * Gets user's accepted work items
	 */
	public List getAcceptedWorkItems(WfMConnection sConn) throws BaseException {
		return getWorkItems(sConn, false);
	}

	/**
	 * Gets user's open (not yet accepted) work items
	 */
	public List getOpenWorkItems(WfMConnection sConn) throws BaseException {
		return getWorkItems(sConn, true);
	}
	
	/**
	 * Accepts activity
	 */
	public void acceptActivity(WfMConnection conn, String activityId) throws WorkflowException {
		try {
			// Accepting an already accepted assignment just sets the status to true again.
			acceptAssignment(getAssignment(conn.getSharkCORBAConnection(), activityId));
		} catch (Exception e) {
			// WorkflowException passes through unchanged so its message key survives; anything
			// else becomes the general error.
			if (e instanceof WorkflowException)
				throw (WorkflowException)e;
			else
				throw new WorkflowException("wf.error.general", e);
		}
	}

	/**
	 * Gets context variables for given activity
	 */
	public List getContextVariables(WfMConnection sConn, Locale locale, String activityId) throws WorkflowException {
		AdminMisc am = wfService.getShark().getAdminInterface().getAdminMisc();
		List l = new ArrayList();
		try {
			// The admin connection uses the caller's credentials and is closed in the finally
			// block, including on the early empty return.
			am.connect(sConn.getUsername(), sConn.getPassword(), sConn.getEngine(), "");
			
			WfActivity activity = getAssignment(sConn.getSharkCORBAConnection(), activityId).activity();
			
			// context available
			NameValue[] actContext = getActivityContext(am, activity.process_context(), activity, "VariableToProcess_ALL");
			
			// nothing available
			if (actContext == null || actContext.length == 0)
				return l;

			// The read-only set is the VIEW-listed subset of the visible context; a variable
			// listed as both VIEW and UPDATE is therefore reported read-only.
			NameValue[] ronlyCon = getActivityContext(am, actContext, activity, "VariableToProcess_VIEW");
			List readOnlyContext = new ArrayList();
			readOnlyContext.addAll(Arrays.asList(ronlyCon));
			
			for (int i=0; i<actContext.length; i++) {
				NameValue nameValue = actContext[i];
				String procId = activity.container().key();
				String varId = nameValue.the_name;
				Any varVal = nameValue.the_value;
				
				// The type key is resolved per variable, and it picks which of the three value
				// conversions below is used.
				String varType = getVarType(varVal, procId, varId, am);
				VariableInfo varInfo = new VariableInfo(locale);
				varInfo.setId(varId);
				varInfo.setName(am.getVariableName(procId, varId));
				varInfo.setTypeKey(varType);
				varInfo.setDescription(am.getVariableDescription(procId, varId));
				varInfo.setReadOnly(readOnlyContext.contains(nameValue));
				
				if (varType.equals("UnknownKey")) {
					varInfo.setValue(varVal.toString());
				}
				else if (varType.equals("EnumerationKey")) {
					// Enumeration values become the list of choices extracted from the dynamic
					// enum, not a single string.
					varInfo.setValue(WorkflowUtilities.extractChoicesFromDynEnum(varVal));
				}
				else
					varInfo.setValue(WorkflowUtilities.exstractValueOfAnyObject(nameValue.the_value, varType).toString());
				l.add(varInfo);
			}
			return l;
		} catch (Exception e) {
			if (e instanceof WorkflowException)
				throw (WorkflowException)e;
			else
				throw new WorkflowException("wf.error.general", e);
		} finally {
			SharkUtils.disconnect(am);
		}
	}

	/*
	 * Gets type of a variable from activity
	 */
	protected String getVarType(Any varVal, String procId, String varId, AdminMisc am) throws WfBase.BaseException, NotConnected {
		// Starts as "UnknownKey" so that a null Any goes straight to the class-name fallback.
		String varType = "UnknownKey";
		if (varVal != null)
			varType = WorkflowUtilities.getTypeKeyOfAnyObject(varVal);
		if (varType == null || varType.equals("UnknownKey"))
			varType = WorkflowUtilities.getTypeKeyOfAnyObject(am.getVariableJavaClassName(procId, varId));
		return varType;
	}
	
	/**
	 * Updates variables of given activity
	 */
	public void updateVariables(WfMConnection sConn, String activityId, Map vars) throws BaseException {
		// A null map leaves the activity untouched; a non-null map is applied only to
		// UPDATE-listed variables.
		if (vars == null)
			return;
		AdminMisc am = wfService.getShark().getAdminInterface().getAdminMisc();
		try {
			am.connect(sConn.getUsername(), sConn.getPassword(), sConn.getEngine(), "");
			
			WfAssignment ass = getAssignment(sConn.getSharkCORBAConnection(), activityId);
			WfActivity activity = ass.activity();
			
			// Writing is refused unless this user has accepted the assignment; the exception is
			// wrapped as BaseException.
			if (!isMine(ass))
				throw new Exception("I don't own activity "+activityId);
			
			NameValue[] nm = getActivityContext(am, activity.process_context(), activity, "VariableToProcess_UPDATE");
			for (int i=0; i<nm.length; i++) {
				NameValue nameValue = nm[i];
				// Map keys are variable ids; an id missing from the map gives null.
				Object newValue = vars.get(nameValue.the_name);
				String varType = getVarType(nameValue.the_value, activity.container().key(), nameValue.the_name, am);
				
				// special handling for null values of booleans
				if (newValue == null) {
					// A missing boolean is written as "false"; any other missing variable keeps
					// its current value.
					if ("BooleanKey".equals(varType))
						newValue = new String("false");
					else
						continue;
				}
				Any updated = WorkflowUtilities.insertValueIntoAnyObject(nameValue.the_value, newValue.toString(), varType);
				// If the conversion yields null, the old value stays in the array.
				if (updated != null)
					nameValue.the_value = updated;
			}
			// The whole UPDATE-listed array is written back, including entries left unchanged.
			activity.set_result(nm);
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			SharkUtils.disconnect(am);
		}
	}
	
	/*
	 * Returns context of activity. It depends on 'type' param what type of variables will be returned.
	 */
	private NameValue[] getActivityContext(AdminMisc adminMisc, NameValue[] contextToSearch, WfActivity act, String type) throws WorkflowException {
        NameValue[] extAttribs = (NameValue[])null;
        try {
			// Which variables an activity exposes is declared by its extended attributes, keyed by
			// process and activity key.
			extAttribs = adminMisc.getActivitiesExtendedAttributeNameValuePairs(act.container().key(), act.key());
		} catch (Exception e) {
			throw new WorkflowException("wf.error.general", e);
		}
        List nvl = new ArrayList();
        // With no extended attributes the result is an empty array, never null.
        if (extAttribs != null && extAttribs.length > 0) {
            for (int i = 0; i < extAttribs.length; i++) {
                String eaName = extAttribs[i].the_name;
                // ALL collects both UPDATE and VIEW entries; any other type collects only
                // attributes with exactly that name, ignoring case.
                if (type.equals("VariableToProcess_ALL")) {
                	if(eaName.equalsIgnoreCase("VariableToProcess_UPDATE") || 
                			eaName.equalsIgnoreCase("VariableToProcess_VIEW")) {
                    	// The attribute value carries the variable id as a wide string, which is
                    	// looked up in the given context.
                    	String variableId = extAttribs[i].the_value.extract_wstring();
                        NameValue nv = WorkflowUtilities.getNameValue(contextToSearch, variableId);
                        // Ids with no matching context entry are skipped, so the result can be
                        // shorter than the attribute list and follows attribute order.
                        if(nv != null)
                        	nvl.add(nv);
                	}
                } else {
                    if(eaName.equalsIgnoreCase(type)) {
                    	String variableId = extAttribs[i].the_value.extract_wstring();
                        NameValue nv = WorkflowUtilities.getNameValue(contextToSearch, variableId);
                        if(nv != null)
                        	nvl.add(nv);
                    }
                }
            }
        }
        NameValue updateContext[] = new NameValue[nvl.size()];
        nvl.toArray(updateContext);
		return updateContext;
    }

	/**
	 * Reassigns given activity to new assignee
	 */
	public void reassign(WfMConnection conn, String activityId, String newAssigneeName) throws WorkflowException {
		ExecutionAdministration ea = wfService.getShark().getAdminInterface().getExecutionAdministration();
		try {
			// The connection uses the caller's credentials but the service's engine name, not the
			// connection's.
			ea.connect(conn.getUsername(), conn.getPassword(), wfService.getEngine(), "");
			WfAssignment assignment = getAssignment(conn.getSharkCORBAConnection(), activityId);
			// Reassigning to the current assignee is rejected and reported as
			// wf.error.invalidResource.
			if (assignment.assignee().resource_key().equals(newAssigneeName))
				throw new InvalidResource("Such assignment exists already!");
			WfResource newAssignee = ea.getResource(newAssigneeName);
			assignment.set_assignee(newAssignee);
		} catch (NotConnected e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} catch (InvalidResource e) {
			throw new WorkflowException("wf.error.invalidResource", e);
		} catch (Exception e) {
			if (e instanceof WorkflowException)
				throw (WorkflowException)e;
			else
				throw new WorkflowException("wf.error.general", e);
		} finally {
			// Always disconnects the administration connection, whether the reassignment succeeded
			// or failed.
			SharkUtils.disconnect(ea);
		}
	}
	
}
