/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.enhydra.jawe.xml.elements.Activity;
import org.enhydra.jawe.xml.elements.Package;
import org.enhydra.jawe.xml.elements.WorkflowProcess;

/**
 * A process as graph: one cell (box) per activity, placed in columns by the longest path of
 * transitions leading to it (document order when there are no transitions), arrows for the transitions.
 */
public class ProcessGraph extends AbstractGraph {

	private static final int MARGIN = 20;
	private static final int WIDTH = 150;
	private static final int HEIGHT = 50;
	private static final int GAP_X = 60;
	private static final int GAP_Y = 30;
	private static final Color SELECTED = new Color(255, 204, 102);
	private static final Color PLAIN = new Color(235, 235, 235);

	/** a box for an activity */
	private static final class Cell {
		final Activity activity;
		final Rectangle bounds;

		Cell(Activity activity, Rectangle bounds) {
			this.activity = activity;
			this.bounds = bounds;
		}

		public String toString() {
			return activity.getName();
		}
	}

	private final Package pkg;
	private final WorkflowProcess process;
	private final List cells = new ArrayList();
	private final Map cellsById = new HashMap();
	private final Set selection = new HashSet();
	private final WorkflowManager workflowManager = new WorkflowManager(this);
	private ProcessEditor editor;
	private boolean editable = true;
	private boolean moveable = true;
	private Dimension size;

	ProcessGraph(Package pkg, WorkflowProcess process) {
		this.pkg = pkg;
		this.process = process;
		layout();
		size = getPreferredSize();
	}

	private void layout() {
		List activities = ((org.enhydra.jawe.xml.elements.Activities) process.get("Activities")).toList();
		List transitions = process.getTransitions();
		Map column = new HashMap();
		for (int i = 0; i < activities.size(); i++) {
			column.put(((Activity) activities.get(i)).getID(), Integer.valueOf(transitions.isEmpty() ? i : 0));
		}
		// longest path, forward edges only (a transition back to an earlier activity is a loop)
		for (int round = 0; round < activities.size(); round++) {
			for (Iterator it = transitions.iterator(); it.hasNext();) {
				String[] t = (String[]) it.next();
				Integer from = (Integer) column.get(t[0]);
				Integer to = (Integer) column.get(t[1]);
				if (from != null && to != null && to.intValue() <= from.intValue() && index(activities, t[1]) > index(activities, t[0])) {
					column.put(t[1], Integer.valueOf(from.intValue() + 1));
				}
			}
		}
		Map rows = new HashMap();
		for (Iterator it = activities.iterator(); it.hasNext();) {
			Activity a = (Activity) it.next();
			Integer col = (Integer) column.get(a.getID());
			Integer row = (Integer) rows.get(col);
			row = Integer.valueOf(row == null ? 0 : row.intValue() + 1);
			rows.put(col, row);
			Cell cell = new Cell(a, new Rectangle(MARGIN + col.intValue() * (WIDTH + GAP_X),
					MARGIN + row.intValue() * (HEIGHT + GAP_Y), WIDTH, HEIGHT));
			cells.add(cell);
			cellsById.put(a.getID(), cell);
		}
	}

