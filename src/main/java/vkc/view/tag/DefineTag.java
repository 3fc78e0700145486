package vkc.view.tag;

import java.util.Enumeration;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.RequestUtils;

/**
 * Custom verison of bean:define tag.
 */

public class DefineTag extends org.apache.struts.taglib.bean.DefineTag {
    
    protected String nameSuffix          = null;

    public String getNameSuffix() {
        return nameSuffix;
    }
    public void setNameSuffix(String name) {
        nameSuffix = name;
    }

    public int doEndTag() throws JspException {
    
        /* Argument validation */
        int n = 0;
        if (body != null) {
            n++;
        }
        if (nameSuffix != null) {
            n++;
        }
        if (value != null) {
            n++;
        }
        // Exactly one of body, nameSuffix and value must be set; none, or two or more, is rejected
        // before any lookup.
        if (n != 1) {
            JspException e =
            new JspException(messages.getMessage("define.value"));
            RequestUtils.saveException(pageContext, e);
            throw e;
        }

        /* search for an attribute whose name ends with the suffix */
        Object value = this.value;
        if (value == null && nameSuffix != null) {
            Enumeration e = pageContext.getAttributeNamesInScope(
                    scope == null ? PageContext.PAGE_SCOPE : RequestUtils.getScope(scope));
            while (e.hasMoreElements()) {
                String name = (String) e.nextElement();
                // The first name ending with the suffix wins, in the scope's enumeration order;
                // with no scope given, only page scope is searched.
                if (name.endsWith(nameSuffix)) {
                    value = RequestUtils.lookup(pageContext,name, property,scope);
                    break;
                }
            }
        }

        /* If no value attribute, use the tag body as the value */
        if (value == null && body != null) {
            value = body;
        }

        /* Make sure we have a value to define */
        if (value == null) {
            // Reached when no name matched the suffix or the matched lookup returned null.
            JspException e =
            new JspException(messages.getMessage("define.null"));
            RequestUtils.saveException(pageContext, e);
            throw e;
        }

        /* Define the specified scripting variable */
        int scope = PageContext.PAGE_SCOPE;
        // An unrecognised toScope is ignored, leaving the variable in page scope.
        try {
            if (toScope != null) {
                scope = RequestUtils.getScope(toScope);
            }
        } catch (JspException e) {
            /* ignore */
        }
        pageContext.setAttribute(id, value, scope);
        return (EVAL_PAGE);
    }


    /**
     * Release all allocated resources.
     */
    public void release() {
        super.release();
        // Cleared so a reused tag instance does not carry the suffix into its next use.
        nameSuffix = null;
    }

}
