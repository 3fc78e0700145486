/*
 * Declares operations on workflow packages and their process definitions: listing open packages,
 * opening and closing a package by id, enabling or disabling packages and definitions, and listing
 * processes to start.
 */
package vkc.workflow.service.manager;

import java.util.List;

import vkc.db.entities.VKCUser;
import vkc.workflow.WorkflowException;
import vkc.workflow.service.WfMConnection;

public interface PackageManager {
	List getOpenPackages(WfMConnection conn) throws WorkflowException;
	String openPackage(WfMConnection conn, String packageId)
			throws WorkflowException;
	void closePackage(WfMConnection conn, String packageId)
			throws WorkflowException;
	void setProcessDefinitionEnabled(WfMConnection conn, String processDefId,
			boolean enabled) throws WorkflowException;
	void setPackageEnabled(WfMConnection conn, String packageId, boolean enabled) throws WorkflowException;
	/**
	 * Unlike the other methods, this takes a user instead of a connection and declares no checked
	 * exception.
	 */
	List getProcessesToStart(VKCUser user, String packageId);
}
