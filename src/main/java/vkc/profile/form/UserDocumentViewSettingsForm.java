package vkc.profile.form;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCDocumentViewFieldSerializer;
import vkc.exception.DBException;
import vkc.view.bean.DocumentViewSettings;
import vkc.view.form.DynaForm;

/**
 * VKC Document Manager, Form bean for the document view settings of the user profile.
 */
public final class UserDocumentViewSettingsForm extends DynaForm {

	/**
	 * The storage for the user document view settings.
	 */
	private DocumentViewSettings settings = null;

	/**
	 * An HashMap that stores all the default fields for version view.
	 */
	private HashMap defaultFields = null;
	
	
	
	/**
	 * Specifies the type of the selected document view(fullview, defaultview or userview).
	 */
	private String documentViewType = "defaultview";
	
	/*
	 * Flags for the document view fields.
	 */
	private boolean fileName = false;
	private boolean fileFormat = false;
	private boolean fileSize = false;
	
	private boolean classType = false;
	private boolean statusType = false;
	
	private boolean versionNo = false;
	private boolean versionLabel = false;
	private boolean versionDescr = false;
	
	private boolean expires = false;
	private boolean published = false;
	
	private boolean author = false;
	private boolean creationDate = false;
	private boolean publisher = false;
	
	private boolean accessCount = false;
	private boolean lastAccessed = false;
	
	private boolean keywords = false;
	private boolean description = false;
	private boolean additionalFormats = false;
	
	private boolean dynaAttributes = false;
	private boolean addAttributes = false;
	

	/**
	 * @see vkc.view.form.DynaForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping map, HttpServletRequest req) {

		super.reset(map,req);

		// reset the cached data and the document view type
		defaultFields = null;
		settings = null;
		documentViewType = "defaultview";
	}

	/**
	 * @see vkc.view.form.DynaForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public ActionErrors validate(ActionMapping map, HttpServletRequest req) {

		ActionErrors errors = new ActionErrors();


		setFileName(req.getParameter("fileName") != null);
		setFileFormat(req.getParameter("fileFormat") != null);
		setFileSize(req.getParameter("fileSize") != null);
		
		setClassType(req.getParameter("classType") != null);
		setStatusType(req.getParameter("statusType") != null);
		
		setVersionNo(req.getParameter("versionNo") != null);
		setVersionLabel(req.getParameter("versionLabel") != null);
		setVersionDescr(req.getParameter("versionDescr") != null);
		
		setExpires(req.getParameter("expires") != null);
		setPublished(req.getParameter("published") != null);
		
		setAuthor(req.getParameter("author") != null);
		setCreationDate(req.getParameter("creationDate") != null);
		setPublisher(req.getParameter("publisher") != null);
		
		setAccessCount(req.getParameter("accessCount") != null);
		setLastAccessed(req.getParameter("lastAccessed") != null);
		
		setKeywords(req.getParameter("keywords") != null);
		setDescription(req.getParameter("description") != null);
		setAdditionalFormats(req.getParameter("additionalFormats") != null);
		
		setDynaAttributes(req.getParameter("dynaAttributes") != null);
		setAddAttributes(req.getParameter("addAttributes") != null);

		initializeForm(req);

		return errors;
	}
	
	// ==========================================================
	
	/**
	 * Returns true if the form must be initialized.
	 * @param req
	 */
	private boolean init(HttpServletRequest req) {
		
		String ini = req.getParameter("initialize");
		
		return (ini != null);
	}
	
	/**
	 * Initializes the Form values and retrieves them from the database, if
	 * they exist.
	 * @param req
	 */
	private void initializeForm(HttpServletRequest req) {
		if (init(req)) {
			
			DocumentViewSettings settings = new DocumentViewSettings();
			
			try {
				settings = getSettings();
				
				if (settings.isDefaultViewSetting()) {
					setDocumentViewType("defaultview");
					settings = settings.getDefaultviewDocumentViewSettings();
				} else {
					setDocumentViewType("userview");
				}
				
				setFields(settings);

			} catch (DBException e) {
				// fall back to a userview
				setDocumentViewType("userview");
				setFields(settings);
			}
		}
	}

