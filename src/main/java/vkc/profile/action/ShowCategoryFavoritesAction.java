package vkc.profile.action;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCCategoryFavoritesSerializer;
import vkc.misc.VKCLogManager;
import vkc.profile.form.ShowCategoryFavoritesForm;

/**
 * Shows and manages the category favorites of the current user.
 */
public class ShowCategoryFavoritesAction extends Action
{

  private ActionForward         DEFAULT_FORWARD     = new ActionForward( "/templates/${template.name}/userProfile/showCategoryFavorites.jsp" );
  private ActionForward         INFO_FORWARD        = new ActionForward( "/templates/${template.name}/common/InfoPage.jsp" );
  
  
  /**
   * Default Constructor.
   */
  public ShowCategoryFavoritesAction()
  {
    super();
  }


  /**
   * execute.
   * 
   * @param actionMapping
   *          ActionMapping
   * @param actionForm
   *          ActionForm
   * @param req
   *          HttpServletRequest
   * @param resp
   *          HttpServletResponse
   * @return ActionForward
   * @throws ServletException
   *           wrapping any exception raised while handling the request
   */
  public ActionForward execute( ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse resp ) throws ServletException
  {
    try
    {
      ShowCategoryFavoritesForm vkcfform = (ShowCategoryFavoritesForm)actionForm;
      
      // check access rights vs guest
      if( vkcfform.getUser().isGuestUser() )
      {
          req.setAttribute("vkcinfo", "vkc.info.access_denied");
          return INFO_FORWARD;
      }
      
      if( req.getParameter("action.delete.selected-favorites") != null )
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
      VKCLogManager.errorLog( this,"",e.getMessage(),e);
      throw new ServletException(e);
    }
  }
  // ---------------------------------------------------------------------------

  /**
   * Implements the basic html page initialization action.
   * 
   * @param fave
   *          ShowCategoryFavoritesForm
   * @param req
   *          HttpServletRequest
   * @throws Exception
   *           exception
   */
  private ActionForward handleInitializeAction( ShowCategoryFavoritesForm fave, HttpServletRequest req ) throws Exception
  {

    return DEFAULT_FORWARD;
  }

  // ---------------------------------------------------------------------------

  /**
   * Implements remove favorites action.
   * 
   * @param fave
   *          ShowCategoryFavoritesForm
   * @param req
   *          HttpServletRequest
   * @throws Exception
   *           exception
   */
  private ActionForward handleDeleteSelectedAction( ShowCategoryFavoritesForm fave, HttpServletRequest req ) throws Exception
  {
    Integer[] selectedIds = fave.getSelectedIds();
    
    if ( selectedIds.length > 0 )
    {
      VKCCategoryFavoritesSerializer.deleteCategoryFavorites( fave.getUser().getUserId(), new ArrayList( Arrays.asList( selectedIds ) ) );
    }
    
    
    return DEFAULT_FORWARD;
  }

}
