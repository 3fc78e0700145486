/*
 * Reads and writes group records and group memberships through JDBC, building the SQL from fixed
 * text plus optional WHERE fragments whose values are always bound as parameters. Public methods
 * without a Connection argument take one from WebShare.database, delegate to an overload or
 * private helper that accepts a Connection, and close it in finally; the Connection overloads
 * never close or commit it, so several calls can share one transaction. Write paths (saveGroup,
 * deleteGroup, deleteGroupUsers, saveGroupUsers, importGroup) commit only in the outermost method
 * and roll back via DBHelper on any exception. Row-to-object mapping is centralised in
 * setGroupFields for VKCGroup and in setGroupInfoFields for GroupInfo, with member counts added
 * per group by retrieveCountMembers.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;
import vkc.view.bean.GroupInfo;

/**
 * Static-only helper for the GROUPS and USERGROUPS tables; every failure surfaces to callers as
 * DBException wrapping the original exception.
 */
public class VKCGroupSerializer {
    
    /**
     * Private so the class cannot be instantiated; all access goes through its static methods.
     */
    private VKCGroupSerializer() {
    }

    /**
     * Returns the count of all groups.
     * @return      the count of groups
     * @throws DBException
     */
    public final static int getAllGroupsCount() throws DBException
    {
        // An empty clause and null parameters make the helper count every row in GROUPS.
        return getGroupsCount("", null);
    }

    /**
     * Returns the count of groups created by the given creator.
     * @return      the count of groups
     * @throws DBException
     */
    public final static int getAllGroupsCountByCreator(Integer creatorId) throws DBException
    {
        // A null creator yields 0 without touching the database.
        if ( creatorId == null )
            return 0;

        // The creator id fills the single placeholder in the clause.
        return getGroupsCount("WHERE creatorId = ?", new Object[] { creatorId });
    }

    /**
     * Returns the count of groups matching the where clause.
     * @return      the count of groups
     * @throws DBException
     */
    private final static int getGroupsCount(String whereClause, Object[] params) throws DBException
    {
        // Opens its own connection, so it always runs outside any caller's transaction.
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            conn = WebShare.database.getConnection();
            // The clause is appended verbatim after the table name, so it must start with WHERE
            // (or be empty) and contain one placeholder per element of params.
            pStmt = conn.prepareStatement("SELECT count(*) AS groupscount FROM GROUPS "+whereClause);

            // Binds params to the placeholders in array order.
            DBHelper.setElements(pStmt, params);
            rs = pStmt.executeQuery();
            // COUNT(*) returns a single row, so the else branch only guards against an empty
            // result set.
            if ( rs.next() )
                return rs.getInt("groupscount");
            else
                return 0;
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(VKCUserSerializer.class, "1", "Error occured while retrieving GroupInfos!", e);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * @param objectId
     * @return
     * @throws DBException
     */
    public final static VKCGroup retrieveGroup(Object objectId, Connection conn) throws DBException
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            // A null key, or an Integer id of zero or less, returns null without querying.
            if ( objectId == null )
                return null;
            // The runtime type chooses the lookup column: Integer searches by GROUPID, anything
            // else is cast to String and searched by NAME, so any other type raises
            // ClassCastException and is rethrown as DBException.
            if ( objectId instanceof Integer )
            {
                Integer groupId = (Integer)objectId;
                if ( groupId.intValue() <= 0 )
                    return null;
                pStmt = conn.prepareStatement( "SELECT * FROM GROUPS WHERE GROUPID = ?" );
                pStmt.setInt(1, (Integer)objectId);
            }
            else
            {
                pStmt = conn.prepareStatement( "SELECT * FROM GROUPS WHERE NAME = ?" );
                pStmt.setString(1, (String)objectId);
            }
            // Only the first matching row is mapped; if several groups share a name, which one is
            // returned depends on the database's row order.
            rs = pStmt.executeQuery();
            if ( rs.next() )
            {
                VKCGroup group = new VKCGroup();
                setGroupFields(group, rs);
                return group;
            }
            return null;
        }
        catch ( Exception ex )
        {
            throw new DBException(ex);
        }
        finally
        {
            // Closes only the statement and result set; the caller-supplied connection stays open
            // for further use.
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }

    /**
     * @param objectId
     * @return
     * @throws DBException
     */
    public final static VKCGroup retrieveGroup(Object objectId) throws DBException
    {
        // Provides a short-lived connection for callers that do not manage one and closes it
        // afterwards.
        Connection conn = null;
        try
        {
            conn = WebShare.database.getConnection();
            return retrieveGroup(objectId, conn);
        }
        catch ( Exception ex )
        {
            throw new DBException(ex);
        }
        finally
        {
            DBHelper.close(conn);
        }
    }

