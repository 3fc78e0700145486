/*
 * Loads XPDL packages from a workflow engine's package administration into a shared JaWE editor,
 * builds a read-only process graph for a process definition, and writes that graph as JPEG or SVG
 * to a file or an output stream. For a running process instance, the graph's selection is first
 * replaced with the cells of the instance's open activities. Most operations exist twice, once for
 * the WorkflowService/WorkflowModel client types and once for the org.enhydra.shark.api.client
 * types, with the same bodies. The graph builders go through getPackage before touching the static
 * jawe field, which getPackage assigns when it has to open a package.
 */
package vkc.workflow.util;

import WfBase.InvalidQuery;

import WorkflowModel.WfActivity;
import WorkflowModel.WfActivityIterator;
import WorkflowModel.WfProcess;

import WorkflowService.AdminMisc;
import WorkflowService.NotConnected;
import WorkflowService.PackageAdministration;

import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.enhydra.jawe.AbstractGraph;
import org.enhydra.jawe.JaWE;
import org.enhydra.jawe.ProcessEditor;
import org.enhydra.jawe.ProcessGraph;
import org.enhydra.jawe.WorkflowManager;
import org.enhydra.jawe.actions.SaveAsJPG;
import org.enhydra.jawe.actions.SaveAsSVG;
import org.enhydra.jawe.xml.elements.Activities;
import org.enhydra.jawe.xml.elements.Activity;
import org.enhydra.jawe.xml.elements.WorkflowProcess;
import org.enhydra.jawe.xml.elements.WorkflowProcesses;
import org.enhydra.shark.api.client.wfbase.BaseException;

public class JaWEUtils {
	/**
	 * Shared JaWE instance, assigned lazily in getPackage when a package is not yet known, and
	 * used by the graph builders to reach the package editor.
	 */
	private static JaWE jawe = null;
	
	/**
	 * Returns the package already held by JaWE's XML interface; otherwise it fetches the raw
	 * package bytes from pkgAdmin, decodes them as UTF-8 and registers the text under pkgId. It
	 * then opens the package by that id, so no file on disk is involved.
	 */
	public static org.enhydra.jawe.xml.elements.Package getPackage(PackageAdministration pkgAdmin, String pkgId) throws Exception {
		org.enhydra.jawe.xml.elements.Package pkg = null;
		
        if (JaWE.getXMLInterface().getPackageById(pkgId) == null) {
	        if(jawe == null) {
		        jawe = JaWE.getInstance();
	        }
	        String content = new String(pkgAdmin.getPackageContent(pkgId), "UTF-8");
	        // Registered before openDocument, which receives only pkgId as the document name.
	        JaWE.getXMLInterface().putPkgIdToFileContentMapping(pkgId, content);
	        pkg = jawe.openDocument(pkgId, false, true);
	    } else {
	    	pkg = JaWE.getXMLInterface().getPackageById(pkgId);
	    }
        
        return pkg;
    }
	
	/**
	 * Same lookup as the other getPackage, for the shark PackageAdministration type, declaring
	 * narrower checked exceptions.
	 */
	public static org.enhydra.jawe.xml.elements.Package getPackage(org.enhydra.shark.api.client.wfservice.PackageAdministration pkgAdmin, String pkgId)
		throws UnsupportedEncodingException, BaseException 
	{
		org.enhydra.jawe.xml.elements.Package pkg = null;
		
        if (JaWE.getXMLInterface().getPackageById(pkgId) == null) {
	        if(jawe == null) {
		        jawe = JaWE.getInstance();
	        }
	        String content = new String(pkgAdmin.getPackageContent(pkgId), "UTF-8");
	        JaWE.getXMLInterface().putPkgIdToFileContentMapping(pkgId, content);
	        pkg = jawe.openDocument(pkgId, false, true);
	    } else {
	    	pkg = JaWE.getXMLInterface().getPackageById(pkgId);
	    }
        
        return pkg;
    }
	
