package vkc.view.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCEntity;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.view.PageId;

/**
 * ActionForm for clustering the documents of a category.
 */
public class ClusterCategoryForm extends DynaForm {

	/**
	 * the clusterAlgoMode defines, which algorithm we chose to calculate clusters:
	 * complete-linkage, single-linkage, average-linkage
	 */
	public static final Integer CLUSTER_CLINK = new Integer(1);
	public static final Integer CLUSTER_SLINK = new Integer(2);
	public static final Integer CLUSTER_AVERAGE = new Integer(3);
	
	/**
	 * the clusterMode defines, how much time we want to wait and to hear
	 * from user for processing a clustering of documents:
	 * not the best clustering, but fast response, or 
	 * the best clustering, but slow...
	 */
	public static final Integer FASTCLUSTERING = new Integer(10);
	public static final Integer BESTCLUSTERING = new Integer(-1);
	
	private boolean termIntersection = true;
	private Integer clusterAlgoMode = CLUSTER_AVERAGE;
    private Integer clusterMode = BESTCLUSTERING;
	
	/**
	 * the category id of a category, for which we have to get cluster documents
	 */
	private Integer categoryId = VKCEntity.ID_UNDEFINED;
	
	private Integer sourcePageId = PageId.CATEGORY_VIEW;
	private Integer subTargetId = null;
	private Integer targetId = null;

	private VKCCategory category = null;
	
	/**
	 * Reset all fields to default values.
	 * This method is called by Struts Framework as the first one when
	 * form is being populated.
	 * @param mapping The mapping used to select this instance
	 * @param request The servlet request we are processing
	 */
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		super.reset(mapping, request);
		termIntersection = true;
		clusterAlgoMode = CLUSTER_AVERAGE;
		clusterMode = BESTCLUSTERING;
		categoryId = VKCEntity.ID_UNDEFINED;	
		sourcePageId = PageId.CATEGORY_VIEW;
		subTargetId = null;
		targetId = null;
		category = null;
	}
	
	// an unchecked checkbox is not submitted, so its state is read here
    public ActionErrors validate(ActionMapping actionmapping, HttpServletRequest request) {        
		ActionErrors actionerrors = new ActionErrors();		
		setTermIntersection(request.getParameter("termIntersection")!=null);		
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
     * @param categoryId sets the id of the category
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

    /**
     * @return Returns the cluster value: fast clustering or best one 
     */
    public Integer getClusterMode() {
        return clusterMode;
    }

    /**
     * @param clusterMode sets the cluster mode: fast clustering or best one
     */
    public void setClusterMode(Integer clusterMode) {
    	this.clusterMode = clusterMode;
    }

	/**
	 * @return the termIntersection
	 */
	public boolean isTermIntersection() {
		return termIntersection;
	}

	/**
	 * @param termIntersection the termIntersection to set
	 */
	public void setTermIntersection(boolean termIntersection) {
		this.termIntersection = termIntersection;
	}

	/**
	 * @return the algoMode
	 */
	public Integer getClusterAlgoMode() {
		return clusterAlgoMode;
	}

	/**
	 * @param clusterAlgoMode the clusterAlgoMode to set
	 */
	public void setClusterAlgoMode(Integer clusterAlgoMode) {
		this.clusterAlgoMode = clusterAlgoMode;
	}

}
