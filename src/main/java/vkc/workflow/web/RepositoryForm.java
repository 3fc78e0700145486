/*
 * Carries the repository page's command and the uploaded workflow file, and validates the upload
 * command only.
 */
package vkc.workflow.web;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

import vkc.util.StringUtils;
import vkc.view.form.BasicActionForm;

public class RepositoryForm extends BasicActionForm {

	private FormFile wfFile = null;
	private String action;

	public FormFile getWfFile() {
		return wfFile;
	}

	public void setWfFile(FormFile wfFile) {
		this.wfFile = wfFile;
	}
	

	/**
	 * For 'upload', a missing file or an empty file name adds the wf.error.file.empty error. Every
	 * other command, including a null one, passes with an empty error set.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		if ("upload".equals(this.action)) {
			if (this.wfFile == null || StringUtils.isEmpty(
					this.wfFile.getFileName())) {
				errors.add("file.empty", new ActionError("wf.error.file.empty"));
			}
		} 
		return errors;
		
	}

	public String getAction() {
		return this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
