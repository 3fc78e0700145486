package vkc.view.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.search.Search;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.view.WebShare;
import vkc.view.bean.CategorySettings;

public final class ShowLatestAdditionsForm extends BasicActionForm {

    /** 
     * Sort the search result in ascending order by
     * publishing date.
     */
    public static final int DOCUMENT_SORT_PUBLISHING_DATE_UP = 1;

    /** 
     * Sort the search result in descending order by
     * publishing date. This is the default mode.
     */
    public static final int DOCUMENT_SORT_PUBLISHING_DATE_DOWN = 2;

    /** 
     * Sort the search result in ascending order by title
     */
    public static final int DOCUMENT_SORT_TITLE_UP = 3;

    /** 
     * Sort the search result in descending order by title
     */
    public static final int DOCUMENT_SORT_TITLE_DOWN = 4;

    /** 
     * Sort the search result in ascending order by author
     */
    public static final int DOCUMENT_SORT_AUTHOR_UP = 5;

    /** 
     * Sort the search result in descending order by author
     */
    public static final int DOCUMENT_SORT_AUTHOR_DOWN = 6;

    /** 
     * Sort the search result in ascending order by size
     */
    public static final int DOCUMENT_SORT_SIZE_UP = 7;

    /** 
     * Sort the search result in descending order by size
     */
    public static final int DOCUMENT_SORT_SIZE_DOWN = 8;

    /** 
     * Sort the search result in ascending order by type
     */
    public static final int DOCUMENT_SORT_TYPE_UP = 9;

    /** 
     * Sort the search result in descending order by type
     */
    public static final int DOCUMENT_SORT_TYPE_DOWN = 10;

    /** 
     * Sort the search result in ascending order by publisher
     */
    public static final int DOCUMENT_SORT_PUBLISHER_UP = 13;

    /** 
     * Sort the search result in descending order by publisher
     */
    public static final int DOCUMENT_SORT_PUBLISHER_DOWN = 14;

    /** 
     * Sort the search result in ascending order by creation date
     */
    public static final int DOCUMENT_SORT_CREATION_DATE_UP = 15;

    /** 
     * Sort the search result in descending order by creation date
     */
    public static final int DOCUMENT_SORT_CREATION_DATE_DOWN = 16;

    /**
     * storage field for identifier of a result page
     */
    private Integer currentResultPageId = new Integer(1);

    /**
     * Flag indicating how search results shall be sorted
     */
    private Integer documentSortMode = new Integer(DOCUMENT_SORT_PUBLISHING_DATE_DOWN);

    /**
     * number of valid hits
     */
    private Integer hitsCount = new Integer(0);

    /**
     * number of pages
     */
    private Integer pageCount = new Integer(1);

    /**
     * Selected start index of the current result page
     */
    private Integer startIndex = new Integer(0);


    /**
     * id of the last visited element
     */
    private Integer selectedId = null;

    /** 
     * Array of document ids for which some details may be shown
     * (like document information and version history)
     */
    private Integer[] showDocumentDetails = new Integer[0];

    /** 
     * Array of document ids which shall be shown in the previews
     */
	private Integer[] showDocuments = new Integer[0];

    /**
     * Actual list of search results 
     */
    private List results = new ArrayList();

	/**
	 * storage field for selected category id
	 */
	private String selectedCategoryId = String.valueOf(1);

	/**
	 * storage field for selected number of results per page
	 */
	private String selectedNumberOfResultsPerPage = "5";

	/**
	 * storage field for selected from date used for filtering
	 */
	private String validFrom = "";

	/**
	 * storage field for selected until date used for filtering
	 */
	private String validUntil = "";

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        currentResultPageId = new Integer(1);
        hitsCount = new Integer(0);
        pageCount = new Integer(1);
        startIndex = new Integer(0);
        selectedId = null;
        showDocumentDetails = new Integer[0];
        showDocuments = new Integer[0];
        results = new ArrayList();
        selectedCategoryId = String.valueOf(1);
        selectedNumberOfResultsPerPage = "10";
        validFrom = "";
        validUntil = "";