    /**
     * Returns a list of group infos.<br>
     * @return A list of group infos.
     * @throws DBException
     */
    public final static List retrieveGroupInfos() throws DBException {
        // No clause means every group, each with its member count filled in.
        return retrieveGroupInfos("", null);
    }
    
    /**
     * Returns a list of group infos.<br>
     * 
     * @return A list of group infos.
     * @throws DBException
     */
    public final static List retrieveGroupInfosByCreator(Integer creatorId) throws DBException {
        // A null creator yields an empty list instead of querying.
        if ( creatorId == null )
            return new ArrayList();
        
        return retrieveGroupInfos("WHERE creatorId = ?", new Object[] { creatorId });
    }
    
    /**
     * Returns a list of group infos where the name matches the queries.<br>
     * 
     * @return A list of group infos where the name matches the queries.
     * @throws DBException
     */
    public final static List retrieveGroupInfosByQueries(String[] queries) throws DBException {
        // Each query string is used as a LIKE pattern as given, with backslash as the escape
        // character; no wildcards are added here, so callers wanting substring matches must
        // include % themselves.
        if ( queries == null )
            return new ArrayList();
        
        // Builds one parenthesised OR chain of two LIKE tests per query; e.g. queries {"ab","Cd"}
        // give four placeholders bound to "AB","ab","CD","cd".
        String whereClause = "( ";
        // Two parameters per query: slot i*2 holds the upper-cased text and slot i*2+1 the
        // lower-cased text, matching the two placeholders emitted in the same loop pass.
        Object[] params = new Object[queries.length*2];
        for ( int i = 0; i < queries.length; i++)
        {
            whereClause += "( UPPER(name) LIKE UPPER(?) ESCAPE '\\' )";
            whereClause += " OR ";
            whereClause += "( UPPER(name) LIKE UPPER(?) ESCAPE '\\' )";
            // The joining OR is omitted after the last pair so the chain ends cleanly before the
            // closing parenthesis.
            if (i < queries.length - 1)
                whereClause += " OR ";
            
            String paramQueryUpper = queries[i].toUpperCase();
            String paramQueryLower = queries[i].toLowerCase();
            
            params[i*2] = paramQueryUpper;
            params[i*2+1] = paramQueryLower;
        }
        whereClause += " )";

        return retrieveGroupInfos("WHERE "+whereClause, params);
    }
    
    /**
     * Returns a list of group infos of the creator where the name matches the queries.
     * @return A list of group infos of the creator where the name matches the queries.
     * @throws DBException
     */
    public final static List retrieveGroupInfosByCreatorAndQueries(Integer creatorId, String[] queries) throws DBException {
        // Either argument being null yields an empty list without querying.
        if ( creatorId == null || queries == null )
            return new ArrayList();
        
        String whereClause = "( ";
        // One extra slot at index 0 holds the creator id, because "creatorId = ?" is the first
        // placeholder in the final clause.
        Object[] params = new Object[queries.length*2+1];
        params[0] = creatorId;
        for ( int i = 0; i < queries.length; i++)
        {
            whereClause += "( UPPER(name) LIKE UPPER(?) ESCAPE '\\' )";
            whereClause += " OR ";
            whereClause += "( UPPER(name) LIKE UPPER(?) ESCAPE '\\' )";
            if (i < queries.length - 1)
                whereClause += " OR ";
            
            String paramQueryUpper = queries[i].toUpperCase();
            String paramQueryLower = queries[i].toLowerCase();
            
            // Query parameters are shifted by one to sit after the creator id; e.g. with two
            // queries the array is [creatorId, Q1 upper, q1 lower, Q2 upper, q2 lower].
            params[i*2+1] = paramQueryUpper;
            params[i*2+2] = paramQueryLower;
        }
        whereClause += " )";
        
        // AND binds the creator test to the whole parenthesised OR chain, so only that creator's
        // groups that match any pattern are returned.
        return retrieveGroupInfos("WHERE creatorId = ? AND "+whereClause, params);
    }
    
    /**
     * Returns a list of group infos.<br>
     * 
     * @return A list of group infos.
     * @throws DBException
     */
    private final static List retrieveGroupInfos(String whereClause, Object[] params) throws DBException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = WebShare.database.getConnection();
            // Like getGroupsCount, the clause is appended as is and must carry its own WHERE
            // keyword and placeholders.
            pStmt = conn.prepareStatement("SELECT * FROM groups "+whereClause);

