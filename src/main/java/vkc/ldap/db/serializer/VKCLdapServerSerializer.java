/*
 * Persists LDAP server configurations in the ldapServers table as VKCLdapServer objects. All reads
 * go through one private query builder, getLdapServerInfos. It appends a caller-supplied WHERE or
 * ORDER BY clause, binds the optional parameters, and maps each row into a HashMap keyed by
 * ldapServerId; single-server lookup is just a get on that map. Saves insert or update depending
 * on whether the id is set. Each wrapper that takes no Connection fetches one from
 * WebShare.database and always closes it. Wrappers that write commit on success and roll back on
 * failure.
 */
package vkc.ldap.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.ldap.db.entities.VKCLdapServer;
import vkc.view.WebShare;

public class VKCLdapServerSerializer
{
	/**
	 * Private so the class is used only through its static methods.
	 */
	private VKCLdapServerSerializer()
	{
	}

	/**
	 * Read-only wrapper: it closes the connection without committing and wraps any failure in
	 * DBException.
	 */
	public static final VKCLdapServer retrieveLdapServer( Integer ldapServerId ) throws DBException
	{
		VKCLdapServer vkcLdapServer = null;
		Connection con = null;
		try
		{
			con = WebShare.database.getConnection();
			vkcLdapServer = retrieveLdapServer( ldapServerId, con );
		} 
		catch (Exception ex)
		{
			throw new DBException( ex );
		}
		finally
		{
			DBHelper.close(con);
		}
		
		return vkcLdapServer;
	}
	
	public static final VKCLdapServer retrieveLdapServer( Integer ldapServerId,
														  Connection con ) 
																throws DBException
	{
		// Reuses the shared list query with a single bound parameter instead of a separate
		// single-row mapping.
		HashMap ldapServers = getLdapServerInfos( con, "WHERE ldapServerId = ?", new Object[]{ ldapServerId } );
			
		// The map is keyed by the Integer built from the row, and get matches on value equality,
		// so a caller's Integer finds it. No row leaves the map empty and the result null.
		return (VKCLdapServer)ldapServers.get( ldapServerId );
	}
	
