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

/** the activities of a process, in document order */
public class Activities {

	private final List activities = new ArrayList();

	void add(Activity a) {
		activities.add(a);
	}

	public Activity getActivity(String id) {
		for (Iterator it = activities.iterator(); it.hasNext();) {
			Activity a = (Activity) it.next();
			if (a.getID().equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** all, in document order */
	public List toList() {
		return new ArrayList(activities);
	}
}
