/*
 * Helpers for code running against the Shark engine: quiet disconnects, one-time setup of the
 * shared VKC database and lookup of an extended attribute in XPDL text. Each disconnect overload
 * discards the engine's BaseException and NotConnected, so cleanup code can call it without
 * handling those checked exceptions; other runtime exceptions still propagate.
 */
package vkc.workflow.util;

import WorkflowService.AdminMisc;
import WorkflowService.MappingAdministration;
import WorkflowService.PackageAdministration;
import WorkflowService.RepositoryMgr;
import WorkflowService.SharkConnection;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

import vkc.db.VKCDatabaseManager;
import vkc.view.WebShare;

public final class SharkUtils 
{ 
	/**
	 * Overload for the shark client ExecutionAdministration; the overloads after it do the same
	 * for the WorkflowService interfaces.
	 */
	public static final void disconnect(ExecutionAdministration ea) {
		try {
			ea.disconnect();
		} catch (BaseException be) {
			//ignored
		} catch (NotConnected nce) {
			//ignored
		}
	}

	public static final void disconnect(WorkflowService.ExecutionAdministration ea) {
		try {
			ea.disconnect();
		} catch (WfBase.BaseException be) {
			//ignored
		} catch (WorkflowService.NotConnected nce) {
			//ignored
		}
	}

	public static final void disconnect(AdminMisc adminMisc) {
		try {
			adminMisc.disconnect();
		} catch (WfBase.BaseException be) {
			//ignored
		} catch (WorkflowService.NotConnected nce) {
			//ignored
		}
	}

	public static final void disconnect(PackageAdministration pkgAdmin) {
		try {
			pkgAdmin.disconnect();
		} catch (WfBase.BaseException be) {
			//ignored
		} catch (WorkflowService.NotConnected nce) {
			//ignored
		}
	}

	public static final void disconnect(RepositoryMgr rm) {
		try {
			rm.disconnect();
		} catch (WfBase.BaseException be) {
			//ignored
		} catch (WorkflowService.NotConnected nce) {
			//ignored
		}
	}

	public static final void disconnect(SharkConnection conn) {
		try {
			conn.disconnect();
		} catch (WfBase.BaseException be) {
			//ignored
		} catch (WorkflowService.NotConnected nce) {
			//ignored
		}	
	}
	
	public static void disconnect(MappingAdministration ma) {
		try {
			ma.disconnect();
		} catch (WfBase.BaseException be) {
			//ignored
		} catch (WorkflowService.NotConnected nce) {
			//ignored
		}
	}

	/**
	 * Synchronized and returning early once WebShare.database is set, so concurrent callers create
	 * the database at most once; the vkc.db.url property must be present, and a failure is logged
	 * through cus and rethrown wrapped.
	 */
	public static synchronized void initVKC(CallbackUtilities cus) throws RootException{
		if (WebShare.database != null) return;
		
		if (cus.getProperties().getProperty("vkc.db.url") == null) 
			throw new RootException("Properties for connecting to VKC database not defined!");
		
		try {
			WebShare.database = VKCDatabaseManager.getDatabase(cus.getProperties());
		} catch (Exception e) {
			cus.error("Error while initialization of VKC!", new RootException(e));
			throw new RootException(e);
		}
	}
	
	/**
	 * Finds the value of a named ExtendedAttribute, matching case-insensitively on a lowercased
	 * copy but cutting the value from the original text, so its case is kept. For name "color" and
	 * text with Name="Color" Value=" Red " it returns "Red". The tag must read exactly with name
	 * first, single spaces and double quotes; no match or no closing quote gives null, and both
	 * arguments must be non-null.
	 */
	public static String getExtendedAttribValue(String extAttribs, String name){
		String result = null; String strToMatch; int beginIndex, endIndex = -1;
		String lcExtAttribs = extAttribs.toLowerCase();
		
		strToMatch = "<extendedattribute name=\"" + name.toLowerCase() + "\" value=\"";
		beginIndex = lcExtAttribs.indexOf(strToMatch);
		if (beginIndex >= 0){
			beginIndex += strToMatch.length();
			endIndex = lcExtAttribs.indexOf("\"", beginIndex);
			if (endIndex >= 0) result = extAttribs.substring(beginIndex, endIndex).trim();
		}
		return result;
	}
}
