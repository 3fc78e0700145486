package vkc.view.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCUser;
import vkc.util.ServletUtils;

public class CheckLoginTag extends TagSupport {

    /**
     * the URI of the login page
     */
    private String loginPage = "";

    /**
     * the name of the authenticated user
     */
    private String name = "bean.user";
    
    /**
     * the referer to redirect to after login
     */
    private String referer = null;

    /**
     * Set the login page.
     */
    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }

    /**
     * Get the login page.
     */
    public String getLoginPage() {
        return loginPage;
    }
    
    /**
     * Set the name of the session scope bean to check
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Get the name of the session scope bean to check.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the referer to redirect to after login.
     */
    public void setReferer(String referer) {
    	this.referer = referer;
    }

    /**
     * Get the the referer to redirect to after login.
     */
    public String getReferer() {
    	return referer;
    }

    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }
    
    public int doEndTag() throws JspTagException {
        HttpSession session = pageContext.getSession();
        VKCUser user = (VKCUser) session.getAttribute(getName());
        
        if (user != null)
            return EVAL_PAGE;

        // we want the referer to be the requested path of the JSP which uses
        // this CheckLoginTag
        if (getReferer() == null) {
        	setReferer(ServletUtils.getRequestedPath((HttpServletRequest) pageContext.getRequest()));
        }

        try {
            HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            
            String queryString = request.getQueryString() == null ? "" : "?"+request.getQueryString();
            response.sendRedirect(request.getContextPath()+"/fakeURL.do"+queryString);
            
            // the rest of the page is not rendered after the redirect
            return SKIP_PAGE;
        } catch (Exception e) {
            throw new JspTagException("Exception forwarding to VKCRequestProcessor : " + e.toString());
        }
    }

    public void release() {
        super.release();
        loginPage = "/common/Login.jsp";
        name = "bean.user";
        referer = null;
    }

}
