package vkc.view.form;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;

/**
 * ClusterDocumentViewForm class is the ActionForm class for viewing a clustered document
 */
public class ClusterDocumentViewForm extends DynaForm {

	private Integer documentId = null;
	private VKCDocument document = null;
	private Integer selectedId = null;
	private Integer[] showDocumentDetails = new Integer [0]; 

	/**
	 * Reset all fields to default values.
	 */
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		super.reset(mapping, request);
		documentId = null;
		document = null;
		selectedId = null;	
		showDocumentDetails = new Integer [0]; 
	}

    public ActionErrors validate(ActionMapping actionmapping, HttpServletRequest request) {
        
		ActionErrors actionerrors = new ActionErrors();
		return actionerrors;
        
	}
    
    /**
     * @return the document
     */
    public VKCDocument getDocument() {
    	try {
	        if (document == null) {
	            document = VKCDocumentSerializer.retrieveDocument(getDocumentId());
	        }
    	} catch (DBException dbe) {
    		return null;
    	}
        return document;
    }

    /**
     * @return the document id
     */
    public Integer getDocumentId() {
        return documentId;
    }

    /**
     * @param documentId the document id to set
     */
    public void setDocumentId(Integer documentId) {
        this.documentId = documentId;
    }

    /**
     * @return the selected id
     */
    public Integer getSelectedId() {
        return selectedId;
    }

    /**
     * @param selectedId the selected id to set
     */
    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }

	/**
	 * @return Returns the showDocumentDetails.
	 */
	public Integer[] getShowDocumentDetails() {
		return showDocumentDetails;
	}

	/**
	 * @param showDocumentDetails The showDocumentDetails to set.
	 */
	public void setShowDocumentDetails(Integer[] showDocumentDetails) {
		this.showDocumentDetails = showDocumentDetails;
	}
	
	public boolean getShowDocDetails(int docId) {
		List listShowDetails = Arrays.asList(getShowDocumentDetails()); 
		return listShowDetails.contains(new Integer(docId));
	}
}
