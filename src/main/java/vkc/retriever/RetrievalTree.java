/*
 * Shows retrieval comparison results in a Swing tree grouped by host, with host nodes under a root
 * and one leaf per result, each level kept in descending score order. Results enter only through
 * setNewEntry, which formats the score as a truncated percentage, appends a text line and an HTML
 * list item to two growing strings, and inserts or moves nodes through treeModel so the view
 * refreshes. nodeTable finds the host node for a URL and nodeMapping finds the RetrievalTreeNode
 * behind a Swing node, so both must stay in step with the tree. Selecting a leaf opens its URL
 * through VKCBrowserControl.
 */
package vkc.retriever;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import vkc.misc.VKCBrowserControl;
import vkc.misc.VKCLogManager;

public class RetrievalTree extends JPanel {

	/**
	 * When true, setNewEntry and getHtmlString print trace output to the console.
	 */
	private static boolean debug = false;
	
	/**
	 * Its Swing node is the parent of every host node; it is created in jbInit, so every tree
	 * method relies on the constructor having succeeded.
	 */
	private RetrievalTreeNode root;
	private DefaultTreeModel treeModel;
	/**
	 * Protocol and host of the latest new host, with path and port dropped; it becomes that host
	 * node's URL.
	 */
	private URL hostURL = null;
	private Retriever retriever;
	
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel cpane = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JScrollPane TreeScrollPane = new JScrollPane();
	boolean okPressed = false;
	Font selectedFont = new Font("SansSerif", Font.BOLD, 11);
	Font unselectedFont = new Font("SansSerif", Font.PLAIN, 11);
	Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	
	/**
	* Zeichenkette gefundener Links
	*/
	private String sString = "";
	/**
	 * setNewEntry appends one list item per entry, and getHtmlString appends the closing tag.
	 */
	private String htmlString = "<br>\n<br>\n<ul>\n";
	/**
	* Hintergrundfarbe f&uuml;r ausgew&auml;hlte Knoten
	*/
	Color selectedBg = new Color(180,200,220);
	/**
	* JTree object
	*/
	JTree ResultTree = new JTree();
	/**
	* Hashtable of domains
	*/
	Hashtable nodeTable = new Hashtable();
	
	/**
	 * Maps every Swing node (host or leaf) to its RetrievalTreeNode, so the sort loops and the
	 * selection listener can read value and URL from a node taken from the model.
	 */
	Hashtable nodeMapping = new Hashtable();

	/**
	 * A failure in jbInit is logged, not thrown, so the panel may be left without a tree model.
	 */
	public RetrievalTree() {
		try {
			nodeTable.clear();
			nodeMapping.clear();
			jbInit();
			this.setOpaque(true);
			this.setSize(600,400);
		} catch (Exception e) {
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
		}
	}

	public static void main(String[] args) {
 	}
 	
	/**
	 * Must be set before an entry repeats a leaf already shown, because setNewEntry then calls the
	 * retriever.
	 */
	public void setRetriever(Retriever ret){
		retriever = ret;
	}
	/**
	* Setzt die gesammelten Zeichenketten zur&uuml;ck und leert die Tabellen.
	* @see #setNewEntry(Object)
	*/

	public synchronized void destruct(){
		// Resets the strings and lookup tables but not the tree nodes; dellAllNodes empties the
		// tree.
		sString = "";
		htmlString = "<br>\n<br>\n<ul>\n";
		init();
	}

	public synchronized void init(){
		nodeTable.clear();
		nodeMapping.clear();	
	}
	
	/**
	* Alle eintr&auml;ge im Result-Baum werden gel&ouml;scht
	*/

 	public synchronized void dellAllNodes(){
		// nodeTable and nodeMapping keep their entries until init or destruct runs, so a full
		// reset needs both calls.
		root.getNode().removeAllChildren();
		// removeAllChildren bypasses the model and fires no events, so reload is needed for the
		// view to update.
		treeModel.reload(root.getNode());
		ResultTree.setRootVisible(false);
	}
	
	public synchronized String getCopyString(){
		return sString;
	}

