package vkc.db.helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import vkc.exception.DBException;
import vkc.view.WebShare;

/**
 * Performs frequently used actions on
 * <code>DOCUMENTS</code> and related entities
 * within the database.
 * 
 */
public final class DocumentHelper
{
	private DocumentHelper()
	{
		super();
	}
	
	/**
	 * @return The ids of all documents without a predecessor document
	 * @throws DBException
	 */
	public static final Set getMostRecentDocumentIds() throws DBException
	{
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Set set = new HashSet();
		
		try
		{
			if (WebShare.database == null)
				throw new DBException("No database available");
			
			conn = WebShare.database.getConnection();
			if (conn == null)
				throw new DBException("No connection available");
			
			pStmt = conn.prepareStatement("SELECT DOCUMENTID FROM DOCUMENTS WHERE PREDOCID IS NULL");
			rs = pStmt.executeQuery();
			while (rs.next())
			{
				set.add(new Integer(rs.getInt("DOCUMENTID")));
			}
		}
		catch (Exception ex)
		{
			throw new DBException(ex);
		}
		finally
		{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
		
		return set;
	}
}
