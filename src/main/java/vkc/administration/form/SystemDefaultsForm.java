/*
 * Backs the system defaults administration page: it holds the chosen context (one of five
 * constants), the selected system view and tab view ids, id arrays posted from the page, and two
 * growable lists of added category and document attributes. Languages, document view fields, tab
 * views and the built list of system views are cached in fields on first use, and reset drops them
 * so the next use loads them again. getSystemViews and getTabViewList return TabInfo entries
 * sorted by the user's language. getSystemViewParams and getTabViewParams build link parameter
 * maps that carry the current context and view selection forward.
 */
package vkc.administration.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCAddAttribute;
import vkc.db.serializer.VKCDocumentViewFieldSerializer;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCTabViewSerializer;
import vkc.exception.DBException;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.TabId;
import vkc.view.bean.TabInfo;
import vkc.view.form.BasicActionForm;

/**
 * Form bean whose state is rebuilt by reset, so every default set on a field here has to be
 * repeated there.
 */
public class SystemDefaultsForm extends BasicActionForm {

    // the contexts that can be selected on the system defaults page
    public static final String TABVIEWSETTINGS  = "TABVIEWSETTINGS";
    public static final String DEFAULTLANGUAGES  = "DEFAULTLANGUAGES";
    public static final String DOCUMENTVIEWFIELDS = "DOCUMENTVIEWFIELDS";
    public static final String ADDCATATTRIBUTES = "ADDCATATTRIBUTES";
    public static final String ADDDOCATTRIBUTES = "ADDDOCATTRIBUTES";

    // lazily loaded caches
    private HashMap documentViewFields  = null;
    /**
     * Both maps start null and are filled by their getters; null means "not loaded yet", not
     * "empty".
     */
    private HashMap tabViews    = null;

    /**
     * No tab view or item is selected until the page posts one, so callers must allow null here.
     */
    private Integer selectedId              = null;
    /**
     * The page opens on the category view; reset restores the same default.
     */
    private Integer selectedSystemViewId    = PageId.CATEGORY_VIEW;
    private Integer selectedTabViewId       = new Integer(TabId.DOCUMENT_TAB);
    private Integer uniqueId                = new Integer(0);
    /**
     * All id arrays start empty rather than null, so code that reads them before the request fills
     * them sees length 0 and needs no null check.
     */
    private Integer[] selectedIds       = new Integer[0];
    private Integer[] nullIds           = new Integer[0];
    private Integer[] deleteIds         = new Integer[0];

    /**
     * Both lists start empty and grow through getAddCatAttribute and getAddDocAttribute when an
     * index past the end is asked for.
     */
    private List addCatAttributes       = new ArrayList();
    private List addDocAttributes       = new ArrayList();

    /**
     * Both stay null until getLanguages or getSystemViews builds them.
     */
    private List languages              = null;
    private List systemViews            = null;

