/*
 * Handles the document search page as a Struts action. execute picks one handler from whichever
 * action parameter the request carries, and most handlers end by running the search again so the
 * page is redrawn with fresh results. The search handler reads paging, sort, type, category and
 * date choices from the form and calls Search.search. It then copies one page of hits into the
 * form's result list and sets the hit count, page count and elapsed time. The session attribute
 * "searchDocumentSortMode" is written by the search handler and read by the initialize handler, so
 * a chosen sort order lasts across requests.
 */
package vkc.search.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCUserRegSearchQuerySerializer;
import vkc.search.Search;
import vkc.search.SearchResultEntry;
import vkc.search.form.SearchDocumentsForm;
import vkc.util.VKCStringUtils;

public final class SearchDocumentsAction extends Action {

  /**
   * Both forwards lead to the same JSP; the second one adds anchor=results so the browser jumps to
   * the hit list. Neither is reassigned here.
   */
  private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/search/searchDocuments.jsp");

  private ActionForward DEFAULT_FORWARD_ANCHORRESULT = new ActionForward("/templates/${template.name}/search/searchDocuments.jsp?anchor=results");


  /**
   * The checks run in order and the first matching parameter wins, so a request carrying both a
   * page change and a details toggle is treated as a page change. A request with no action
   * parameter and no search resets the form.
   */
  public ActionForward execute (ActionMapping mapping, ActionForm f, HttpServletRequest request, HttpServletResponse response) throws Exception {
    // Zunaechst das Formular holen
    SearchDocumentsForm form  = (SearchDocumentsForm) f;

    if (request.getParameter ("action.change.page") != null) {
      return handleChangeCurrentPageAction (form, request);
    } else if (request.getParameter ("action.change.category") != null) {
      return handleChangeCategoryAction (form, request);
    } else if (request.getParameter ("action.register.query") != null) {
      return handleRegisterQueryAction (form, request);
    } else if (request.getParameter ("action.show.document.details") != null) {
      return handleShowDocumentDetailsAction (form, request);
    } else if (request.getParameter ("action.hide.document.details") != null) {
      return handleHideDocumentDetailsAction (form, request);
    } else if (request.getParameter ("action.show.documents") != null) {
      return handleShowDocumentsAction (form, request);
    } else if (request.getParameter ("action.hide.documents") != null) {
      return handleHideDocumentsAction (form, request);
    } else  if (form.isSearchAction(request)) {
      // A new query starts on page 1, because a page number kept from an earlier query could lie
      // past the end of the new result set.
      form.setCurrentResultPageId (new Integer (1));
      return handleSearchDocumentsAction (form, request);
    } else
      return handleInitializeAction (form, request);

  }


  /**
   * Only non-guest users get the query saved, as the search text joined with the options string.
   * Guests just get a reset form. On success an info key is set as a request attribute and the
   * request is forwarded (not redirected) to the messenger page, so the attribute is still
   * readable there.
   */
  private ActionForward handleRegisterQueryAction (SearchDocumentsForm form, HttpServletRequest request) throws Exception {
    if (!form.getUser ().isGuestUser ()) {
      VKCSearchQuery query = new VKCSearchQuery ();
      query.setQuery (form.getSearchQuery () + form.getSearchOptions ());
      VKCUserRegSearchQuerySerializer.saveSearchQuery (query, form.getUser ().getUserId ());
      request.setAttribute ("vkcinfo", "vkc.search.queryRegistered");
      return new ActionForward ("/editMessenger.do?initialize=true", false);
    } else {
      return handleInitializeAction (form, request);
    }
  }