	private static int index(List activities, String id) {
		for (int i = 0; i < activities.size(); i++) {
			if (((Activity) activities.get(i)).getID().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	Object cell(String activityId) {
		return cellsById.get(activityId);
	}

	void setEditor(ProcessEditor editor) {
		this.editor = editor;
	}

	public ProcessEditor getEditor() {
		return editor;
	}

	public WorkflowManager getWorkflowManager() {
		return workflowManager;
	}

	/** "Activities": the process's Activities element */
	public Object get(String element) {
		return process.get(element);
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public Dimension getPreferredSize() {
		Rectangle2D r = getCellBounds(getRoots());
		return r == null ? new Dimension(0, 0) : new Dimension((int) r.getWidth(), (int) r.getHeight());
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public void clearSelection() {
		selection.clear();
	}

	public void addSelectionCell(Object cell) {
		if (cells.contains(cell)) {
			selection.add(cell);
		}
	}

	public Object[] getRoots() {
		return cells.toArray();
	}

	public Rectangle2D getCellBounds(Object[] roots) {
		if (roots == null || roots.length == 0) {
			return null;
		}
		Rectangle all = new Rectangle(0, 0, 0, 0);
		for (int i = 0; i < roots.length; i++) {
			all.add(((Cell) roots[i]).bounds);
		}
		return new Rectangle2D.Double(0, 0, all.getMaxX() + MARGIN, all.getMaxY() + MARGIN);
	}

	public void paint(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle2D bounds = getCellBounds(getRoots());
		g.setColor(Color.WHITE);
		if (bounds != null) {
			g.fill(bounds);
		}
		g.setStroke(new BasicStroke(1.5f));
		g.setColor(Color.DARK_GRAY);
		for (Iterator it = process.getTransitions().iterator(); it.hasNext();) {
			String[] t = (String[]) it.next();
			Cell from = (Cell) cellsById.get(t[0]);
			Cell to = (Cell) cellsById.get(t[1]);
			if (from != null && to != null && to.bounds.x > from.bounds.x) {
				arrow(g, from.bounds, to.bounds);
			} else if (from != null && to != null) {
				// back to an earlier column (a loop): around, below the boxes
				int below = (int) getCellBounds(getRoots()).getMaxY() - MARGIN / 2;
				int x1 = (int) from.bounds.getCenterX() + 10;
				int x2 = (int) to.bounds.getCenterX() - 10;
				g.drawPolyline(new int[] {x1, x1, x2, x2}, new int[] {(int) from.bounds.getMaxY(), below, below,
						(int) to.bounds.getMaxY()}, 4);
				int y = (int) to.bounds.getMaxY();
				g.fillPolygon(new int[] {x2, x2 - 5, x2 + 5}, new int[] {y, y + 10, y + 10}, 3);
			}
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		FontMetrics fm = g.getFontMetrics();
		for (Iterator it = cells.iterator(); it.hasNext();) {
			Cell c = (Cell) it.next();
			g.setColor(selection.contains(c) ? SELECTED : PLAIN);
			g.fillRoundRect(c.bounds.x, c.bounds.y, c.bounds.width, c.bounds.height, 10, 10);
			g.setColor(Color.BLACK);
			g.drawRoundRect(c.bounds.x, c.bounds.y, c.bounds.width, c.bounds.height, 10, 10);
			String name = c.activity.getName();
			while (name.length() > 1 && fm.stringWidth(name) > c.bounds.width - 8) {
				name = name.substring(0, name.length() - 1);
			}
			g.drawString(name, c.bounds.x + (c.bounds.width - fm.stringWidth(name)) / 2,
					c.bounds.y + (c.bounds.height + fm.getAscent() - fm.getDescent()) / 2);
		}
	}

	private static void arrow(Graphics2D g, Rectangle from, Rectangle to) {
		int x1 = (int) from.getCenterX();
		int y1 = (int) from.getCenterY();
		int x2 = (int) to.getCenterX();
		int y2 = (int) to.getCenterY();
		// from edge to edge of the boxes
		double[] a = clip(from, x2, y2);
		double[] b = clip(to, x1, y1);
		g.drawLine((int) a[0], (int) a[1], (int) b[0], (int) b[1]);
		double angle = Math.atan2(b[1] - a[1], b[0] - a[0]);
		int[] xs = {(int) b[0], (int) (b[0] - 10 * Math.cos(angle - 0.4)), (int) (b[0] - 10 * Math.cos(angle + 0.4))};
		int[] ys = {(int) b[1], (int) (b[1] - 10 * Math.sin(angle - 0.4)), (int) (b[1] - 10 * Math.sin(angle + 0.4))};
		g.fillPolygon(xs, ys, 3);
	}

	/** where the line from the box's centre towards (x, y) leaves the box */
	private static double[] clip(Rectangle r, double x, double y) {
		double cx = r.getCenterX();
		double cy = r.getCenterY();
		double dx = x - cx;
		double dy = y - cy;
		if (dx == 0 && dy == 0) {
			return new double[] {cx, cy};
		}
		double t = Math.min(dx == 0 ? Double.MAX_VALUE : (r.width / 2.0) / Math.abs(dx),
				dy == 0 ? Double.MAX_VALUE : (r.height / 2.0) / Math.abs(dy));
		return new double[] {cx + dx * t, cy + dy * t};
	}

	public String toSVG() {
		Rectangle2D bounds = getCellBounds(getRoots());
		StringBuffer svg = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"").append(bounds == null ? 0 : (int) bounds.getWidth())
				.append("\" height=\"").append(bounds == null ? 0 : (int) bounds.getHeight()).append("\">\n");
		for (Iterator it = process.getTransitions().iterator(); it.hasNext();) {
			String[] t = (String[]) it.next();
			Cell from = (Cell) cellsById.get(t[0]);
			Cell to = (Cell) cellsById.get(t[1]);
			if (from != null && to != null) {
				svg.append("<line x1=\"").append((int) from.bounds.getCenterX()).append("\" y1=\"")
						.append((int) from.bounds.getCenterY()).append("\" x2=\"").append((int) to.bounds.getCenterX())
						.append("\" y2=\"").append((int) to.bounds.getCenterY()).append("\" stroke=\"black\"/>\n");
			}
		}
		for (Iterator it = cells.iterator(); it.hasNext();) {
			Cell c = (Cell) it.next();
			svg.append("<rect x=\"").append(c.bounds.x).append("\" y=\"").append(c.bounds.y).append("\" width=\"")
					.append(c.bounds.width).append("\" height=\"").append(c.bounds.height).append("\" rx=\"5\" fill=\"")
					.append(selection.contains(c) ? "#ffcc66" : "#ebebeb").append("\" stroke=\"black\"/>\n");
			svg.append("<text x=\"").append((int) c.bounds.getCenterX()).append("\" y=\"").append((int) c.bounds.getCenterY() + 4)
					.append("\" text-anchor=\"middle\" font-family=\"sans-serif\" font-size=\"12\">")
					.append(c.activity.getName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")).append("</text>\n");
		}
		return svg.append("</svg>\n").toString();
	}
}
