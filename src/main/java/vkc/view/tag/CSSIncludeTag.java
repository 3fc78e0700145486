/*
 * Writes an HTML link element that loads the application stylesheet. doStartTag skips any body,
 * and doEndTag resolves the stylesheet path for the current request's user and prints the link. An
 * IOException from the page writer is rethrown as a JspException.
 */
package vkc.view.tag;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCUser;
import vkc.util.ServletUtils;
import vkc.view.WebShare;

/**
 * This tags renders the CSS-Include tag in Header. Printed is a link
 * to the Applications-CSS-Stylsheet.
 */
public final class CSSIncludeTag extends TagSupport {
    /**
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */    
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }
    
    /**
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */    
    public int doEndTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            VKCUser user = ServletUtils.getUser(request);
            // build stylesheet link
            out.print("<link rel=\"stylesheet\" ");
            out.print("href=\"");
            out.print(request.getContextPath());
            // The href is the context path followed by the application CSS path after
            // replacePathVars has filled it in for the current user.
            out.print(ServletUtils.replacePathVars(WebShare.getApplicationCss(), user));
            out.print("\" />");
        } catch (IOException ioex) {
            throw new JspException(ioex);
        }
        // EVAL_PAGE lets the rest of the JSP render after the link.
        return EVAL_PAGE;
    }

    /**
     * @see javax.servlet.jsp.tagext.Tag#release()
     * 
     * releases allocated resources
     */    
    public void release()
    {
        super.release();
    } 

}
