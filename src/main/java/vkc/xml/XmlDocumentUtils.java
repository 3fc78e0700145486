/*
 * Turns VKCDocument entities into DOM XML, either appended to the "content" node of an existing
 * document or as a new standalone document. Each entry point builds a "document" element with an
 * id through createDocumentElement and then fills it. populateDocumentMetaElement writes type,
 * class, title, description, keywords, dates, size and URI, and ends by calling
 * populateDocumentVersionElement. addDocumentVersionData uses that same version helper alone to
 * emit only the version part. Child order inside each element follows the order of these appends.
 */
package vkc.xml;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCKeyword;
import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.view.WebShare;

public final class XmlDocumentUtils {

    /**
     * Private constructor keeps this static-only helper from being instantiated.
     */
    private XmlDocumentUtils() {
    }
    
    /** 
     * Adds a new document element and corresponding metadata to the
     * "content" node of the XML document
     *
     * @param xmlDoc already initiated XML document
     * @param vkcDoc document to be added
     */
    public static final void addDocumentMetaData( final Document xmlDoc, 
                                               final VKCDocument vkcDoc ) {
        
        // Null arguments make this a silent no-op.
        if ( xmlDoc == null || vkcDoc == null ) {
            return; 
        }
        
        // Same lookup rule as elsewhere: the first depth-first match, including the root element
        // itself.
        final Node contentNode = 
                XmlUtils.getNodeByName(xmlDoc.getDocumentElement(), "content");
                
        if (contentNode == null) {
            return;
        }
                
         // create and populate Document element      
        final Element root = createDocumentElement ( xmlDoc, vkcDoc );        
        contentNode.appendChild ( root );    // add as a child of the content node
        // Full metadata is written, with version elements appended last.
        populateDocumentMetaElement ( root, vkcDoc );
    }
    
    /** 
     * Adds a new document element and corresponding version metadata to the
     * "content" node of the XML document
     *
     * @param xmlDoc already initiated XML document
     * @param vkcDoc document that represents a new version
     */
    public static final void addDocumentVersionData ( final Document xmlDoc, 
                                               final VKCDocument vkcDoc ) {
        
        // Null arguments or a missing content node leave the document untouched, as in
        // addDocumentMetaData.
        if ( xmlDoc == null || vkcDoc == null ) {
            return; 
        }
        
        final Node contentNode = 
                XmlUtils.getNodeByName(xmlDoc.getDocumentElement(), "content");
                
        if (contentNode == null) {
            return;
        }
                
         // create and populate Document element      
        final Element root = createDocumentElement ( xmlDoc, vkcDoc );        
        contentNode.appendChild ( root );    // add as a child of the content node
        // Only the version element and an optional description follow the id, with none of the
        // type, title, keyword or date children.
        populateDocumentVersionElement ( root, vkcDoc );
    }    
    
    /**
     * Builds a fresh document whose root "documents" holds one "document" element per entry, in
     * iteration order. An empty collection gives an empty root, and a null collection returns null
     * instead of a document.
     */
    public static final Document toXml( final Collection c ) throws ParserConfigurationException {
    
        if ( c == null ) {
            return null;
        }
        
        final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance ();

        final DocumentBuilder documentBuilder = docFactory.newDocumentBuilder ();

        final Document xmlDoc = documentBuilder.newDocument ();
                
        final Element documentsRoot = xmlDoc.createElement ( "documents" );
        xmlDoc.appendChild ( documentsRoot );
        
        final Iterator iter = c.iterator ();
        while ( iter.hasNext () ) {
            // The collection is raw, so each entry must be a VKCDocument; a null entry fails when
            // createDocumentElement reads its id.
            final VKCDocument vkcDoc = ( VKCDocument ) iter.next ();
            
            // create and populate Document element
            final Element docRoot = createDocumentElement ( xmlDoc, vkcDoc );        
            // Populating before the append works because docRoot was created by xmlDoc, so
            // getOwnerDocument in the helper already returns it.
            populateDocumentMetaElement ( docRoot, vkcDoc );
            documentsRoot.appendChild ( docRoot );
        }
        
        return xmlDoc;            
    }
    
    /**
     * In this single-document form the "document" element itself becomes the root, so there is no
     * "documents" wrapper and no "content" node.
     */
    public static final Document toXml( final VKCDocument vkcDocument ) 
        throws ParserConfigurationException {
    
        if ( vkcDocument == null ) {
            return null;
        }
        
        final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance ();

        final DocumentBuilder documentBuilder = docFactory.newDocumentBuilder ();

        final Document doc = documentBuilder.newDocument ();
                
        // create and populate Document element
        final Element root = createDocumentElement ( doc, vkcDocument );        
        // Appended once as the document element; a DOM document accepts only one element child.
        doc.appendChild ( root );   
        populateDocumentMetaElement ( root, vkcDocument );
        
        return doc;            
    }
    
    private static final Element createDocumentElement ( final Document xmlDoc, final VKCDocument vkcDoc ) {
         final Element elem = xmlDoc.createElement ( "document" );        
         elem.setAttribute( "id", vkcDoc.getDocumentId () + "" );        
         
         return elem;        
    }
    
