package vkc.view.form;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCDocumentClassSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentStatusSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.DocumentUtils;
import vkc.util.StringUtils;
import vkc.view.PageId;
import vkc.view.WebShare;

public class EditDocumentForm extends BasicActionForm
{
	public static final int ACTION_EDIT_DOCUMENT = 0;
	public static final int ACTION_EDIT_LINK = 1;
	public static final int ACTION_EDIT_NOTE = 2;
	private boolean autoTitle = true;
	private boolean autoDescription = true;
	private boolean autoKeyword = true;
	private HashMap addDocAttributes = new HashMap();
	private HashMap allAddDocAttributes = null;
	private Integer documentClassId = null;
	private Integer documentId = null;
	private Integer documentStatus = null;
	private Integer selectedIndex = new Integer(-1);
	private Integer sourcePageId = PageId.CATEGORY_VIEW;
	private Integer subTargetId = null;
	private Integer targetId = null;
	private List dynaAttributes = new ArrayList();
	private String documentAuthorName = "";
	private String documentDescription = "";
	private String documentKeywords = "";
	private String documentTitle = "";
	private String expirationDate = "";
	private String publishingDate = "";
	private String creationDate = "";
	private String versionDescription = "";
	private String versionLow = "";
	private String versionHigh = "";
	private VKCCategory documentCategory = null;
	private VKCDocument document = null;

  public EditDocumentForm()
  {
  }
  
