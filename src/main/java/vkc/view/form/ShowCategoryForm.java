/*
 * Backs the category view as a Struts form bean. It holds the submitted ids, selections, clipboard
 * action and search text, and loads the category and its related data on demand. reset runs first
 * on each request: it clears per-request caches, keeps the session and stores default sort modes
 * there. validate then marks the view as out of date when the requested category or document is
 * gone or superseded, and falls back to category 1 when the category is missing. The view's
 * getters load the category, subcategories, counts and document lists only when first asked, and
 * sort them by the modes kept in the session.
 */
package vkc.view.form;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDocumentStatus;
import vkc.db.entities.VKCEntity;
import vkc.db.entities.VKCSubCategory;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentStatusSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.CategoryUtils;
import vkc.util.DocumentUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.CategorySettings;
import vkc.view.bean.VKCCountCatDocs;
import vkc.webdav.WebDavServlet;

/**
 * Represents a data bean for the showing category views.
 */

public class ShowCategoryForm extends BasicActionForm
{
  /**
   * Category sort codes, stored as Integer in the session attribute
   * "categoryViewCategorySortMode". They share numbers with the document codes because the two
   * kinds are kept under separate attributes.
   */
  public static final int CATEGORY_SORT_NAME_UP              =  1;
  public static final int CATEGORY_SORT_NAME_DOWN            =  2;

  /**
   * Document sort codes, stored under "categoryViewDocumentSortMode". Each value has its own
   * branch in documentSort, and a new code needs a branch there too. Codes 11 and 12 are not
   * assigned.
   */
  public static final int DOCUMENT_SORT_PUBLISHING_DATE_UP   =  1;
  public static final int DOCUMENT_SORT_PUBLISHING_DATE_DOWN =  2;
  public static final int DOCUMENT_SORT_TITLE_UP             =  3;
  public static final int DOCUMENT_SORT_TITLE_DOWN           =  4;
  public static final int DOCUMENT_SORT_AUTHOR_UP            =  5;
  public static final int DOCUMENT_SORT_AUTHOR_DOWN          =  6;
  public static final int DOCUMENT_SORT_SIZE_UP              =  7;
  public static final int DOCUMENT_SORT_SIZE_DOWN            =  8;
  public static final int DOCUMENT_SORT_TYPE_UP              =  9;
  public static final int DOCUMENT_SORT_TYPE_DOWN            = 10;
  public static final int DOCUMENT_SORT_PUBLISHER_UP         = 13;
  public static final int DOCUMENT_SORT_PUBLISHER_DOWN       = 14;
  public static final int DOCUMENT_SORT_CREATION_DATE_UP     = 15;
  public static final int DOCUMENT_SORT_CREATION_DATE_DOWN   = 16;

  /**
   * Set by validate when the requested category or document is deleted, or when the document is
   * not the top version. reset clears it.
   */
  protected boolean              notuptodate              = false;
  protected boolean              showCountCatDocs         = false;
  protected boolean searchCategories         = false;
  /**
   * Taken from the request attribute in reset. getCategorySettings falls back to WebShare when it
   * is null.
   */
  protected CategorySettings     categoryInfo             = null;
  /**
   * Captured in reset. Every sort-mode getter and setter goes through it, so they work only after
   * reset has run.
   */
  protected HttpSession          session                  = null;
  /**
   * Starts as ID_UNDEFINED, but reset sets it to null until the request supplies a value.
   */
  protected Integer              categoryId               = VKCEntity.ID_UNDEFINED;
  protected Integer              documentId               = VKCEntity.ID_UNDEFINED;
  protected Integer              selectedId               = VKCEntity.ID_UNDEFINED;
  /**
   * Ids that the view wants expanded. getShowDocDetails and getShowDocs test membership in these
   * two arrays.
   */
  protected Integer[]            showDocumentDetails      = new Integer[0];
  protected Integer[]            showDocuments            = new Integer[0];
  /**
   * Per-request caches, where null means not loaded yet. reset clears all four, and the matching
   * getters fill them once.
   */
  protected List                 accessibleSubCategories  = null;
  protected List                 documentStati            = null;
  protected List                 toBePublishedDocuments   = null;
  protected List                 virtualDocuments = null;
  protected String               clipboardAction          = "";
  protected String               searchCategoryName      = null;
  protected String               searchFromHereText       = null;
  protected String               searchFromHere           = null;
  protected String[]             selectedCategoryIds      = new String[0];
  protected String[]             selectedDocumentIds      = new String[0];
  /**
   * Cached category for categoryId. setCategoryId drops it so the next getCategory reads the new
   * id.
   */
  protected VKCCategory             category = null;
  protected VKCCountCatDocs         accessibleCountCatDocs   = null;


