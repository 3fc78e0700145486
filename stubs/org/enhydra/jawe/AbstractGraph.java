/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/** a graph of cells that can be drawn */
public abstract class AbstractGraph {

	/** the top-level cells */
	public abstract Object[] getRoots();

	/**
	 * The area of the cells, taken from the graph's origin (0, 0), so that an image of that size
	 * holds what paint draws; null for no cells.
	 */
	public abstract Rectangle2D getCellBounds(Object[] cells);

	/** graph to screen coordinates: the stand-in draws at scale 1, the rectangle stays */
	public Rectangle2D toScreen(Rectangle2D rect) {
		return rect;
	}

	/** draws the graph, from (0, 0) */
	public abstract void paint(Graphics g);

	/** the graph as SVG text */
	public abstract String toSVG();
}