	/**
	 * Sets the field flags of this form from the specified settings.
	 */
	public void setFields(DocumentViewSettings s) {
		
		setFileName(s.isFileName());
		setFileFormat(s.isFileFormat());
		setFileSize(s.isFileSize());
		
		setClassType(s.isClassType());
		setStatusType(s.isStatusType());
		
		setVersionNo(s.isVersionNo());
		setVersionLabel(s.isVersionLabel());
		setVersionDescr(s.isVersionDescr());
		
		setExpires(s.isExpires());
		setPublished(s.isPublished());
		
		setAuthor(s.isAuthor());
		setCreationDate(s.isCreationDate());
		setPublisher(s.isPublisher());
		
		setAccessCount(s.isAccessCount());
		setLastAccessed(s.isLastAccessed());
		
		setKeywords(s.isKeywords());
		setDescription(s.isDescription());
		setAdditionalFormats(s.isAdditionalFormats());
		
		setDynaAttributes(s.isDynaAttributes());
		setAddAttributes(s.isAddAttributes());
	}

	// --------------------------------------------------------
	
	/**
	 * Retrieves the document view settings from the database, if there are some.
	 * @return the settings.
	 * @exception DBException
	 */
	public DocumentViewSettings getSettings() throws DBException {		

		if (settings == null) {

			settings = VKCDocumentViewFieldSerializer.retrieveDocumentViewSettings(getUser().getUserId());
		}

		return settings;
	}
	
	/**
	 * Sets the document view settings to the specified parameter.
	 * @param s the document view settings to set.
	 */
	public void setSettings(DocumentViewSettings s) {
		
		settings = s;
	}

