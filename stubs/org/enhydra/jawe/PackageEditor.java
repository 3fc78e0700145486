/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe;

import org.enhydra.jawe.graph.Process;
import org.enhydra.jawe.xml.elements.Package;
import org.enhydra.jawe.xml.elements.WorkflowProcess;

/** the package shown, and its processes as graphs */
public class PackageEditor {

	private Package pkg;

	public synchronized void setNewPackage(Package pkg, boolean showWindow) {
		this.pkg = pkg;
	}

	/** the process of the package shown, with a new graph of it */
	public synchronized Process getProcessObject(WorkflowProcess process) {
		return new Process(new ProcessEditor(new ProcessGraph(pkg, process)));
	}
}
