/*
 * Struts action for a non-guest user's document favorites page. execute refuses guest users with
 * an info page. It then runs one handler, picked by the first matching request parameter in a
 * fixed order, and with none present it only shows the page. Four handlers add or remove the
 * selected document id in either the show-details array or the show-documents array held on the
 * form, then forward back to the page with an anchor for that document. The delete handler removes
 * the selected favorites through VKCDocumentFavoritesSerializer. Any exception is logged and
 * rethrown as a ServletException.
 */
package vkc.profile.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCDocumentFavoritesSerializer;
import vkc.misc.VKCLogManager;
import vkc.profile.form.ShowDocumentFavoritesForm;

public final class ShowDocumentFavoritesAction extends Action
{

  /**
   * Page shown after a delete and on initialization; the ${template.name} part stays in the path
   * as written.
   */
  private ActionForward         DEFAULT_FORWARD     = new ActionForward( "/templates/${template.name}/userProfile/showDocumentFavorites.jsp" );
  /**
   * Info page for refused guests; the message key travels in the vkcinfo request attribute.
   */
  private ActionForward         INFO_FORWARD        = new ActionForward( "/templates/${template.name}/common/InfoPage.jsp" );
  
    
  public ActionForward execute( ActionMapping actionMapping
                                , ActionForm actionForm
                                , HttpServletRequest req
                                , HttpServletResponse resp ) throws ServletException
  {
    try
    {
      ShowDocumentFavoritesForm vkcfform = (ShowDocumentFavoritesForm)actionForm;
      
      // check access rights vs guest
      if( vkcfform.getUser().isGuestUser() )
      {
          req.setAttribute("vkcinfo", "vkc.info.access_denied");
          return INFO_FORWARD;
      }
      
      // Only the first matching parameter is handled, so a request carrying both the show and hide
      // detail parameters runs the show-details handler.
      if( req.getParameter("action.show.document.details") != null )
      {
        return handleShowDocumentDetailsAction( vkcfform, req );
      }
      else if( req.getParameter("action.hide.document.details") != null )
      {
        return handleHideDocumentDetailsAction( vkcfform, req );
      }
      else if( req.getParameter("action.show.documents") != null )
      {
        return handleShowDocumentsAction( vkcfform, req );
      }
      else if( req.getParameter("action.hide.documents") != null )
      {
        return handleHideDocumentsAction( vkcfform, req );
      }
      else if( req.getParameter("action.delete.selected-favorites") != null )
      {
        return handleDeleteSelectedAction( vkcfform, req );
      }
      else  // initialize action
      {
        return handleInitializeAction( vkcfform, req );
      }     
    }
    catch ( Exception e )
    {
      // Exceptions from the form cast, the handlers or the serializer all end here and are
      // rethrown wrapped, so Struts always sees a ServletException.
      VKCLogManager.errorLog( this,"",e.getMessage(),e);
      throw new ServletException(e);
    }
  }
  // ---------------------------------------------------------------------------
  
  
  private ActionForward handleHideDocumentDetailsAction( ShowDocumentFavoritesForm fave, HttpServletRequest req )
  {
    // The array is copied into an ArrayList because the list from Arrays.asList has a fixed size
    // and throws on remove or add.
    List id = new ArrayList( Arrays.asList( fave.getShowDocumentDetails() ) );
    
    // hide details for selected document
    id.remove( fave.getSelectedId() );

    // store restored array
    fave.setShowDocumentDetails( (Integer[])id.toArray( new Integer[0] ) );
    
    // forward with anchor
    return new ActionForward( new StringBuilder().append("/templates/${template.name}/userProfile/showDocumentFavorites.jsp?anchor=doc").append(fave.getSelectedId()).toString(), false );
  }
  
  
  private ActionForward handleShowDocumentDetailsAction( ShowDocumentFavoritesForm fave, HttpServletRequest req )
  {
    // add does not check whether the id is already present, so showing the same id twice lists it
    // twice. The forward is not a redirect; for selected id 17 the path ends in ?anchor=doc17.
    List id = new ArrayList( Arrays.asList( fave.getShowDocumentDetails() ) );
    
    // show details for selected document
    id.add( fave.getSelectedId() );

    // store restored array
    fave.setShowDocumentDetails( (Integer[])id.toArray( new Integer[0] ) );
    
    // forward with anchor
    return new ActionForward( new StringBuilder().append("/templates/${template.name}/userProfile/showDocumentFavorites.jsp?anchor=doc").append(fave.getSelectedId()).toString(), false );
  }
  // ---------------------------------------------------------------------------
  
  private ActionForward handleHideDocumentsAction( ShowDocumentFavoritesForm fave, HttpServletRequest req )
  {
    // Same hide step as the details handler, but on the show-documents array, which the form keeps
    // apart from the details array.
    List id = new ArrayList( Arrays.asList( fave.getShowDocuments() ) );
    
    // hide document for selected document
    id.remove( fave.getSelectedId() );

    // store restored array
    fave.setShowDocuments(  (Integer[])id.toArray( new Integer[0] ) );
    
    // forward with anchor
    return new ActionForward( new StringBuilder().append("/templates/${template.name}/userProfile/showDocumentFavorites.jsp?anchor=doc").append(fave.getSelectedId()).toString(), false );
  }
  
  private ActionForward handleShowDocumentsAction( ShowDocumentFavoritesForm fave, HttpServletRequest req )
  {
    // Same show step on the show-documents array, again appended without a duplicate check and
    // forwarded with the doc anchor.
    List id = new ArrayList( Arrays.asList( fave.getShowDocuments() ) );
    
    // show document for selected document
    id.add( fave.getSelectedId() );

    // store restored array
    fave.setShowDocuments( (Integer[])id.toArray( new Integer[0] ) );
    
    // forward with anchor
    return new ActionForward( new StringBuilder().append("/templates/${template.name}/userProfile/showDocumentFavorites.jsp?anchor=doc").append(fave.getSelectedId()).toString(), false );
  }
  // ---------------------------------------------------------------------------


  /**
   * Implements remove favorites action.
   * 
   * @param fave
   *          ShowDocumentFavoritesForm
   * @param req
   *          HttpServletRequest
   * @throws Exception
   *           exception
   */
  private ActionForward handleDeleteSelectedAction( ShowDocumentFavoritesForm fave, HttpServletRequest req ) throws Exception
  {
    // The ids are passed together with the current user's id to the serializer.
    Integer[] selectedIds = fave.getSelectedIds();
    
    // An empty selection skips the serializer call; the page is still shown.
    if ( selectedIds.length > 0 )
    {
      VKCDocumentFavoritesSerializer.deleteDocumentFavorites( fave.getUser().getUserId(), new ArrayList( Arrays.asList( selectedIds ) ) );
    }
    
    
    return DEFAULT_FORWARD;
  }
  // ---------------------------------------------------------------------------

  /**
   * Implements the basic html page initialization action.
   * 
   * @param fave
   *          ShowDocumentFavoritesForm
   * @param req
   *          HttpServletRequest
   * @throws Exception
   *           exception
   */
  private ActionForward handleInitializeAction( ShowDocumentFavoritesForm fave, HttpServletRequest req ) throws Exception
  {
    // No data is loaded here; the method only forwards to the favorites page.
    return DEFAULT_FORWARD;
  }
}
