/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe.actions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.enhydra.jawe.AbstractGraph;

/** writes a graph as SVG file */
public class SaveAsSVG {

	public static void saveGraphAsSVG(String file, AbstractGraph graph) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(graph.toSVG().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
