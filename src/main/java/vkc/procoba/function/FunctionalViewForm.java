/*
 * Backs a functional view page as a Struts form bean. It holds the id of the view and of the
 * subfolder being shown, and exposes that subfolder's documents, accessible subcategories,
 * breadcrumb path and the links for actions on the page. The subfolder's category is loaded lazily
 * through getCategory and cached in a field, and most other getters read it. setSubfolderId drops
 * that cache, and reset clears every field between requests. Document and subcategory lists are
 * sorted with a Collator for the user's language, in the order picked by documentSortMode or
 * categorySortMode.
 */
package vkc.procoba.function;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCEntity;
import vkc.db.entities.VKCSubCategory;
import vkc.exception.DBException;
import vkc.util.VKCCategoryPathNode;
import vkc.view.PageId;
import vkc.view.form.BasicActionForm;
import vkc.webdav.WebDavServlet;

public class FunctionalViewForm extends BasicActionForm {
    
    // sorting mode
    public static final int CATEGORY_SORT_NAME_UP = 1;
    /**
     * Category sort modes understood by categorySort; any other value leaves its comparator null.
     */
    public static final int CATEGORY_SORT_NAME_DOWN = 2;
    
    /**
     * Document sort modes for documentSort run 1 to 10 and 13 to 16; a value between or outside
     * them matches no branch there.
     */
    public static final int DOCUMENT_SORT_PUBLISHING_DATE_UP = 1;
    public static final int DOCUMENT_SORT_PUBLISHING_DATE_DOWN = 2;
    public static final int DOCUMENT_SORT_TITLE_UP = 3;
    public static final int DOCUMENT_SORT_TITLE_DOWN = 4;
    public static final int DOCUMENT_SORT_AUTHOR_UP = 5;
    public static final int DOCUMENT_SORT_AUTHOR_DOWN = 6;
    public static final int DOCUMENT_SORT_SIZE_UP = 7;
    public static final int DOCUMENT_SORT_SIZE_DOWN = 8;
    public static final int DOCUMENT_SORT_TYPE_UP = 9;
    public static final int DOCUMENT_SORT_TYPE_DOWN = 10;
    public static final int DOCUMENT_SORT_PUBLISHER_UP = 13;
    public static final int DOCUMENT_SORT_PUBLISHER_DOWN = 14;
    public static final int DOCUMENT_SORT_CREATION_DATE_UP = 15;
    public static final int DOCUMENT_SORT_CREATION_DATE_DOWN = 16;

    // functional view form fields
    protected Integer categorySortMode = new Integer(1);
    /**
     * Documents start out newest-published first.
     */
    protected Integer documentSortMode = new Integer(DOCUMENT_SORT_PUBLISHING_DATE_DOWN);
    /**
     * Stays ID_UNDEFINED until the request sets the view id; links and the path trimming below use
     * it as is.
     */
    protected Integer functionalViewId = VKCEntity.ID_UNDEFINED;
    protected Integer selectedId = null;
    protected Integer subfolderId = VKCEntity.ID_UNDEFINED;
    /**
     * Empty by default, so getShowDocDetails answers false for every document until ids are
     * submitted.
     */
    protected Integer[] showDocumentDetails = new Integer[0];
    /**
     * Cache for getAccessibleSubCategories; null means not yet built.
     */
    protected List accessibleSubCategories = null;
    /**
     * Cache for getCategory; null means not yet loaded, not found or deleted, and in each of those
     * cases the next getCategory call queries again.
     */
    protected VKCCategory category = null;
    protected VKCCategory subfolder = null;
    
    /*-------------------------------------------------------------------------
	 public void reset(ActionMapping mapping, HttpServletRequest request)
    -------------------------------------------------------------------------*/
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Parent state is reset first, then this form's own fields.
        super.reset(mapping, request);

        // reset all properties to their default values..
        
