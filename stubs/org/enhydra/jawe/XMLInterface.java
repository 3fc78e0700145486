/*
 * Stand-in for the JaWE 1.x XPDL editor, written from its one caller, vkc.workflow.util.JaWEUtils; not
 * the real library (README: "Stand-ins"). It reads a package's processes (activities, transitions) and
 * draws a process with Java2D: its activities as boxes, left to right along the transitions, with
 * arrows; the selected (running) activities filled. No editor, no window.
 */
package org.enhydra.jawe;

import java.util.HashMap;
import java.util.Map;

import org.enhydra.jawe.xml.elements.Package;

/** the XPDL texts handed in by package id, and the packages read from them */
public class XMLInterface {

	private final Map contents = new HashMap();
	private final Map packages = new HashMap();

	/** the package read for the id, or null */
	public synchronized Package getPackageById(String pkgId) {
		return (Package) packages.get(pkgId);
	}

	/** hands in the XPDL text of a package id, for openDocument */
	public synchronized void putPkgIdToFileContentMapping(String pkgId, String content) {
		contents.put(pkgId, content);
	}

	synchronized Package read(String pkgId) {
		String content = (String) contents.get(pkgId);
		Package pkg = content == null ? null : Package.read(content);
		if (pkg != null) {
			packages.put(pkgId, pkg);
		}
		return pkg;
	}
}
