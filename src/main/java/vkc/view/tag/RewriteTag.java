/*
 * Extends the Struts LinkTag to write only a computed URL to the page, not an anchor element.
 * Placeholders in forward, href and page are first replaced using the current user, and the body
 * is always skipped.
 */
package vkc.view.tag;

import java.net.MalformedURLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;
import org.apache.struts.taglib.html.LinkTag;

import vkc.db.entities.VKCUser;
import vkc.util.ServletUtils;

public class RewriteTag extends LinkTag{


/**
 * Overrided for handling placeholders.
 */
 public int doStartTag() throws JspException {

        Map params = RequestUtils.computeParameters(pageContext, paramId,
                paramName, paramProperty, paramScope, name, property, scope,
                transaction);

        //rewrite the path variables
		VKCUser user = ServletUtils.getUser((HttpServletRequest) pageContext
						.getRequest());
		String url = null;
		// Substitution must happen before computeURL, which builds the URL from these three
		// attributes; the results overwrite the tag's own attribute fields.
		forward = ServletUtils.replacePathVars(forward,user);
		href = ServletUtils.replacePathVars(href,user);
		page = ServletUtils.replacePathVars(page,user);
        try {
            url = RequestUtils.computeURL(pageContext, forward, href, page,
                    null, params, anchor, false, this.isXhtml());
        } catch (MalformedURLException e) {
            // The exception is recorded through RequestUtils and then rethrown as a JspException
            // built from the rewrite.url message.
            RequestUtils.saveException(pageContext, e);
            throw new JspException(messages.getMessage("rewrite.url", e
                    .toString()));
        }

        ResponseUtils.write(pageContext, url);
        return SKIP_BODY;

    }

 	public int doEndTag() throws JspException{
 		return EVAL_PAGE;
 	}
 
}
