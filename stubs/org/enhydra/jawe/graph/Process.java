/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe.graph;

import org.enhydra.jawe.ProcessEditor;

/** a process of the package shown */
public class Process {

	private final ProcessEditor editor;

	public Process(ProcessEditor editor) {
		this.editor = editor;
	}

	public ProcessEditor getImplementationEditor() {
		return editor;
	}
}
