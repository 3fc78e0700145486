/*
 * Part of the in-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the
 * real engine. Reads from an XPDL 1.0 package just what VKC's calls ask for: the package id, its
 * participants and data fields, and per process definition its name, description, participants,
 * data fields, formal parameters, activities (in document order, with performer, kind and extended
 * attributes) and transitions.
 */
package org.enhydra.shark.standin;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** an XPDL package as the engine stand-in reads it */
final class XpdlPackage {

	/** a file that is no XPDL package */
	static final class XpdlException extends Exception {
		XpdlException(String message) {
			super(message);
		}
	}

	static final class Participant {
		String id;
		String name;
	}

	/** a data field or a formal parameter (mode set) */
	static final class Variable {
		String id;
		String name;
		String description;
		/** the XPDL basic type (STRING, BOOLEAN, INTEGER, FLOAT, DATETIME, ...); STRING when none */
		String type;
		String initialValue;
		String mode;
	}

	static final class ActivityDef {
		String id;
		String name;
		String description;
		String performer;
		short priority;
		/** a Route activity: no work, it passes on at once */
		boolean route;
		/** a Tool activity: the stand-in runs no tools, it passes on at once */
		boolean tool;
		/** name, value pairs */
		List extendedAttributes = new ArrayList();
	}

	static final class Transition {
		String id;
		String from;
		String to;
	}

	static final class ProcessDef {
		String id;
		String name;
		String description;
		short priority;
		List participants = new ArrayList();
		List dataFields = new ArrayList();
		List formalParameters = new ArrayList();
		List activities = new ArrayList();
		List transitions = new ArrayList();

		ActivityDef activity(String activityId) {
			for (Iterator it = activities.iterator(); it.hasNext();) {
				ActivityDef a = (ActivityDef) it.next();
				if (a.id.equals(activityId)) {
					return a;
				}
			}
			return null;
		}

		/** where a process starts: the activities no transition leads to (the first one without transitions) */
		List starts() {
			List result = new ArrayList();
			if (transitions.isEmpty()) {
				result.add(activities.get(0));
				return result;
			}
			for (Iterator it = activities.iterator(); it.hasNext();) {
				ActivityDef a = (ActivityDef) it.next();
				boolean target = false;
				for (Iterator t = transitions.iterator(); t.hasNext();) {
					target |= ((Transition) t.next()).to.equals(a.id);
				}
				if (!target) {
					result.add(a);
				}
			}
			if (result.isEmpty()) {
				result.add(activities.get(0));
			}
			return result;
		}

		/**
		 * where a process goes after the activity: the targets of all its transitions (conditions
		 * are not evaluated), or the next activity in document order when there are no transitions
		 */
		List next(ActivityDef done) {
			List result = new ArrayList();
			if (transitions.isEmpty()) {
				int i = activities.indexOf(done);
				if (i + 1 < activities.size()) {
					result.add(activities.get(i + 1));
				}
				return result;
			}
			for (Iterator t = transitions.iterator(); t.hasNext();) {
				Transition tr = (Transition) t.next();
				if (tr.from.equals(done.id)) {
					result.add(activity(tr.to));
				}
			}
			return result;
		}

		/** a variable of the process: its data fields and formal parameters, then the package's data fields */
		Variable variable(XpdlPackage pkg, String varId) {
			Variable v = find(formalParameters, varId);
			if (v == null) {
				v = find(dataFields, varId);
			}
			if (v == null) {
				v = find(pkg.dataFields, varId);
			}
			return v;
		}

		/** all variables of a process instance: package data fields, process data fields, formal parameters */
		List variables(XpdlPackage pkg) {
			List result = new ArrayList();
			addAll(result, pkg.dataFields);
			addAll(result, dataFields);
			addAll(result, formalParameters);
			return result;
		}

		private static void addAll(List result, List variables) {
			for (Iterator it = variables.iterator(); it.hasNext();) {
				Variable v = (Variable) it.next();
				if (find(result, v.id) == null) {
					result.add(v);
				}
			}
		}

		private static Variable find(List variables, String varId) {
			for (Iterator it = variables.iterator(); it.hasNext();) {
				Variable v = (Variable) it.next();
				if (v.id.equals(varId)) {
					return v;
				}
			}
			return null;
		}
	}

	String id;
	String name;
	boolean externalPackages;
	List participants = new ArrayList();
	List dataFields = new ArrayList();
	List processes = new ArrayList();

	ProcessDef process(String processId) {
		for (Iterator it = processes.iterator(); it.hasNext();) {
			ProcessDef p = (ProcessDef) it.next();
			if (p.id.equals(processId)) {
				return p;
			}
		}
		return null;
	}

	/** the participant of the process (when given) or of the package */
	Participant participant(ProcessDef process, String participantId) {
		if (participantId == null) {
			return null;
		}
		if (process != null) {
			for (Iterator it = process.participants.iterator(); it.hasNext();) {
				Participant p = (Participant) it.next();
				if (p.id.equals(participantId)) {
					return p;
				}
			}
		}
		for (Iterator it = participants.iterator(); it.hasNext();) {
			Participant p = (Participant) it.next();
			if (p.id.equals(participantId)) {
				return p;
			}
		}
		return null;
	}

