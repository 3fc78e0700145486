/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe.xml.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** the processes of a package */
public class WorkflowProcesses {

	private final List processes = new ArrayList();

	void add(WorkflowProcess p) {
		processes.add(p);
	}

	public WorkflowProcess getWorkflowProcess(String id) {
		for (Iterator it = processes.iterator(); it.hasNext();) {
			WorkflowProcess p = (WorkflowProcess) it.next();
			if (p.getID().equals(id)) {
				return p;
			}
		}
		return null;
	}
}
