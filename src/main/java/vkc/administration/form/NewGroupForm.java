package vkc.administration.form;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCGroupSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.form.BasicActionForm;

/**
 * 
 * Class represents the actionform of the create new group form.
 * It contains all settings of a new group as well as the errors 
 * occurred when validating the new group.
 */
public final class NewGroupForm extends BasicActionForm {

	/** Flag to grant admin privileges. */
	private boolean adminprivileges = false; 

	/** Flag to allow create groups. */
	private boolean creategroups = false; 

	/** Flag wether group is active or not. */
	private boolean groupActive = false;
	
	/** The groups description. */
	private String description = "";
		
	/** The group name. */
	private String name = "";
	
	/** The start date for the group when the group is activated. */
	private String validFrom = "";

	/** The end date until the group is active. */
	private String validUntil = "";
	
    /**
	 * 
	 * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		this.adminprivileges = false;
		this.creategroups = false;
		this.groupActive = false;
		this.description = "";
		this.name = "";
		this.validFrom = "";
		this.validUntil = "";
	}	

	/**
	 * 
	 * @param mapping
	 * @param request  
	 * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		
		// check if the privilege checkboxes are checked by the user
		this.setAdminprivileges(request.getParameter("adminprivileges") != null);
		this.setGroupActive(request.getParameter("groupActive") != null);
		
		if (request.getParameter("action.create.group") != null) {
			// check if the name of the group is given
			if (isEmpty(getName())) {
				errors.add("groupname", new ActionError("vkc.administration.error.groupname.required"));
			}
			
			if (isGroupActive()) { 
				// the format of the given data is incorrect
				Date f = DateUtils.parseDate(getValidFrom()); 
				Date u = DateUtils.parseDate(getValidUntil());
				
				if (!isEmpty(getValidFrom()) && f == null) {
					errors.add("validFrom", new ActionError("error.date"));
				}
				if (!isEmpty(getValidUntil()) && u == null) {
					errors.add("validUntil", new ActionError("error.date"));
				}
				// check date range
				if (f != null && u != null) {
					if (f.after(u)) {
						errors.add("date", new ActionError("error.date.range"));
					}
				}
			}
		
			// check if the group already exists
			try {
				// filter to avoid problems with load encoded data from the database
				if (VKCGroupSerializer.isGroupExistent(VKCStringUtils.filterUnicodeChars(getName()))) {
					errors.add("groupname.exist", new ActionError("vkc.administration.error.groupname.exist"));	
				}			
			} catch (DBException e) {
				VKCLogManager.errorLog(this, "", e.getMessage(), e);
			}
		}
		return errors;
	}
	
	
	/**
	 * @return Returns the adminprivileges.
	 */
    public boolean isAdminprivileges() {
        return adminprivileges;
    }

	/**
	 * @return Returns the creategroups.
	 */
    public boolean isCreategroups() {
        return this.creategroups;
    }

	/**
	 * @return Returns the description.
	 */
    public String getDescription() {
        return this.description;
    }

    
	/**
	 * @return Returns the groupActive.
	 */
    public boolean isGroupActive() {
        return groupActive;
    }
    
	/**
	 * @return Returns the groupname.
	 */
    public String getName() {
        return this.name;
    }

	/**
	 * @return Returns the validFrom.
	 */
    public String getValidFrom() {
        return validFrom;
    }

    /**
	 * @return Returns the validUntil.
	 */
    public String getValidUntil() {
        return validUntil;
    }

    
	/**
	 * @param adminprivileges The administratorprivileges to set.
	 */
    public void setAdminprivileges(boolean adminprivileges) {
        this.adminprivileges = adminprivileges;
    }

	/**
	 * @param creategroups The creategroups to set.
	 */
    public void setCreategroups(boolean creategroups) {
        this.creategroups = creategroups;
    }

	/**
	 * @param description The description to set.
	 */
    public void setDescription(String description) {
        this.description = StringUtils.normalize(description);
    }

	/**
	 * @param groupActive The groupActive to set.
	 */
    public void setGroupActive(boolean groupActive) {
        this.groupActive = groupActive;
    }
	/**
	 * @param name The groupname to set.
	 */
    public void setName(String name) {
        this.name = StringUtils.normalize(name);
    }

	/**
	 * @param validFrom The validFrom to set.
	 */
    public void setValidFrom(String validFrom) {
        this.validFrom = StringUtils.normalize(validFrom);
    }

    /**
	 * @param validUntil The validUntil to set.
	 */
    public void setValidUntil(String validUntil) {
        this.validUntil = StringUtils.normalize(validUntil);
    }

    
}