	/**
	 * Resolves the package id from the process manager's name and the definition id from the
	 * process key, then builds the definition graph. Highlighting runs last because it clears and
	 * replaces the selection of the graph just built.
	 */
	private static ProcessGraph getProcessGraph(AdminMisc adminMisc, PackageAdministration pkgAdmin, WfProcess wfProcess) 
		throws NotConnected, WfBase.BaseException, InvalidQuery, Exception 
	{
		String pkgId = adminMisc.getProcessMgrPkgId(wfProcess.manager().name());
        String pDefId = adminMisc.getProcessDefinitionId(wfProcess.key());
        
        ProcessGraph graph = getProcessDefinitionGraph(pkgAdmin, pkgId, pDefId);
        highlightRunningActivities(adminMisc, graph, wfProcess);
        
        return graph;
	}
	
	/**
	 * Shark-typed counterpart of the method above, with the same steps in the same order.
	 */
	private static ProcessGraph getProcessGraph(org.enhydra.shark.api.client.wfservice.AdminMisc adminMisc, org.enhydra.shark.api.client.wfservice.PackageAdministration pkgAdmin, org.enhydra.shark.api.client.wfmodel.WfProcess wfProcess) 
 		throws org.enhydra.shark.api.client.wfbase.InvalidQuery, UnsupportedEncodingException, BaseException 
 	{
 		String pkgId = adminMisc.getProcessMgrPkgId(wfProcess.manager().name());
        String pDefId = adminMisc.getProcessDefinitionId(wfProcess.key());
         
        ProcessGraph graph = getProcessDefinitionGraph(pkgAdmin, pkgId, pDefId);
        highlightRunningActivities(adminMisc, graph, wfProcess);
        
        return graph;
 	}
	
	/**
	 * Makes the loaded package the editor's current package and marks it read-only. It then takes
	 * the implementation graph of the WorkflowProcess with id procDefId and locks it against
	 * editing, moving and toolbar buttons. Sizing it to its preferred size lets later painting
	 * cover the whole diagram.
	 */
	private static ProcessGraph getProcessDefinitionGraph(PackageAdministration pkgAdmin, String packageId, String procDefId) throws Exception {
		org.enhydra.jawe.xml.elements.Package pkg = getPackage(pkgAdmin, packageId);
        jawe.getPackageEditor().setNewPackage(pkg, false);
        pkg.setReadOnly(true);
        
        WorkflowProcesses wps = (WorkflowProcesses)pkg.get("WorkflowProcesses");
        WorkflowProcess wp = wps.getWorkflowProcess(procDefId);
        
        ProcessGraph graph = (ProcessGraph) jawe.getPackageEditor().getProcessObject(wp).getImplementationEditor().getGraph();
        graph.setEditable(false);
        graph.setMoveable(false);
        ((ProcessEditor)graph.getEditor()).setButtonsEnabled(false);
        graph.setSize(graph.getPreferredSize());
        
        return graph;
    }
	
	/**
	 * Shark-typed counterpart, identical except for the exceptions it declares.
	 */
	private static ProcessGraph getProcessDefinitionGraph(org.enhydra.shark.api.client.wfservice.PackageAdministration pkgAdmin, String packageId, String procDefId) 
	throws UnsupportedEncodingException, BaseException 
	{
		org.enhydra.jawe.xml.elements.Package pkg = getPackage(pkgAdmin, packageId);
		jawe.getPackageEditor().setNewPackage(pkg, false);
		pkg.setReadOnly(true);
		
		WorkflowProcesses wps = (WorkflowProcesses)pkg.get("WorkflowProcesses");
		WorkflowProcess wp = wps.getWorkflowProcess(procDefId);
		
		ProcessGraph graph = (ProcessGraph) jawe.getPackageEditor().getProcessObject(wp).getImplementationEditor().getGraph();
		graph.setEditable(false);
		graph.setMoveable(false);
		((ProcessEditor)graph.getEditor()).setButtonsEnabled(false);
		graph.setSize(graph.getPreferredSize());
		
		return graph;
	}
	
