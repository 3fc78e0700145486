/*
 * Holds the request state for a page that lists documents related to one document, and runs the
 * related-documents query through Search.whatsRelated. Struts calls reset before it copies request
 * parameters in, so each request starts from the defaults below. Then the posted document id, sort
 * mode, page number and results-per-page value drive the queries. getHits turns the sort mode into
 * a Lucene Sort and returns ranked hits, while getRelatedDocuments makes the same query unsorted
 * and returns a plain list. The paging helpers derive page numbers from hitsCount, which a caller
 * must set before the page reads them.
 */
package vkc.search.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.search.Search;
import vkc.view.form.DynaForm;

public final class SearchRelatedDocumentsForm extends DynaForm 
{
    // Possible documents sort mode
    public static final int DOCUMENT_SORT_PUBLISHING_DATE_UP = 1;
    public static final int DOCUMENT_SORT_PUBLISHING_DATE_DOWN = 2;
    public static final int DOCUMENT_SORT_TITLE_UP = 3;
    public static final int DOCUMENT_SORT_TITLE_DOWN = 4;
    public static final int DOCUMENT_SORT_AUTHOR_UP = 5;
    public static final int DOCUMENT_SORT_AUTHOR_DOWN = 6;
    public static final int DOCUMENT_SORT_SIZE_UP = 7;
    public static final int DOCUMENT_SORT_SIZE_DOWN = 8;
    public static final int DOCUMENT_SORT_TYPE_UP = 9;
    public static final int DOCUMENT_SORT_TYPE_DOWN = 10;
    public static final int DOCUMENT_SORT_PUBLISHER_UP = 13;
    public static final int DOCUMENT_SORT_PUBLISHER_DOWN = 14;
    public static final int DOCUMENT_SORT_CREATION_DATE_UP = 15;
    public static final int DOCUMENT_SORT_CREATION_DATE_DOWN = 16;
    public static final int DOCUMENT_SORT_SCORE_UP = 17;
    public static final int DOCUMENT_SORT_SCORE_DOWN = 18;
    
    // Default search form elements values
    private Integer currentResultPageId   = 1;
    /**
     * Score-descending is the default, so the most relevant documents come first; reset restores
     * the same value.
     */
    private Integer documentSortMode      = DOCUMENT_SORT_SCORE_DOWN;
    private Integer hitsCount             = 0;
    private Integer pageCount             = 1;
    private Integer startIndex            = 0;
    private Integer categoryId            = null;
    private Integer documentId            = null;
    private Integer selectedId            = null;
    /**
     * Empty arrays mean the membership tests in getShowDocs and getShowDocDetails find nothing
     * until ids are posted.
     */
    private Integer[] showDocumentDetails = new Integer[0];
    private Integer[] showDocuments       = new Integer[0];
    private List results                  = new ArrayList();
    /**
     * Stored as text and parsed in getPagesIndex, so it must hold a positive whole number. A
     * non-numeric value throws NumberFormatException there, and "0" makes the division throw
     * ArithmeticException.
     */
    private String selectedNumberOfResultsPerPage = "10";
    
    /**
     * Every assignment here mirrors a field initializer. Without them, a value from an earlier
     * request on a reused form bean would survive whenever the new request omits that parameter.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) 
    {
        super.reset(mapping, request);
    
        // Default search form elements values
        currentResultPageId = 1;
        documentSortMode = DOCUMENT_SORT_SCORE_DOWN;
        hitsCount = 0;
        pageCount = 1;
        startIndex = 0;
        categoryId = null;
        documentId = null;
        selectedId = null;
        showDocumentDetails = new Integer[0];
        showDocuments = new Integer[0];
        results = new ArrayList();
        selectedNumberOfResultsPerPage = "10";
    }
    
    /**
     * No checks are made and the returned collection is always empty, so submission is never
     * rejected here.
     */
    public ActionErrors validate(ActionMapping mapping,
                                 HttpServletRequest request) 
    {
        ActionErrors errors = new ActionErrors();
        
        return errors;
    }
    
    // Show documents
    public Integer[] getShowDocuments() 
    {
        return showDocuments;
    }

