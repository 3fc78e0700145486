package vkc.view.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCUser;
import vkc.view.TabId;
import vkc.view.WebShare;

/**
 * This tag copies the session user, the tab id and related settings
 * into request scope so these can be accessed by JSP-only
 * controlled pages.
 */
public final class InitTag extends TagSupport {
    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public int doEndTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        HttpSession session = request.getSession();
        int tabId = TabId.DOCUMENT_TAB;
        if (null != request.getParameter("tabId")) {
            tabId = Integer.parseInt(request.getParameter("tabId"));
        }
        VKCUser user = (VKCUser) session.getAttribute("bean.user");
        if (null != user) {
            request.setAttribute("user", user);
            request.setAttribute("tabId", new Integer(tabId));
            // Current context-path for constructing webLinks
            request.setAttribute("ctxPath", request.getContextPath());
            // Current template name
            request.setAttribute("template", user.getTemplate().getName());
            request.setAttribute("categorySettings", WebShare.getCategorySettings());
            request.setAttribute("documentViewSettings",
                WebShare.getDocumentViewSettings(user.getUserId()));
        }
        return EVAL_PAGE;
    }
}