	public synchronized void setNewEntry(Object entry){
		try{
			VKCRetrievalComparisonResult tmpResult = (VKCRetrievalComparisonResult) entry;
			// doubleVal keeps the raw score for comparison with the host value; val becomes the
			// percentage.
			double val = tmpResult.getResult();
			double doubleVal = val;
			val = val * 100;
			String strVal = (new Double(val)).toString();
			// The label truncates to at most two decimals: 0.15625 gives "15.625", decimal 3,
			// offset 2, hence "15.62% "; 0.5 gives "50.0", offset 1, hence "50.0% ".
			int decimal = strVal.lastIndexOf(".") + 1;
			int offset;

			if ((strVal.length()-decimal) < 2){
				offset = (strVal.length()-decimal);
			} else {
				offset = 2;
			}
			String tmpStr = (strVal.substring(0,(decimal + offset ))) + "% ";
			String str = tmpStr + tmpResult.getURL().toString();
			sString = sString + str + "\n";
			// The link target is the text from the first 'h' onward, which skips the percentage
			// prefix when the URL starts with http.
			htmlString = htmlString + "<li><a href='" + (str.substring(str.indexOf("h"), str.length())) + "'>" + str + "</a>" + "</li>\n";
			if (!ResultTree.isRootVisible()) ResultTree.setRootVisible(true);
			// Ebene Domains einfügen
			if (!containsNode(tmpResult.getURL())){
				RetrievalTreeNode node;
				node = root;
				hostURL = new URL(tmpResult.getURL().getProtocol() + "://" + tmpResult.getURL().getHost());
				RetrievalTreeNode child = new RetrievalTreeNode(new DefaultMutableTreeNode((tmpStr + " " + tmpResult.getURL().getHost())),tmpResult.getResult(),hostURL);

				// The new host goes before the first sibling with a lower value, so after any
				// equal ones, and is appended when none is lower or the root is empty.
				int current = root.getNode().getChildCount();
				boolean inserted = false;
				int counter = 0;
				if (current == 0)  {
					treeModel.insertNodeInto(child.getNode(), root.getNode(), node.getNode().getChildCount() );
					TreeNode[] path = treeModel.getPathToRoot(child.getNode());
					ResultTree.expandPath(new TreePath(path));
					inserted = true;
				}
				while (counter < current && !inserted)  {
					DefaultMutableTreeNode knoten = (DefaultMutableTreeNode) root.getNode().getChildAt(counter);
					RetrievalTreeNode rNode = (RetrievalTreeNode)nodeMapping.get((Object) knoten);
					if (rNode.getValue() < child.getValue()) {
						treeModel.insertNodeInto(child.getNode(), root.getNode(), counter);
						TreeNode[] path = treeModel.getPathToRoot(child.getNode());
						ResultTree.expandPath(new TreePath(path));
						inserted = true;
					}
					counter++;
				}
				if (!inserted)  {
					treeModel.insertNodeInto(child.getNode(), root.getNode(), current);
					TreeNode[] path = treeModel.getPathToRoot(child.getNode());
					ResultTree.expandPath(new TreePath(path));
				}
	
				// The first leaf of a new host is appended directly, since the host has no other
				// children yet.
				RetrievalTreeNode blatt = new RetrievalTreeNode ( new DefaultMutableTreeNode (tmpStr + tmpResult.getTitle()), tmpResult.getResult(), tmpResult.getURL() );
				treeModel.insertNodeInto(blatt.getNode(), child.getNode(), child.getNode().getChildCount() );
				TreeNode[] path = treeModel.getPathToRoot(child.getNode());
				ResultTree.expandPath(new TreePath(path));
				// Both tables must be filled here, since later insertions read every sibling's
				// value through nodeMapping.
				addNode( tmpResult.getURL(), child );
				nodeMapping.put((Object)child.getNode(), (Object)child);
				nodeMapping.put((Object)blatt.getNode(), (Object)blatt);
			}else{ // Wenn Knoten schon vorhanden ist checken ob Blatt vorhanden ist
					// A host's value is its best result so far; an equal or lower result leaves
					// value and position unchanged.
					RetrievalTreeNode node = getNodeFromTable(tmpResult.getURL());
					double tmpRes;
					if (doubleVal <= node.getValue()){
						tmpRes = node.getValue();
					}else {	
						// Wenn der Knoten geändert wird, muss er an die
						// richtige Position verschoben werden.
						tmpRes = doubleVal;
								// The host's old value is below tmpRes, so the scan stops at or
								// before its index; removing it first never shifts that index.
								int current = root.getNode().getChildCount();
								boolean inserted = false;
								int counter = 0;
								while (counter < current && !inserted){
									DefaultMutableTreeNode knoten = (DefaultMutableTreeNode) root.getNode().getChildAt(counter);
									RetrievalTreeNode rNode = (RetrievalTreeNode) nodeMapping.get((Object) knoten);
									if (rNode.getValue() < tmpRes) {
										treeModel.removeNodeFromParent(node.getNode());
										treeModel.insertNodeInto(node.getNode(), root.getNode(), counter);
										TreeNode[] path = treeModel.getPathToRoot(node.getNode());
										ResultTree.expandPath(new TreePath(path));
										inserted = true;
									}
									counter++;
								}
							
					}
					// The host label is rebuilt with the same truncating format from the possibly
					// raised value.
					String valStrTmp = (new Double(tmpRes).doubleValue() * 100) + "";
					decimal = valStrTmp.lastIndexOf(".") + 1;
					if ((valStrTmp.length()-decimal) < 2){
						offset = (valStrTmp.length()-decimal);
					} else {
						offset = 2;
					}
					String valStr = valStrTmp.substring(0,(decimal + offset )) + "% ";
					node.setValue(tmpRes);
					node.getNode().setUserObject(valStr + " " + tmpResult.getURL().getHost());
					// From here tmpRes is the leaf's own score, not the host value.
					tmpRes = tmpResult.getResult();
					if (node != null){
						RetrievalTreeNode child = new RetrievalTreeNode(new DefaultMutableTreeNode(tmpStr + tmpResult.getTitle()),tmpRes,tmpResult.getURL());
						int current = node.getNode().getChildCount();
						if (debug) System.out.println("\nBlätter Children: " + current + " -- Knoten: " + node.getNode().getUserObject()) ;
						if (debug){
							for (int i = 0; i < current; i++){
								System.out.println("(" + i + "): " + ((DefaultMutableTreeNode)node.getNode().getChildAt(i)).getUserObject());
							}
						}
	
						boolean inserted = false;
						int counter = 0;
	
						if (current == 0)	{
							treeModel.insertNodeInto(child.getNode(), node.getNode(), counter );
							TreeNode[] path = treeModel.getPathToRoot(child.getNode());
							ResultTree.expandPath(new TreePath(path));
							inserted = true;
						}
						if (debug) System.out.println("******************");
						// Leaves use the same descending order as hosts, inserted before the first
						// lower sibling.
						while (counter < current && !inserted){
						if (debug) System.out.println("Current: " + counter) ;
							DefaultMutableTreeNode knoten = (DefaultMutableTreeNode) node.getNode().getChildAt(counter);
							RetrievalTreeNode rNode = (RetrievalTreeNode) nodeMapping.get((Object) knoten);
	
							// An equal value with an identical label counts as a duplicate:
							// nothing is inserted and the URL is reported as visited. Equal values
							// are adjacent, so a duplicate is met before any lower sibling.
							if (rNode.getValue() == child.getValue() && rNode.getNode().getUserObject().equals(child.getNode().getUserObject())){
								inserted = true;
								retriever.setURLVisited(tmpResult.getURL());
							}
	
							if (rNode.getValue() < child.getValue() && !inserted) {
								if (debug) System.out.println("Knoten vorher: " + rNode.getValue() + "  Aktueller Knoten: " +  child.getValue() + " " + child.getNode().getUserObject());
								treeModel.insertNodeInto(child.getNode(), node.getNode(), counter);
								TreeNode[] path = treeModel.getPathToRoot(child.getNode());
								ResultTree.expandPath(new TreePath(path));
								inserted = true;
							}
							counter++;
						}
						if (!inserted) {
							treeModel.insertNodeInto(child.getNode(), node.getNode(), current);
							TreeNode[] path = treeModel.getPathToRoot(child.getNode());
							ResultTree.expandPath(new TreePath(path));
						}
	
						nodeMapping.put((Object)child.getNode(), (Object)child);
	
					}
				}
			}catch (Exception exc){
				// Failures are logged and the entry skipped; one after the strings were extended
				// leaves them extended.
				VKCLogManager.errorLog(this, "", exc.getMessage(), exc);
			}
	}

