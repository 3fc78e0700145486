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

/**
 * This class represents a form for editing all attributes of a category.
 * Furthermore it is used for editing VirtualDocument queries.
 */
public class EditCategoryForm extends DynaForm {

    // PUBLIC CONSTANTS

    public static final String EDITMODE_CATEGORY    = "EDITCATEGORY";
    public static final String EDITMODE_SEARCHQUERY = "SEARCHQUERY";


    // PRIVATE VARIABLES

    private HashMap addCatAttributes = new HashMap();         // values of global category additional attributes
    private HashMap allAddCatAttributes = null;               // global category additional attributes
    private Integer categoryId = null;                        // specifies the current category Id
    private Integer selectedIndex = new Integer(-1);          // selected index of a dynaAttribute to be deleted
    private Integer sourcePageId = PageId.CATEGORY_VIEW;      // holds the Id of the source of the current page
    private Integer subTargetId = null;                       // sub target-ID of the corresponding jsp page
    private Integer targetId = null;                          // target-ID of the corresponding jsp page
    private List dynaAttributes = new ArrayList();            // attributes free of definition
    private String description = "";                          // the description of the category
    private String editMode = EDITMODE_CATEGORY;              // edit mode either CATEGORY or SEARCHQUERY
    private String externalContacts = "";                     // the external contacts of the category
    private String keywords = "";                             // the keywords of the category
    private String name = "";                                 // the name of the category
    private String searchQuery = "";                          // the associated search query for categories of type "Virtual Document"
    private VKCCategory category = null;                      // the current category
    private VKCSearchQuery query = new VKCSearchQuery();      // the associated query Object


    // PUBLIC METHODS