    public void setShowDocuments(Integer[] list) 
    {
        this.showDocuments = list;
    }
    
    /**
     * The int is boxed so that List.contains compares by Integer equality. For example, posted ids
     * {4, 9} make getShowDocs(9) true and getShowDocs(5) false.
     */
    public boolean getShowDocs(int documentId) 
    {
        List ids = Arrays.asList(getShowDocuments());
     
        return ids.contains(new Integer(documentId));
    }  
        
    // show document details
    public Integer[] getShowDocumentDetails() 
    {
        return showDocumentDetails;
    }

    public void setShowDocumentDetails(Integer[] list) 
    {
        this.showDocumentDetails = list;
    }
 
    
    /**
     * Same membership test as getShowDocs, run over the ids whose details were requested.
     */
    public boolean getShowDocDetails(int documentId) 
    {
        List ids = Arrays.asList(getShowDocumentDetails());
     
        return ids.contains(new Integer(documentId));
    }  
    
    
    public Integer getSelectedId() 
    {
        return selectedId;
    }

    public void setSelectedId(Integer selectedId) 
    {
        this.selectedId = selectedId;
    }
        
    public Integer getCategoryId() 
    {
        return categoryId;
    }
    
   

    public Integer getDocumentId() 
    {
        return documentId;
    }
    
    /**
     * Loads the document for documentId, then queries related documents with "*" and the current
     * user. A null result becomes an empty list, and each call builds a new list, so callers may
     * modify it.
     */
    public List getRelatedDocuments() throws DBException
    {
        List relatedDocuments = new ArrayList();
        
        VKCDocument doc = VKCDocumentSerializer.retrieveDocument(getDocumentId());
        Collection relatedDocs = 
            Search.whatsRelated(doc, null, null, "*", getUser(), null);
        
        if (relatedDocs != null)
            relatedDocuments.addAll(relatedDocs);
        
        return relatedDocuments;
    }
    
    public void setCategoryId(Integer categoryId) 
    {
        this.categoryId = categoryId;
    }
    
    

    public void setDocumentId(Integer documentId) 
    {
        this.documentId = documentId;
    }

        
    public Integer getCurrentResultPageId() 
    {
        return currentResultPageId;
    }

    public void setCurrentResultPageId(Integer currentResultPageId) 
    {
        this.currentResultPageId = currentResultPageId;
    }

    public Integer getDocumentSortMode() 
    {
        return documentSortMode;
    }

    public void setDocumentSortMode(Integer documentSortMode) 
    {
        this.documentSortMode = documentSortMode;
    }
    
    public Integer getHitsCount() 
    {
        return hitsCount;
    }

    public void setHitsCount(Integer hitsCount) 
    {
        this.hitsCount = hitsCount;
    }
    
    public Integer getPageCount() 
    {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) 
    {
        this.pageCount = pageCount;
    }
    
    public Integer getStartIndex() 
    {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) 
    {
        this.startIndex = startIndex;
    }
    
    public String getSelectedNumberOfResultsPerPage() 
    {
        return selectedNumberOfResultsPerPage;
    }

    public void setSelectedNumberOfResultsPerPage(String selectedNumberOfResultsPerPage) 
    {
        this.selectedNumberOfResultsPerPage = selectedNumberOfResultsPerPage;
    }
    
    public List getResults() 
    {
        return results;
    }

    public void setResults(List results) 
    {
        this.results = results;
    }
    
    /**
     * Takes the ceiling of hitsCount over results per page, then numbers the pages from 1. For
     * example, 25 hits at "10" per page leave 25 % 10 = 5, so the count is 25 / 10 + 1 = 3 and the
     * array is {1, 2, 3}. 20 hits give exactly 2 pages, and 0 hits give an empty array. The stored
     * pageCount is not consulted.
     */
    public Integer[] getPagesIndex() 
    {
        Integer resultsPerPage = 
            new Integer(getSelectedNumberOfResultsPerPage());
        
        Integer pagesCount =
            (getHitsCount() % resultsPerPage) == 0 ? 
            getHitsCount() / resultsPerPage : 
            (getHitsCount() / resultsPerPage) + 1;
        
        Integer[] pagesIndex= new Integer[pagesCount.intValue()];
        
        for (int i = 0; i < pagesIndex.length; i++)
            pagesIndex[i] = new Integer(i + 1);

        return pagesIndex;
    }
    
