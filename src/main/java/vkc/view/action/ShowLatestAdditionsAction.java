/*
 * Shows recently added documents as paged results taken from the Lucene Hits held on the form. The
 * request parameter present picks a handler. Each handler changes a piece of form state: current
 * page, expanded details, or expanded documents. Except for a category change, every handler then
 * calls synchronizeForm. That method cuts the current page out of the hits, converts it to result
 * entries, recomputes the page count and stores the sort mode in the session. Sort mode is taken
 * from the session first, then the user's preference, then a default.
 */
package vkc.view.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.search.Hits;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.misc.VKCLogManager;
import vkc.search.Search;
import vkc.search.SearchResultEntry;
import vkc.view.form.ShowLatestAdditionsForm;

/**
 * Diese Klasse dient dem Anzeigen der Dokumente,
 * die zuletzt hinzugefügt wurden.
 *
 */

public final class ShowLatestAdditionsAction extends Action {

    private ActionForward DEFAULT_FORWARD = new ActionForward ("/templates/${template.name}/common/ShowLatestAdditionsTemplate.jsp");

    /**
     * Same template as DEFAULT_FORWARD but with anchor=results, so the page scrolls to the result
     * list.
     */
    private ActionForward DEFAULT_FORWARD_ANCHORRESULT = new ActionForward ("/templates/${template.name}/common/ShowLatestAdditionsTemplate.jsp?anchor=results");


