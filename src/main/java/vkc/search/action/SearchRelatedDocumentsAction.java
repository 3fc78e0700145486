package vkc.search.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.search.Hits;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.search.Search;
import vkc.search.SearchResultEntry;
import vkc.search.form.SearchRelatedDocumentsForm;

public final class SearchRelatedDocumentsAction extends Action 
{
    // Default forward URL
    private ActionForward DEFAULT_FORWARD_ANCHORRESULT = 
        new ActionForward("/templates/${template.name}/search/searchRelatedDocuments.jsp?anchor=results");
        
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
			        throws Exception 
	{
        SearchRelatedDocumentsForm form = (SearchRelatedDocumentsForm) actionForm;

        if (request.getParameter("action.back") != null)
            return handleBackAction(form, request);
        else
        if (request.getParameter("action.change.page") != null)
            return handleChangeCurrentPageAction(form, request);
        else
        if (request.getParameter("action.show.document.details") != null)
            return handleShowDocumentDetailsAction(form, request);
        else
        if (request.getParameter("action.hide.document.details") != null)
            return handleHideDocumentDetailsAction(form, request);
        else
        if (request.getParameter("action.show.documents") != null)
	        return handleShowDocumentsAction(form, request);
        else
        if (request.getParameter("action.hide.documents") != null)
	        return handleHideDocumentsAction(form, request);
        else
        return handleInitialzeAction(form, request);
    }
    
    private ActionForward handleBackAction(SearchRelatedDocumentsForm form, 
                                           HttpServletRequest request)
    {
        String forwardURL = new StringBuilder("/showCategory.do?categoryId=").append(form.getCategoryId()).append("&anchor=doc").append(form.getDocumentId()).toString();
        
        return new ActionForward(forwardURL, true);
    }
    
	private ActionForward handleChangeCurrentPageAction(SearchRelatedDocumentsForm form, 
	                                                    HttpServletRequest request) 
		    throws Exception
	{
        synchronizeForm(form, request);
        
		return DEFAULT_FORWARD_ANCHORRESULT;
	}    
    
    private ActionForward handleHideDocumentDetailsAction(SearchRelatedDocumentsForm form, 
                                                          HttpServletRequest request) 
                throws Exception 
    {
        // Update the list of document id information to show
        List<Integer> ids = 
            new ArrayList<Integer>(Arrays.asList(form.getShowDocumentDetails()));
        
        ids.remove(form.getSelectedId());
        form.setShowDocumentDetails(ids.toArray(new Integer[0]));
        
        // Synchronize list with form elements
        synchronizeForm(form, request);
            
        // Return to default page
        return new ActionForward("/templates/${template.name}/search/searchRelatedDocuments.jsp?anchor=doc"
                + form.getSelectedId(), false);
    }
    
    private ActionForward handleShowDocumentDetailsAction(SearchRelatedDocumentsForm form, 
                                                          HttpServletRequest request) 
                throws Exception 
    {
        // Update the list of document id information to show
        List<Integer> ids = 
            new ArrayList<Integer>(Arrays.asList(form.getShowDocumentDetails()));
        
        ids.add(form.getSelectedId());
        form.setShowDocumentDetails(ids.toArray(new Integer[0]));
        
        // Synchronize list with form elements
        synchronizeForm(form, request);

        // Return to default page
        return new ActionForward("/templates/${template.name}/search/searchRelatedDocuments.jsp?anchor=doc"
            + form.getSelectedId(), false);
    }
    
    private ActionForward handleHideDocumentsAction(SearchRelatedDocumentsForm form, 
                                                HttpServletRequest request) 
                throws Exception 
    {
        // Update the list of document id to show
        List<Integer> ids = 
            new ArrayList<Integer>(Arrays.asList(form.getShowDocuments()));
        
        ids.remove(form.getSelectedId());
        form.setShowDocuments(ids.toArray(new Integer[0]));
        
        // Synchronize list with form elements
        synchronizeForm(form, request);
            
        // Return to default page
        return new ActionForward("/templates/${template.name}/search/searchRelatedDocuments.jsp?anchor=doc"
                + form.getSelectedId(), false);
    }
    
