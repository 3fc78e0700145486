/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe;

/** finds the graph cells of activities */
public class WorkflowManager {

	private final ProcessGraph graph;

	WorkflowManager(ProcessGraph graph) {
		this.graph = graph;
	}

	/** the cell of the activity with the id, or null */
	public Object getActivity(String activityId) {
		return graph.cell(activityId);
	}
}
