package vkc.view.tag;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.util.StringUtils;

/**
 * This Tag is used to display a horizontal line as a table row.
 * It combines a row/cell with configurable free space on top and bottom
 * with another (horizontal line)-row
 */
public final class HorizontalLineTag extends TagSupport {
    private int topSpace = 0;
    private int bottomSpace = 0;
    private int colspan = 1;
    private int lineHeight = 1;
    private String lineColor = "#000000";
    private String lineClass = "";
    private String topSpaceClass = "";
    private String bottomSpaceClass = "";
    
    /**
     * returns EVAL_PAGE status
     */
    public int doEndTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();
            HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            // build HTML-Table
            out.print("<tr><td width='100%' colspan='");
            out.print(colspan);
            // first, build top-space-row
            out.print("'><table width='100%' cellSpacing='0' cellPadding='0' border='0'>\n");
            if (topSpace > 0) {
                out.print("<tr><td");
                if (!StringUtils.isEmpty(topSpaceClass)) {
                	out.print(" class=\"" + topSpaceClass + "\"");
                }
                out.print("><img src='" + request.getContextPath() +
                         "/common/images/void.gif' alt='' height='" + topSpace +
                         "' width='1'></td></tr>\n");
            }
            // second, build horizontal line
            out.print("  <tr><td");
            if (lineColor.length() > 0) {
                out.print(" bgcolor='" + lineColor + "'");
            }
            if (lineClass.length() > 0) {
                out.print(" class='" + lineClass + "'");
            }
            out.print("><img src='" + request.getContextPath() + 
                     "/common/images/void.gif' alt='' height='" + lineHeight +
                     "' width='1'></td></tr>\n");
            // third, build bottom-space-row
            if (bottomSpace > 0) {
                out.print("<tr><td");
                if (!StringUtils.isEmpty(bottomSpaceClass)) {
                	out.print(" class=\"" + bottomSpaceClass + "\"");
                }
                out.print("><img src='" + request.getContextPath() +
                         "/common/images/void.gif' alt='' height='" + bottomSpace +
                         "' width='1'></td></tr>\n");
            }
            out.print("  </table></td></tr>");
	    } catch (IOException ioex) {
	        throw new JspException(ioex); // signal FATAL ERROR
	    }
        return EVAL_PAGE;
    }

    /**
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     * 
     * @return SKIP_BODY
     */    
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }
    
    /**
     * Sets the bottomSpace value, the unit is pixels
     */
    public void setBottomSpace(int space) {
        bottomSpace = space;
        if (bottomSpace < 0) {
        	bottomSpace = 0;
        }
    }
    
    /**
     * Sets the colspan of the surrounding table-cell
     */
    public void setColspan(int span) {
    	colspan = span;
    	if (colspan < 1) {
    		colspan = 1;
    	}
    }
    
    /**
     * Sets the horizontal lines color
     */
    public void setLineColor(String color) {
    	lineColor = color;
    }
    
    /**
     * Sets the horizontal lines height
     */
    public void setLineHeight(int height) {
    	lineHeight = height;
    	if (lineHeight < 1) {
    		lineHeight = 1;
    	}
    }
    
    /**
     * Sets the topSpace value, the unit is pixels
     */
    public void setTopSpace(int space) {
    	topSpace = space;
        if (topSpace < 0) {
        	topSpace = 0;
        }
    }
    
	/**
	 * Sets the cssClass.
     */
	public void setLineClass(String cssClass) {
		lineClass = cssClass;
	}
	
    /**
     * @see javax.servlet.jsp.tagext.Tag#release()
     * 
     * releases allocated resources
     */    
    public void release()
    {
        super.release();
        topSpace = 0;
        bottomSpace = 0;
        colspan = 1;
    	lineHeight = 1;
    	lineColor = "#000000";
    	lineClass = "";
    	bottomSpaceClass = "";
    	topSpaceClass = "";
    } 
    
    /**
     * @return the bottomSpaceClass
     */
    public String getBottomSpaceClass() {
        return bottomSpaceClass;
    }
    
    /**
     * @param bottomRowClass the bottomRowClass to set
     */
    public void setBottomSpaceClass(String bottomRowClass) {
        this.bottomSpaceClass = bottomRowClass;
    }
    
    /**
     * @return the topSpaceClass
     */
    public String getTopSpaceClass() {
        return topSpaceClass;
    }
    
    /**
     * @param topRowClass the topRowClass to set
     */
    public void setTopSpaceClass(String topRowClass) {
        this.topSpaceClass = topRowClass;
    }
}