    private ActionForward handleShowDocumentsAction(SearchRelatedDocumentsForm form, 
                                                HttpServletRequest request) 
                throws Exception 
    {
        // Update the list of necessary document information to show
        List<Integer> ids = 
            new ArrayList<Integer>(Arrays.asList(form.getShowDocuments()));
        
        ids.add(form.getSelectedId());
        form.setShowDocuments(ids.toArray(new Integer[0]));
        
        // Synchronize list with form elements
        synchronizeForm(form, request);

        // Return to default page
        return new ActionForward("/templates/${template.name}/search/searchRelatedDocuments.jsp?anchor=doc"
            + form.getSelectedId(), false);
    }
    
    private ActionForward handleInitialzeAction(SearchRelatedDocumentsForm form, 
                                            HttpServletRequest request) 
            throws Exception 
    {
        // Synchronize list with form elements
        synchronizeForm(form, request);
        
        return DEFAULT_FORWARD_ANCHORRESULT;
    }
    
    private void synchronizeForm(SearchRelatedDocumentsForm form, 
                                 HttpServletRequest request) 
                throws Exception 
    {
        /*
         * Search results whose score, relative to a reference score, is smaller than
         * the minimum ratio (minScore) are not displayed.
         */
        
        // Build list of valid results index
        Integer[] positions = new Integer[0];
        Hits h = form.getHits();
        int hitsSize = h != null ? h.length() : 0;
        
        // Remove results whose score is too low, compared to the reference score
        if (hitsSize > 1)
        {
            HashSet<Integer> indicies = new HashSet<Integer>();
            HashSet<Double> scores = new HashSet<Double>();
            double[] allScores = new double[hitsSize];
            
            // Goes through the hit set for only one time and save scores
            for (int i = 0; i < hitsSize; i++) {
                allScores[i] = h.score(i);
                scores.add(new Double(allScores[i]));
            }
            
            // Reference score: the highest distinct score below 1.0, the top one excluded
            Double[] orderedScores = scores.toArray(new Double[0]);
            Arrays.sort(orderedScores);
            double maxScore = 1.0, minScore = 0.1;
            
            for (int i = orderedScores.length - 2; i >= 0; i--)
                if (orderedScores[i] < 1.0) 
                {
                    maxScore = orderedScores[i];
                    break;
                }
            
            // Goes through all results and keep index of the ones whose
            // score ratio reaches the threshold value
            for (int i = 0; i < allScores.length; i++) {
                double score = allScores[i];
                
                if ((score / maxScore) < minScore)
                    continue;
                
                indicies.add(new Integer(i));
            }
                
            positions = indicies.toArray(new Integer[0]);
            Arrays.sort(positions);
            hitsSize = positions.length;
        }
        else if (hitsSize == 1)
            positions = new Integer[] {new Integer(0)};
        
        // Setup pages information according to users choices
        Integer resultsPerPage = new Integer(form.getSelectedNumberOfResultsPerPage());
        Integer currentPageId = form.getCurrentResultPageId();
        int startIndex = resultsPerPage *
            (currentPageId > 1 ? currentPageId - 1 : 0);
        int endIndex   = startIndex + resultsPerPage;
            
        // Set hits count and current page start index value
        form.setHitsCount(new Integer(hitsSize));
        form.setStartIndex(new Integer(startIndex));
            
        // Rebuilt search results list according to users choices and search results
        if (hitsSize < endIndex)
            endIndex = hitsSize;
            
        List<SearchResultEntry> results = new ArrayList<SearchResultEntry>();
            
        for (int i = startIndex; i < endIndex; i++)
            results.add(SearchResultEntry.toSearchResultEntry(h.doc(positions[i]), h.score(positions[i])));
            
        // Signal search is finished
        Search.searchFinished();
            
        // Result number and corresponding pages number information
        Integer pageCount = new Integer((form.getHitsCount() % resultsPerPage) == 0 ? 
                form.getHitsCount() / resultsPerPage : 
                (form.getHitsCount() / resultsPerPage) + 1);
            
        // Set form elements
        form.setPageCount(pageCount);
        form.setResults(results);
    }
    
}
