package vkc.util.treeview;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

/**
 * Contains all Items of a TreeView. 
 */
public final class TreeView implements Serializable{

	/** Name of the TreeView in Session */
	public static final String TREE_KEY = "bean.treeview";
	/** Name of the Cluster TreeView in Session */
	public static final String CLUSTER_TREE_KEY = "bean.cluster.treeview";
	/** Name of the Search TreeView in Session */
	public static final String SEARCH_TREE_KEY = "bean.search.treeview";
	/** Should the TreeViewItems be checked for ACL permissions */
	private boolean checkPermission = true;
	/** If this is a multi-TreeView, draw checkboxes? */
	private boolean drawCheckBox = false;
	/** Node to activate. */
	private String activeNode;
	/** Item from TreeViewRequest to collapse or expand*/
	private boolean expand;
	/** Path to images. Default images */
	private String imageDir = "images";
	/** The path to the HTML or JSP page that contains the navigator view */
	private String path = "/treeview.do";
	/** the query string of the current request */
	private String queryString = "";
	/** The base url of the link */ 
	private String linkPath = null;
	/** Should the root item be visible? */
	private boolean showRoot = false;
	/** The selected Node of the TreeView. */
	private String selNode;
	/** Time of the last modification, used to check whether this TreeView is up to date. */
	private long lastModified;
	/** Map containing all child nodes by their id. */
	private HashMap treeViewItems;
	/** Hashset containing all expanded nodes manually expanded or collapsed by the user. */
	private HashSet expNodes;
	/** Hashset containing all expanded and collapsed Nodes during a request. */
	private HashSet newExpNodes;
	/** Target for categories. Default _blank. */
	private String target = "_blank";
	/** The node to start rendering */
	private TreeViewItem rootNode; 
	/** Expanded and collapsed nodes of this tree */
	private String nodes;
	/** the entity of the user, who created this TreeView. */
	private VKCUser user = null;
	// ID, as it is used in the template not > 1 time.
	private String varId = null;
	/**
	 * Constructor for TreeView.
	 */
	public TreeView() {
		super();
		activeNode = "";
		lastModified  = System.currentTimeMillis();
		treeViewItems = new HashMap();
		expNodes = new HashSet();
		newExpNodes = new HashSet();
		checkPermission = true;
		drawCheckBox = false;
		selNode = "";
		queryString = "";
		target = "_blank";
		path = "/treeview.do";
		// The root id "ROOT" is not numeric, so a permission check on the root always fails.
		rootNode =  new TreeViewItem("ROOT", null, "Root", null);
		user = null;
		varId = null;
	}

	/**
	 * Constructor for TreeView.
	 * @param target If != null, deeper pages are accessible
	 * @param imageDir Path to images, default images
	 */
	public TreeView(String target, String imageDir) {
		this();
		this.target = target;
		this.imageDir = imageDir;
	}
	
	/**
	 * Add a new child to the root node.
	 * @param child The Item, that is a child of the root.
	 */
	public void addChild(TreeViewItem child) {
		rootNode.addChild(child);
	}
	
// Private methods

	/**
	 * Builds a map with all nodes of the tree.
	 * The map is used to get very fast access to ITEMS, so a fast rendering of nodes is possible.
	 */
	private void buildChildArray(TreeViewItem child) {
		treeViewItems.put(child.getId(), child);
		Iterator it = child.getChildren().iterator();
		TreeViewItem item;
		while(it.hasNext()) {
			item=((TreeViewItem)it.next());
			buildChildArray(item);
		}
	}
	
	/**
	 * Get Item By ID.
	 * The map has ALL Items from ROOT to all Leaf. So it is accessable without any FOR-Iteration through the Tree.
	 * This makes Tree rendering much more performant.
	 */
	public TreeViewItem getTreeViewItemById(String id) {
		// The map is built lazily from the root only while it is empty. Once it holds any entry,
		// items added to the tree later are not found until clearTreeViewItems empties it.
		if(treeViewItems.isEmpty())
			buildChildArray(rootNode);
		return (TreeViewItem)treeViewItems.get(id);
	}
	
