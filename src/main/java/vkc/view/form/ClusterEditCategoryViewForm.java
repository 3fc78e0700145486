package vkc.view.form;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.clusterer.ClusteringItem;

/**
 * ClusterEditCategoryViewForm class is the ActionForm class for editing a cluster category
 */
public class ClusterEditCategoryViewForm extends DynaForm {

	private boolean planeHierarchy = false;
	private boolean refreshTreeView = false;
	private ClusteringItem category = null;
	private Integer categoryId = null;
	private String name = "";
    private String description = "";
	
	/**
	 * Contains a mapping of currently existing categories, clusters only :), in the structured map. 
	 * <code>Map<Integer categoryId,  ClusteringItem value></code>
	 */
	private HashMap categories = new HashMap();

	/**
	 * Reset all fields to default values.
	 */
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		super.reset(mapping, request);
		planeHierarchy = false;
		refreshTreeView = false;
		category = null;
		categoryId = null;
		name = "";
        description = "";
        categories= (HashMap)request.getSession().getAttribute("clusterMapName");
        if (categories == null)
            categories = new HashMap();
	}

	// an unchecked checkbox is not submitted, so its state is read here
    public ActionErrors validate(ActionMapping actionmapping, HttpServletRequest request) {
        
		ActionErrors actionerrors = new ActionErrors();
        setPlaneHierarchy(request.getParameter("planeHierarchy")!=null);
        if (request.getParameter("action.apply")!=null && isEmpty(getName())) {
            actionerrors.add("name", new ActionError("error.category.name"));
        }
		return actionerrors;
	}
    
    /**
     * @return the category
     */
    public ClusteringItem getCategory() {
        if (category == null && getCategoryId() != null) {
        	category = (ClusteringItem)categories.get(getCategoryId());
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
     * @param categoryId the category id to set
     */
    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @return the category description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the category name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the category name to set
     */
    public void setName(String name) {
        this.name = name;
    }
	/**
	 * @return Returns the planeHierarchy.
	 */
	public boolean isPlaneHierarchy() {
		return planeHierarchy;
	}

	/**
	 * @param planeHierarchy The planeHierarchy to set.
	 */
	public void setPlaneHierarchy(boolean planeHierarchy) {
		this.planeHierarchy = planeHierarchy;
	}

	/**
	 * @return the refreshTreeView
	 */
	public boolean isRefreshTreeView() {
		return refreshTreeView;
	}

	/**
	 * @param refreshTreeView the refreshTreeView to set
	 */
	public void setRefreshTreeView(boolean refreshTreeView) {
		this.refreshTreeView = refreshTreeView;
	}
}
