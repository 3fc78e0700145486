/*
 * Shared DOM helpers. convertToString serializes a whole document to an indented string.
 * getNodeByName finds a node by its name; the category and document builders use it to locate
 * their "content" parent.
 */
package vkc.xml;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtils {

	public static final String convertToString( final Document xmlDoc ) throws IOException {
	
        // A null document yields null, not an empty string.
        if ( xmlDoc == null ) {
            return null;
        }
                
		// serialize XML document
        final OutputFormat format = new OutputFormat ( xmlDoc );
        //as a text/xml doc
        format.setMethod ( "xml" );
        //as a pretty-printed document
        format.setLineWidth ( 80 );
        // Pretty-printing uses two-space indentation and an 80-column line width.
        format.setIndenting ( true );
        format.setIndent ( 2 );

        final StringWriter sw = new StringWriter ();

        final XMLSerializer serializer = new XMLSerializer ( sw, format );
        // The serializer writes into the StringWriter; any IOException it raises propagates to the
        // caller.
        serializer.serialize ( xmlDoc );   
            
        return sw.toString ();
	}
    
    /**
     * Depth-first search for the first node (including the given one)
     * whose name equals the given name.
     */
    public final static Node getNodeByName( Node node, String name ) {
        if (node == null || name == null) {
            return null;
        }
        
        // Names are compared exactly and case-sensitively.
        if (node.getNodeName().equals(name)) {
            return node;
        }
        
        final NodeList nodes = node.getChildNodes ();
        // Pre-order search: children are scanned in document order, and the first subtree with a
        // match wins. For example, looking for content in page(header, content) checks page, then
        // header, then content.
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            final Node child = nodes.item(i);
            
            // Recursion depth equals the depth of the subtree below the starting node.
            final Node foundNode = getNodeByName(child, name);
            if (foundNode != null) {
                return foundNode;
            }
        }
        
        // No match anywhere in this subtree yields null.
        return null;
    }
}
