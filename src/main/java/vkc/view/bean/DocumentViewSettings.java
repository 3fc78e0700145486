/*
 * Records, as twenty boolean flags that all start false, which fields a document view shows. Flags
 * are switched individually through the setters, or in bulk by setDocViewElements, which turns on
 * each flag whose name appears as a key in a map. getDocumentViewFields goes the other way and
 * builds a map from the set flags, taking each value from VKCDocumentViewFieldSerializer's full
 * field map under the same key. getFullviewDocumentViewSettings and
 * getDefaultviewDocumentViewSettings build fresh beans from scratch, and isDefaultViewSetting
 * checks this bean against the serializer's default field map. The paired OR getters merge two
 * flags into one test.
 */
package vkc.view.bean;

import java.io.Serializable;
import java.util.HashMap;

import vkc.db.serializer.VKCDocumentViewFieldSerializer;
import vkc.exception.DBException;

/**
 * Bean saves the settings for a document view 
 */
public final class DocumentViewSettings implements Serializable
{	
	/**
	 * Each flag's string key in the map-based methods below is spelled exactly like the field
	 * name, so adding a flag means adding a matching branch to getDocumentViewFields,
	 * setDocViewElements, getDefaultviewDocumentViewSettings, isDefaultViewSetting and
	 * getFullviewDocumentViewSettings.
	 */
	private boolean fileName			= false;
	private boolean fileFormat			= false;
    private boolean fileSize            = false;
	private boolean classType			= false;
	private boolean statusType			= false;
	private boolean versionNo			= false;
	private boolean versionLabel		= false;
	private boolean versionDescr		= false;
	private boolean creationDate		= false;
	private boolean expires				= false;
	private boolean published			= false;
    private boolean author              = false; 
    private boolean publisher			= false;
	private boolean accessCount			= false;
	private boolean lastAccessed		= false;
	private boolean keywords			= false;
	private boolean description			= false;
	private boolean additionalFormats   = false;	
	private boolean dynaAttributes		= false;
	private boolean addAttributes       = false;
	
	public boolean isAccessCount()
    {
        return accessCount;
    }
	/**
	 * True when at least one of the two flags is set, e.g. accessCount false and lastAccessed true
	 * gives true; the other OR getters below follow the same pattern for their own pair.
	 */
	public boolean isAccessCountORLastAccessed()
	{
		return isAccessCount() || isLastAccessed();
	}	
	public boolean isAddAttributes()
	{
		return addAttributes;
	}
    public boolean isAdditionalFormats()
    {
        return additionalFormats;
    }
    public boolean isAuthor()
    {
        return author;
    }
    public boolean isClassType()
    {
        return classType;
    }
    public boolean isClassTypeORFileSize()
    {
        return isClassType() || isFileSize();
    }    
    public boolean isDescription()
    {
        return description;
    }
    public boolean isDynaAttributes()
    {
        return dynaAttributes;
    }
    public boolean isCreationDate()
    {
        return creationDate;
    } 
    public boolean isCreationDateORPublisher()
    {
    	return isCreationDate() || isPublisher();
    }
    public boolean isExpires()
    {
        return expires;
    }
    public boolean isFileFormat()
    {
        return fileFormat;
    }
    public boolean isFileName()
    {
        return fileName;
    }
    public boolean isFileNameORFileFormat()
    {
    	return isFileName() || isFileFormat();
    }
    public boolean isFileSize()
    {
        return fileSize;
    }
    public boolean isKeywords()
    {
        return keywords;
    }
    public boolean isLastAccessed()
    {
        return lastAccessed;
    }
    public boolean isPublished()
    {
        return published;
    }
    public boolean isPublishedORAuthor()
    {
    	return isPublished() || isAuthor();
    }
    public boolean isPublisher()
    {
        return publisher;
    }
    public boolean isStatusType()
    {
        return statusType;
    }
    public boolean isVersionDescr()
    {
        return versionDescr;
    }
    public boolean isVersionLabel()
    {
        return versionLabel;
    }
    public boolean isVersionNo()
    {
        return versionNo;        
    }
    
