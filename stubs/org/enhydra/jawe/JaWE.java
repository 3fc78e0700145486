/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe;

import org.enhydra.jawe.xml.elements.Package;

/** the editor's entry point */
public class JaWE {

	private static final XMLInterface XML = new XMLInterface();
	private static JaWE instance = null;

	private final PackageEditor packageEditor = new PackageEditor();

	private JaWE() {
	}

	public static XMLInterface getXMLInterface() {
		return XML;
	}

	public static synchronized JaWE getInstance() {
		if (instance == null) {
			instance = new JaWE();
		}
		return instance;
	}

	/**
	 * Reads the package whose XPDL text was handed in under the id (XMLInterface); null if there is
	 * none or it is no XPDL. The flags (open for editing, show) have no effect here.
	 */
	public Package openDocument(String pkgId, boolean editable, boolean show) {
		return XML.read(pkgId);
	}

	public PackageEditor getPackageEditor() {
		return packageEditor;
	}
}
