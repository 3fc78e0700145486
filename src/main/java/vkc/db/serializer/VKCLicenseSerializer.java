/*
 * Stores license texts and users' acceptances of them in the license and userlicense tables
 * through JDBC. Each license becomes one license row per language and per text chunk of at most
 * 4000 characters, and the read methods rebuild the text by joining the chunks. Most operations
 * come in pairs. The plain overload gets a connection from WebShare.database and calls the
 * overload that takes a Connection. For writes it commits, and on any exception it rolls back and
 * rethrows as DBException. It closes the connection in finally. The Connection overloads never
 * commit, so a caller can run several of them in one transaction.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCLicense;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.util.ArrayUtils;
import vkc.util.StringUtils;
import vkc.view.WebShare;

public class VKCLicenseSerializer {

	/**
	 * Maximum number of characters written to one licenseText row; saveLicense cuts each
	 * language's text into pieces of this size.
	 */
	private static final int MAX_TEXTCOL_SIZE = 4000;
	
	/**
	 * Only static methods are offered, so instances are not needed.
	 */
	private VKCLicenseSerializer() {
		super();
	}
	
	public static final void saveLicense(VKCLicense license) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			VKCLicenseSerializer.saveLicense(license, conn);
			conn.commit();
		} catch (Exception ex) {
			DBHelper.rollBack(conn);
			throw new DBException(ex);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Writes the license as fresh rows under a new id. If the given id already existed, it then
	 * moves every userLicense acceptance to the new id and deletes the old rows. A null or empty
	 * license returns without touching the database.
	 */
	public static final void saveLicense(VKCLicense license, Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		VKCLicense oldLicense = null;
		Integer newId = null;
		if ( license == null || license.isEmpty() ) return;
		try {

			// check, if this license is already stored
			if ( license.getLicenseId() != null ) {
				// The old license is loaded only when its id is really in the table; otherwise the
				// save is treated as a brand-new license and no acceptances are moved.
				if ( DBHelper.existsEntry(conn, "license", "licenseId", license.getLicenseId()) ) oldLicense = VKCLicenseSerializer.retrieveLicense( license.getLicenseId(), conn );
			}

			// set all other active licenses to inactive
			if ( license.isActive() ) {
				// With no WHERE clause this clears is_active on every row, the old license
				// included; the rows inserted below then get 1 through parameter 9.
				pStmt = conn.prepareStatement("UPDATE license SET is_active = ?");
				pStmt.setInt( 1, 0 );
				pStmt.execute();
			}
			DBHelper.close( pStmt );

			// the license is always stored under a new licenseId
			pStmt = conn.prepareStatement("INSERT INTO license ( licenseId, licensePart, languageId, licenseText, created, creatorId, validFrom, validUntil, is_active ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ? )");
			// The id is fetched once, before the language loop, so every language and every chunk
			// of this save shares the same licenseId.
			newId = DBHelper.getNewId( conn, "license", "licenseId");
			pStmt.setInt(1, newId.intValue());
			
			// length of text for one database column is limited to 4000 characters.
			// So I have to split the text on a length of 4000 and store it in several columns
			List languages = VKCLanguageSerializer.getLanguages();
			for ( int i = 0; i < languages.size(); i++ ) {
				VKCLanguage language = (VKCLanguage)languages.get(i);
				String text = license.getLicense( language.getLanguageId() );
				// A language with empty text gets no rows, so the read methods will not see that
				// language at all.
				if ( StringUtils.isEmpty( text ) ) continue;
				// The chunk count is the text length divided by 4000, rounded up. For example,
				// 9500 characters give ceil(2.375) = 3 chunks: 0–4000, 4000–8000 and 8000–9500.
				int length = (int)Math.ceil( (double)text.length() / (double)VKCLicenseSerializer.MAX_TEXTCOL_SIZE );
				String[] textParts = new String[length];
				for ( int j = 0; j < length; j++ ) {
					int start = j * VKCLicenseSerializer.MAX_TEXTCOL_SIZE;
					int end = (j+1) * VKCLicenseSerializer.MAX_TEXTCOL_SIZE;
					// Clamps the last chunk to the text length; without this, substring would
					// throw StringIndexOutOfBoundsException on a text that is not a multiple of
					// 4000 long.
					if ( text.length() < end ) end = text.length();
					textParts[j] = text.substring( start, end );
				}
				for ( int k = 0; k < textParts.length; k++ ) {
					// Chunks are numbered from 1, and the readers sort by licensePart ascending to
					// put the text back together in this order.
					pStmt.setInt( 2, k+1 );
					pStmt.setInt( 3, language.getLanguageId() );
					pStmt.setString( 4, textParts[k] );
					// A missing created, validFrom or validUntil value is written as a typed SQL
					// NULL instead of being skipped.
					if ( license.getCreated() != null ) pStmt.setTimestamp( 5, license.getCreated() );
					else pStmt.setNull( 5, Types.TIMESTAMP );
					pStmt.setInt( 6, license.getCreatorId() );
					if ( license.getValidFrom() != null ) pStmt.setTimestamp( 7, license.getValidFrom() );
					else pStmt.setNull( 7, Types.TIMESTAMP );
					if ( license.getValidUntil() != null ) pStmt.setTimestamp( 8, license.getValidUntil() );
					else pStmt.setNull( 8, Types.TIMESTAMP );
					pStmt.setInt( 9, license.isActive() ? 1 : 0 );
					pStmt.execute();
				}
			}
			
			// we have now the new license in the database. Update all users, which has accepted
			// the old license, and remove the old license
			if ( oldLicense != null ) {
				DBHelper.close( pStmt );
				// This runs only after the new rows exist, so the acceptances are moved to the new
				// id before the old rows are deleted.
				pStmt = conn.prepareStatement("UPDATE userLicense SET licenseId = ? WHERE licenseId = ?");
				pStmt.setInt(1, newId.intValue());
				pStmt.setInt(2, oldLicense.getLicenseId().intValue());
				pStmt.execute();
				DBHelper.close( pStmt );
				
				pStmt = conn.prepareStatement("DELETE FROM license WHERE licenseId = ?");
				pStmt.setInt(1, oldLicense.getLicenseId().intValue());
				pStmt.execute();				
			}			
			
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
		}	    	    
	    
	}

	public static final VKCLicense retrieveActiveLicense() throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			return VKCLicenseSerializer.retrieveActiveLicense( conn );
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}	    
	}
	
	/**
	 * Walks the rows with is_active = 1, sorted by licenseId. It starts a new VKCLicense whenever
	 * the id changes, so the object left after the loop belongs to the highest active id. That
	 * object is returned only if some row matched and isValid() holds; otherwise the result is
	 * null.
	 */
	public static final VKCLicense retrieveActiveLicense(Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Integer lastId = null;
		String text = null;
		boolean exist = false;
		try {
			pStmt = conn.prepareStatement("SELECT * FROM license WHERE is_active = ? ORDER BY licenseId ASC, languageId ASC, licensePart ASC, created ASC");
			pStmt.setInt(1, 1);
			rs = pStmt.executeQuery();
			VKCLicense license = new VKCLicense();
			while( rs.next() ) {
				exist = true;
				Integer id = new Integer( rs.getInt("LICENSEID") );
				if ( lastId == null ) lastId = id;
				// Changing id drops the object built so far and starts collecting the next
				// license.
				if ( !lastId.equals( id ) ) {
					lastId = id;
					license = new VKCLicense();
				}
				license.setLicenseId( id );
				Integer languageId = new Integer( rs.getInt("LANGUAGEID") );
				text = license.getLicense( languageId );
				if ( text == null ) text = "";
				// Appends this chunk to the text already gathered for the language; with rows
				// sorted by licensePart, parts 1, 2 and 3 rebuild the stored text. The empty
				// starting string keeps the word null from being joined in front.
				license.setLicense( languageId, text + rs.getString("LICENSETEXT") );
				// These fields are set again from every row, so the values from the last row of
				// the license are the ones kept.
				license.setCreated( rs.getTimestamp("CREATED") );
				license.setCreatorId( new Integer( rs.getInt("CREATORID") ) );
				license.setValidFrom( rs.getTimestamp("VALIDFROM") );
				license.setValidUntil( rs.getTimestamp("VALIDUNTIL") );
				license.setActive( rs.getBoolean("IS_ACTIVE") );
			}
			if ( exist && license.isValid() ) return license;
			else return null;
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}	    
	}
	
	public static final List retrieveLicenses() throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			return VKCLicenseSerializer.retrieveLicenses( conn );
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}	    
	}
	
	/**
	 * Returns one object per licenseId, in the order each id first shows up in the query: active
	 * licenses first, then newer created times. The map holds the object for each id, and ids
	 * records the order in which the ids appear.
	 */
	public static final List retrieveLicenses( Connection conn ) throws DBException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Integer lastId = null;
		String text = null;
		HashMap map = new HashMap();
		Integer[] ids = new Integer[0];
		List licenses = new ArrayList();
		try {
			pStmt = conn.prepareStatement("SELECT * FROM license ORDER BY is_active DESC, created DESC, licenseId ASC, languageId ASC, licensePart ASC");
			rs = pStmt.executeQuery();			
			VKCLicense license = new VKCLicense();
			while( rs.next() ) {
				Integer id = new Integer( rs.getInt("LICENSEID") );
				if ( lastId == null ) lastId = id;
				if ( !lastId.equals( id ) ) {
					lastId = id;
					license = new VKCLicense();
				}
				license.setLicenseId( id );
				Integer languageId = new Integer( rs.getInt("LANGUAGEID") );
				text = license.getLicense( languageId );
				if ( text == null ) text = "";
				license.setLicense( languageId, text + rs.getString("LICENSETEXT") );
				license.setCreated( rs.getTimestamp("CREATED") );
				license.setCreatorId( new Integer( rs.getInt("CREATORID") ) );
				license.setValidFrom( rs.getTimestamp("VALIDFROM") );
				license.setValidUntil( rs.getTimestamp("VALIDUNTIL") );
				license.setActive( rs.getBoolean("IS_ACTIVE") );
				// Putting the same id again puts the same object, so the map keeps one entry per
				// license.
				map.put( id, license );
				ids = ArrayUtils.addElementUnique( ids, id );				
			}
			for ( int i = 0; i < ids.length; i++ ) {
				licenses.add( map.get( ids[i] ) );
			}
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}	    
		return licenses;
	}
	
	public static final VKCLicense retrieveLicense( Integer licenseId ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			return VKCLicenseSerializer.retrieveLicense( licenseId, conn );
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}	    
	}
	
	/**
	 * Reads every row of one license, sorted by language and then by part. It returns null for a
	 * null id, and otherwise returns the object only if getLicenseId() is non-null after the loop.
	 */
	public static final VKCLicense retrieveLicense( Integer licenseId, Connection conn ) throws DBException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String text = null;
		if ( licenseId == null ) return null;
		try {
			pStmt = conn.prepareStatement("SELECT * FROM license WHERE licenseId = ? ORDER BY languageId ASC, licensePart ASC, created DESC");
			pStmt.setInt(1, licenseId.intValue());
			rs = pStmt.executeQuery();
			VKCLicense license = new VKCLicense();
			while( rs.next() ) {
				license.setLicenseId( new Integer( rs.getInt("LICENSEID") ) );
				Integer languageId = new Integer( rs.getInt("LANGUAGEID") );
				text = license.getLicense( languageId );
				if ( text == null ) text = "";
				license.setLicense( languageId, text + rs.getString("LICENSETEXT") );
				license.setCreated( rs.getTimestamp("CREATED") );
				license.setCreatorId( new Integer( rs.getInt("CREATORID") ) );
				license.setValidFrom( rs.getTimestamp("VALIDFROM") );
				license.setValidUntil( rs.getTimestamp("VALIDUNTIL") );
				license.setActive( rs.getBoolean("IS_ACTIVE") );
			}
			// The id is set only inside the loop, so an id with no rows ends here as null.
			if ( license.getLicenseId() != null ) return license;
			else return null;
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}	    
	}
	
	public static final List retrieveUserLicense( Integer userId ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			return VKCLicenseSerializer.retrieveUserLicense( userId, conn );
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Loads each license the user has accepted, over the same connection, and adds its accepted
	 * time. Licenses whose rows are gone are left out. Valid licenses are inserted at index 0,
	 * which puts them before invalid ones but reverses their query order. For example, valid A
	 * (newest acceptance) and then valid B give [B, A]. Invalid licenses are appended and keep the
	 * query order.
	 */
	public static final List retrieveUserLicense( Integer userId, Connection conn ) throws DBException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List licenses = new ArrayList();
		// A null user gives an empty list, not null, and no query is run.
		if ( userId == null ) return licenses;
		try {
			pStmt = conn.prepareStatement("SELECT * FROM userlicense WHERE userId = ? ORDER BY accepted DESC, licenseId ASC");
			pStmt.setInt(1, userId.intValue());
			rs = pStmt.executeQuery();			
			while( rs.next() ) {
				Integer id = new Integer( rs.getInt("LICENSEID") );
				VKCLicense license = VKCLicenseSerializer.retrieveLicense( id, conn );
				if ( license != null ) {
					license.setAccepted( rs.getTimestamp("ACCEPTED") );
					if ( license.isValid() ) licenses.add( 0, license );					
					else licenses.add( license );
				}
			}
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}	    
		return licenses;		
	}
	
	public static final boolean hasUserAcceptedLicense( Integer userId, Integer licenseId ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			return VKCLicenseSerializer.hasUserAcceptedLicense( userId, licenseId, conn );
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Returns true as soon as at least one acceptance row matches; a null user or license id
	 * returns false without querying.
	 */
	public static final boolean hasUserAcceptedLicense( Integer userId, Integer licenseId, Connection conn ) throws DBException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		if ( userId == null || licenseId == null ) return false;
		try {
			pStmt = conn.prepareStatement("SELECT * FROM userlicense WHERE userId = ? AND licenseId = ? ORDER BY accepted DESC, licenseId ASC");
			pStmt.setInt(1, userId.intValue());
			pStmt.setInt(2, licenseId.intValue());
			rs = pStmt.executeQuery();
			if ( rs.next() ) return true;
			else return false;
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}	    
	}
	
	public static final void saveUserLicense( Integer userId, Integer licenseId ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			VKCLicenseSerializer.saveUserLicense( userId, licenseId, conn );
			conn.commit();
		} catch (Exception ex) {
			DBHelper.rollBack(conn);
			throw new DBException(ex);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Records an acceptance stamped with the current time for both accepted and created, with the
	 * user as creator. Nothing is checked beforehand, so calling this twice stores two rows.
	 */
	public static final void saveUserLicense( Integer userId, Integer licenseId, Connection conn ) throws DBException {
		PreparedStatement pStmt = null;
		if ( userId == null || licenseId == null ) return;
		try {
			pStmt = conn.prepareStatement("INSERT INTO userlicense ( licenseId, userId, accepted, created, creatorId ) VALUES ( ?, ?, ?, ?, ? )");
			// A single Timestamp is shared by both columns so that accepted and created are
			// identical.
			Timestamp now = new Timestamp( System.currentTimeMillis() );
			pStmt.setInt( 1, licenseId.intValue() );
			pStmt.setInt( 2, userId.intValue() );
			pStmt.setTimestamp( 3, now );
			pStmt.setTimestamp( 4, now );
			pStmt.setInt( 5, userId.intValue() );
			pStmt.execute();
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
		}
	}
	
	public static final void setLicenseActive( Integer licenseId ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			VKCLicenseSerializer.setLicenseActive( licenseId, conn );
			conn.commit();
		} catch (Exception ex) {
			DBHelper.rollBack(conn);
			throw new DBException(ex);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Clears the active flag on all licenses and then sets it on every language and part row of
	 * the given id. If that id has no rows, no license is active afterwards. A null id returns
	 * before either update.
	 */
	public static final void setLicenseActive( Integer licenseId, Connection conn ) throws DBException {
		PreparedStatement pStmt = null;
		if ( licenseId == null ) return;
		try {
			// deactivate all licenses, then activate the given one
			pStmt = conn.prepareStatement("UPDATE license SET is_active = ?");
			pStmt.setInt( 1, 0 );
			pStmt.execute();
			DBHelper.close( pStmt );

			// This must run after the global reset; in the other order the reset would clear the
			// flag that was just set.
			pStmt = conn.prepareStatement("UPDATE license SET is_active = ? WHERE licenseId = ?");
			pStmt.setInt( 1, 1 );
			pStmt.setInt( 2, licenseId.intValue() );
			pStmt.execute();
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
		}	    	    
	}
	
	public static final void deleteLicense( Integer licenseId ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			VKCLicenseSerializer.deleteLicense( licenseId, conn );
			conn.commit();
		} catch (Exception ex) {
			DBHelper.rollBack(conn);
			throw new DBException(ex);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Deletes every row of the license across all languages and parts; the userlicense rows that
	 * point to it are left as they are.
	 */
	public static final void deleteLicense( Integer licenseId, Connection conn ) throws DBException {
		PreparedStatement pStmt = null;
		if ( licenseId == null ) return;
		try {
			pStmt = conn.prepareStatement("DELETE FROM license WHERE licenseId = ?");
			pStmt.setInt( 1, licenseId.intValue() );
			pStmt.execute();
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
		}
	}

	
}
