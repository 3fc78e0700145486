/*
 * Wraps the engine's package repository, reached through the shared CORBA workflow service: it
 * lists stored packages with their open state, deletes a package by path, and uploads package
 * bytes given directly or read from a file. Each operation fetches its admin objects from the
 * service and connects them with the caller's username and password and the service's engine name.
 * It then does its work and disconnects them in a finally block, so every call runs its own short
 * session. Engine failures come back as WorkflowException carrying a message key, with
 * RepositoryInvalid given its own key where it is caught.
 */
package vkc.workflow.service.corba;

import WorkflowService.PackageAdministration;
import WorkflowService.RepositoryInvalid;
import WorkflowService.RepositoryMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import vkc.workflow.WorkflowException;
import vkc.workflow.model.PackageInfo;
import vkc.workflow.service.CORBAWorkflowService;
import vkc.workflow.service.WfMConnection;
import vkc.workflow.service.manager.RepositoryManager;
import vkc.workflow.util.SharkUtils;

public class CORBARepositoryManager implements RepositoryManager {
	
	private CORBAWorkflowService wfService = null;
	
	public CORBARepositoryManager(CORBAWorkflowService wfService) {
		this.wfService = wfService;
	}
	
	/**
	 * Returns list of packages inside shark
	 */
	public List getPackageInfos(WfMConnection sConn) throws WorkflowException {
		List l = new ArrayList();
		PackageAdministration pa = wfService.getShark().getAdminInterface().getPackageAdministration();
		RepositoryMgr rm = wfService.getShark().getRepositoryManager();
		try {
			// Both objects must be connected before use, and a failure to connect either one ends
			// up as the notConnected error below.
			pa.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			rm.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			
			String[] paths = rm.getPackagePaths();
			for (int i=0; i<paths.length; i++) {
				String path = paths[i];
				// The repository knows packages by path, while the open state is asked by package
				// id, so each path is first turned into its id.
				String pkgId = rm.getPackageId(path);
				PackageInfo pinfo = new PackageInfo();
				pinfo.setPath(path);
				pinfo.setPackageId(pkgId);
				pinfo.setOpened(pa.isPackageOpened(pkgId));
				l.add(pinfo);
			}
			
			return l;
		} catch (Exception e) {
			// Every exception lands here, including one thrown partway through the loop, so a
			// failed listing returns no partial list.
			throw new WorkflowException("wf.error.notConnected", e);
		} finally {
			SharkUtils.disconnect(pa);
			SharkUtils.disconnect(rm);
		}
	}

	/**
	 * Removes package with given path from shark
	 */
	public void deletePackage(WfMConnection sConn, String path) throws WorkflowException {
		RepositoryMgr rm = wfService.getShark().getRepositoryManager();
		try {
			rm.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			rm.deletePkg(path);
		} catch (RepositoryInvalid e) {
			throw new WorkflowException("wf.error.repositoryInvalid", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} finally {
			SharkUtils.disconnect(rm);
		}
	}

	/**
	 * Uploads package with path to the repository in shark
	 */
	public void uploadPackage(WfMConnection sConn, byte[] utf8bytes, String path) throws WorkflowException {
		// A null array means there is nothing to send, so the method returns before any connection
		// is made; the File overload relies on this for empty files.
		if (utf8bytes == null)
			return;

		RepositoryMgr rm = wfService.getShark().getRepositoryManager();
		try {
			rm.connect(sConn.getUsername(), sConn.getPassword(), wfService.getEngine(), "");
			rm.uploadPkg(utf8bytes, path);
		} catch (RepositoryInvalid e) {
			throw new WorkflowException("wf.error.repositoryInvalid", e);
		} catch (Exception e) {
			throw new WorkflowException("wf.error.notConnected", e);
		} finally {
			SharkUtils.disconnect(rm);
		}
	}
	
	/**
	 * Uploads xpdl file from given File
	 */
	public void uploadPackage(WfMConnection sConn, File file, String path) throws WorkflowException {
		byte[] utf8Bytes = (byte[])null;
		// try-with-resources closes the file before the upload starts, whether reading worked or
		// not.
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			long noOfBytes = raf.length();
			// For a zero-length file the array stays null, which makes the upload below a silent
			// no-op.
			if (noOfBytes > 0) {
				utf8Bytes = new byte[(int)noOfBytes];
				raf.seek(0);
				raf.readFully(utf8Bytes);
			}
		} catch (FileNotFoundException e) {
			throw new WorkflowException("wf.error.fileNotFound", e);
		} catch (IOException e) {
			throw new WorkflowException("wf.error.io", e);
		}
		
		// The upload runs only after the file has been read in full.
		uploadPackage(sConn, utf8Bytes, path);
	}
	
}
