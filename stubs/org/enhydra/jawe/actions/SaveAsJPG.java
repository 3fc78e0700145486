/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe.actions;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.enhydra.jawe.AbstractGraph;

/** writes a graph as JPEG file */
public class SaveAsJPG {

	public static void saveGraphAsJPG(String file, AbstractGraph graph) throws IOException {
		Rectangle2D bounds = graph.toScreen(graph.getCellBounds(graph.getRoots()));
		BufferedImage img = new BufferedImage(bounds == null ? 1 : (int) bounds.getWidth(),
				bounds == null ? 1 : (int) bounds.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		graph.paint(g);
		g.dispose();
		ImageIO.write(img, "jpeg", new File(file));
	}
}