            DBHelper.setElements(pStmt, params);
            rs = pStmt.executeQuery();
            List list = new ArrayList();
            // Each row becomes a GroupInfo whose member count needs one further COUNT query per
            // group on the same open connection.
            while( rs.next() )
            {
                GroupInfo gInfo = new GroupInfo();
                setGroupInfoFields(gInfo, rs);
                // Passing the connection lets the count helper reuse it; that helper does not
                // close it, so the result set being iterated here stays usable.
                gInfo.setCountMembers( retrieveCountMembers(gInfo.getGroupId(), null, conn) );
                list.add(gInfo);
            }
            return list;
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(VKCUserSerializer.class, "1", "Error occured while retrieving GroupInfos!", e);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
    /**
     * Sets the fields of a VKCGroup.
     * @param group
     * @param rs
     * @throws SQLException
     */
    private final static void setGroupFields(VKCGroup group, ResultSet rs) throws SQLException
    {
        // Column values are copied one by one; timestamps may be null and are kept as null.
        group.setGroupId( new Integer(rs.getInt("groupid")) );
        group.setName(rs.getString("name"));
        group.setDescription(rs.getString("description"));
        group.setValidFrom( rs.getTimestamp("validFrom") );
        group.setValidUntil( rs.getTimestamp("validUntil") );
        group.setLastChanged( rs.getTimestamp("lastChanged") );
        group.setCreated( rs.getTimestamp("created") );
        // getInt returns 0 for SQL NULL, so wasNull must be checked right after each read to turn
        // that 0 back into null; any nonzero value means true.
        group.setAccountValid( new Boolean(rs.getInt("accountValid") != 0) );
        if ( rs.wasNull() )
            group.setAccountValid(null);
        group.setAdminPrivileges( new Boolean(rs.getInt("adminPrivileges") != 0) );
        if ( rs.wasNull() )
            group.setAdminPrivileges(null);
        // Same NULL handling for the optional integer ids; a stored 0 stays 0 while a NULL becomes
        // null.
        group.setLastChangerId( new Integer(rs.getInt("lastChangerId")) );
        if ( rs.wasNull() )
            group.setLastChangerId(null);
        group.setCreatorId( new Integer(rs.getInt("creatorId")) );
        if ( rs.wasNull() )
            group.setCreatorId(null);
    }
    
    /**
     * Maps a row into the lighter GroupInfo; unlike setGroupFields it does not check wasNull, so
     * NULL flags read as false and a NULL creator id reads as 0.
     */
    private final static void setGroupInfoFields(GroupInfo groupInfo, ResultSet rs) throws SQLException
    {
        groupInfo.setGroupId( new Integer(rs.getInt("groupid")) );
        groupInfo.setName( rs.getString("name") );
        groupInfo.setDescription( rs.getString("description") );
        groupInfo.setAdminPrivileges( rs.getInt("adminprivileges") != 0 );
        groupInfo.setAccountValid( rs.getInt("accountvalid") != 0 );
        groupInfo.setValidFrom( rs.getTimestamp("validFrom") );
        groupInfo.setValidUntil( rs.getTimestamp("validUntil") );
        groupInfo.setCreatorId( new Integer(rs.getInt("creatorid")) );
        groupInfo.setCreated( rs.getTimestamp("created") );
    }
    
    /**
     * Saves a group.
     * @param group
     * @throws DBException
     */
    public static void saveGroup(VKCGroup group) throws DBException
    {
        // Owns a whole transaction: the group is saved on one connection, committed on success and
        // rolled back on any exception.
        Connection conn = null;
        try
        {
            conn = WebShare.database.getConnection();
            saveGroup(group, conn);
            conn.commit();
        }
        catch ( Exception ex )
        {
            DBHelper.rollBack(conn);
            throw new DBException(ex);
        }
        finally
        {
            DBHelper.close(conn);
        }
    }
    
    /**
     * Saves a group.
     * @param group
     * @param conn
     * @throws DBException
     */
    public static void saveGroup(VKCGroup group, Connection conn) throws DBException
    {
        try
        {
            String SQL_STRING = null;
            // A null or non-positive id means the group is new; e.g. id 0 leads to an INSERT with
            // a freshly allocated id, while id 7 leads to an UPDATE of row 7.
            if ( group.getGroupId() == null || group.getGroupId().intValue() <= 0 ) 
            {
                // hole neue UID
                group.setGroupId( DBHelper.getNewId(conn, "Groups", "groupId") );
                // neue Gruppe anlegen
                SQL_STRING = "INSERT INTO GROUPS ( ";
                SQL_STRING += "NAME, ";
                SQL_STRING += "DESCRIPTION, ";
                SQL_STRING += "ACCOUNTVALID, ";
                SQL_STRING += "ADMINPRIVILEGES, ";
                SQL_STRING += "VALIDFROM, ";
                SQL_STRING += "VALIDUNTIL, ";
                SQL_STRING += "CREATED, ";
                SQL_STRING += "CREATORID, ";
                SQL_STRING += "LASTCHANGED, ";
                SQL_STRING += "LASTCHANGERID, ";
                SQL_STRING += "GROUPID )";
                // Column order matches the UPDATE below, with GROUPID last, so
                // executeGroupStatement can bind both statements identically.
                SQL_STRING += " values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";                
            }
            else
            {
                // es gibt bereits eine uid -> update
                SQL_STRING = "UPDATE GROUPS SET ";
                SQL_STRING += "NAME = ?, ";
                SQL_STRING += "DESCRIPTION = ?, ";
                SQL_STRING += "ACCOUNTVALID = ?, ";
                SQL_STRING += "ADMINPRIVILEGES = ?, ";
                SQL_STRING += "VALIDFROM = ?, ";
                SQL_STRING += "VALIDUNTIL = ?, ";
                SQL_STRING += "CREATED = ?, ";
                SQL_STRING += "CREATORID = ?, ";
                SQL_STRING += "LASTCHANGED = ?, ";
                SQL_STRING += "LASTCHANGERID = ? ";
                SQL_STRING += "WHERE GROUPID = ?";
            }
            // Because the new id is set on the group object before binding, the caller sees the
            // allocated id once this returns.
            executeGroupStatement(SQL_STRING, group, conn);
        }
        catch ( Exception ex )
        {
            throw new DBException(ex);
        }
    }
    