	/**
	 * Draw all <> characters to the child, that are needed for displaying the Tree.
	 * @param child Item to draw on the TreeView.
	 * @param out The JspWriter to print output to.
	 */
	private void drawDecoration(TreeViewItem child, JspWriter out) throws IOException {
		String img;
		TreeViewItem parent = child.getParent();
		// Only for Nodes that have a parent
		if (parent!=null) {
			// if the root node is shown, it may be necessary to correct the
			// indentation somewhat
			if (showRoot) {
				out.print("<img src=\""
					+ imageDir
					+ "/spacer.gif\" style=\"vertical-align:middle\" width=\"16\" height=\"20\" border=\"0\"/>");
  			} // root is shown
  		} // only nodes with a parent
		// Draw the characters before the node itself
		List deco = new ArrayList();
		// Ancestors are collected from the innermost outward and printed in reverse, so the
		// outermost column comes first. An ancestor at position 1 of 3 visible siblings gets a
		// vertical line (3 - 1 > 1). The last visible sibling gets a spacer.
		TreeViewItem c = parent;
		while(c!=null && c.getParent()!=null) {
			if (c.getParent().getVirtualChildSize() - 1 > c.getPos()) {
				// Draw a | character
				deco.add("<img src=\""
						+ imageDir
						+ "/dotsl.gif\" style=\"vertical-align:middle\" width=\"16\" height=\"20\" border=\"0\"/>");
			} else {
				// Draw a space
				deco.add("<img src=\""
						+ imageDir
						+ "/spacer.gif\" style=\"vertical-align:middle\" width=\"16\" height=\"20\" border=\"0\"/>");
			}
			c=c.getParent();
		}
		for (int i = deco.size()-1; i>=0; i--) {
			out.print( deco.get(i) );
		}
		// Is the node a leaf node? note: we don't draw a link for leaf nodes
		boolean writeLink = true;
		// Leaf items get a connector image but no toggle link.
		if (!child.isLeaf()) {
			// Is it expanded?
			if (child.isExpanded()) {
				// Is the node the last child of its parent?
				if (parent == null	|| child.getPos() == parent.getVirtualChildSize() - 1) {
					// -, opened, last
					img = imageDir + "/minusdotsb.gif";
				} else {
					// -, opened
					img = imageDir + "/minusdots.gif";
				}
			} else {
				// Is the node the last child of its parent?
				if (parent == null	|| child.getPos() == parent.getVirtualChildSize() - 1) {
					// +, closed, last
					img = imageDir + "/plusdotsb.gif";
				} else {
					// +, closed
					img = imageDir + "/plusdots.gif";
				}
			}
		} else {
			// Is the node the last child of its parent?
			if (parent == null || child.getPos() == parent.getVirtualChildSize() - 1) {
				// last child!
				img = imageDir + "/dotsb.gif";
			} else {
				img = imageDir + "/dots.gif";
			}
			writeLink = false;
		} // leaf node
		StringBuffer b = new StringBuffer();
		// Draw link
		if (writeLink) {
			b.append("<a href=\"");
			b.append(path);
			b.append("?Nodes=");
			b.append(encodeParam(nodes));
			b.append("&selNode=");
			b.append(child.getId());
			b.append("&activeNode=");
			b.append(encodeParam(activeNode));
			b.append("&expand=");
			// The link asks for the opposite of the current state, so clicking it toggles the
			// node.
			b.append(!child.isExpanded());
			if (varId != null)
				b.append("&varId=").append(encodeParam(varId));
			// The fragment jumps to the anchor that drawLink names after the item id.
			b.append("#").append(child.getId()+"\" >");
		}
		b.append("<img src=\"");
		b.append(img);
		b.append("\" style=\"vertical-align:middle\" width=\"16\" height=\"20\" border=\"0\">");

		// Draw link and image
		if (writeLink)
			b.append("</a>");
		out.print(b.toString());
	}

	/**
	 * Draws the category icon.
	 * @param child The item to draw the icon for.
	 * @param out The writer to write to.
	 * @throws IOException
	 */
	private void drawIcon(TreeViewItem child, JspWriter out) throws IOException {

		String img;
		if (child.getImage() == null) {
			// Use the standard images
			if (!child.isLeaf()) {
				if (child.isExpanded()) {
					// Folder open image
					img = imageDir + "/folder-open.gif";
				} else {
					// Folder closed image
					img = imageDir + "/folder-closed.gif";
				}
			} else {
				// Document image
				img = imageDir + "/folder-closed.gif";
			}
		} else {
			// An item's image name is resolved relative to imageDir.
			img = imageDir + "/" + child.getImage();
		}
		// draw Icon
		out.print("<img src=\"" + img
				+ "\" style=\"vertical-align:middle\" border=\"0\">");
	}

