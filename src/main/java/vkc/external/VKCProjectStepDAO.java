package vkc.external;

import java.sql.Timestamp;

import vkc.db.entities.VKCCatProjectStep;

public class VKCProjectStepDAO {
	VKCCatProjectStep projectStep = new VKCCatProjectStep();
	
	
	VKCProjectStepDAO(VKCCatProjectStep projectStep) {
		this.projectStep = projectStep;
	}
	
	VKCProjectStepDAO(){		
	}
	
	/**
	 * Create new instance of VKCProjectStepDAO for new ProjectStep with given activity
	 * 
	 * @param activity a valid value for ProjectStep activity
	 */
	public VKCProjectStepDAO(String activity) {
		this.projectStep = new VKCCatProjectStep();
		this.projectStep.setActivity(activity);
	}

	public String getActivity() {
		return this.projectStep.getActivity();
	}
	public Integer getProjectId() {
		return this.projectStep.getCategoryId();
	}
	public Integer getProjectStepId() {
		return this.projectStep.getCatProjStepId();
	}
	public Timestamp getCheckedTS() {
		return this.projectStep.getCheckedTS();
	}
	/**
	 * Returns Id of user to check ProjectStep is passed
	 * 
	 * @return Id of checking user
	 */
	public Integer getCheckerId() {
		return this.projectStep.getCheckerId();
	}
	/**
	 * Returns date/time of ending this ProjectStep
	 * 
	 * @return date for ProjectStep end
	 */
	public Timestamp getEndDate() {
		return this.projectStep.getEndDate();
	}
	/**
	 * Returns date/time of processing this ProjectStep
	 * 
	 * @return date/time when ProjectStep has been processed
	 */
	public Timestamp getProcessedTS() {
		return this.projectStep.getProcessedTS();
	}
	/**
	 * Returns Id of user to process this ProjectStep
	 * 
	 * @return Id of processing user
	 */
	public Integer getProcessorId() {
		return this.projectStep.getProcessorId();
	}
	/**
	 * Returns date/time of starting this ProjectStep
	 * 
	 * @return date for ProjectStep start
	 */
	public Timestamp getStartDate() {
		return this.projectStep.getStartDate();
	}
	/**
	 * Returns number of current ProjectStep
	 * 
	 * @return number of ProjectStep
	 */
	public Integer getStep() {
		return this.projectStep.getStep();
	}
	/**
	 * Returns whether current ProjectStep is enabled.
	 * 
	 * @return true if ProjectStep is enabled
	 */
	public boolean isEnabled() {
		return this.projectStep.isEnabled();
	}
	public boolean isStepChecked() {
		return this.projectStep.isStepChecked();
	}
	public boolean isStepProcessed() {
		return this.projectStep.isStepProcessed();
	}
	/**
	 * Returns the running state for this ProjectStep.
	 * 
	 * @return true if this ProjectStep is currently running, false otherwise
	 */
	public boolean isStepRunning() {
		return this.projectStep.isStepRunning();
	}

	public void setActivity(String activity) {
		this.projectStep.setActivity(activity);
	}
	public void setProjectId(Integer projectId) {
		this.projectStep.setCategoryId(projectId);
	}
	public void setCheckedTS(Timestamp checkedTS) {
		this.projectStep.setCheckedTS(checkedTS);
	}
	public void setCheckerId(Integer checkerId) {
		this.projectStep.setCheckerId(checkerId);
	}
	public void setEnabled(boolean enabled) {
		this.projectStep.setEnabled(enabled);
	}
	public void setEndDate(Timestamp endDate) {
		this.projectStep.setEndDate(endDate);
	}
	public void setProcessedTS(Timestamp processedTS) {
		this.projectStep.setProcessedTS(processedTS);
	}
	public void setProcessorId(Integer processorId) {
		this.projectStep.setProcessorId(processorId);
	}
	public void setStartDate(Timestamp startDate) {
		this.projectStep.setStartDate(startDate);
	}
	public void setStep(Integer step) {
		this.projectStep.setStep(step);
	}
	@Override
	public String toString() {
		return this.projectStep.toString();
	}
}
