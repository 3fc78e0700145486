/*
 * Reads, saves and deletes rows of the ldapGroups table as VKCLdapGroup objects. Every public
 * operation comes in two forms: one that takes a Connection and leaves commit and close to the
 * caller, and one that takes a connection from WebShare.database, delegates to the first, and
 * closes it in a finally block. The writing wrappers commit on success and roll back on failure.
 * Deleting a group also removes its CategoryAcls rows of type 7. deleteObsoleteEntries prunes
 * groups that no such ACL row references.
 */
package vkc.ldap.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.ldap.db.entities.VKCLdapGroup;
import vkc.view.WebShare;

public class VKCLdapGroupSerializer
{
	/**
	 * Private so the class is used only through its static methods.
	 */
	private VKCLdapGroupSerializer()
	{
	}

	/**
	 * Read-only wrapper, so it closes the connection without committing; any failure, including a
	 * failed connection fetch, comes back as DBException.
	 */
	public static final VKCLdapGroup retrieveLdapGroup( Integer ldapGroupId) throws DBException
	{
		VKCLdapGroup vkcLdapGroup = null;
		Connection con = null;
		try
		{
			con = WebShare.database.getConnection();
			vkcLdapGroup = retrieveLdapGroup( ldapGroupId, con );
		} 
		catch (Exception ex)
		{
			throw new DBException( ex );
		}
		finally
		{
			DBHelper.close(con);
		}
		
		return vkcLdapGroup;
	}
	
	public static final VKCLdapGroup retrieveLdapGroup( Integer ldapGroupId, Connection con ) throws DBException
	{
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try
		{
			// A null id returns null before any statement is prepared, so callers can pass an
			// unset id.
			if ( ldapGroupId == null )
				return null;

			pStmt = con.prepareStatement("SELECT * FROM ldapGroups WHERE ldapGroupId = ?" );
			pStmt.setInt( 1, ldapGroupId.intValue() ) ;
			rs = pStmt.executeQuery();

			// No matching row gives null; when a row exists only the first one is mapped.
			if ( !rs.next() )
				return null;

			VKCLdapGroup ldapGroup = new VKCLdapGroup();
			// rs.getInt returns 0 for a SQL NULL, so an empty column becomes Integer 0, not null.
			ldapGroup.setLdapGroupId( new Integer( rs.getInt( "ldapGroupId" )));
			ldapGroup.setLdapServerId( new Integer( rs.getInt( "ldapServerId" )));
			ldapGroup.setLdapGroupRDN( rs.getString( "ldapGroupRDN" ));
			
			return ldapGroup;

		} 
		catch (Exception ex)
		{
			throw new DBException( ex );
		} 
		finally
		{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}

	/**
	 * Runs the save in one transaction: commit on success, rollback on any exception, then close.
	 */
	public static void saveLdapGroup( VKCLdapGroup ldapGroup ) throws DBException
	{
		Connection con = null;
		try
		{
			con = WebShare.database.getConnection();
			saveLdapGroup( ldapGroup, con );
			con.commit();
		} 
		catch (Exception ex)
		{
			DBHelper.rollBack( con );
			throw new DBException( ex );
		} 
		finally
		{
			DBHelper.close(con);
		}
	}
	
	public static void saveLdapGroup( VKCLdapGroup ldapGroup, Connection con ) throws DBException
	{
		PreparedStatement pStmt = null;

		try
		{
			String stmt = null;
			// A null or non-positive id means a new row. For example, id 0 gets a fresh id from
			// DBHelper.getNewId and takes the INSERT branch, while id 12 takes the UPDATE branch.
			if ( ldapGroup.getLdapGroupId() == null 
					|| ldapGroup.getLdapGroupId().intValue() <= 0)
			{
				// The new id is written back into the passed object, so after the save the caller
				// can read the key that was inserted.
				ldapGroup.setLdapGroupId( DBHelper.getNewId( con, "ldapGroups", "ldapGroupId" ));
	
				stmt = "INSERT INTO ldapGroups ( ";
				stmt += "ldapServerId, ";
				stmt += "ldapGroupRDN, ";
				stmt += "ldapGroupId ) ";
				stmt += " values ( ?, ?, ? ) ";//[ldapServerId][ldapGroupRDN][ldapGroupId]
			}
			else
			{
				stmt = "UPDATE ldapGroups SET ";
				stmt += "ldapServerId = ?, ";
				stmt += "ldapGroupRDN = ? ";
				stmt += "WHERE ldapGroupId = ?";
			}				
	
			// Both statement texts list ldapServerId, ldapGroupRDN, then ldapGroupId, so the same
			// three bindings fit INSERT and UPDATE. getLdapServerId is unboxed here, and a null
			// server id therefore fails as a DBException.
			pStmt = con.prepareStatement( stmt );
			pStmt.setInt( 1, ldapGroup.getLdapServerId() );
			pStmt.setString( 2, ldapGroup.getLdapGroupRDN() );
			pStmt.setInt( 3, ldapGroup.getLdapGroupId() );
			
			pStmt.execute();
		} 
		catch (Exception ex)
		{
			throw new DBException( ex );
		} 
		finally
		{
			DBHelper.close(pStmt);
		}
	}

	public static final void deleteGroup( Integer ldapGroupId ) throws DBException
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		try
		{
			con = WebShare.database.getConnection();
			// The ACL rows go first and share the transaction with the group delete, so a failure
			// in either rolls back both.
			pStmt = con.prepareStatement( "DELETE FROM CategoryAcls WHERE AclTypeId = 7 AND AccessorId = ?" );
			pStmt.setInt( 1, ldapGroupId.intValue() );
			pStmt.execute();
			// Closed before the variable is reused; the finally block only sees the second
			// statement.
			DBHelper.close(pStmt);
						
			pStmt = con.prepareStatement( "DELETE FROM ldapGroups WHERE ldapGroupId = ?" );
			pStmt.setInt( 1, ldapGroupId.intValue() );
			pStmt.execute();
			con.commit();

		} 
		catch (Exception e)
		{
			DBHelper.rollBack( con );
			throw new DBException( e );
		} 
		finally
		{
			DBHelper.close( pStmt );
			DBHelper.close( con );
		}
	}
	
	public static void deleteObsoleteEntries() throws DBException
	{
		Connection con = null;
		try
		{
			con = WebShare.database.getConnection();
			deleteObsoleteEntries( con );
			con.commit();
		} 
		catch (Exception ex)
		{
			DBHelper.rollBack( con );
			throw new DBException( ex );
		} 
		finally
		{
			DBHelper.close(con);
		}
	}
	
	/**
	 * Does not commit; the caller controls the transaction.
	 */
	public static final void deleteObsoleteEntries( Connection con ) throws DBException
	{
		PreparedStatement pStmt = null;
		
		try
		{
			// removes LDAP groups that are no longer referenced by any group ACL (acl type 7)
			String query = "DELETE FROM ldapgroups WHERE ldapgroupid NOT IN ( SELECT accessorid FROM categoryacls, ldapgroups WHERE acltypeid = 7 AND categoryacls.accessorid = ldapgroups.ldapgroupid )";
			// Example: if groups 3 and 5 exist and only 3 appears as an accessorid in a type-7
			// ACL, the subquery yields {3} and group 5 is deleted.
			pStmt = con.prepareStatement( query );
						
			pStmt.execute();
		} catch ( Exception e ) 
		{
			throw new DBException( e );
		} finally
		{
			DBHelper.close( pStmt );
		}    	
	}
}
