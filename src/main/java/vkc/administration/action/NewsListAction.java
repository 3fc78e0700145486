package vkc.administration.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.NewsListForm;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCNewsSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;

/**
 * This action class is used in the <em>newsList.jsp</em> template and handles the
 * deletion of news entries from the system.
 */
public class NewsListAction extends Action {

    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/newsList.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // Check if the news feature is enabled
        if (VKCSysParameterSerializer.retrieveIntValue("NEWS", "EnableNews", 0) == 0) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return(INFO_FORWARD);
        }

        NewsListForm form = (NewsListForm) actionForm;
        VKCUser user = form.getUser();

        // Check if the logged in user has admin priviliges for viewing
        if (!user.hasAdminPrivileges()) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return(INFO_FORWARD);
        }

        // check the triggered action button
        if (request.getParameter("action.delete.news") != null) {
            return this.handleDeleteNewsAction(form, request);
        } else if (request.getParameter("action.edit.news") != null) {
            return this.handleEditNewsAction(form, request);
        } else {
            return this.handleInitializeAction(form, request);
        }
    }

    /**
     * Handling of the delete action button
     *
     * @param form
     *            the newsListForm
     * @param request
     * @return action forward to newsList.jsp
     * @throws DBException
     */
    private ActionForward handleDeleteNewsAction(NewsListForm form,
            HttpServletRequest request) throws DBException {

        for (int i = 0; i < form.getSelectedIds().length; i++) {
            VKCNewsSerializer.deleteNews(form.getSelectedIds()[i].intValue());
        }
        return DEFAULT_FORWARD;
    }

    private ActionForward handleEditNewsAction(NewsListForm form, HttpServletRequest request) {
        // no action - just show the news list again
        return DEFAULT_FORWARD;
    }

    private ActionForward handleInitializeAction(NewsListForm form, HttpServletRequest request) {
        // no action - just show the news list
        return DEFAULT_FORWARD;
    }
}
