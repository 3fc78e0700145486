/*
 * Carries the process-instances page's command, the instance to act on and the instance whose
 * details are shown, on top of DynaForm's variable values. isShowDataTypes turns the ShowDatatype
 * system parameter into a flag in which any non-zero integer means true.
 */
package vkc.workflow.web;

import vkc.view.WebShare;
import vkc.view.form.DynaForm;

public class ProcessInstancesForm extends DynaForm {

	private String detailId = null;
	private String procId = null;
    private String action = null;
    
    public ProcessInstancesForm() {
	}

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getProcId() {
		return procId;
	}

	public void setProcId(String procId) {
		this.procId = procId;
	}
	
    /***** getter methods for template parsing *****/
    public boolean isShowDataTypes() {
    	// TODO: put parameterId in constants
    	return (Integer.parseInt(WebShare.getSysParameterValue("WORKFLOW", "ShowDatatype", "1")) != 0);
    }

}