    /**
     * This method resets necessary fields of the form.
     *
     * @param   mapping     the associated ActionMapping
     * @param   request     the current HttpServletRequest
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        this.addCatAttributes = new HashMap();
        this.allAddCatAttributes = null;
        this.categoryId = null;
        this.selectedIndex = new Integer(-1);
        this.sourcePageId = PageId.CATEGORY_VIEW;
        this.subTargetId = null;
        this.targetId = null;
        this.dynaAttributes = new ArrayList();
        this.description = "";
        this.editMode = EDITMODE_CATEGORY;
        this.externalContacts = "";
        this.keywords = "";
        this.name = "";
        this.searchQuery = "";
        this.category = null;
        this.query = new VKCSearchQuery();
    }


    /**
     * This method validates user-input from the specified request.
     *
     * @param   mapping     the current ActionMapping
     * @param   request     the current HttpServletRequest
     * @return  the ActionErrors object which holds all error-messages.
                The method returns an empty ActionErrors object if the input is valid.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        try {
            // synchronize the dynaAttributes-array with the current request
            this.synchronizeDynaAttributes(request);

            // - - ~ - -   S A V E   S E A R C H   Q U E R Y   - - ~ - - - - -

            if (request.getParameter("action.save.searchquery") != null) {
                // check date String from query
                String from = this.getQuery().getSearchForCreationDateFrom();
                String until = this.getQuery().getSearchForCreationDateUntil();
                Date f = null;
                Date u = null;
                if (!isEmpty(from) && (f = DateUtils.parseDate(from)) == null) {
                    errors.add("creationDateFrom", new ActionError("error.creation.date"));
                    this.setEditMode(EDITMODE_SEARCHQUERY);
                }
                if (!isEmpty(until) && (u = DateUtils.parseDate(until)) == null) {
                    errors.add("creationDateUntil", new ActionError("error.creation.date"));
                    this.setEditMode(EDITMODE_SEARCHQUERY);
                }
                if (f != null && u != null && f.after(u)) {
                    errors.add("creationDate", new ActionError("error.date.range"));
                    this.setEditMode(EDITMODE_SEARCHQUERY);
                }

                // check date String from query
                from = this.getQuery().getValidFrom();
                until = this.getQuery().getValidUntil();
                f = null;
                u = null;
                if (!isEmpty(from) && (f = DateUtils.parseDate(from)) == null) {
                    errors.add("validFrom", new ActionError("error.date"));
                    this.setEditMode(EDITMODE_SEARCHQUERY);
                }
                if (!isEmpty(until) && (u = DateUtils.parseDate(until)) == null) {
                    errors.add("validUntil", new ActionError("error.date"));
                    this.setEditMode(EDITMODE_SEARCHQUERY);
                }
                if (f != null && u != null && f.after(u)) {
                    errors.add("date", new ActionError("error.date.range"));
                    this.setEditMode(EDITMODE_SEARCHQUERY);
                }

                // verify syntax of query
                if (!Search.parseSearchQuerySyntax(this.getQuery().getSearchQuery())) {
                    errors.add("searchQuerySyntax", new ActionError("error.query.syntax"));
                    this.setEditMode(EDITMODE_SEARCHQUERY);
                }
            }

            // - - ~ - -   S A V E   C A T E G O R Y   - - ~ - - - - - - - - -
            if (request.getParameter("action.save") != null) {
                // check name
                if (isEmpty(this.getName())) {
                    errors.add("name", new ActionError("error.category.name"));
                }

                VKCCategory category = this.getCategory();
                VKCCategory parentCategory = VKCCategorySerializer.retrieveCategory(
                    category.getParentCategoryId());

                // check for setting a category-name that already exists
                category.setName(this.getName());
                if (parentCategory != null &&
                    !CategoryUtils.isCategoryNameUnique(category, parentCategory.getSubCategories())) {

                    errors.add("name", new ActionError("error.category.name.violation"));
                }

                // check global additional attributes
                Iterator it = this.getAllAddCatAttributes().keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    VKCAddAttribute attr = (VKCAddAttribute)
                        this.getAllAddCatAttributes().get(key);

                    // check, if null-values are allowed
                    if (attr.getAllowNull().intValue() == 0 &&
                        isEmpty((String) this.getAddCatAttributeValue(key))) {

                        errors.add(key,
                            new ActionError("error.category.globalattribute.violation", attr.getName()));
                    }
                }

                // check dynamic attributes
                List dynaAttrList = this.getDynaAttributes();
                for (int i = 0; i < dynaAttrList.size(); i++) {
                    LabelValueBean dynaAttr = (LabelValueBean) dynaAttrList.get(i);

                    // check for empty name
                    if (isEmpty(dynaAttr.getLabel())) {
                        errors.add("dynaAttributeLabel_" + i, new ActionError(
                            "error.category.dynaattribute.name", String.valueOf(i + 1)));
                    }
                }
                return errors;

            }
        }
        catch(DBException e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }

        return errors;
    }


    /**
     * Returns the values of the additional category attributes.
     *
     * @return  the values of the additional category attributes.
     */
    public HashMap getAddCatAttributes() {
        return this.addCatAttributes;
    }


    /**
     * Sets the additional category attributes with a specified value.
     *
     * @param   attributes          a specified value
     */
    public void setAddCatAttributes(HashMap attributes) {
        this.addCatAttributes = attributes;
    }


    /**
     * Returns the value-object of a specified additional category attribute with a specified label.
     *
     * @param   key     a specified label
     * @return  the value-object of a specified additional category attribute with a specified label.
     */
    public Object getAddCatAttributeValue(String key) {
        return this.getAddCatAttributes().get(key);
    }


    /**
     * Sets the additional category attributes with a specified label.
     *
     * @param   key     a specified label for the category attribute to modify
     * @param   value   a specified value for the attribute to modify
     */
    public void setAddCatAttributeValue(String key, Object value) {
        this.getAddCatAttributes().put(key, value);
    }


    /**
     * Returns all keys of the add-attribute HashMap
     *
     * @return  all keys of the add-attribute HashMap
     */
    public Set getAddCatAttributeKeys() {
        return this.getAddCatAttributes().keySet();
    }


    /**
     * Returns true, if an specified additional attribute allows null-values, otherwise false.
     *
     * @param  key   the name of an additional attribute
     * @return true, if an specified additional attribute allows null-values, otherwise false.
     * @throws  DBException    if database operation failed
     */
    public boolean getAddCatAttributeAllowNull(String key) throws DBException {
        // check if attribute exists in system and return allow-null attribute
        if (!isEmpty(key) && this.getAllAddCatAttributes().containsKey(key)) {
            Integer allowNull = ((VKCAddAttribute)
                this.getAllAddCatAttributes().get(key)).getAllowNull();
            if (allowNull != null && allowNull.intValue() == 0) {
                return false;
            }
        }
        return true;
    }


