package vkc.retriever;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Runs the Retriever's window in its own JVM (started by RetrieverTest through vkc.ToolRunner
 * with DISPLAY set to an Xvfb server) and reports to a file:
 * <ul>
 * <li><code>window OUT PNG</code>: opens the window with Retriever.main, takes a screenshot of
 * it with java.awt.Robot and writes the title and the share of screenshot pixels that are not
 * the black of the empty screen.</li>
 * <li><code>search OUT BASEDOC TERMS</code>: opens the window, enters the base document and the
 * search terms, searches with the first search engine, waits until the retrieval has ended
 * (the Start button is enabled again) and writes the found documents as the result tree lists
 * them: one line "URL VALUE" per document.</li>
 * </ul>
 * Exits with 0 when it could report, 1 otherwise.
 */
public class RetrieverDriver {

	public static void main(String[] args) throws Exception {
		// The report file is opened before anything else, so that a failure at any later step can
		// still be written into it.
		PrintWriter out = new PrintWriter(new FileWriter(args[1]));
		try {
			Retriever.main(new String[0]);
			final Retriever retriever = waitForWindow();
			if (args[0].equals("window"))
				screenshot(retriever, new File(args[2]), out);
			else
				search(retriever, args[2], args[3], out);
			out.close();
			// Without System.exit the JVM would stay alive after main returns, because the open
			// window keeps the AWT threads running.
			System.exit(0);
		} catch (Throwable e) {
			e.printStackTrace();
			out.println("failed: " + e);
			out.close();
			System.exit(1);
		}
	}

	private static Retriever waitForWindow() throws Exception {
		// Polls 300 times every 100 ms, so it waits about 30 seconds for the window Retriever.main
		// opens.
		for (int i = 0; i < 300; i++) {
			Frame[] frames = Frame.getFrames();
			for (int j = 0; j < frames.length; j++)
				if (frames[j] instanceof Retriever && frames[j].isShowing())
					return (Retriever) frames[j];
			Thread.sleep(100);
		}
		throw new IllegalStateException("no Retriever window is showing");
	}

	private static void screenshot(Retriever retriever, File png, PrintWriter out) throws Exception {
		Thread.sleep(1000); // let it paint
		Rectangle bounds = new Rectangle(retriever.getLocationOnScreen(), retriever.getSize());
		BufferedImage image = new Robot().createScreenCapture(bounds);
		ImageIO.write(image, "png", png);
		int coloured = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if ((image.getRGB(x, y) & 0xffffff) != 0)
					coloured++;
		out.println("title=" + retriever.getTitle());
		out.println("status=" + retriever.ProgressBar.getString());
		// The double cast keeps the division from truncating to 0. For example, 900 painted pixels
		// out of 1000 give 0.9.
		out.println("painted=" + (double) coloured / (image.getWidth() * image.getHeight()));
	}

	private static void search(final Retriever retriever, final String baseDocument, final String terms,
			PrintWriter out) throws Exception {
		// The fields are set on the event dispatch thread, as Swing requires, and invokeAndWait
		// returns only after doClick has run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				retriever.getFileTextArea().setText(baseDocument);
				retriever.StartTabbedPane.setSelectedIndex(1);
				retriever.getUrlField().setText(terms);
				retriever.engineBox.setSelectedIndex(0);
				retriever.startButton.doClick();
			}
		});
		// the retrieval ends when the timer thread finds all agents idle and enables Start again
		for (int i = 0; i < 900 && !retriever.startButton.isEnabled(); i++)
			Thread.sleep(100);
		// The loop also stops after 900 tries (about 90 seconds), so Start is checked again here.
		if (!retriever.startButton.isEnabled())
			throw new IllegalStateException("the retrieval did not end");

		RetrievalTree tree = retriever.getHtmlList();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.ResultTree.getModel().getRoot();
		// A depth-first enumeration visits children before their parent, so the leaves come out in
		// the order the tree shows them, top to bottom.
		Enumeration leaves = root.depthFirstEnumeration();
		while (leaves.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) leaves.nextElement();
			// A root without children is itself a leaf; skipping it means an empty result writes
			// no line.
			if (node.isLeaf() && node != root) {
				RetrievalTreeNode entry = (RetrievalTreeNode) tree.nodeMapping.get(node);
				out.println(entry.getURL() + " " + entry.getValue());
			}
		}
	}
}