    /**
     * Neither this nor getPreviousPageId checks bounds. On page 1 the previous id is 0, and on the
     * last page the next id lies beyond getPagesIndex, so the page must decide when to show these
     * links.
     */
    public Integer getNextPageId() 
    {
        return new Integer(getCurrentResultPageId() + 1);
    }
    
    public Integer getPreviousPageId() 
    {
        return new Integer(getCurrentResultPageId() - 1);
    }

    /**
     * Maps the sort mode to a Lucene Sort, then runs the related-documents query for documentId
     * with it. Title, author, type and publisher are compared using the user's language locale.
     * Published, docSize and creationDate use SortField.STRING, so they order by character
     * sequence. A mode matching no case leaves sort null, and null is passed on to the search.
     */
    public Hits getHits() throws DBException 
    {
        Hits hits = null;
        Sort sort = null;
        
        switch (getDocumentSortMode()) {
            case DOCUMENT_SORT_PUBLISHING_DATE_UP  :
                sort = new Sort(new SortField("published", SortField.STRING));
                
                break;
            case DOCUMENT_SORT_PUBLISHING_DATE_DOWN:
                sort = new Sort(new SortField("published", SortField.STRING, true));
                
                break;
            case DOCUMENT_SORT_TITLE_UP:
                sort = new Sort(new SortField("title_sort", getUser().getLanguage().getLocale()));
                
                break;
            case DOCUMENT_SORT_TITLE_DOWN:
                sort = new Sort(new SortField("title_sort", getUser().getLanguage().getLocale(), true));
                
                break;
            case DOCUMENT_SORT_AUTHOR_UP:
                sort = new Sort(new SortField("authorname_sort", getUser().getLanguage().getLocale()));
            
                break;
            case DOCUMENT_SORT_AUTHOR_DOWN:
                sort = new Sort(new SortField("authorname_sort", getUser().getLanguage().getLocale(), true));
                
                break;            
            case DOCUMENT_SORT_SIZE_UP:
                sort = new Sort(new SortField("docSize", SortField.STRING));
                
                break;
            case DOCUMENT_SORT_SIZE_DOWN:
                sort = new Sort(new SortField("docSize", SortField.STRING, true));
                
                break;
            case DOCUMENT_SORT_TYPE_UP:
                sort = new Sort(new SortField("docTypeName", getUser().getLanguage().getLocale()));
                
                break;
            case DOCUMENT_SORT_TYPE_DOWN:
                sort = new Sort(new SortField("docTypeName", getUser().getLanguage().getLocale(), true));
                
                break;
            case DOCUMENT_SORT_PUBLISHER_UP:
                sort = new Sort(new SortField("publishername_sort", getUser().getLanguage().getLocale()));
                
                break;
            case DOCUMENT_SORT_PUBLISHER_DOWN:
                sort = new Sort(new SortField("publishername_sort", getUser().getLanguage().getLocale(), true));
                
                break;                
            case DOCUMENT_SORT_CREATION_DATE_UP:
                sort = new Sort(new SortField("creationDate", SortField.STRING));
                
                break;
            case DOCUMENT_SORT_CREATION_DATE_DOWN:
                sort = new Sort(new SortField("creationDate", SortField.STRING, true));
                
                break;
            // Lucene's score order is highest first by default, so the reverse flag here gives
            // lowest-first for the up mode. The down mode below keeps the default.
            case DOCUMENT_SORT_SCORE_UP:
                sort = new Sort(new SortField(null, SortField.SCORE, true));
                
                break;
            case DOCUMENT_SORT_SCORE_DOWN:
                sort = new Sort(new SortField(null, SortField.SCORE));
                
                break;
                }
        
        // The document is fetched again rather than shared with getRelatedDocuments, so each
        // method depends only on documentId.
        VKCDocument doc= VKCDocumentSerializer.retrieveDocument(getDocumentId());
        hits = Search.whatsRelated(doc, null, null, "*", getUser(), null,null,null,sort);      
        return hits;
    }
    
}
