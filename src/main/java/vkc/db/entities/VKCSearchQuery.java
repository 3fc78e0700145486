package vkc.db.entities;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.DateTools.Resolution;
import org.apache.struts.util.MessageResources;

import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentClassSerializer;
import vkc.db.serializer.VKCDocumentStatusSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.exception.DBException;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.util.VKCStringUtils;
import vkc.util.sort.DocumentTypeSortFactory;

/**
 * The class VKCSearchQuery holds all possible search parameters for querying
 * documents in the database.
 */
public class VKCSearchQuery implements Serializable {
  /** Unique ID of the search query */
  private Integer queryId=null;
  /** Unique ID of the user the query is associated with */
  private Integer userId=null;
  /** Full search fieldname */
  private static final String searchInFullTextFieldname = "fulltext:(";
  /** Anyfield search fieldname */
  private static final String searchInAnyFieldFieldname = "anyfield:(";
  /** Dynamic document attributes search fieldname */
  private static final String searchForDynaAttributeNamesFieldname = "dynaattributenames:(";
  private static final String searchForDynaAttributeValuesFieldname = "dynaattributevalues:(";
  /** Additional document attributes search fieldname */
  private static final String searchForAddDocAttributeValuesFieldname = "adddocattributes:(";
  /** Additional document attribute search fieldname prefix */
  private static final String searchForAddDocAttributeFieldnamePrefix = "adddocattrId_";
  /** Author search fieldname */
  private static final String searchForAuthorFieldname = "authorname:(";
  /** Publisher search fieldname */
  private static final String searchForPublisherFieldname = "publishername:(";
  /** Filename search fieldname */
  private static final String searchForFilenameFieldname = "name:(";
  /** Title search fieldname */
  private static final String searchForTitleFieldname = "title:(";
  /** Keywords search fieldname */
  private static final String searchForKeywordsFieldname = "keywords:(";
  /** Description search fieldname */
  private static final String searchForDescriptionFieldname = "description:(";
  /** Document class id search fieldname */
  private static final String searchForDocClassIdFieldname = "docClassId:(classid";
  /** Document status id search fieldname */
  private static final String searchForDocStatusIdFieldname = "docStatusId:(statusid";
  /** Search docs created in period of time fieldname */
  private static final String searchForDocCreationDate = "creationDate:[";
  private static final String searchForDocCreationDateSuffix = "]";
  /** Category id search fieldname */
  private static final String selectedCategoryIdFieldname = "categoryid:(";
  /** Sort results search fieldname */
  private static final String selectedSortResultsFieldname = "sortmode:(";
  /** Limit results search fieldname */
  private static final String selectedResultLimitationFieldname = "resultlimitation:(";
  /** Document valid from date search fieldname */
  private static final String validFromFieldname = "validFrom:(";
  /** Document valid until date search fieldname */
  private static final String validUntilFieldname = "validUntil:(";
  /** Anyfield search string */
  private String searchInAnyField = "";
  /** Full text search string */
  private String searchInFullText = "";
  /** Creation date from search string */
  private String searchForCreationDateFrom = "";
  /** Creation date until search string */
  private String searchForCreationDateUntil = "";
  /** Dynamic document attribute names search string */
  private String searchForDynaAttributeNames = "";
  /** Dynamic document attribute values search string */
  private String searchForDynaAttributeValues = "";
  /** Additional document attributes HashMap */
  private HashMap addDocAttributes = new HashMap();
  /** Document author search string */
  private String searchForAuthor = "";
  /** Document publisher search string */
  private String searchForPublisher = "";
  /** Document filename search string */
  private String searchForFilename = "";
  /** Document title search string */
  private String searchForTitle = "";
  /** Document keywords search string */
  private String searchForKeywords = "";
  /** Document description search string */
  private String searchForDescription = "";
  /** Selected sort mode for search results */
  private String selectedSortResults = "1"; // DESCENDING_BY_SCORE mode
  /** Selected limit mode for search results */
  private String selectedResultLimitation = "*";
  /** Category id search parameter */
  private String selectedCategoryId = String.valueOf(1);
  /** Document class id search parameter */
  private String selectedDocClassId = "-1";
  /** Document status id search parameter */
  private String selectedDocStatusId = "-1";
  /** Search within period of time from (DD.MM.YYYY) */
  private String validFrom = "";
  /** Search within period of time until (DD.MM.YYYY) */
  private String validUntil = "";
  /** All additional document attributes */
  private HashMap allAddDocAttributes = null;


  /**
   * Class constructor
   */
  public VKCSearchQuery() {
    List addAttributes=new ArrayList();
    try {
      addAttributes=new ArrayList(VKCAddAttributeSerializer.getAllAddDocAttributes());
    } catch (DBException e) {
      addAttributes=new ArrayList();
    }
    // --- is there some additional attributes available?
    if(!addAttributes.isEmpty()) {
        allAddDocAttributes=new HashMap();
        for(int i=0;i<addAttributes.size();i++) {
          VKCAddAttribute addAttr=(VKCAddAttribute)addAttributes.get(i);
          // --- remembering all additional document attribute names and values for the search
          setAddDocAttrValue(searchForAddDocAttributeFieldnamePrefix+addAttr.getAttrId(),"");
          allAddDocAttributes.put(searchForAddDocAttributeFieldnamePrefix + addAttr.getAttrId(),addAttr);
        }
    }
  }

  /**
   * Returns a map of all additional document attributes
   * @return Map of all additional document attributes
   */
  public HashMap getAllAddDocAttributes() throws DBException {
    if(allAddDocAttributes==null) {
      allAddDocAttributes=new HashMap();
      Vector addDocAttr=VKCAddAttributeSerializer.getAllAddDocAttributes();
      for (int i = 0; i < addDocAttr.size(); i++) {
        VKCAddAttribute addAttribute = (VKCAddAttribute) addDocAttr.get(i);
        allAddDocAttributes.put(searchForAddDocAttributeFieldnamePrefix+addAttribute.getAttrId(),addAttribute);
      }
    }
    return allAddDocAttributes;
  }

  /***
   * Getter method for all additional document attributes
   * @return The Map of additonal attributes
   */
  public HashMap getAddDocAttributes() {
    return addDocAttributes;
  }

  /**
   * Setter method for all additional document attributes
   * @param m Map of additional document attributes
   */
  public void setAddDocAttributes(HashMap m) {
    addDocAttributes=m;
  }

  /**
   * Getter method for the value of an additional document attribute
   * @param key
   * @return Returns the value of an additional document attribute
   */
  public Object getAddDocAttrValue(String key) {
    return getAddDocAttributes().get(key);
  }

  /**
   * Sets the value of an additional document attribute
   * @param key
   * @param value
   */
  public void setAddDocAttrValue(String key, Object value) {
    getAddDocAttributes().put(key, StringUtils.normalize((String)value));
  }

  /**
   * Returns a set view of the keys contained in the Map of all additional document
   * attributes.
   * @return Set of additional document attributes keys
   */
  public Set getAddDocAttributeKeys() {
    return getAddDocAttributes().keySet();
  }

  /**
   * Returns the number of elements in the Map of all additional document attributes.
   * @return Number of elements in the Map of all additional document attributes
   */
  public Integer getAddDocAttrSize() {
    if (getAddDocAttributes().isEmpty()) return new Integer(0);
    return new Integer(getAddDocAttributes().size());
  }

  /**
   * Returns a list of all known document classes.
   * @return List of all known document classes
   */
  public List getDocumentClasses() {
    return VKCDocumentClassSerializer.getDocumentClasses();
  }

  /**
   * Returns a list of all known document status instances.
   * @return List of all known document status instances
   */
  public List getDocumentStatus() {
    return VKCDocumentStatusSerializer.getDocumentStati();
  }

  /**
   * Returns a list of all registered document types for documents which can be
   * added to the content database, excluding the document type with the
   * extension "TDF".
   * @return A list of registered document types
   * @see vkc.db.serializer.VKCDocumentTypeSerializer#getDocumentTypes()
   */
  public List getDocumentTypes() {
    List documentTypes = VKCDocumentTypeSerializer.getDocumentTypes();
		Iterator iter=documentTypes.iterator();
		// --- remove document types we do not want to show up in a document/folder search
		while(iter.hasNext()) {
			VKCDocumentType type=(VKCDocumentType)iter.next();
			if("TDF".equals(type.getExtension())) iter.remove();
		}    
    DocumentTypeSortFactory.sort(documentTypes,3);
    return documentTypes;
  }

