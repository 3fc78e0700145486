/*
 * Holds the criteria of the document search screen, checks them, and turns them into a
 * Lucene-style query string, while also carrying paging and result state for the page that
 * displays hits. Struts calls reset before filling the bean from the request, which clears every
 * field and takes the sort mode from the session or the user; then validate runs only when
 * isSearchAction sees a real search. validate checks both date ranges and passes either the
 * decoded quick-search text or the output of getSearchQuery to Search.parseSearchQuerySyntax.
 * getSearchQuery joins one clause per filled criterion with " && ", and getSearchOptions builds a
 * separate parameter suffix. The lookup of additional attributes is cached in the bean until the
 * next reset.
 */
package vkc.search.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.lucene.document.DateTools;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCDocumentType;
import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentClassSerializer;
import vkc.db.serializer.VKCDocumentStatusSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.exception.DBException;
import vkc.search.Search;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.util.VKCStringUtils;
import vkc.util.sort.DocumentTypeSortFactory;
import vkc.view.form.DynaForm;

/**
 * The getUser and isEmpty calls used throughout are inherited from DynaForm, since this class
 * defines neither.
 */
public final class SearchDocumentsForm extends DynaForm {
    private String searchInAnyField = "";
    private String searchInFullText = "";
    private String searchForCreationDateFrom = "";
    private String searchForCreationDateUntil = "";
    private String searchForDynaAttributeNames = "";
    private String searchForDynaAttributeValues = "";
    private String searchForFilename = "";
    private String searchForTitle = "";
    private String searchForKeywords = "";
    private String searchForDescription = "";
    private String searchForAuthor = "";
    private String searchForPublisher = "";
    /**
     * Kept as a string; reset overwrites it from the session attribute "searchDocumentSortMode" or
     * the user, so this default only matters before the first reset.
     */
    private String selectedSortResults = "1";
    /**
     * getPagesIndex parses this with new Integer, so it must be a numeric, non-zero string or page
     * counting throws.
     */
    private String selectedNumberOfResultsPerPage = "5"; // number of results
                                                            // per page
    private String selectedSearchResultLimitation = "*";
    /**
     * getCategoryPath parses this with Integer.valueOf, so a non-numeric value raises
     * NumberFormatException there.
     */
    private String selectedCategoryId = String.valueOf(1); // category Id
    private String searchFromHereText = "";
    /**
     * "-1" means no class filter; getSearchQuery also accepts "*", which it passes through
     * unencoded, and any other value must parse as an integer.
     */
    private String selectedDocClassId = "-1"; // all doc classes
    /**
     * Follows the same "-1", "*" and numeric rules as the document class id.
     */
    private String selectedDocStatusId = "-1"; // all doc stati
    private String validFrom = "";
    private String validUntil = "";
    /**
     * Paging values are set by whoever runs the search; next and previous page ids are derived
     * from currentResultPageId without bounds.
     */
    private Integer currentResultPageId = new Integer(1);
    private Integer hitsCount = new Integer(0);
    private Integer pageCount = new Integer(1);
    private Integer startIndex = new Integer(0);
    private Double searchTime = new Double(0);
    private boolean hitsFound = false;
    private boolean searching = false;
    /**
     * Maps a query field name to the normalized text entered for it; the keys go into the query
     * verbatim as field names, and empty values are skipped.
     */
    private HashMap addDocAttributes = new HashMap();
    /**
     * Lazy cache of every additional attribute, keyed "adddocattrId_" plus the attribute id; null
     * means not loaded yet, and reset puts it back to null so each request reloads it.
     */
    private HashMap allAddDocAttributes = null;
    private List results = new ArrayList();
    private Integer selectedId = null;
    /**
     * Ids whose details are expanded; getShowDocDetails tests membership here, and an empty array
     * means none.
     */
    private Integer[] showDocumentDetails = new Integer[0];
    /**
     * Ids whose documents are shown; getShowDocs tests membership here.
     */
    private Integer[] showDocuments = new Integer[0];

    public SearchDocumentsForm() {
        super();
    }

