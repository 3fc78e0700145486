/*
 * Form backing category creation, including editing of the category's saved search query. It holds
 * the name, description, keywords, permission choice and parent id, values of global additional
 * attributes under keys "addcatattrId_<id>", and free label/value rows. validate first rebuilds
 * those rows from raw request parameters, then runs only the checks that belong to the submit
 * button pressed: dates and query syntax for action.save.searchquery, and name, uniqueness and
 * required attributes for action.create. The parent category and the attribute definitions are
 * loaded on first use and cached until reset.
 */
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
import vkc.db.entities.VKCEntity;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.search.Search;
import vkc.util.CategoryUtils;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.view.PageId;

public class CreateCategoryForm extends DynaForm
{
	/**
	 * Allowed values for permissionsSettings; the default copies permissions from the parent
	 * category.
	 */
	public static final Integer PERMISSIONS_COPY_FROM_PARENT  = new Integer(0);
	public static final Integer PERMISSIONS_COPY_FROM_DEFAULT = new Integer(1);

	/**
	 * Values for editMode; validate switches to EDITMODE_SEARCHQUERY whenever a search-query check
	 * fails.
	 */
	public static final String EDITMODE_CATEGORY   = "EDITCATEGORY";
	public static final String EDITMODE_SEARCHQUERY = "SEARCHQUERY";
	
	// dynamic fields
	private   HashMap     addCatAttributes         = new HashMap();
	/**
	 * null means the definitions have not been loaded yet; getAllAddCatAttributes fills this on
	 * first call.
	 */
	private   HashMap     allAddCatAttributes      = null;
	
	private   Integer     parentCategoryId         = VKCEntity.ID_UNDEFINED;
	private   Integer     permissionsSettings      = PERMISSIONS_COPY_FROM_PARENT;
	private   Integer     selectedIndex            = new Integer(-1);
	private   Integer     sourcePageId             = PageId.CATEGORY_VIEW;
	private   Integer     subTargetId              = null;
	private   Integer     targetId                 = null;
	
	/**
	 * LabelValueBean rows rebuilt from the request in validate, not through a setter during
	 * population.
	 */
	private   List        dynaAttributes           = new ArrayList();

	private   String  description  = "";
	private   String  editMode     = EDITMODE_CATEGORY;
	private   String  keywords     = "";
	private   String  name         = "";
	private   String  searchQuery  = "";
	
	private   VKCCategory      parentCategory         = null;
	private   VKCSearchQuery   query                  = new VKCSearchQuery();

