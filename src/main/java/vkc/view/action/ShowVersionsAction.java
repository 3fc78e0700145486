/*
 * Always forwards to the versions template without reading the form or the request, logging and
 * rethrowing any exception as a ServletException.
 */
package vkc.view.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.misc.VKCLogManager;
import vkc.view.form.ShowVersionsForm;

/**
 * Diese Klasse dient dem Anzeigen der Historie eines Dokumentes.
 *
 */

public final class ShowVersionsAction extends Action {

    /**
     * Forward, not redirect; the ${template.name} placeholder is left in the path as written.
     */
    private ActionForward DEFAULT_FORWARD = new ActionForward ("/templates/${template.name}/common/ShowVersions.jsp",false);


    public ActionForward execute (ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws ServletException {

        try
        {
            ShowVersionsForm form = (ShowVersionsForm)actionForm;

           return handleInitialzeAction (form,request);
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            throw new ServletException (e);
        }
    }

    /**
     * Does no work of its own; whatever the template shows must already be on the form or in the
     * request.
     */
    private ActionForward handleInitialzeAction (ShowVersionsForm form, HttpServletRequest request) throws Exception
    {
        return DEFAULT_FORWARD;
    }

}
