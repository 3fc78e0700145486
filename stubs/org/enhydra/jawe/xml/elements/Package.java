/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe.xml.elements;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** an XPDL package: its id and processes */
public class Package {

	private final String id;
	private final WorkflowProcesses processes = new WorkflowProcesses();
	private boolean readOnly;

	private Package(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** "WorkflowProcesses": the WorkflowProcesses element; other names: null */
	public Object get(String element) {
		return "WorkflowProcesses".equals(element) ? processes : null;
	}

	/** reads the XPDL text; null if it is no XPDL package */
	public static Package read(String xpdl) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
			Element root = builder.parse(new InputSource(new StringReader(xpdl))).getDocumentElement();
			if (!"Package".equals(local(root))) {
				return null;
			}
			Package pkg = new Package(root.getAttribute("Id"));
			for (Element wp = first(first(root, "WorkflowProcesses"), "WorkflowProcess"); wp != null; wp = next(wp)) {
				WorkflowProcess process = new WorkflowProcess(wp.getAttribute("Id"), wp.getAttribute("Name"));
				for (Element a = first(first(wp, "Activities"), "Activity"); a != null; a = next(a)) {
					String name = a.getAttribute("Name");
					process.activities().add(new Activity(a.getAttribute("Id"), name.length() == 0 ? a.getAttribute("Id") : name));
				}
				for (Element t = first(first(wp, "Transitions"), "Transition"); t != null; t = next(t)) {
					process.getTransitions().add(new String[] {t.getAttribute("From"), t.getAttribute("To")});
				}
				pkg.processes.add(process);
			}
			return pkg;
		} catch (Exception e) {
			return null;
		}
	}

	private static String local(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static Element first(Element parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(local(n))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** the next sibling element of the same name */
	private static Element next(Element e) {
		for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && local(e).equals(local(n))) {
				return (Element) n;
			}
		}
		return null;
	}
}