    public boolean isVersionDescrORExpires()
    {
    	return isVersionDescr() || isExpires();
    }
    
    public boolean isVersionNoORVersionLabel()
    {
    	return isVersionNo() || isVersionLabel();
    }
    
    
	/**
	 * The setters only store the value; none of them reads or changes any other flag, so a pair
	 * getter such as isPublishedORAuthor changes whenever either of its two flags does.
	 */
	public void setAccessCount(boolean accessCount)
    {
        this.accessCount = accessCount;
    }
	public void setAddAttributes(boolean addAttributes)
	{
		this.addAttributes = addAttributes; 
	}
    public void setAdditionalFormats(boolean additionalFormats)
    {
        this.additionalFormats = additionalFormats;
    }
    public void setAuthor(boolean author)
    {
        this.author = author;
    }
    public void setDescription(boolean description)
    {
        this.description = description;
    }
    public void setDynaAttributes(boolean dynaAttributes)
    {
        this.dynaAttributes = dynaAttributes;
    }
    public void setCreationDate(boolean creationDate)
    {
        this.creationDate = creationDate;
    }
    public void setExpires(boolean expires)
    {
        this.expires = expires;
    }
    public void setKeywords(boolean keywords)
    {
        this.keywords = keywords;
    }
    public void setLastAccessed(boolean lastAccessed)
    {
        this.lastAccessed = lastAccessed;
    }
    public void setPublished(boolean published)
    {
        this.published = published;
    }
    public void setPublisher(boolean publisher)
    {
        this.publisher = publisher;
    }
    public void setVersionDescr(boolean versionDescr)
    {
        this.versionDescr = versionDescr;
    }
    public void setVersionLabel(boolean versionLabel)
    {
        this.versionLabel = versionLabel;
    }
    public void setVersionNo(boolean versionNo)
    {
        this.versionNo = versionNo;
    }
    
    /** 
     * Returns a hashmap with the document view fields that are set in this bean
     * 
     * @throws DBException
     * 			if an error occurred on retrieving the document view fields
     */
    public HashMap getDocumentViewFields() throws DBException
    {
    	// Full lookup of every known field, keyed by the same names as the flags; the serializer
    	// call may throw DBException, in which case no map is returned.
    	HashMap fields = VKCDocumentViewFieldSerializer.getAllDocumentViewFields();
    	// Only set flags add a key, so a bean with every flag false yields an empty map, and with
    	// fileName and author set the result has exactly those two keys.
    	HashMap elements = new HashMap();
    	
    	if (isFileName())
    	{
    		// If the full map has no entry for the key, HashMap.get returns null and null is
    		// stored, so the key is still present in the result.
    		elements.put("fileName", fields.get("fileName"));
    	}
    	if (isFileFormat())
    	{
    		elements.put("fileFormat", fields.get("fileFormat"));
    	}
        if (isFileSize())
        {
            elements.put("fileSize", fields.get("fileSize"));
        }
    	if (isClassType())
    	{
    		elements.put("classType", fields.get("classType"));
    	}
    	if (isStatusType())
    	{
    		elements.put("statusType", fields.get("statusType"));
    	}
    	if (isVersionNo())
    	{
    		elements.put("versionNo", fields.get("versionNo"));
    	}
    	if (isVersionLabel())
    	{
    		elements.put("versionLabel", fields.get("versionLabel"));
    	}
    	if (isVersionDescr())
    	{
    		elements.put("versionDescr", fields.get("versionDescr"));
    	}
    	if (isExpires())
    	{
    		elements.put("expires", fields.get("expires"));
    	}
    	if (isPublished())
    	{
    		elements.put("published", fields.get("published"));
    	}
    	if (isAuthor())
    	{
    		elements.put("author", fields.get("author"));
    	}
        if (isCreationDate())
        {
            elements.put("creationDate", fields.get("creationDate"));
        }
    	if (isPublisher())
    	{
    		elements.put("publisher", fields.get("publisher"));
    	}
    	if (isAccessCount())
    	{
    		elements.put("accessCount", fields.get("accessCount"));
    	}
    	if (isLastAccessed())
    	{
    		elements.put("lastAccessed", fields.get("lastAccessed"));
    	}
    	if (isKeywords())
    	{
    		elements.put("keywords", fields.get("keywords"));
    	}
    	if (isDescription())
    	{
    		elements.put("description", fields.get("description"));
    	}
    	if (isAdditionalFormats())
    	{
    		elements.put("additionalFormats", fields.get("additionalFormats"));
    	}    	
    	if (isDynaAttributes())
    	{
    		elements.put("dynaAttributes", fields.get("dynaAttributes"));
    	}
    	if (isAddAttributes())
    	{
    		elements.put("addAttributes", fields.get("addAttributes"));
    	}
    	// A new map is built on every call, so changing the returned map does not touch this bean.
    	return elements;
    }
    
