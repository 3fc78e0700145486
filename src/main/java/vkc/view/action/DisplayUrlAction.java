package vkc.view.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @package         vkc.view.action
 * @extends         Action
 * 
**/
public final class DisplayUrlAction
    extends Action
{
    /******************************************************************************** ATTRIBUTES */

    private ActionForward   DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/common/displayUrl.jsp");

    /********************************************************************************** METHODS */

    /**
     * Display URL page.
     */
    public ActionForward execute(
        ActionMapping           mapping,
        ActionForm              actionForm,
        HttpServletRequest      request,
        HttpServletResponse     response)
    throws Exception
    {
        // forward
        return DEFAULT_FORWARD;
    }

}