    /**
     * Reset form after processing each request
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        // The superclass reset runs first, so the DynaForm state is cleared before this bean's own
        // fields.
        super.reset(mapping, request);

        // reset form data
        searchInAnyField = "";
        searchInFullText = "";
        searchForCreationDateFrom = "";
        searchForCreationDateUntil = "";
        searchForDynaAttributeNames = "";
        searchForDynaAttributeValues = "";
        searchForFilename = "";
        searchForTitle = "";
        searchForKeywords = "";
        searchForDescription = "";
        searchForAuthor = "";
        searchForPublisher = "";
        selectedNumberOfResultsPerPage = "5";
        selectedSearchResultLimitation = "*";
        selectedCategoryId = String.valueOf(1);
        searchFromHereText = "";
        selectedDocClassId = "-1"; // all doc classes
        selectedDocStatusId = "-1"; // all doc stati
        validFrom = "";
        validUntil = "";
        currentResultPageId = new Integer(1);
        hitsCount = new Integer(0);
        pageCount = new Integer(1);
        startIndex = new Integer(0);
        searchTime = new Double(0);
        hitsFound = false;
        searching = false;
        addDocAttributes = new HashMap();
        allAddDocAttributes = null;
        results = new ArrayList();
        selectedId = null;
        showDocumentDetails = new Integer[0];
        showDocuments = new Integer[0];

        // sort mode from the session, else from the user object, else the default
        if (request.getSession().getAttribute("searchDocumentSortMode") == null) {
            // When the user's stored mode is used, it is also copied into the session, so later
            // resets in the same session take the session branch and stop asking the user.
            if (getUser() != null && getUser().getSearchDocumentSortMode() != null) {
                request.getSession().setAttribute("searchDocumentSortMode", getUser().getSearchDocumentSortMode());
                selectedSortResults = getUser().getSearchDocumentSortMode().toString();
            } else {
                selectedSortResults = "1";
            }

        } else {
            // The session attribute must be an Integer or this cast fails; both branches above
            // only ever store the user's Integer mode.
            selectedSortResults = ((Integer)request.getSession().getAttribute("searchDocumentSortMode")).toString();
        }
    }

    /**
     * Validate form data after each request
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        // f and u hold the parsed dates of one range at a time, so that the from/until comparison
        // below only runs when both ends parsed.
        Date f = null;
        Date u = null;
        ActionErrors errors = new ActionErrors();

        // When no search is detected, for example a plain display of the form with every field
        // empty, an empty error list is returned and nothing is checked.
        if (isSearchAction(request)) {
            String from = getSearchForCreationDateFrom();
            String until = getSearchForCreationDateUntil();

            if (!isEmpty(from)) {
                // A null result from DateUtils.parseDate is treated as unparseable input and
                // reported against the from field.
                if ((f = DateUtils.parseDate(from)) == null) {
                    errors.add("creationDateFrom", new ActionError("error.creation.date"));
                }
            }
            if (!isEmpty(until)) {
                if ((u = DateUtils.parseDate(until)) == null) {
                    errors.add("creationDateUntil", new ActionError("error.creation.date"));
                }
            }
            // The order check needs both ends; a from date later than the until date adds
            // error.date.range, while a single open end is accepted.
            if (f != null && u != null) {
                if (f.after(u)) {
                    errors.add("creationDate", new ActionError("error.date.range"));
                }
            }

            from = getValidFrom();
            until = getValidUntil();
            // Cleared so that dates parsed from the creation range cannot be compared against the
            // validity range when a validity field is empty.
            f = null;
            u = null;
            if (!isEmpty(from)) {
                if ((f = DateUtils.parseDate(from)) == null) {
                    errors.add("validFrom", new ActionError("error.date"));
                }
            }
            if (!isEmpty(until)) {
                if ((u = DateUtils.parseDate(until)) == null) {
                    errors.add("validUntil", new ActionError("error.date"));
                }
            }
            if (f != null && u != null) {
                if (f.after(u)) {
                    errors.add("date", new ActionError("error.date.range"));
                }
            }

            // In a quick search, the base64 text from searchFromHereText replaces searchInAnyField
            // entirely, and its syntax is checked even when date errors were already recorded.
            if (isQuickSearchAction(request)) {
                setSearchInAnyField(VKCStringUtils.base64Decode(getSearchFromHereText()));
                if (!Search.parseSearchQuerySyntax(getSearchInAnyField())) {
                    errors.add("searchQuerySyntax", new ActionError("error.query.syntax"));
                }
            } else {
                // Building the query is skipped while any error exists, because getSearchQuery
                // parses the creation dates again and an unparseable one would arrive there as
                // null.
                if (errors.isEmpty() && !Search.parseSearchQuerySyntax(getSearchQuery())) {
                    errors.add("searchQuerySyntax", new ActionError("error.query.syntax"));
                }
            }
        }

        return errors;
    }

    /**
     * Like every string setter here, it stores the value through StringUtils.normalize, so the
     * getters return the normalized form rather than the raw request text.
     */
    public void setSearchInAnyField(String s) {
        searchInAnyField = StringUtils.normalize(s);
    }

