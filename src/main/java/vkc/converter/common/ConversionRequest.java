package vkc.converter.common;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;

import vkc.db.PersistenceManager;
import vkc.db.entities.VKCSysParameter;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * Abstract base class for both conversion requests, one for a document
 *  located at an URL and one for documents provided by stream. 
 */
public abstract class ConversionRequest implements Serializable {
	private Collection conversions = null;
	private String assocDbUrl = null;
	
	protected ConversionRequest() {
		assocDbUrl = WebShare.database.getDbUrl().toLowerCase();
	}
	
	public ConversionRequest(Collection conversions) {
		this.conversions = conversions;
	}

	public Collection getConversions() {
		if( conversions == null ) {
			try {
				conversions = retrieveEnabledVKCStreams();
			} catch( DBException e ) {
				conversions = null;
			}
		}
		return conversions;
	}
	
	/**
	 * Returns the document type id.
	 * For stream conversions, this is already set.
	 * For url conversions, the document type id is resolved
	 * when this info is needed.
	 * @return int
	 */
	public abstract int getDocTypeId();

	public String getAssocDbUrl() {
		return assocDbUrl;
	}
	
	/**
	 * Retrieves the enabled vkcstreams (according to the webshare sysparameters) from the database.
	 * @return an collection of names of enabled VKC-streams
	 */
	private Collection retrieveEnabledVKCStreams() throws DBException {
		ArrayList list = new ArrayList();
		
		if (retrieveIntValue( "VKCSTREAMS", "EnableHTML",0) != 0) list.add( "EnableHTML" );
		if (retrieveIntValue( "VKCSTREAMS", "EnableTDF",0) != 0) list.add( "EnableTDF" );		
		if (retrieveIntValue( "VKCSTREAMS", "EnablePDF",0) != 0) list.add( "EnablePDF" );		
				
		return list;
	}
	
	/**
	 * Get VKC WebShare's sysparameter valuestring.
	 * 
	 * @param context the parameter's context
	 * @param name the parameter's name
	 * @return the int value of the sysparamater valuestring or the specified 'defaultValue'
	 * if the parameter is unknown
	 */
	private int retrieveIntValue( String context, String name, int defaultValue) throws DBException {		
		String value = retrieveValue(context, name);
		
		if (value != null) {
			return Integer.parseInt(value);
		} else {
			return defaultValue;	
		}
		
	}
	
	/**
	 * Get VKC WebShare's sysparameter value
	 * 
	 * @param context the parameter's context
	 * @param name the parameter's name
	 * @return the sysparameters value or null if the parameter is unknown
	 */
	private String retrieveValue(String context, String name) throws DBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		// try permanent values first
		VKCSysParameter pParam = WebShare.getPermanentSystemParameter(context, name);
		if( pParam != null ) return pParam.getValuestring();
		
		try {	
			String query = "SELECT * FROM SysParameters WHERE context = ? AND name = ?";
			conn = PersistenceManager.getInstance().getConnection();		
			pStmt = conn.prepareStatement( query );
			
			// set query parameters		
			pStmt.setString( 1, context );
			pStmt.setString( 2, name );	
		
			// execute query
			rs = pStmt.executeQuery();
			
			// check result
			if( !(rs.next() ))  return null;
		
			return rs.getString("valuestring");
		} catch( Exception e) {
			VKCLogManager.errorLog(VKCSysParameterSerializer.class, "1", "Error retrieving VKC sysparameter '"+name+"' (Context: '"+context+"')", e);
			throw new DBException( e );
		} finally {
			DBHelper.close( rs );
			DBHelper.close( pStmt );
			DBHelper.close( conn );
		}
	}
}
