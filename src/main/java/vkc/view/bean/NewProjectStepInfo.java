/*
 * Holds one project step as edited in the view, with its dates and timestamps kept as strings, and
 * turns it into a VKCCatProjectStep entity. The string setters pass their input through
 * StringUtils.normalize, while ids and flags are stored as given. toVKCCatProjectStep copies ids,
 * step number and flags unchanged, and it turns each date string into a Timestamp only when
 * DateUtils.parseDate accepts it.
 */
package vkc.view.bean;

import java.sql.Timestamp;
import java.util.Calendar;

import vkc.db.entities.VKCCatProjectStep;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;

public class NewProjectStepInfo {
	private boolean selected = false;
	private boolean enabled = true;

	private String activity = "";
	private String startDate = "";
	private String endDate = "";
	/**
	 * These id and step defaults of -1, -1 and 0 reach the entity unchanged if no setter is called
	 * before conversion.
	 */
	private Integer catProjStepId = new Integer(-1);
	private Integer categoryId = new Integer(-1);
	private Integer step = new Integer(0);
	private Integer processorId = null;
	private String processedTS = "";
	private String checkedTS = "";
	private Integer checkerId = null;
	
	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = StringUtils.normalize(activity);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = StringUtils.normalize(endDate);
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = StringUtils.normalize(startDate);
    }

	public Integer getCategoryId() {
		return categoryId;
	}

	public Integer getCatProjStepId() {
		return catProjStepId;
	}

	public String getCheckedTS() {
		return checkedTS;
	}

	public Integer getCheckerId() {
		return checkerId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getProcessedTS() {
		return processedTS;
	}

	public Integer getProcessorId() {
		return processorId;
	}

	public Integer getStep() {
		return step;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public void setCatProjStepId(Integer catProjStepId) {
		this.catProjStepId = catProjStepId;
	}

	public void setCheckedTS(String checkedTS) {
		this.checkedTS = StringUtils.normalize(checkedTS);
	}

	public void setCheckerId(Integer checkerId) {
		this.checkerId = checkerId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setProcessedTS(String processedTS) {
		this.processedTS = StringUtils.normalize(processedTS);
	}

	public void setProcessorId(Integer processorId) {
		this.processorId = processorId;
	}

	public void setStep(Integer step) {
		this.step = step;
	}
	
	
	/**
	 * Builds a new entity on each call and leaves the bean itself unchanged; the activity text is
	 * passed through VKCStringUtils.filterUnicodeChars before it is stored.
	 */
	@SuppressWarnings("deprecation")
	public VKCCatProjectStep toVKCCatProjectStep() {
		VKCCatProjectStep catProjStep = new VKCCatProjectStep();
		catProjStep.setCatProjStepId(this.getCatProjStepId());
		catProjStep.setCategoryId(this.getCategoryId());
		catProjStep.setActivity(VKCStringUtils.filterUnicodeChars(this.getActivity()));
		catProjStep.setStep(this.getStep());
		// When parseDate returns null, the entity's start date is left unset instead of failing,
		// and the end, processed and checked timestamps below follow the same rule; parseDate runs
		// twice per field, once for the test and once for the value.
		if (DateUtils.parseDate(this.getStartDate()) != null) {
			catProjStep.setStartDate(new Timestamp(DateUtils.parseDate(this.getStartDate()).getTime()));
		}
		if (DateUtils.parseDate(this.getEndDate()) != null) {
            // Moves the end date to 23:59:59 of its day in the default time zone, so a step ending
            // on a date covers that whole day; a parsed midnight becomes 23:59:59 of the same day.
            Calendar c=Calendar.getInstance();
            c.setTime(DateUtils.parseDate(this.getEndDate()));
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE,59);
            c.set(Calendar.SECOND,59);
            catProjStep.setEndDate(new Timestamp(c.getTimeInMillis()));
		}
		catProjStep.setEnabled(this.isEnabled());
		catProjStep.setProcessorId(this.getProcessorId());
		if (DateUtils.parseDate(this.getProcessedTS()) != null) {
			catProjStep.setProcessedTS(new Timestamp(DateUtils.parseDate(this.getProcessedTS()).getTime()));
		}
		catProjStep.setCheckerId(this.getCheckerId());
		if (DateUtils.parseDate(this.getCheckedTS()) != null) {
			catProjStep.setCheckedTS(new Timestamp(DateUtils.parseDate(this.getCheckedTS()).getTime()));
		}
		return catProjStep;
	}
	
}