    public String getSearchInAnyField() {
        return searchInAnyField;
    }

    public void setSearchInFullText(String s) {
        searchInFullText = StringUtils.normalize(s);
    }

    public String getSearchInFullText() {
        return searchInFullText;
    }

    public void setSearchForDynaAttributeNames(String s) {
        searchForDynaAttributeNames = StringUtils.normalize(s);
    }

    public String getSearchForDynaAttributeNames() {
        return searchForDynaAttributeNames;
    }

    public void setSearchForDynaAttributeValues(String s) {
        searchForDynaAttributeValues = StringUtils.normalize(s);
    }

    public String getSearchForDynaAttributeValues() {
        return searchForDynaAttributeValues;
    }

    public void setSearchForTitle(String s) {
        searchForTitle = StringUtils.normalize(s);
    }

    public String getSearchForTitle() {
        return searchForTitle;
    }

    public void setSearchForKeywords(String s) {
        searchForKeywords = StringUtils.normalize(s);
    }

    public String getSearchForKeywords() {
        return searchForKeywords;
    }

    public void setSearchForFilename(String s) {
        searchForFilename = StringUtils.normalize(s);
    }

    public String getSearchForFilename() {
        return searchForFilename;
    }

    public void setSearchForDescription(String s) {
        searchForDescription = StringUtils.normalize(s);
    }

    public String getSearchForDescription() {
        return searchForDescription;
    }

    public void setSearchForAuthor(String s) {
        searchForAuthor = StringUtils.normalize(s);
    }

    public String getSearchForAuthor() {
        return searchForAuthor;
    }

    public void setSearchForPublisher(String s) {
        searchForPublisher = StringUtils.normalize(s);
    }

    public String getSearchForPublisher() {
        return searchForPublisher;
    }

    public void setSelectedSortResults(String s) {
        selectedSortResults = StringUtils.normalize(s);
    }

    public String getSelectedSortResults() {
        return selectedSortResults;
    }

    public void setSelectedNumberOfResultsPerPage(String s) {
        selectedNumberOfResultsPerPage = StringUtils.normalize(s);
    }

    public String getSelectedNumberOfResultsPerPage() {
        return selectedNumberOfResultsPerPage;
    }

    public void setSelectedSearchResultLimitation(String s) {
        selectedSearchResultLimitation = StringUtils.normalize(s);
    }

    public String getSelectedSearchResultLimitation() {
        return selectedSearchResultLimitation;
    }

    public void setSearchFromHereText(String s) {
        searchFromHereText = StringUtils.normalize(s);
    }

    public String getSearchFromHereText() {
        return searchFromHereText;
    }

    public void setSearchTime(Double d) {
        searchTime = d;
    }

    public Double getSearchTime() {
        return searchTime;
    }

    public void setCurrentResultPageId(Integer id) {
        currentResultPageId = id;
    }

    public Integer getCurrentResultPageId() {
        return currentResultPageId;
    }

    /**
     * No upper bound is applied; callers must compare the result with pageCount before offering a
     * next link.
     */
    public Integer getNextPageId() {
        return new Integer(getCurrentResultPageId().intValue() + 1);
    }

    /**
     * No lower bound is applied: on page 1 this returns 0.
     */
    public Integer getPreviousPageId() {
        return new Integer(getCurrentResultPageId().intValue() - 1);
    }

    /**
     * On the first call, it loads all additional attributes from the database and indexes them as
     * "adddocattrId_" plus the attribute id; later calls in the same request reuse the map, and a
     * DBException from the serializer propagates.
     */
    public HashMap getAllAddDocAttributes() throws DBException {
        if (allAddDocAttributes == null) {
            allAddDocAttributes = new HashMap();
            VKCAddAttribute addAttribute;
            Vector addDocAttr = VKCAddAttributeSerializer.getAllAddDocAttributes();
            for (int i = 0; i < addDocAttr.size(); i++) {
                addAttribute = (VKCAddAttribute)addDocAttr.get(i);
                allAddDocAttributes.put("adddocattrId_" + addAttribute.getAttrId(), addAttribute);
            }
        }
        return allAddDocAttributes;
    }

    public HashMap getAddDocAttributes() {
        return addDocAttributes;
    }

    public void setAddDocAttributes(HashMap m) {
        addDocAttributes = m;
    }