	/**
	 * Draws CheckBox, if it is available.
	 * @param child the Node to draw.
	 * @param out The Writer, where the output is written.
	 * @throws IOException
	 */
	private void drawCheckBox(TreeViewItem child, JspWriter out) throws IOException {
		// Checkboxes are drawn only for non-leaf items whose own flag is set, and only when the
		// tree has checkbox drawing enabled.
		if(!child.isLeaf() && child.isDrawCheckBox()) {
			String checked = ( child.isChecked() ? "checked=\"checked\"" : "" );
			String params = "&Nodes="+encodeParam(nodes);
			params += "&selNode="+encodeParam(selNode);
			params += "&activeNode="+encodeParam(activeNode);
			params += "&expand="+(expand ? "true":"false");
			params += "#"+encodeParam(selNode);
			// The parameter string uses the state from the current request, so the toggle keeps
			// the current expansion, selection and scroll anchor.
			String onClick = "onClick=\"javascript:toggleTreeItem("+child.getId()+",'"+params+"')\"";
			out.print("<input type=\"checkbox\" name=\"treeItem("+child.getId()+").checked\" value=\""+child.isChecked()+"\" "+checked+" "+onClick+">");
		}	
	}

	/**
	 * Draws TreeView and sets TreeItems Value.
	 * @param request Servlet request that is currently active.
	 * @param out Writer to write to.
	 * @throws IOException
	 */
	public synchronized void draw(HttpServletRequest request, JspWriter out) throws IOException
	{
		// Store the query string of the current request
		this.queryString = request.getQueryString();
		// get request parameters
		nodes = request.getParameter("Nodes");
		selNode = request.getParameter("selNode");
		activeNode = request.getParameter("activeNode");
		varId = request.getParameter("varId");
		String expandString = request.getParameter("expand");
		expand = (expandString!=null ? expandString.trim().equals("true") : false);
		// Reset all expanded Nodes.
		newExpNodes.clear();
		expNodes.clear();
		//is this TreeView empty? If yes, and we have nodes stored, the node value have to be corrected.
		boolean tidyUpExpNodes = false; 
		// A freshly built map means the incoming node string may name ids this tree does not have,
		// so toSet is told to drop unknown ids and leaves.
		if(treeViewItems.isEmpty()) {
			buildChildArray(rootNode);
			tidyUpExpNodes = true;
		}
		// On an expand click selNode is added to the list. A duplicate id disappears when the list
		// becomes a set.
		if(expand) { //user requested an expand of the item.
			if(nodes==null)
				nodes = selNode;
			else
				nodes = nodes+"|"+selNode;
		}
		// Build a Set from the String.
		expNodes = toSet(nodes, tidyUpExpNodes);
		Iterator it = expNodes.iterator();
		while(it.hasNext()) {
			String n = (String)it.next();
			// Do not collapse, if requested via 'expand/collapse' link
			if (n.equals(selNode) && !expand) continue;
			TreeViewItem item = getTreeViewItemById(n);
			if(item!=null) {
				item.setExpanded(true);
				newExpNodes.add(n);
			}
		}
		// Make parents of active node visible, so it can be always drawn, even if not open.
		TreeViewItem item = getTreeViewItemById(selNode);
		if(item!=null) {
			TreeViewItem parent = item.getParent();
			while(parent!=null) {
				parent.setExpanded(true);
				newExpNodes.add(parent.getId());
				parent=parent.getParent();
			} 
		}
		// The node string is rebuilt only from ids that were found, so links written during this
		// render carry the cleaned state. HashSet order makes the id order in the string
		// unspecified.
		this.nodes = VKCStringUtils.vectorToString(new Vector(newExpNodes), "|");
		draw(out);
		// Expanded flags are stored on the shared items. They must be cleared after drawing or
		// they would leak into the next render.
		reset();
	}