        if ((request.getSession().getAttribute("latestAdditionsDocumentSortMode")) == null) {
        	if (getUser() != null && getUser().getLatestAdditionsDocumentSortMode() != null) {
                // if there is a defined default sort mode for that user, use that one.
                request.getSession().setAttribute("latestAdditionsDocumentSortMode", getUser().getLatestAdditionsDocumentSortMode());
                documentSortMode = getUser().getLatestAdditionsDocumentSortMode();
        	}
        	else {
                documentSortMode = new Integer(DOCUMENT_SORT_PUBLISHING_DATE_DOWN);
        	}
        }
        else {
        	documentSortMode = (Integer)request.getSession().getAttribute("latestAdditionsDocumentSortMode");
        }
    }

    /* (non-Javadoc)
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    	
        ActionErrors errors = new ActionErrors();
    	
			Date d = null;
			Calendar c = null;		
		
        // if we come in without any defined dates, initialize them
        // (valid from 1 month ago and until today)
        if (request.getParameter("initialize") != null) {
        	d = new Date(System.currentTimeMillis());
        	setValidUntil(DateUtils.getDD_MM_YYYY(d));
        	
        	c = Calendar.getInstance();
        	c.setTime(d);
        	c.add(Calendar.MONTH, -1);
        	setValidFrom(DateUtils.getDD_MM_YYYY(c.getTime()));
        }

				// if the reload button was hit
				if (request.getParameter("action.reload.documents") != null) {
					// and if given, validate the edited dates (validFrom and validUntil)
					
					// get both dates from input fields
					String from = getValidFrom();
					String until = getValidUntil();
					
					// both Date variables must be initialized because
					// they are used in unparsed state later
					Date f = null;
					Date u = null;
										
					// validate the date input fields
					if (!isEmpty(from) && ((f = DateUtils.parseDate(from)) == null)) {
						errors.add("validFrom", new ActionError("error.date"));
					}
					if (!isEmpty(until) && ((u = DateUtils.parseDate(until)) == null)) {
						errors.add("validUntil", new ActionError("error.date"));
					}
					
					// make sure that the start date is before the end date
					if ((f != null) && (u != null) && ((f.after(u)))) {
						errors.add("date", new ActionError("error.date.range"));
					}									
				}
        
        return errors;
    }

    /**
     * @return Returns the results.
     */
    public List getResults() {
        return results;
    }

    /**
     * @param results The results to set.
     */
    public void setResults(List results) {
        this.results = results;
    }

    /**
     * @return the global category settings
     */
    public CategorySettings getCategorySettings() {
        return WebShare.getCategorySettings();
    }

	/**
	 * @return Returns the showDocuments.
	 */
	public Integer[] getShowDocuments()
	{
		return showDocuments;
	}

	/**
	 * @param showDocuments The showDocuments to set.
	 */
	public void setShowDocuments(Integer[] showDocuments)
	{
		this.showDocuments = showDocuments;
	}

	/**
	 * @return Returns whether the document with the given id shall be shown.
	 */
	public boolean getShowDocs(int id)
	{
	    java.util.List ids = Arrays.asList(getShowDocuments());
	    return ids.contains(new Integer(id));
	}

	/**
	 * @return Returns the showDocumentDetails.
	 */
	public Integer[] getShowDocumentDetails()
	{
		return showDocumentDetails;
	}

	/**
	 * @param showDocuments The showDocumentDetails to set.
	 */
	public void setShowDocumentDetails(Integer[] showDocuments)
	{
		this.showDocumentDetails = showDocuments;
	}

	/**
	 * @return Returns whether the details of the given document id shall be shown.
	 */
	public boolean getShowDocDetails(int id)
	{
	    java.util.List ids = Arrays.asList(getShowDocumentDetails());
	    return ids.contains(new Integer(id));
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
	 * @return Returns the selectedCategoryId.
	 */
	public String getSelectedCategoryId() {
		return selectedCategoryId;
	}

	/**
	 * @return returns the validFrom date (as a string)
	 */
	public String getValidFrom() {
		return validFrom;
	}

	/**
	 * @return returns the validUntil date (as a string)
	 */
	public String getValidUntil() {
		return validUntil;
	}

	/**
	 * @return returns the validFrom date
	 */
	public Date getFrom() {
		if (isEmpty(getValidFrom())) {
			return null;
		}
		else {
			Date d = DateUtils.parseDate(getValidFrom());
			return d;
		}
	}

	/**
	 * @return returns the validUntil date
	 */
	public Date getUntil() {
		if (isEmpty(getValidUntil())) {
			return null;
		}
		else {
			Date d = DateUtils.parseDate(getValidUntil());
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);

			return c.getTime();
		}
	}

	/**
	 * @param selectedCategoryId The selectedCategoryId to set.
	 */
	public void setSelectedCategoryId(String selectedCategoryId) {
		this.selectedCategoryId = StringUtils.normalize(selectedCategoryId);
	}

	/**
	 * @param validFrom The earliest date a document may be published.
	 */
	public void setValidFrom(String validFrom) {
		this.validFrom = StringUtils.normalize(validFrom);
	}

	/**
	 * @param validUntil The latest date a document may be published.
	 */
	public void setValidUntil(String validUntil) {
		this.validUntil = StringUtils.normalize(validUntil);
	}

	/**
     * @param currentResultPageId
     */
    public void setCurrentResultPageId(Integer currentResultPageId) {
        this.currentResultPageId = currentResultPageId;
    }

    /**
     * Returns the number of the currently active page. If there
     * are several result pages, there will be always only one currently
     * active page.
     * @return The number of the currently active result page
     */
    public Integer getCurrentResultPageId() {
        return currentResultPageId;
    }

    /**
     * @return The number of the next page
     */
    public Integer getNextPageId() {
        return new Integer(getCurrentResultPageId().intValue() + 1);
    }

    /**
     * @return The number of the previous page
     */
    public Integer getPreviousPageId() {
        return new Integer(getCurrentResultPageId().intValue() - 1);
    }

    /**
     * @return Returns the hitsCount.
     */
    public Integer getHitsCount() {
        return hitsCount;
    }

    /**
     * @param hitsCount The hitsCount to set.
     */
    public void setHitsCount(Integer hitsCount) {
        this.hitsCount = hitsCount;
    }

    /**
     * @return Returns the pageCount.
     */
    public Integer getPageCount() {
        return pageCount;
    }

    /**
     * @param pageCount The pageCount to set.
     */
    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * This method returns the numbers of the available pages as an array
     * @return Available search result pages
     */
    public java.lang.Integer[] getPagesIndex() {
        Integer resultsPerPage = new Integer(getSelectedNumberOfResultsPerPage());
        Integer pagesCount = new Integer(getHitsCount().intValue() % resultsPerPage.intValue() == 0 ? getHitsCount().intValue() / resultsPerPage.intValue() : getHitsCount().intValue() / resultsPerPage.intValue() + 1);
        Integer pagesIndex[] = new Integer[pagesCount.intValue()];
        for (int i = 0; i < pagesIndex.length; i++) {
            pagesIndex[i] = new Integer(i + 1);
        }
        return pagesIndex;
    }

	/**
	 * @return Returns the selectedNumberOfResultsPerPage.
	 */
	public String getSelectedNumberOfResultsPerPage() {
		return selectedNumberOfResultsPerPage;
	}

	/**
	 * @param selectedNumberOfResultsPerPage The selectedNumberOfResultsPerPage to set.
	 */
	public void setSelectedNumberOfResultsPerPage(String selectedNumberOfResultsPerPage) {
		this.selectedNumberOfResultsPerPage = StringUtils.normalize(selectedNumberOfResultsPerPage);
	}

	/**
	 * @return Returns the current startIndex.
	 */
	public Integer getStartIndex() {
		return startIndex;
	}

	/**
	 * @param startIndex The startIndex to set.
	 */
	public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * @return Returns the category name including its full path.
     */
    public String getCategoryPath() {
        VKCCategoryAbsPath cap = null;
        Integer categoryId = null;

        categoryId = Integer.valueOf(getSelectedCategoryId());

        try {
            cap = VKCCategorySerializer.getCategoryAbsPath(categoryId);
        } catch (DBException e) {
            cap = new VKCCategoryAbsPath();
        }

        return cap.getAbsolutePathString();
    }

	/**
     * @return Returns the documentSortMode.
     */
    public Integer getDocumentSortMode() {
        return documentSortMode;
    }

	/**
     * @param documentSortMode The documentSortMode to set.
     */
    public void setDocumentSortMode(Integer documentSortMode) {
        this.documentSortMode = documentSortMode;
    }

    /**
     * This method retrieves all hits from the current search
     * 
     * @return Search hits
     */
    public Hits getHits() {
    	
  	// find out whether one of the - available - categories is selected
	// and if so, in which category we search...
	//
	// if the user selected all categories, make sure that we don't
	// deliver a category id in this case because the id of the
	// "all categories" selection is 1
	Integer searchCategoryId = (Integer.parseInt(getSelectedCategoryId()) == 1) ? null :
			                   Integer.valueOf(getSelectedCategoryId());

	Hits hits = null;

	Sort sort = null;
	// if no sort mode is selected, delivered search results are unsorted
	int mode = this.getDocumentSortMode();
	switch (mode) {
		// ascending publishing date
		case DOCUMENT_SORT_PUBLISHING_DATE_UP:
			sort = new Sort(new SortField("published", SortField.STRING));
			break;

			// descending publishing date
		case DOCUMENT_SORT_PUBLISHING_DATE_DOWN:
			sort = new Sort(new SortField("published", SortField.STRING, true));
			break;

			// ascending title
		case DOCUMENT_SORT_TITLE_UP:
			sort = new Sort(new SortField("title_sort", getUser().getLanguage().getLocale()));
			break;

			// descending title
		case DOCUMENT_SORT_TITLE_DOWN:
				sort = new Sort(new SortField("title_sort", getUser().getLanguage().getLocale(), true));
			break;

			// ascending author
		case DOCUMENT_SORT_AUTHOR_UP:
			sort = new Sort(new SortField("authorname_sort", getUser().getLanguage().getLocale()));
			break;

			// descending author
		case DOCUMENT_SORT_AUTHOR_DOWN:
				sort = new Sort(new SortField("authorname_sort", getUser().getLanguage().getLocale(), true));
			break;

			// ascending size
		case DOCUMENT_SORT_SIZE_UP:
			sort = new Sort(new SortField("docSize", SortField.STRING));
			break;

			// descending size
		case DOCUMENT_SORT_SIZE_DOWN:
				sort = new Sort(new SortField("docSize", SortField.STRING, true));
			break;

			// ascending type
		case DOCUMENT_SORT_TYPE_UP:
			sort = new Sort(new SortField("docTypeName", getUser().getLanguage().getLocale()));
			break;

			// descending type
		case DOCUMENT_SORT_TYPE_DOWN:
				sort = new Sort(new SortField("docTypeName", getUser().getLanguage().getLocale(), true));
			break;

			// ascending publisher
		case DOCUMENT_SORT_PUBLISHER_UP:
			sort = new Sort(new SortField("publishername_sort", getUser().getLanguage().getLocale()));
			break;

			// descending publisher
		case DOCUMENT_SORT_PUBLISHER_DOWN:
				sort = new Sort(new SortField("publishername_sort", getUser().getLanguage().getLocale(), true));
			break;

			// ascending creation date
		case DOCUMENT_SORT_CREATION_DATE_UP:
			sort = new Sort(new SortField("creationDate", SortField.STRING));
			break;

			// descending creation date
		case DOCUMENT_SORT_CREATION_DATE_DOWN:
				sort = new Sort(new SortField("creationDate", SortField.STRING, true));
			break;
		}

    hits = Search.search("docClassId:(classid*)",
    						getFrom(), getUntil(),
    						"*",
    						getUser(),
    						searchCategoryId,
							null,
    						null,
    						sort);
	return hits;
	}
}
