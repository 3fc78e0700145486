package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCLanguage;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.form.BasicActionForm;

/**
 * 
 * Class represents the actionform of the create new user form.
 * It contains all settings of a new user as well as the errors 
 * occurred when validating the new user.
 */
public final class NewUserForm extends BasicActionForm {

	/** Flag wether account is active or not. */ 
	private boolean accountActive = false;
	
	/** Flag to allow manage the systemview type. */
	private boolean allowManageSystemViewType = false;
	
	/** The default selected language for the user interface. */ 
	private Integer selectedLanguageId = null;
	
	/** The default selected system view type. */
	private Integer selectedSystemViewTypeId = PageId.CATEGORY_VIEW;

	/** A valid email adress. */
	private String email = "";
		
	/** The firstname of the user. */ 
	private String firstname = "";

	/** The lastname of the user. */ 
	private String lastname = "";
	
	/** The username. */ 
	private String username = ""; 
	
	/** The start date for the user when the account is activated. */
	private String validFrom = "";

	/** The end date until the account is active. */
	private String validUntil = "";
	
    /**
	 * 
	 * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		
	    // set the default value for the checkboxes
	    this.accountActive = false;		
		this.allowManageSystemViewType = false;		
		this.selectedLanguageId = null;
		this.selectedSystemViewTypeId = PageId.CATEGORY_VIEW;
		
	    // set the default value for the texts
		this.email = "";
		this.firstname = "";
		this.lastname = "";
		this.username = "";
	    this.validFrom = "";
		this.validUntil = "";
		
		this.selectedLanguageId = VKCLanguageSerializer.getDefaultLanguage().getLanguageId();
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
		this.setAccountActive(request.getParameter("accountActive") != null);
		this.setAllowManageSystemViewType(request.getParameter("allowManageSystemViewType") != null);
		
		if (request.getParameter("action.create.user") != null) {
			// check if the username is given
			if (isEmpty(getUsername())) {
				errors.add("username", new ActionError("vkc.administration.error.username.required"));
			}
			
			// check if the names of the person is given
			if (isEmpty(getFirstname())) {
				errors.add("firstname", new ActionError("vkc.administration.error.firstname.required"));
			}
			if (isEmpty(getLastname())) {
				errors.add("lastname", new ActionError("vkc.administration.error.lastname.required"));
			}
			
			// checks if an email adress of at least 6 characters is entered
			if (isEmpty(getEmail()) || getEmail().length() < 6) {
				errors.add("email", new ActionError("vkc.administration.error.email.required"));
			} 
	        
	        if (isAccountActive()) { 
				// the format of the given data is incorrect
				Date f = DateUtils.parseDate(getValidFrom()); 
				Date u = DateUtils.parseDate(getValidUntil());

				// add an error to the actionforms error list if a date is given
				// but could not be parsed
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
			// check if the user already exists
			try {
				// filter to avoid problems with load encoded data from the database
				if (VKCUserSerializer.isUserExistent(VKCStringUtils.filterUnicodeChars(getUsername()))) {
					errors.add("username.exist", new ActionError("vkc.administration.error.username.exist"));	
				}			
			} catch (DBException e) {
				VKCLogManager.errorLog(this, "", e.getMessage(), e);
			}
		}
		return errors;
	}
	
	
	/**
	 * @return Returns the accountActive.
	 */
	public boolean isAccountActive() {
	    return this.accountActive;
	}

	/**
	 * @return Returns the email.
	 */
	
	public String getEmail() {
		return this.email;
	}
	
	/**
	 * @return Returns the firstname.
	 */
	
	public String getFirstname() {
		return this.firstname;
	}
	
	/**
	 * @return Returns the languages.
	 */
	public List getLanguageLabels() {
		List languageLabels = VKCLanguageSerializer.getLanguages();
		
		// sort the languages by the user's locale
		Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
		
		Comparator language_c = new Comparator() {
			public int compare(Object object1, Object object2) {
				VKCLanguage l1 = (VKCLanguage) object1;
				VKCLanguage l2 = (VKCLanguage) object2;
				// decode xml entities for ö,ä and ü
				CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(l1.getName()));
				CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(l2.getName()));
				
				return key1.compareTo(key2);
               
			}
		}; 
		Collections.sort(languageLabels, language_c);
		return languageLabels;
	}

	/**
	 * @return Returns the lastname.
	 */

	public String getLastname() {
		return this.lastname;
	}
	
	/**
	 * @return Returns the selectedLanguageId.
	 */ 
	public Integer getSelectedLanguageId() {
		return this.selectedLanguageId;		
	}

	/**
	 * @return Returns the username.
	 */
	public String getUsername() {
		return this.username;
	}

	/**
	 * @return Returns the validFrom.
	 */
	public String getValidFrom() {
	    return this.validFrom;
	}

	/**
	 * @return Returns the validUntil.
	 */
	public String getValidUntil() {
	    return this.validUntil;
	}

	/**
	 * @param accountActive The accountActive to set.
	 */
	public void setAccountActive(boolean accountActive) {
	    this.accountActive = accountActive;
	}

	/**
	 * @param email The email to set.
	 */
	
	public void setEmail(String email) {
		this.email = StringUtils.normalize(email);
	}
	
	/**
	 * @param firstname The firstname to set.
	 */

	public void setFirstname(String firstname) {
		this.firstname = StringUtils.normalize(firstname);
	}
	
	/**
	 * @param lastname The lastname to set.
	 */
	public void setLastname(String lastname) {
		this.lastname = StringUtils.normalize(lastname);
	}
	
	/**
	 * @param selectedLanguageId The selectedLanguageId to set.
	 */
	public void setSelectedLanguageId(Integer selectedLanguageId) {
		this.selectedLanguageId = selectedLanguageId;
	}
	/**
	 * @param username The username to set.
	 */
	public void setUsername(String username) {
		this.username = StringUtils.normalize(username);
	}
	
	/**
	 * @param string The validFrom to set.
	 */
	public void setValidFrom(String string) {
	    this.validFrom = string;
	}
	
    /**
	 * @param string The validUntil to set.
	 */
	public void setValidUntil(String string) {
	    this.validUntil = string;
	}

	/**
	 * 
	 * @return Returns the allowManageSystemViewType.
	 */			
	public boolean isAllowManageSystemViewType() {
		return allowManageSystemViewType;
	} 

	/**
	 * @param allowManageSystemViewType The allowManageSystemViewType to set.
	 */
	public void setAllowManageSystemViewType(boolean allowManageSystemViewType) {
		this.allowManageSystemViewType = allowManageSystemViewType;
	}
     
	/**
	 * 
	 * @return Returns the selectedSystemViewType.
	 */			
	public Integer getSelectedSystemViewTypeId() {
    	return selectedSystemViewTypeId;
    }
    
	/**
	 * @param selectedSystemViewType The selectedSystemViewType to set.
	 */
	public void setSelectedSystemViewTypeId(Integer selectedSystemViewType) {
	   	this.selectedSystemViewTypeId = selectedSystemViewType;
    } 
    
	/**
	 * 
	 * @return Returns if the user has permission to edit the system views.
	 */			
    public boolean isHasPermission() {
		if (getUser().hasAdminPrivileges() || (getUser().isDedicatedUsersAdmin() && getUser().isManageOwnUsersSystemViews())) {
			return true;
		} else {
			return false;
		}
	}   
	
}