	/**
	 * Checks the permission of the user for the item and marks it as locked, if necessary.
	 */
	private void observeItem(TreeViewItem item) {
		if (isCheckPermission()) {
			// An item already marked observed keeps its locked flag unchanged.
			if (item.isObserved()) { return; }
			// check if the user has permission to see the navigator view of this category
			boolean locked = !hasPermission(item);	
			item.setLocked(locked);	
		}
	}
	
	/**
	 * Resets all expanded Nodes and cleans them.
	 */
	private void reset() {
		TreeViewItem item;
		String n;
		Iterator it = newExpNodes.iterator();
		while(it.hasNext()) {
			n=(String)it.next();
			item=(TreeViewItem)treeViewItems.get(n);
			// Every id in newExpNodes was resolved through the map when it was added, so the
			// lookup is expected to succeed.
			item.setExpanded(false);
			it.remove();	
		}
	}
	
	/**
	 * Draw  TREE Nodes.
	 * @param out Writer to draw to.
	 */
	private void draw(JspWriter out) throws IOException {
		Iterator it;
		if (!showRoot) {
			out.print("<span dir=\"ltr\">");
			resetChilds(rootNode);
			it = rootNode.getChildren().iterator();
			TreeViewItem item;
			while(it.hasNext()) {
				item = (TreeViewItem) it.next();
				resetChilds(item);
				prepareDrawChild(item);
				drawChild(item, out);
			}
			out.print("</span>");
			return;
		}
		out.print("<span dir=\"ltr\">");
			resetChilds(rootNode);
			prepareDrawChild(rootNode);
			drawChild(rootNode, out);
		out.print("</span>");
	}
	
	/**
	 * Draw  a category and its children.
	 * @param child node to draw.
	 * @param out Writer to draw to.
	 * @throws IOException 
	 */
	private void drawChild(TreeViewItem child, JspWriter out) throws IOException
	{
		TreeViewItem item;
		Iterator it;
		if(!child.isDraw())
			return;
		drawDecoration(child, out);
		drawIcon(child, out);
		if(isDrawCheckBox())
			drawCheckBox(child, out);
		drawLink(child, out);
		if (child.isExpanded()) {
			it=child.getChildren().iterator();
			while(it.hasNext()) {
				item=((TreeViewItem)it.next());
				drawChild(item, out);
			}	
		}
	}

	/**
	 * Draws the actual link of the category.
	 * @param child The item to draw the Link for. 
	 * @param out
	 * @throws IOException
	 */
	private void drawLink(TreeViewItem child, JspWriter out) throws IOException {
		// The system parameter is read on every call. A non-numeric value throws
		// NumberFormatException.
		int listAccessibleCatsOnly = Integer.parseInt(WebShare.getSysParameterValue("CATEGORYVIEW", "ListAccessibleCategoriesOnly", "0"));
		// draw link and title
		StringBuffer b = new StringBuffer();
		// Do we have target links?
		if (child.getLink()!=null && (listAccessibleCatsOnly==0 || !child.isLocked())) { 
				b.append("&#160;<a name=\"");
				b.append(child.getId());
				b.append("\" href=\"");
				b.append(child.getLink());
				b.append("\" title=\"");
				b.append(VKCStringUtils.filterUnicodeChars(child.getText()));
				// Only the active node gets the highlight style.
				if(activeNode!=null && child.getId().equals(activeNode)) {
					b.append("\" style=\"color:white;font-weight:normal;font-style:normal;background-color:#0066cc;vertical-align:middle;");
				}
				else {
					b.append("\" style=\"vertical-align:middle;");
				}
				b.append("\" target=\"");
				if (child.getTarget() != null)
					b.append(child.getTarget());
				else
					b.append(this.target);
				b.append("\">");								
				b.append(VKCStringUtils.filterUnicodeChars(child.getText()));
				b.append("</a><br />");
		} else if (this.linkPath != null && (listAccessibleCatsOnly==0 || !child.isLocked())) {
			// A javascript linkPath has its ${...} placeholder replaced by the id. Any other
			// linkPath has the id appended, for example "show?cat=" with id 42 gives
			// "show?cat=42".
			if (this.linkPath.startsWith("javascript:")) {
				b.append("&#160;<a name=\"");
				b.append(child.getId());
				b.append("\" href=\"");
				b.append(replaceVars(this.linkPath, child.getId()));
				b.append("\" title=\"");
				b.append(VKCStringUtils.filterUnicodeChars(child.getText()));
				if(activeNode!=null && child.getId().equals(activeNode)) {
					b.append("\" style=\"color:white;font-weight:normal;font-style:normal;background-color:#0066cc;vertical-align:middle;");
				}
				else {
					b.append("\" style=\"vertical-align:middle;");
				}
				b.append("\">");								
				b.append(VKCStringUtils.filterUnicodeChars(child.getText()));
				b.append("</a><br />");
			} else {
				b.append("&#160;<a name=\"");
				b.append(child.getId());
				b.append("\" href=\"");
				b.append(this.linkPath);
				b.append(child.getId());
				b.append("\" title=\"");
				b.append(VKCStringUtils.filterUnicodeChars(child.getText()));
				if(activeNode!=null && child.getId().equals(activeNode)) {
					b.append("\" style=\"color:white;font-weight:normal;font-style:normal;background-color:#0066cc;vertical-align:middle;");
				}
				else {
					b.append("\" style=\"vertical-align:middle;");
				}
				b.append("\" target=\"");
				if (child.getTarget() != null)
					b.append(child.getTarget());
				else
					b.append(this.target);
				b.append("\">");								
				b.append(VKCStringUtils.filterUnicodeChars(child.getText()));
				b.append("</a><br />");
			}
		} else {
			// This fallback still writes a named anchor, so the "#id" fragments of the toggle
			// links keep working.
			b.append("&#160;<a name=\"");
			b.append(child.getId());
			b.append("\" style=\"text-decoration:none;vertical-align:middle;\">");								
			b.append(VKCStringUtils.filterUnicodeChars(child.getText()));
			b.append("</a><br />");
		}
		out.print("<span dir=\"ltr\">");
		out.print(b.toString());
		out.print("</span>");
	}
	
