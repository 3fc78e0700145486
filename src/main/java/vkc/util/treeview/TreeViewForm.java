/*
 * Struts form bean holding the submitted action string, which refresh() tests against "refresh"
 * ignoring case.
 */
package vkc.util.treeview;

import org.apache.struts.action.ActionForm;

public final class TreeViewForm extends ActionForm
{
	private String action = "";
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * Also true for "REFRESH" or "Refresh".
	 */
	public boolean refresh() {
		return action.equalsIgnoreCase("refresh");
	}

}