    /**
     * Executes a SQL statement for a group.<br>
     * @param SQL_STRING
     * @param group
     * @param conn
     * @throws SQLException
     */
    private final static void executeGroupStatement(String SQL_STRING, VKCGroup group, Connection conn) throws SQLException {
        // Binds parameters in a fixed order shared by the INSERT and UPDATE texts: the ten data
        // columns first and the group id last, where it fills either the GROUPID value or the
        // WHERE key.
        PreparedStatement pStmt = null; 
        try
        {
            pStmt = conn.prepareStatement(SQL_STRING);
            int index = 1;
            pStmt.setString( index++, group.getName() );
            pStmt.setString( index++, group.getDescription() );
            // accountValid and adminPrivileges are required: a null Boolean here throws
            // NullPointerException; true is stored as 1 and false as 0.
            pStmt.setInt(    index++, (group.getAccountValid().booleanValue() ? 1:0) );
            pStmt.setInt(    index++, (group.getAdminPrivileges().booleanValue() ? 1:0) );
            // Optional timestamps and ids are written as typed SQL NULL when absent; dates are
            // converted through their millisecond value into java.sql.Timestamp.
            if ( group.getValidFrom() == null )
                pStmt.setNull( index++, java.sql.Types.TIMESTAMP );
            else
                pStmt.setTimestamp(index++, new Timestamp( group.getValidFrom().getTime() ) );
            if ( group.getValidUntil() == null )
                pStmt.setNull( index++, java.sql.Types.TIMESTAMP );
            else
                pStmt.setTimestamp(index++, new Timestamp( group.getValidUntil().getTime() ) );
            if ( group.getCreated() == null )
                pStmt.setNull( index++, java.sql.Types.TIMESTAMP );
            else
                pStmt.setTimestamp(index++, new Timestamp( group.getCreated().getTime() ) );
            if ( group.getCreatorId() == null )
                pStmt.setNull( index++, java.sql.Types.INTEGER );
            else
                pStmt.setInt( index++, group.getCreatorId() );

            if ( group.getLastChanged() == null )
                pStmt.setNull( index++, java.sql.Types.TIMESTAMP );
            else
                pStmt.setTimestamp(index++, new Timestamp( group.getLastChanged().getTime() ) );
            if ( group.getLastChangerId() == null )
                pStmt.setNull( index++, java.sql.Types.INTEGER );
            else
                pStmt.setInt( index++, group.getLastChangerId() );

            // The id goes in the last position; if it is null an INSERT stores NULL and an UPDATE
            // matches no row.
            if ( group.getGroupId() == null )
                pStmt.setNull( index++, java.sql.Types.INTEGER );
            else
                pStmt.setInt( index++, group.getGroupId() );

            pStmt.execute();
        }
        finally
        {
            // Only the statement is closed; commit and connection lifetime belong to the caller.
            DBHelper.close(pStmt);
        }
    }
    