	/**
	 * Clears any earlier selection, then queries the instance for activities whose state string
	 * starts with "open" and fetches them with a single get_next_n_sequence(0) call. Each matching
	 * activity that is not inside a block is mapped to its graph cell and added to the selection.
	 */
	private static void highlightRunningActivities(AdminMisc adminMisc, ProcessGraph graph, WfProcess wfProcess) throws InvalidQuery, WfBase.BaseException {
		graph.clearSelection();
		Activities allActs = (Activities)graph.get("Activities");
	    
	    WfActivityIterator wai = wfProcess.get_iterator_step();
	    wai.set_query_expression("state.startsWith(\"open\")");
	    wai.goto_start();
	    WfActivity[] allRunningActs = wai.get_next_n_sequence(0);
	    for(int i = 0; i < allRunningActs.length; i++) {
	        try {
	        		String procId = allRunningActs[i].container().key();
					String actId = allRunningActs[i].key();
					try {
						// A failure of this lookup is swallowed, so the activity is then treated
						// as not belonging to a block and may still be selected.
						String blockId = adminMisc.getBlockActivityId(procId, actId);
						if (blockId!= null && blockId.trim().length()>0) //this is subflow - do not add to selection
							continue;
					}catch (Exception e) {}
	        		
	        		// Runtime activity id becomes a definition id, the definition becomes a graph
	        		// cell through the workflow manager. Any exception here is swallowed by the
	        		// outer catch, so one failing activity leaves only itself unselected.
	        		Activity act = allActs.getActivity(adminMisc.getActivityDefinitionId(procId, actId));
	        		WorkflowManager wm = graph.getWorkflowManager();
	        		Object actToHighlight = wm.getActivity(act.getID());
	        		if (actToHighlight!=null) 
	        			graph.addSelectionCell(actToHighlight);
	        	} catch (Exception e) {
	        	}
	    }
	}
	
	/**
	 * Shark-typed counterpart with the same query, block skipping and swallowed exceptions.
	 */
	private static void highlightRunningActivities(org.enhydra.shark.api.client.wfservice.AdminMisc adminMisc, ProcessGraph graph, org.enhydra.shark.api.client.wfmodel.WfProcess wfProcess) 
		throws org.enhydra.shark.api.client.wfbase.InvalidQuery, BaseException 
	{
		graph.clearSelection();
		Activities allActs = (Activities)graph.get("Activities");

		org.enhydra.shark.api.client.wfmodel.WfActivityIterator wai = wfProcess.get_iterator_step();
		wai.set_query_expression("state.startsWith(\"open\")");
		wai.goto_start();
		org.enhydra.shark.api.client.wfmodel.WfActivity[] allRunningActs = wai.get_next_n_sequence(0);
		for(int i = 0; i < allRunningActs.length; i++) {
			try {
					String procId = allRunningActs[i].container().key();
					String actId = allRunningActs[i].key();
					try {
						String blockId = adminMisc.getBlockActivityId(procId, actId);
						if (blockId!= null && blockId.trim().length()>0) //this is subflow - do not add to selection
							continue;
					}catch (Exception e) {}
					
					Activity act = allActs.getActivity(adminMisc.getActivityDefinitionId(procId, actId));
					WorkflowManager wm = graph.getWorkflowManager();
					Object actToHighlight = wm.getActivity(act.getID());
					if (actToHighlight!=null) 
						graph.addSelectionCell(actToHighlight);
				} catch (Exception e) {
				}
		}
	}
	
	/**
	 * Writes the graph of a running instance, with its open activities selected, to the named file
	 * as JPEG.
	 */
	public static void saveProcessJPG(AdminMisc adminMisc, PackageAdministration pkgAdmin, WfProcess wfProcess, String file) 
	throws Exception 
	{
		SaveAsJPG.saveGraphAsJPG(file, getProcessGraph(adminMisc, pkgAdmin, wfProcess));
	}
	
