package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCLanguage;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCLicenseSerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.view.form.DynaForm;

public class LicenseListForm extends DynaForm {
	private List licenses = null;

	private Integer selectedId = new Integer(-1);

	private Integer selectedLanguageId = new Integer(-1);

	private Integer[] selectedIds = new Integer[] {};

	private Integer[] showLicenses = new Integer[] {};

	private List languages = null;

	private String selectedCmdAction = "noaction";

	/**
	 * Reset bean properties to their default state, as needed. This method is called before the properties are
	 * repopulated by the controller.
	 * 
	 * @param mapping The mapping used to select this instance
	 * @param request The servlet request we are processing
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		licenses = null;
		selectedId = new Integer(-1);
		selectedLanguageId = new Integer(-1);
		selectedIds = new Integer[] {};
		showLicenses = new Integer[] {};
		languages = null;
		selectedCmdAction = "noaction";
	}

	public LicenseListForm() {
		super();
	}

	public List getLicenses() throws DBException {
		if (licenses == null) {
			licenses = VKCLicenseSerializer.retrieveLicenses();
		}
		return licenses;
	}

	public void setLicenses(List licenses) {
		this.licenses = licenses;
	}

	/**
	 * @return Returns the showLicenses.
	 */
	public Integer[] getShowLicenses() {
		return showLicenses;
	}

	/**
	 * @param showLicense The showLicenses to set.
	 */
	public void setShowLicenses(Integer[] showLicense) {
		this.showLicenses = showLicense;
	}

	public Integer getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(Integer selectedId) {
		this.selectedId = selectedId;
	}

	public Integer getSelectedLanguageId() {
		return selectedLanguageId;
	}

	public void setSelectedLanguageId(Integer selectedLanguageId) {
		this.selectedLanguageId = selectedLanguageId;
	}

	/**
	 * check if the license with the given id is in the show licenses
	 */
	public boolean getShowLicense(int i) {
		return Arrays.asList(getShowLicenses()).contains(new Integer(i));
	}

	/**
	 * check if the given key is contained in the form
	 */
	public boolean getShowLicenseLanguage(String id) {
		return isContainsKey(id);
	}

	public Integer[] getSelectedIds() {
		return selectedIds;
	}

	public void setSelectedIds(Integer[] selectedIds) {
		this.selectedIds = selectedIds;
	}

	public List getLanguages() {
		if (languages == null) {
			languages = VKCLanguageSerializer.getLanguages();

			// sort by localized language name
			final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
			Comparator c = new Comparator() {
				public int compare(Object o1, Object o2) {
					VKCLanguage l1 = (VKCLanguage) o1;
					VKCLanguage l2 = (VKCLanguage) o2;
					CollationKey key1 = collator.getCollationKey(getResources().getMessage(getUser().getLanguage().getLocale(), l1.getName_key()));
					CollationKey key2 = collator.getCollationKey(getResources().getMessage(getUser().getLanguage().getLocale(), l2.getName_key()));
					return key1.compareTo(key2);
				}
			};
			Collections.sort(languages, c);
		}
		return languages;
	}

	public String getSelectedCmdAction() {
		return selectedCmdAction;
	}

	public void setSelectedCmdAction(String s) {
		this.selectedCmdAction = StringUtils.normalize(s);
	}

}
