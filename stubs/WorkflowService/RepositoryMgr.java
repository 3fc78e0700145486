/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

import WfBase.BaseException;
import WfBase.NameValue;

/** the XPDL files known to the engine, by path */
public interface RepositoryMgr {

	/** logs the user in (the engine's AuthenticationManager checks the password) */
	void connect(String userName, String password, String engine, String scope) throws BaseException, ConnectFailed;

	void disconnect() throws BaseException, NotConnected;

	/** the Id of the file's Package element */
	String getPackageId(String path) throws BaseException, NotConnected, RepositoryInvalid;

	/** path (the_name) to package id (the_value, a wstring) */
	NameValue[] getPackagePathToIdMapping() throws BaseException, NotConnected;

	String[] getPackagePaths() throws BaseException, NotConnected;

	void deletePkg(String path) throws BaseException, NotConnected, RepositoryInvalid;

	/** stores an XPDL file (UTF-8) under the path; a file that is no XPDL package is refused */
	void uploadPkg(byte[] utf8Bytes, String path) throws BaseException, NotConnected, RepositoryInvalid;
}
