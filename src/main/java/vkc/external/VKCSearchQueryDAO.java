package vkc.external;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.struts.util.MessageResources;

import vkc.db.entities.VKCSearchQuery;
import vkc.exception.DBException;

/**
 * Search query wrapper class which can provide some handy functions
 *  like writing out the encoded query, view the element list and so on.
 *  Also it can provide a query based on its current values.
 */
public class VKCSearchQueryDAO {

	VKCSearchQuery intSearchQuery;
	
	VKCSearchQueryDAO(VKCSearchQuery internalSearchQuery) {
		intSearchQuery = internalSearchQuery;
	}

	public VKCSearchQueryDAO() {
		intSearchQuery = new VKCSearchQuery();
	}

	public Set getAddDocAttributeKeys() {
		return intSearchQuery.getAddDocAttributeKeys();
	}
	public HashMap getAddDocAttributes() {
		return intSearchQuery.getAddDocAttributes();
	}
	
	public Integer getAddDocAttrSize() {
		return intSearchQuery.getAddDocAttrSize();
	}

	public Object getAddDocAttrValue(String key) {
		return intSearchQuery.getAddDocAttrValue(key);
	}
	
	public HashMap getAllAddDocAttributes() throws DBException {
		return intSearchQuery.getAllAddDocAttributes();
	}
	
	public String getAttributeKeyName(String attributeKey) throws DBException {
		return intSearchQuery.getAttributeKeyName(attributeKey);
	}
	
	/**
	 * @return Returns the categoryID.
	 */
	public Integer getCategoryId() {
		return intSearchQuery.getCategoryId();
	}
	
	/**
	 * @return Returns the categoryPath.
	 */
	public String getCategoryPath() {
		return intSearchQuery.getCategoryPath();
	}
	
	/**
	 * @return Returns the creationDateFrom.
	 */
	public Date getCreationDateFrom() {
		return intSearchQuery.getCreationDateFrom();
	}
	/**
	 * @return Returns the creationDateUntil.
	 */
	public Date getCreationDateUntil() {
		return intSearchQuery.getCreationDateUntil();
	}
	

	public List getDocumentClasses(){
		return intSearchQuery.getDocumentClasses();
	}
	public List getDocumentStatus(){
		return intSearchQuery.getDocumentStatus();
	}
	public List getDocumentTypes(){
		return intSearchQuery.getDocumentTypes();
	}
	
	/**
	 * @return Returns the from.
	 */
	public Date getFrom() {
		return intSearchQuery.getFrom();
	}
	/**
	 * Translates this saved VKCSearchQuery to a human-readable 
	 *  search request for some user to see what was searched for.
	 *  
	 * @param resources a MessageResources to access textes from resources
	 * @param locale a locale for the translated texts
	 * @param renderDate if true any search constraints concerned with dates
	 * 		will be translated
	 * @param renderDisplayOptions specifies whether search option keys like
	 * 		documentTitle etc. should be included in the searchfor string
	 * @return String with user-friendly description what he searched for
	 * @throws DBException 
	 */
	public String getLocalizedASCIIString(MessageResources resources, Locale locale,
			boolean renderDate, boolean renderDisplayOptions) throws DBException {
		return intSearchQuery.getLocalizedASCIIString(resources, locale, renderDate, renderDisplayOptions);
	}
	
	/**
	 * Translates this saved VKCSearchQuery to a human-readable HTML
	 *  search request for some user to see what was searched for.
	 *  
	 * @param resources a MessageResources to access textes from resources
	 * @param locale a locale for the translated texts
	 * @param renderDate if true any search constraints concerned with dates
	 * 		will be translated
	 * @param renderDisplayOptions specifies whether search option keys like
	 * 		documentTitle etc. should be included in the searchfor string
	 * @return String with user-friendly description what he searched for
	 * @throws DBException 
	 */
	
	public String getLocalizedHTMLString(MessageResources resources, Locale locale,
			boolean renderDate, boolean renderDisplayOptions) throws DBException {
		return intSearchQuery.getLocalizedHTMLString(resources, locale, renderDate, renderDisplayOptions);
	}
	
