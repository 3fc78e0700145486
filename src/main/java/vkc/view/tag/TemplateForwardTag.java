package vkc.view.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCUser;
import vkc.view.WebShare;

/**
 * This tag template checks the users selected design template,
 * and forwards the request to the
 * template dir.
 */
public class TemplateForwardTag extends TagSupport{
	private String prefix = "/templates/";
	private String page = "/";

    public TemplateForwardTag(){
        super();
    }

	public void setPrefix(String prefix){
		this.prefix = prefix;
		//"/path/" will be /path/
		//"path" will be path/
		if(!prefix.endsWith("/")){
			this.prefix += "/";
		}
	}
	public void setPage(String page){
		this.page = page;
		//"path/file.html will be /path/file.html 
		//"/path/file.html will be /path/file.html 
		if(!page.startsWith("/")){
			this.page = "/"+page;
		}
	}

    public int doStartTag() throws JspException{
		return TagSupport.SKIP_BODY;
    }


    public int doEndTag() throws JspTagException{
		VKCUser user = (VKCUser) pageContext.getSession().getAttribute("bean.user");
		//if there is no user object the session is not established
		if(user==null){
			//forward to the login page
			try{
				pageContext.forward(WebShare.getLoginPage());
				return TagSupport.SKIP_PAGE;
			}catch(Exception e){
				throw new JspTagException("Exception forwarding to "+WebShare.getLoginPage()+" : "+e);
			}
		}
		StringBuffer templatePage = new StringBuffer(3);
		templatePage.append(prefix);
		templatePage.append(user.getTemplate().getName());
		templatePage.append(page);
		try{
			pageContext.forward(templatePage.toString());
			return TagSupport.SKIP_PAGE;
		}catch(Exception e){
			throw new JspTagException("Exception forwarding to "+templatePage+" : "+e);
		}
    }
}
