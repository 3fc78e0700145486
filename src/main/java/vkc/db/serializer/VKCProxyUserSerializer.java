/*
 * Reads and rewrites rows of the proxyusers table, each linking a userid to a proxyuserid with an
 * optional validity window. Both public lookups delegate to one private query that differs only in
 * which column is matched, and can drop rows whose window does not include the current time.
 * Saving replaces every row for one proxy user: a delete followed by one insert per entry, then a
 * commit, or a rollback if anything fails.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import vkc.db.entities.VKCProxyUser;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * This class contains all methods for retrieving / saving proxy users
 */
public class VKCProxyUserSerializer
{
	private VKCProxyUserSerializer()
	{
	}

	/**
	 * Returns proxy rows matched on userid when proxysForUser is true, or on proxyuserid
	 * otherwise; the result is a new list, empty when nothing matches.
	 */
	private static final Collection retrieveProxy( boolean proxysForUser , Integer userId, boolean availableUsersOnly )
		throws DBException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        String dataField = "userid";

        if ( proxysForUser )
        	dataField = "userid";
        else
        	dataField = "proxyuserid";
        
        try
        {
            conn = WebShare.database.getConnection();

            // dataField is spliced into the SQL text, but it can only be one of the two literal
            // column names chosen above; the user id itself is bound as a parameter.
            String sqlStatement = "SELECT proxyid, userid, proxyuserid, description, validfrom, validuntil, created, creatorid " +
            				"FROM proxyusers " +
            				"WHERE " + dataField + " = ?";

            pStmt = conn.prepareStatement( sqlStatement );
            pStmt.setInt( 1, userId.intValue() );

            rs = pStmt.executeQuery();

            ArrayList proxyUsers = new ArrayList();
            
            while(rs.next())
            {
                VKCProxyUser pu = new VKCProxyUser();
                
                // rs.getInt yields 0 for SQL NULL, so a NULL id column becomes Integer 0 here
                // rather than null.
                pu.setProxyId( new Integer( rs.getInt( "proxyid" ) ) );
                pu.setUserId( new Integer( rs.getInt( "userid" ) ) );
                pu.setProxyUserId( new Integer( rs.getInt( "proxyuserid" ) ) );
                pu.setDescription( rs.getString( "description" ) );
                pu.setValidFrom( rs.getTimestamp( "validfrom" ) );
                pu.setValidUntil( rs.getTimestamp( "validuntil" ) );
                pu.setCreated( rs.getTimestamp( "created" ) );
                pu.setCreatorId( new Integer( rs.getInt( "creatorid" ) ) );

                boolean proxyUserValid = true;
                
                // A null bound counts as open. For example, with validFrom null and validUntil
                // yesterday, the row is dropped; with validFrom tomorrow, it is dropped whatever
                // validUntil is.
                if ( availableUsersOnly )
                {
                	Timestamp ts = new Timestamp(System.currentTimeMillis());

                	if ( pu.getValidFrom() != null && pu.getValidFrom().after( ts ) )
                		proxyUserValid = false;
                	if ( pu.getValidUntil() != null && pu.getValidUntil().before( ts ) )
                		proxyUserValid = false;
                }
                
                if ( proxyUserValid )
                	proxyUsers.add( pu );
            }
            
            return proxyUsers;
        }
        catch(Exception e)
        {
            VKCLogManager.errorLog(VKCProxyUserSerializer.class, "1", "Error occured while retrieving databaseentries for " + dataField + " " + userId, e );
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close( rs );
            DBHelper.close( pStmt );
            DBHelper.close( conn );
        }
    } 
    
	/**
	 * Retrieves the proxy entries of those users whose proxy the specified user is
	 *
	 */
	public static final Collection getUsersForProxy( Integer proxyUserId, boolean availableUsersOnly )
		throws DBException
	{
		return retrieveProxy( false, proxyUserId, availableUsersOnly );
	}

	/**
	 * Returns the rows in which userId is the represented user, matching on the userid column.
	 */
	public static final Collection getProxyUsersForUser( Integer userId, boolean availableUsersOnly )
		throws DBException
	{
		return retrieveProxy( true, userId, availableUsersOnly );
	}
	
	/**
	 * Deletes by the proxyUserId argument, but each inserted row takes its userid and proxyuserid
	 * from the entry itself. An empty collection therefore just removes all rows for that proxy
	 * user, and a null one throws before the try block.
	 */
	public static final void saveProxyUsers( Collection proxyUsers, Integer proxyUserId ) 
		throws DBException
	{
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Iterator it = proxyUsers.iterator();

		String DELETE_PROXY_USER = "DELETE FROM proxyusers WHERE proxyuserid = ?";
                String INSERT_USERS_LOG = "INSERT INTO proxyusers ( proxyid, userid, proxyuserid, description, validfrom, validuntil, created, creatorid ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )";

		try
		{
			conn = WebShare.database.getConnection();

			pStmt = conn.prepareStatement( DELETE_PROXY_USER );
			pStmt.setInt( 1, proxyUserId.intValue() );
			pStmt.execute();

			DBHelper.close( pStmt );
			
			// The delete statement is closed before pStmt is reused for the insert.
			pStmt = conn.prepareStatement( INSERT_USERS_LOG );
			it = proxyUsers.iterator();
			
			while ( it.hasNext() )
			{
				VKCProxyUser proxyUser = (VKCProxyUser)it.next();

				// A fresh proxyid is fetched from DBHelper on the same connection for every row,
				// so ids stored on the entries are ignored.
				pStmt.setInt( 1, DBHelper.getNewId( conn, "proxyusers", "proxyid" ) );
				pStmt.setInt( 2, proxyUser.getUserId().intValue() );
				pStmt.setInt( 3, proxyUser.getProxyUserId().intValue() );
				pStmt.setString( 4, proxyUser.getDescription() );
				// Null validity bounds are written as SQL NULL, which retrieveProxy later reads as
				// an open bound.
				if ( proxyUser.getValidFrom() != null )	
					pStmt.setTimestamp( 5, proxyUser.getValidFrom() );
				else
					pStmt.setNull( 5, Types.TIMESTAMP );
						
				if ( proxyUser.getValidUntil() != null )	
					pStmt.setTimestamp( 6, proxyUser.getValidUntil() );
				else
					pStmt.setNull( 6, Types.TIMESTAMP );

				// The created column is always stamped with the current time, not with the entry's
				// own created value.
				pStmt.setTimestamp( 7, new Timestamp(System.currentTimeMillis()) );
		
				pStmt.setInt( 8, proxyUser.getCreatorId().intValue() );
				 
				pStmt.execute();
			}
		
			// Commit runs only after every insert succeeds. On any exception, rollBack is called,
			// the error is logged and it is rethrown as DBException.
			conn.commit();
		}
		catch ( Exception ex )
		{
			DBHelper.rollBack( conn );
			VKCLogManager.errorLog( VKCProxyUserSerializer.class, "", "Error saving Proxyuser Information", ex );
			throw new DBException( ex );
		}
		finally
		{
			DBHelper.close( rs );
			DBHelper.close( pStmt );
			DBHelper.close( conn );
		}
	}
}
