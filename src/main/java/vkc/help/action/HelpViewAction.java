/*
 * Picks the help page to show and returns a redirect to it. The form supplies the requested view
 * id and the user, whose language short name selects a language folder under the help templates.
 * The help tab's view type, loaded through VKCTabViewSerializer, decides between the classic and
 * the alternate page. Every path returned has the form
 * "/templates/${template.name}/help/<language>/<page>.jsp", and the redirect flag is always true.
 */
package vkc.help.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCTabViewSerializer;
import vkc.help.form.HelpViewForm;
import vkc.view.TabId;
import vkc.view.bean.TabInfo;

/**
 * Forwards to the help page matching the requested view, the help tab's view type and the user's language.
 */
public final class HelpViewAction extends Action {

    /**
     * Method execute
     * 
     * @param mapping
     *            the action mapping
     * @param actionForm
     *            the help view form
     * @param request
     *            the servlet request
     * @param response
     *            the servlet response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm actionForm,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        // The cast assumes the mapping binds this action to a HelpViewForm; any other form type
        // throws ClassCastException.
        HelpViewForm form = (HelpViewForm) actionForm;
        // The tab is loaded before the view id is known, so every branch below can compare against
        // its view type.
        TabInfo tab =
            VKCTabViewSerializer.getTabInfo(
                new Integer(TabId.HELP_TAB));

        // correct forward
        if (HelpViewForm.VKC_VIEW.equals(form.getViewId())) {
            // Calling equals on the constant lets a null view type fall through to the help.jsp
            // default instead of throwing.
            if (TabInfo.VIEWTYPEID_CLASSIC.equals(
                tab.getViewTypeId())) {
                return new ActionForward(
                    "/templates/${template.name}/help/"
                        + form
                            .getUser()
                            .getLanguage()
                            .getShortName()
                        + "/help.jsp",
                    true);
            }
            else
                if (TabInfo.VIEWTYPEID_ALTERNATE.equals(
                    tab.getViewTypeId())) {
                    // For example, with language short name "de" and the alternate view type, the
                    // path is "/templates/${template.name}/help/de/help-alternate.jsp".
                    return new ActionForward(
                        "/templates/${template.name}/help/"
                            + form
                                .getUser()
                                .getLanguage()
                                .getShortName()
                            + "/help-alternate.jsp",
                        true);
                }
            // Reached when the view type is neither classic nor alternate; this gives the same
            // page as the classic case.
            return new ActionForward(
                "/templates/${template.name}/help/"
                    + form
                        .getUser()
                        .getLanguage()
                        .getShortName()
                    + "/help.jsp",
                true);
        }
        else
            if (HelpViewForm.PROCOBA_VIEW.equals(form.getViewId())) {
            // This view gets its own page, whatever the tab's view type.
            return new ActionForward(
                "/templates/${template.name}/help/"
                    + form
                        .getUser()
                        .getLanguage()
                        .getShortName()
                     + "/help-views.jsp",
                true);
        }
        else
            if (HelpViewForm.ADMIN_VIEW.equals(form.getViewId())) {
            // The admin view likewise ignores the tab's view type.
            return new ActionForward(
                "/templates/${template.name}/help/"
                    + form
                        .getUser()
                        .getLanguage()
                        .getShortName()
                     + "/help-admin.jsp",
                true);
        }

        // Reached when the view id matches none of the three constants, including a null id. The
        // choice then repeats the VKC_VIEW branch.
        if (TabInfo.VIEWTYPEID_CLASSIC.equals(
            tab.getViewTypeId())) {
            return new ActionForward(
                "/templates/${template.name}/help/"
                    + form
                        .getUser()
                        .getLanguage()
                        .getShortName()
                    + "/help.jsp",
                true);
        }
        else
            if (TabInfo.VIEWTYPEID_ALTERNATE.equals(
                tab.getViewTypeId())) {
                return new ActionForward(
                    "/templates/${template.name}/help/"
                        + form
                            .getUser()
                            .getLanguage()
                            .getShortName()
                        + "/help-alternate.jsp",
                    true);
            }
        // This is the final fallback, so the method never returns null.
        return new ActionForward(
            "/templates/${template.name}/help/"
                + form
                    .getUser()
                    .getLanguage()
                    .getShortName()
                + "/help.jsp",
            true);
    }

}