    /**
     * Returns the name of a specified additional attribute.
     *
     * @param  key   the id of an additional attribute
     * @return the name of a specified additional attribute.
     * @throws  DBException    if database operation failed
     */
    public String getAddCatAttributeName(String key) throws DBException {
        // check if attribute exists in system and return its name
        if (!isEmpty(key) && this.getAllAddCatAttributes().containsKey(key)) {
            return ((VKCAddAttribute)
                this.getAllAddCatAttributes().get(key)).getName();
        }
        return key;
    }


    /**
     * Returns all global category additional attributes keyed by "addcatattrId_" and their id.
     *
     * @return  all global category additional attributes keyed by "addcatattrId_" and their id.
     * @throws  DBException    if database operation failed
     */
    public HashMap getAllAddCatAttributes() throws DBException {
        if (this.allAddCatAttributes == null) {
            this.allAddCatAttributes = new HashMap();
            Vector addCatAttr = VKCAddAttributeSerializer.getAllAddCatAttributes();
            for (int i = 0; i < addCatAttr.size(); i++) {
                VKCAddAttribute addAttribute = (VKCAddAttribute) addCatAttr.get(i);
                this.allAddCatAttributes.put("addcatattrId_" + addAttribute.getAttrId(), addAttribute);
            }
        }
        return this.allAddCatAttributes;
    }


    /**
     * Returns all dynamic attributes.
     *
     * @return  all dynamic attributes.
     */
    public List getDynaAttributes() {
        return this.dynaAttributes;
    }


    /**
     * Sets all dynamic attributes.
     *
     * @param   list    all dynamic attributes.
     */
    public void setDynaAttributes(List list) {
        this.dynaAttributes = list;
    }


    /**
     * This method synchronizes the label- and value-arrays from the specifed request.
     *
     * @param   request     the request from which the items are synchronized.
     */
    private void synchronizeDynaAttributes(HttpServletRequest request) {
        // clear dynamic label-array and syncronize the current content with the request
        this.getDynaAttributes().clear();
        int pos = 0;
        while (request.getParameter("dynaAttributeLabel_" + pos) != null) {
            String name = StringUtils.normalize(request.getParameter("dynaAttributeLabel_" + pos));
            String value = StringUtils.normalize(request.getParameter("dynaAttributeValue_" + pos));
            this.getDynaAttributes().add(new LabelValueBean(name, value));
            pos++;
        }
    }


    /**
     * Returns the description.
     *
     * @return  the description.
     */
    public String getDescription() {
        return this.description;
    }


    /**
     * Returns the editMode of this form.
     *
     * @return  the editMode of this from.
     */
    public String getEditMode() {
        return this.editMode;
    }


    /**
     * Returns the keywords.
     *
     * @return  the keyword.
     */
    public String getKeywords() {
        return this.keywords;
    }


    /**
     * Returns the name.
     *
     * @return  the name.
     */
    public String getName() {
        return this.name;
    }


    /**
     * Sets the description.
     *
     * @param   value       a specified description.
     */
    public void setDescription(String value) {
        this.description = StringUtils.normalize(value);
    }


    /**
     * Sets the edit-mode.
     *
     * @param   value       a specified edit-mode.
     */
    public void setEditMode(String value) {
        this.editMode = StringUtils.normalize(value);
    }


    /**
     * Sets the keywords.
     *
     * @param   value       a specified keywords.
     */
    public void setKeywords(String value) {
        this.keywords = StringUtils.normalize(value);
    }


    /**
     * Sets the name.
     *
     * @param   value       a specified name.
     */
    public void setName(String value) {
        this.name = StringUtils.normalize(value);
    }


    /**
     * Returns the categoryId.
     *
     * @return  the categoryId.
     */
    public Integer getCategoryId() {
        return this.categoryId;
    }


    /**
     * Sets the categoryId.
     *
     * @param   id          a specified categoryId.
     */
    public void setCategoryId(Integer id) {
        this.categoryId = id;
    }