	/**
	 * Runs the save in one transaction: commit on success, rollback on any exception, then close.
	 */
	public static void saveLdapServer( VKCLdapServer ldapServer ) throws DBException
	{
		Connection con = null;
		try
		{
			con = WebShare.database.getConnection();
			saveLdapServer( ldapServer, con );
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
	
	public static void saveLdapServer( VKCLdapServer ldapServer, Connection con ) throws DBException
	{
		PreparedStatement pStmt = null;

		try
		{
			String stmt = null;
			// A null or non-positive id means a new row and leads to an INSERT. Any positive id
			// leads to an UPDATE of the existing row.
			if ( ldapServer.getLdapServerId() == null || 
					ldapServer.getLdapServerId().intValue() <= 0)
			{
				// The generated id is stored on the passed object, so the caller sees the new key
				// after the save.
				ldapServer.setLdapServerId( DBHelper.getNewId( con, "ldapServers", "ldapServerId" ));
		
				stmt = "INSERT INTO ldapServers ( ";
				stmt += "ldapServerUrl, ";
				stmt += "description, ";
				stmt += "authMethod, ";
				stmt += "baseDN, ";
				stmt += "usersBaseRDN, ";
				stmt += "groupsBaseRDN, ";
				stmt += "mapping_loginattr, ";
				stmt += "mapping_email, ";
				stmt += "mapping_userId, ";
				stmt += "mapping_fullname, ";
				stmt += "mapping_language, ";
				stmt += "creatorId, ";
				stmt += "created, ";
				stmt += "lastChangerId, ";
				stmt += "lastChanged, ";
				stmt += "enabled, ";
				stmt += "ldapServerId ) ";
				stmt += " values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";//[ldapServerUrl][description][authMethod][baseDN][usersBaseRDN][groupsBaseRDN][mapping_loginattr][mapping_email][mapping_userId][mapping_fullname][mapping_language][creatorId][created][lastChangerId][lastChanged][enabled][ldapServerId]
			}
			else
			{
				stmt = "UPDATE ldapServers SET ";
				stmt += "ldapServerUrl = ?, ";
				stmt += "description = ? , ";
				stmt += "authMethod = ?, ";
				stmt += "baseDN = ?, ";
				stmt += "usersBaseRDN = ?, ";
				stmt += "groupsBaseRDN = ?, ";
				stmt += "mapping_loginattr = ?, ";
				stmt += "mapping_email = ?, ";
				stmt += "mapping_userId = ?, ";
				stmt += "mapping_fullname = ?, ";
				stmt += "mapping_language = ?, ";
				stmt += "creatorId = ?, ";
				stmt += "created = ?, ";
				stmt += "lastChangerId = ?, ";
				stmt += "lastChanged = ?, ";
				stmt += "enabled = ? " ;
				stmt += "WHERE ldapServerId = ?";
			}				
	
			pStmt = con.prepareStatement( stmt );
			// Both statements have 17 placeholders in the same column order, with ldapServerId
			// last (VALUES slot 17 or WHERE clause). The running index i therefore binds
			// identically for INSERT and UPDATE; adding a column means changing both statement
			// texts and this sequence together.
			int i = 1;
			pStmt.setString( i++, ldapServer.getLdapServerURL() );
			pStmt.setString( i++, ldapServer.getDescription() );
			pStmt.setString( i++, ldapServer.getAuthMethod() );
			pStmt.setString( i++, ldapServer.getBaseDN() );
			pStmt.setString( i++, ldapServer.getUsersBaseRDN() );
			pStmt.setString( i++, ldapServer.getGroupsBaseRDN() );
			pStmt.setString( i++, ldapServer.getMapping_loginattr() );
			pStmt.setString( i++, ldapServer.getMapping_email() );
			pStmt.setString( i++, ldapServer.getMapping_userid() );
			pStmt.setString( i++, ldapServer.getMapping_fullname() );
			pStmt.setString( i++, ldapServer.getMapping_language() );
			// The UPDATE also rewrites creatorId and created from the object, so an object that
			// was not loaded first would overwrite those stored values.
			pStmt.setInt( i++, ldapServer.getCreatorId() );
			pStmt.setTimestamp( i++, ldapServer.getCreated() );
			pStmt.setInt( i++, ldapServer.getLastChangerId() );
			pStmt.setTimestamp( i++, ldapServer.getLastChanged() );
			// enabled is stored as 1 or 0, matching the values setLdapServerState writes.
			pStmt.setInt( i++, ldapServer.isEnabled() ? 1 : 0 );
			pStmt.setInt( i++, ldapServer.getLdapServerId() );
			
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

	/**
	 * Deletes only the ldapServers row, in its own committed transaction; other tables are not
	 * touched here.
	 */
	public static final void deleteLdapServer( Integer ldapServerId ) throws DBException
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		try
		{
			con = WebShare.database.getConnection();
			pStmt = con.prepareStatement( "DELETE FROM ldapServers WHERE ldapServerId = ?" );
			pStmt.setInt( 1, ldapServerId.intValue() );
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
	
	/**
	 * Sets the enabled flag alone, leaving the other columns and lastChanged as they are. The two
	 * branches differ only in the literal 1 or 0.
	 */
	public static final void setLdapServerState( Integer ldapServerId, boolean enable ) throws DBException
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		try
		{
			con = WebShare.database.getConnection();
			if ( enable == true )
			{
				pStmt = con.prepareStatement( "UPDATE ldapServers SET enabled = 1 WHERE ldapServerId = ?" );
				pStmt.setInt( 1, ldapServerId.intValue() );
			}
			else
			{
				pStmt = con.prepareStatement( "UPDATE ldapServers SET enabled = 0 WHERE ldapServerId = ?" );
				pStmt.setInt( 1, ldapServerId.intValue() );
			}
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
	
	/**
	 * The return happens inside try, but the finally block still closes the connection after the
	 * map has been built.
	 */
	public static final HashMap getAllLdapServers() throws DBException
	{
		Connection con = null;
		try
		{
			con = WebShare.database.getConnection();
			return getAllLdapServers( con );
		} 
		catch (Exception ex)
		{
			throw new DBException( ex );
		}
		finally
		{
			DBHelper.close(con);
		}
	}
	
	public static final HashMap getAllActiveLdapServers() throws DBException
	{
		Connection con = null;
		try
		{
			con = WebShare.database.getConnection();
			return getAllActiveLdapServers( con );
		} 
		catch (Exception e)
		{
			throw new DBException( e );
		}
		finally
		{
			DBHelper.close( con );
		}
	}
	
	/**
	 * Only rows whose enabled column equals 1 are returned.
	 */
	public static final HashMap getAllActiveLdapServers( Connection con ) throws DBException
	{		
		return getLdapServerInfos( con, "WHERE enabled = 1 ORDER BY ldapServerId ASC", null );
	}

	public static final HashMap getAllLdapServers( Connection con ) throws DBException
	{		
		return getLdapServerInfos( con, "ORDER BY ldapServerId ASC", null) ;
	}
	
	/**
	 * whereCondition is appended as raw SQL after the trailing space of the base SELECT, so it
	 * must be a full clause such as "WHERE ..." or "ORDER BY ...". Values belong in params, which
	 * are bound to the placeholders by DBHelper.setElements. The callers here pass null when there
	 * are no parameters.
	 */
	private static final HashMap getLdapServerInfos( Connection con, 
													 String whereCondition,
													 Object[] params )
														 throws DBException
	{
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		// Created before the query, so a query with no rows returns an empty map rather than null.
		HashMap ldapServers = new HashMap();
		
		try
		{
			String stmt = "SELECT * FROM ldapServers ";

			stmt += whereCondition;
			pStmt = con.prepareStatement( stmt );
			DBHelper.setElements(pStmt, params);

			rs = pStmt.executeQuery();

			while ( rs.next() )
			{
				VKCLdapServer ldapServer = new VKCLdapServer();
				ldapServer.setLdapServerId( new Integer( rs.getInt( "ldapServerId" )));
				ldapServer.setDescription( rs.getString( "description" ));
				ldapServer.setLdapServerURL( rs.getString( "ldapServerUrl" ));
				ldapServer.setAuthMethod( rs.getString( "authMethod" ));
				ldapServer.setBaseDN( rs.getString( "baseDN" ));
				ldapServer.setUsersBaseRDN( rs.getString( "usersBaseRDN" ));
				ldapServer.setGroupsBaseRDN( rs.getString( "groupsBaseRDN" ));
				ldapServer.setMapping_loginattr( rs.getString( "mapping_loginattr" ));
				ldapServer.setMapping_email( rs.getString( "mapping_email" ));
				ldapServer.setMapping_userid( rs.getString( "mapping_userId" ));
				ldapServer.setMapping_fullname( rs.getString( "mapping_fullname" ));
				ldapServer.setMapping_language( rs.getString( "mapping_language" ));
				// Integer columns read 0 when NULL in the database, per rs.getInt.
				ldapServer.setCreatorId( new Integer( rs.getInt( "creatorId" )));
				ldapServer.setCreated( rs.getTimestamp( "created" ));
				ldapServer.setLastChangerId( new Integer( rs.getInt("lastChangerId" )));
				ldapServer.setLastChanged( rs.getTimestamp( "lastchanged" ));
				// Any non-zero value counts as enabled.
				ldapServer.setEnabled( rs.getInt( "enabled" ) != 0 );
				ldapServers.put( ldapServer.getLdapServerId(), ldapServer );
			}
			
			return ldapServers;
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
}