	/**
	 * Besides restoring defaults, this clears both cached lookups (attribute definitions and
	 * parent category) so they are loaded again for the next request.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
		
		addCatAttributes    = new HashMap();
		allAddCatAttributes = null;
		
		parentCategoryId   = VKCEntity.ID_UNDEFINED;
		permissionsSettings = PERMISSIONS_COPY_FROM_PARENT;
		selectedIndex      = new Integer(-1);
		sourcePageId       = PageId.CATEGORY_VIEW;
		subTargetId        = null;
		targetId           = null;
		
		dynaAttributes     = new ArrayList();
		
		description   = "";
		editMode      = EDITMODE_CATEGORY;
		keywords      = "";
		name          = "";
		searchQuery   = "";
		
		parentCategory = null;
		query          = new VKCSearchQuery();
	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();

		try
		{
			// synchronize dynamic fields anyway
			synchronizeDynaAttributes(request);
			
			if (request.getParameter("action.save.searchquery") != null)
			{
				// validate date range
				String from  = getQuery().getSearchForCreationDateFrom();
				String until = getQuery().getSearchForCreationDateUntil();
				Date   f = null;
				Date   u = null;

				// validate creationdate
				if (!isEmpty(from))
				{
					f = DateUtils.parseDate(from);
					if (f == null)
					{
						errors.add("creationDateFrom", new ActionError("error.creation.date"));
						setEditMode(EDITMODE_SEARCHQUERY);
					}
				}
				if (!isEmpty(until))
				{
					u = DateUtils.parseDate(until);
					if (u == null)
					{
						errors.add("creationDateUntil", new ActionError("error.creation.date"));
						setEditMode(EDITMODE_SEARCHQUERY);
					}
				}
				if (f != null && u != null && f.after(u))
				{
					errors.add("creationDate", new ActionError("error.date.range"));
					setEditMode(EDITMODE_SEARCHQUERY);
				}

				// validate date
				from  = getQuery().getValidFrom();
				until = getQuery().getValidUntil();
				f = null;
				u = null;

				if (!isEmpty(from))
				{
					f = DateUtils.parseDate(from);
					if (f == null)
					{
						errors.add("validFrom", new ActionError("error.date"));
						setEditMode(EDITMODE_SEARCHQUERY);
					}
				}
				if (!isEmpty(until))
				{
					u = DateUtils.parseDate(until);
					if (u == null)
					{
						errors.add("validUntil", new ActionError("error.date"));
						setEditMode(EDITMODE_SEARCHQUERY);
					}
				}
				if (f != null && u != null && f.after(u))
				{
					errors.add("date", new ActionError("error.date.range"));
					setEditMode(EDITMODE_SEARCHQUERY);
				}
				
				// validate search query syntax
				if (!Search.parseSearchQuerySyntax(getQuery().getSearchQuery()))
				{
					errors.add("searchQuerySyntax", new ActionError("error.query.syntax"));
					setEditMode(EDITMODE_SEARCHQUERY);
				}
			}
			
			// The create checks do not stop at the first failure, so several errors on the same
			// "name" key can be reported together.
			if (request.getParameter("action.create") != null)
			{
				// check name
				if (isEmpty(getName()))
				{
					errors.add("name", new ActionError("error.category.name"));
				}
				
				// compare with sibling categories
				VKCCategory parentCategory = getParentCategory();
				VKCCategory newCategory = new VKCCategory();
				newCategory.setName(getName());
				newCategory.setCategoryId(VKCEntity.ID_UNDEFINED);
				if (!CategoryUtils.isCategoryNameUnique(newCategory,
				                                        parentCategory.getSubCategories()))
				{
					errors.add("name", new ActionError("error.category.name.violation"));
				}
				
				// check global additional attributes
				Iterator it = getAllAddCatAttributes().keySet().iterator();
				while (it.hasNext())
				{
					String              key  = (String)it.next();
					VKCAddAttribute     attr = (VKCAddAttribute)getAllAddCatAttributes().get(key);
					
					if (attr.getAllowNull().intValue() == 0)
					{
						if (isEmpty((String)getAddCatAttributeValue(key)))
						{
							errors.add(key, new ActionError("error.category.globalattribute.violation", attr.getName()));
						}
					}
				}
				
				// check category attributes
				// only check if a label is set.
				List dynaAttrList = getDynaAttributes();
				// Error keys use the 0-based row index, but the message argument is 1-based, so
				// row 0 is reported as "1".
				for (int i = 0; i < dynaAttrList.size(); i++)
				{
					LabelValueBean dynaAttr = (LabelValueBean)dynaAttrList.get(i);

					if (isEmpty(dynaAttr.getLabel()))
					{
						errors.add("dynaAttributeLabel_" + i, new ActionError("error.category.dynaattribute.name", String.valueOf(i+1)));
					}
				}
			}
		}
		catch (DBException e)
		{
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
		}
		
		return errors;
	}
	
	// dynamic additional attributes:
	public HashMap getAddCatAttributes()
	{
		return this.addCatAttributes;
	}
	
	public void setAddCatAttributes(HashMap addCatAttributes)
	{
		this.addCatAttributes = addCatAttributes;
	}
	
	public Object getAddCatAttributeValue(String key)
	{
		return getAddCatAttributes().get(key);
	}
	
	public void setAddCatAttributeValue(String key, Object value)
	{
		getAddCatAttributes().put(key, value);
	}

	public Set getAddCatAttributeKeys()
	{
		return getAddCatAttributes().keySet();
	}

	/**
	 * Returns false only when the key is known and its allowNull is exactly 0; an empty key, an
	 * unknown key or a null allowNull all give true.
	 */
	public boolean getAddCatAttributeAllowNull(String key) throws DBException
	{
		if (!isEmpty(key))
		{
			if (getAllAddCatAttributes().containsKey(key))
			{
				Integer allowNull = ((VKCAddAttribute)getAllAddCatAttributes().get(key)).getAllowNull();

				if ((allowNull != null) && (allowNull.intValue() == 0))
				{
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Falls back to the key itself when no definition exists, so the page still has a label to
	 * show.
	 */
	public String getAddCatAttributeName(String key) throws DBException
	{
		if (!isEmpty(key))
		{
			if (getAllAddCatAttributes().containsKey(key))
			{
				return ((VKCAddAttribute)getAllAddCatAttributes().get(key)).getName();
			}
		}

		return key;
	}
	
	/**
	 * Loads all definitions once and keys each as "addcatattrId_" plus its attribute id, the same
	 * scheme used for the keys of submitted values.
	 */
	public HashMap getAllAddCatAttributes() throws DBException
	{
		if (this.allAddCatAttributes == null)
		{
			this.allAddCatAttributes = new HashMap();
			
			Vector        addCatAttr = VKCAddAttributeSerializer.getAllAddCatAttributes();
			VKCAddAttribute addAttribute       = null;
			
			for (int i = 0; i < addCatAttr.size(); i++)
			{
				addAttribute = (VKCAddAttribute)addCatAttr.get(i);
				
				allAddCatAttributes.put("addcatattrId_" + addAttribute.getAttrId(), addAttribute);
			}		
		}
		
		return  allAddCatAttributes;
	}

	public List getDynaAttributes()
	{
		return this.dynaAttributes;
	}

	public void setDynaAttributes(List dynaAttributes)
	{
		this.dynaAttributes = dynaAttributes;
	}
	
	/**
	 * Reads dynaAttributeLabel_0, _1, … and stops at the first missing label index, so a gap drops
	 * later rows; labels _0, _1 and _3 give two rows.
	 */
	private void synchronizeDynaAttributes(HttpServletRequest request)
	{
		// first clear dynaAttributes
		getDynaAttributes().clear();
		
		int i = 0;
		while (request.getParameter("dynaAttributeLabel_" + i) != null)
		{
			String name  = StringUtils.normalize(request.getParameter("dynaAttributeLabel_" + i));
			String value = StringUtils.normalize(request.getParameter("dynaAttributeValue_" + i));

			getDynaAttributes().add(new LabelValueBean(name, value));
			
			i++;
		}
	}
	
	/**
	 * Cached after the first load and not tied to the id used, so changing parentCategoryId
	 * afterwards still returns the earlier category until reset.
	 */
	public VKCCategory getParentCategory() throws DBException
	{
		if (this.parentCategory == null)
		{
			this.parentCategory = VKCCategorySerializer.retrieveCategory(getParentCategoryId());
		}
	
		return this.parentCategory;
	}
	
	public Integer getParentCategoryId()
	{
		return this.parentCategoryId;
	}

	public void setParentCategoryId(Integer parentCategoryId)
	{
		this.parentCategoryId = parentCategoryId;
	}
	
	public String getDescription()
	{
		return this.description;
	}

	public String getEditMode()
	{
		return this.editMode;
	}

	public String getKeywords()
	{
		return this.keywords;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * The text setters normalize their input through StringUtils.normalize, so validate's empty
	 * checks see normalized values.
	 */
	public void setDescription(String description)
	{
		this.description = StringUtils.normalize(description);
	}
	
	public void setEditMode(String editMode)
	{
		this.editMode = StringUtils.normalize(editMode);
	}

	public void setKeywords(String keywords)
	{
		this.keywords = StringUtils.normalize(keywords);
	}

	public void setName(String name)
	{
		this.name = StringUtils.normalize(name);
	}

	public Integer getPermissionsSettings()
	{
		return this.permissionsSettings;
	}
	
	public void setPermissionsSettings(Integer permissionsSettings)
	{
		this.permissionsSettings = permissionsSettings;
	}

	public String getSearchQuery()
	{
		return this.searchQuery;
	}

	public void setSearchQuery(String searchQuery)
	{
		this.searchQuery = StringUtils.normalize(searchQuery);
	}
	
	public Integer getSourcePageId()
	{
		return this.sourcePageId;
	}

	public void setSourcePageId(Integer sourcePageId)
	{
		this.sourcePageId = sourcePageId;
	}

	public VKCSearchQuery getQuery()
	{
		return this.query;
	}

	public void setQuery(VKCSearchQuery query)
	{
		this.query = query;
	}

	/**
	 * Builds a fresh query from the searchQuery string rather than from the query field, so edits
	 * held in query do not appear here.
	 */
	public String getLocalizedSearchQuery() throws DBException
	{
		VKCSearchQuery query = new VKCSearchQuery();
		query.setQuery(getSearchQuery());

		return query.getLocalizedHTMLString(getResources(),
		                                    getLocale(),
		                                    true,
		                                    true);
	}

	/**
	 * Also reads the searchQuery string, not the query field.
	 */
	public boolean isEmptyQuery()
	{
		VKCSearchQuery query = new VKCSearchQuery();
		query.setQuery(getSearchQuery());

		return query.isEmpty();
	}

	public Integer getSubTargetId()
	{
		return this.subTargetId;
	}

	public Integer getTargetId()
	{
		return this.targetId;
	}

	public void setSubTargetId(Integer subTargetId)
	{
		this.subTargetId = subTargetId;
	}

	public void setTargetId(Integer targetId)
	{
		this.targetId = targetId;
	}

	public Integer getSelectedIndex()
	{
		return this.selectedIndex;
	}

	public void setSelectedIndex(Integer selectedId)
	{
		this.selectedIndex = selectedId;
	}
	
	/**
	 * True when the user has admin privileges or may manage virtual document queries.
	 */
	public boolean isHasPermissionForSearchQueries()
	{
		if (!getUser().hasAdminPrivileges() && !getUser().isManageVirtualDocumentQueries())
		{
			return false;
		}
		
		return true;
	}
}
