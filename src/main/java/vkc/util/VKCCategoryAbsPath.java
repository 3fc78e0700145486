/*
 * Holds a category path as a Vector of VKCCategoryPathNode objects, plus a path string that is set
 * separately and not updated by the nodes. addNode inserts at the front, so nodes added from the
 * deepest category upward end up in root-first order. toString joins their names from front to
 * back.
 */
package vkc.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public final class VKCCategoryAbsPath implements Serializable {
	

	private Vector pathNodes = new Vector();
        private String absolutePath = "";

        public void setAbsolutePathString( String absPath ) {
		this.absolutePath = absPath;
	}


        public String getAbsolutePathString() {
		return absolutePath;
	}
	
	
	/**
	 * The caller's Vector is held as is, so later changes to it show up here.
	 */
	public void setPathNodes( Vector pathNodes ) {
		this.pathNodes = pathNodes;
	}
	
	
	public Vector getPathNodes() {
		return pathNodes;
	}

	
	public int getNumPathNodes() {
		return pathNodes.size();
	}

	public void addNode( VKCCategoryPathNode pathNode ) {
		pathNodes.add( 0, pathNode );
	}


	public VKCCategoryPathNode getLastNode() {
		
		// An empty path yields a fresh node instead of null.
		if ( pathNodes.size() == 0 )
			return new VKCCategoryPathNode();
		
		return (VKCCategoryPathNode)pathNodes.elementAt( pathNodes.size()-1 );
	}


	public String toString() {
			
			StringBuffer sb = new StringBuffer();
			
			for ( Iterator iter = pathNodes.iterator(); iter.hasNext(); ) {
				VKCCategoryPathNode node = (VKCCategoryPathNode)iter.next();
				
				sb.append( node.getPathName() );
				// A separator of "> " wrapped in left-to-right marks follows each name, except
				// after a node flagged as last.
				if ( !node.isLastNode() )
					sb.append("\u200E> \u200E");
			}
				
			return sb.toString();
	}

	public String getPathString() {
		return this.toString();
	}
}
