package vkc.view.tag;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;

import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;

/**
 * This class is responsible for showing a Button which, after pressing,
 * shows a popup window with a calendar or a clock depending on the type of field.
 */
public final class CalendarButtonTag extends TagSupport {
    
    /**
     * The path to the background image
     */
    private String imagePath = "/templates/${template.name}/gfx/clock.gif";
    
    /**
     * The name of the button
     */
    private String buttonName = "";
    
    /**
     * Whether unicode characters are filtered from the title
     */
    private boolean filter = true;
    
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
            MessageResources messageResources = (MessageResources) request.getAttribute(Globals.MESSAGES_KEY);
            VKCLanguage defaultLanguage = VKCLanguageSerializer.getDefaultLanguage();
            VKCUser user = ServletUtils.getUser(request);
            String shortcut = "";
            String tooltipAlt = "";
            String template = user != null ? user.getTemplate().getName() : "default";
            if (user != null && user.getLanguage() != null) {
                shortcut = user.getLanguage().getShortName();
                tooltipAlt = messageResources.getMessage(
                                                        user.getLanguage().getLocale(),
                                                        "vkc.string.show.calendar");
            } else {
                shortcut = defaultLanguage.getShortName();
                tooltipAlt = messageResources.getMessage(
                                                        defaultLanguage.getLocale(),
                                                        "vkc.string.show.calendar");
            }
            if (filter) {
            	tooltipAlt = VKCStringUtils.filterUnicodeChars(tooltipAlt);
            }
            //build JavaScript
            out.print("<input type=\"image\" ");
            out.print("name=\"" + buttonName + "\" ");
            out.print("onclick=\"return showCalendar( this, ");
            out.print("'" + shortcut + "',");
            out.print(" '" + request.getContextPath() + "', ");
            out.print("'" + template + "' )");
            out.print("\" ");
            out.print("src=\"" + request.getContextPath() + ServletUtils.replacePathVars(imagePath,user) + "\" border=\"0\" ");
            out.print("title=\"" + tooltipAlt + "\">");
        } catch (IOException ioex) {
            throw new JspException(ioex);
        }
        return EVAL_PAGE;
    }

    public boolean getFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }
    
    /**
     * returns the button name
     */
    public String getButtonName() {
        return buttonName;
    }

    /**
     * sets the button name 
     */
    public void setButtonName(String buttonName) {
        this.buttonName = StringUtils.normalize(buttonName);
    }

    /**
     * returns the full path of the image used for replacing the button
     */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * sets a new path.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = StringUtils.normalize(imagePath);
    }

    /**
     * @see javax.servlet.jsp.tagext.Tag#release()
     * 
     * releases allocated resources
     */    
    public void release()
    {
        super.release();
        imagePath = "/templates/${template.name}/gfx/clock.gif";
        buttonName = "";
        filter = true;
    } 

}