	/**
	 * Checks, if Permission exists and selects nodes, that have to be drawn. So the drawn flag for objects, that have to be drawn is true. 
	 * @param child the item that has to be drawn.
	 * @throws IOException
	 */
	private void prepareDrawChild(TreeViewItem child) throws IOException {
		TreeViewItem item;
		Iterator it;
		observeItem(child);
		int listAccessibleCatsOnly = Integer.parseInt(WebShare.getSysParameterValue("CATEGORYVIEW", "ListAccessibleCategoriesOnly", "0"));
		// When the system parameter is non-zero, a locked item is hidden unless some descendant is
		// readable. The whole subtree is checked, not only the expanded part.
		if (listAccessibleCatsOnly != 0 && child.isLocked() 
				&& (child.isLeaf() || !hasReadableChild(child))) {
			// Hiding an item shifts the positions of its later siblings, so the decoration still
			// shows the last visible sibling as last.
			correctParentChildPosition(child);
			child.setDraw(false);
			return;
		}
		// The trash category is hidden only when permission checking is on.
		if (checkPermission && WebShare.isTrashEnabled() && WebShare.getTrashCategory().
			getCategoryId().toString().equals(child.getId())) {
			correctParentChildPosition(child);
			child.setDraw(false);
			return;
		}
		// Only expanded items are walked, since children of collapsed items are never drawn.
		if (child.isExpanded()) {
			it = child.getChildren().iterator();
			while(it.hasNext()) {
				item=((TreeViewItem)it.next());
				prepareDrawChild(item);
			}	
		} 
	}
	
	/**
	 * Correct the position of the virtual siblings of the given item
	 * @param child the given item to correct the position of its virtual siblings
	 */
	private void correctParentChildPosition(TreeViewItem child) {
		// After hiding item 1 of children at positions 0, 1, 2, the old position 2 becomes 1 and
		// the parent's visible size drops from 3 to 2.
		if (child == null || child.getParent() == null) return;
		Iterator iter = child.getParent().getChildren().iterator();
		TreeViewItem c;
		while(iter.hasNext()) {
			c = (TreeViewItem) iter.next();
			if (c.getPos() > child.getPos())
				c.setPos(c.getPos() - 1);
		} // while
		child.getParent().setVirtualChildSize(child.getParent().getVirtualChildSize() - 1);
	}	
	