    public ActionForward execute (ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws ServletException {

        try
        {
            ShowLatestAdditionsForm form = (ShowLatestAdditionsForm)actionForm;

            // Checked in this order, so the first matching parameter wins; without any, the
            // initial load runs.
            if (request.getParameter("action.change.page") != null)
                return handleChangeCurrentPageAction (form,request);
            if (request.getParameter("action.change.category") != null)
                return handleChangeCategoryAction (form,request);
            if (request.getParameter("action.show.document.details") != null)
                return handleShowDocumentDetailsAction (form,request);
            if (request.getParameter("action.hide.document.details") != null)
                return handleHideDocumentDetailsAction (form,request);
            if (request.getParameter("action.show.documents") != null)
                return handleShowDocumentsAction (form,request);
            if (request.getParameter("action.hide.documents") != null)
                return handleHideDocumentsAction (form,request);
             if (request.getParameter("action.reload.documents") != null) 
                return handleReloadDocumentsAction(form,request);

            return handleInitialzeAction (form,request);
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            throw new ServletException (e);
        }
    }

    private ActionForward handleReloadDocumentsAction(ShowLatestAdditionsForm form, HttpServletRequest request) throws Exception
    {
        // A reload always restarts at page 1 before the slice is recomputed.
        form.setCurrentResultPageId (new Integer(1));

        synchronizeForm (form,request);
        return DEFAULT_FORWARD_ANCHORRESULT;
    }



    private ActionForward handleChangeCurrentPageAction (ShowLatestAdditionsForm form, HttpServletRequest request) throws Exception
    {

        synchronizeForm (form,request);
        return DEFAULT_FORWARD_ANCHORRESULT;
    }


    /**
     * Does not resynchronize the form; it only redisplays the template without the results anchor.
     */
    private ActionForward handleChangeCategoryAction (ShowLatestAdditionsForm form, HttpServletRequest request)
    {
        return DEFAULT_FORWARD;
    }



    private ActionForward handleHideDocumentDetailsAction (ShowLatestAdditionsForm form, HttpServletRequest request) throws Exception
    {
        List ids = new ArrayList(Arrays.asList(form.getShowDocumentDetails()));
        // selectedId is an Integer, so remove(Object) applies and the first equal id is dropped,
        // not an index.
        ids.remove(form.getSelectedId());
        form.setShowDocumentDetails((Integer [])ids.toArray(new Integer [0]));

         synchronizeForm (form,request);
        return new ActionForward ("/templates/${template.name}/common/ShowLatestAdditionsTemplate.jsp?anchor=doc" + form.getSelectedId(),false);
    }


    private ActionForward handleShowDocumentDetailsAction (ShowLatestAdditionsForm form, HttpServletRequest request) throws Exception
    {
        List ids = new ArrayList(Arrays.asList(form.getShowDocumentDetails()));
        // No duplicate check: expanding twice stores the id twice.
        ids.add(form.getSelectedId());
        form.setShowDocumentDetails((Integer [])ids.toArray(new Integer [0]));
        synchronizeForm (form,request);
        return new ActionForward ("/templates/${template.name}/common/ShowLatestAdditionsTemplate.jsp?anchor=doc" + form.getSelectedId(),false);
    }


    private ActionForward handleHideDocumentsAction (ShowLatestAdditionsForm form, HttpServletRequest request)throws Exception
    {
        // Works on showDocuments, a list kept apart from showDocumentDetails, so expanding a
        // document and expanding its details are tracked independently.
        List ids = new ArrayList(Arrays.asList(form.getShowDocuments()));
        ids.remove(form.getSelectedId());
        form.setShowDocuments((Integer [])ids.toArray(new Integer [0]));

        synchronizeForm (form,request);
        return new ActionForward ("/templates/${template.name}/common/ShowLatestAdditionsTemplate.jsp?anchor=doc" + form.getSelectedId(),false);
    }


    private ActionForward handleShowDocumentsAction (ShowLatestAdditionsForm form, HttpServletRequest request)throws Exception
    {
        List ids = new ArrayList(Arrays.asList(form.getShowDocuments()));
        ids.add(form.getSelectedId());
        form.setShowDocuments((Integer [])ids.toArray(new Integer [0]));

        synchronizeForm (form,request);
        return new ActionForward ("/templates/${template.name}/common/ShowLatestAdditionsTemplate.jsp?anchor=doc" + form.getSelectedId(),false);
    }


    private ActionForward handleInitialzeAction (ShowLatestAdditionsForm form, HttpServletRequest request) throws Exception
    {
        //setting the sort mode
        if (request.getSession().getAttribute("latestAdditionsDocumentSortMode") == null)
        {
            if (form.getUser() != null && form.getUser().getLatestAdditionsDocumentSortMode() != null)
            {
                request.getSession().setAttribute("latestAdditionsDocumentSortMode",form.getUser().getLatestAdditionsDocumentSortMode());
                form.setDocumentSortMode(form.getUser().getLatestAdditionsDocumentSortMode());
            }
            else
            {
                form.setDocumentSortMode(new Integer (2));
            }
        }
        else
        {
            // Once set, the session value overrides the user preference for the rest of the
            // session, because synchronizeForm writes it back on every request.
            form.setDocumentSortMode((Integer)request.getSession().getAttribute("latestAdditionsDocumentSortMode"));
        }


        synchronizeForm(form,request);
        return DEFAULT_FORWARD_ANCHORRESULT;
    }


     private void synchronizeForm (ShowLatestAdditionsForm form, HttpServletRequest request)throws Exception
    {
        Hits hits = form.getHits();
        // Without hits the size is 0, so the loop below runs zero times and the page count is 0.
        int hitsSize = (hits != null ? hits.length() : 0);
        Integer resultsPerPage = new Integer(form.getSelectedNumberOfResultsPerPage());
        Integer currentPageId = form.getCurrentResultPageId();
        // Zero-based start of the current page: page 3 with 10 per page gives 20; page 1 or below
        // gives 0. currentResultPageId must not be null.
        int startIndex = resultsPerPage.intValue() * (currentPageId.intValue() > 1 ? currentPageId.intValue() - 1: 0);
        int endIndex = startIndex + resultsPerPage.intValue();


        form.setHitsCount(new Integer (hitsSize));
        form.setStartIndex(new Integer (startIndex));


        // The end is clipped to the hit count: with 25 hits, page 3 of 10 per page covers indices
        // 20 to 24.
        if (hitsSize < endIndex)
            endIndex = hitsSize;

        List results = new ArrayList();
        for (int i = startIndex; i < endIndex; i++)
        {
            // Only the hits of the current page are converted into result entries.
            results.add(SearchResultEntry.toSearchResultEntry(hits.doc(i),hits.score(i)));
        }

        // Called on every synchronization, even when there are no hits.
        Search.searchFinished();

        // Ceiling division: 25 hits at 10 per page gives 3 pages, 20 gives 2, 0 gives 0;
        // resultsPerPage must not be 0 or the modulo throws.
        Integer pageCount = new Integer((form.getHitsCount().intValue() % resultsPerPage.intValue()) == 0 ? form.getHitsCount().intValue() / resultsPerPage.intValue() : (form.getHitsCount().intValue() / resultsPerPage.intValue()) + 1);

        form.setPageCount(pageCount);
        form.setResults (results);
        // Stores the current sort mode so that the next handleInitialzeAction reuses it.
        request.getSession().setAttribute("latestAdditionsDocumentSortMode",form.getDocumentSortMode());


    }

}