  private ActionForward handleSearchDocumentsAction (SearchDocumentsForm form, HttpServletRequest request) throws Exception {
    // Nun die eigentliche Query holen
    VKCUser user = form.getUser ();
    Integer resultsPerPage = new Integer (form.getSelectedNumberOfResultsPerPage ());
    String documentType = form.getSelectedSearchResultLimitation ();
    Integer sortId = new Integer (form.getSelectedSortResults ());
    Integer currentPageId = form.getCurrentResultPageId ();
    // Category id 1 becomes null, which is passed to Search.search as no category limit. A
    // non-numeric id makes parseInt throw NumberFormatException.
    Integer searchCategoryId = ((Integer.parseInt (form.getSelectedCategoryId ()) == 1 ? null : Integer.valueOf (form.getSelectedCategoryId ())));

    Date from = form.getFrom ();
    Date until = form.getUntil ();

    String searchQuery = "";
    Hits hits = null;
    Sort sort = null;
    // With 5 results per page and page 3, startIndex is 5*2=10 and endIndex is 15. Pages 0 and 1
    // both start at index 0.
    int startIndex = resultsPerPage.intValue () * ((currentPageId.intValue () > 1 ? currentPageId.intValue () - 1 : 0));
    int endIndex = startIndex + resultsPerPage.intValue ();

    Long startTime = new Long (0l);
    Long endTime = new Long (0l);

    // In a quick search the text arrives base64-encoded. A searchFromHere parameter overrides the
    // category and is written back to the form so the page shows it. The decoded text is also
    // copied into the any-field box.
    if (form.isQuickSearchAction (request)) {
      searchQuery = VKCStringUtils.base64Decode (form.getSearchFromHereText ());
      if (request.getParameter ("searchFromHere") != null) {
        searchCategoryId = new Integer (request.getParameter ("searchFromHere"));
        form.setSelectedCategoryId (request.getParameter ("searchFromHere"));
      }
      form.setSearchInAnyField (searchQuery);
    } else {
      searchQuery = form.getSearchQuery ();
    }

    form.setSearching (true);

    // Sort ids 0 to 9 are handled. Any other id leaves sort null, and null is passed on as it is.
    switch (sortId.intValue ()) {
    case 0:
      // relevance asc
      sort = new Sort (new SortField (null, SortField.SCORE, true));
      break;
    case 1:
      // relevance desc
      sort = new Sort (new SortField (null, SortField.SCORE));
      break;
    case 2:
      // date asc
      sort = new Sort (new SortField ("published", SortField.STRING));
      break;
    case 3:
      // date desc
      sort = new Sort (new SortField ("published", SortField.STRING, true));
      break;
    case 4:
      // author asc
      sort = new Sort (new SortField ("authorname_sort", form.getUser ().getLanguage ().getLocale ()));
      break;
    case 5:
      // author desc
      sort = new Sort (new SortField ("authorname_sort", form.getUser ().getLanguage ().getLocale (), true));
      break;
    case 6:
      // Angelegt am asc
      sort = new Sort (new SortField ("creationDate", SortField.STRING));
      break;
    case 7:
      // Angelegt am desc
      sort = new Sort (new SortField ("creationDate", SortField.STRING, true));
      break;
    case 8:
      // Herausgeber asc
      sort = new Sort (new SortField ("publishername_sort", form.getUser ().getLanguage ().getLocale ()));
      break;
    case 9:
      // Herausgeber desc
      sort = new Sort (new SortField ("publishername_sort", form.getUser ().getLanguage ().getLocale (), true));
      break;

    }


    startTime = new Long (System.currentTimeMillis ());
    // The timing covers only the search call, not the copying of results below.
    hits = Search.search (searchQuery, from, until, documentType, user, searchCategoryId, null, null, sort);

    /* einde zeit kontrollieren. */
    endTime = new Long (System.currentTimeMillis ());

    /* Anzahl der gefundenen Treffer ermitteln. */
    int hitsSize = (hits == null ? 0 : hits.length ());

    /* Anzahl der Hits. */
    form.setHitsCount (new Integer (hitsSize));
    form.setStartIndex (new Integer (startIndex));

    /* endIndex auf die Anzahl der Treffer begrenzen */
    if (hitsSize < endIndex) {
      endIndex = hitsSize;
    }

    /* altes resultat mit neues saetzen ueberschreiben */
    form.getResults ().clear ();
    // Die Ergebnis-Container der Form mit dem Suchergebnis fuellen

    for (int i=startIndex; i < endIndex; ++i) {
      // Each hit on the page becomes one entry that keeps its document and its score.
      form.getResults ().add (SearchResultEntry.toSearchResultEntry (hits.doc (i), hits.score (i)));
    }

    // Runs after the loop, once every entry for this page has been read from hits.
    Search.searchFinished ();

    form.setHitsFound (!form.getResults ().isEmpty ());

    // This is rounding-up division: 12 hits at 5 per page gives 3 pages, 10 hits gives 2, and 0
    // hits gives 0. A per-page value of 0 throws ArithmeticException here.
    Integer pageCount =
      new Integer (form.getHitsCount ().intValue () % resultsPerPage.intValue () == 0 ?
                       form.getHitsCount ().intValue () / resultsPerPage.intValue () :
                       form.getHitsCount ().intValue () / resultsPerPage.intValue ()+1);

    form.setPageCount (pageCount);
    /* Suchdauer ermitteln und einsetzen. */
    Double searchTime = new Double(((double)(endTime.longValue () - startTime.longValue ()))/1000);
    form.setSearchTime (searchTime);
    // The sort id goes into the session, so the next initialize keeps this sort order instead of
    // the user's stored one.
    request.getSession ().setAttribute ("searchDocumentSortMode", sortId);

    if (form.getResults ().isEmpty ()) {
      return DEFAULT_FORWARD;
    } else {
      // After a details or documents toggle, the anchor jumps to the toggled document through its
      // selected id. Plain searches jump to the result list, and an empty result uses no anchor.
      if (request.getParameter ("action.show.document.details") == null &&
          request.getParameter ("action.hide.document.details") == null &&
          request.getParameter ("action.show.documents") == null &&
          request.getParameter ("action.hide.documents") == null) {
        return DEFAULT_FORWARD_ANCHORRESULT;
      } else {
        return new ActionForward ("/templates/${template.name}/search/searchDocuments.jsp?anchor=doc" + form.getSelectedId ());
      }
    }
  }

