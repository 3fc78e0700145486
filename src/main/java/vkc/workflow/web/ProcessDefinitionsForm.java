/*
 * Holds the process-definition page's state: the command, the package, definition and detail ids,
 * the participant mapping rows, and the user and group choice lists. reset gives the form 20 empty
 * mapping rows when it has none. The two list setters append an 'unknown' choice to whatever
 * collection they receive. isShowDataTypes turns the ShowDatatype system parameter into a flag in
 * which any non-zero integer means true.
 */
package vkc.workflow.web;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.view.WebShare;
import vkc.view.bean.GroupInfo;
import vkc.view.bean.UserInfo;
import vkc.view.form.DynaForm;
import vkc.workflow.model.MappingInfo;

public class ProcessDefinitionsForm extends DynaForm {

	private String action;
	private String pkgId;
	private String procDefId = null;
	private String detailId;
	private Collection userInfos = null;
	private Collection groupInfos = null;
	private MappingInfo[] partMappings = null;
	
	public ProcessDefinitionsForm() {
	}
	
	/**
	 * Because of the null check, rows already set on this instance, for example by
	 * SetupDefinitionsAction, are kept. Only a form with no rows gets 20 empty ones to fill in.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);

		// provide empty participant mappings if none are set yet
		if (this.partMappings == null) {
			this.partMappings = MappingInfo.getEmptyMappings(20);
		}
	}
	
	public Collection getGroupInfos() {
		return groupInfos;
	}

	public Collection getUserInfos() {
		return userInfos;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getPkgId() {
		return pkgId;
	}

	public void setPkgId(String pkgId) {
		this.pkgId = pkgId;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public MappingInfo[] getPartMappings() {
		return partMappings;
	}

	public void setPartMappings(MappingInfo[] partMappings) {
		this.partMappings = partMappings;
	}
	
	/**
	 * Treats a null array and a zero-length array alike, so a page needs to test only one
	 * condition.
	 */
	public boolean isPartMappingsEmpty() {
		if (this.partMappings == null || this.partMappings.length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The 'unknown' entry is added to the caller's own collection, so that collection must accept
	 * add. SetupDefinitionsAction copies the groups into a new ArrayList for this reason.
	 */
	public void setGroupInfos(Collection groupInfos) {
		this.groupInfos = groupInfos;
		// add 'unknown' group
		GroupInfo gi = new GroupInfo();
		gi.setName("unknown");
		groupInfos.add(gi);
	}

	/**
	 * As for groups, an 'unknown' user is appended, with 'unknown' as its username, first name and
	 * last name.
	 */
	public void setUserInfos(Collection userInfos) {
		this.userInfos = userInfos;
		// add 'unknown' user
		UserInfo ui = new UserInfo();
		ui.setUsername("unknown");
		ui.setFirstname("unknown");
		ui.setLastname("unknown");
		this.userInfos.add(ui);		
	}

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}
	
	 /***** getter methods for template parsing *****/
   
    public boolean isShowDataTypes() {
    	// TODO: put parameterId in constants
    	return (Integer.parseInt(WebShare.getSysParameterValue("WORKFLOW", "ShowDatatype", "1")) != 0);
    }
}