	/**
	 * Checks, whether the user has read permission for at least one
	 * child item of this category.
	 * @return <code>true</code> if there are child items with read permission,
	 *         <code>false</code> otherwise.
	 */	
	private boolean hasReadableChild(TreeViewItem item) {
		Iterator iter = item.getChildren().iterator();
		TreeViewItem child;
		while (iter.hasNext()) {
			child = (TreeViewItem) iter.next();
			// Observing here sets the locked flag of every descendant visited, not only the ones
			// that are drawn.
			observeItem(child);
			if (!child.isLocked()) return true;
			if (hasReadableChild(child)) return true;
		} // while
		return false;
	}	
	
	/**
	 * Cleans all Children of child. All Children have to be drawn and the real childsize have to be corrected.
	 * @param node The child that has to be rendered.
	 */
	private void resetChilds(TreeViewItem node) {
		if(node != null) {
			// Positions and visible child counts are recomputed before every render, because
			// hiding items in prepareDrawChild lowers them.
			node.setVirtualChildSize(node.getChildren().size());
			node.setDraw(true);
			int i=0;
			Iterator iter = node.getChildren().iterator();
			TreeViewItem child;
			while(iter.hasNext()) {
				child = (TreeViewItem)iter.next();
				resetChilds(child);
				child.setPos(i++);
			}
		}	
	}

	/**
	 * Replaces variables in a link
	 * @param input the link to replace variables in
	 * @param replacement the replacement value
	 * @return the link containing the replacements
	 */
	private String replaceVars(String input, String replacement) {
		// no link or invalid input
		if (input==null || input.length()==0) return input;
		// no replacement
		if (replacement==null || replacement.length()==0) return input;
		// no variables in link
		if (input.indexOf("${")<0) return input;
		// initialize search pattern
		StringBuffer newInput = new StringBuffer();
		Pattern p = Pattern.compile("\\$\\{(.)+\\}");
		Matcher m = p.matcher(input);
		String property;
		// we have a single variable per pattern, so we can 
		// simply replace each hit
		try {
		   while(m.find()) {
				property = m.group();
				property = property.substring(2,property.length()-1);
				// appendReplacement treats '$' and '\' in the replacement specially. If it fails,
				// the unchanged link is returned.
				m.appendReplacement(newInput, replacement);
			}
		} catch (Exception e) {
		  VKCLogManager.errorLog(this, "", e.getMessage(),e);
		  return input;
		}
		// add left stuff
		m.appendTail(newInput);
		// With varId set, the last two characters are cut and the varId argument is appended. This
		// expects the link to end in ");". For example "javascript:f(${id});" with id 42 becomes
		// "javascript:f(42, 'v');" when varId is v.
		if (varId!=null) {
			newInput.deleteCharAt(newInput.length()-1);
			newInput.deleteCharAt(newInput.length()-1);
			newInput.append(", '").append(escapeJsString(varId)).append("');");
		}
		return newInput.toString();
	}