  /**
   * Resets every search field to empty and sets the defaults: class and status "-1", 5 results per
   * page, limitation "*", and category 1, which the search handler reads as no category limit.
   */
  private ActionForward handleInitializeAction (SearchDocumentsForm form, HttpServletRequest request) throws Exception {
    form.setSearchInAnyField ("");
    form.setSearchInFullText ("");
    form.setSearchForCreationDateFrom ("");
    form.setSearchForCreationDateUntil ("");
    form.setSearchForDynaAttributeNames ("");
    form.setSearchForDynaAttributeValues ("");
    form.setSearchForFilename ("");
    form.setSearchForTitle ("");
    form.setSearchForKeywords ("");
    form.setSearchForDescription ("");
    form.setSearchForAuthor ("");
    form.setSearchForPublisher ("");
    form.setSearchFromHereText ("");
    form.setSelectedDocClassId ("-1");
    form.setSelectedDocStatusId ("-1");
    form.setValidFrom ("");
    form.setValidUntil ("");

    form.setSelectedNumberOfResultsPerPage ("5");
    form.setSelectedSearchResultLimitation ("*");

    form.setSelectedCategoryId (String.valueOf (1));

    form.setCurrentResultPageId (new Integer (1));

    form.setHitsCount (new Integer (0));
    form.setPageCount (new Integer (1));
    form.setSearchTime (new Double (0));

    form.setHitsFound (false);
    form.setSearching (false);
    form.setResults (new ArrayList ());

    // Suchsortierung nur einmal setzen
    if (request.getSession ().getAttribute ("searchDocumentSortMode") == null) {
      if (form.getUser() != null && form.getUser().getSearchDocumentSortMode() != null) {
        request.getSession ().setAttribute ("searchDocumentSortMode", form.getUser().getSearchDocumentSortMode());
        form.setSelectedSortResults (form.getUser().getSearchDocumentSortMode().toString());
      } else {
        form.setSelectedSortResults ("1");
      }
    } else{
      form.setSelectedSortResults (((Integer)request.getSession ().getAttribute ("searchDocumentSortMode")).toString ());
    }

    // Each extra document attribute gets the key "adddocattrId_" plus its id, with an empty value.
    // Attributes with the same id share one key.
    HashMap addDocAttributes = new HashMap ();
    Vector addDocAttr = VKCAddAttributeSerializer.getAllAddDocAttributes ();
    for (int i=0; i<addDocAttr.size (); i++) {
      VKCAddAttribute addAttribute = (VKCAddAttribute)addDocAttr.get (i);
      addDocAttributes.put ("adddocattrId_"+addAttribute.getAttrId (), "");
    }
    form.setAddDocAttributes (addDocAttributes);
    return DEFAULT_FORWARD;
  }


  /**
   * Reruns the search with the page id already in the form, without setting it back to 1.
   */
  private ActionForward handleChangeCurrentPageAction (SearchDocumentsForm form, HttpServletRequest request) throws Exception {
    return handleSearchDocumentsAction (form, request);
  }


  /**
   * A category change only redraws the page; no search is run.
   */
  private ActionForward handleChangeCategoryAction (SearchDocumentsForm form, HttpServletRequest request) throws Exception {
    return DEFAULT_FORWARD;
  }


  private ActionForward handleHideDocumentDetailsAction (SearchDocumentsForm form, HttpServletRequest request) throws Exception {
    // The ids are copied into an ArrayList because the list from Arrays.asList has a fixed size
    // and rejects add and remove.
    List ids = new ArrayList ( (Collection)Arrays.asList (form.getShowDocumentDetails ()));
    ids.remove (form.getSelectedId ());
    form.setShowDocumentDetails ((Integer[])ids.toArray (new Integer[0]));
    return handleSearchDocumentsAction (form, request);
  }


  private ActionForward handleShowDocumentDetailsAction (SearchDocumentsForm form, HttpServletRequest request) throws Exception {
    List ids = new ArrayList ( (Collection)Arrays.asList (form.getShowDocumentDetails ()));
    // The id is appended without a duplicate check, so toggling the same document twice stores its
    // id twice.
    ids.add (form.getSelectedId ());
    form.setShowDocumentDetails ((Integer[])ids.toArray (new Integer[0]));
    return handleSearchDocumentsAction (form, request);
  }

  private ActionForward handleHideDocumentsAction (SearchDocumentsForm form, HttpServletRequest request) throws Exception {
    // Works like the details toggles, but on the list of documents shown, and then searches again.
    List ids = new ArrayList ( (Collection)Arrays.asList (form.getShowDocuments ()));
    ids.remove (form.getSelectedId ());
    form.setShowDocuments ((Integer[])ids.toArray (new Integer[0]));
    return handleSearchDocumentsAction (form, request);
  }


  private ActionForward handleShowDocumentsAction (SearchDocumentsForm form, HttpServletRequest request) throws Exception {
    // Appends the selected id to the shown-documents list with no duplicate check, then searches
    // again so the page is redrawn.
    List ids = new ArrayList ( (Collection)Arrays.asList (form.getShowDocuments ()));
    ids.add (form.getSelectedId ());
    form.setShowDocuments ((Integer[])ids.toArray (new Integer[0]));
    return handleSearchDocumentsAction (form, request);
  }

}