	/**
	 * Method: containsNode
	 * Description: checks if the URL Host was inserted into the treelayer
	 * @param url URL of the scanner
	 */
	private boolean containsNode(URL url){
		// nodeTable keys are host strings, filled only by addNode.
		if (nodeTable.containsKey((Object)url.getHost())) return true;
		return false;
	}

	/**
	 * Method: addNode
	 * Description: add new node to table
	 * @param url URL of the scanner
	 */
	private synchronized boolean addNode(URL url, RetrievalTreeNode node){
		if (!nodeTable.containsKey((Object)url.getHost())){
			nodeTable.put((Object)url.getHost(),node);
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Method: getNodeFromTable
	 * Description: returns node from table
	 * @param url URL of the scanner
	 */
	private synchronized RetrievalTreeNode getNodeFromTable(URL url){
		// Returns null for an unknown host; setNewEntry calls it only after containsNode found the
		// host.
		if (nodeTable.containsKey((Object)url.getHost())){
			return (RetrievalTreeNode) nodeTable.get((Object)url.getHost());
		}else {
			return null;
		}
	}
	public synchronized String getHtmlString(){
		if (debug) System.out.println("in getHtmlString()");
		// Each call appends another closing tag to the stored string, so repeated calls without
		// destruct accumulate them.
		htmlString = htmlString + "</ul>\n";
		return htmlString;
	}
	
	private void jbInit() throws Exception {
		this.setLocale(new Locale("en", "", ""));
		this.setBackground(Color.white);
		this.setLayout(gridBagLayout1);
		cpane.setLayout(gridBagLayout2);

		TreeScrollPane.getViewport().setBackground(Color.white);
		root = new RetrievalTreeNode ( new DefaultMutableTreeNode ("Hosts"), 0.0, new URL("http://www.retrieval.example"));			
		treeModel = new DefaultTreeModel (root.getNode());
		ResultTree.setModel(treeModel);
		ResultTree.setDoubleBuffered(true);
		// Hidden until setNewEntry adds the first entry.
		ResultTree.setRootVisible(false);
		this.add(cpane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 1, 1));
		cpane.add(TreeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
						,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));
		TreeScrollPane.getViewport().add(ResultTree, null);
		TreeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Single Selection für Trees
		TreeSelectionModel tsm = new DefaultTreeSelectionModel();
		// With single selection, getLastSelectedPathComponent in the listener is the one selected
		// node.
		tsm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		ResultTree.setSelectionModel(tsm);

		ResultTree.addTreeSelectionListener (
				new TreeSelectionListener() {
					public void valueChanged (TreeSelectionEvent event) {
				  	      DefaultMutableTreeNode node = (DefaultMutableTreeNode)(ResultTree.getLastSelectedPathComponent());
				  	      // Only leaves, which are single results, open a browser; hosts and the
				  	      // root are ignored.
				  	      if (node == null || node.isRoot() || !node.isLeaf()) return;
					      RetrievalTreeNode rNode = (RetrievalTreeNode)nodeMapping.get((Object) node);
					      String url = (rNode.getURL()).toString();
					      // The URL is the text after its last space, or the whole string when
					      // there is none.
					      int kPos = url.lastIndexOf(" ");
							url = url.substring(kPos+1,url.length());
							url.trim();
							ResultTree.setCursor(defaultCursor);
							// The wait cursor shows for the duration of the displayURL call.
							ResultTree.setCursor(waitCursor);
							VKCBrowserControl.displayURL(url);
							ResultTree.setCursor(defaultCursor);
				        } 
				} );
	}
	
}