    /**
     * The document view fields context is shown first; reset must keep this in step.
     */
    private String selectedContext      = DOCUMENTVIEWFIELDS;

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) 
    {
        // Every field is set back to the same value as its initializer, so the form starts each
        // request from the page defaults and not from the last request's values.
        super.reset(mapping, request);

        // lazily loaded caches
        this.documentViewFields = null;
        // Clearing the caches forces languages, view fields and tab views to be read again after
        // reset, so changes made elsewhere show up.
        this.tabViews   = null;

        this.selectedId     = null;
        this.selectedSystemViewId   = PageId.CATEGORY_VIEW;
        this.selectedTabViewId  = new Integer( TabId.DOCUMENT_TAB );
        this.uniqueId           = new Integer(0);
        this.selectedIds    = new Integer[0];
        this.nullIds        = new Integer[0];
        this.deleteIds      = new Integer[0];

        // Fresh lists are needed so indexed attribute values from the request fill empty slots
        // instead of mixing with entries left from an earlier request.
        this.addCatAttributes   = new ArrayList();
        this.addDocAttributes   = new ArrayList();

        this.languages      = null;
        this.systemViews    = null;

        this.selectedContext    = DOCUMENTVIEWFIELDS; 

    }

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) 
    {
        // With neither save parameter present, the returned errors are empty and validation
        // passes.
        ActionErrors errors = new ActionErrors();
        // Attribute names are checked only when the category attributes save button was posted, so
        // switching contexts never fails on half-filled rows.
        if(request.getParameter("action.save.addcatattributes") != null)
        {
            // Error keys and message arguments count from 1: an empty name at index 0 gives the
            // key "name_1" and the argument "1", matching the row numbers the user sees.
            for( int i = 0; i < getAddCatAttributes().size(); ++i )
            {
                VKCAddAttribute attribute = (VKCAddAttribute) getAddCatAttributes().get(i);
                // Check if name is empty
                if (isEmpty(attribute.getName()))
                    errors.add("name_" + (i + 1), new ActionError(
                                                                  "vkc.administration.error.attribute.name", (i+1)+""));
            }
            return errors;
        }
        // The same name check as above, applied to the document attribute list when its save
        // button was posted.
        if(request.getParameter("action.save.adddocattributes") != null)
        {
            for( int i = 0; i < getAddDocAttributes().size(); ++i )
            {
                VKCAddAttribute attribute = (VKCAddAttribute) getAddDocAttributes().get(i);
                // Check if name is empty
                if (isEmpty(attribute.getName()))
                    errors.add("name_" + (i + 1), new ActionError(
                                                                  "vkc.administration.error.attribute.name", (i+1)+""));
            }
            return errors;
        }
        return errors;
    }

    /**
     * @return Returns the addCatAttributes.
     */
    public List getAddCatAttributes() 
    {
        return this.addCatAttributes;
    }

    /**
     * @return Returns the addDocAttributes.
     */
    public List getAddDocAttributes() 
    {
        return this.addDocAttributes;
    }

    /**
     * @return Returns the languages.
     */
    public List getLanguages() 
    {
        // The language list is read from the serializer once and reused until reset clears it.
        if(this.languages == null)
        {
            this.languages = VKCLanguageSerializer.getLanguages();
        }
        return this.languages;
    }

    /**
     * @param addCatAttributes The addCatAttributes to set.
     */
    public void setAddCatAttributes( List addCatAttributes ) 
    {
        this.addCatAttributes = addCatAttributes;
    }

    /**
     * @param addDocAttributes The addDocAttributes to set.
     */
    public void setAddDocAttributes( List addDocAttributes ) 
    {
        this.addDocAttributes = addDocAttributes;
    }

    /**
     * @return Returns the selectedContext.
     */
    public String getSelectedContext() 
    {
        return selectedContext;
    }

    /**
     * @param selectedContext The selectedContext to set.
     */
    public void setSelectedContext( String selectedContext ) 
    {
        this.selectedContext = selectedContext;
    }

    /**
     * A new list is built on each call, in the order the contexts are offered on the page.
     */
    public List getContextNames() 
    {
        List contextNames = new ArrayList();
        contextNames.add( TABVIEWSETTINGS );
        contextNames.add( DEFAULTLANGUAGES );
        contextNames.add( DOCUMENTVIEWFIELDS );
        contextNames.add( ADDCATATTRIBUTES );
        contextNames.add( ADDDOCATTRIBUTES );

        return contextNames;
    }

    public String getContextName( String context ) 
    {
        // An unknown or null context leaves the name empty; calling equals on the constant keeps a
        // null argument from throwing.
        String name = "";
        if( SystemDefaultsForm.TABVIEWSETTINGS.equals( context ) )
        {
            name = getResources().getMessage( getLocale(), "vkc.administration.systemdefaults.tabviewsettings" );
        }
        else if( SystemDefaultsForm.DEFAULTLANGUAGES.equals( context ) )
        {
            name = getResources().getMessage( getLocale(), "vkc.administration.systemdefaults.defaultlanguages" );
        }
        else if( SystemDefaultsForm.DOCUMENTVIEWFIELDS.equals( context ) )
        {
            name = getResources().getMessage( getLocale(), "vkc.administration.systemdefaults.documentviewfields" );
        }
        else if( SystemDefaultsForm.ADDCATATTRIBUTES.equals( context ) )
        {
            name = getResources().getMessage( getLocale(), "vkc.administration.systemdefaults.addcatattributes" );
        }
        else if( SystemDefaultsForm.ADDDOCATTRIBUTES.equals( context ) )
        {
            name = getResources().getMessage( getLocale(), "vkc.administration.systemdefaults.adddocattributes" );
        }
        return name;
    }

    /**
     * @return Returns the selectedIds.
     */
    public Integer[] getSelectedIds() 
    {
        return selectedIds;
    }

    /**
     * @param ids The selectedIds to set.
     */
    public void setSelectedIds( Integer[] ids ) 
    {
        this.selectedIds = ids;
    }

    /**
     * @return Returns the documentViewFields.
     * @throws DBException 
     */
    public HashMap getDocumentViewFields() throws DBException 
    {
        // If the serializer throws DBException the field stays null, so the next call tries the
        // load again.
        if( this.documentViewFields == null )
        {
            this.documentViewFields = VKCDocumentViewFieldSerializer.getAllDocumentViewFields();
        }
        return this.documentViewFields;
    }

    public Object getDocumentViewField( String field ) throws DBException 
    {
        // Reads from the cached map, so the first call may hit the database; a field missing from
        // the map gives null.
        return getDocumentViewFields().get( field );
    }

    /**
     * @return Returns the nullIds.
     */
    public Integer[] getNullIds() 
    {
        return nullIds;
    }

    /**
     * @param nullIds The nullIds to set.
     */
    public void setNullIds( Integer[] nullIds ) 
    {
        this.nullIds = nullIds;
    }

    /**
     * @return Returns the selectedId.
     */
    public Integer getSelectedId() 
    {
        return selectedId;
    }

    /**
     * @param selectedId The selectedId to set.
     */
    public void setSelectedId( Integer selectedId ) 
    {
        this.selectedId = selectedId;
    }

    /**
     * @return Returns the uniqueId.
     */
    public Integer getUniqueId() 
    {
        return uniqueId;
    }

    /**
     * @param uniqueId The uniqueId to set.
     */
    public void setUniqueId( Integer uniqueId ) 
    {
        this.uniqueId = uniqueId;
    }

    /**
     * @return Returns the category attribute at index, growing the list as needed.
     */
    public VKCAddAttribute getAddCatAttribute( int index ) 
    {
        // Pads the list with new, empty attributes so any non-negative index can be used; for
        // example, size 2 and index 4 add entries at 2, 3 and 4, leaving size 5.
        if( index >= this.getAddCatAttributes().size() )
        {
            for( int i = this.getAddCatAttributes().size(); i <= index; ++i )
            {
                VKCAddAttribute attribute = new VKCAddAttribute();
                this.getAddCatAttributes().add( attribute );
            }
        }
        // A negative index skips the padding and makes get throw IndexOutOfBoundsException.
        return (VKCAddAttribute)this.getAddCatAttributes().get( index );
    }

    /**
     * @return Returns the document attribute at index, growing the list as needed.
     */
    public VKCAddAttribute getAddDocAttribute( int index ) 
    {
        // Same padding as getAddCatAttribute, applied to the document attribute list.
        if( index >= this.getAddDocAttributes().size() )
        {
            for( int i = this.getAddDocAttributes().size(); i <= index; ++i )
            {
                VKCAddAttribute attribute = new VKCAddAttribute();
                this.getAddDocAttributes().add( attribute );
            }
        }
        return (VKCAddAttribute)this.getAddDocAttributes().get( index );
    }

    /**
     * @return Returns the deleteIds.
     */
    public Integer[] getDeleteIds() 
    {
        return deleteIds;
    }

    /**
     * @param ids The deleteIds to set.
     */
    public void setDeleteIds( Integer[] ids ) 
    {
        this.deleteIds = ids;
    }

    /**
     * @return Returns the system views, sorted by name.
     */
    public List getSystemViews() 
    {
        if( this.systemViews == null )
        {
            // The list holds five fixed system views, each named from the resource bundle in the
            // form's locale, and is built once and reused until reset.
            this.systemViews = new ArrayList();
            TabInfo tabInfo = new TabInfo();
            tabInfo.setTabId( PageId.CATEGORY_VIEW );
            tabInfo.setTabName( this.getResources().getMessage( 
                                                               this.getLocale(), "vkc.systemviewtype.categoryview" ) );
            systemViews.add( tabInfo );
            tabInfo = new TabInfo();
            tabInfo.setTabId( PageId.PROJECT_VIEW );
            tabInfo.setTabName( this.getResources().getMessage( 
                                                               this.getLocale(), "projectview" ) );
            systemViews.add( tabInfo );
            tabInfo = new TabInfo();
            tabInfo.setTabId( PageId.FUNCTIONAL_VIEW );
            tabInfo.setTabName( this.getResources().getMessage( 
                                                               this.getLocale(), "functionview" ) );
            systemViews.add( tabInfo );
            tabInfo = new TabInfo();
            tabInfo.setTabId( PageId.ADMINISTRATION_VIEW );
            tabInfo.setTabName( this.getResources().getMessage( 
                                                               this.getLocale(), "vkc.systemviewtype.adminview" ) );
            systemViews.add( tabInfo );
            tabInfo = new TabInfo();
            tabInfo.setTabId( PageId.UNDEFINED_VIEW );
            tabInfo.setTabName( this.getResources().getMessage( 
                                                               this.getLocale(), "vkc.sharedtabs" ) );
            systemViews.add( tabInfo );

            //sort the views alphabetically
            final Collator collator = Collator.getInstance( getUser().getLanguage().getLocale() );     

            // Names are decoded from XML entities before making collation keys, so a name written
            // with entities sorts by the characters it displays, using the collation rules of the
            // user's language.
            final Comparator c = new Comparator()
                {
                    public int compare(Object o1, Object o2)
                    {
                        TabInfo t1 = (TabInfo)o1;
                        TabInfo t2 = (TabInfo)o2;
                        CollationKey key1 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( t1.getTabName() ) );
                        CollationKey key2 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( t2.getTabName() ) );
                        return key1.compareTo(key2);
                    }
                };
            // Sorting in place means the cached list keeps the sorted order for later calls.
            Collections.sort(systemViews, c);
        }
        return this.systemViews;
    }

    public HashMap getTabViews() 
    {
        if( this.tabViews == null )
        {
            // The map is keyed by Integer tab id, as getTabView's lookup shows, and its names come
            // from the form's locale and resources.
            this.tabViews = VKCTabViewSerializer.getTabViews( this.getLocale(), this.getResources() );
        }
        return this.tabViews;
    }

    /**
     * @return the tabs of the given system view, sorted by name
     */
    public List getTabViewList( int systemViewId ) 
    {
        // A new list is built on each call; the functional and project views, or an id that
        // matches no view, give an empty list.
        ArrayList tabs = new ArrayList();

        // The int argument is compared to each view's Integer id through intValue, so equal values
        // match even when they are different Integer objects.
        if( PageId.ADMINISTRATION_VIEW.intValue() == systemViewId )
        {
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_USERMANAGEMENT_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_GROUPMANAGEMENT_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_ACTIVEUSERS_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_SENDEMAIL_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_SYSTEMPARAMETERS_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_SYSTEMDEFAULTS_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_SYSTEMMAINTENANCE_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_NEWSMANAGEMENT_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_SHOWSTATISTICS_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_LDAP_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.ADMIN_LICENSE_TAB ) ) );
        }
        else if( PageId.CATEGORY_VIEW.intValue() == systemViewId )
        {
            tabs.add( getTabView( String.valueOf( TabId.DOCUMENT_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.WORKFLOW_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.TRASH_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.FAVORITES_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.HISTORY_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.LATESTADDITIONS_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.BESTSELLER_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.SEARCH_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.MESSENGER_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.NEWS_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.LICENSE_TAB ) ) );
        }
        else if( PageId.FUNCTIONAL_VIEW.intValue() == systemViewId )
        {
            // no tabs
        }
        else if( PageId.PROJECT_VIEW.intValue() == systemViewId )
        {
            // no tabs
        }
        else if( PageId.UNDEFINED_VIEW.intValue() == systemViewId )
        {
            tabs.add( getTabView( String.valueOf( TabId.PROFILE_TAB ) ) );
            tabs.add( getTabView( String.valueOf( TabId.HELP_TAB ) ) );
        }

        //sort the views alphabetically
        final Collator collator = Collator.getInstance( getUser().getLanguage().getLocale() );     

        // The same entity-decoding, locale-aware comparison as getSystemViews, so tabs are listed
        // alphabetically in the user's language rather than in the order they were added.
        final Comparator c = new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    TabInfo t1 = (TabInfo)o1;
                    TabInfo t2 = (TabInfo)o2;
                    CollationKey key1 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( t1.getTabName() ) );
                    CollationKey key2 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( t2.getTabName() ) );
                    return key1.compareTo(key2);
                }
            };
        Collections.sort(tabs,c);

        
        return tabs;
    }

    public TabInfo getTabView( String tabViewId ) 
    {
        // The string id is parsed to an Integer so it matches the map's keys; a non-numeric id
        // throws NumberFormatException, and an unknown id gives null.
        return (TabInfo)this.getTabViews().get( Integer.valueOf( tabViewId ) );
    }

    /**
     * @return the selectedTabViewId
     */
    public Integer getSelectedTabViewId() 
    {
        return selectedTabViewId;
    }

    /**
     * @param selectedTabViewId the selectedTabViewId to set
     */
    public void setSelectedTabViewId( Integer selectedTabViewId ) 
    {
        this.selectedTabViewId = selectedTabViewId;
    }

    /**
     * @return the selectedSystemViewId
     */
    public Integer getSelectedSystemViewId() 
    {
        return selectedSystemViewId;
    }

    /**
     * @param selectedSystemViewId the selectedSystemViewId to set
     */
    public void setSelectedSystemViewId( Integer selectedSystemViewId ) 
    {
        this.selectedSystemViewId = selectedSystemViewId;
    }

    public HashMap getSystemViewParams( String systemViewId ) 
    {
        // The map carries the current context and the target system view, plus the tab to open
        // first in that view.
        HashMap params = new HashMap();

        params.put( "selectedContext", this.getSelectedContext() );
        params.put( "selectedSystemViewId", systemViewId );
        // Parsing first lets each view constant be compared by Integer equals; a non-numeric id
        // throws NumberFormatException.
        Integer id = Integer.valueOf( systemViewId );

        if( PageId.ADMINISTRATION_VIEW.equals( id ) )
        {
            // Each view opens on a default tab: user management for administration, the document
            // tab for category, profile for the shared view, and "-1" for views that have no tabs.
            // An unmatched id adds no selectedTabViewId entry.
            params.put( "selectedTabViewId", String.valueOf( TabId.ADMIN_USERMANAGEMENT_TAB ) );
        }
        else if( PageId.CATEGORY_VIEW.equals( id ) )
        {
            params.put( "selectedTabViewId", String.valueOf( TabId.DOCUMENT_TAB ) );
        }
        else if( PageId.FUNCTIONAL_VIEW.equals( id ) )
        {
            params.put( "selectedTabViewId", "-1" );
        }
        else if( PageId.PROJECT_VIEW.equals( id ) )
        {
            params.put( "selectedTabViewId", "-1" );
        }
        else if( PageId.UNDEFINED_VIEW.equals( id ) )
        {
            params.put( "selectedTabViewId", String.valueOf( TabId.PROFILE_TAB ) );
        }

        return params;
    }

    public HashMap getTabViewParams( String tabViewId ) 
    {
        HashMap params = new HashMap();

        // Switching tabs keeps the current context and system view and changes only the tab; the
        // system view id goes in as the stored Integer, not as a string.
        params.put( "selectedContext", this.getSelectedContext() );
        params.put( "selectedSystemViewId", this.getSelectedSystemViewId() );
        params.put( "selectedTabViewId", tabViewId );

        return params;
    }
}
