/*
 * Represents one step of a category path: an id, a display name and flags for the root and final
 * node. It adds a shortened display name and a check whether the category lies inside the trash
 * tree.
 */
package vkc.util;

import java.io.Serializable;

import vkc.exception.DBException;
import vkc.view.WebShare;

public final class VKCCategoryPathNode implements Serializable {
	

	private Integer pathId;
	private String pathName;
	private boolean rootNode = false;
	private boolean lastNode = false;

	
	public void setPathId( Integer pathId ) {
		this.pathId = pathId;
	}
	
	
	public Integer getPathId() {
		return pathId;
	}


	public void setPathName( String pathName ) {
		this.pathName = pathName;
	}

	
	public String getPathName() {
		return pathName;
	}


	/**
	 * Length is measured on the decoded text. A name over 12 characters keeps its first 11
	 * characters plus "..." and is then re-encoded, so a 13-character name shows 11 characters and
	 * "...".
	 */
	public String getShortPathName() {
		String path = VKCStringUtils.decodeXmlEntities( pathName );

		if( path.length() > 12) {
			return ( VKCStringUtils.encodeXmlEntities( path.substring( 0, 11 ) ) )+"...";
		} else {
			return VKCStringUtils.encodeXmlEntities( path );			
		}

	}
	
	public boolean isRootNode() {
		return rootNode;
	}

	
	public void setRootNode( boolean b ) {
		rootNode = b;
	}
	
	
	public boolean isLastNode() {
		return lastNode;
	}

	
	public void setLastNode( boolean b ) {
		lastNode = b;
	}

    public boolean isInTrash(){
	    try{
        	// The trash root comes from the system parameter TRASH/TrashCategoryId, which defaults
        	// to "0". A DBException makes the result false.
        	return CategoryUtils.isInTree(new Integer (WebShare.getSysParameterValue("TRASH", "TrashCategoryId", "0")),pathId);
	    }catch(DBException ex){
	 	  return false;
	    }	
    }

}