        categorySortMode = new Integer(1);
        // The literals match the field initializers: 1 is CATEGORY_SORT_NAME_UP and 2 is
        // DOCUMENT_SORT_PUBLISHING_DATE_DOWN.
        documentSortMode = new Integer(2);
        functionalViewId = VKCEntity.ID_UNDEFINED;
        selectedId = null;
        subfolderId = VKCEntity.ID_UNDEFINED;
        showDocumentDetails = new Integer[0];
        // Both caches are cleared here so a reused form instance loads the category and
        // subcategories afresh instead of showing the previous request's data.
        accessibleSubCategories = null;
        category = null;
        subfolder = null;
        

    }

    /*-------------------------------------------------------------------------
	 public Integer getSubfolderId()
    -------------------------------------------------------------------------*/
    public Integer getSubfolderId() { return subfolderId; }

    /*-------------------------------------------------------------------------
	 public void setSubfolderId(Integer id)
    -------------------------------------------------------------------------*/
    public void setSubfolderId(Integer id) {
        // Only the category cache is dropped when the id changes; a subcategory list built earlier
        // stays in accessibleSubCategories until reset.
        subfolderId = id;
        // Forces the next getCategory call to load the category for the new id.
        category = null;
    }

    /*-------------------------------------------------------------------------
	 public VKCCategory getCategory()
    -------------------------------------------------------------------------*/
    public VKCCategory getCategory() throws DBException {
        if ( category == null ) {
            // The serializer loads the category by the current subfolder id; a null result is kept
            // as null.
            category = vkc.db.serializer.VKCCategorySerializer.retrieveCategory(getSubfolderId());
            // A category flagged as deleted is treated as absent, so every caller sees null for
            // it.
            if ( category != null && category.getFlag().equals(VKCCategory.FLAG_DELETED) ) // do not show deleted categories!
                category = null;
        }
        return category;
    }
    
    /*-------------------------------------------------------------------------
	 public List getAllRealFunctionalViewDocuments()
    -------------------------------------------------------------------------*/
    public List getAllRealFunctionalViewDocuments() throws DBException {
        // Returns only the category's own documents, in the order the category gives them, without
        // sorting.
        return getCategory().getDocuments();
    }
    
    /*-------------------------------------------------------------------------
	 public List getAllVirtualFunctionalViewDocuments()
    -------------------------------------------------------------------------*/
    public List getAllVirtualFunctionalViewDocuments() throws DBException {
        // Virtual documents depend on the current user, so the user is passed along; this list is
        // not sorted either.
        return getCategory().getVirtualDocuments(getUser());
    }
    
    /*-------------------------------------------------------------------------
	 public List getAllFunctionalViewDocuments()
    -------------------------------------------------------------------------*/
    public List getAllFunctionalViewDocuments() throws DBException {
        // get the documents
        List allDocs = new ArrayList();
        // A missing or deleted category yields an empty list rather than an error.
        if ( getCategory() == null )
            return allDocs;
        // The documents are copied into a new list, so sorting below reorders only this list and
        // not the ones the category returned.
        allDocs.addAll(getCategory().getDocuments());
        // Virtual documents are appended after real ones; because Collections.sort is stable,
        // documents that tie on the sort key keep this real-before-virtual order.
        allDocs.addAll(getCategory().getVirtualDocuments(getUser()));
       
        // sort by the selected document sort mode
        documentSort(allDocs, getDocumentSortMode());
        
        // The result is rebuilt and re-sorted on every call; nothing is cached.
        return allDocs; 
    }

    
	/*-------------------------------------------------------------------------
	 public List getCurrentFunctionalViewPath()
	-------------------------------------------------------------------------*/
	public List getCurrentFunctionalViewPath() throws DBException {
		if(getCategory() != null)
		{
			// Path nodes run from the top of the tree down to the current subfolder.
			List path = getCategory().getAbsPathDescr().getPathNodes();
		        
			// only use the current functional views part of the path
		        
			for ( Iterator iter = path.iterator();iter.hasNext(); )
			{
				// Leading nodes are removed until the node of the functional view is reached. For
				// example, with nodes 1, 5, 7, 9 and functionalViewId 7, nodes 1 and 5 go and the
				// path 7, 9 remains. If 7 never occurs, every node is removed and the list ends up
				// empty.
				VKCCategoryPathNode node = (VKCCategoryPathNode) iter.next();
				if ( node.getPathId().equals(getFunctionalViewId()))
					break;
				else
					iter.remove();			
			}
			// The path list is returned after being trimmed in place through its iterator.
			return path;
		}
		else
			return new ArrayList();
	}


    /*-------------------------------------------------------------------------
	 public Integer getFunctionalViewId()
    -------------------------------------------------------------------------*/
    public Integer getFunctionalViewId() { return functionalViewId; }

    /*-------------------------------------------------------------------------
	 public void setFunctionalViewId(Integer id)
    -------------------------------------------------------------------------*/
	public void setFunctionalViewId(Integer id) {functionalViewId = id; }
	

    /*-------------------------------------------------------------------------
	 public String getFunctionalViewFolderViewLink()
    -------------------------------------------------------------------------*/
	public String getFunctionalViewFolderViewLink()
	{
		// Points back to the view's root folder; no subfolder id is passed.
		return "/functionalView.do?functionalViewId="+getFunctionalViewId();
	}
    
	/*-------------------------------------------------------------------------
	 public Integer getParentCategoryId()
	-------------------------------------------------------------------------*/
	public Integer getParentCategoryId() throws DBException {
		// Reads the parent id from the category loaded for the current subfolder.
		return getCategory().getParentCategoryId();
	}

    /*-------------------------------------------------------------------------
	 public boolean isFunctionalViewRootCategory()
    -------------------------------------------------------------------------*/
    public boolean isFunctionalViewRootCategory() {
        // The subfolder is the root when its id equals the view id; for example view 7 and
        // subfolder 7 give true, and subfolder 9 gives false.
        if ( getFunctionalViewId().equals(getSubfolderId()) )
            return true;
        return false;
    }
    
    /*-------------------------------------------------------------------------
	 public Integer[] getShowDocumentDetails()
    -------------------------------------------------------------------------*/
    public Integer[] getShowDocumentDetails() { return showDocumentDetails; }

	/*-------------------------------------------------------------------------
	 public void setShowDocumentDetails(Integer[] ids)
    -------------------------------------------------------------------------*/
	public void setShowDocumentDetails(Integer[] ids) { showDocumentDetails = ids; }
	
	/*-------------------------------------------------------------------------
	 public boolean getShowDocDetails(int documentId)
	-------------------------------------------------------------------------*/
	public boolean getShowDocDetails(int documentId) {
	    // The array is wrapped as a list only to use contains, which compares with Integer.equals;
	    // for ids {3, 8}, a documentId of 8 gives true and 5 gives false.
	    List ids = Arrays.asList(getShowDocumentDetails());
	    return ids.contains(new Integer(documentId));
	}
    
    /*-------------------------------------------------------------------------
	 public Integer getSelectedId()
    -------------------------------------------------------------------------*/
    public Integer getSelectedId() { return selectedId; }

    /*-------------------------------------------------------------------------
	 public void setSelectedId(Integer id)
    -------------------------------------------------------------------------*/
    public void setSelectedId(Integer id) { selectedId = id; }

    /*-------------------------------------------------------------------------
	 public String getNewDocumentLink()
    -------------------------------------------------------------------------*/
    public String getNewDocumentLink() {
        // The current subfolder id is sent both as subTargetId, so the user returns to this
        // subfolder, and as categoryId, so the new document is filed in it.
        return "/newDocument.do?sourcePageId="+PageId.FUNCTIONAL_VIEW+"&targetId="+getFunctionalViewId()+
               "&subTargetId="+getSubfolderId()+"&categoryId="+getSubfolderId();
    }
    
    /*-------------------------------------------------------------------------
	 public String getNewDocumentVersionLink()
	-------------------------------------------------------------------------*/
    public String getNewDocumentVersionLink() {
        // Only the view and subfolder are passed; the document is not named in the link.
        return "/newDocumentVersion.do?sourcePageId="+PageId.FUNCTIONAL_VIEW+"&targetId="+getFunctionalViewId()+
               "&subTargetId="+getSubfolderId();
    }
    
    /*-------------------------------------------------------------------------
	 public String getShowDocumentVersionsLink()
	-------------------------------------------------------------------------*/
	public String getShowDocumentVersionsLink() {
        // Same return parameters as the version link, sending the user back to this view and
        // subfolder.
        return "/showDocumentVersions.do?sourcePageId="+PageId.FUNCTIONAL_VIEW+"&targetId="+getFunctionalViewId()+
               "&subTargetId="+getSubfolderId();
    }

    /*-------------------------------------------------------------------------
	 public String getCreateCategoryLink()
    -------------------------------------------------------------------------*/
    public String getCreateCategoryLink() {
        // The current subfolder becomes the parent of the new category; copyParentAcl=true asks
        // for its access list to be copied, and validate=false is passed to the target action.
        return "/createCategory.do?sourcePageId="+PageId.FUNCTIONAL_VIEW+"&targetId="+getFunctionalViewId()+
               "&subTargetId="+getSubfolderId()+"&parentCategoryId="+getSubfolderId()+"&validate=false&copyParentAcl=true";
    }

    /*-------------------------------------------------------------------------
	 public String getDeleteCategoryLink()
    -------------------------------------------------------------------------*/
    public String getDeleteCategoryLink() {
        // Posts back to this view with the subfolder id and the action.delete.subfolder flag,
        // rather than going to a separate action.
        return "/functionalView.do?&functionalViewId="+getFunctionalViewId()+
               "&subfolderId="+getSubfolderId()+"&action.delete.subfolder=true";
    }

  
    /*-------------------------------------------------------------------------
	 public String getEditCategoryLink()
    -------------------------------------------------------------------------*/
    public String getEditCategoryLink() {
        // The current subfolder is both the category to edit and the place to return to.
        return "/editCategory.do?sourcePageId="+PageId.FUNCTIONAL_VIEW+"&targetId="+getFunctionalViewId()+
               "&subTargetId="+getSubfolderId()+"&categoryId="+getSubfolderId()+"&validate=false";
    }

    /*-------------------------------------------------------------------------
	 public String getEditAclLink()
    -------------------------------------------------------------------------*/
    public String getEditAclLink() {
        // Opens the access-list editor for the current subfolder with init=true.
        return "/editCategoryAcl.do?sourcePageId="+PageId.FUNCTIONAL_VIEW+"&targetId="+getFunctionalViewId()+
               "&subTargetId="+getSubfolderId()+"&categoryId="+getSubfolderId()+"&init=true";
    }

    /*-------------------------------------------------------------------------
	 public String getDisplayAclLink()
    -------------------------------------------------------------------------*/
    public String getDisplayAclLink() {
        // Shows the current subfolder's access list; ownWindow=false is passed to the target
        // action.
        return "/displayAcl.do?sourcePageId="+PageId.FUNCTIONAL_VIEW+"&targetId="+getFunctionalViewId()+
               "&subTargetId="+getSubfolderId()+"&categoryId="+getSubfolderId()+"&init=true&ownWindow=false";
    }

    /*-------------------------------------------------------------------------
	 public String getEditDocumentLink()
    -------------------------------------------------------------------------*/
    public String getEditDocumentLink() {
        // Passes the view, the subfolder and the category, but no document id.
        return "/editDocument.do?sourcePageId="+PageId.FUNCTIONAL_VIEW+"&targetId="+getFunctionalViewId()+
               "&subTargetId="+getSubfolderId()+"&categoryId="+getSubfolderId()+"&init=true";
    }
    
    /*-------------------------------------------------------------------------
	 public Integer getCategorySortMode()
    -------------------------------------------------------------------------*/
    public Integer getCategorySortMode() { return categorySortMode; }

    /*-------------------------------------------------------------------------
	 public void setCategorySortMode(Integer mode)
    -------------------------------------------------------------------------*/
    public void setCategorySortMode(Integer mode) { categorySortMode = mode; }

    /*-------------------------------------------------------------------------
	 public Integer getDocumentSortMode()
    -------------------------------------------------------------------------*/
    public Integer getDocumentSortMode() { return documentSortMode; }
    
    /**
     * Stores the mode that getAllFunctionalViewDocuments hands to documentSort on each call.
     */
    public void setDocumentSortMode(Integer mode) { documentSortMode = mode; }
    
    /*-------------------------------------------------------------------------
     * private categorySort()
     *-------------------------------------------------------------------------*/
    private void categorySort (List categories, Integer sortMode) {
        // Sorts the list in place by subcategory name.
        int mode = sortMode.intValue();
        Comparator c = null;
        // A Collator for the user's language orders names by that locale's rules rather than by
        // raw character codes.
        final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
        
        if (mode == CATEGORY_SORT_NAME_UP) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                  VKCSubCategory s1 = (VKCSubCategory) o1;
                  VKCSubCategory s2 = (VKCSubCategory) o2;
                  
                  // Names are decoded from XML entities first, so a name stored with entities
                  // sorts by the characters they stand for.
                  CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(s1.getName()));
                  CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(s2.getName()));
                  return key1.compareTo(key2);
            }
          };
        } else if (mode == CATEGORY_SORT_NAME_DOWN) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                  VKCSubCategory s1 = (VKCSubCategory) o1;
                  VKCSubCategory s2 = (VKCSubCategory) o2;
                  
                  CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(s1.getName()));
                  CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(s2.getName()));
                  // Swapping the keys reverses the order, giving names in descending order.
                  return key2.compareTo(key1);
            }
          };
        }
        
        // With a null comparator, for a mode other than 1 or 2, Collections.sort falls back to the
        // elements' natural ordering.
        Collections.sort(categories, c);
    }
    
    /*-------------------------------------------------------------------------
     * private documentSort()
     *-------------------------------------------------------------------------*/
    private void documentSort (List documents, Integer sortMode) {
        int mode = sortMode.intValue();
        Comparator c = null;
        // The collator is built even for date and size modes, which do not use it.
        final Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());

        if (mode == DOCUMENT_SORT_PUBLISHING_DATE_UP) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    // Ascending publishing date, oldest first.
                    return d1.getPublished().compareTo(d2.getPublished());
                }
            };
        } else if (mode == DOCUMENT_SORT_PUBLISHING_DATE_DOWN) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    // Operands are swapped, so the newest published document comes first.
                    return d2.getPublished().compareTo(d1.getPublished());
                }
            };
        } else if (mode == DOCUMENT_SORT_CREATION_DATE_UP) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    
                    // A document without a creation date sorts before one with a date, and two
                    // undated documents compare equal; for example d1 undated and d2 dated returns
                    // -1, placing d1 first.
                    if(d1.getCreationDate() == null || d2.getCreationDate() == null) { return d1.getCreationDate() == null ? (d2.getCreationDate() == null ? 0 : -1) : 1; }
                    
                    return d1.getCreationDate().compareTo(d2.getCreationDate());
                }
            };
        } else if (mode == DOCUMENT_SORT_CREATION_DATE_DOWN) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;

                    // This null rule is the same as in the ascending case and is not reversed, so
                    // undated documents still come first; only dated documents appear newest
                    // first.
                    if(d1.getCreationDate() == null || d2.getCreationDate() == null) { return d1.getCreationDate() == null ? (d2.getCreationDate() == null ? 0 : -1) : 1; }
                    
                    return d2.getCreationDate().compareTo(d1.getCreationDate());
                }
            };         
        } else if (mode == DOCUMENT_SORT_TITLE_UP) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    
                    // Titles are decoded from XML entities and compared by collation key, as
                    // category names are.
                    CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d1.getTitle()));
                    CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d2.getTitle()));
                    return key1.compareTo(key2);

                }
            };
        } else if (mode == DOCUMENT_SORT_TITLE_DOWN) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;

                    CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d1.getTitle()));
                    CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d2.getTitle()));
                    // Reversed keys give titles in descending order.
                    return key2.compareTo(key1);
                }
            };
        } else if (mode == DOCUMENT_SORT_AUTHOR_UP) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    // Author names are compared in the same way as titles.
                    CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d1.getAuthorName()));
                    CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d2.getAuthorName()));
                    return key1.compareTo(key2);
                }
            };
        } else if (mode == DOCUMENT_SORT_AUTHOR_DOWN) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d1.getAuthorName()));
                    CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d2.getAuthorName()));
                    return key2.compareTo(key1);
                }
            };
        } else if (mode == DOCUMENT_SORT_PUBLISHER_UP) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    // Publisher names are compared in the same way as titles.
                    CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d1.getPublisherName()));
                    CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d2.getPublisherName()));
                    return key1.compareTo(key2);
                }
            };
        } else if (mode == DOCUMENT_SORT_PUBLISHER_DOWN) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d1.getPublisherName()));
                    CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d2.getPublisherName()));
                    return key2.compareTo(key1);
                }
            };
        } else if (mode == DOCUMENT_SORT_SIZE_UP) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    // Long.compare orders sizes without the overflow a subtraction could produce;
                    // for sizes 10 and 2000 it returns a negative value, so the smaller document
                    // comes first.
                    return Long.compare(d1.getDocSize().longValue(), d2.getDocSize().longValue());
                }
            };
        } else if (mode == DOCUMENT_SORT_SIZE_DOWN) {
             c = new Comparator () {
              public int compare(Object o1, Object o2) {
                  VKCDocument d1 = (VKCDocument)o1;
                  VKCDocument d2 = (VKCDocument)o2;
                  // Reversed operands put the largest document first.
                  return Long.compare(d2.getDocSize().longValue(), d1.getDocSize().longValue());
              }
          };
        } else if (mode == DOCUMENT_SORT_TYPE_UP) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    // The type is compared through the document type's file extension, decoded and
                    // collated like the text fields.
                    CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d1.getDocumentType().getExtension()));
                    CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d2.getDocumentType().getExtension()));
                    return key1.compareTo(key2);
                }
            };
        } else if (mode == DOCUMENT_SORT_TYPE_DOWN) {
            c = new Comparator () {
                public int compare(Object o1, Object o2) {
                    VKCDocument d1 = (VKCDocument)o1;
                    VKCDocument d2 = (VKCDocument)o2;
                    CollationKey key1 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d1.getDocumentType().getExtension()));
                    CollationKey key2 = collator.getCollationKey(vkc.util.VKCStringUtils.decodeXmlEntities(d2.getDocumentType().getExtension()));
                    return key2.compareTo(key1);
                }
            };
        } 
        
        // Sorts in place; when no branch matched, c is null and the natural ordering of the
        // elements is used.
        Collections.sort(documents, c);
    }

    /*-------------------------------------------------------------------------
	 public boolean getHasDocuments()
    -------------------------------------------------------------------------*/
    public boolean getHasDocuments() throws DBException {
        // Builds, merges and sorts the whole document list just to test whether it is empty.
        return ( !getAllFunctionalViewDocuments().isEmpty() );
    }
    
    /*-------------------------------------------------------------------------
	 public List getAccessibleSubCategories()
    -------------------------------------------------------------------------*/
    public List getAccessibleSubCategories() throws DBException {
        // The list is built once and then reused until reset, so a later change to
        // categorySortMode does not re-sort it.
        if ( accessibleSubCategories == null ) {
            // A missing or deleted category caches an empty list, and later calls do not query
            // again.
            if ( getCategory() == null )
                accessibleSubCategories = new ArrayList();
            else {
                // Only the subcategories this user may access are fetched, then sorted in place by
                // categorySort.
                accessibleSubCategories = getCategory().getAccessibleSubCategories(getUser());
                categorySort(accessibleSubCategories, getCategorySortMode());
            }    
        }
        return accessibleSubCategories;
    }
    
    /*-------------------------------------------------------------------------
	 public String getLockUserInfo(String documentId)
    -------------------------------------------------------------------------*/
    public String getLockUserInfo(String documentId) {
        // The id arrives as text and is converted with new Integer(String), which throws
        // NumberFormatException for text that is not a number.
        String lockUser = WebDavServlet.getLockUserName(new Integer(documentId));
        
        if ( lockUser != null ) {
            // A locked document yields the localized lock message with the lock owner's name as
            // its parameter; an unlocked one yields an empty string.
            return getResources().getMessage(getLocale(), "vkc.string.lockUserInfo", lockUser);
        } else {
            return "";
        }
    }
    
   
}