	/**
	 * Encodes the instance graph as JPEG into out; writeGraph closes the stream afterwards.
	 */
	public static void writeProcessGraphAsJPG(org.enhydra.shark.api.client.wfservice.AdminMisc adminMisc, org.enhydra.shark.api.client.wfservice.PackageAdministration pkgAdmin, org.enhydra.shark.api.client.wfmodel.WfProcess wfProcess, OutputStream out) 
		throws org.enhydra.shark.api.client.wfbase.InvalidQuery, BaseException, ImageFormatException, IOException 
	{
		writeGraph(getProcessGraph(adminMisc , pkgAdmin, wfProcess), out);
	}
	
	/**
	 * WorkflowService-typed variant; out is closed when the method returns normally.
	 */
	public static void writeProcessGraphAsJPG(AdminMisc adminMisc, PackageAdministration pkgAdmin, WfProcess wfProcess, OutputStream out) 
		throws Exception 
	{
		writeGraph(getProcessGraph(adminMisc , pkgAdmin, wfProcess), out);
	}
	
	/**
	 * Renders the bare definition graph, without any selection, as JPEG into out, which is then
	 * closed.
	 */
	public static void writeProcessDefGraphAsJPG(org.enhydra.shark.api.client.wfservice.PackageAdministration pkgAdmin, String pkgId, String pDefId, OutputStream out) 
		throws  Exception
	{
		writeGraph(getProcessDefinitionGraph(pkgAdmin , pkgId, pDefId), out);
	}
	
	/**
	 * WorkflowService-typed variant of the definition render.
	 */
	public static void writeProcessDefGraphAsJPG(PackageAdministration pkgAdmin, String pkgId, String pDefId, OutputStream out) 
		throws Exception 
	{
		writeGraph(getProcessDefinitionGraph(pkgAdmin , pkgId, pDefId), out);
	}
	
	
	/**
	 * Starts from a 1x1 RGB image, so a graph with no root cells still encodes a valid
	 * single-pixel JPEG. Otherwise the combined bounds of all root cells are converted to screen
	 * coordinates and truncated to ints for the image size; for example, bounds of 640.7 by 480.2
	 * give a 640x480 image.
	 */
	private static void writeGraph(AbstractGraph graph, OutputStream out) throws ImageFormatException, IOException {
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	    Object[] cells = graph.getRoots();
	    if (cells.length > 0) {
	    	Rectangle2D bounds = graph.getCellBounds(cells);
	    	graph.toScreen(bounds);
	        img = new BufferedImage((int) bounds.getWidth(), (int) bounds.getHeight(), BufferedImage.TYPE_INT_RGB);
	        Graphics2D graphics = img.createGraphics();
	        graph.paint(graphics);
	    }
	    
	    // Uses the com.sun JPEG codec, which encodes the whole BufferedImage to out.
	    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
	    encoder.encode(img);
	    // Flushes and then closes the caller's stream, so callers must not write to out after this
	    // returns.
	    out.flush();
		out.close();
	}
	
	/**
	 * SVG counterpart of saveProcessJPG, including the open-activity selection.
	 */
	public static void saveProcessSVG(AdminMisc adminMisc, PackageAdministration pkgAdmin, WfProcess wfProcess, String file)
	throws Exception 
	{
		SaveAsSVG.saveGraphAsSVG(file, getProcessGraph(adminMisc, pkgAdmin, wfProcess));
	}
	
	/**
	 * Saves the unselected definition graph to a JPEG file.
	 */
	public static void saveProcessDefinitionJPG(PackageAdministration pkgAdmin, String packageId, String procDefId, String file) 
		throws Exception
	{
		SaveAsJPG.saveGraphAsJPG(file, getProcessDefinitionGraph(pkgAdmin , packageId, procDefId));
	}
	
	/**
	 * Saves the unselected definition graph to an SVG file.
	 */
	public static void saveProcessDefinitionSVG(PackageAdministration pkgAdmin, String packageId, String procDefId, String file) 
		throws Exception
	{
		SaveAsSVG.saveGraphAsSVG(file, getProcessDefinitionGraph(pkgAdmin , packageId, procDefId));
	}

   }