  /**
   * Reset method.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request)
  {
  	super.reset(mapping,request);
  	this.autoTitle = false;
  	this.autoDescription = false;
  	this.autoKeyword = false;
  	this.addDocAttributes = new HashMap();
  	this.allAddDocAttributes = null;
  	this.documentClassId = null;
  	this.documentId = null;
  	this.documentStatus = null;
  	this.selectedIndex = new Integer(-1);
  	this.sourcePageId = PageId.CATEGORY_VIEW;
  	this.subTargetId = null;
  	this.targetId = null;
  	this.dynaAttributes = new ArrayList();
  	this.documentAuthorName = "";
  	this.documentDescription = "";
  	this.documentKeywords = "";
  	this.documentTitle = "";
  	this.expirationDate = "";
  	this.publishingDate = "";
  	this.creationDate = "";
  	this.versionDescription = "";
  	this.versionLow = "";
  	this.versionHigh = "";
  	this.documentCategory = null;
  	this.document = null;
  }

	/**
	 * Validation method.
	 * 
	 * @param mapping
	 * @param request
	 * @return
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();
		
		try
		{
			// Synchronize dynamic attributes
			this.synchronizeDynaAttributes(request);
			
			// Synchronize autogenerate properties
			this.setAutoTitle(request.getParameter("autoTitle")!=null);
			this.setAutoDescription(request.getParameter("autoDescription")!=null);
			this.setAutoKeyword(request.getParameter("autoKeyword")!=null);

			// Save document
			if(request.getParameter("action.save")!=null)
			{
				if(!this.isEmpty(this.getCreationDate()) && !this.isParsableDate(this.getCreationDate()))
				{
					errors.add("creationDate", new ActionError("error.creation.date"));
				}
				if(!this.isEmpty(this.getExpirationDate()))
				{
					if(!this.isParsableDate(this.getExpirationDate()))
					{
						errors.add("expirationDate", new ActionError("error.expiration.date"));
					}
					else
					{
						Date expDate = DateUtils.parseDate(this.getExpirationDate());
						Date refDate = new Date(System.currentTimeMillis());
						if (refDate.after(expDate)) {
							errors.add("expirationDate", new ActionError("error.expiration.date.elapsed"));
						}
					}
				}
				if (this.getDocument().getFlag().intValue() == VKCDocument.FLAG_TOBEPUBLISHED.intValue())
				{
					if(!this.isEmpty(this.getPublishingDate()))
					{
						if(!this.isParsableDate(this.getPublishingDate()))
						{
							errors.add("publishingDate", new ActionError("error.publishing.date"));
						}
						else
						{
							Date pubDate = DateUtils.getMaximizedDayTime(DateUtils.parseDate(this.getPublishingDate()));
							Date refDate = DateUtils.getMaximizedDayTime(new Date());
							if (refDate.after(pubDate)) {
								errors.add("publishingDate", new ActionError("error.publishing.date.before.today"));
							}
						}
					}
				}
				if(this.isEmpty(this.getDocumentAuthorName()))
				{
					this.setDocumentAuthorName(this.getUser().getFirstname() + " " + this.getUser().getLastname());
				}
				if(this.isEmpty(this.getDocumentTitle()))
				{
					//we use a non-necessary property name to validate here :
					errors.add("title", new ActionError("error.document.title"));
				}
			    if(!this.isEmpty(this.getVersionHigh()) && !this.isParsableInteger(this.getVersionHigh()))
			    {
			    	errors.add("newDocumentVersionHigh", new ActionError("error.document.version.high"));
			    }
			    if(!this.isEmpty(this.getVersionLow()) && !this.isParsableInteger(this.getVersionLow()))
			    {
			    	errors.add("newDocumentVersionLow", new ActionError("error.document.version.low"));
			    }
				// Check global attributes
			    Iterator it = this.getAllAddDocAttributes().keySet().iterator();
	    	    while(it.hasNext())
	    	    {
	    	    	String key = (String)it.next();
	    	    	VKCAddAttribute attr = (VKCAddAttribute)this.getAllAddDocAttributes().get(key);
	    	    	if(attr.getAllowNull().intValue() == 0 && this.isEmpty((String)this.getAddDocAttributeValue(key)))
	    	    	{
				    	errors.add(key, new ActionError("error.document.globalattribute.violation", attr.getName()));
	    	    	}    	    
	    	    }    				
				// Check dynamic attributes
				List dynaAttrList = this.getDynaAttributes();
				for (int i=0; i<dynaAttrList.size(); i++)
				{
					LabelValueBean dynaAttr = (LabelValueBean)dynaAttrList.get(i);
					if (this.isEmpty(dynaAttr.getLabel()))
					    errors.add("dynaAttributeLabel_" + i, new ActionError("error.document.dynaattribute.name", String.valueOf(i+1)));
				}
				return errors;
			}
			else
			{
				return errors;
			}
		}
		catch(Exception e)
		{
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			errors.add("error", new ActionError("error.general", e.getMessage()));
			return errors;
		}
	}
	
	/**
	 * Return the additional document attributes
	 * 
	 * @return
	 */
	public HashMap getAddDocAttributes()
	{
		return this.addDocAttributes;
	}
	
	/**
	 * Set the additional document attributes
	 * 
	 * @param attributes
	 */
	public void setAddDocAttributes(HashMap attributes)
	{
		this.addDocAttributes = attributes;
	}
	
	/**
	 * Get the value of an additional document attribute
	 * 
	 * @param key
	 * @return
	 */
	public Object getAddDocAttributeValue(String key)
	{
		return this.getAddDocAttributes().get(key);
	}
	
	/**
	 * Set the value of an additional document attribute
	 * 
	 * @param key
	 * @param value
	 */
	public void setAddDocAttributeValue(String key, Object value)
	{
		this.getAddDocAttributes().put(key, value);
	}
	
	/**
	 * Return the keys of the additional document attributes
	 * @return
	 */
	public Set getAddDocAttributeKeys()
	{
		return this.getAddDocAttributes().keySet();
	}
	