	/** what keeps the package from being opened, or null */
	String problems() {
		if (processes.isEmpty()) {
			return "package " + id + " has no WorkflowProcess";
		}
		for (Iterator it = processes.iterator(); it.hasNext();) {
			ProcessDef p = (ProcessDef) it.next();
			if (p.activities.isEmpty()) {
				return "process " + p.id + " has no activities";
			}
			for (Iterator a = p.activities.iterator(); a.hasNext();) {
				ActivityDef act = (ActivityDef) a.next();
				if (p.activities.indexOf(act) != p.activities.indexOf(p.activity(act.id))) {
					return "process " + p.id + ": two activities with the Id " + act.id;
				}
			}
			for (Iterator t = p.transitions.iterator(); t.hasNext();) {
				Transition tr = (Transition) t.next();
				if (p.activity(tr.from) == null || p.activity(tr.to) == null) {
					return "process " + p.id + ": transition " + tr.id + " joins unknown activities";
				}
			}
		}
		return null;
	}

	/** reads the package; what is no XML or has no Package element with an Id is refused */
	static XpdlPackage read(byte[] content) throws XpdlException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
			doc = builder.parse(new ByteArrayInputStream(content));
		} catch (Exception e) {
			throw new XpdlException("not an XML file: " + e.getMessage());
		}
		Element root = doc.getDocumentElement();
		if (!"Package".equals(local(root)) || root.getAttribute("Id").trim().length() == 0) {
			throw new XpdlException("not an XPDL package (no Package element with an Id)");
		}
		XpdlPackage pkg = new XpdlPackage();
		pkg.id = root.getAttribute("Id").trim();
		pkg.name = attribute(root, "Name", pkg.id);
		pkg.externalPackages = !children(child(root, "ExternalPackages"), "ExternalPackage").isEmpty();
		readParticipants(child(root, "Participants"), pkg.participants);
		readVariables(child(root, "DataFields"), "DataField", pkg.dataFields);
		for (Iterator it = children(child(root, "WorkflowProcesses"), "WorkflowProcess").iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			ProcessDef p = new ProcessDef();
			p.id = required(e, "WorkflowProcess");
			p.name = attribute(e, "Name", p.id);
			Element header = child(e, "ProcessHeader");
			p.description = text(child(header, "Description"));
			p.priority = priority(child(header, "Priority"));
			readParticipants(child(e, "Participants"), p.participants);
			readVariables(child(e, "DataFields"), "DataField", p.dataFields);
			readVariables(child(e, "FormalParameters"), "FormalParameter", p.formalParameters);
			for (Iterator a = children(child(e, "Activities"), "Activity").iterator(); a.hasNext();) {
				Element ae = (Element) a.next();
				ActivityDef act = new ActivityDef();
				act.id = required(ae, "Activity");
				act.name = attribute(ae, "Name", act.id);
				act.description = text(child(ae, "Description"));
				act.performer = text(child(ae, "Performer"));
				act.priority = priority(child(ae, "Priority"));
				act.route = child(ae, "Route") != null;
				act.tool = child(child(ae, "Implementation"), "Tool") != null;
				for (Iterator x = children(child(ae, "ExtendedAttributes"), "ExtendedAttribute").iterator(); x.hasNext();) {
					Element xe = (Element) x.next();
					String value = xe.hasAttribute("Value") ? xe.getAttribute("Value") : text(xe);
					act.extendedAttributes.add(new String[] {xe.getAttribute("Name"), value});
				}
				p.activities.add(act);
			}
			for (Iterator t = children(child(e, "Transitions"), "Transition").iterator(); t.hasNext();) {
				Element te = (Element) t.next();
				Transition tr = new Transition();
				tr.id = te.getAttribute("Id");
				tr.from = te.getAttribute("From");
				tr.to = te.getAttribute("To");
				p.transitions.add(tr);
			}
			pkg.processes.add(p);
		}
		return pkg;
	}

	private static void readParticipants(Element parent, List into) throws XpdlException {
		for (Iterator it = children(parent, "Participant").iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			Participant p = new Participant();
			p.id = required(e, "Participant");
			p.name = attribute(e, "Name", p.id);
			into.add(p);
		}
	}

	private static void readVariables(Element parent, String element, List into) throws XpdlException {
		for (Iterator it = children(parent, element).iterator(); it.hasNext();) {
			Element e = (Element) it.next();
			Variable v = new Variable();
			v.id = required(e, element);
			v.name = attribute(e, "Name", v.id);
			v.description = text(child(e, "Description"));
			Element basic = child(child(e, "DataType"), "BasicType");
			v.type = basic == null ? "STRING" : basic.getAttribute("Type").trim().toUpperCase();
			v.initialValue = text(child(e, "InitialValue"));
			v.mode = e.hasAttribute("Mode") ? e.getAttribute("Mode") : (element.equals("FormalParameter") ? "IN" : null);
			into.add(v);
		}
	}

	private static String required(Element e, String what) throws XpdlException {
		String id = e.getAttribute("Id").trim();
		if (id.length() == 0) {
			throw new XpdlException("a " + what + " without Id");
		}
		return id;
	}

	private static short priority(Element e) {
		try {
			return Short.parseShort(text(e));
		} catch (NumberFormatException ex) {
			return 3;
		}
	}

	private static String attribute(Element e, String name, String otherwise) {
		String value = e.getAttribute(name);
		return value.trim().length() == 0 ? otherwise : value;
	}

	private static String local(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static Element child(Element parent, String name) {
		List l = children(parent, name);
		return l.isEmpty() ? null : (Element) l.get(0);
	}

	private static List children(Element parent, String name) {
		List result = new ArrayList();
		if (parent == null) {
			return result;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(local(n))) {
				result.add(n);
			}
		}
		return result;
	}

	private static String text(Element e) {
		return e == null ? "" : e.getTextContent().trim();
	}
}