	public String getQuery(){
		return intSearchQuery.getQuery();
	}
	public HashMap getQueryElements() {
		return intSearchQuery.getQueryElements();
	}
	
    /**
     * @return Returns the searchForAuthor.
     */
    public String getSearchForAuthor() {
        return intSearchQuery.getSearchForAuthor();
    }
    
    /**
     * @return Returns the searchForCreationDateFrom.
     */
    public String getSearchForCreationDateFrom() {
        return intSearchQuery.getSearchForCreationDateFrom();
    }
    
	/**
     * @return Returns the searchForCreationDateUntil.
     */
    public String getSearchForCreationDateUntil() {
        return intSearchQuery.getSearchForCreationDateUntil();
    }
    /**
     * @return Returns the searchForDescription.
     */
    public String getSearchForDescription() {
        return intSearchQuery.getSearchForDescription();
    }
    /**
     * @return Returns the searchForDynaAttributeNames.
     */
    public String getSearchForDynaAttributeNames() {
        return intSearchQuery.getSearchForDynaAttributeNames();
    }
    /**
     * @return Returns the searchForDynaAttributeValues.
     */
    public String getSearchForDynaAttributeValues() {
        return intSearchQuery.getSearchForDynaAttributeValues();
    }
    /**
     * @return Returns the searchForFilename.
     */
    public String getSearchForFilename() {
        return intSearchQuery.getSearchForFilename();
    }
    /**
     * @return Returns the searchForKeywords.
     */
    public String getSearchForKeywords() {
        return intSearchQuery.getSearchForKeywords();
    }
    /**
     * @return Returns the searchForPublisher.
     */
    public String getSearchForPublisher() {
        return intSearchQuery.getSearchForPublisher();
    }
    /**
     * @return Returns the searchForTitle.
     */
    public String getSearchForTitle() {
        return intSearchQuery.getSearchForTitle();
    }
    
    /**
     * @return Returns the searchInAnyField.
     */
    public String getSearchInAnyField() {
        return intSearchQuery.getSearchInAnyField();
    }
    
    /**
     * @return Returns the searchInFullText.
     */
    public String getSearchInFullText() {
        return intSearchQuery.getSearchInFullText();
    }
    
    public String getSearchQuery() {
        return intSearchQuery.getSearchQuery();
    }
	/**
	 * @return Returns the selectedCategoryId.
	 */
	public String getSelectedCategoryId() {
		return intSearchQuery.getSelectedCategoryId();
	}
    
	public String getSelectedDocClassId(){
		return intSearchQuery.getSelectedDocClassId();
	}
	public String getSelectedDocStatusId(){
		return intSearchQuery.getSelectedDocStatusId();
	}
	public String getSelectedResultLimitation() {
		return intSearchQuery.getSelectedResultLimitation();
	}
	public String getSelectedSortResults() {
		return intSearchQuery.getSelectedSortResults();
	}
	
	
	/**
	 * @return Returns the until.
	 */
	public Date getUntil() {
		return intSearchQuery.getUntil();
	}
	public Integer getUserId() {
		return intSearchQuery.getUserId();
	}
	
	/**
	 * @return Returns the validFrom.
	 */
	public String getValidFrom() {
		return intSearchQuery.getValidFrom();
	}
	public String getValidUntil() {
		return intSearchQuery.getValidUntil();
	}

	@Override
	public int hashCode() {
		return intSearchQuery.hashCode();
	}

	public boolean isEmpty(){
		return intSearchQuery.isEmpty();
	}
	
	public void setAddDocAttributes(HashMap allAddDocAttributes) {
		intSearchQuery.setAddDocAttributes(allAddDocAttributes);
	}
	
	public void setAddDocAttrValue(String attributeKey, Object value) {
		intSearchQuery.setAddDocAttrValue(attributeKey, value);
	}
	
