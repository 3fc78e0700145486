/*
 * Renders its body only when the STATISTICS system parameter EnableStatistics parses to a non-zero
 * integer; "0" is passed as the fallback value.
 */
package vkc.view.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.view.WebShare;

public class StatisticsEnabledTag extends TagSupport{



	public int doStartTag() throws JspException{
		
		if(Integer.parseInt(WebShare.getSysParameterValue("STATISTICS","EnableStatistics","0"))!=0){ 
			return TagSupport.EVAL_BODY_INCLUDE;
		}else{
			return TagSupport.SKIP_BODY;
		}
	}




    public int doEndTag() throws JspException{
        return TagSupport.EVAL_PAGE;
    }
}
