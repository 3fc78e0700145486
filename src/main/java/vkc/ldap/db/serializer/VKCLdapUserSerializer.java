/*
 * Reads, saves and deletes rows of the ldapUsers table as VKCLdapUser objects. Each operation has
 * a form that takes a Connection and leaves commit and close to the caller, and a wrapper that
 * fetches a connection from WebShare.database and closes it in a finally block. The saveUser
 * wrapper delegates to saveLdapUser and adds commit or rollback. Deleting a user first removes its
 * CategoryAcls rows of type 6 and then the user row, in one transaction.
 */
package vkc.ldap.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.ldap.db.entities.VKCLdapUser;
import vkc.view.WebShare;

public class VKCLdapUserSerializer
{
	private VKCLdapUserSerializer()
	{
	}

	/**
	 * Read-only wrapper: it closes the connection without committing and wraps any failure in
	 * DBException.
	 */
	public static final VKCLdapUser retrieveLdapUser( Integer ldapUserId ) throws DBException
	{
		VKCLdapUser vkcLdapUser = null;
		Connection con = null;
		try
		{
			con = WebShare.database.getConnection();
			vkcLdapUser = retrieveLdapUser( ldapUserId, con );
		} 
		catch (Exception ex)
		{
			throw new DBException( ex );
		}
		finally
		{
			DBHelper.close(con);
		}
		
		return vkcLdapUser;
	}
	
	public static final VKCLdapUser retrieveLdapUser( Integer ldapUserId, Connection con ) throws DBException
	{
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try
		{
			// A null id returns null without querying.
			if ( ldapUserId == null )
				return null;

			pStmt = con.prepareStatement("SELECT * FROM ldapUsers WHERE ldapUserId = ?" );
			pStmt.setInt( 1, ldapUserId.intValue() ) ;
			rs = pStmt.executeQuery();

			// No matching row gives null; only the first row is mapped. SQL NULL integers read as
			// 0.
			if ( !rs.next() )
				return null;

			VKCLdapUser ldapUser = new VKCLdapUser();
			ldapUser.setLdapUserId( new Integer( rs.getInt( "ldapUserId" )));
			ldapUser.setLdapServerId( new Integer( rs.getInt( "ldapServerId" )));
			ldapUser.setLdapUserRDN( rs.getString( "ldapUserRDN" ));
			
			return ldapUser;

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
	 * Commits after saveLdapUser succeeds and rolls back on any exception.
	 */
	public static void saveUser( VKCLdapUser ldapUser ) throws DBException
	{
		Connection con = null;
		try
		{
			con = WebShare.database.getConnection();
			saveLdapUser( ldapUser, con );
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
	
	public static void saveLdapUser( VKCLdapUser ldapUser, Connection con ) throws DBException
	{
		PreparedStatement pStmt = null;

		try
		{
			String stmt = null;
			// Null or non-positive id means INSERT with a new id from DBHelper.getNewId, written
			// back to the object. For example, id -1 becomes a fresh key, while id 8 leads to an
			// UPDATE.
			if ( ldapUser.getLdapUserId() == null 
					|| ldapUser.getLdapUserId().intValue() <= 0 )
			{
				ldapUser.setLdapUserId( DBHelper.getNewId( con, "ldapUsers", "ldapUserId" ));
	
				stmt = "INSERT INTO ldapUsers ( ";
				stmt += "ldapServerId, ";
				stmt += "ldapUserRDN, ";
				stmt += "ldapUserId ) ";
				stmt += " values ( ?, ?, ? ) ";//[ldapServerId][ldapUserRDN][ldapUserId]
			}
			else
			{
				stmt = "UPDATE ldapUsers SET ";
				stmt += "ldapServerId = ?, ";
				stmt += "ldapUserRDN = ? ";
				stmt += "WHERE ldapUserId = ?";
			}				
	
			pStmt = con.prepareStatement( stmt );
			// The column order is ldapServerId, ldapUserRDN, ldapUserId in both statements, so
			// these three bindings serve INSERT and UPDATE alike.
			pStmt.setInt( 1, ldapUser.getLdapServerId() );
			pStmt.setString( 2, ldapUser.getLdapUserRDN() );
			pStmt.setInt( 3, ldapUser.getLdapUserId() );
			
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

	public static final void deleteLdapUser( Integer ldapUserId ) throws DBException
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		try
		{
			con = WebShare.database.getConnection();
			
			// The ACL rows whose AccessorId is this user id are removed first, in the same
			// transaction as the user row, so a failure rolls back both.
			pStmt = con.prepareStatement( "DELETE FROM CategoryAcls WHERE AclTypeId = 6 AND AccessorId = ?" );
			pStmt.setInt( 1, ldapUserId.intValue() );
			pStmt.execute();
			// Closed before the variable is reused, because the finally block only closes the last
			// statement.
			DBHelper.close(pStmt);
			
			pStmt = con.prepareStatement( "DELETE FROM ldapUsers WHERE ldapUserId = ?" );
			pStmt.setInt( 1, ldapUserId.intValue() );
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
}
