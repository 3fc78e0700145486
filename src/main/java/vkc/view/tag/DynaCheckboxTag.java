package vkc.view.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.taglib.html.CheckboxTag;

/**
 * derived from Struts CheckboxTag, adds support for dynamic properties
 * 
 * for example:
 * 
 * import="forms.DocumentForm" ...
 * <vkc:dynaCheckboxTag       dynaProperty="documentImages"
 *                            dynaId="documentId"
 *                            name="documentForm"
 *                            dynaValue="ViewImage" />
 */
public class DynaCheckboxTag extends CheckboxTag {
    private static String defaultDynaProp = "dynaValue";

    private String dynaProperty = defaultDynaProp;
    private String dynaValue = null;    // will be interpreted always dependent on context
    private String dynaId = null;
    
    /**
     * sets the value submitted for a checked checkbox to "true"
     */
    public DynaCheckboxTag() {
        super();
        setValue("true");
    }
    
    public void setDynaValue(String val) {
        this.dynaValue = val;
    }

    public String getDynaValue() {
        return this.dynaValue;
    }

    public void setDynaProperty(String prop) {
        this.dynaProperty = prop;
    }

    public String getDynaProperty() {
        return this.dynaProperty;
    }

    public String getDynaId() {
        return dynaId;
    }
    public void setDynaId(String dynaId) {
        this.dynaId = dynaId;
    }

    public int doStartTag() throws JspException {
        // if dynaId was specified, we add another parameter from dynaId (usually a number)
        String additionalId = "";
        if (getDynaId() != null)
        {
            Object o = pageContext.getAttribute(getDynaId(),PageContext.PAGE_SCOPE);
            if (o != null)
                additionalId = o.toString();
        }
        setProperty( getDynaProperty()+'('+getDynaValue()+additionalId+')' );
        return super.doStartTag();
    }    

    public void release() {
        super.release();
        dynaProperty = defaultDynaProp;
        dynaValue = null; // will be interpreted always dependent on context
        dynaId = null;
    }
}
