/*
 * Draws a TreeView bean stored in the session into the page when the end tag is reached. doEndTag
 * replaces user path variables in imageDir and path, prefixes them with the context path, and
 * copies them and the other attributes onto the tree. It then calls draw with the page writer. The
 * body is always skipped, and the bean must already be in the session under name.
 */
package vkc.view.tag;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import vkc.db.entities.VKCUser;
import vkc.misc.VKCLogManager;
import vkc.util.ServletUtils;
import vkc.util.treeview.TreeView;

public class TreeViewTag extends TagSupport{
	
	//the image directory to use relative to context root.
	//contextroot will be prepended.
	public static final String defaultImageDir = "/gfx/tree";
	public static final String defaultTarget = "_blank";
	private String imageDir = defaultImageDir;
	private String target = defaultTarget; 
	private String path = "/treeview.do";
	private String showRoot = "true";
	private String linkPath = null;
	//check whether users has read access to categories or not
	private String checkPermission = "true";
	//session key of the treeview bean
	private String name = "bean.treeview";
	

    public TreeViewTag(){
        super();
    }
    /**
     * The body is never evaluated; all output comes from doEndTag.
     */
    public int doStartTag() throws JspException{
        return TagSupport.SKIP_BODY;
    }


    public int doEndTag() throws JspTagException{
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		VKCUser user = ServletUtils.getUser(request);
		String contextPath = request.getContextPath();
		//retrieve the tree
		TreeView tree = (TreeView)request.getSession().getAttribute(this.name);
		if(tree==null){
			throw new JspTagException("TreeView bean not found in session scope: KEY="+this.name);
		}
		//replace path variables
		this.imageDir = ServletUtils.replacePathVars(imageDir,user);
		this.path = ServletUtils.replacePathVars(path,user);
		//set treeview
		tree.setImageDir(contextPath+imageDir);
		tree.setPath(contextPath+path);
		// Both flags are trimmed and compared without regard to case, so " TRUE " turns them on
		// and any other text turns them off.
		tree.setShowRoot("true".equalsIgnoreCase(showRoot.trim()));
		tree.setCheckPermission("true".equalsIgnoreCase(checkPermission.trim()));
		tree.setTarget(target);
		//If it's not a javascript link then prepend the context path;
		//a javascript url is left alone because it is a javascript callback
		if(linkPath!=null&&linkPath.trim().length()>0){
			if(linkPath.startsWith("javascript:")){
				tree.setLinkPath(linkPath);
			}else{
				tree.setLinkPath(contextPath+linkPath);
			}
		}
		//draw it
		try{
			tree.draw(request,pageContext.getOut());
		}catch(IOException e){
			// A write failure is logged and then rethrown as a JspTagException, which stops the
			// page.
			VKCLogManager.errorLog(this,"",e.getMessage(),e);
			throw new JspTagException("IOException occured while drawing the tree!");
		}

    	return TagSupport.EVAL_PAGE;
    }

    /**
     * Only imageDir and target are reset to their defaults here; the other attributes keep their
     * last values.
     */
    public void release(){
        super.release();
        imageDir = defaultImageDir;
        target = defaultTarget;
    }
    
	public String getImageDir() {
		return imageDir;
	}
	public String getPath() {
		return path;
	}
	public String getShowRoot() {
		return showRoot;
	}
	public String getTarget() {
		return target;
	}
	public void setImageDir(String imageDir) {
		this.imageDir = imageDir;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setShowRoot(String showRoot) {
		this.showRoot = showRoot;
	}
	public void setTarget(String target) {
		this.target = target;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLinkPath() {
		return linkPath;
	}
	public void setLinkPath(String linkPath) {
		this.linkPath = linkPath;
	}
	public String getCheckPermission() {
		return checkPermission;
	}
	public void setCheckPermission(String checkPermission) {
		this.checkPermission = checkPermission;
	}
}
