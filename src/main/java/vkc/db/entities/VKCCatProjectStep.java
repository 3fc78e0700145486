/*
 * Holds one numbered step of a category project: an activity with start and end dates, an enabled
 * flag, and who processed and who checked it, and when. Status methods derive the step's state
 * from these fields. isProcessed and isChecked each need both a user id and its timestamp.
 * isStepRunning, isStepProcessed and isStepChecked combine those results with the enabled flag
 * into three stages. Processor and checker details are fetched through VKCUserSerializer on each
 * call, and toNewProjectStepInfo copies the step into a view bean with its timestamps formatted by
 * DateUtils.getDD_MM_YYYY.
 */
package vkc.db.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.DateUtils;
import vkc.view.bean.NewProjectStepInfo;
import vkc.view.bean.UserInfo;

public class VKCCatProjectStep implements Serializable {
	
	/**
	 * catProjStepId and categoryId start at -1 and step at 0 until set. Processor, checker and
	 * their timestamps start null, and the status methods read null as not done.
	 */
	private Integer catProjStepId = new Integer(-1);
    private Integer categoryId = new Integer(-1); 
    private Integer step = new Integer(0);
    private boolean enabled = true;
    private String activity = ""; 
    private Timestamp startDate;
    private Timestamp endDate;
    private Integer processorId;
    private Timestamp processedTS;
    private Timestamp checkedTS;
    private Integer checkerId;

    
    public  VKCCatProjectStep() {    
    }
    
    
    /**
     * Ids keep their defaults and the processor and checker fields stay null, so a step built here
     * reports isStepRunning as true.
     */
    public VKCCatProjectStep(Integer step, String activity, 
    		Timestamp startDate, Timestamp endDate) {
    	
    	this.step = step;
    	this.enabled = true;
    	this.activity = activity;
    	this.startDate = startDate;
    	this.endDate = endDate;
    }
    
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
    	// Null ids and timestamps are printed as the text "null". Processed and checked times go
    	// through the date-string formatters, while start and end dates print through
    	// Timestamp.toString.
    	String pid = getProcessorId()!=null ? getProcessorId().toString() : "null";
    	String pts = getProcessedTS()!=null ? getProcessedTSString() : "null";
    	String cid = getCheckerId()!=null ? getCheckerId().toString() : "null";
    	String cts = getCheckedTS()!=null ? getCheckedTSString() : "null";
    	