    /**
     * Sets the booleans for all elements whose keys are contained in the given
     * HashMap. An empty map is replaced by the default document view fields.
     * 
     * @param elements
     * 			contains the elements as key in a map which will be set as the new document view
     * 
     * @throws DBException
     * 			if an error occurred on retrieving the document view fields
     */
    public void setDocViewElements(HashMap elements) throws DBException
    {
    	// Calling this with null throws NullPointerException here, since isEmpty is called before
    	// any other check.
    	if (elements.isEmpty())
    	{
    		// Reassigning the parameter swaps in the serializer's default map for the rest of this
    		// method; the caller's empty map is left as it is.
    		elements = VKCDocumentViewFieldSerializer.getAllDefaultDocumentViewFields();
    	}
    	
    	// Only keys matter, and values are never read; flags are only ever turned on, so a flag
    	// already true stays true even if its key is absent, e.g. a bean with keywords set given a
    	// map holding only fileName ends with both set.
    	if (elements.containsKey("fileName"))
    	{
    		this.setFileName(true);
    	}
    	if (elements.containsKey("fileFormat"))
    	{
    		this.setFileFormat(true);
    	}
        if (elements.containsKey("fileSize"))
        {
            this.setFileSize(true);
        }
    	if (elements.containsKey("classType"))
    	{
    		this.setClassType(true);
    	}
    	if (elements.containsKey("statusType"))
    	{
    		this.setStatusType(true);
    	}
    	if (elements.containsKey("versionNo"))
    	{
    		this.setVersionNo(true);
    	}
    	if (elements.containsKey("versionLabel"))
    	{
    		this.setVersionLabel(true);
    	}
    	if (elements.containsKey("versionDescr"))
    	{
    		this.setVersionDescr(true);
    	}
    	if (elements.containsKey("expires"))
    	{
    		this.setExpires(true);
    	}
    	if (elements.containsKey("published"))
    	{
    		this.setPublished(true);
    	}
    	if (elements.containsKey("author"))
    	{
    		this.setAuthor(true);
    	}
    	if (elements.containsKey("creationDate"))
    	{
    		this.setCreationDate(true);
    	}
    	if (elements.containsKey("publisher"))
    	{
    		this.setPublisher(true);
    	}
    	if (elements.containsKey("accessCount"))
    	{
    		this.setAccessCount(true);
    	}
    	if (elements.containsKey("lastAccessed"))
    	{
    		this.setLastAccessed(true);
    	}
    	if (elements.containsKey("keywords"))
    	{
    		this.setKeywords(true);
    	}
    	if (elements.containsKey("description"))
    	{
    		this.setDescription(true);
    	}
    	if (elements.containsKey("additionalFormats"))
    	{
    		this.setAdditionalFormats(true);
    	}    	
    	if (elements.containsKey("dynaAttributes"))
    	{
    		this.setDynaAttributes(true);
    	}
    	if (elements.containsKey("addAttributes"))
    	{
    		// No flag is cleared here, so to replace a view rather than merge into it the caller
    		// needs a bean whose flags are all false.
    		this.setAddAttributes(true);
    	} 
    }
    