    /**
     * Saves the groups where the user is in.
     * @param user
     * @param conn
     * @throws DBException
     */
    public static void saveUserGroups(VKCUser user, Connection conn) throws DBException {
        // Replaces the user's memberships with exactly the set in user.getGroups(), without
        // committing, so it can be part of a larger user save.
        PreparedStatement pStmt = null;
        if ( user == null )
            return;
        
        // Both branches first delete all of the user's rows; only a non-empty group set adds new
        // rows afterwards, so null or empty leaves the user in no group.
        if( user.getGroups() != null && user.getGroups().size() != 0 )
        {
            try
            {
                pStmt = conn.prepareStatement("DELETE FROM UserGroups WHERE userId = ?");
                pStmt.setInt(1, user.getUserId());
                pStmt.execute();
                // The delete statement is closed before pStmt is reused for the insert so it is
                // not left open.
                DBHelper.close(pStmt);
                
                pStmt = conn.prepareStatement("INSERT INTO UserGroups ( groupId, userId, created, creatorId ) VALUES ( ?, ?, ?, ? )");
                Iterator it = user.getGroups().iterator();
                while ( it.hasNext() )
                {
                    VKCGroup group = (VKCGroup)it.next();
                    // Each group must already carry an id; a null id throws NullPointerException
                    // and aborts the whole replacement through DBException.
                    pStmt.setInt(1, group.getGroupId().intValue());
                    pStmt.setInt(2, user.getUserId());
                    // Every new membership records the current time as its creation time and the
                    // user's last changer as its creator.
                    pStmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()) );
                    pStmt.setInt(4, user.getLastChangerId());
                    pStmt.execute();
                }
            }
            catch ( Exception ex )
            {
                throw new DBException(ex);
            }
            finally
            {
                DBHelper.close( pStmt );
            }
        }
        else
        {
            try
            {
                pStmt = conn.prepareStatement("DELETE FROM UserGroups WHERE userId = ?");
                pStmt.setInt(1, user.getUserId());
                pStmt.execute();
            }
            catch ( Exception ex )
            {
                throw new DBException(ex);
            }
            finally
            {
                DBHelper.close( pStmt );
            }
        }
    }

    /**
     * Retrieves a set of groups of the user.<br>
     * @param userId
     * @param conn
     * @return
     * @throws DBException
     */
    public static Set retrieveUserGroups(Integer userId, Connection conn) throws DBException
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        // Collects full VKCGroup objects for the user's membership rows, loading each group by id
        // on the same connection.
        HashSet groups = new HashSet();
        try
        {
            pStmt = conn.prepareStatement( "SELECT * FROM UserGroups WHERE userId = ?" );
            // A null userId fails on unboxing and is rethrown as DBException.
            pStmt.setInt(1, userId.intValue());
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                Integer gruId = new Integer(rs.getInt("GROUPID"));
                // Membership rows whose group no longer exists return null here and are skipped.
                VKCGroup group = retrieveGroup( gruId, conn );
                if ( group != null )
                    groups.add( group );
            }            
            return groups;
        }
        catch (Exception ex)
        {
            throw new DBException(ex);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }
    
    /**
     * Retrieves a set of group infos of the user.<br>
     * @param userId
     * @return
     * @throws DBException
     */
    public static HashSet retrieveUserGroupInfos(Integer userId) throws DBException {
        // Wraps the connection variant with its own connection, logging failures before
        // rethrowing.
        Connection conn = null;
        try
        {
            conn = WebShare.database.getConnection();
            return retrieveUserGroupInfos(userId, conn);
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(VKCGroupSerializer.class, "1", "Error occured while retrieving user groupInfos!", e);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(conn);
        }
    }
    
    /**
     * Retrieves a set of group infos of the user.<br>
     * @param userId
     * @param conn
     * @return
     * @throws DBException
     */
    public static HashSet retrieveUserGroupInfos(Integer userId, Connection conn) throws DBException {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        // Each membership row is resolved to a GroupInfo including its member count, so one user
        // costs a lookup and a count query per group.
        HashSet groups = new HashSet();
        try
        {
            pStmt = conn.prepareStatement( "SELECT * FROM USERGROUPS WHERE userid = ?" );
            pStmt.setInt(1, userId.intValue());
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                Integer gruId = new Integer(rs.getInt("groupid"));
                // The id is passed and the name left null, so the lookup and member count both go
                // by id.
                GroupInfo groupInfo = retrieveGroupInfo( gruId, null, conn );
                if ( groupInfo != null )
                    groups.add( groupInfo );
            }            
            return groups;
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(VKCGroupSerializer.class, "1", "Error occured while retrieving GroupInfos!", e);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }
    
    /**<pre>
     * Returns a HashMap of all groups.<br>
     * HashMap is filled:<br>
     * K: groupname<br>
     * V: Group Instance<br>
     *</pre>
     * @return HashMap<groupname, Group>
     * @throws DBException
     */
    public final static HashMap getAllGroups() throws DBException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        // Result map keyed by the group name with surrounding whitespace trimmed; if two rows trim
        // to the same name, the later row replaces the earlier one.
        HashMap groups = new HashMap();

        try
        {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement( "SELECT * FROM groups" );
            rs = pStmt.executeQuery();
            
            while( rs.next() )
            {
                VKCGroup group = new VKCGroup();
                setGroupFields(group, rs);
                // A group whose name is NULL makes trim throw NullPointerException, which turns
                // the whole call into a DBException.
                groups.put(group.getName().trim(), group);
            }
        }
        catch (Exception e)
        {
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
        return groups;
    }
    
    /**
     * Retrieves a Set of valid group IDs.
     * @return      Set with valid IDs.
     * @throws DBException
     */
    public final static Set getAllValidGroupIds() throws DBException
    {
        // Opens and closes a connection around the connection-taking variant.
        Connection conn = null;
        try
        {
            conn = WebShare.database.getConnection();
            return getAllValidGroupIds(conn);
        }
        catch (Exception e)
        {
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(conn);
        }
    }
    
    /**
     * Retrieves a Set of valid group IDs.
     * @param conn  Connection to database
     * @return      Set with valid IDs.
     * @throws DBException
     */
    public final static Set getAllValidGroupIds(Connection conn) throws DBException
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        Set groupIds = new HashSet();
        
        try
        {
            // One instant is taken once and used for both bounds so the start and end tests refer
            // to the same moment.
            Timestamp time = new Timestamp(System.currentTimeMillis());
            // A group counts as valid when accountValid is 1 and now lies within its window, both
            // ends inclusive, with a NULL bound treated as open; e.g. validFrom NULL and
            // validUntil yesterday excludes it.
            String SQL_STRING = "SELECT groupId FROM GROUPS WHERE accountValid = ?";
            SQL_STRING += " AND ( validFrom <= ? OR validFrom IS NULL )";
            SQL_STRING += " AND ( validUntil >= ? OR validUntil IS NULL )";
            
            pstmt = conn.prepareStatement(SQL_STRING);
            pstmt.setInt(1, 1);
            pstmt.setTimestamp(2, time);
            pstmt.setTimestamp(3, time);
            rs = pstmt.executeQuery();
            
            while( rs.next() )
            {
                groupIds.add(new Integer(rs.getInt("groupId")));
            }
        }
        catch (Exception e)
        {
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pstmt);
        }
        
        return groupIds;
    }

    /**
     * Deletes a group.
     * @param groupId
     * @throws DBException
     */
    public final static void deleteGroup(Integer groupId) throws DBException {
        // Removes the group together with rows that refer to it, all in one transaction: ACL rows
        // with AclTypeId 2 and this accessor, the default ACL rows of the same kind, the
        // memberships, and finally the group row.
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement("DELETE FROM CategoryAcls WHERE AclTypeId = 2 AND AccessorId = ?");
            // A null groupId fails here on unboxing, which leads to rollback and DBException.
            pStmt.setInt(1, groupId);
            pStmt.execute();
            // Each statement is closed before pStmt is reassigned; the last one is closed in
            // finally.
            DBHelper.close(pStmt);
            pStmt = conn.prepareStatement("DELETE FROM DefaultCatAcls WHERE AclTypeId = 2 AND AccessorId = ?");
            pStmt.setInt(1, groupId);
            pStmt.execute();
            DBHelper.close(pStmt);
            pStmt = conn.prepareStatement("DELETE FROM UserGroups WHERE groupId = ?");
            pStmt.setInt(1, groupId);
            pStmt.execute();
            DBHelper.close(pStmt);
            pStmt = conn.prepareStatement("DELETE FROM Groups WHERE groupId = ?");
            pStmt.setInt(1, groupId);
            pStmt.execute();
            // Committing only after all four deletes means a failure in any step rolls back every
            // earlier delete too.
            conn.commit();
        }
        catch (Exception e)
        {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
    /**
     * Deletes users of a group.
     * @param groupId
     * @param userIds
     * @throws DBException
     */
    public final static void deleteGroupUsers(Integer groupId, Integer[] userIds) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = WebShare.database.getConnection();
            // One prepared statement is rebound and re-executed per user id; an empty array
            // deletes nothing and only commits.
            pStmt = conn.prepareStatement("DELETE FROM UserGroups WHERE groupId = ? AND userId = ?");
            for ( int i = 0; i < userIds.length; i++ ) {
                pStmt.setInt(1, groupId.intValue());
                pStmt.setInt(2, userIds[i].intValue());
                pStmt.execute();
            }
            // All removals commit together, or none do if any delete throws.
            conn.commit();
        }
        catch (Exception e)
        {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Saves group users.
     * @param groupId
     * @param userIds
     * @param creatorId
     * @throws DBException
     */
    public final static void saveGroupUsers(Integer groupId, Integer[] userIds, Integer creatorId) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        PreparedStatement pStmt2 = null;
        ResultSet rs = null;
        try {
            conn = WebShare.database.getConnection();
            // The SELECT checks for an existing membership so that only missing pairs are inserted
            // and existing ones keep their original creation data.
            pStmt = conn.prepareStatement("SELECT * FROM UserGroups WHERE groupId = ? AND userId = ?");
            pStmt2 = conn.prepareStatement("INSERT INTO UserGroups ( groupId, userId, created, creatorId ) VALUES ( ?, ?, ?, ? )");
            for ( int i = 0; i < userIds.length; i++ ) {
                pStmt.setInt(1, groupId.intValue());
                pStmt.setInt(2, userIds[i].intValue());
                // The previous iteration's result set is closed before the statement is executed
                // again.
                DBHelper.close(rs);
                rs = pStmt.executeQuery();
                // A duplicate id later in the array finds the row inserted earlier in this same
                // transaction and is skipped.
                if ( !rs.next() ) {
                    pStmt2.setInt(1, groupId.intValue());
                    pStmt2.setInt(2, userIds[i].intValue());
                    pStmt2.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                    // creatorId is unboxed, so it must be non-null whenever at least one insert
                    // happens.
                    pStmt2.setInt(4, creatorId.intValue());       
                    pStmt2.execute();
                }
            }
            // Inserts become visible together on commit; any failure rolls back all of them.
            conn.commit();
        }
        catch (Exception e)
        {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(pStmt2);
            DBHelper.close(conn);
        }
    }
    
    /**
     * Returns a list of userId's who are in the group.
     * @param groupId
     * @return
     * @throws DBException
     */
    public final static Set getGroupUserIds(Integer groupId) throws DBException {
        // A null group yields an empty set without opening a connection.
        if ( groupId == null )
            return new HashSet();

        Connection conn = null;
        try
        {
            conn = WebShare.database.getConnection();
            return getGroupUserIds(groupId, conn);
        }
        catch (Exception e)
        {
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(conn);
        }
    }
    
    /**
     * Returns a list of userId's who are in the group.
     * @param groupId
     * @param conn
     * @return
     * @throws DBException
     */
    public final static Set getGroupUserIds(Integer groupId, Connection conn) throws DBException {
        // The null check is repeated so callers passing their own connection get the same
        // empty-set result.
        if ( groupId == null )
            return new HashSet();

        PreparedStatement pStmt = null;
        ResultSet rs = null;
        // Set of member user ids; duplicate rows for the same user collapse into one entry.
        Set userIds = new HashSet();
        try {
            pStmt = conn.prepareStatement("SELECT userId FROM UserGroups WHERE groupId = ?");
            pStmt.setInt(1, groupId.intValue());
            rs = pStmt.executeQuery();
            while(rs.next()) {
                userIds.add(new Integer(rs.getInt("userId")));
            }
        }
        catch (Exception e)
        {
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
        return userIds;
    }
    
    /**
     * Checks whether a group with the given name exists.
     * @param groupname
     * @return
     * @throws DBException
     */
    public final static boolean isGroupExistent(String groupname) throws DBException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        
        ResultSet rs = null;
        try
        {
            conn = WebShare.database.getConnection();
            // Exact name comparison; this opens its own connection, so it cannot see uncommitted
            // rows written on another connection.
            pStmt = conn.prepareStatement("SELECT * FROM groups WHERE name = ?");
            pStmt.setString(1, groupname);
            rs = pStmt.executeQuery();
            // True as soon as at least one matching row exists.
            return rs.next();
        }
        catch (Exception e)
        {
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
    public final static GroupInfo retrieveGroupInfo(Integer groupId) throws DBException {
        // A null id returns null without opening a connection.
        if ( groupId == null )
            return null;
        
        Connection conn = null;
        try
        {
            conn = WebShare.database.getConnection();
            return retrieveGroupInfo(groupId, null, conn);
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(VKCGroupSerializer.class, "1", "Error occured while retrieving user groupInfos!", e);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(conn);
        }
    }
    
    public final static GroupInfo retrieveGroupInfo(String groupname ) throws DBException {
        // A null or empty name returns null without opening a connection.
        if ( groupname == null || groupname.equals("") )
            return null;
        
        Connection conn = null;
        try
        {
            conn = WebShare.database.getConnection();
            return retrieveGroupInfo(null, groupname, conn);
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(VKCGroupSerializer.class, "1", "Error occured while retrieving user groupInfos!", e);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(conn);
        }
    }
    
    /*
     * Looks the group up by id if given, otherwise by name.
     */
    private final static GroupInfo retrieveGroupInfo(Integer groupId, String groupname, Connection conn) throws DBException {
        PreparedStatement pStmt = null;
        
        ResultSet rs = null;
        try
        {
            // The id takes precedence over the name when both are given; with neither, null is
            // returned.
            if ( groupId != null ) {
                pStmt = conn.prepareStatement("SELECT * FROM GROUPS WHERE groupId = ?");
                pStmt.setInt(1, groupId.intValue());
            } else if ( groupname != null ) {
                pStmt = conn.prepareStatement("SELECT * FROM GROUPS WHERE name = ?");
                pStmt.setString(1, groupname);
            } else
                return null;
            
            rs = pStmt.executeQuery();
            // No matching group returns null instead of an empty GroupInfo.
            if ( !rs.next() )
                return null;
            
            GroupInfo group = new GroupInfo();
            group.setGroupId( new Integer(rs.getInt("groupid")) );
            group.setName(rs.getString("name"));
            group.setDescription(rs.getString("description"));
            group.setAdminPrivileges( rs.getInt("adminprivileges") != 0 );
            // As in setGroupInfoFields, NULL flags read as false and a NULL creator id reads as 0.
            group.setAccountValid( rs.getInt("accountvalid") != 0 );
            group.setValidFrom( rs.getTimestamp("validFrom") );
            group.setValidUntil( rs.getTimestamp("validUntil") );
            group.setCreatorId( new Integer(rs.getInt("creatorid")) );
            group.setCreated( rs.getTimestamp("created") );
            // The count uses the same key as the lookup: by id when an id was given, otherwise
            // through the name.
            group.setCountMembers( retrieveCountMembers(groupId, groupname, conn) );
            
            return group;
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(VKCGroupSerializer.class, "1", "Error occured while retrieving GroupInfo!", e);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }
    
    public final static int retrieveCountMembers(Integer groupId, String groupname ) throws DBException {
        // Opens a connection for one count and closes it afterwards.
        Connection conn = null;
        try
        {
            conn = WebShare.database.getConnection();
            return retrieveCountMembers(groupId, groupname, conn);
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(VKCGroupSerializer.class, "1", "Error occured while retrieving user groupInfos!", e);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(conn);
        }
    }
    
    private final static int retrieveCountMembers(Integer groupId, String groupname, Connection conn) throws DBException {
        
        PreparedStatement pStmt = null;
        
        ResultSet rs = null;
        try
        {
            // Counting by id queries USERGROUPS directly; counting by name resolves the id through
            // a subquery on GROUPS.
            if ( groupId != null ) {
                pStmt = conn.prepareStatement("SELECT COUNT(*) as count_members FROM usergroups WHERE groupId = ?");
                pStmt.setInt(1, groupId.intValue());
                rs = pStmt.executeQuery();
            } else if ( groupname != null ) {
                // The subquery compares with = and must therefore yield at most one group id for
                // the given name.
                pStmt = conn.prepareStatement("SELECT COUNT(*) AS count_members FROM usergroups WHERE groupId = ( SELECT groupId FROM groups WHERE name = ? )");
                pStmt.setString(1, groupname);
                rs = pStmt.executeQuery();
            } else
                return 0;
            
            // COUNT(*) always returns one row, so the result of next() is not checked; an
            // unmatched id or name gives 0.
            rs.next();
            return rs.getInt("count_members");
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(VKCGroupSerializer.class, "1", "Error occured while retrieving count members!", e);
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }
    
    
    /**
     * Import serialize the list of groups. If a group with the same name exists do an update for this,
     * otherwise do an insert for the new entry.
     * @param groups
     */
    public static void importGroup(List groups) throws DBException
    {
        // Imports the whole list in one transaction: committed after the last group and rolled
        // back entirely on the first failure.
        Connection conn = null;
        try
        {
            conn = WebShare.database.getConnection();
            importGroup(groups, conn);
            conn.commit();
        }
        catch ( Exception ex )
        {
            DBHelper.rollBack(conn);
            throw new DBException(ex);
        }
        finally
        {
            DBHelper.close(conn);
        }
    }
    
    public static void importGroup(List groups, Connection conn) throws DBException
    {
        try
        {
            // The INSERT text has the same column order as in saveGroup, so executeGroupStatement
            // binds it the same way.
            Iterator iterGroups = groups.iterator();
            String SQL_STRING = null;
            
            // neue Gruppe anlegen
            SQL_STRING = "INSERT INTO GROUPS ( ";
            SQL_STRING += "NAME, ";
            SQL_STRING += "DESCRIPTION, ";
            SQL_STRING += "ACCOUNTVALID, ";
            SQL_STRING += "ADMINPRIVILEGES, ";
            SQL_STRING += "VALIDFROM, ";
            SQL_STRING += "VALIDUNTIL, ";
            SQL_STRING += "CREATED, ";
            SQL_STRING += "CREATORID, ";
            SQL_STRING += "LASTCHANGED, ";
            SQL_STRING += "LASTCHANGERID, ";
            SQL_STRING += "GROUPID )";
            SQL_STRING += " values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
            
            while ( iterGroups.hasNext() ) 
            {
                VKCGroup group = (VKCGroup)iterGroups.next();
                // Existence is decided by name through isGroupExistent on its own connection,
                // while the id lookup and the write use conn.
                if ( VKCGroupSerializer.isGroupExistent(group.getName()) )
                {
                    // An existing group takes over the stored id, so saveGroup takes its update
                    // path for that row.
                    group.setGroupId(retrieveGroup(group.getName(), conn).getGroupId());
                    VKCGroupSerializer.saveGroup(group, conn);
                }
                else
                {
                    // A new group is inserted with whatever id it already carries; unlike
                    // saveGroup, no new id is allocated here.
                    executeGroupStatement(SQL_STRING, group, conn);
                }
            }
        }
        catch ( Exception ex )
        {
            throw new DBException(ex);
        }
    }
}
