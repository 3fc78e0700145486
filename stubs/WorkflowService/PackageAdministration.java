/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

import WfBase.BaseException;

/** opens XPDL files of the repository as packages (one process manager per process definition) */
public interface PackageAdministration {

	/** logs the user in (the engine's AuthenticationManager checks the password) */
	void connect(String userName, String password, String engine, String scope) throws BaseException, ConnectFailed;

	void disconnect() throws BaseException, NotConnected;

	boolean isPackageOpened(String pkgId) throws BaseException, NotConnected;

	/** opens the repository file with the path */
	void openPkg(String path) throws BaseException, NotConnected, PackageInvalid, ExternalPackageInvalid;

	void closePkg(String pkgId) throws BaseException, NotConnected, PackageInUse, PackageHasActiveProcesses;

	String[] getOpenedPackageIds() throws BaseException, NotConnected;

	/** the XPDL of the opened package, UTF-8 */
	byte[] getPackageContent(String pkgId) throws BaseException, NotConnected;
}