    /**
     * Returns the full document view setting object
     */
    public DocumentViewSettings getFullviewDocumentViewSettings()
    {
        // Builds a separate bean and sets all twenty flags on it; this instance is neither read
        // nor changed.
        DocumentViewSettings view = new DocumentViewSettings();
        
        view.setFileName(true);
        view.setFileFormat(true);
        view.setFileSize(true);
        view.setClassType(true);
        view.setStatusType(true);
        view.setVersionNo(true);
        view.setVersionLabel(true);
        view.setVersionDescr(true);
        view.setExpires(true);
        view.setPublished(true);
        view.setAuthor(true);
        view.setCreationDate(true);
        view.setPublisher(true);
        view.setAccessCount(true);
        view.setLastAccessed(true);
        view.setKeywords(true);
        view.setDescription(true);
        view.setAdditionalFormats(true);
        view.setDynaAttributes(true);
        view.setAddAttributes(true);
        
        // The result matches what setDocViewElements would produce from a map holding all twenty
        // keys.
        return view;
    }
    
    /**
     * Returns the default document view setting object
     */    
    public DocumentViewSettings getDefaultviewDocumentViewSettings() throws DBException
    {
        // Builds a separate bean, so this instance is left untouched; each flag ends up true
        // exactly when the default map contains its key.
        DocumentViewSettings view = new DocumentViewSettings();
        // May throw DBException, in which case no bean is returned.
        HashMap elements = VKCDocumentViewFieldSerializer.getAllDefaultDocumentViewFields();
        
        if (elements.containsKey("fileName"))
        {
            view.setFileName(true);
        }
        else
        {
            // Setting false explicitly gives the same value a new bean already starts with, so
            // each flag's result depends only on the default map.
            view.setFileName(false);
        }
        if (elements.containsKey("fileFormat"))
        {
            view.setFileFormat(true);
        }
        else
        {
            view.setFileFormat(false);
        }
        if (elements.containsKey("fileSize"))
        {
            view.setFileSize(true);
        }
        else
        {
            view.setFileSize(false);
        }
        if (elements.containsKey("classType"))
        {
            view.setClassType(true);
        }
        else
        {
            view.setClassType(false);
        }
        if (elements.containsKey("statusType"))
        {
            view.setStatusType(true);
        }
        else
        {
            view.setStatusType(false);
        }
        if (elements.containsKey("versionNo"))
        {
            view.setVersionNo(true);
        }
        else
        {
            view.setVersionNo(false);
        }
        if (elements.containsKey("versionLabel"))
        {
            view.setVersionLabel(true);
        }
        else
        {
            view.setVersionLabel(false);
        }
        if (elements.containsKey("versionDescr"))
        {
            view.setVersionDescr(true);
        }
        else
        {
            view.setVersionDescr(false);
        }
        if (elements.containsKey("expires"))
        {
            view.setExpires(true);
        }
        else
        {
            view.setExpires(false);
        }
        if (elements.containsKey("published"))
        {
            view.setPublished(true);
        }
        else
        {
            view.setPublished(false);
        }
        if (elements.containsKey("author"))
        {
            view.setAuthor(true);
        }
        else
        {
            view.setAuthor(false);
        }
        if (elements.containsKey("creationDate"))
        {
            view.setCreationDate(true);
        }
        else
        {
            view.setCreationDate(false);
        }        
        if (elements.containsKey("publisher"))
        {
            view.setPublisher(true);
        }
        else
        {
            view.setPublisher(false);
        }
        if (elements.containsKey("accessCount"))
        {
            view.setAccessCount(true);
        }
        else
        {
            view.setAccessCount(false);
        }
        if (elements.containsKey("lastAccessed"))
        {
            view.setLastAccessed(true);
        }
        else
        {
            view.setLastAccessed(false);
        }
        if (elements.containsKey("keywords"))
        {
            view.setKeywords(true);
        }
        else
        {
            view.setKeywords(false);
        }
        if (elements.containsKey("description"))
        {
            view.setDescription(true);
        }
        else
        {
            view.setDescription(false);
        }
        if (elements.containsKey("additionalFormats"))
        {
            view.setAdditionalFormats(true);
        }
        else
        {
            view.setAdditionalFormats(false);
        }         
        if (elements.containsKey("dynaAttributes"))
        {
            view.setDynaAttributes(true);
        }
        else
        {
            view.setDynaAttributes(false);
        }
        if (elements.containsKey("addAttributes"))
        {
            view.setAddAttributes(true);
        }
        else
        {
            view.setAddAttributes(false);
        }

        // For a default map of fileName and author, the returned bean has just those two flags set
        // and the other eighteen false.
        return view;
    }
        
