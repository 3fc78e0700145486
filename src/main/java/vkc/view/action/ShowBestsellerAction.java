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
import vkc.view.form.ShowBestsellerForm;

public final class ShowBestsellerAction extends Action {
   private ActionForward DEFAULT_FORWARD  = new ActionForward("/templates/${template.name}/common/ShowBestsellerTemplate.jsp");
   private ActionForward DEFAULT_FORWARD_ANCHORRESULT  = new ActionForward("/templates/${template.name}/common/ShowBestsellerTemplate.jsp?anchor=results");


   /**
    *
    * @param mapping The ActionMapping used to select this instance
    * @param actionForm The ActionForm bean for this request (if any)
    * @param request The HTTP request we are processing
    * @param response The HTTP response we are creating
    */
   public ActionForward execute(ActionMapping mapping,
                    ActionForm actionForm,
                    HttpServletRequest request,
                    HttpServletResponse response)
               throws ServletException {

      try {

         // Extract attributes we will need
         ShowBestsellerForm input = (ShowBestsellerForm)actionForm;

         // handle change to another page of the same category
            if (request.getParameter("action.change.page") != null) {
                return handleChangeCurrentPageAction(input, request);
         }

         // handle change to another category
            if (request.getParameter("action.change.category") != null) {
                return handleChangeCategoryAction(input, request);
         }

         // handle show document details action
            if (request.getParameter("action.show.document.details") != null) {
                return handleShowDocumentDetailsAction(input, request);
         }

         // handle hide document details action
            if (request.getParameter("action.hide.document.details") != null) {
                return handleHideDocumentDetailsAction(input, request);
         }

         // handle show documents action
            if (request.getParameter("action.show.documents") != null) {
                return handleShowDocumentsAction(input, request);
         }

         // handle hide documents action
            if (request.getParameter("action.hide.documents") != null) {
                return handleHideDocumentsAction(input, request);
         }

         // handle reload documents action
            if (request.getParameter("action.reload.documents") != null) {
                return handleReloadDocumentsAction(input, request);
         }

         // initialize
         return handleInitialzeAction(input, request);

      } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
            throw new ServletException(ex);
      }
   }



   private ActionForward handleReloadDocumentsAction(ShowBestsellerForm inputForm, HttpServletRequest request) throws Exception {

      // reload from the first page
      inputForm.setCurrentResultPageId(Integer.valueOf(1));

      // sync form data
      synchronizeForm(inputForm, request);

      return DEFAULT_FORWARD_ANCHORRESULT;
   }


   private ActionForward handleChangeCurrentPageAction(ShowBestsellerForm inputForm, HttpServletRequest request) throws Exception {

      // sync form data
      synchronizeForm(inputForm, request);

      return DEFAULT_FORWARD_ANCHORRESULT;
   }


   private ActionForward handleChangeCategoryAction(ShowBestsellerForm inputForm, HttpServletRequest request) {

      // just display the changes
      return DEFAULT_FORWARD;
   }


   private ActionForward handleHideDocumentDetailsAction(ShowBestsellerForm inputForm, HttpServletRequest request) throws Exception {

      java.util.List ids = new ArrayList(Arrays.asList(inputForm.getShowDocumentDetails()));

      // remove id from list
      ids.remove(inputForm.getSelectedId());
      inputForm.setShowDocumentDetails((Integer[])ids.toArray(new Integer[0]));

      // sync form data
      synchronizeForm(inputForm, request);

      return new ActionForward("/templates/${template.name}/common/ShowBestsellerTemplate.jsp?anchor=doc" + inputForm.getSelectedId(), false);
   }


   private ActionForward handleShowDocumentDetailsAction(ShowBestsellerForm inputForm, HttpServletRequest request) throws Exception {

      java.util.List ids = new ArrayList(Arrays.asList(inputForm.getShowDocumentDetails()));

      // add id to list
      ids.add(inputForm.getSelectedId());
      inputForm.setShowDocumentDetails((Integer[])ids.toArray(new Integer[0]));

      // sync form data
      synchronizeForm(inputForm, request);

      return new ActionForward("/templates/${template.name}/common/ShowBestsellerTemplate.jsp?anchor=doc" + inputForm.getSelectedId(), false);
   }


   private ActionForward handleHideDocumentsAction(ShowBestsellerForm inputForm, HttpServletRequest request) throws Exception {

      java.util.List ids = new ArrayList(Arrays.asList(inputForm.getShowDocuments()));

      // remove id from list
      ids.remove(inputForm.getSelectedId());
      inputForm.setShowDocuments((Integer[])ids.toArray(new Integer[0]));

      // sync form data
      synchronizeForm(inputForm, request);

      return new ActionForward("/templates/${template.name}/common/ShowBestsellerTemplate.jsp?anchor=doc" + inputForm.getSelectedId(), false);
   }


   private ActionForward handleShowDocumentsAction(ShowBestsellerForm inputForm, HttpServletRequest request) throws Exception {

      java.util.List ids = new ArrayList(Arrays.asList(inputForm.getShowDocuments()));

      // add id to list
      ids.add(inputForm.getSelectedId());
      inputForm.setShowDocuments((Integer[])ids.toArray(new Integer[0]));

      // sync form data
      synchronizeForm(inputForm, request);

      return new ActionForward("/templates/${template.name}/common/ShowBestsellerTemplate.jsp?anchor=doc" + inputForm.getSelectedId(), false);
   }

   /**
    * Initializes the document sort mode from the session or the user settings
    * and synchronizes the form.
    */
   private ActionForward handleInitialzeAction(ShowBestsellerForm inputForm, HttpServletRequest request)
                throws Exception {

      // retrieve document sort mode from session if not specified for first time load
        if (request.getSession().getAttribute("bestsellerDocumentSortMode") == null) {
            if (inputForm.getUser() != null && inputForm.getUser().getBestsellerDocumentSortMode() != null) {
                request.getSession().setAttribute("bestsellerDocumentSortMode", inputForm.getUser().getBestsellerDocumentSortMode());
                inputForm.setDocumentSortMode(inputForm.getUser().getBestsellerDocumentSortMode());
         }
         else {
                inputForm.setDocumentSortMode(Integer.valueOf(12));
         }
      }
      else {
            inputForm.setDocumentSortMode((Integer)request.getSession().getAttribute("bestsellerDocumentSortMode"));
      }


      // sync form data
      synchronizeForm(inputForm, request);

      return DEFAULT_FORWARD_ANCHORRESULT;
   }


   /**
    * This method prepares the form to always have correct values for the attributes
    * (pagecount, results, hitscount)
    */
   private void synchronizeForm(ShowBestsellerForm form, HttpServletRequest request) throws Exception {

      int hitsSize = 0;
        Hits hits = form.getHits();
        if (hits != null) {
            hitsSize = hits.length();
      }

      // write results to form
        Integer pageSize = Integer.valueOf(form.getSelectedNumberOfResultsPerPage());
        Integer pageId = form.getCurrentResultPageId();
        int startIdx = pageSize.intValue() * (pageId.intValue() > 1 ? pageId.intValue() - 1 : 0);
      int endIdx = startIdx + pageSize.intValue();

      // initialize
        form.setHitsCount(Integer.valueOf(hitsSize));
        form.setStartIndex(Integer.valueOf(startIdx));

      // do not display more hits than available
        if (hitsSize < endIdx) {
         endIdx = hitsSize;
      }

      java.util.List results = new ArrayList();
      // fill with entries
      for (int i = startIdx; i < endIdx; i++) {
            results.add(SearchResultEntry.toSearchResultEntry(hits.doc(i), hits.score(i)));
      }
      Search.searchFinished();

      // write pagecount to form
        Integer pageCount = Integer.valueOf((form.getHitsCount().intValue() % pageSize.intValue() == 0) ?
                                 (form.getHitsCount().intValue() / pageSize.intValue()) :
                                 (form.getHitsCount().intValue() / pageSize.intValue()) + 1);
        form.setPageCount(pageCount);

      // fill form with results
        form.setResults(results);

      // save sort mode in session
        request.getSession().setAttribute("bestsellerDocumentSortMode", form.getDocumentSortMode());
   }
}