    /**
     * This getter and the setter below take a key, so a request field written as
     * addDocAttrValue(key) lands in addDocAttributes under that key.
     */
    public Object getAddDocAttrValue(String key) {
        return addDocAttributes.get(key);
    }

    /**
     * The value is cast to String before being normalized, so a non-string value throws
     * ClassCastException.
     */
    public void setAddDocAttrValue(String key, Object value) {
        addDocAttributes.put(key, StringUtils.normalize((String)value));
    }

    /**
     * True once any stored value differs from ""; a map whose keys all hold empty strings counts
     * as no attribute search.
     */
    public boolean isSearchedForAddDocAttributes() {
        if (addDocAttributes.isEmpty()) {
            return false;
        }

        Iterator itKeys = addDocAttributes.keySet().iterator();
        while (itKeys.hasNext()) {
            String fieldName = (String)itKeys.next();
            String fieldValue = (String)addDocAttributes.get(fieldName);

            if (!"".equals(fieldValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "-1" stands for all classes, so any other value, including "*", counts as a class filter.
     */
    public boolean isSearchedDocClasses() {
        return !"-1".equalsIgnoreCase(getSelectedDocClassId());
    }

    public boolean isSearchedDocStatus() {
        return !"-1".equalsIgnoreCase(getSelectedDocStatusId());
    }

    public Set getAddDocAttributeKeys() {
        return addDocAttributes.keySet();
    }

    /**
     * Returns 0 for an empty map and the number of keys otherwise, including keys whose values are
     * empty.
     */
    public Integer getAddDocAttrSize() {
        if (addDocAttributes.isEmpty())
            return new Integer(0);
        return new Integer(addDocAttributes.size());
    }

    public boolean isHitsFound() {
        return hitsFound;
    }

    public boolean isSearching() {
        return searching;
    }

    public void setHitsFound(boolean b) {
        hitsFound = b;
    }

    public void setSearching(boolean b) {
        searching = b;
    }

    public Integer getHitsCount() {
        return hitsCount;
    }

    public void setHitsCount(Integer i) {
        hitsCount = i;
    }

    public List getResults() {
        return results;
    }

    public void setResults(List list) {
        results = list;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer i) {
        pageCount = i;
    }

    /**
     * Pages are counted with ceiling division; for 23 hits at 5 per page, 23 % 5 is 3, so 23 / 5 +
     * 1 gives 5 pages and the result is [1, 2, 3, 4, 5]; 0 hits gives an empty array.
     */
    public Integer[] getPagesIndex() {
        Integer resultsPerPage = new Integer(getSelectedNumberOfResultsPerPage());
        Integer pagesCount = new Integer(getHitsCount().intValue() % resultsPerPage.intValue() == 0 ? getHitsCount().intValue()
                / resultsPerPage.intValue() : getHitsCount().intValue() / resultsPerPage.intValue() + 1);
        Integer[] pagesIndex = new Integer[pagesCount.intValue()];
        for (int i = 0; i < pagesIndex.length; i++) {
            pagesIndex[i] = new Integer(i + 1);
        }
        return pagesIndex;
    }

    /**
     * Decides whether validate should check anything: the answer is true if any of the seventeen
     * conditions holds, and the initial true values are all overwritten before the test.
     */
    public boolean isSearchAction(HttpServletRequest request) {
        boolean b1 = true;
        boolean b2 = true;
        boolean b3 = true;
        boolean b4 = true;
        boolean b5 = true;
        boolean b6 = true;
        boolean b7 = true;
        boolean b8 = true;
        boolean b9 = true;
        boolean b10 = true;
        boolean b11 = true;
        boolean b12 = true;
        boolean b13 = true;
        boolean b14 = true;
        boolean b15 = true;
        boolean b16 = true;
        boolean b17 = true;

        // b1 needs the search button parameter plus at least one filled criterion; for example, a
        // press with every text field empty and both id selections at "-1" leaves b1 false.
        b1 = request.getParameter("action.searchDocuments.do") != null && !(isEmpty(getSearchInAnyField())
                && isEmpty(getSearchInFullText()) && isEmpty(getSearchForCreationDateFrom())
                && isEmpty(getSearchForCreationDateUntil()) && isEmpty(getSearchForDynaAttributeNames())
                && isEmpty(getSearchForDynaAttributeValues()) && isEmpty(getSearchForFilename())
                && isEmpty(getSearchForTitle()) && isEmpty(getSearchForKeywords()) && isEmpty(getSearchForDescription())
                && isEmpty(getSearchForAuthor()) && isEmpty(getSearchForPublisher())
                && !isSearchedForAddDocAttributes() && !isSearchedDocClasses() && !isSearchedDocStatus());
        // Each of b2 to b13 requires the field's own request parameter to be present and the bound
        // value to be non-empty after normalization.
        b2 = request.getParameter("searchInAnyField") != null && !isEmpty(getSearchInAnyField());
        b3 = request.getParameter("searchInFullText") != null && !isEmpty(getSearchInFullText());
        b4 = request.getParameter("searchForCreationDateFrom") != null
                && !isEmpty(getSearchForCreationDateFrom());
        b5 = request.getParameter("searchForCreationDateUntil") != null
                && !isEmpty(getSearchForCreationDateUntil());
        b6 = request.getParameter("searchForDynaAttributeNames") != null
                && !isEmpty(getSearchForDynaAttributeNames());
        b7 = request.getParameter("searchForDynaAttributeValues") != null
                && !isEmpty(getSearchForDynaAttributeValues());
        b8 = request.getParameter("searchForFilename") != null && !isEmpty(getSearchForFilename());
        b9 = request.getParameter("searchForTitle") != null && !isEmpty(getSearchForTitle());
        b10 = request.getParameter("searchForKeywords") != null && !isEmpty(getSearchForKeywords());
        b11 = request.getParameter("searchForDescription") != null && !isEmpty(getSearchForDescription());
        b12 = request.getParameter("searchForAuthor") != null && !isEmpty(getSearchForAuthor());
        b13 = request.getParameter("searchForPublisher") != null && !isEmpty(getSearchForPublisher());
        // b14 to b16 come from form state alone and need no matching request parameter.
        b14 = isSearchedForAddDocAttributes();
        b15 = isSearchedDocClasses();
        b16 = isSearchedDocStatus();
        b17 = isQuickSearchAction(request);

        if (!b1 && !b2 && !b3 && !b4 && !b5 && !b6 && !b7 && !b8 && !b9 && !b10 && !b11 && !b12 && !b13 && !b14
                && !b15 && !b16 && !b17) {
            return false;
        }

        return true;
    }

    /**
     * Only the presence of the parameter matters, so an empty searchFromHereText still counts as a
     * quick search.
     */
    public boolean isQuickSearchAction(HttpServletRequest request) {

        if (request.getParameter("searchFromHereText") != null)
            return true;

        return false;
    }

    /**
     * Builds a parameter suffix that starts with " &&" and joins the rest with "&"; with defaults
     * it reads "
     * &&selectedSortResults=1&selectedResultLimitation=*&selectedCategoryId=1&validFrom=&validUntil=",
     * and values are not URL-encoded.
     */
    public String getSearchOptions() {
        String query = "";
        String separator1 = " &&";
        String separator2 = "&";
        query += separator1 + "selectedSortResults=" + getSelectedSortResults();
        query += separator2 + "selectedResultLimitation=" + getSelectedSearchResultLimitation();
        query += separator2 + "selectedCategoryId=" + getSelectedCategoryId();
        query += separator2 + "validFrom=" + getValidFrom();
        query += separator2 + "validUntil=" + getValidUntil();

        return query;
    }

    /**
     * Builds the query clause by clause in a fixed order; linkCount counts the clauses added so
     * far, so " && " goes before every clause but the first, and when nothing is filled the result
     * is "".
     */
    public String getSearchQuery() {
        String searchQuery = "";
        String searchInAnyField = getSearchInAnyField();
        String searchInFullText = getSearchInFullText();
        String searchForCreationDateFrom = getSearchForCreationDateFrom();
        String searchForCreationDateUntil = getSearchForCreationDateUntil();
        String searchForDynaAttributeNames = getSearchForDynaAttributeNames();
        String searchForDynaAttributeValues = getSearchForDynaAttributeValues();
        String searchForFilename = getSearchForFilename();
        String searchForTitle = getSearchForTitle();
        String searchForKeywords = getSearchForKeywords();
        String searchForDescription = getSearchForDescription();
        String searchForAuthor = getSearchForAuthor();
        String searchForPublisher = getSearchForPublisher();
        String selectedDocClassId = getSelectedDocClassId();
        String selectedDocStatusId = getSelectedDocStatusId();

        // For example, title "foo" plus author "bar" gives "title:(foo) && authorname:(bar)".
        String booleanAND = " && ";
        HashMap addDocAttributes = getAddDocAttributes();

        int linkCount = 0;
        // Free text is wrapped in parentheses after the field name, so several words all apply to
        // that field.
        if (!isEmpty(searchInFullText)) {
            if (++linkCount > 1)
                searchQuery += booleanAND + "contents:(" + searchInFullText + ")";
            else
                searchQuery += "contents:(" + searchInFullText + ")";
        }
        // The creation range always becomes one bracketed range clause; an open end is filled with
        // DateUtils.MIN_DATE_FOR_LUCENE or MAX_DATE_FOR_LUCENE, and DateTools at millisecond
        // resolution writes each bound as a yyyyMMddHHmmssSSS string.
        if (!isEmpty(searchForCreationDateFrom) && !isEmpty(searchForCreationDateUntil)) {
            if (++linkCount > 1)
                searchQuery += booleanAND
                        + "creationDate:["
                        + DateTools.dateToString(getCreationDateFrom(), DateTools.Resolution.MILLISECOND)
                        + " TO "
                        + DateTools.dateToString(getCreationDateUntil(), DateTools.Resolution.MILLISECOND)
                        + "]";
            else
                searchQuery += "creationDate:["
                        + DateTools.dateToString(getCreationDateFrom(), DateTools.Resolution.MILLISECOND)
                        + " TO "
                        + DateTools.dateToString(getCreationDateUntil(), DateTools.Resolution.MILLISECOND)
                        + "]";
        } else if (!isEmpty(searchForCreationDateFrom) && isEmpty(searchForCreationDateUntil)) {
            // Only a from date was given, so the upper bound is MAX_DATE_FOR_LUCENE.
            if (++linkCount > 1)
                searchQuery += booleanAND
                        + "creationDate:["
                        + DateTools.dateToString(getCreationDateFrom(), DateTools.Resolution.MILLISECOND)
                        + " TO "
                        + DateTools.dateToString(DateUtils.MAX_DATE_FOR_LUCENE,
                                DateTools.Resolution.MILLISECOND) + "]";
            else
                searchQuery += "creationDate:["
                        + DateTools.dateToString(getCreationDateFrom(), DateTools.Resolution.MILLISECOND)
                        + " TO "
                        + DateTools.dateToString(DateUtils.MAX_DATE_FOR_LUCENE,
                                DateTools.Resolution.MILLISECOND) + "]";
        } else if (isEmpty(searchForCreationDateFrom) && !isEmpty(searchForCreationDateUntil)) {
            // Only an until date was given, so the lower bound is MIN_DATE_FOR_LUCENE; the until
            // end comes from getCreationDateUntil, which is stretched to 23:59:59 of that day.
            if (++linkCount > 1)
                searchQuery += booleanAND
                        + "creationDate:["
                        + DateTools.dateToString(DateUtils.MIN_DATE_FOR_LUCENE,
                                DateTools.Resolution.MILLISECOND) + " TO "
                        + DateTools.dateToString(getCreationDateUntil(), DateTools.Resolution.MILLISECOND)
                        + "]";
            else
                searchQuery += "creationDate:["
                        + DateTools.dateToString(DateUtils.MIN_DATE_FOR_LUCENE,
                                DateTools.Resolution.MILLISECOND) + " TO "
                        + DateTools.dateToString(getCreationDateUntil(), DateTools.Resolution.MILLISECOND)
                        + "]";
        }
        if (!isEmpty(searchForDynaAttributeNames)) {
            if (++linkCount > 1)
                searchQuery += booleanAND + "dynaattributenames:(" + searchForDynaAttributeNames + ")";
            else
                searchQuery += "dynaattributenames:(" + searchForDynaAttributeNames + ")";
        }
        if (!isEmpty(searchForDynaAttributeValues)) {
            if (++linkCount > 1)
                searchQuery += booleanAND + "dynaattributevalues:(" + searchForDynaAttributeValues + ")";
            else
                searchQuery += "dynaattributevalues:(" + searchForDynaAttributeValues + ")";
        }
        if (!isEmpty(searchForFilename)) {
            if (++linkCount > 1)
                searchQuery += booleanAND + "name:(" + searchForFilename + ")";
            else
                searchQuery += "name:(" + searchForFilename + ")";
        }
        if (!isEmpty(searchForTitle)) {
            if (++linkCount > 1)
                searchQuery += booleanAND + "title:(" + searchForTitle + ")";
            else
                searchQuery += "title:(" + searchForTitle + ")";
        }
        if (!isEmpty(searchForKeywords)) {
            if (++linkCount > 1)
                searchQuery += booleanAND + "keywords:(" + searchForKeywords + ")";
            else
                searchQuery += "keywords:(" + searchForKeywords + ")";
        }
        if (!isEmpty(searchForDescription)) {
            if (++linkCount > 1)
                searchQuery += booleanAND + "description:(" + searchForDescription + ")";
            else
                searchQuery += "description:(" + searchForDescription + ")";
        }
        if (!isEmpty(searchForAuthor)) {
            if (++linkCount > 1)
                searchQuery += booleanAND + "authorname:(" + searchForAuthor + ")";
            else
                searchQuery += "authorname:(" + searchForAuthor + ")";
        }
        if (!isEmpty(searchForPublisher)) {
            if (++linkCount > 1)
                searchQuery += booleanAND + "publishername:(" + searchForPublisher + ")";
            else
                searchQuery += "publishername:(" + searchForPublisher + ")";
        }
        // A numeric class id is converted with StringUtils.encodeToLetter and prefixed with
        // "classid", while "*" stays as is and gives "classid*"; any other non-numeric value makes
        // Integer.valueOf throw.
        if (!isEmpty(selectedDocClassId) && !"-1".equals(selectedDocClassId)) {
            // The count is incremented before the separator test, unlike the other blocks, because
            // the id may be rewritten between the two steps.
            ++linkCount;
            if (!"*".equals(selectedDocClassId))
                selectedDocClassId = StringUtils.encodeToLetter(Integer.valueOf(selectedDocClassId));
            if (linkCount > 1)
                searchQuery += booleanAND + "docClassId:(" + "classid" + selectedDocClassId + ")";
            else
                searchQuery += "docClassId:(" + "classid" + selectedDocClassId + ")";

        }

        // The status id follows the same encoding and "*" rule, with the prefix "statusid".
        if (!isEmpty(selectedDocStatusId) && !"-1".equals(selectedDocStatusId)) {
            ++linkCount;
            if (!"*".equals(selectedDocStatusId))
                selectedDocStatusId = StringUtils.encodeToLetter(Integer.valueOf(selectedDocStatusId));
            if (linkCount > 1)
                searchQuery += booleanAND + "docStatusId:(" + "statusid" + selectedDocStatusId + ")";
            else
                searchQuery += "docStatusId:(" + "statusid" + selectedDocStatusId + ")";
        }

        String fieldName;
        String fieldValue;

        // Keys are iterated in HashMap order, which is unspecified, so the order of the attribute
        // clauses can vary, although the AND-joined meaning stays the same.
        if (!addDocAttributes.isEmpty()) {
            Iterator itKeys = addDocAttributes.keySet().iterator();
            while (itKeys.hasNext()) {
                fieldName = (String)itKeys.next();
                fieldValue = (String)addDocAttributes.get(fieldName);

                if (!isEmpty(fieldValue)) {
                    if (++linkCount > 1)
                        searchQuery += booleanAND + fieldName + ":(" + fieldValue + ")";
                    else
                        searchQuery += fieldName + ":(" + fieldValue + ")";
                }
            }
        }

        // The any-field text is appended last and without a field prefix, so its own syntax, which
        // validate checked, is carried into the query unchanged.
        if (!isEmpty(searchInAnyField)) {
            if (++linkCount > 1)
                searchQuery += booleanAND + searchInAnyField;
            else
                searchQuery += searchInAnyField;
        }

        return searchQuery;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer integer) {
        startIndex = integer;
    }

    /**
     * @return The absolute path of the selected category, or the path of an
     *         empty category if it cannot be loaded.
     */
    public String getCategoryPath() {
        VKCCategoryAbsPath cap = null;
        Integer categoryId = null;
        // A non-numeric category id throws NumberFormatException here, before the try block.
        categoryId = Integer.valueOf(getSelectedCategoryId());
        try {
            cap = VKCCategorySerializer.getCategoryAbsPath(categoryId);
        } catch (DBException e) {
            // A database failure yields the path of a new, empty VKCCategoryAbsPath instead of an
            // exception.
            cap = new VKCCategoryAbsPath();
        }
        return cap.getAbsolutePathString();
    }

    public List getDocumentClasses() {
        return VKCDocumentClassSerializer.getDocumentClasses();
    }

    public List getDocumentStatus() {
        return VKCDocumentStatusSerializer.getDocumentStati();
    }

    /**
     * Removes every type whose extension is exactly "TDF" through the iterator, which edits the
     * list the serializer returned, then sorts the remainder with DocumentTypeSortFactory mode 3.
     */
    public List getDocumentTypes() {
        List documentTypes = VKCDocumentTypeSerializer.getDocumentTypes();
        
        Iterator iter = documentTypes.iterator();
        while (iter.hasNext()) {
            VKCDocumentType type = (VKCDocumentType) iter.next();
            if ("TDF".equals(type.getExtension())) {
                iter.remove();
            }
        }
        
        DocumentTypeSortFactory.sort(documentTypes, 3);
        
        return documentTypes;
    }

    public String getSelectedCategoryId() {
        return selectedCategoryId;
    }

    public String getSelectedDocClassId() {
        return selectedDocClassId;
    }

    public String getSelectedDocStatusId() {
        return selectedDocStatusId;
    }

    public String getSearchForCreationDateFrom() {
        return searchForCreationDateFrom;
    }

    public String getSearchForCreationDateUntil() {
        return searchForCreationDateUntil;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidUntil() {
        return validUntil;
    }

    /**
     * Returns null when the field is empty, otherwise whatever DateUtils.parseDate returns for the
     * text.
     */
    public Date getCreationDateFrom() {
        if (isEmpty(getSearchForCreationDateFrom()))
            return null;

        Date d = DateUtils.parseDate(getSearchForCreationDateFrom());
        return d;
    }

    /**
     * Return the end of the day of the entered creation date until
     * 
     * @return
     */
    public Date getCreationDateUntil() {
        // The until date has to parse; getSearchQuery reaches this only after validate's error
        // check, because a null date would make Calendar.setTime fail.
        if (isEmpty(getSearchForCreationDateUntil()))
            return null;

        Date d = DateUtils.parseDate(getSearchForCreationDateUntil());
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // Moving to 23:59:59 makes the until day inclusive; the millisecond field is left as
        // parseDate produced it.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        return c.getTime();
    }

    /**
     * Validity dates follow the same pattern as creation dates: null when empty, and the raw
     * parsed date for the from end.
     */
    public Date getFrom() {
        if (isEmpty(getValidFrom()))
            return null;

        Date d = DateUtils.parseDate(getValidFrom());
        return d;
    }

    public Date getUntil() {
        if (isEmpty(getValidUntil()))
            return null;

        // The until end is stretched to 23:59:59 of the entered day, just as in
        // getCreationDateUntil.
        Date d = DateUtils.parseDate(getValidUntil());
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        return c.getTime();
    }

    public void setSelectedCategoryId(String s) {
        selectedCategoryId = StringUtils.normalize(s);
    }

    public void setSelectedDocClassId(String s) {
        selectedDocClassId = StringUtils.normalize(s);
    }

    public void setSelectedDocStatusId(String s) {
        selectedDocStatusId = StringUtils.normalize(s);
    }

    public void setSearchForCreationDateFrom(String s) {
        searchForCreationDateFrom = StringUtils.normalize(s);
    }

    public void setSearchForCreationDateUntil(String s) {
        searchForCreationDateUntil = StringUtils.normalize(s);
    }

    public void setValidFrom(String s) {
        validFrom = StringUtils.normalize(s);
    }

    public void setValidUntil(String s) {
        validUntil = StringUtils.normalize(s);
    }

    public Integer[] getShowDocuments() {
        return showDocuments;
    }

    public void setShowDocuments(Integer[] list) {
        showDocuments = list;
    }

    /**
     * Boxes i and checks membership with Integer.equals; with the empty array left by reset, the
     * result is false for every index.
     */
    public boolean getShowDocs(int i) {
        List ids = Arrays.asList(getShowDocuments());

        return ids.contains(new Integer(i));
    }

    public Integer[] getShowDocumentDetails() {
        return showDocumentDetails;
    }

    public void setShowDocumentDetails(Integer[] list) {
        showDocumentDetails = list;
    }

    public boolean getShowDocDetails(int i) {
        List ids = Arrays.asList(getShowDocumentDetails());

        return ids.contains(new Integer(i));
    }

    public Integer getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(Integer integer) {
        selectedId = integer;
    }

    /**
     * Turns a key of the form "adddocattrId_" plus id into the attribute's name, loading the
     * attribute cache on first use; an empty or unknown key is returned unchanged.
     */
    public String getAttributeKeyName(String key) throws DBException {
        if (!isEmpty(key) && getAllAddDocAttributes().containsKey(key))
            return ((VKCAddAttribute)getAllAddDocAttributes().get(key)).getName();

        return key;
    }
}