  /**
   * Struts calls this before it copies request parameters into the form, so every per-request
   * value and cache is cleared here.
   */
  public void reset ( ActionMapping mapping,
                      HttpServletRequest request )
  {
    super.reset ( mapping, request );

    notuptodate              = false;
    searchCategories=false;
    category = null;
    // Null rather than ID_UNDEFINED, so until the request sets an id, getCategory retrieves with a
    // null id.
    categoryId               = null;
    documentId               = null;
    selectedId               = null;
    selectedCategoryIds      = new String[0];
    selectedDocumentIds      = new String[0];
    clipboardAction          = "";
    accessibleSubCategories  = null;
    accessibleCountCatDocs   = null;
    documentStati            = null;
    toBePublishedDocuments   = null;
    virtualDocuments         = null;
    searchFromHere           = null;
    // May be null when the action has not set the attribute. getCategorySettings then loads the
    // shared settings instead.
    categoryInfo             = (CategorySettings) request.getAttribute ( "categorySettings" );
    showCountCatDocs         = false;
    showDocumentDetails      = new Integer[0];
    showDocuments            = new Integer[0];
    // Both search fields start as the same localized message text. They stay non-empty unless the
    // request overrides them.
    searchFromHereText       = getResources().getMessage(getLocale(),"vkc.search.searchFieldText");
    searchCategoryName       = getResources().getMessage(getLocale(),"vkc.search.searchFieldText");
    session                  = request.getSession ();

    // The default is stored only when the session has no value yet, so a mode chosen through
    // setCategorySortMode lasts for the rest of the session.
    if ( session.getAttribute ( "categoryViewCategorySortMode" ) == null )   // initialize
    {
      session.setAttribute ( "categoryViewCategorySortMode", new Integer ( CATEGORY_SORT_NAME_UP ) );
    }

    if ( session.getAttribute ( "categoryViewDocumentSortMode" ) == null )   // initialize
    {
      // The user's stored preference wins. Without a user or a preference, documents list newest
      // published first (PUBLISHING_DATE_DOWN).
      if (    getUser () != null
           && getUser().getCategoryViewDocumentSortMode () != null )
      {
        session.setAttribute ( "categoryViewDocumentSortMode", getUser().getCategoryViewDocumentSortMode () );
      }
      else
      {
        session.setAttribute ( "categoryViewDocumentSortMode", new Integer ( DOCUMENT_SORT_PUBLISHING_DATE_DOWN ) );
      }
    }
  }  // reset()