	/**
	 * Encodes a value for use as a URL query parameter.
	 * @param value the value to encode
	 * @return the encoded value, or "null" if the value is null
	 */
	private static String encodeParam(String value) {
		// A null value is written as the literal text "null", which the next request reads back as
		// the parameter value "null", not as a missing parameter.
		if (value == null) return "null";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Escapes a value for use inside a quoted JavaScript string.
	 * @param value the value to escape
	 * @return the escaped value
	 */
	private static String escapeJsString(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '_' || c == '-' || c == '.') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// A Java char fits in four hex digits, so padding to four always gives a valid
				// escape.
				for (int j = hex.length(); j < 4; j++) sb.append('0');
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Get all Expanded Nodes from a given Nodes String, e.g. "|n1|n2|n3".
	 * @param nodes Expanded Nodes that have to be decoded.
	 * @param tidyUp Has the Nodes String to be cleaned out? (Unknown nodes and leaves are removed.)
	 * @return Set with Expanded Nodes.
	 */
	private HashSet toSet(String nodes, boolean tidyUp) {
		
		if(nodes!=null) {
			// Assigning the field here as well as returning it means expNodes already holds the
			// new set while the tidy-up runs.
			expNodes = new HashSet(VKCStringUtils.stringToVector(nodes, "|"));
			if(tidyUp) {
				Iterator it = expNodes.iterator();
				while(it.hasNext()) {
					TreeViewItem item = getTreeViewItemById(it.next().toString());
					// Only existing non-leaf items may stay expanded.
					if (item==null || item.isLeaf())
						it.remove();
				}				
			}
			return expNodes;
		}
		// Without a node string, the only expanded nodes are the ancestors of selNode, if it
		// resolves to an item.
		if (selNode==null)
			return expNodes;
		// we have no expanded nodes, so make path to the selected
		// node visible
		TreeViewItem item = getTreeViewItemById(selNode);
		if (item==null) 
			return expNodes; 
		TreeViewItem parent = item.getParent();
		while (parent!=null) {
			expNodes.add( parent.getId() );
			parent = parent.getParent();	
		}
		return expNodes;
	}
	
	/**
	 * Checks, whether there are rights to see an item in the treeview.
	 * @param item - The treeViewItem whose rights will be checked.
	 * @return - <code>true</code> if user has permission, <code>false</code> if not.
	 */
	private boolean hasPermission(TreeViewItem item) {
		VKCAcl acl = null;
		try	{
			// Category rights
			acl = VKCAclSerializer.getAclByCategoryId(new Integer(item.getId()));
			return PermissionManager.hasPermission(acl, user, 'r');
		} catch (NumberFormatException nfe) {
			VKCLogManager.errorLog(this, "3","Checking rights: " +
				"NumberFormatException! Returning false!", nfe);
			return false;
		} catch (DBException e) {
			VKCLogManager.errorLog(this, "3","Checking rights: " +
			"DB-Error! Returning false!", e);		
			return false;
		}						
	}

	///***  GET Methods ***///

	/**
	 * Gets the imageDir.
	 * @return Returns a String
	 */
	public String getImageDir() {
		return imageDir;
	}


	/**
	 * Gets the root node.
	 * @return Returns a TreeViewItem
	 */
	public TreeViewItem getRootNode() {
		return rootNode;
	}

	/**
	 * Checks if is show root node.
	 * @return Returns a boolean
	 */
	public boolean isShowRoot() {
		return showRoot;
	}

	/**
	 * Gets the target for share categories.
	 * @return Returns a String
	 */
	public String getTarget() {
		return target;
	}

	///***  SET Methods ***///
	
	/**
	 * Sets the imageDir.
	 * @param imageDir The imageDir to set
	 */
	public void setImageDir(String imageDir) {
		this.imageDir = imageDir;
	}


	/**
	 * Sets the root node.
	 * @param item TreeViewItem
	 */
	public void setRootNode(TreeViewItem item) {
		rootNode = item;
	}


	/**
	 * Sets the show root node property
	 * @param showRoot The showRoot to set
	 */
	public void setShowRoot(boolean showRoot) {
		this.showRoot = showRoot;
	}

	/**
	 * Sets the target for share categories.
	 * @param target The target to set
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Gets the path.
	 * @return Returns a String
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the path.
	 * @param path The path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Is this TreeView up to Date, or has to be updated from globalTreeView?
	 * @return boolean True, if this is up to Date. (upToDate as when globalTreeView)
	 */
	public boolean isUpToDate() {
		// The tree is current when its timestamp is at least that of the global tree. Equal times
		// count as current.
		if(lastModified >= TreeViewManager.getInstance().getGlobalTreeView().getLastModified())
			return true;
		return false;
	}

	/**
	 * Gets the last modified time.
	 * @return Returns a long
	 */
	public long getLastModified() {
		return lastModified;
	}

	/**
	 * Sets the last modified time.
	 * @param lastModified The lastModified to set
	 */
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	
	/**
	 * Gets the link path.
	 * @return Returns a String
	 */
	public String getLinkPath() {
		return linkPath;
	}

	/**
	 * Sets the link path.
	 * @param linkPath The linkPath to set
	 */
	public void setLinkPath(String linkPath) {
		this.linkPath = linkPath;
	}
	
	/**
	 * Removes a child of the TreeView by it's ID
	 * @param itemId A String, the ID of the item to remove
	 */
	public void removeTreeViewItem(String itemId) {
		// This removes the item from the id map only. The item stays in the tree and is still
		// drawn.
		treeViewItems.remove(itemId);
	}

	/**
	 * Adds a child to this TreeView
	 * @param item The item to add
	 */
	public void addTreeViewItem(TreeViewItem item){
        // This adds the item to the id map only, not to the tree, and it stops the lazy rebuild
        // from running.
        treeViewItems.put(item.getId(),item);
    }

	/**
	 * Gets the entity of the user, who created this TreeView.
	 * @return The entity of the user, who created this TreeView.
	 */
	public VKCUser getUser() {
		return user;
	}

	/**
	 * Sets the entity of the user, who created this TreeView.
	 * @param user - The entity of the user, who created this TreeView.
	 */
	public void setUser(VKCUser user) {
		this.user = user;
	}

	/**
	 * Gets the query string of the current request.
	 * @return A String, the query string as a String object.
	 */
	public String getQueryString() {
		return queryString;
	}
	
	/**
	 * Sets the query string of the current request.
	 * @param queryString A String, the query string as a String object.
	 */
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	/**
	 * Clears all childs of the TreeView, so this will be reloaded from global TreeView.
	 */
	public void clearTreeViewItems() {
		// Emptying the map makes the next lookup or draw rebuild it from the root and tidy the
		// node string.
		this.treeViewItems.clear();
	}
	
	/**
	 * returns the content of the nodes field
	 * @return the nodes string
	 */
	public String getNodeString() {
		return nodes;
	}

	/**
	 * Checks, whether permissions etc should be checked, when rendering this TreeView.
	 * @return <code>true</code>, if permissions etc should be checked,
	 * <code>false</code> if not.
	 */
	public boolean isCheckPermission() {
		return checkPermission;
	}

	/**
	 * Sets the checkPermission Flag. If true, permission etc will be checked, when rendering this TreeView.
	 * @param checkPermission <code>true</code>, if permissions etc should be checked,
	 * <code>false</code> if not.
	 */
	public void setCheckPermission(boolean checkPermission) {
		this.checkPermission = checkPermission;
	}
	
	/**
	 * Checks, whether CheckBoxes should be rendered for items that are not leafs.
	 * @return <code>true</code>, if draw CheckBoxes. 
	 */
	public boolean isDrawCheckBox() {
		return drawCheckBox;
	}

	/**
	 * Sets the Properties that determines, whether CheckBoxes should be displayed beside the icon.
	 * @param multi <code>true</code>, if CheckBoxes should be displayed beside the icon.
	 */
	public void setDrawCheckBox(boolean multi) {
		this.drawCheckBox = multi;
	}

	/**
	 * Gets the NodeToActivate (the node to activate), if there is one.
	 * @return The Node to activate. Null, if there is no and must not be one.
	 */
	public String getActiveNode() {
		return activeNode;
	}

	/**
	 * Sets the NodeToActivate (the node to activate).
	 */
	public void setActiveNode(String activeNode) {
		this.activeNode = activeNode;
	}

	/**
	 * Gets a Boolean that says, whether the clicked link is expand or collapse.
	 * @return If true, the clicked link can be <i>expand</i>, if false it can be <i>collapse</i>
	 */
	public boolean isExpand() {
		return expand;
	}

	/**
	 * Sets the Boolean that says, whether the clicked link is expand or collapse.
	 * @param expand If true, the clicked link can be <i>expand</i>, if false it can be <i>collapse</i>
	 */
	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	/**
	 * Gets the nodes
	 * @return The nodes
	 */
	public String getNodes() {
		return nodes;
	}

	/**
	 * Sets the nodes
	 */
	public void setNodes(String nodes) {
		this.nodes = nodes;
	}

	/**
	 * Gets the selNode
	 * @return The selNode
	 */
	public String getSelNode() {
		return selNode;
	}

	/**
	 * Sets the selNode
	 */
	public void setSelNode(String selNode) {
		this.selNode = selNode;
	}

	/**
	 * This builds the same parameters as the checkbox links, without the leading '&'. It ends with
	 * a fragment for the selected node's anchor.
	 */
	public String getClearQueryString() {
		String params = "Nodes="+encodeParam(nodes);
		params += "&selNode="+encodeParam(selNode);
		params += "&activeNode="+encodeParam(activeNode);
		params += "&expand="+(expand ? "true":"false");
		params += "#"+encodeParam(selNode);
		return params;
	}
}
