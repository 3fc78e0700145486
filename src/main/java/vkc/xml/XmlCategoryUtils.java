/*
 * Builds the XML form of a category inside an existing DOM document. addCategoryMetaData finds the
 * first node named "content" and appends one "category" element that carries an id attribute. It
 * then fills that element with name, description, keyword and creation children. The two private
 * helpers share no state; the second reads the owner document from the element the first one
 * produced.
 */
package vkc.xml;

import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCKeyword;
import vkc.util.StringUtils;

public final class XmlCategoryUtils {

    /**
     * Private constructor keeps this static-only helper from being instantiated.
     */
    private XmlCategoryUtils() {
    }

    /** 
     * Adds a new category element (and corresponding metadata) to 
     * the "content" node of the XML document
     *
     * @param xmlDoc already initiated XML document
     * @param category category to be added
     */
    public static final void addCategoryMetaData( final Document xmlDoc, 
                                               final VKCCategory category ) {
        
        // Null arguments are ignored rather than reported, so the caller gets no sign that nothing
        // was added.
        if ( xmlDoc == null || category == null ) {
            return; 
        }
        
        // The search starts at the document element itself, so a root named "content" is used
        // directly; if several nodes match, the first in depth-first order wins.
        final Node contentNode = 
                XmlUtils.getNodeByName(xmlDoc.getDocumentElement(), "content");
                
        // Without a content node the document is left unchanged.
        if (contentNode == null) {
            return;
        }
                
         // create and populate Category element      
        final Element root = createCategoryElement ( xmlDoc, category );        
        contentNode.appendChild( root );    // add as a child of the content node
        // Filling after the append works because the helper creates children through the element's
        // owner document, which is xmlDoc.
        populateCategoryMetaElement ( root, category );
    }
    
    
    private static final Element createCategoryElement ( final Document xmlDoc, final VKCCategory category ) {
         final Element elem = xmlDoc.createElement ( "category" );        
         elem.setAttribute( "id", category.getCategoryId () + "" );        
         
         return elem;        
    }
    
    private static final void populateCategoryMetaElement ( final Element elem, final VKCCategory category ) {
                
        final Document owner = elem.getOwnerDocument ();
                
        // Name        
        final Element name = owner.createElement ( "categoryName" );        
        // Name and description are appended unconditionally, each as a single text node built from
        // the normalized value.
        name.appendChild ( owner.createTextNode (StringUtils.normalize(category.getName () ) ) );
        elem.appendChild ( name );
        
        // Description        
        final Element description = owner.createElement ( "categoryDescription" );        
        description.appendChild ( 
                owner.createTextNode ( StringUtils.normalize ( category.getDescription () ) ) );
        elem.appendChild ( description );
        
        // keywords
        final Set keywords = category.getKeywords ();
        if ( keywords != null && !keywords.isEmpty () ) {
            final Iterator iter = keywords.iterator (); 
            while ( iter.hasNext () ) {
                // The set is raw, so every entry must be a VKCKeyword; anything else throws
                // ClassCastException here.
                final VKCKeyword keyword = ( VKCKeyword ) iter.next ();
                // skip internal and empty keywords
                if ( !keyword.isInternal() && !StringUtils.isEmpty( keyword.getTerm() ) ) {
                    final Element keywordElem = owner.createElement ( "keyword" );
                    // The term is trimmed only for output, so a stored term "  tax " yields
                    // name="tax".
                    keywordElem.setAttribute( "name", keyword.getTerm ().trim() );
                    elem.appendChild ( keywordElem );                     
                }//if
            }//while
        }//if
        
        // CREATED
        if ( category.getCreated() != null ) {
            // This element appears only when a creation value exists; its timestamp is the decimal
            // string of getTime().
            final Element docPublished = owner.createElement ( "created" );
            docPublished.setAttribute( "timestamp", category.getCreated().getTime() + "" );
            elem.appendChild ( docPublished );
        }        
    }    
}