  /**
   * Does not reject the request. It switches the view to category 1 or sets notuptodate, adds a
   * "vkcinfo" key to the request, and returns errors only when a lookup throws.
   */
  public ActionErrors validate ( ActionMapping mapping, HttpServletRequest request )
  {
    ActionErrors    errors   = new ActionErrors ();
    VKCDocument  document = null;

    try
    {

      if ( !CategoryUtils.existsCategory ( getCategoryId(), VKCCategory.FLAG_DELETED, false ) ) // category was deleted?
      {
        request.setAttribute ( "vkcinfo", "vkc.info.categorydeleted" );

        // Fallback to category id 1. setCategoryId also discards any cached category, and the
        // document check below is skipped in this branch.
        setCategoryId ( new Integer ( 1 ) );

        notuptodate = true;
      }
      else if (    getDocumentId()  != null
                && getDocumentId().intValue() > 0 )
      {
        document = VKCDocumentSerializer.retrieveDocument ( getDocumentId() );

        if (    document == null
             || document.getFlag().equals ( VKCDocument.FLAG_DELETED ) ) // Document does not exist or is deleted?
        {
          request.setAttribute ( "vkcinfo", "vkc.info.documentdeleted" );

          notuptodate = true;
        }
        else if ( !document.getTopVersionDocumentId().equals ( getDocumentId() ) ) // document is not the top-most document?
        {
          request.setAttribute ( "vkcinfo", "vkc.info.notuptodate" );

          notuptodate = true;
        }
      }

    }
    catch (Exception ex)
    {
      // Any failure is logged and turned into a general error carrying the exception message.
      // Flags set before the failure stay set.
      VKCLogManager.errorLog ( this, "", ex.getMessage (), ex );
      errors.add ( "error", new ActionError ( "error.general", ex.getMessage () ) );
    }

    return ( errors );
  }  // validate()


  /**
   * Returns the category settings.
   *
   * @return category info
   */
  public CategorySettings getCategorySettings ()
  {
    // Loaded only when reset found no request attribute, then kept for the rest of the request.
    if ( categoryInfo == null )
    {
      categoryInfo = WebShare.getCategorySettings ();
    }

    return ( categoryInfo );
  }  // getCategorySettings()


  public VKCCategory getCategory ()
  throws DBException
  {
    // Retrieved once and reused until setCategoryId or reloadCategory. If retrieval returns null,
    // each later call retries it.
    if ( category == null )
    {
      category = VKCCategorySerializer.retrieveCategory ( getCategoryId() );
    }

    return ( category );
  }


  public void reloadCategory ()
  throws DBException
  {

    // Forces a fresh read of the category. The subcategory, count and document lists already
    // cached in this form keep their earlier contents.
    category = VKCCategorySerializer.retrieveCategory ( getCategoryId() );

  }


  public Integer getCategoryId ()
  {
    return ( categoryId );
  }  // getCategoryId()


  public void setCategoryId ( Integer id )
  {
    categoryId = id;

    // Clears the cached category so getCategory follows the new id. The other cached lists are not
    // cleared.
    category = null;

  }  // setCategoryId()


  public List getVirtualDocuments()
  throws DBException
  {
    if ( virtualDocuments == null )
    {
      // The documents are copied into a new list so that the sort below reorders only this form's
      // copy.
      virtualDocuments = new ArrayList();
      virtualDocuments.addAll (  DocumentUtils.getVirtualDocuments(getCategoryId(),getUser()) );
      documentSort ( virtualDocuments, getDocumentSortMode () );
    }


    return virtualDocuments;
  }


  /**
   * Sorts subcategories in place by name with a collator for the user's language, after decoding
   * XML entities, so names are compared by their displayed text. It needs a non-null user;
   * getAccessibleSubcategories checks for one before calling.
   */
  private void categorySort ( List categories, Integer sortMode )
  {
    int mode = sortMode.intValue ();
    Comparator c = null;
    // One collator per sort call, so the order follows the language's collation rules rather than
    // raw character codes.
    final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());