    /**
     * Returns the category object, which is associated with the category Id of this form.
     *
     * @return  the category object, which is associated with the category Id of this form.
     * @throws  DBException    if database operation failed
     */
    public VKCCategory getCategory() throws DBException {
        if (category == null) {
            category = VKCCategorySerializer.retrieveCategory(this.getCategoryId());
        }
        return category;
    }


    /**
     * Returns the external contacts-field of the form.
     *
     * @return  the external contacts-field of the form.
     */
    public String getExternalContacts() {
        return this.externalContacts;
    }


    /**
     * Sets the external contacts-field of the form with a specified value.
     *
     * @param   value       a specified value.
     */
    public void setExternalContacts(String value) {
        this.externalContacts = StringUtils.normalize(value);
    }


    /**
     * Returns the search query.
     *
     * @return  the search query.
     */
    public String getSearchQuery() {
        return this.searchQuery;
    }


    /**
     * Sets the search query.
     *
     * @param   value       a specified search query.
     */
    public void setSearchQuery(String value) {
        this.searchQuery = StringUtils.normalize(value);
    }


    /**
     * Returns the source page Id.
     *
     * @return  the source page Id.
     */
    public Integer getSourcePageId() {
        return this.sourcePageId;
    }


    /**
     * Sets the source page Id.
     *
     * @param   pageId       a specified source pageId.
     */
    public void setSourcePageId(Integer pageId) {
        this.sourcePageId = pageId;
    }


    /**
     * Returns the internal representation of the search query (search for, result-from, etc.).
     *
     * @return  the internal representation of the search query (search for, result-from, etc.).
     */
    public VKCSearchQuery getQuery() {
        return this.query;
    }


    /**
     * Sets the internal representation of the query with a specified value.
     *
     * @param   query       the internal representation of the search query (search for, result-from, etc.).
     */
    public void setQuery(VKCSearchQuery query) {
        this.query = query;
    }


    /**
     * Returns the query String with localized operators.
     *
     * @return   the searchQuery as a localized HTML String.
     * @throws   DBException    if database operation fails
     */
    public String getLocalizedSearchQuery() throws DBException {
        VKCSearchQuery query = new VKCSearchQuery();
        query.setQuery(this.getSearchQuery());
        return query.getLocalizedHTMLString(getResources(), getLocale(), true, true);
    }


    /**
     * This method returns true, if the internal query string is empty, otherwise false.
     *
     * @return  true, if the internal query string is empty, otherwise false.
     */
    public boolean isEmptyQuery() {
        VKCSearchQuery query = new VKCSearchQuery();
        query.setQuery(this.getSearchQuery());
        return query.isEmpty();
    }


    /**
     * Returns the sub target ID of the corresponding jsp page.
     *
     * @return  the sub target Id.
     */
    public Integer getSubTargetId() {
        return this.subTargetId;
    }


    /**
     * Returns the target ID of the corresponding jsp page.
     *
     * @return  the target Id.
     */
    public Integer getTargetId() {
        return this.targetId;
    }


    /**
     * Set the sub target ID of the corresponding jsp page.
     *
     * @param   id      a specified sub target Id.
     */
    public void setSubTargetId(Integer id) {
        this.subTargetId = id;
    }


    /**
     * Set the target ID of the corresponding jsp page.
     *
     * @param   id      a specified target Id.
     */
    public void setTargetId(Integer id) {
        this.targetId = id;
    }


    /**
     * Retrieves the selected index of an attribute to be deleted
     *
     * @return   the selected index of an attribute to be deleted
     */
    public Integer getSelectedIndex() {
        return this.selectedIndex;
    }


    /**
     * Sets the selected index of an attribute to be deleted
     *
     * @param   index   the selected index of an attribute to be deleted
     */
    public void setSelectedIndex(Integer index) {
        this.selectedIndex = index;
    }


    /**
     * This method returns true, if the user is granted to permit all actions regarding search queries
     *
     * @return  true, if the user is granted to permit all actions regarding search queries, otherwise false.
     */
    public boolean isHasPermissionForSearchQueries() {
        if (!this.getUser().hasAdminPrivileges() &&
            !this.getUser().isManageVirtualDocumentQueries()) {
            return false;
        }
        return true;
    }
}