    /**
     * Returns true if a view configuration without extra configured fields is stored in this bean
     */
    public boolean isDefaultViewSetting() throws DBException
    {
        // The bean counts as default when no set flag lies outside the default field map; flags
        // that are off never cause false.
        HashMap elements = VKCDocumentViewFieldSerializer.getAllDefaultDocumentViewFields();

        // Each check fails only for a flag that is on while its key is missing from the defaults,
        // e.g. with defaults fileName and author, a bean with only fileName set passes, while one
        // with keywords set returns false here at the keywords check.
        if ( !elements.containsKey("fileName") && isFileName())
        {
            return false;
        }
        if ( !elements.containsKey("fileFormat") && isFileFormat())
        {
            return false;
        }
        if ( !elements.containsKey("fileSize") && isFileSize())
        {
            return false;
        }
        if ( !elements.containsKey("classType") && isClassType())
        {
            return false;
        }
        if ( !elements.containsKey("statusType") && isStatusType())
        {
            return false;
        }
        if ( !elements.containsKey("versionNo") && isVersionNo())
        {
            return false;
        }
        if ( !elements.containsKey("versionLabel") && isVersionLabel())
        {
            return false;
        }
        if ( !elements.containsKey("versionDescr") && isVersionDescr())
        {
            return false;
        }
        if ( !elements.containsKey("expires") && isExpires())
        {
            return false;
        }
        if ( !elements.containsKey("published") && isPublished())
        {
            return false;
        }
        if ( !elements.containsKey("author") && isAuthor())
        {
            return false;
        }
        if ( !elements.containsKey("creationDate") && isCreationDate())
        {
            return false;
        }        
        if ( !elements.containsKey("publisher") && isPublisher())
        {
            return false;
        }
        if ( !elements.containsKey("accessCount") && isAccessCount())
        {
            return false;
        }
        if ( !elements.containsKey("lastAccessed") && isLastAccessed())
        {
            return false;
        }
        if ( !elements.containsKey("keywords") && isKeywords())
        {
            return false;
        }
        if ( !elements.containsKey("description") && isDescription())
        {
            return false;
        }
        if ( !elements.containsKey("additionalFormats") && isAdditionalFormats())
        {
            return false;
        }       
        if ( !elements.containsKey("dynaAttributes") && isDynaAttributes())
        {
            return false;
        }
        if ( !elements.containsKey("addAttributes") && isAddAttributes())
        {
            return false;
        }        
        
        // Reached only when every set flag has its key in the default map, so a bean with fewer
        // fields than the defaults, or none at all, also returns true.
        return true;
    }    
    
	/**
	 * Setters for the flags classType, fileFormat, fileName, fileSize and statusType are placed
	 * here; setDocViewElements and the two view builders call them like the others.
	 */
	public void setClassType(boolean classType)
	{
		this.classType = classType;
	}
	public void setFileFormat(boolean fileFormat)
	{
		this.fileFormat = fileFormat;
	}
	public void setFileName(boolean fileName)
	{
		this.fileName = fileName;
	}
    public void setFileSize(boolean fileSize)
    {
        this.fileSize = fileSize;
    }
	public void setStatusType(boolean statusType)
	{
		this.statusType = statusType;
	}
}
