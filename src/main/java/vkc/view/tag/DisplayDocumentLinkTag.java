/*
 * Wraps the tag body in an anchor to a document object found by attribute name in any JSP scope.
 * doStartTag writes the opening anchor and includes the body, and doEndTag closes it. The fields
 * are set as tag attributes, and release restores their defaults so a reused tag instance starts
 * clean.
 */
package vkc.view.tag;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.apache.struts.util.ResponseUtils;

import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.util.ServletUtils;

/**
 * Displays a link to a document using its display URI. Editable documents
 * get the ".lnk" extension, others get the session id appended.
 */
public class DisplayDocumentLinkTag extends org.apache.struts.taglib.html.TextTag {
    
    /**
     * Attribute key passed to findAttribute, which searches page, request, session and application
     * scope in that order.
     */
    protected String name = "document";
    protected String target = "";
    /**
     * Chooses the href suffix: true appends ".lnk", false appends the session id, so a display URI
     * of "/doc/7" with session "ABC" becomes "/doc/7;jsessionid=ABC".
     */
    protected boolean editable = false;
    
    public DisplayDocumentLinkTag() {
        super();
    }

    public int doStartTag() throws JspException {
        try {
            HttpSession session = pageContext.getSession();
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            VKCUser user = ServletUtils.getUser(request);
            // Without a logged-in user no opening anchor is written and the body is skipped.
            if (user == null) {
                return SKIP_BODY;
            }
            /* TODO: make the check for DocumentPrivilegies possible */
            VKCDocument document = (VKCDocument)pageContext.findAttribute(name);
            if (document == null) {
                // The catch below wraps this JspTagException in a JspException.
                throw new JspTagException("document attribute with name '" + name + "' not found in any scope");
            }
            // build link-code
            StringBuffer sb = new StringBuffer();
            sb.append("<a href=\"");
            sb.append(request.getContextPath());
            sb.append(document.getDisplayURI());
            if (editable) {
                sb.append(".lnk");
            } else {
                sb.append(";jsessionid=");
                sb.append(session.getId());
            }
            sb.append("\"");
            // An empty target leaves out the target attribute.
            if (target.length() > 0) {
                sb.append(" target=\"");
                sb.append(target);
                sb.append("\"");
            }
            // Adds the event-handler and style attributes inherited from the Struts TextTag base
            // class.
            sb.append(prepareEventHandlers());
            sb.append(prepareStyles());
            sb.append(">");
            ResponseUtils.write(pageContext, sb.toString());
            // Includes the body without buffering, so it renders directly between the opening and
            // closing anchor.
            return (EVAL_BODY_INCLUDE);

        } catch (Exception e) {
            throw new JspException(e);
        }
    }

    public int doEndTag() throws JspException {
        ResponseUtils.write(pageContext, "</a>");
        return (EVAL_PAGE);
    }

    public void release()
    {
        /* WARNING: the name "document" must be identical with the Request-Attribute-name defined by 
         * the action and the name used in the <tag>-bean 
         */
        name = "document";
        target = "";
        editable = false;
        super.release();
    } 

    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getTarget()
    {
        return target;
    }
    
    public void setTarget(String target)
    {
        this.target = target;
    }

    public boolean isEditable()
    {
        return editable;
    }
    
    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }


}