	/*
	 * ------------------------------------------------------------------
	 * Accessor/Mutator methods - Document View Fields
	 * ------------------------------------------------------------------
	 */
	/**
	 * @return Returns the accessCount.
	 */
	public boolean isAccessCount() {
		return accessCount;
	}
	/**
	 * @return Returns the addAttributes.
	 */
	public boolean isAddAttributes() {
		return addAttributes;
	}
	/**
	 * @return Returns the additionalFormats.
	 */
	public boolean isAdditionalFormats() {
		return additionalFormats;
	}
	/**
	 * @return Returns the author.
	 */
	public boolean isAuthor() {
		return author;
	}
	/**
	 * @return Returns the classType.
	 */
	public boolean isClassType() {
		return classType;
	}
	/**
	 * @return Returns the creationDate.
	 */
	public boolean isCreationDate() {
		return creationDate;
	}
	/**
	 * @return Returns the description.
	 */
	public boolean isDescription() {
		return description;
	}
	/**
	 * @return Returns the dynaAttributes.
	 */
	public boolean isDynaAttributes() {
		return dynaAttributes;
	}
	/**
	 * @return Returns the expires.
	 */
	public boolean isExpires() {
		return expires;
	}
	/**
	 * @return Returns the fileFormat.
	 */
	public boolean isFileFormat() {
		return fileFormat;
	}
	/**
	 * @return Returns the fileName.
	 */
	public boolean isFileName() {
		return fileName;
	}
	/**
	 * @return Returns the fileSize.
	 */
	public boolean isFileSize() {
		return fileSize;
	}
	/**
	 * @return Returns the keywords.
	 */
	public boolean isKeywords() {
		return keywords;
	}
	/**
	 * @return Returns the lastAccessed.
	 */
	public boolean isLastAccessed() {
		return lastAccessed;
	}
	/**
	 * @return Returns the published.
	 */
	public boolean isPublished() {
		return published;
	}
	/**
	 * @return Returns the publisher.
	 */
	public boolean isPublisher() {
		return publisher;
	}
	/**
	 * @return Returns the statusType.
	 */
	public boolean isStatusType() {
		return statusType;
	}
	/**
	 * @return Returns the versionDescr.
	 */
	public boolean isVersionDescr() {
		return versionDescr;
	}
	/**
	 * @return Returns the versionLabel.
	 */
	public boolean isVersionLabel() {
		return versionLabel;
	}
	/**
	 * @return Returns the versionNo.
	 */
	public boolean isVersionNo() {
		return versionNo;
	}
	/**
	 * @param accessCount The accessCount to set.
	 */
	public void setAccessCount(boolean accessCount) {
		this.accessCount = accessCount;
	}
	/**
	 * @param addAttributes The addAttributes to set.
	 */
	public void setAddAttributes(boolean addAttributes) {
		this.addAttributes = addAttributes;
	}
	/**
	 * @param additionalFormats The additionalFormats to set.
	 */
	public void setAdditionalFormats(boolean additionalFormats) {
		this.additionalFormats = additionalFormats;
	}
	/**
	 * @param author The author to set.
	 */
	public void setAuthor(boolean author) {
		this.author = author;
	}
	/**
	 * @param classType The classType to set.
	 */
	public void setClassType(boolean classType) {
		this.classType = classType;
	}
	/**
	 * @param creationDate The creationDate to set.
	 */
	public void setCreationDate(boolean creationDate) {
		this.creationDate = creationDate;
	}
	/**
	 * @param description The description to set.
	 */
	public void setDescription(boolean description) {
		this.description = description;
	}
	/**
	 * @param dynaAttributes The dynaAttributes to set.
	 */
	public void setDynaAttributes(boolean dynaAttributes) {
		this.dynaAttributes = dynaAttributes;
	}
	/**
	 * @param expires The expires to set.
	 */
	public void setExpires(boolean expires) {
		this.expires = expires;
	}
	/**
	 * @param fileFormat The fileFormat to set.
	 */
	public void setFileFormat(boolean fileFormat) {
		this.fileFormat = fileFormat;
	}
	/**
	 * @param fileName The fileName to set.
	 */
	public void setFileName(boolean fileName) {
		this.fileName = fileName;
	}
	/**
	 * @param fileSize The fileSize to set.
	 */
	public void setFileSize(boolean fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * @param keywords The keywords to set.
	 */
	public void setKeywords(boolean keywords) {
		this.keywords = keywords;
	}
	/**
	 * @param lastAccessed The lastAccessed to set.
	 */
	public void setLastAccessed(boolean lastAccessed) {
		this.lastAccessed = lastAccessed;
	}
	/**
	 * @param published The published to set.
	 */
	public void setPublished(boolean published) {
		this.published = published;
	}
	/**
	 * @param publisher The publisher to set.
	 */
	public void setPublisher(boolean publisher) {
		this.publisher = publisher;
	}
	/**
	 * @param statusType The statusType to set.
	 */
	public void setStatusType(boolean statusType) {
		this.statusType = statusType;
	}
	/**
	 * @param versionDescr The versionDescr to set.
	 */
	public void setVersionDescr(boolean versionDescr) {
		this.versionDescr = versionDescr;
	}
	/**
	 * @param versionLabel The versionLabel to set.
	 */
	public void setVersionLabel(boolean versionLabel) {
		this.versionLabel = versionLabel;
	}
	/**
	 * @param versionNo The versionNo to set.
	 */
	public void setVersionNo(boolean versionNo) {
		this.versionNo = versionNo;
	}
	/**
	 * Returns a HashMap containing all the default view fields.
	 * @return the hashmap.
	 * @throws DBException
	 */
	public HashMap getDefaultFields() throws DBException {
		
		if (defaultFields == null) {
			defaultFields = VKCDocumentViewFieldSerializer.getAllDefaultDocumentViewFields();	
		}
		return defaultFields;
	}
	
	/**
	 * Returns a default field with the specified id.
	 * @param key the id of the field.
	 * @return the default field, or null if none exists for the key.
	 * @throws DBException
	 */
	public Object getDefaultField(String key) throws DBException {
		return getDefaultFields().get(key);
	}
	
	/**
	 * Returns a string defining the type of the document view (defaultview, fullview or userview).
	 * @return a string with the document view type.
	 */
	public String getDocumentViewType() {
		return documentViewType;
	}
	
	/**
	 * Sets the string that defines the type for the document view.
	 * @param documentViewType The String to set.
	 */
	public void setDocumentViewType(String documentViewType) {
		this.documentViewType = documentViewType;
	}
	
	/**
	 * @return true if the document view type is set to fullview.
	 */
	public boolean isFullViewType() {
		return getDocumentViewType().equals("fullview");
	}
	
	/**
	 * @return true if the document view type is set to defaultview.
	 */
	public boolean isDefaultViewType() {
		return getDocumentViewType().equals("defaultview");
	}
	/**
	 * @return true if the document view type is set to userview.
	 */
	public boolean isUserViewType() {
		return getDocumentViewType().equals("userview");
	}
}