    private static final void populateDocumentMetaElement ( final Element elem, final VKCDocument vkcDoc ) {
        
        // Children are appended in a fixed order: docType, docClass, docTitle, docDescription, any
        // docKeyword elements, published, optional expires, optional docSize and docUri, then the
        // version data.
        final Document owner = elem.getOwnerDocument ();
        
        // DOC TYPE        
        Element docType = owner.createElement ( "docType" );        
        docType.setAttribute( "id", vkcDoc.getDocTypeId () + "" );
        elem.appendChild ( docType );
        
        // DOC CLASS        
        final Element docClass = owner.createElement ( "docClass" );        
        docClass.setAttribute( "id", vkcDoc.getDocClassId () + "" );
        elem.appendChild ( docClass );
        
        //TITLE
        final Element title = owner.createElement ( "docTitle" );        
        title.appendChild ( owner.createTextNode ( StringUtils.normalize( vkcDoc.getTitle() ) ) );
        elem.appendChild ( title );
        
        // DESCRIPTION
        final Element description = owner.createElement ( "docDescription" );        
        description.appendChild ( 
                owner.createTextNode ( StringUtils.normalize ( vkcDoc.getDescription () ) ) );
        elem.appendChild ( description );
        
        // keywords
        final Set keywords = vkcDoc.getKeywords ();
        if ( keywords != null && !keywords.isEmpty () ) {
            final Iterator iter = keywords.iterator (); 
            while ( iter.hasNext () ) {
                // Same raw-set cast as for categories: a non-VKCKeyword entry throws
                // ClassCastException.
                final VKCKeyword keyword = ( VKCKeyword ) iter.next ();
                // skip internal and empty keywords
                if ( !keyword.isInternal() && !StringUtils.isEmpty(keyword.getTerm()) ) {
                    final Element keywordElem = owner.createElement ( "docKeyword" );
                    // Internal keywords and empty terms were skipped above; surviving terms are
                    // trimmed before being written.
                    keywordElem.setAttribute( "name", keyword.getTerm ().trim() );
                    elem.appendChild ( keywordElem );                     
                }//if
            }//while
        }//if
        
        // PUBLISHED
        final Element docPublished = owner.createElement ( "published" );
        // The published timestamp is written as the decimal string of getTime().
        docPublished.setAttribute( "timestamp", vkcDoc.getPublished().getTime() + "" );
        elem.appendChild ( docPublished );
        
        // EXPIRES
        if ( vkcDoc.getExpires() != null ) {
            // The expires element is emitted only when an expiry value exists.
            final Element docExpires = owner.createElement ( "expires" );
            docExpires.setAttribute( "timestamp", vkcDoc.getExpires().getTime() + "" );
            elem.appendChild ( docExpires );
        }
        
        // DOC SIZE and URI ( only if a size is defined )
        if ( vkcDoc.getDocSize() != null && vkcDoc.getDocSize() > 0L ) {
            
            // Anything thrown in this block is logged and swallowed. Because docSize is appended
            // before the URI is built, a failure while building the URI leaves a docSize element
            // with no docUri.
            try {
                // doc size
                final Element docSize = owner.createElement( "docSize" );   
                docSize.setAttribute("value", vkcDoc.getDocSize() + "");
                elem.appendChild( docSize );
                                
                final Element docURI = owner.createElement( "docUri" );   
                // The URI is a plain concatenation of root URL, context path and display URI with
                // no separator added, so root R, path /app and display /d/7 give R/app/d/7.
                docURI.setAttribute("value", 
                                     new StringBuilder( String.valueOf( WebShare.getRootURL() ) ).
                                         append( WebShare.getContextPath() ).
                                         append( vkcDoc.getDisplayURI() ).
                                         toString());
                elem.appendChild( docURI );
            } catch (Exception e) {
                VKCLogManager.errorLog(XmlDocumentUtils.class, "", e.getMessage(), e );
            }
        }        
        
        
        // populate document version related data
        populateDocumentVersionElement ( elem, vkcDoc );
    }

    private static final void populateDocumentVersionElement ( final Element elem, final VKCDocument vkcDoc ) {
        final Document owner = elem.getOwnerDocument ();
        
        // version
        final Element docVersion = owner.createElement ( "version" );        
        // The version element is always appended; versionHigh and versionLow attributes appear
        // only when their values are non-null.
        docVersion.setAttribute( "number", vkcDoc.getVersionNo () + "" );
        if ( vkcDoc.getVersionHigh() != null ) {
            docVersion.setAttribute( "versionHigh", vkcDoc.getVersionHigh() + "" );
        }
        if ( vkcDoc.getVersionLow() != null ) {
            docVersion.setAttribute( "versionLow", vkcDoc.getVersionLow() + "" );
        }        
        elem.appendChild ( docVersion );
        
        // version description
        if ( !StringUtils.isEmpty ( vkcDoc.getVersionDescr () ) ) {
            // Emitted only when the raw version description is not empty according to
            // StringUtils.isEmpty.
            final Element versionDescription = owner.createElement ( "versionDescription" );   
            versionDescription.appendChild ( owner.createTextNode( 
                    StringUtils.normalize ( vkcDoc.getVersionDescr () ) ) );
            elem.appendChild( versionDescription );
        }
    }
    
}
