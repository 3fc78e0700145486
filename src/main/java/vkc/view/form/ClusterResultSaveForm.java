package vkc.view.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCEntity;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.procoba.project.ProjectViewForm;
import vkc.view.PageId;

/**
 * ClusterResultSaveForm class is the ActionForm class for saving a clustering result
 */
public class ClusterResultSaveForm extends DynaForm {

	private boolean redirect = false;
	
	/**
	 * the category id of a category to put a result of the cluster procedure into
	 */
	private Integer categoryId = VKCEntity.ID_UNDEFINED;
	
	private Integer sourcePageId = PageId.CATEGORY_VIEW;
	private Integer subTargetId = null;
	private Integer targetId = null;

	private VKCCategory category = null;
	
	/**
	 * Reset all fields to default values.
	 */
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		super.reset(mapping, request);
		redirect = false;
		categoryId = VKCEntity.ID_UNDEFINED;	
		sourcePageId = PageId.CATEGORY_VIEW;
		subTargetId = null;
		targetId = null;
		category = null;
	}

    public ActionErrors validate(ActionMapping actionmapping, HttpServletRequest request) {
        
		ActionErrors actionerrors = new ActionErrors();
		return actionerrors;
	}
    
	/**
	 * Returns the category.
	 * @return the category for this bean.
	 */
	public VKCCategory getCategory() throws DBException {
		if (category == null) {
			category = VKCCategorySerializer.retrieveCategory(getCategoryId());
		}
		return category;
	}
    /**
     * @return the category id
     */
    public Integer getCategoryId() {
        return categoryId;
    }

    /**
     * @param categoryId sets the id of the category to put the result into
     */
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

	public Integer getSourcePageId() {
		return sourcePageId;
	}

	public void setSourcePageId(Integer sourcePageId) {
		this.sourcePageId = sourcePageId;
	}

	/**
	 * @return Returns the subTargetId.
	 */
	public Integer getSubTargetId() {
		return subTargetId;
	}
	/**
	 * @return Returns the targetId.
	 */
	public Integer getTargetId() {
		return targetId;
	}
	/**
	 * @param subTargetId The subTargetId to set.
	 */
	public void setSubTargetId(Integer subTargetId) {
		this.subTargetId = subTargetId;
	}
	/**
	 * @param targetId The targetId to set.
	 */
	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}

	public boolean isRedirect() {
		return redirect;
	}

	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}
	
	  public String getRedirectPath() {
	        String forwardURL = "";
	        if(getSourcePageId().equals(PageId.PROJECT_VIEW)) {
	        	forwardURL = "/projectView.do?viewMode=" +
	        					ProjectViewForm.VIEW_MODE_FOLDER +
	        					"&projectId=" + getTargetId() +
	        					"&subfolderId=" + getSubTargetId();
	        	return forwardURL;
	        }
	        if(getSourcePageId().equals(PageId.FUNCTIONAL_VIEW)) {
	        	forwardURL = "/functionalView.do?functionalViewId=" + getTargetId() +
								"&subfolderId=" + getSubTargetId();
	        	return forwardURL;
	        }
	        if(getSourcePageId().equals(PageId.CATEGORY_VIEW)) {
	        	if(getTargetId()!=null)
	        		forwardURL = "/showCategory.do?categoryId=" + getTargetId();
	        	else
	        		forwardURL = "/showCategory.do?categoryId=" + getCategoryId();
	        	return forwardURL;
	        }
	        forwardURL = "/showCategory.do?categoryId=1";
	        return forwardURL;
	  }

}