	public void setQuery(String query) {
		intSearchQuery.setQuery(query);
	}
	
	
	public void setQueryElements(HashMap queryElements) {
		intSearchQuery.setQueryElements(queryElements);
	}
	
	/**
     * @param searchForAuthor The searchForAuthor to set.
     */
    public void setSearchForAuthor(String searchForAuthor) {
        intSearchQuery.setSearchForAuthor(searchForAuthor);
    }
    
    /**
     * @param dateFrom The searchForCreationDateFrom to set.
     */
    public void setSearchForCreationDateFrom(String dateFrom) {
        intSearchQuery.setSearchForCreationDateFrom(dateFrom);
    }
    
    /**
     * @param dateUntil The searchForCreationDateUntil to set.
     */
    public void setSearchForCreationDateUntil(String dateUntil) {
        intSearchQuery.setSearchForCreationDateUntil(dateUntil);
    }
    /**
     * @param searchForDescription The searchForDescription to set.
     */
    public void setSearchForDescription(String searchForDescription) {
        intSearchQuery.setSearchForDescription(searchForDescription);
    }
    /**
     * @param searchForDynaAttributeNames The searchForDynaAttributeNames to set.
     */
    public void setSearchForDynaAttributeNames(String searchForDynaAttributeNames) {
        intSearchQuery.setSearchForDynaAttributeNames(searchForDynaAttributeNames);
    }
    /**
     * @param searchForDynaAttributeValues The searchForDynaAttributeValues to set.
     */
    public void setSearchForDynaAttributeValues(String searchForDynaAttributeValues) {
        intSearchQuery.setSearchForDynaAttributeValues(searchForDynaAttributeValues);
    }
    /**
     * @param searchForFilename The searchForFilename to set.
     */
    public void setSearchForFilename(String searchForFilename) {
        intSearchQuery.setSearchForFilename(searchForFilename);
    }
    /**
     * @param searchForKeywords The searchForKeywords to set.
     */
    public void setSearchForKeywords(String searchForKeywords) {
        intSearchQuery.setSearchForKeywords(searchForKeywords);
    }
    /**
     * @param searchForPublisher The searchForPublisher to set.
     */
    public void setSearchForPublisher(String searchForPublisher) {
        intSearchQuery.setSearchForPublisher(searchForPublisher);
    }
    /**
     * @param searchForTitle The searchForTitle to set.
     */
    public void setSearchForTitle(String searchForTitle) {
        intSearchQuery.setSearchForTitle(searchForTitle);
    }
    /**
     * @param searchInAnyField The searchInAnyField to set.
     */
    public void setSearchInAnyField(String searchInAnyField) {
        intSearchQuery.setSearchInAnyField(searchInAnyField);
    }
    /**
     * @param searchInFullText The searchInFullText to set.
     */
    public void setSearchInFullText(String searchInFullText) {
        intSearchQuery.setSearchInFullText(searchInFullText);
    }
	
	/**
	 * @param selectedCategoryId The selectedCategoryId to set.
	 */
	public void setSelectedCategoryId(String selectedCategoryId) {
		intSearchQuery.setSelectedCategoryId(selectedCategoryId);
	}
    public void setSelectedDocClassId(String selectedDocClassId) {
        intSearchQuery.setSelectedDocClassId(selectedDocClassId);
    }
    public void setSelectedDocStatusId(String selectedDocStatusId) {
        intSearchQuery.setSelectedDocStatusId(selectedDocStatusId);
    }
    public void setSelectedResultLimitation(String selectedResultLimitation) {
        intSearchQuery.setSelectedResultLimitation(selectedResultLimitation);
    }
    public void setSelectedSortResults(String selectedSortResults) {
        intSearchQuery.setSelectedSortResults(selectedSortResults);
    }
    
    public void setUserId(Integer userId) {
		intSearchQuery.setUserId(userId);
	}
    public void setValidFrom(String validFrom) {
        intSearchQuery.setValidFrom(validFrom);
    }
    
    public void setValidUntil(String validUntil) {
        intSearchQuery.setValidUntil(validUntil);
    }

}
