/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe;

/** the editor of a process graph (no buttons, no window) */
public class ProcessEditor {

	private final ProcessGraph graph;
	private boolean buttonsEnabled = true;

	ProcessEditor(ProcessGraph graph) {
		this.graph = graph;
		graph.setEditor(this);
	}

	public AbstractGraph getGraph() {
		return graph;
	}

	public void setButtonsEnabled(boolean enabled) {
		buttonsEnabled = enabled;
	}
}
