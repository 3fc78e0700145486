package vkc.view.tag;

import javax.servlet.jsp.JspException;

import vkc.util.VKCStringUtils;

/**
 * Redefined textarea tag of struts. Overriden to handle
 * encoding of special characters.
 */
public class TextareaTag extends org.apache.struts.taglib.html.TextareaTag{

    /**
     * Overriden to add unicode filter.
     */
    protected String renderData() throws JspException {
        String data = value;
        if (data == null) {
            data = lookupProperty(name, property);
        }
        return (data == null) ? "" : VKCStringUtils.filterUnicodeChars(data);
    }
}