	/**
	 * Return false if the additional document attribute does not
	 * allow empty values, otherwise true
	 * 
	 * @param key
	 * @return
	 * @throws DBException
	 */
	public boolean getAddDocAttributeAllowNull(String key) throws DBException
	{
		if(!this.isEmpty(key) && this.getAllAddDocAttributes().containsKey(key))
		{
			Integer allowNull = ((VKCAddAttribute)this.getAllAddDocAttributes().get(key)).getAllowNull();
			if(allowNull != null && allowNull.intValue() == 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Return the add doc attribute name. If it does not exist the key
	 * itself is returned
	 * 
	 * @param key
	 * @return
	 * @throws DBException
	 */
	public String getAddDocAttributeName(String key) throws DBException
	{
		if(!this.isEmpty(key) && this.getAllAddDocAttributes().containsKey(key))
		{
			return ((VKCAddAttribute)this.getAllAddDocAttributes().get(key)).getName();
		}
		return key;
	}

	
	/**
	 * Return all additional document attributes
	 * 
	 * @return
	 * @throws DBException
	 */
  public HashMap getAllAddDocAttributes() throws DBException
  {
  	if(this.allAddDocAttributes == null)
  	{
  		this.allAddDocAttributes = new HashMap();
  		Vector addDocAttr = VKCAddAttributeSerializer.getAllAddDocAttributes();
  		for(int i = 0; i < addDocAttr.size(); i++)
  		{
  			VKCAddAttribute addAttribute = (VKCAddAttribute)addDocAttr.get(i);
  			this.allAddDocAttributes.put("adddocattrId_" + addAttribute.getAttrId(), addAttribute);
  		}
  	}
  	return this.allAddDocAttributes;
  }

  /**
   * Return the document id
   * 
   * @return
   */
  public Integer getDocumentId()
  {
    return this.documentId;
  }
  
  /**
   * Set the document id
   * 
   * @param id
   */
  public void setDocumentId(Integer id)
  {
    this.documentId = id;
    this.document = null;
    this.documentCategory = null;
  }
  
  /**
   * Get the document from the database
   * @return
   * @throws DBException
   */
  public VKCDocument getDocument() throws DBException
  {
  	if(this.document == null)
  		this.document = VKCDocumentSerializer.retrieveDocument(this.getDocumentId());
  	return this.document;
  }
  
  /**
   * Return the first category found among the versions of the document
   * 
   * @return
   * @throws DBException
   */
  public VKCCategory getDocumentCategory() throws DBException
  {
  	if(this.documentCategory == null && this.getDocument()!=null)
  	{
  		List list = DocumentUtils.getDocumentVersions(this.getDocument().getDocumentId());
  		Iterator iter = list.iterator();
  		while(iter.hasNext())
  		{
  			VKCDocument doc = (VKCDocument)iter.next();
  			this.documentCategory = doc.getCategory();
  			if(this.documentCategory!=null)
  				break;
  		}
  	}
  	return this.documentCategory;
  }
  
  /**
   * Set document keywords
   * 
   * @param value
   */
  public void setDocumentKeywords(String value)
  {
    this.documentKeywords = StringUtils.normalize(value);
  }
  
  /**
   * Return document keywords
   * 
   * @return
   */
  public String getDocumentKeywords()
  {
    return this.documentKeywords;
  }
  
  /**
   * Set the expiration date of this document
   * 
   * @param value
   */
  public void setExpirationDate(String value)
  {
    this.expirationDate = StringUtils.normalize(value);
  }
  
  /**
   * Return document expiration date
   * 
   * @return
   */
  public String getExpirationDate()
  {
    return this.expirationDate;
  }
  
  /**
   * Set the publish date of this document
   * 
   * @param value
   */
  public void setPublishingDate(String value)
  {
    this.publishingDate = StringUtils.normalize(value);
  }
  
  /**
   * Return document publishing date
   * 
   * @return
   */
  public String getPublishingDate()
  {
    return this.publishingDate;
  }
  
  public void setCreationDate(String value)
  {
    this.creationDate = StringUtils.normalize(value);
  }
  
  public String getCreationDate()
  {
    return this.creationDate;
  }
  
  public Date getPublishingDateObject()
  {
  	Date result = null,now,p;
  	
  	if(!this.isEmpty(this.getPublishingDate()) && this.isParsableDate(this.getPublishingDate()))
  	{
  		now = DateUtils.getMinimizedDayTime(new Date(System.currentTimeMillis()));
  		p = DateUtils.getMinimizedDayTime(DateUtils.parseDate(this.getPublishingDate()));
  		if (!now.equals(p)){			
			if(now.before(p))
				result = DateUtils.getMinimizedDayTime(DateUtils.parseDate(this.getPublishingDate()));
			else
				result = new Date(System.currentTimeMillis());
		}
		else
			result = new Date(System.currentTimeMillis());
  	}
  	else
  		result = new Date(System.currentTimeMillis());
  			
  	return result;
  }
  
  public boolean getPublishNow()
  {
  	boolean result = false;
  	Date now,p;
  	
  	if(!this.isEmpty(this.getPublishingDate()) && this.isParsableDate(this.getPublishingDate()))
  	{
  		now = DateUtils.getMinimizedDayTime(new Date(System.currentTimeMillis()));
  		p = DateUtils.getMinimizedDayTime(DateUtils.parseDate(this.getPublishingDate()));
  		if (!now.equals(p)){			
			if(now.before(p))
				result = false;
			else
				result = true;
		}	
		else		
			result = true;
  	}
  	else 
  		result = true;
  			
  	return result;
  }
  
  /**
   * Return document version high 
   * 
   * @return
   */
  public String getVersionHigh()
  {
    return this.versionHigh;
  }
  
  /**
   * Set document version high
   * 
   * @param value
   */
  public void setVersionHigh(String value)
  {
    this.versionHigh = StringUtils.normalize(value);
  }
  
  /**
   * Return document version low 
   * 
   * @return
   */
  public String getVersionLow()
  {
    return this.versionLow;
  }
  
  /**
   * Set document version low
   * 
   * @param value
   */
  public void setVersionLow(String value)
  {
    this.versionLow = StringUtils.normalize(value);
  }
  /**
   * Return document version description 
   * 
   * @return
   */
  public String getVersionDescription()
  {
    return this.versionDescription;
  }
  
  /**
   * Set document version description
   * 
   * @param value
   */
  public void setVersionDescription(String value)
  {
    this.versionDescription = StringUtils.normalize(value);

  }
  
  /**
   * Sync parameters to dynamic attribute list
   * @param request
   */
  private void synchronizeDynaAttributes(HttpServletRequest request)
  {
		this.getDynaAttributes().clear();
		int i = 0;
		while(request.getParameter("dynaAttributeLabel_" + i) != null)
		{
			String name = StringUtils.normalize(request.getParameter("dynaAttributeLabel_" + i));
			String value = StringUtils.normalize(request.getParameter("dynaAttributeValue_" + i));
			this.getDynaAttributes().add(new LabelValueBean(name, value));
			i++;
		}
  }
  
  /**
   * Return document status id
   * 
   * @return
   */
  public Integer getDocumentStatus()
  {
    return this.documentStatus;
  }
  
  /**
   * Set document status id
   * 
   * @param status
   */
  public void setDocumentStatus(Integer status)
  {
    this.documentStatus = status;
  }
  
  /**
   * Return all document statis 
   * 
   * @return
   */
  public List getDocumentStati()
  {
    return VKCDocumentStatusSerializer.getDocumentStati();
  }
  
  /**
   * Return all document classes
   * 
   * @return
   */
  public List getDocumentClasses()
  {
    return VKCDocumentClassSerializer.getDocumentClasses();
  }

  /**
   * Return the document class id
   * 
   * @return
   */
  public Integer getDocumentClassId()
  {
    return this.documentClassId;
  }

  /**
   * Set document class id
   * 
   * @param classId
   */
  public void setDocumentClassId(Integer classId)
  {
    this.documentClassId = classId;
  }
  
  /**
   * Return document author name
   * 
   * @return
   */
  public String getDocumentAuthorName()
  {
    return this.documentAuthorName;
  }
  
  /**
   * Set document author name
   * 
   * @param value
   */
  public void setDocumentAuthorName(String value)
  {
    this.documentAuthorName = StringUtils.normalize(value);
  }
  
  /**
   * Return document description
   * 
   * @return
   */
  public String getDocumentDescription()
  {
    return this.documentDescription;
  }
  
  /**
   * Set document description
   * 
   * @param value
   */
  public void setDocumentDescription(String value)
  {
    this.documentDescription = StringUtils.normalize(value);
  }
  
  /**
   * Return document title
   * 
   * @return
   */
  public String getDocumentTitle()
  {
    return this.documentTitle;
  }
  
  /**
   * Set document title
   * 
   * @param value
   */
  public void setDocumentTitle(String value)
  {
    this.documentTitle = StringUtils.normalize(value);
  } 
  
  /**
   * Return the dynamic attributes
   * 
   * @return
   */
  public List getDynaAttributes()
  {
  	return this.dynaAttributes;
  }
  
  /**
   * Set the dynamic attributes
   * 
   * @param list
   */
  public void setDynaAttributes(List list)
  {
  	this.dynaAttributes = list;
  }
  
	public Integer getSelectedIndex()
	{
		return this.selectedIndex;
	}

	public void setSelectedIndex(Integer index)
	{
	  this.selectedIndex = index;
	}
	
	/**
	 * Return the source page id
	 * 
	 * @return
	 */
	public Integer getSourcePageId()
	{
		return this.sourcePageId;
	}
	
	/**
	 * Set the source page id
	 * 
	 * @param pageId
	 */
	public void setSourcePageId(Integer pageId)
	{
		this.sourcePageId = pageId;		
	}	
	
  public Integer getSubTargetId()
  {
  	return this.subTargetId;
  }
  
  public Integer getTargetId()
  {
  	return this.targetId;
  }
  
  public void setSubTargetId(Integer id)
  {
  	this.subTargetId = id;
  }
  
  public void setTargetId(Integer id)
  {
  	this.targetId = id;
  }
  
	public boolean isAutoDescription() {
		return autoDescription;
	}	
	/**
	 * Flag that indicates if the description of the document
	 * must be generated automatically or not.
	 * @param autoDescription
	 */
	public void setAutoDescription(boolean autoDescription) {
		this.autoDescription = autoDescription;
	}	
	/**
	 * Flag that indicates if the keywords of the document
	 * must be generated automatically or not.
	 * @return
	 */
	public boolean isAutoKeyword() {
		return autoKeyword;
	}
	public void setAutoKeyword(boolean autoKeyword) {
		this.autoKeyword = autoKeyword;
	}
	/**
	 * Flag that indicates if the title of the document
	 * must be generated automatically or not.
	 * @return
	 */
	public boolean isAutoTitle() {
		return autoTitle;
	}
	/**
	 * Flag that indicates if the title of the document
	 * must be generated automatically or not.
	 * @param autoTitle
	 */
	public void setAutoTitle(boolean autoTitle) {
		this.autoTitle = autoTitle;
	}	
	/**
	 * Returns true if the functionality of define the document
	 * title is enabled for the admin user.
	 * 
	 * @return
	 */
	public boolean isAdminAutoTitle(){
		if (Integer.parseInt(WebShare.getSysParameterValue("DOCUMENT", "EnableDocumentTitle","1")) != 0)
			return true;
		else 
			return false;
	}
	/**
	 * Returns true if the functionality of define the document
	 * description is enabled for the admin user.
	 * 
	 * @return
	 */
	public boolean isAdminAutoDescription(){
		if (Integer.parseInt(WebShare.getSysParameterValue("DOCUMENT", "EnableDocumentDescription","1")) != 0)
			return true;		
		else 
			return false;
	}
	/**
	 * Returns true if the functionality of define the document
	 * keyword is enabled for the admin user.
	 * 
	 * @return
	 */
	public boolean isAdminAutoKeyword(){
		if (Integer.parseInt(WebShare.getSysParameterValue("DOCUMENT", "EnableDocumentKeyword","1")) != 0)
			return true;		
		else 
			return false;
	}
	   	

}
