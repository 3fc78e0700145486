/*
 * Declares repository operations on workflow packages: listing package infos, deleting by package
 * id, and uploading a package given either as bytes or as a File, each with a file name.
 */
package vkc.workflow.service.manager;

import java.io.File;
import java.util.List;

import vkc.workflow.WorkflowException;
import vkc.workflow.service.WfMConnection;

public interface RepositoryManager {
    List getPackageInfos(WfMConnection conn)
            throws WorkflowException;
    void deletePackage(WfMConnection conn, String packageId)
            throws WorkflowException;
    void uploadPackage(WfMConnection conn, byte[] pkg, String fileName) throws WorkflowException;
    void uploadPackage(WfMConnection conn, File pkgFile, String fileName) throws WorkflowException;
}
