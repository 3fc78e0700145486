/*
 * Struts form bean that carries a worklist request's activity id, detail id, chosen action, new
 * assignee name and a collection of user entries between the request and its view. reset and
 * validate add nothing to the DynaForm behaviour.
 */
package vkc.workflow.web;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.view.WebShare;
import vkc.view.form.DynaForm;

public class WorklistForm extends DynaForm
{
	private String activityId			= null;
	private String detailId				= null;
	private String action 				= null;
	private Collection userInfos		= null;
	private String newAssigneeName		= null;

	public WorklistForm() 
	{
		super();
	}
	
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
	}
	
	public String getDetailId() 
	{
		return detailId;
	}
	
	public void setDetailId(String detailId) 
	{
		this.detailId = detailId;
	}
	
  	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) 
  	{
		return super.validate(mapping, request);
  	}

	public String getActivityId() 
	{
		return activityId;
	}
	
	public void setActivityId(String activityId) 
	{
		this.activityId = activityId;
	}
	
	public String getAction() 
	{
		return action;
	}
	
	public void setAction(String action) 
	{
		this.action = action;
	}
	
	public String getNewAssigneeName() 
	{
		return newAssigneeName;
	}
	
	public void setNewAssigneeName(String newAssigneeName) 
	{
		this.newAssigneeName = newAssigneeName;
	}
	
	public Collection getUserInfos() 
	{
		return userInfos;
	}
	
	public void setUserInfos(Collection userInfos) 
	{
		this.userInfos = userInfos;
	}
	
	public boolean isShowDataTypes() 
	{
		// Reads the WORKFLOW/ShowDatatype system parameter, passing "1" as the third argument;
		// Integer.parseInt throws NumberFormatException if the value is not a decimal integer.
		int showDatatypes = Integer.parseInt(WebShare.getSysParameterValue("WORKFLOW", "ShowDatatype", "1"));
		// Any nonzero value shows data types: "0" gives false, while "1" or "-1" give true.
		return (showDatatypes != 0);
	}
}