  /**
   * Creates a short summary of the content of this query and returns it as a formatted HTML string.
   * @param rs The message resources
   * @param locale The locale
   * @param renderDate Whether the publication date boundaries are shown
   * @param renderDisplayOptions Whether the display options (sort mode) are shown
   * @return The text formatted in HTML markup language
   * @throws DBException
   */
  public String getLocalizedHTMLString(final MessageResources rs, final Locale locale, final boolean renderDate, final boolean renderDisplayOptions) throws DBException {
		if (this.isEmpty()) return rs.getMessage(locale, "vkc.searchquery.empty");

		// --- set up some variables which will contain the HTML markup code and the content of this class
		String s = "";
    String tableTagOpen = "<table width=\"100%\">";
    String tableTagClose = "</table>";
    String rowTagOpen = "<tr>";
    String rowTagClose = "</tr>";
    String columnTagOpen = "<td>";
    String columnTagNowrapOpen = "<td nowrap=\"nowrap\">";
    String columnTagLongOpen = "<td width=\"100%\">";
    String columnTagClose = "</td>";
    String boldTagOpen = "<b>";
    String boldTagClose = "</b>";
    String space = "&nbsp;";
    // ---
    String prefix = rs.getMessage(locale, "vkc.search.for");
    String prefix1 = rs.getMessage(locale, "vkc.search.to");
    // --- setting up variables for the localized sort list
    HashMap sortList = new HashMap();
    sortList.put("0", "vkc.search.sortResults.ascendingByScore");
    sortList.put("1", "vkc.search.sortResults.descendingByScore");
    sortList.put("6", "vkc.search.sortResults.ascendingByCreationDate");
    sortList.put("7", "vkc.search.sortResults.descendingByCreationDate");
    sortList.put("2", "vkc.search.sortResults.ascendingByPublishingDate");
    sortList.put("3", "vkc.search.sortResults.descendingByPublishingDate");
    sortList.put("4", "vkc.search.sortResults.ascendingByAuthor");
    sortList.put("5", "vkc.search.sortResults.descendingByAuthor");
    // --- getting some localized texts
    String anyfieldKey = rs.getMessage(locale, "vkc.search.searchInAnyField");
    String fulltextKey = rs.getMessage(locale, "vkc.search.searchInFullText");
    String filenameKey = rs.getMessage(locale, "vkc.search.searchForFilename");
    String find = rs.getMessage(locale, "vkc.search.searchFor");
    String restrict = rs.getMessage(locale, "vkc.search.restrict");
    String display = rs.getMessage(locale, "vkc.search.display");
    String publication = rs.getMessage(locale, "vkc.search.publication");
    String dynaNameKey = rs.getMessage(locale, "vkc.search.searchForDynaAttributeNames");
    String dynaValueKey = rs.getMessage(locale, "vkc.search.searchForDynaAttributeValues");
    String titleKey = rs.getMessage(locale, "vkc.search.searchForTitle");
    String keywordsKey = rs.getMessage(locale, "vkc.search.searchForKeywords");
    String descriptionKey = rs.getMessage(locale, "vkc.search.searchForDescription");
    String authorKey = rs.getMessage(locale, "vkc.search.searchForAuthor");
    String publisherKey = rs.getMessage(locale, "vkc.search.searchForPublisher");
    String docClassKey = rs.getMessage(locale, "vkc.search.document.class");
    String docStatusKey = rs.getMessage(locale, "vkc.search.document.status");
    String sortKey = rs.getMessage(locale, "vkc.search.sortResults");
    String limitationKey = rs.getMessage(locale, "vkc.search.searchResultLimitation");
    String categoryPathKey = rs.getMessage(locale, "vkc.search.categorypath");
    String creationDateKey = rs.getMessage(locale, "vkc.search.creationdate");
    String creationDateFromKey = rs.getMessage(locale, "vkc.search.from");
    String creationDateUntilKey = rs.getMessage(locale, "vkc.search.until");
    String validFromKey = rs.getMessage(locale, "vkc.search.from");
    String validUntilKey = rs.getMessage(locale, "vkc.search.until");
    // --- getting all contents of this class
    String anyfield = getSearchInAnyField();
    String fulltext = getSearchInFullText();
    String dynaName = getSearchForDynaAttributeNames();
    String dynaValue = getSearchForDynaAttributeValues();
    String filename = getSearchForFilename();
    String title = getSearchForTitle();
    String keywords = getSearchForKeywords();
    String description = getSearchForDescription();
    String author = getSearchForAuthor();
    String publisher = getSearchForPublisher();
    String docClass = "";
    String docStatus = "";
    String creationDateFrom = (StringUtils.isEmpty(getSearchForCreationDateFrom()) ? "-" : getSearchForCreationDateFrom());
    String creationDateUntil = (StringUtils.isEmpty(getSearchForCreationDateUntil()) ? "-" : getSearchForCreationDateUntil());
    String sort = rs.getMessage(locale, (String)sortList.get(getSelectedSortResults()));
    String limitation = "";
    String categoryPath = getCategoryPath();
    String validFrom = (StringUtils.isEmpty(getValidFrom()) ? "-" : getValidFrom());
    String validUntil = (StringUtils.isEmpty(getValidUntil()) ? "-" : getValidUntil());

    // --- getting document class label
    if (StringUtils.isEmpty(getSelectedDocClassId()) || "-1".equals(getSelectedDocClassId())) {
      docClass = "";
    } else if ("*".equals(getSelectedDocClassId())) {
      docClass = rs.getMessage(locale, "vkc.search.docClassId.all");
    } else {
      docClass = rs.getMessage(locale, VKCDocumentClassSerializer.getDocumentClass(Integer.valueOf(getSelectedDocClassId())).getNameKey());
    }

    // --- getting document status label
    if (StringUtils.isEmpty(getSelectedDocStatusId()) || "-1".equals(getSelectedDocStatusId())) {
      docStatus = "";
    } else if ("*".equals(getSelectedDocStatusId())) {
      docStatus = rs.getMessage(locale, "vkc.search.docStatusId.all");
    } else {
      docStatus = rs.getMessage(locale, VKCDocumentStatusSerializer.getDocumentStatus(Integer.valueOf(getSelectedDocStatusId())).getDescriptionKey());
    }

    // --- getting search limitation labels
    if ("*".equals(getSelectedResultLimitation())){
      limitation = rs.getMessage(locale, "vkc.search.searchResultLimitation.noLimitation");
    } else {
      limitation = VKCDocumentTypeSerializer.getDocumentTypeByExtension(getSelectedResultLimitation()).getExtensionLabel();
    }

    // --- counter for the [AND] links
    int count = 0;

    // --- __start formating the search fields of the search query__
    
    // --- starting table to surround whole search query
    s += tableTagOpen;
		// --- starting first row
		s += rowTagOpen;
    // --- starting first column
    s += columnTagOpen;
      // --- starting table for the query which lists the search properties
      s += tableTagOpen;
      if (!StringUtils.isEmpty(anyfield)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(anyfieldKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(anyfield);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
			if (!StringUtils.isEmpty(fulltext)) {
				// --- starting row
				s += rowTagOpen;
				// --- 'searching for' column
				s += columnTagNowrapOpen;
				s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
				s += columnTagClose;
				// --- column showing the name of the restricting property
				s += columnTagNowrapOpen;
				s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(fulltextKey);
				s += boldTagClose;
				s += columnTagClose;
				// --- column showing the value for the restricting property
				s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(fulltext);
				s += columnTagClose;
				// --- closing column
				s += columnTagNowrapOpen;
				s += space;
				s += columnTagClose;
				// --- closing row
				s += rowTagClose;
				// --- increase conditions counter
				count++;
			}
      if (!StringUtils.isEmpty(dynaName)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(dynaNameKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(dynaName);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
      if (!StringUtils.isEmpty(dynaValue)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(dynaValueKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(dynaValue);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
      if (!StringUtils.isEmpty(filename)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(filenameKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(filename);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
      if (!StringUtils.isEmpty(title)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(titleKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(title);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
      if (!StringUtils.isEmpty(keywords)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(keywordsKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(keywords);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
      if (!StringUtils.isEmpty(description)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(descriptionKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(description);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
      if (!StringUtils.isEmpty(author)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(authorKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(author);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
      if (!StringUtils.isEmpty(publisher)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(publisherKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(publisher);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
      // --- additional document attributes with a search value
      if (!getAddDocAttributes().isEmpty()) {
        Iterator itKeys = getAddDocAttributes().keySet().iterator();
        while (itKeys.hasNext()) {
          String fieldName = (String)itKeys.next();
          String fieldValue = (String)getAddDocAttributes().get(fieldName);
          if (!StringUtils.isEmpty(fieldValue)) {
            // --- starting row
            s += rowTagOpen;
            // --- 'searching for' column
            s += columnTagNowrapOpen;
            s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
            s += columnTagClose;
            // --- column showing the name of the restricting property
            s += columnTagNowrapOpen;
            s += boldTagOpen;
            s += VKCStringUtils.filterUnicodeChars(prefix);
      			s += space;
      			s += VKCStringUtils.filterUnicodeChars(getAttributeKeyName(fieldName));
            s += boldTagClose;
            s += columnTagClose;
            // --- column showing the value for the restricting property
            s += columnTagLongOpen;
            s += VKCStringUtils.filterUnicodeChars(fieldValue);
            s += columnTagClose;
            // --- closing column
            s += columnTagNowrapOpen;
            s += space;
            s += columnTagClose;
            // --- closing row
            s += rowTagClose;
            // --- increase conditions counter
            count++;
          }
        }
      }
      if (!StringUtils.isEmpty(getSearchForCreationDateFrom()) || !StringUtils.isEmpty(getSearchForCreationDateUntil())) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(prefix);
        s += space;
        s += VKCStringUtils.filterUnicodeChars(creationDateKey);
        s += space;
        s += VKCStringUtils.filterUnicodeChars(creationDateFromKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(creationDateFrom);
        s += space;
        s += space;
        s += boldTagOpen;
        s += VKCStringUtils.filterUnicodeChars(creationDateUntilKey);
        s += boldTagClose;
        s += space;
				s += VKCStringUtils.filterUnicodeChars(creationDateUntil);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
      if (!StringUtils.isEmpty(docClass)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(prefix);
				s += space;
				s += VKCStringUtils.filterUnicodeChars(docClassKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(docClass);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
      if (!StringUtils.isEmpty(docStatus)) {
				// --- starting row
      	s += rowTagOpen;
        // --- 'searching for' column
        s += columnTagNowrapOpen;
        s += (count != 0 ? space : VKCStringUtils.filterUnicodeChars(find));
        s += columnTagClose;
        // --- column showing the name of the restricting property
        s += columnTagNowrapOpen;
        s += boldTagOpen;
				s += VKCStringUtils.filterUnicodeChars(prefix);
				s += space;
				s += VKCStringUtils.filterUnicodeChars(docStatusKey   );
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the value for the restricting property
        s += columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(docStatus);
        s += columnTagClose;
        // --- closing column
        s += columnTagNowrapOpen;
        s += space;
        s += columnTagClose;
        // --- closing row
      	s += rowTagClose;
	      // --- increase conditions counter
				count++;
      }
			// --- end of the table for the query, which lists the search properties
			s += tableTagClose;
    // --- closing column
    s += columnTagClose;
		// --- closing first row
		s += rowTagClose;
    // --- __end formating of the search fields of the search query__
    
    // --- __start formating the restrict fields of the search query__

		// --- starting second row
		s += rowTagOpen;
    // --- starting second column
    s += columnTagOpen;
      // --- starting table for the query which lists the restrictive properties e.g. category path
      s += tableTagOpen;
      if(renderDate) {
        // --- starting row
        s += rowTagOpen;
          // --- 'restriction' column
          s +=            columnTagNowrapOpen;
          s += VKCStringUtils.filterUnicodeChars(restrict);
          s += columnTagClose;
          // --- publication date column
          s +=            columnTagNowrapOpen;
          s += boldTagOpen;
          s += VKCStringUtils.filterUnicodeChars(prefix);
          s += space;
          s += VKCStringUtils.filterUnicodeChars(publication);
          s += space;
          s += VKCStringUtils.filterUnicodeChars(validFromKey);
          s += boldTagClose;
          s += columnTagClose;
          // --- column showing the publication period
          s +=            columnTagLongOpen;
  				s += VKCStringUtils.filterUnicodeChars(validFrom);
          s += space;
          s += space;
          s += boldTagOpen;
          s += VKCStringUtils.filterUnicodeChars(validUntilKey);                                            
          s += boldTagClose;
          s += space;
  				s += VKCStringUtils.filterUnicodeChars(validUntil);
          s += columnTagClose;
          // --- closing column
          s +=            columnTagNowrapOpen;
          s +=            space;
          s +=            columnTagClose;
          // --- closing row
        s += rowTagClose;
        // --- starting another row
        s += rowTagOpen;
        // --- empty column
        s +=            columnTagNowrapOpen;
        s +=            space;
        s +=            columnTagClose;
        // --- "to category path" column
        s +=            columnTagNowrapOpen;
        s += boldTagOpen;
        s += VKCStringUtils.filterUnicodeChars(prefix1);
        s += space;
        s += VKCStringUtils.filterUnicodeChars(categoryPathKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the category path
        s +=            columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(categoryPath);
        s += columnTagClose;
        // --- closing column
        s +=            columnTagNowrapOpen;
        s +=            space;
        s +=            columnTagClose;
        // --- closing row
        s += rowTagClose;
        // --- starting another row
        s += rowTagOpen;
        // --- empty column
        s +=            columnTagNowrapOpen;
        s +=            space;
        s +=            columnTagClose;
        // --- search limitation column
        s +=            columnTagNowrapOpen;
        s += boldTagOpen;
        s += VKCStringUtils.filterUnicodeChars(prefix);
        s += space;
        s += VKCStringUtils.filterUnicodeChars(limitationKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the search limitation
        s +=            columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(limitation);
        s += columnTagClose;
        // --- closing column
        s +=            columnTagNowrapOpen;
        s +=            space;
        s +=            columnTagClose;
        // --- closing row
        s += rowTagClose;
      } else {
        // --- starting row
        s += rowTagOpen;
          // --- 'restriction' column
          s +=            columnTagNowrapOpen;
          s +=            VKCStringUtils.filterUnicodeChars(restrict);
          s +=            columnTagClose;
          // --- "to category path" column
          s +=            columnTagNowrapOpen;
          s +=            boldTagOpen;
          s +=            VKCStringUtils.filterUnicodeChars(prefix1);
          s +=            space;
          s +=            VKCStringUtils.filterUnicodeChars(categoryPathKey);
          s +=            boldTagClose;
          s +=            columnTagClose;
          // --- column showing the category path
          s +=            columnTagLongOpen;
  				s +=            VKCStringUtils.filterUnicodeChars(categoryPath);
          s +=            columnTagClose;
          // --- closing column
          s +=            columnTagNowrapOpen;
          s +=            space;
          s +=            columnTagClose;
          // --- closing row
        s += rowTagClose;
        // --- starting another row
        s += rowTagOpen;
        // --- empty column
          s +=            columnTagNowrapOpen;
          s +=            space;
          s +=            columnTagClose;
        // --- search limitation column
        s +=            columnTagNowrapOpen;
        s += boldTagOpen;
        s += VKCStringUtils.filterUnicodeChars(prefix);
        s += space;
        s += VKCStringUtils.filterUnicodeChars(limitationKey);
        s += boldTagClose;
        s += columnTagClose;
        // --- column showing the search limitation
        s +=            columnTagLongOpen;
				s += VKCStringUtils.filterUnicodeChars(limitation);
        s += columnTagClose;
        // --- closing column
        s +=            columnTagNowrapOpen;
        s +=            space;
        s +=            columnTagClose;
        // --- closing row
        s += rowTagClose;
      }
      // --- closing table for the query which lists the restrictive properties e.g. category path
      s += tableTagClose;
    // --- closing column
		s += columnTagClose;
    // --- closing second row
		s += rowTagClose;

    if (renderDisplayOptions) {
      // --- starting third row
      s += rowTagOpen;
      // --- starting third column
      s += columnTagOpen;
        // --- starting table for the display options
        s += tableTagOpen;
        // --- starting row
        s += rowTagOpen;
          // --- 'display' column
          s +=            columnTagNowrapOpen;
          s +=            VKCStringUtils.filterUnicodeChars(display);
          s +=            columnTagClose;
          // --- sort results column
          s +=            columnTagNowrapOpen;
          s += boldTagOpen;
          s += VKCStringUtils.filterUnicodeChars(prefix);
          s += space;
          s += VKCStringUtils.filterUnicodeChars(sortKey);
          s += boldTagClose;
          s += columnTagClose;
          // --- column showing the sort mode
          s +=            columnTagLongOpen;
  				s += VKCStringUtils.filterUnicodeChars(sort);
          s += columnTagClose;
          // --- closing column
          s +=            columnTagNowrapOpen;
          s +=            space;
          s +=            columnTagClose;
          // --- closing row
        s += rowTagClose;
        // --- closing table for the display options
        s += tableTagClose;
      // --- closing column
      s += columnTagClose;
      // --- closing third row
      s += rowTagClose;
    }
      // --- closing table surrounding the whole search query
      s += tableTagClose;
		// --- __end formating the restrict and display options fields of the search query__
    return s;
  }

  /**
   * Creates a short summary of the content of this query and returns it as an ASCII string.
   * @param rs The message resources
   * @param locale The locale
   * @param renderDate Whether the publication date boundaries are shown
   * @param renderDisplayOptions Whether the display options (sort mode) are shown
   * @return The text formatted as plain ASCII text
   * @throws DBException
   */
  public String getLocalizedASCIIString(final MessageResources rs, final Locale locale , final boolean renderDate, final boolean renderDisplayOptions) throws DBException {
		if (this.isEmpty()) return rs.getMessage(locale, "vkc.searchquery.empty");

		// --- set up some variables which will contain the text and the content of this class
		StringBuffer s = new StringBuffer();
		String lf = "\n";
		String space = " ";
    // ---
    String prefix = rs.getMessage(locale, "vkc.search.for");
    String prefix1 = rs.getMessage(locale, "vkc.search.to");
    // --- setting up variables for the localized sort list
    HashMap sortList = new HashMap();
    sortList.put("0", "vkc.search.sortResults.ascendingByScore");
    sortList.put("1", "vkc.search.sortResults.descendingByScore");
    sortList.put("6", "vkc.search.sortResults.ascendingByCreationDate");
    sortList.put("7", "vkc.search.sortResults.descendingByCreationDate");
    sortList.put("2", "vkc.search.sortResults.ascendingByPublishingDate");
    sortList.put("3", "vkc.search.sortResults.descendingByPublishingDate");
    sortList.put("4", "vkc.search.sortResults.ascendingByAuthor");
    sortList.put("5", "vkc.search.sortResults.descendingByAuthor");
    // --- getting some localized texts
    String anyfieldKey = rs.getMessage(locale, "vkc.search.searchInAnyField");
    String fulltextKey = rs.getMessage(locale, "vkc.search.searchInFullText");
    String filenameKey = rs.getMessage(locale, "vkc.search.searchForFilename");
    String find = rs.getMessage(locale, "vkc.search.searchFor");
    String restrict = rs.getMessage(locale, "vkc.search.restrict");
    String display = rs.getMessage(locale, "vkc.search.display");
    String publication = rs.getMessage(locale, "vkc.search.publication");
    String dynaNameKey = rs.getMessage(locale, "vkc.search.searchForDynaAttributeNames");
    String dynaValueKey = rs.getMessage(locale, "vkc.search.searchForDynaAttributeValues");
    String titleKey = rs.getMessage(locale, "vkc.search.searchForTitle");
    String keywordsKey = rs.getMessage(locale, "vkc.search.searchForKeywords");
    String descriptionKey = rs.getMessage(locale, "vkc.search.searchForDescription");
    String authorKey = rs.getMessage(locale, "vkc.search.searchForAuthor");
    String publisherKey = rs.getMessage(locale, "vkc.search.searchForPublisher");
    String docClassKey = rs.getMessage(locale, "vkc.search.document.class");
    String docStatusKey = rs.getMessage(locale, "vkc.search.document.status");
    String sortKey = rs.getMessage(locale, "vkc.search.sortResults");
    String limitationKey = rs.getMessage(locale, "vkc.search.searchResultLimitation");
    String categoryPathKey = rs.getMessage(locale, "vkc.search.categorypath");
    String creationDateKey = rs.getMessage(locale, "vkc.search.creationdate");
    String creationDateFromKey = rs.getMessage(locale, "vkc.search.from");
    String creationDateUntilKey = rs.getMessage(locale, "vkc.search.until");
    String validFromKey = rs.getMessage(locale, "vkc.search.from");
    String validUntilKey = rs.getMessage(locale, "vkc.search.until");
    // --- getting all contents of this class
    String anyfield = getSearchInAnyField();
    String fulltext = getSearchInFullText();
    String dynaName = getSearchForDynaAttributeNames();
    String dynaValue = getSearchForDynaAttributeValues();
    String filename = getSearchForFilename();
    String title = getSearchForTitle();
    String keywords = getSearchForKeywords();
    String description = getSearchForDescription();
    String author = getSearchForAuthor();
    String publisher = getSearchForPublisher();
    String docClass = "";
    String docStatus = "";
    String creationDateFrom = (StringUtils.isEmpty(getSearchForCreationDateFrom()) ? "-" : getSearchForCreationDateFrom());
    String creationDateUntil = (StringUtils.isEmpty(getSearchForCreationDateUntil()) ? "-" : getSearchForCreationDateUntil());
    String sort = rs.getMessage(locale, (String)sortList.get(getSelectedSortResults()));
    String limitation = "";
    String categoryPath = getCategoryPath();
    String validFrom = (StringUtils.isEmpty(getValidFrom()) ? "-" : getValidFrom());
    String validUntil = (StringUtils.isEmpty(getValidUntil()) ? "-" : getValidUntil());

    // --- getting document class label
    if (StringUtils.isEmpty(getSelectedDocClassId()) || "-1".equals(getSelectedDocClassId())) {
      docClass = "";
    } else if ("*".equals(getSelectedDocClassId())) {
      docClass = rs.getMessage(locale, "vkc.search.docClassId.all");
    } else {
      docClass = rs.getMessage(locale, VKCDocumentClassSerializer.getDocumentClass(Integer.valueOf(getSelectedDocClassId())).getNameKey());
    }

    // --- getting document status label
    if (StringUtils.isEmpty(getSelectedDocStatusId()) || "-1".equals(getSelectedDocStatusId())) {
      docStatus = "";
    } else if ("*".equals(getSelectedDocStatusId())) {
      docStatus = rs.getMessage(locale, "vkc.search.docStatusId.all");
    } else {
      docStatus = rs.getMessage(locale, VKCDocumentStatusSerializer.getDocumentStatus(Integer.valueOf(getSelectedDocStatusId())).getDescriptionKey());
    }

    // --- getting search limitation labels
    if ("*".equals(getSelectedResultLimitation())){
      limitation = rs.getMessage(locale, "vkc.search.searchResultLimitation.noLimitation");
    } else {
      limitation = VKCDocumentTypeSerializer.getDocumentTypeByExtension(getSelectedResultLimitation()).getExtensionLabel();
    }

    // --- counter for the [AND] links
    int count = 0;

    // --- getting as many whitespace characters as the string 'find' is long
    String findSpace = StringUtils.fillUp("",' ',find.length());
    
    if (!StringUtils.isEmpty(anyfield)) {
      formatQueryField(s,lf,find,anyfieldKey,anyfield,count,findSpace);
      count++;
    }
		if (!StringUtils.isEmpty(fulltext)) {
  		formatQueryField(s,lf,find,fulltextKey,fulltext,count,findSpace);
      count++;
    }
    if (!StringUtils.isEmpty(dynaName)) {
      formatQueryField(s,lf,find,dynaNameKey,dynaName,count,findSpace);
      count++;
    }
    if (!StringUtils.isEmpty(dynaValue)) {
      formatQueryField(s,lf,find,dynaValueKey,dynaValue,count,findSpace);
      count++;
    }
    if (!StringUtils.isEmpty(filename)) {
      formatQueryField(s,lf,find,filenameKey,filename,count,findSpace);
      count++;
    }
    if (!StringUtils.isEmpty(title)) {
      formatQueryField(s,lf,find,titleKey,title,count,findSpace);
      count++;
    }
    if (!StringUtils.isEmpty(keywords)) {
      formatQueryField(s,lf,find,keywordsKey,keywords,count,findSpace);
      count++;
    }
    if (!StringUtils.isEmpty(description)) {
      formatQueryField(s,lf,find,descriptionKey,description,count,findSpace);
      count++;
    }
    if (!StringUtils.isEmpty(author)) {
      formatQueryField(s,lf,find,authorKey,author,count,findSpace);
      count++;
    }
    if (!StringUtils.isEmpty(publisher)) {
      formatQueryField(s,lf,find,publisherKey,publisher,count,findSpace);
      count++;
    }
    // --- additional document attributes with a search value
    if (!getAddDocAttributes().isEmpty()) {
      Iterator itKeys = getAddDocAttributes().keySet().iterator();
      while (itKeys.hasNext()) {
        String fieldName = (String)itKeys.next();
        String fieldValue = (String)getAddDocAttributes().get(fieldName);
        if (!StringUtils.isEmpty(fieldValue)) {
          formatQueryField(s,lf,find,prefix+space+getAttributeKeyName(fieldName),fieldValue,count,findSpace);
          count++;
        }
      }
    }
    if (!StringUtils.isEmpty(getSearchForCreationDateFrom()) || !StringUtils.isEmpty(getSearchForCreationDateUntil())) {
      formatQueryField(s,lf,restrict,prefix+space+creationDateKey+space+creationDateFromKey,
                       creationDateFrom+space+creationDateUntilKey+space+creationDateUntil,count,findSpace);
      count++;
    }
    if (!StringUtils.isEmpty(docClass)) {
      formatQueryField(s,lf,find,prefix+space+docClassKey,docClass,count,findSpace);
      count++;
    }
    if (!StringUtils.isEmpty(docStatus)) {
      formatQueryField(s,lf,find,prefix+space+docStatusKey,docStatus,count,findSpace);
      count++;
    }

    // --- getting as many whitespace characters as the string 'restrict' is long
    String restrictSpace=StringUtils.fillUp(null,' ',restrict.length());

    if (renderDate) {
      formatQueryField(s,lf,restrict,prefix+space+publication+space+validFromKey,validFrom+space+validUntilKey+space+validUntil,0,restrictSpace);
      formatQueryField(s,lf,restrict,prefix1+space+categoryPathKey,categoryPath,1,restrictSpace);
      formatQueryField(s,lf,restrict,prefix+space+limitationKey,limitation,2,restrictSpace);
    } else {
      formatQueryField(s,lf,restrict,prefix1+space+categoryPathKey,categoryPath,0,restrictSpace);
      formatQueryField(s,lf,restrict,prefix+space+limitationKey,limitation,1,restrictSpace);
    }
    
    if (renderDisplayOptions) {
      String displaySpace=StringUtils.fillUp(null,' ',display.length());
      formatQueryField(s,lf,display,prefix+space+sortKey,sort,0,displaySpace);
    }

  	return s.toString();
  }

  /**
   * Appends one line "description key: text" to the buffer; lines after the first
   * one of a group are indented by the spacer instead of repeating the description.
   */
  private void formatQueryField(final StringBuffer s, final String lf, final String desc, final String textKey, final String text, final int count, final String spacer) {
    s.append((count!=0) ? spacer : desc).append(' ');
    s.append(textKey).append(':').append(' ');
    s.append(text).append(lf);
  }

  /**
   * Returns the selected category id.
   * @return The selected category id or null if the root category is selected
   */
  public Integer getCategoryId() {
    // --- set root category as default value
    Integer categoryId = new Integer(1);
    if (!StringUtils.isEmpty(getSelectedCategoryId())) {
      categoryId = Integer.valueOf(getSelectedCategoryId());
    }
    return categoryId.equals(new Integer(1))?null:categoryId;
  }

  /**
   * Returns the absolute path of the selected search limitation category
   * @return The absolute path of the selected category
   */
  public String getCategoryPath() {
    VKCCategoryAbsPath cap = null;
    // --- set root category as default value
    Integer categoryId = new Integer(1);
    if (!StringUtils.isEmpty(getSelectedCategoryId())) {
      categoryId = Integer.valueOf(getSelectedCategoryId());
    }
    try {
      cap = VKCCategorySerializer.getCategoryAbsPath(categoryId);
    } catch(DBException e) {
      cap = new VKCCategoryAbsPath();
    }
    return cap.getAbsolutePathString();
  }

  /**
   * Returns the search string e.g. user input for the author search field
   * @return The search string submitted by the user
   */
  public String getSearchForAuthor() {
    return searchForAuthor;
  }

  /**
   * Returns the search string e.g. user input for the publisher search field
   * @return The search string submitted by the user
   */
  public String getSearchForPublisher() {
    return searchForPublisher;
  }

  /**
   * Returns the search string e.g. user input for the description search field
   * @return The search string submitted by the user
   */
  public String getSearchForDescription() {
    return searchForDescription;
  }

  /**
   * Returns the search string e.g. user input for the document attribute name search field
   * @return The search string submitted by the user
   */
  public String getSearchForDynaAttributeNames() {
    return searchForDynaAttributeNames;
  }

  /**
   * Returns the search string e.g. user input for the document attribute value search field
   * @return The search string submitted by the user
   */
  public String getSearchForDynaAttributeValues() {
    return searchForDynaAttributeValues;
  }

  /**
   * Returns the search string e.g. user input for the keyword search field
   * @return The search string submitted by the user
   */
  public String getSearchForKeywords() {
    return searchForKeywords;
  }

  /**
   * Returns the search string e.g. user input for the filename search field
   * @return The search string submitted by the user
   */
  public String getSearchForFilename() {
    return searchForFilename;
  }


  /**
   * Returns the search string e.g. user input for the title search field
   * @return The search string submitted by the user
   */
  public String getSearchForTitle() {
    return searchForTitle;
  }

  /**
   * Returns the search string e.g. user input for the any search field
   * @return The search string submitted by the user
   */
  public String getSearchInAnyField() {
    return searchInAnyField;
  }

  /**
   * Returns the search string e.g. user input for the full text search field
   * @return The search string submitted by the user
   */
  public String getSearchInFullText() {
    return searchInFullText;
  }

  /**
   * Returns the id number of the selected category to search in e.g. search
   * limitation into a specific category.
   * @return The id number of the selected category
   */
  public String getSelectedCategoryId() {
    return selectedCategoryId;
  }

  /**
   * Returns the id number of the selected document class to search in.
   * @return The id number of the selected document class
   */
  public String getSelectedDocClassId() {
    return selectedDocClassId;
  }

  /**
   * Returns the id number of the selected document status to search in.
   * @return The id number of the selected document status
   */
  public String getSelectedDocStatusId() {
    return selectedDocStatusId;
  }

  /**
   * Returns the value of the selected search limitation option e.g. only search
   * for office documents or any other document type option
   * @return The value of the selected search limitation
   */
  public String getSelectedResultLimitation() {
    return selectedResultLimitation;
  }

  /**
   * Returns the value of the selected sort mode for results e.g. descending by
   * score mode
   * @return The value of the selected sort mode
   */
  public String getSelectedSortResults() {
    return selectedSortResults;
  }


  /**
   * Returns a list of all available elements which are part of a search query.
   * Search query elements are all search parameters, which were given by the user.
   * @return All available elements which are part of a search query
   */
  public HashMap getQueryElements() {
    HashMap elements = new HashMap();
    String query = getSearchQuery();
    if (!StringUtils.isEmpty(query)) {
      // --- fetch all search fields
      HashMap searchElements = getSearchElements();
      // --- fetch all option fields
      HashMap optionElements = getOptionElements();
      // --- remember all possible elements
      elements.putAll(searchElements);
      elements.putAll(optionElements);
    }
    return elements;
  }

  /**
   * Returns all search parameters, which will not be used to query the
   * content database e.g. display options, category search limitation
   * @return HashMap containing all option elements used by the query
   * @see vkc.db.entities.VKCSearchQuery#getQueryElements()
   */
  private HashMap getOptionElements() {
    HashMap elements = new HashMap();
    if (!StringUtils.isEmpty(getSelectedSortResults())) {
      elements.put(selectedSortResultsFieldname,selectedSortResultsFieldname+getSelectedSortResults()+")");
    }
    if (!StringUtils.isEmpty(getSelectedResultLimitation())) {
      elements.put(selectedResultLimitationFieldname,selectedResultLimitationFieldname+getSelectedResultLimitation()+")");
    }
    if (!StringUtils.isEmpty(getSelectedCategoryId())) {
      elements.put(selectedCategoryIdFieldname,selectedCategoryIdFieldname+getSelectedCategoryId()+")");
    }
    if (!StringUtils.isEmpty(getValidFrom())) {
      elements.put(validFromFieldname,validFromFieldname+getValidFrom()+")");
    }
    if (!StringUtils.isEmpty(getValidUntil())) {
      elements.put(validUntilFieldname,validUntilFieldname+getValidUntil()+")");
    }
    return elements;
  }

  /**
   * Returns all search parameters, which were given by the user. Search parameters
   * are all parameters except the option parameters
   * @return HashMap containing all search elements used by the query
   * @see vkc.db.entities.VKCSearchQuery#getQueryElements()
   */
  private HashMap getSearchElements() {
    HashMap elements = new HashMap();
    if (!StringUtils.isEmpty(getSearchInAnyField())) {
			elements.put(searchInAnyFieldFieldname, searchInAnyFieldFieldname+getSearchInAnyField()+")");
  	}
  	if (!StringUtils.isEmpty(getSearchInFullText())) {
  		elements.put(searchInFullTextFieldname,searchInFullTextFieldname+getSearchInFullText()+")");
    }
    if (!StringUtils.isEmpty(getSearchForDynaAttributeNames())) {
      elements.put(searchForDynaAttributeNamesFieldname,searchForDynaAttributeNamesFieldname+getSearchForDynaAttributeNames()+")");
    }
    if (!StringUtils.isEmpty(getSearchForDynaAttributeValues())) {
      elements.put(searchForDynaAttributeValuesFieldname,searchForDynaAttributeValuesFieldname+getSearchForDynaAttributeValues()+")");
    }
    if (!StringUtils.isEmpty(getSearchForAuthor())) {
      elements.put(searchForAuthorFieldname,searchForAuthorFieldname+getSearchForAuthor()+")");
    }
    if (!StringUtils.isEmpty(getSearchForPublisher())) {
      elements.put(searchForPublisherFieldname,searchForPublisherFieldname+getSearchForPublisher()+")");
    }
    if (!StringUtils.isEmpty(getSearchForTitle())) {
      elements.put(searchForTitleFieldname,searchForTitleFieldname+getSearchForTitle()+")");
    }
    if (!StringUtils.isEmpty(getSearchForKeywords())) {
      elements.put(searchForKeywordsFieldname,searchForKeywordsFieldname+getSearchForKeywords()+")");
    }
    if (!StringUtils.isEmpty(getSearchForDescription())) {
      elements.put(searchForDescriptionFieldname,searchForDescriptionFieldname+getSearchForDescription()+")");
    }
    if (!StringUtils.isEmpty(getSearchForFilename())) {
      elements.put(searchForFilenameFieldname,searchForFilenameFieldname+getSearchForFilename()+")");
    }
    // --- searching for docs created in period of time
    if (!StringUtils.isEmpty(getSearchForCreationDateFrom()) && !StringUtils.isEmpty(getSearchForCreationDateUntil())) {
      elements.put(searchForDocCreationDate,searchForDocCreationDate+DateTools.dateToString(getCreationDateFrom(),Resolution.MILLISECOND)+
          " TO "+DateTools.dateToString(getCreationDateUntil(),Resolution.MILLISECOND)+searchForDocCreationDateSuffix);
    } else if (!StringUtils.isEmpty(getSearchForCreationDateFrom()) && StringUtils.isEmpty(getSearchForCreationDateUntil())) {
      elements.put(searchForDocCreationDate,searchForDocCreationDate+DateTools.dateToString(getCreationDateFrom(),Resolution.MILLISECOND)+
          " TO "+DateTools.dateToString(DateUtils.MAX_DATE_FOR_LUCENE,Resolution.MILLISECOND)+searchForDocCreationDateSuffix);
    } else if (StringUtils.isEmpty(getSearchForCreationDateFrom()) && !StringUtils.isEmpty(getSearchForCreationDateUntil())) {
      elements.put(searchForDocCreationDate,searchForDocCreationDate+DateTools.dateToString(DateUtils.MIN_DATE_FOR_LUCENE,Resolution.MILLISECOND)+
          " TO "+DateTools.dateToString(getCreationDateUntil(),Resolution.MILLISECOND)+searchForDocCreationDateSuffix);
    }
    // --- remember document class id
    if (!StringUtils.isEmpty(getSelectedDocClassId())) {
      elements.put("docClassId:(","docClassId:("+getSelectedDocClassId()+")");
    }
    // --- remember document status id
    if (!StringUtils.isEmpty(getSelectedDocStatusId())) {
      elements.put("docStatusId:(","docStatusId:("+getSelectedDocStatusId()+")");
    }
    if (!getAddDocAttributes().isEmpty()) {
      Iterator itKeys = getAddDocAttributes().keySet().iterator();
      String separator = " && ";
      String value = "";
      while (itKeys.hasNext()) {
        String fieldName = (String)itKeys.next();
        String fieldValue = (String)getAddDocAttributes().get(fieldName);
          if (!StringUtils.isEmpty(fieldValue)) {
            if (!StringUtils.isEmpty(value)) value += separator + fieldName + ":(" + fieldValue + ")";
            else value+=fieldName+":("+fieldValue+")";
          }
      }
      if (!StringUtils.isEmpty(value)) {
        elements.put(searchForAddDocAttributeValuesFieldname,searchForAddDocAttributeValuesFieldname+value+")");
      }
    }
    return elements;
  }

  /**
   * Returns all search elements used by a query as a String object.
   * This String can be used as a query to search the content database.
   * @return String containing all search elements used in a query
   */
  public String getSearchQuery() {
    String searchQuery="";
    // --- getting search parameters
    String searchInAnyField=getSearchInAnyField();
    String searchInFullText=getSearchInFullText();
    String searchForCreationDateFrom=getSearchForCreationDateFrom();
    String searchForCreationDateUntil=getSearchForCreationDateUntil();
    String searchForDynaAttributeNames=getSearchForDynaAttributeNames();
    String searchForDynaAttributeValues=getSearchForDynaAttributeValues();
    String searchForFilename=getSearchForFilename();
    String searchForTitle=getSearchForTitle();
    String searchForKeywords=getSearchForKeywords();
    String searchForDescription=getSearchForDescription();
    String searchForAuthor=getSearchForAuthor();
    String searchForPublisher=getSearchForPublisher();
    String selectedDocClassId=getSelectedDocClassId();
    String selectedDocStatusId=getSelectedDocStatusId();
    String booleanAND = " && ";
    HashMap addDocAttributes = getAddDocAttributes();
    int linkCount=0;


    if(!StringUtils.isEmpty(searchInFullText)) {
      if (++linkCount > 1) searchQuery+=booleanAND+"contents:("+searchInFullText+")";
      else searchQuery+="contents:("+searchInFullText+")";
    }
    if (!StringUtils.isEmpty(searchForCreationDateFrom) && !StringUtils.isEmpty(searchForCreationDateUntil)) {
      if (++linkCount > 1) {
        searchQuery += booleanAND + searchForDocCreationDate + DateTools.dateToString(getCreationDateFrom(), Resolution.MILLISECOND) +
            " TO " + DateTools.dateToString(getCreationDateUntil(), Resolution.MILLISECOND) + searchForDocCreationDateSuffix;
      } else {
        searchQuery += searchForDocCreationDate + DateTools.dateToString(getCreationDateFrom(), Resolution.MILLISECOND) +
            " TO " + DateTools.dateToString(getCreationDateUntil(), Resolution.MILLISECOND) + searchForDocCreationDateSuffix;
      }
    } else if (!StringUtils.isEmpty(searchForCreationDateFrom) && StringUtils.isEmpty(searchForCreationDateUntil)) {
      if (++linkCount > 1) {
        searchQuery += booleanAND + searchForDocCreationDate + DateTools.dateToString(getCreationDateFrom(), Resolution.MILLISECOND) +
            " TO " + DateTools.dateToString(DateUtils.MAX_DATE_FOR_LUCENE, Resolution.MILLISECOND) + searchForDocCreationDateSuffix;
      } else {
        searchQuery += searchForDocCreationDate + DateTools.dateToString(getCreationDateFrom(), Resolution.MILLISECOND) +
            " TO " + DateTools.dateToString(DateUtils.MAX_DATE_FOR_LUCENE, Resolution.MILLISECOND) + searchForDocCreationDateSuffix;
      }
    } else if (StringUtils.isEmpty(searchForCreationDateFrom) && !StringUtils.isEmpty(searchForCreationDateUntil)) {
      if (++linkCount > 1) {
        searchQuery += booleanAND + searchForDocCreationDate + DateTools.dateToString(DateUtils.MIN_DATE_FOR_LUCENE, Resolution.MILLISECOND) +
            " TO " + DateTools.dateToString(getCreationDateUntil(), Resolution.MILLISECOND) + searchForDocCreationDateSuffix;
      } else {
        searchQuery += searchForDocCreationDate + DateTools.dateToString(DateUtils.MIN_DATE_FOR_LUCENE, Resolution.MILLISECOND) +
            " TO " + DateTools.dateToString(getCreationDateUntil(), Resolution.MILLISECOND) + searchForDocCreationDateSuffix;
      }
    }
    if(!StringUtils.isEmpty(searchForDynaAttributeNames)) {
      if (++linkCount > 1) searchQuery+=booleanAND+searchForDynaAttributeNamesFieldname+searchForDynaAttributeNames+")";
      else searchQuery+=searchForDynaAttributeNamesFieldname+searchForDynaAttributeNames+")";
    }
    if(!StringUtils.isEmpty(searchForDynaAttributeValues)) {
      if (++linkCount > 1) searchQuery+=booleanAND+searchForDynaAttributeValuesFieldname+searchForDynaAttributeValues+")";
      else searchQuery+=searchForDynaAttributeValuesFieldname+searchForDynaAttributeValues+")";
    }
    if (!StringUtils.isEmpty(searchForFilename)) {
      if (++linkCount > 1) searchQuery+=booleanAND+searchForFilenameFieldname+searchForFilename+")";
      else searchQuery+=searchForFilenameFieldname+searchForFilename+")";
    }
    if (!StringUtils.isEmpty(searchForTitle)) {
      if(++linkCount > 1) searchQuery+=booleanAND+searchForTitleFieldname+searchForTitle+")";
      else searchQuery+=searchForTitleFieldname+searchForTitle+")";
    }
    if (!StringUtils.isEmpty(searchForKeywords)) {
      if (++linkCount > 1) searchQuery+=booleanAND+searchForKeywordsFieldname+searchForKeywords+")";
      else searchQuery+=searchForKeywordsFieldname+searchForKeywords+")";
    }
    if (!StringUtils.isEmpty(searchForDescription)) {
      if (++linkCount > 1) searchQuery+=booleanAND+searchForDescriptionFieldname+searchForDescription+")";
      else searchQuery+=searchForDescriptionFieldname+searchForDescription+")";
    }
    if(!StringUtils.isEmpty(searchForAuthor)) {
      if (++linkCount > 1) searchQuery+=booleanAND+searchForAuthorFieldname+searchForAuthor+")";
      else searchQuery+=searchForAuthorFieldname+searchForAuthor+")";
    }
    if (!StringUtils.isEmpty(searchForPublisher)) {
      if (++linkCount > 1) searchQuery+=booleanAND+searchForPublisherFieldname+searchForPublisher+")";
      else searchQuery+=searchForPublisherFieldname+searchForPublisher+")";
    }
    if (!StringUtils.isEmpty(selectedDocClassId) && !"-1".equals(selectedDocClassId)) {
      ++linkCount;
      if (!"*".equals(selectedDocClassId)) {
        selectedDocClassId = StringUtils.encodeToLetter(Integer.valueOf(selectedDocClassId));
      }
      if (linkCount > 1) searchQuery+=booleanAND+searchForDocClassIdFieldname+selectedDocClassId+")";
      else searchQuery+=searchForDocClassIdFieldname+selectedDocClassId+")";
    }
    if (!StringUtils.isEmpty(selectedDocStatusId) && !"-1".equals(selectedDocStatusId)) {
      ++linkCount;
      if (!"*".equals(selectedDocStatusId)) {
        selectedDocStatusId = StringUtils.encodeToLetter(Integer.valueOf(selectedDocStatusId));
      }
      if (linkCount > 1) searchQuery+=booleanAND+searchForDocStatusIdFieldname+selectedDocStatusId+")";
      else searchQuery+=searchForDocStatusIdFieldname+selectedDocStatusId+")";
    }
    if(!addDocAttributes.isEmpty()) {
      Iterator itKeys = addDocAttributes.keySet().iterator();
      while (itKeys.hasNext()) {
        String fieldName = (String)itKeys.next();
        String fieldValue = (String)addDocAttributes.get(fieldName);
        if (!StringUtils.isEmpty(fieldValue)) {
            if (++linkCount > 1) searchQuery+=booleanAND+fieldName+":("+fieldValue+")";
            else searchQuery+=fieldName+":("+fieldValue+")";
          }
      }
    }
    if(!StringUtils.isEmpty(searchInAnyField)) {
      if (++linkCount > 1) searchQuery+=booleanAND+searchInAnyField;
      else searchQuery+=searchInAnyField;
    }
    return searchQuery;
  }

  public Date getFrom() {
    if(StringUtils.isEmpty(getValidFrom()))return null;
    Date d = DateUtils.parseDate(getValidFrom());
    return d; 
  }

  public Date getUntil() {
    if(StringUtils.isEmpty(getValidUntil()))return null;
    Date d = DateUtils.parseDate(getValidUntil());
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    c.set(Calendar.HOUR_OF_DAY,23);
    c.set(Calendar.MINUTE,59);
    c.set(Calendar.SECOND,59);
    return c.getTime(); 
  }

  public Date getCreationDateFrom() {
    if(StringUtils.isEmpty(getSearchForCreationDateFrom()))return null;
    Date d = DateUtils.parseDate(getSearchForCreationDateFrom());
    return d;
  }

  public Date getCreationDateUntil() {
    if(StringUtils.isEmpty(getSearchForCreationDateUntil()))return null;
    Date d = DateUtils.parseDate(getSearchForCreationDateUntil());
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    c.set(Calendar.HOUR_OF_DAY,23);
    c.set(Calendar.MINUTE,59);
    c.set(Calendar.SECOND,59);
    return c.getTime();
  }

  public String getValidFrom() {
    return validFrom;
  }

  public String getValidUntil() {
    return validUntil;
  }


  public String getSearchForCreationDateFrom() {
    return searchForCreationDateFrom;
  }

  public String getSearchForCreationDateUntil() {
    return searchForCreationDateUntil;
  }


  /**
   * Setter method for the search string e.g. user input for the author search field
   * @param string The search string
   */
  public void setSearchForAuthor(String string) {
    searchForAuthor = StringUtils.normalize(string);
  }

  /**
   * Setter method for the search string e.g. user input for the publisher search field
   * @param string The search string
   */
  public void setSearchForPublisher(String string) {
    searchForPublisher = StringUtils.normalize(string);
  }

  /**
   * Setter method for the search string e.g. user input for the description search field
   * @param string The search string
   */
  public void setSearchForDescription(String string) {
    searchForDescription = StringUtils.normalize(string);
  }

  /**
   * Setter method for the search string e.g. user input for the document attribute name search field
   * @param string The search string
   */
  public void setSearchForDynaAttributeNames(String string) {
    searchForDynaAttributeNames = StringUtils.normalize(string);
  }

  /**
   * Setter method for the search string e.g. user input for the document attribute value search field
   * @param string The search string
   */
  public void setSearchForDynaAttributeValues(String string) {
    searchForDynaAttributeValues = StringUtils.normalize(string);
  }

  /**
   * Setter method for the search string e.g. user input for the keyword search field
   * @param string The search string
   */
  public void setSearchForKeywords(String string) {
    searchForKeywords = StringUtils.normalize(string);
  }

  /**
   * Setter method for the search string e.g. user input for the filename search field
   * @param string The search string
   */
  public void setSearchForFilename(String string) {
    searchForFilename = StringUtils.normalize(string);
  }

  /**
   * Setter method for the search string e.g. user input for the title search field
   * @param string The search string
   */
  public void setSearchForTitle(String string) {
    searchForTitle = StringUtils.normalize(string);
  }

  /**
   * Setter method for the search string e.g. user input for the any search field
   * @param string The search string
   */
  public void setSearchInAnyField(String string) {
    searchInAnyField = StringUtils.normalize(string);
  }

  /**
   * Setter method for the search string e.g. user input for the full text search field
   * @param string The search string
   */
  public void setSearchInFullText(String string) {
    searchInFullText = StringUtils.normalize(string);
  }

  /**
   * Setter method for the id number of the selected category to search in e.g.
   * search limitation into a specific category.
   * @param string The id number of the selected category
   */
  public void setSelectedCategoryId(String string) {
    selectedCategoryId = StringUtils.normalize(string);
  }

  /**
   * Setter method for the id number of the selected document class to search in.
   * @param string The id number of the selected document class
   */
  public void setSelectedDocClassId(String string) {
    selectedDocClassId = StringUtils.normalize(string);
  }

  /**
   * Setter method for the id number of the selected document status to search in.
   * @param string The id number of the selected document status
   */
  public void setSelectedDocStatusId(String string) {
    selectedDocStatusId = StringUtils.normalize(string);
  }

  /**
   * Setter method for the value of the selected search limitation option e.g.
   * only search for office documents or any other document type option
   * @param string The value of the selected search limitation
   */
  public void setSelectedResultLimitation(String string) {
    selectedResultLimitation = StringUtils.normalize(string);
  }

  /**
   * Setter method for the value of the selected sort mode for results e.g.
   * descending by score mode
   * @param string The value of the selected sort mode
   */
  public void setSelectedSortResults(String string) {
    selectedSortResults = StringUtils.normalize(string);
  }

  /**
   * Setter method for all elements (search and option elements) used by a query.
   * Sets all search fields (e.g. fulltext search field, filename search
   * field) and option fields (e.g. sort mode, search limitiation).
   * @param elements A hashmap containing all subelements of the query
   */
  public void setQueryElements(HashMap elements) {
    if(!elements.isEmpty()) {
      // --- all search fields
      String[] fields = {searchInAnyFieldFieldname, searchInFullTextFieldname, searchForDocCreationDate, searchForDynaAttributeNamesFieldname,
          searchForDynaAttributeValuesFieldname, searchForAuthorFieldname, searchForPublisherFieldname, searchForTitleFieldname,
          searchForKeywordsFieldname, searchForDescriptionFieldname, searchForFilenameFieldname,
          "docClassId:(", "docStatusId:(",
          selectedSortResultsFieldname, selectedResultLimitationFieldname, selectedCategoryIdFieldname,
          validFromFieldname, validUntilFieldname};
      // --- all correspondent values for the search fields above
      String[] values = {"", "", "", "",
          "", "", "", "",
          "", "", "", "",
          "", "", "", "",
          "", ""};
      // --- fetch required search and option fields
      for (int i=0;i<fields.length;i++) {
        if (elements.containsKey(fields[i])) {
          String element = (String)elements.get(fields[i]);
          values[i] = element.substring(fields[i].length(), element.length()-1);
        }
      }
      // --- set all required search and option fields
      setSearchInAnyField(values[0]);
      setSearchInFullText(values[1]);
      // --- reconstructing search period from date from and date until
      if (!StringUtils.isEmpty(values[2])) {
        int index = values[2].indexOf("TO");
        if (index != -1) {
          String from = values[2].substring(0, index);
          from = StringUtils.normalize(from);
          String until = values[2].substring(index + "TO".length());
          until = StringUtils.normalize(until);
          if (!DateTools.dateToString(DateUtils.MIN_DATE_FOR_LUCENE, Resolution.MILLISECOND).equalsIgnoreCase(from)) {
            try {
              setSearchForCreationDateFrom(DateUtils.getDD_MM_YYYY(DateTools.stringToDate(from)));
            } catch (ParseException e) {
              setSearchForCreationDateFrom("");
            }
          } else {
            setSearchForCreationDateFrom("");
          }
          if (!DateTools.dateToString(DateUtils.MAX_DATE_FOR_LUCENE, Resolution.MILLISECOND).equalsIgnoreCase(until)) {
            try {
              setSearchForCreationDateUntil(DateUtils.getDD_MM_YYYY(DateTools.stringToDate(until)));
            } catch (ParseException e) {
              setSearchForCreationDateUntil("");
            }
          } else {
            setSearchForCreationDateUntil("");
          }
        } else {
          setSearchForCreationDateFrom("");
          setSearchForCreationDateUntil("");
        }
      } else {
        setSearchForCreationDateFrom("");
        setSearchForCreationDateUntil("");
      }
      setSearchForDynaAttributeNames(values[3]);
      setSearchForDynaAttributeValues(values[4]);
      setSearchForAuthor(values[5]);
      setSearchForPublisher(values[6]);
      setSearchForTitle(values[7]);
      setSearchForKeywords(values[8]);
      setSearchForDescription(values[9]);
      setSearchForFilename(values[10]);
      setSelectedDocClassId(values[11]);
      setSelectedDocStatusId(values[12]);
      setSelectedSortResults(values[13]);
      setSelectedResultLimitation(values[14]);
      setSelectedCategoryId(values[15]);
      setValidFrom(values[16]);
      setValidUntil(values[17]);

      // --- processing search fields for the additonal document attributes
      if (elements.containsKey(searchForAddDocAttributeValuesFieldname)) {
        String element = (String)elements.get(searchForAddDocAttributeValuesFieldname);
        String value = element.substring(searchForAddDocAttributeValuesFieldname.length(), element.length()-1);
        String startTag = ":(";
        String endTag = ") && ";
        int startIndex = -1, endIndex = -1;
        // --- check if further additional document attribute values keep waiting to be processed
        while (!StringUtils.isEmpty(value)) {
          String fieldName = "";
          String fieldValue = "";
          // --- searching for attribute name
          startIndex = value.indexOf(startTag);
          // --- attribute name found
          if (startIndex != -1) {
            fieldName = value.substring(0,startIndex);
            startIndex += startTag.length();
            // --- searching for attribute value
            endIndex = value.indexOf(endTag);
            // --- attribute value found
            if (endIndex != -1) {
              fieldValue = value.substring(startIndex,endIndex);
              endIndex += endTag.length();
            // --- end of attribute value not found (value may be the last value in the search string)
            } else {
              endIndex = value.lastIndexOf(")");
              fieldValue = value.substring(startIndex,endIndex);
              endIndex++;
            }
            // --- remember the value of the additional document attribute
            setAddDocAttrValue(fieldName,fieldValue);
            value = value.substring(endIndex,value.length());
          } else {
            // --- no further attribute name in the remaining text
            break;
          }
          value=value.trim();
        }
      }
    }
  }

  /**
   * Returns all search parameters AND option parameters of this query in the form
   * that setQuery reads: the search part, the separator " &&" (setQuery finds the end of the
   * last search field by the blank after it) and the option part
   * [option]=[value]&[option]=[value]...; an empty query is returned as an empty string
   * @return The search query
   */
  public String getQuery() {
    String searchQuery = getSearchQuery();
    if (StringUtils.isEmpty(searchQuery)) {
      return "";
    }
    return searchQuery + " &&selectedSortResults=" + getSelectedSortResults()
      + "&selectedResultLimitation=" + getSelectedResultLimitation()
      + "&selectedCategoryId=" + getSelectedCategoryId()
      + "&validFrom=" + getValidFrom() + "&validUntil=" + getValidUntil();
  }

  /**
   * Sets the value of all search parameters AND option parameters of a given search
   * query to the respective properties of this class.
   * The query consists of the search part, the separator "&&" and the option part
   * [option]=[value]&[option]=[value]...
   * @param query The search query
   */
  public void setQuery(String query) {
    if (!StringUtils.isEmpty(query)) {
      String separator = "&&";
      int index = query.lastIndexOf(separator);
      if (index > 0) {
        String searchQuery = query.substring(0, index);
        index += separator.length();
        String options = query.substring(index, query.length());
        // --- process search parameters and put each value to its corresponding class field
        setSearchFields(searchQuery);
        // --- process option parameters and put each value to its corresponding class field
        setOptionFields(options);
      } else {
        setSearchFields(query);
      }
    }
  }

  /**
   * Sets the values of all option fields of this class e.g. the selected sort option or
   * the selected search limitation to their respective class fields values.
   * @param options A string containing all option fields and their correspondent values
   */
  private void setOptionFields(String options) {
    String separator = "&";
    String value = "";
    String field1 = "selectedSortResults=";
    String field2 = "selectedResultLimitation=";
    String field3 = "selectedCategoryId=";
    String field4 = "validFrom=";
    String field5 = "validUntil=";
    // --- fetch sort mode
    int startIndex = field1.length();
    int endIndex = options.indexOf(separator);
    value = options.substring(startIndex, endIndex);
    setSelectedSortResults(value);
    options = options.substring(endIndex+1, options.length());
    // --- fetch selected search limitation
    startIndex = field2.length();
    endIndex = options.indexOf(separator);
    value = options.substring(startIndex, endIndex);
    setSelectedResultLimitation(value);
    options = options.substring(endIndex+1, options.length());
    // --- fetch selected search limitation category id
    startIndex = field3.length();
    endIndex = options.indexOf(separator);
    value = options.substring(startIndex, endIndex);
    setSelectedCategoryId(value);
    options = options.substring(endIndex+1, options.length());
    // --- fetch selected date from
    startIndex = field4.length();
    endIndex = options.indexOf(separator);
    value = options.substring(startIndex, endIndex);
    setValidFrom(value);
    options=options.substring(endIndex+1,options.length());
    // --- fetch selected date until
    startIndex = field5.length();
    endIndex = options.length();
    value = options.substring(startIndex, endIndex);
    setValidUntil(value);
  }

  /**
   * Sets the values of all search parameter fields of this class e.g. the filename
   * to search for or the title to search for to their respective class field values.
   * @param searchQuery The search query containing all search parameter to be processed
   */
  private void setSearchFields(String searchQuery) {
		// --- some variables to hold some values temporarily
    String separator = "&&";
    String tagEnd=") ";
    String tagEnd1="] ";    
    // --- all search fields
    String[] fields = {"contents:(",searchForDocCreationDate,searchForDynaAttributeNamesFieldname,searchForDynaAttributeValuesFieldname,
                       searchForAuthorFieldname,searchForPublisherFieldname,searchForTitleFieldname,searchForKeywordsFieldname,
                       searchForDescriptionFieldname,searchForFilenameFieldname,searchForDocClassIdFieldname,searchForDocStatusIdFieldname};
    // --- all correspondent values for the search fields above
    String[] values = {"","","","",
                       "","","","",
                       "","","",""};

    // --- fetch required search fields
    for (int i = 0; i < fields.length; i++) {
      int startIndex = searchQuery.indexOf(fields[i]);
      int endIndex = searchQuery.indexOf(separator);
      if(startIndex != -1) {
        String tempTagEnd=tagEnd;
        if(fields[i].endsWith("[")) tempTagEnd=tagEnd1; 
        int index1 = startIndex + fields[i].length();
        String value = searchQuery.substring(index1);
        int index2 = value.indexOf(tempTagEnd +separator);
        int endLength = tempTagEnd.length() + separator.length();
        if (index2 == -1) {
          index2 = value.indexOf(tempTagEnd);
          endLength = tempTagEnd.length();
        }
        value = value.substring(0, index2);
        endIndex = index1 + value.length() + endLength;
        values[i]=StringUtils.normalize(value);
        // --- delete current search field from search query
        searchQuery = cutOut(searchQuery, startIndex, endIndex);
      }
    }
    
    // --- set all required search fields
    setSearchInFullText(VKCStringUtils.filterUnicodeChars(values[0]));
    
    // --- reconstruct search period from date from and date until
    if (!StringUtils.isEmpty(values[1])) {
      int index = values[1].indexOf("TO");
      if (index != -1) {
        String from = values[1].substring(0, index);
        from = StringUtils.normalize(from);
        String until = values[1].substring(index+"TO".length());
        until = StringUtils.normalize(until);
        if (!DateTools.dateToString(DateUtils.MIN_DATE_FOR_LUCENE, Resolution.MILLISECOND).equalsIgnoreCase(from)) {
          try {
            setSearchForCreationDateFrom(DateUtils.getDD_MM_YYYY(DateTools.stringToDate(from)));
          } catch (ParseException e) {
            setSearchForCreationDateFrom("");
          }
        } else {
            setSearchForCreationDateFrom("");
        }
        if (!DateTools.dateToString(DateUtils.MAX_DATE_FOR_LUCENE, Resolution.MILLISECOND).equalsIgnoreCase(until)) {
          try {
            setSearchForCreationDateUntil(DateUtils.getDD_MM_YYYY(DateTools.stringToDate(until)));
          } catch (ParseException e) {
            setSearchForCreationDateUntil("");
          }
        } else {
          setSearchForCreationDateUntil("");
        }
      } else {
        setSearchForCreationDateFrom("");
        setSearchForCreationDateUntil("");
      }
    } else {
      setSearchForCreationDateFrom("");
      setSearchForCreationDateUntil("");
    }
    
    setSearchForDynaAttributeNames(VKCStringUtils.filterUnicodeChars(values[2]));
    setSearchForDynaAttributeValues(VKCStringUtils.filterUnicodeChars(values[3]));
    setSearchForAuthor(VKCStringUtils.filterUnicodeChars(values[4]));
    setSearchForPublisher(VKCStringUtils.filterUnicodeChars(values[5]));
    setSearchForTitle(VKCStringUtils.filterUnicodeChars(values[6]));
    setSearchForKeywords(VKCStringUtils.filterUnicodeChars(values[7]));
    setSearchForDescription(VKCStringUtils.filterUnicodeChars(values[8]));
    setSearchForFilename(VKCStringUtils.filterUnicodeChars(values[9]));
    if ("".equals(values[10])) {
      setSelectedDocClassId("-1");
    } else if ("*".equals(values[10])) {
      setSelectedDocClassId(values[10]);
    } else {
      setSelectedDocClassId(StringUtils.decodeToInteger(values[10]).toString());
    }
    if ("".equals(values[11])) {
      setSelectedDocStatusId("-1");
    } else if ("*".equals(values[11])) {
      setSelectedDocStatusId(values[11]);
    } else {
      setSelectedDocStatusId(StringUtils.decodeToInteger(values[11]).toString());
    }

    // --- processing search fields for the additonal document attributes
    List addAttributes=new ArrayList();
    try {
      addAttributes=new ArrayList(VKCAddAttributeSerializer.getAllAddDocAttributes());
    } catch (DBException e) {
      addAttributes=new ArrayList();
    }
    // --- is there some additional attributes available?
    if(!addAttributes.isEmpty()) {
        for(int i=0;i<addAttributes.size();i++) {
          VKCAddAttribute addAttr=(VKCAddAttribute)addAttributes.get(i);
          String field = searchForAddDocAttributeFieldnamePrefix+addAttr.getAttrId()+":(";
          // --- looking for the first occurence of the additional document attribute
          int startIndex = searchQuery.indexOf(field);
          int endIndex = searchQuery.indexOf(separator);
          // --- additional document attribute found
          if(startIndex != -1) {
            // --- fetch example value for the additional document attribute
            int index1 = startIndex + field.length();
            String value = searchQuery.substring(index1);
            int index2 = value.indexOf(tagEnd + separator);
            int endLength = tagEnd.length() + separator.length();
            if (index2 == -1) {
              // --- searching for end of additional document attribute value (tag = ") ")
              index2 = value.indexOf(tagEnd);
              endLength = tagEnd.length();
            }
            value = value.substring(0, index2);
            endIndex = index1 + value.length() + endLength;
            // --- remember new value of current additional document attribute
            setAddDocAttrValue(searchForAddDocAttributeFieldnamePrefix+addAttr.getAttrId(),VKCStringUtils.filterUnicodeChars(value));
            // --- delete current additional document attribute from search query
            searchQuery = cutOut(searchQuery, startIndex, endIndex);
          }
        }
    }

    setSearchInAnyField(VKCStringUtils.filterUnicodeChars(StringUtils.normalize(searchQuery)));
  }

  /**
   * Setter method (period of time search parameter). Sets the date from when the
   * document shall be valid
   * @param string The date
   */
  public void setValidFrom(String string) {
    validFrom=StringUtils.normalize(string);
  }

  /**
   * Setter method (period of time search parameter). Sets the date until when the
   * document shall be valid
   * @param string The date
   */
  public void setValidUntil(String string) {
    validUntil=StringUtils.normalize(string);
  }

  public void setSearchForCreationDateFrom(String s) {
    searchForCreationDateFrom = StringUtils.normalize(s);
  }

  public void setSearchForCreationDateUntil(String s) {
    searchForCreationDateUntil = StringUtils.normalize(s);
  }

  /**
   * Cuts out a section of a given string
   * @param str Source string
   * @param start Start index
   * @param end End index
   * @return The string without the section
   */
  private String cutOut(String str, int start, int end) {
    if (str != null  &&  str.length() >= 1  &&  start >= 0  &&  end >= 0  &&  start < end) {
      String left = new String(str.substring(0, start));
      String right = new String(str.substring(end, str.length()));
      return new String(left+right);
    }
    return str;
  }

  /**
   * Identifies if this query object is empty
   * @return True if this query object is empty, false otherwise
   */
  public boolean isEmpty() {
    if (StringUtils.isEmpty(getSearchQuery())) return true;
    return false;
  }


  /**
   * Setter method
   * @param i
   */
  public void setQueryId(Integer i) {
    queryId = i;
  }

  /**
   * Setter method
   * @param i
   */
  public void setUserId(Integer i) {
    userId = i;
  }

  /**
   * Getter method
   * @return Returns Integer
   */
  public Integer getQueryId() {
    return queryId;
  }


  /**
   * Getter method
   * @return Returns Integer
   */
  public Integer getUserId() {
    return userId;
  }

  /**
   * Returns the name of an additional document attribute
   * @param key Key value of the additional document attribute
   * @return Name of the additional document attribute
   * @throws DBException
   */
  public String getAttributeKeyName(String key) throws DBException {
    if(!StringUtils.isEmpty(key) && getAllAddDocAttributes().containsKey(key)) return ((VKCAddAttribute)getAllAddDocAttributes().get(key)).getName();
    else return key;
  }
  

}