    	StringBuilder buf = new StringBuilder();
    	buf.append("ActivityID     : ").append(getCatProjStepId()).append("\n");
    	buf.append("Activity     : ").append(getActivity()).append("\n");
    	buf.append("Step         : ").append(getStep()).append("\n");
    	buf.append("Enabled      : ").append(isEnabled()).append("\n");
    	buf.append("CategoryId   : ").append(getCategoryId()).append("\n");
    	buf.append("StartDate    : ").append(getStartDate()).append("\n");
    	buf.append("EndDate      : ").append(getEndDate()).append("\n");
    	buf.append("ProcessorId  : ").append(pid).append("\n");
    	buf.append("ProcessedTS  : ").append(pts).append("\n");
    	buf.append("CheckerId    : ").append(cid).append("\n");
    	buf.append("CheckedTS    : ").append(cts);
    	return buf.toString();
    }


	/**
	 * @return Returns the catProjStepId.
	 */
	public Integer getCatProjStepId() {
		return catProjStepId;
	}


	/**
	 * @param catProjStepId The catProjStepId to set.
	 */
	public void setCatProjStepId(Integer catProjStepId) {
		this.catProjStepId = catProjStepId;
	}


	/**
	 * @return Returns the categoryId.
	 */
	public Integer getCategoryId() {
		return categoryId;
	}


	/**
	 * @param categoryId The categoryId to set.
	 */
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}


	/**
	 * @return Returns the activity.
	 */
	public String getActivity() {
		return activity;
	}


	/**
	 * @param activity The activity to set.
	 */
	public void setActivity(String activity) {
		this.activity = activity;
	}


	/**
	 * @return Returns the step.
	 */
	public Integer getStep() {
		return step;
	}


	/**
	 * @param step The step to set.
	 */
	public void setStep(Integer step) {
		this.step = step;
	}


	/**
	 * @return Returns the startDate.
	 */
	public Timestamp getStartDate() {
		return startDate;
	}
	

	/**
	 * @return Returns the startDate as string.
	 */
	public String getStartDateString() {
		// Returns null rather than an empty string when no date is set, as do the other string
		// getters, so callers must check for null.
		if(startDate!=null)
			return DateUtils.getDD_MM_YYYY(new Date(startDate.getTime()));
		return null;
	}


	/**
	 * @param startDate The startDate to set.
	 */
	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}


	/**
	 * @return Returns the endDate.
	 */
	public Timestamp getEndDate() {
		return endDate;
	}

	
	/**
	 * @return Returns the endDate as string.
	 */
	public String getEndDateString() {
		if(endDate!=null)
			return DateUtils.getDD_MM_YYYY(new Date(endDate.getTime()));
		return null;
	}


	/**
	 * @param endDate The endDate to set.
	 */
	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}


	/**
	 * @return Returns the processorId.
	 */
	public Integer getProcessorId() {
		return processorId;
	}


	/**
	 * @param processorId The processorId to set.
	 */
	public void setProcessorId(Integer processorId) {
		this.processorId = processorId;
	}


	/**
	 * @return Returns the processedTS.
	 */
	public Timestamp getProcessedTS() {
		return processedTS;
	}


	/**
	 * @param processedTS The processedTS to set.
	 */
	public void setProcessedTS(Timestamp processedTS) {
		this.processedTS = processedTS;
	}

	
	/**
	 * Looks the user up on every call with no caching here, and DBException propagates to the
	 * caller. A null processorId returns null without any lookup.
	 */
	public UserInfo getProcessor() throws DBException {
		if(processorId!=null) {
			return VKCUserSerializer.retrieveUserInfo(processorId);
		}
		return null;
	}
	
	
	/**
	 * @return Returns the processedTS as string.
	 */
	public String getProcessedTSString() {
		if(processedTS!=null)
			return DateUtils.getDD_MM_YYYY(new Date(processedTS.getTime()));
		return null;
	}
	
	
	/**
	 * Both the id and the timestamp must be set; for example, processorId 7 with a null
	 * processedTS still reads as not processed.
	 */
	public boolean isProcessed() {
		if(processorId!=null && processedTS!=null) return true;
		return false;		
	}


	/**
	 * @param checkerId The checkerId to set.
	 */
	public void setCheckerId(Integer checkerId) {
		this.checkerId = checkerId;
	}


	/**
	 * @return Returns the checkerId.
	 */
	public Integer getCheckerId() {
		return checkerId;
	}


	/**
	 * @param checkedTS The checkedTS to set.
	 */
	public void setCheckedTS(Timestamp checkedTS) {
		this.checkedTS = checkedTS;
	}


	/**
	 * @return Returns the checkedTS.
	 */
	public Timestamp getCheckedTS() {
		return checkedTS;
	}

	
	/**
	 * Works like getProcessor but uses checkerId.
	 */
	public UserInfo getChecker() throws DBException {
		if(checkerId!=null) {
			return VKCUserSerializer.retrieveUserInfo(checkerId);
		}
		return null;
	}
	
	
	/**
	 * @return Returns the checkedTS as string.
	 */
	public String getCheckedTSString() {
		if(checkedTS!=null)
			return DateUtils.getDD_MM_YYYY(new Date(checkedTS.getTime()));
		return null;
	}


	public boolean isChecked() {		
		if(checkerId!=null && checkedTS!=null) return true;
		return false;
	}


	/**
	 * @param enabled The enabled to set.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	/**
	 * @return Returns the enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}


	/**
	 * Requires enabled, both dates set, and the current time strictly after startDate and strictly
	 * before endDate. A null date, or a startDate equal to the current instant, gives false. The
	 * else branch and the final return both yield false.
	 */
	public boolean isActivated() {
		if(enabled) {
			Date now = new Date(System.currentTimeMillis());
			if(startDate!=null && endDate!=null && startDate.before(now) && endDate.after(now)) {
				return true;
			}
		} else {
			return false;
		}		
		return false;
	}
	
	
	/**
	 * For an enabled step exactly one of isStepRunning, isStepProcessed and isStepChecked is true.
	 * If neither step is done, it is running; if only processed, it is processed; if checked, it
	 * counts as checked whether or not it was processed. A disabled step gives false for all
	 * three.
	 */
	public boolean isStepRunning() {
		if(!isProcessed() && !isChecked() && isEnabled()) return true;
		return false;
	}
	
	
	public boolean isStepProcessed() {
		if(isProcessed() && !isChecked() && isEnabled()) return true;
		return false;
	}
	
	
	/**
	 * Does not require isProcessed, so a step with a checker and checkedTS but no processor still
	 * counts as checked.
	 */
	public boolean isStepChecked() {
		if(isChecked() && isEnabled()) return true;
		return false;
	}
	
	
	/**
	 * Null dates are skipped rather than copied, so the bean keeps its own defaults for them. Ids
	 * and the enabled flag are copied as they are, including null processor and checker ids.
	 */
	public NewProjectStepInfo toNewProjectStepInfo() {
	    NewProjectStepInfo step = new NewProjectStepInfo();
	    step.setCatProjStepId(getCatProjStepId());
	    step.setCategoryId(getCategoryId());
	    step.setActivity(getActivity());
	    step.setStep(getStep());
	    
	    if(getStartDate()!=null)
	    	step.setStartDate(DateUtils.getDD_MM_YYYY(getStartDate()));
	    
	    if(getEndDate()!=null)
	    	step.setEndDate(DateUtils.getDD_MM_YYYY(getEndDate()));
	    
	    step.setEnabled(isEnabled());
	    step.setProcessorId(getProcessorId());
	    
	    if(getProcessedTS()!=null)
	    	step.setProcessedTS(DateUtils.getDD_MM_YYYY(getProcessedTS()));
	    
	    step.setCheckerId(getCheckerId());
	    
	    if(getCheckedTS()!=null)
	    	step.setCheckedTS(DateUtils.getDD_MM_YYYY(getCheckedTS()));
	    
	    return step;
	    
	}

}
