/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe.xml.elements;

import java.util.ArrayList;
import java.util.List;

/** a process definition: its activities and transitions */
public class WorkflowProcess {

	private final String id;
	private final String name;
	private final Activities activities = new Activities();
	private final List transitions = new ArrayList();

	WorkflowProcess(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** "Activities": the Activities element; other names: null */
	public Object get(String element) {
		return "Activities".equals(element) ? activities : null;
	}

	/** the transitions as {from, to} activity ids */
	public List getTransitions() {
		return transitions;
	}

	Activities activities() {
		return activities;
	}
}