    if ( mode == CATEGORY_SORT_NAME_UP )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCSubCategory s1 = (VKCSubCategory) o1;
          VKCSubCategory s2 = (VKCSubCategory) o2;
          CollationKey key1 = collator.getCollationKey (VKCStringUtils.decodeXmlEntities(s1.getName ()));
          CollationKey key2 = collator.getCollationKey (VKCStringUtils.decodeXmlEntities(s2.getName ()));
          return key1.compareTo ( key2 );
        }
      };
    }
    else if ( mode == CATEGORY_SORT_NAME_DOWN )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCSubCategory s1 = (VKCSubCategory) o1;
          VKCSubCategory s2 = (VKCSubCategory) o2;
          CollationKey key1 = collator.getCollationKey (VKCStringUtils.decodeXmlEntities(s1.getName ()));
          CollationKey key2 = collator.getCollationKey (VKCStringUtils.decodeXmlEntities(s2.getName ()));
          // Swapping the keys reverses the order for the descending mode.
          return key2.compareTo ( key1 );
        }
      };
    }

    // Sort in place:
    Collections.sort ( categories, c );
  }  // categorySort()


  /**
   * Chooses one comparator from the session's document sort mode and sorts the given list in
   * place. Text fields use the user's locale collator on entity-decoded text.
   */
  private void documentSort ( List documents, Integer sortMode )
  {
    int mode = sortMode.intValue ();
    Comparator c = null;
    final Collator collator = Collator.getInstance( getUser().getLanguage().getLocale() );

    if ( mode == DOCUMENT_SORT_PUBLISHING_DATE_UP )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          return d1.getPublished ().compareTo ( d2.getPublished () );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_PUBLISHING_DATE_DOWN )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          // Operands are swapped, so later publishing dates come first.
          return d2.getPublished ().compareTo ( d1.getPublished () );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_CREATION_DATE_UP )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          // Documents without a creation date sort before dated ones. For example, null against
          // any date returns -1, and two nulls compare equal.
          if(d1.getCreationDate()!=null&&d2.getCreationDate()!=null) {
            return d1.getCreationDate ().compareTo ( d2.getCreationDate () );
          }else if(d1.getCreationDate()==null&&d2.getCreationDate()==null) {
            return 0;
          }else{
            return d1.getCreationDate()==null ? -1 : 1;
          }
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_CREATION_DATE_DOWN )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          if(d1.getCreationDate()!=null&&d2.getCreationDate()!=null) {
            return d2.getCreationDate ().compareTo ( d1.getCreationDate () );
          }else if(d1.getCreationDate()==null&&d2.getCreationDate()==null) {
            return 0;
          }else{
            // The null rule is not reversed in descending mode: a null date still returns -1, so
            // undated documents stay first while dated ones run newest to oldest.
            return d1.getCreationDate()==null ? -1 : 1;
          }
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_TITLE_UP )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          // Titles are decoded from XML entities before collation, so an encoded title sorts with
          // its displayed text.
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getTitle()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getTitle()));
          return key1.compareTo ( key2 );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_TITLE_DOWN )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getTitle()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getTitle()));
          return key2.compareTo ( key1 );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_AUTHOR_UP )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          // Sorting by author uses the author name, decoded and collated like titles.
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getAuthorName()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getAuthorName()));
          return key1.compareTo ( key2 );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_AUTHOR_DOWN )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getAuthorName()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getAuthorName()));
          return key2.compareTo ( key1 );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_PUBLISHER_UP )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          // Sorting by publisher uses the publisher name, decoded and collated like titles.
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getPublisherName()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getPublisherName()));
          return key1.compareTo ( key2 );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_PUBLISHER_DOWN )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d1.getPublisherName()));
          CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(d2.getPublisherName()));
          return key2.compareTo ( key1 );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_SIZE_UP )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          // Sizes are compared as longs with an explicit three-way test. For example, sizes 5 and
          // 3 give 1, and equal sizes give 0.
          long size1 = d1.getDocSize ().longValue ();
          long size2 = d2.getDocSize ().longValue ();
          return size1 > size2 ? 1 : ( size1 < size2 ? -1 : 0 );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_SIZE_DOWN )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          long size1 = d1.getDocSize ().longValue ();
          long size2 = d2.getDocSize ().longValue ();
          // The tests are mirrored, so the larger document comes first: sizes 5 and 3 give -1.
          return size1 < size2 ? 1 : ( size1 > size2 ? -1 : 0 );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_TYPE_UP )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          // Sorting by type uses the file extension of the document type, collated like the text
          // fields.
          CollationKey key1 = collator.getCollationKey ( VKCStringUtils.decodeXmlEntities (d1.getDocumentType ().getExtension () ) );
          CollationKey key2 = collator.getCollationKey ( VKCStringUtils.decodeXmlEntities (d2.getDocumentType ().getExtension () ) );
          return key1.compareTo ( key2 );
        }
      };
    }
    else if ( mode == DOCUMENT_SORT_TYPE_DOWN )
    {
      c = new Comparator ()
      {
        public int compare ( Object o1, Object o2 )
        {
          VKCDocument d1 = (VKCDocument) o1;
          VKCDocument d2 = (VKCDocument) o2;
          CollationKey key1 = collator.getCollationKey (VKCStringUtils.decodeXmlEntities (d1.getDocumentType ().getExtension ()));
          CollationKey key2 = collator.getCollationKey (VKCStringUtils.decodeXmlEntities (d2.getDocumentType ().getExtension ()));
          return key2.compareTo ( key1 );
        }
      };
    }

    // Sort in place:
    Collections.sort ( documents, c );
  }


  /**
   * False when the category cannot be loaded, or when it has no accessible subcategories and no
   * documents of its own. As a side effect, this loads and sorts the subcategory cache.
   */
  public boolean getHasChildObjects ()
  throws DBException
  {
    if ( getCategory() == null )
    {
      return ( false );
    }
    else if (    getAccessibleSubcategories().isEmpty ()
              && getCategory().getDocuments().isEmpty() )
    {
      return ( false );
    }
    else
    {
      return ( true );
    }
  }  // getHasChildObjects


  public String getClipboardAction ()
  {
    return ( clipboardAction );
  }


  public void setClipboardAction ( String action )
  {
    // Stored normalized by StringUtils.normalize.
    clipboardAction = StringUtils.normalize ( action );
  }


  public String[] getSelectedCategoryIds ()
  {
    return ( selectedCategoryIds );
  }  // getSelectedCategoryIds


  public String[] getSelectedDocumentIds ()
  {
    return ( selectedDocumentIds );
  }  // getSelectedDocumentIds


  public void setSelectedCategoryIds ( String[] ids )
  {
    selectedCategoryIds = ids;
  }  // setSelectedCategoryIds


  public void setSelectedDocumentIds ( String[] ids )
  {
    selectedDocumentIds = ids;
  }  // setSelectedDocumentIds


  public String getSearchFromHere ()
  {
    return ( searchFromHere );
  }  // getSearchFromHere


  public String getSearchFromHereText ()
  {
    return ( searchFromHereText );
  }  // getSearchFromHereText


  public void setSearchFromHere ( String text )
  {
    // Both search texts are normalized on input. The category search name is stored as given.
    searchFromHere = StringUtils.normalize ( text );
  }  // setSearchFromHere


  public void setSearchFromHereText ( String text )
  {
    searchFromHereText = StringUtils.normalize ( text );
  }  // setSearchFromHereText


  public Integer getDocumentId ()
  {
    return ( documentId );
  }  // getDocumentId


  public void setDocumentId ( Integer id )
  {
    documentId = id;
  }  // setDocumentId


  public List getAccessibleSubcategories()
  throws DBException
  {
    if ( accessibleSubCategories == null )
    {
      // Without a user or a category, the result is an empty list, which is cached so the check is
      // not repeated in this request.
      if (    getUser () != null
           && getCategory () != null )
      {
        // The category's list is sorted in place by the session's category sort mode.
        accessibleSubCategories = getCategory().getAccessibleSubCategories ( getUser () );
        categorySort ( accessibleSubCategories, getCategorySortMode () );
      }
      else
      {
        accessibleSubCategories = new ArrayList ();
      }
    }

    return ( accessibleSubCategories );
  }  // getAccessibleSubcategories


  public VKCCountCatDocs getAccessibleCountCatDocs() throws DBException
  {
    if ( accessibleCountCatDocs == null )
    {
      // Without a user or a category, an empty count object is cached instead.
      if (    getUser () != null
           && getCategory () != null )
      {
        accessibleCountCatDocs = getCategory().getAccessibleCountCatDocs ( getUser () );
      }
      else
      {
        accessibleCountCatDocs = new VKCCountCatDocs ();
      }
    }

    return ( accessibleCountCatDocs );
  }  // getAccessibleCountCatDocs


  public VKCCountCatDocs getAccessibleSubCountCatDocs ( String id ) throws DBException
  {
    // Parses the id with Integer.valueOf, so a non-numeric id throws NumberFormatException. The
    // counts come from the cached count object, which this call loads if needed.
    return ( (VKCCountCatDocs)getAccessibleCountCatDocs().getSubCatDocs().get ( Integer.valueOf(id) ) );
  }


  public List getDocumentStati ()
  {
    if ( documentStati == null )
    {
      // Loaded once and cached until the next reset.
      documentStati = VKCDocumentStatusSerializer.getDocumentStati ();
    }

    return ( documentStati );
  }


  public VKCDocumentStatus getDocumentStatus ( Integer id )
  {
    // Linear scan that returns the first status whose code equals id, or null when there is no
    // match, including when id is null.
    Iterator         iter = getDocumentStati().iterator ();
    VKCDocumentStatus ds;

    while ( iter.hasNext() )
    {
      ds = (VKCDocumentStatus)iter.next ();

      if ( ds.getStatus().equals ( id ) )
      {
        return ( ds );
      }
    }

    return ( null );
  }


  public boolean getShowCountCatDocs()
  {
    return ( showCountCatDocs );
  }  // getShowCountCatDocs


  public void setShowCountCatDocs ( boolean show )
  {
    showCountCatDocs = show;
  }  // setShowCountCatDocs


  public Integer[] getShowDocuments ()
  {
    return ( showDocuments );
  }


  public void setShowDocuments ( Integer[] ids )
  {
    showDocuments = ids;
  }


  public boolean getShowDocs ( int id )
  {
    // Membership test on the submitted ids. For example, showDocuments {3, 7} and id 7 give true.
    List ids = Arrays.asList ( getShowDocuments () );

    return ( ids.contains ( new Integer ( id ) ) );
  }


  public Integer[] getShowDocumentDetails ()
  {
    return ( showDocumentDetails );
  }  // getShowDocumentDetails


  public void setShowDocumentDetails ( Integer[] ids )
  {
    showDocumentDetails = ids;
  }  // setShowDocumentDetails


  public boolean getShowDocDetails ( int id )
  {
    // Same membership test as getShowDocs, applied to showDocumentDetails.
    List ids = Arrays.asList ( getShowDocumentDetails () );

    return ( ids.contains ( new Integer ( id ) ) );
  }


  public Integer getSelectedId ()
  {
    return ( selectedId );
  }


  public void setSelectedId ( Integer id )
  {
    selectedId = id;
  }


  public Integer getCategorySortMode()
  {
    // Reads the mode that reset or setCategorySortMode put in the session.
    return ( (Integer)session.getAttribute ( "categoryViewCategorySortMode" ) );
  }  // getCategorySortMode


  public void setCategorySortMode ( Integer mode )
  {
    // Stored in the session, so the mode lasts beyond this request. Subcategories already cached
    // in this request are not re-sorted.
    session.setAttribute ( "categoryViewCategorySortMode", mode );
  }  // setCategorySortMode


  public Integer getDocumentSortMode()
  {
    return ( (Integer)session.getAttribute ( "categoryViewDocumentSortMode" ) );
  }  // getDocumentSortMode


  public void setDocumentSortMode ( Integer mode )
  {
    // Session-scoped like the category mode. getDocuments re-sorts on every call, but the cached
    // virtual and to-be-published lists keep their order until the next reset.
    session.setAttribute ( "categoryViewDocumentSortMode", mode );
  }  // setDocumentSortMode


  public boolean getHasDocuments ()
  throws DBException
  {
    // Checks the category's own documents, then virtual documents, then documents awaiting
    // publication. Evaluation stops early, so the later lists are loaded only when the earlier
    // ones are empty. getCategory must not return null here.
    if (    getCategory().getDocuments().isEmpty ()
      && getVirtualDocuments().isEmpty ()
        && getToBePublishedDocuments().isEmpty () )
    {
      return ( false ) ;
    }
    else
    {
      return ( true );
    }
  }  // getHasDocuments


  public List getDocuments()
  throws DBException
  {
    // Not cached and not copied: the category's own list is re-sorted in place on every call with
    // the current session mode.
    List documents = getCategory().getDocuments ();
    documentSort ( documents, getDocumentSortMode () );

    return ( documents );
  }  // getDocuments()


  public List getToBePublishedDocuments()
  throws DBException
  {
    if ( toBePublishedDocuments == null )
    {
      // Copied into a new list before sorting, so the list returned by the serializer is left in
      // its order.
      toBePublishedDocuments = new ArrayList ( VKCDocumentSerializer.getToBePublishedDocuments ( getUser(), getCategoryId() ) );
      documentSort ( toBePublishedDocuments, getDocumentSortMode () );
    }

    return ( toBePublishedDocuments );
  }


  public boolean isQuickSearchAction ( HttpServletRequest request )
  {
    // True only when the search button parameter is present and the search text is non-empty.
    if (    request.getParameter ( "action.search" ) != null
         && !isEmpty ( getSearchFromHereText() ) )
    {
      return ( true );
    }
    else
    {
      return ( false );
    }
  }  // isQuickSearchAction


  public boolean isQuickSearchCategoryAction ( HttpServletRequest request )
  {
    // True only when the category search button parameter is present and a category name is given.
    if (    request.getParameter ( "action.search.category" ) != null
      && !isEmpty ( getSearchCategoryName() ) )
    {
      return ( true );
    }
    else
    {
      return ( false );
    }
  }  // isQuickSearchCategoryAction

  public boolean isNotuptodate ()
  {
    return ( notuptodate );
  }

  public void setNotuptodate ( boolean notuptodate )
  {
    this.notuptodate = notuptodate;
  }


  public String getLockUserInfo ( String documentId )
  {
    // The id is parsed with new Integer, so a non-numeric value throws NumberFormatException. The
    // lock user name fills the localized message, and an unlocked document yields an empty string.
    String lockUser = WebDavServlet.getLockUserName ( new Integer ( documentId ) );

    if ( lockUser != null )
    {
      return ( getResources().getMessage ( getLocale(),
                                           "vkc.string.lockUserInfo",
                                           lockUser ) );
    }
    else
    {
      return ( "" );
    }
  }  // getLockUserInfo()

  public String getSearchCategoryName() {
    return searchCategoryName;
  }

  public void setSearchCategoryName( String searchCategoryName ) {
    this.searchCategoryName = searchCategoryName;
  }

  public boolean isSearchCategories() {
    return searchCategories;
  }

  public void setSearchCategories( boolean searchCategories) {
    this.searchCategories = searchCategories;
  }

  public String getEncodedSearchCategoryQuery()
  {
    // The name is filtered by filterUnicodeChars and then Base64-encoded for use in the query. An
    // empty name yields an empty string.
    if ( !isEmpty ( getSearchCategoryName() ) )
    {
      String query = VKCStringUtils.filterUnicodeChars ( getSearchCategoryName() );
      query = VKCStringUtils.base64Encode ( query );
      return ( query );
    }
    else
    {
      return ( "" );
    }
  }

}  // Class ShowCategoryForm
