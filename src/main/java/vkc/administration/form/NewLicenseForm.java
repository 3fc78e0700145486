package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Arrays;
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
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.view.form.DynaForm;

/**
 * 
 * Class represents the actionform of the create new license form.
 */
public class NewLicenseForm extends DynaForm  {

	/** The start date for new licenses. */
	private String validFrom = ""; 

	/** The end date until new licenses are valid. */
	private String validUntil = "";
	
	/** The selected ids of languages for which the license text field is shown. */
	Integer[] selectedIds = new Integer[0];
	
	/** The selected id. */
	Integer selectedId = new Integer(-1);
	
	/** The list of languages. */
	List languages = null;
	
	/**
	 * Reset all properties to their default values.
	 * 
	 * @param mapping The mapping used to select this instance
	 * @param request The servlet request we are processing
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);

		this.validFrom = "";
		this.validUntil = "";
		this.selectedIds = new Integer[0];
		this.selectedId = new Integer(-1);
		this.languages = null;
	}

	/**
	 * Validate the properties that have been set from this HTTP request,
	 * and return an <code>ActionErrors</code> object that encapsulates any
	 * validation errors that have been found.  If no errors are found, return
	 * an <code>ActionErrors</code> object with no
	 * recorded error messages.
	 * 
	 * @param mapping The mapping used to select this instance
	 * @param request The servlet request we are processing
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();

		if (request.getParameter("action.save.license") != null) {
            // check if there is text for all languages set
            for (int i = 0; i < getLanguages().size();i++) {
                // get the current language
                VKCLanguage language = (VKCLanguage) getLanguages().get(i); 

                // get the resource of the language
                String name = getResources().getMessage(getUser().getLanguage().getLocale(), language.getName_key());	
				// get the license
				String licenseText = (String) getDynaValue("languageId_" + language.getLanguageId()); 
				// if there is no text for the current language add an error
				if (isEmpty(licenseText)) {
					errors.add("languageText_" + language.getLanguageId(), new ActionError("vkc.administration.license.errors.licensetext", name));
				} 

            }
            Date f = DateUtils.parseDate(getValidFrom()); 
	        Date u = DateUtils.parseDate(getValidUntil());
	        // add an error to the actionforms error list if a date is given
	        // but could not be parsed
	        if (!isEmpty(getValidFrom()) && f == null) {
	        	errors.add("validfrom", new ActionError("vkc.administration.license.errors.validfrom"));
	        }
	        if (!isEmpty(getValidUntil()) && u == null) {
	        	errors.add("validuntil", new ActionError("vkc.administration.license.errors.validuntil"));
	        }
	        // check date
            if (f != null && u != null) {
                if (f.after(u)) {
                    errors.add("daterange", new ActionError("error.date.range"));
                }
            }
			return errors;
		}
		return errors;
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
		 * @param string The validFrom to set.
		 */
		public void setValidFrom(String string) {
			validFrom = StringUtils.normalize(string);
		}
    
			/**
		 * @param string The validUntil to set.
		 */
		public void setValidUntil(String string) {
			validUntil = StringUtils.normalize(string);
		}

        /**
         * @return Returns the selectedId.
         */
        public Integer getSelectedId() {
            return selectedId;
        }
        /**
         * @param selectedId The selectedId to set.
         */
        public void setSelectedId(Integer selectedId) {
            this.selectedId = selectedId;
        }
        /**
         * @return Returns the selectedIds.
         */
        public Integer[] getSelectedIds() {
            return selectedIds;
        }
        /**
         * @param selectedIds The selectedIds to set.
         */
        public void setSelectedIds(Integer[] selectedIds) {
            this.selectedIds = selectedIds;
        }

        public boolean getShowLicenseForLanguage(int i) {
            return Arrays.asList(getSelectedIds()).contains(new Integer(i));
        }
            /**
         * @return Returns the languages.
         */
        public List getLanguages() {
            if (languages == null) {
				languages = VKCLanguageSerializer.getLanguages();

				// sort the given options by the given locale
				Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
				// create comparator 
				Comparator c = new Comparator() {
					public int compare(Object object1, Object object2) {
						// cast the options and get the collationkeys for comparing
						VKCLanguage language1 = (VKCLanguage) object1;
						VKCLanguage language2 = (VKCLanguage) object2;

						CollationKey key1 = collator.getCollationKey(getResources().getMessage(getUser().getLanguage().getLocale(), language1.getName_key()));
						CollationKey key2 = collator.getCollationKey(getResources().getMessage(getUser().getLanguage().getLocale(), language2.getName_key()));

						return key1.compareTo(key2);
					}
				};
				// sort the values
				Collections.sort(languages, c);            	
            }
            return languages;
        }
}
