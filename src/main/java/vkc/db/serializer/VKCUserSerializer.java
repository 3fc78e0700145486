package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.ldap.VKCLdapUser;
import vkc.misc.VKCLogManager;
import vkc.security.VKCAcl;
import vkc.view.WebShare;
import vkc.view.bean.UserInfo;

/**
 * Serializes a VKCUser entity.
 *
 * @see VKCUser
 */

public class VKCUserSerializer {

    /**
     * Saves an VKCUser.
     *
     * @param user
     *        the VKCUser item
     * @throws DBException
     */

    public static final void saveUser(VKCUser user) throws DBException {
        if (user == null) {
            return;
        }
        Connection conn = null;

        try {
            // Get a new connection.
            conn = WebShare.database.getConnection();
            saveUser(user, conn);

            // Commit.
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                    "Error saving user: " + user, e);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Saves an VKCUser on an existing connection. Does not commit the connection.
     *
     * @param user
     *        the VKCUser item
     * @throws DBException
     */

    public static final void saveUser(VKCUser user, Connection conn) throws DBException {
        if (user == null) {
            return;
        }

        try {
            // Update/insert entry.
            if (user.getUserId() != null && DBHelper.existsEntry(conn, "Users", "userId", user.getUserId())) {
                String stmt = "UPDATE USERS SET ";
                stmt += "ACCOUNTVALID = ?, ";
                stmt += "ADMINPRIVILEGES = ?, ";
                stmt += "MANAGEOWNGROUPS = ?, ";
                stmt += "MANAGEOWNUSERS = ?, ";
                stmt += "MANAGEOWNUSERS_S_V = ?, ";
                stmt += "MANAGEOWNPROXIES = ?, ";
                stmt += "MANAGEVIRTUALDOC_Q = ?, ";
                stmt += "ENABLEMESSAGING = ?, ";
                stmt += "PASSWDCHANGED = ?, ";
                stmt += "SHOWEMAIL = ?, ";
                stmt += "SHOWTREE = ?, ";
                stmt += "CREATORID = ?, ";
                stmt += "DYNATTRSID = ?, ";
                stmt += "STARTCATEGORYID = ?, ";
                stmt += "LANGUAGEID = ?, ";
                stmt += "LASTCHANGERID = ?, ";
                stmt += "MESSAGINGTIMEPERIOD = ?, ";
                stmt += "QUOTA = ?, ";
                stmt += "SESSIONTIMEOUT = ?, ";
                stmt += "TEMPLATEID = ?, ";
                stmt += "CITY = ?, ";
                stmt += "COMPANY = ?, ";
                stmt += "CONTACTURL = ?, ";
                stmt += "DEPARTMENT = ?, ";
                stmt += "EMAIL = ?, ";
                stmt += "FAX = ?, ";
                stmt += "FIRSTNAME = ?, ";
                stmt += "HOMEPAGEURL = ?, ";
                stmt += "LASTNAME = ?, ";
                stmt += "MOBILE = ?, ";
                stmt += "PASSWD = ?, ";
                stmt += "PHONE = ?, ";
                stmt += "TITLE = ?, ";
                stmt += "STREET = ?, ";
                stmt += "USERNAME = ?, ";
                stmt += "ZIP = ?, ";
                stmt += "CREATED = ?, ";
                stmt += "LASTCHANGED = ?, ";
                stmt += "MOSTRECENTLOGIN = ?, ";
                stmt += "MOSTRECENTLOGOUT = ?, ";
                stmt += "MOSTRECENTNEWS = ?, ";
                stmt += "PASSWDCHANGEDTS = ?, ";
                stmt += "VALIDFROM = ?, ";
                stmt += "VALIDUNTIL = ?, ";
                stmt += "EXTERNALSERVERID = ?, ";
                stmt += "EXTERNALSERVERTYPE = ?, ";
                stmt += "EXTERNALUSERID = ?, ";
                stmt += "S_DOCSORTMODE = ?, ";
                stmt += "B_DOCSORTMODE = ?, ";
                stmt += "L_DOCSORTMODE = ?, ";
                stmt += "C_DOCSORTMODE = ?, ";
                stmt += "PWDMISMATCHCOUNT = ?, ";
                stmt += "ALLOWMANAGE_S_V_T = ?, ";
                stmt += "SYSTEMVIEWTYPEID = ? ";
                stmt += "WHERE USERID = ?";
                executeUserStatement(stmt, user, conn);
            }

            else {
                // Get new entry ID.
                user.setUserId(DBHelper.getNewId(conn, "Users", "userId"));

                // Create entry.
                String stmt = "INSERT INTO USERS ( ";
                stmt += "ACCOUNTVALID, ";
                stmt += "ADMINPRIVILEGES, ";
                stmt += "MANAGEOWNGROUPS, ";
                stmt += "MANAGEOWNUSERS, ";
                stmt += "MANAGEOWNUSERS_S_V, ";
                stmt += "MANAGEOWNPROXIES, ";
                stmt += "MANAGEVIRTUALDOC_Q, ";
                stmt += "ENABLEMESSAGING, ";
                stmt += "PASSWDCHANGED, ";
                stmt += "SHOWEMAIL, ";
                stmt += "SHOWTREE, ";
                stmt += "CREATORID, ";
                stmt += "DYNATTRSID, ";
                stmt += "STARTCATEGORYID, ";
                stmt += "LANGUAGEID, ";
                stmt += "LASTCHANGERID, ";
                stmt += "MESSAGINGTIMEPERIOD, ";
                stmt += "QUOTA, ";
                stmt += "SESSIONTIMEOUT, ";
                stmt += "TEMPLATEID, ";
                stmt += "CITY, ";
                stmt += "COMPANY, ";
                stmt += "CONTACTURL, ";
                stmt += "DEPARTMENT, ";
                stmt += "EMAIL, ";
                stmt += "FAX, ";
                stmt += "FIRSTNAME, ";
                stmt += "HOMEPAGEURL, ";
                stmt += "LASTNAME, ";
                stmt += "MOBILE, ";
                stmt += "PASSWD, ";
                stmt += "PHONE, ";
                stmt += "TITLE, ";
                stmt += "STREET, ";
                stmt += "USERNAME, ";
                stmt += "ZIP, ";
                stmt += "CREATED, ";
                stmt += "LASTCHANGED, ";
                stmt += "MOSTRECENTLOGIN, ";
                stmt += "MOSTRECENTLOGOUT, ";
                stmt += "MOSTRECENTNEWS, ";
                stmt += "PASSWDCHANGEDTS, ";
                stmt += "VALIDFROM, ";
                stmt += "VALIDUNTIL, ";
                stmt += "EXTERNALSERVERID, ";
                stmt += "EXTERNALSERVERTYPE, ";
                stmt += "EXTERNALUSERID, ";
                stmt += "S_DOCSORTMODE, ";
                stmt += "B_DOCSORTMODE, ";
                stmt += "L_DOCSORTMODE, ";
                stmt += "C_DOCSORTMODE, ";
                stmt += "PWDMISMATCHCOUNT, ";
                stmt += "ALLOWMANAGE_S_V_T, ";
                stmt += "SYSTEMVIEWTYPEID, ";
                stmt += "USERID ) ";
                stmt += "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";
                executeUserStatement(stmt, user, conn);
            }

            // Save dynamic user attributes.
            VKCDynUserAttributeSerializer.saveDynUserAttributes(conn, (List) user.getDynaAttributes(), user
                    .getUserId());

            // Save user groups.
            VKCGroupSerializer.saveUserGroups(user, conn);
        }

        catch (Exception e) {
            VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                    "Error saving user: " + user, e);
            throw new DBException(e);
        }
    }

    /**
     * Deletes an VKCUser and cleans out all related entries.
     *
     * @param userId
     *        the user ID of the VKCUser to be deleted.
     * @throws DBException
     */

    public static final void deleteUser(Integer userId) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;

        try {
            // Get a new connection.
            conn = WebShare.database.getConnection();

            // Delete user proxy references (userId).
            pStmt = conn.prepareStatement("DELETE FROM ProxyUsers WHERE userId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);

            // Delete user proxy references (proxyUserId).
            pStmt = conn.prepareStatement("DELETE FROM ProxyUsers WHERE proxyUserId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);

            // Delete user category registrations.
            pStmt = conn.prepareStatement("DELETE FROM UserRegisteredCategories WHERE userId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);

            // Delete user document registrations.
            pStmt = conn.prepareStatement("DELETE FROM UserRegisteredDocuments WHERE userId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);

            // Delete user ACLs.
            pStmt = conn.prepareStatement("DELETE FROM CategoryAcls WHERE AclTypeId = 1 AND AccessorId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);

            // Delete user default ACLs.
            pStmt = conn.prepareStatement("DELETE FROM DefaultCatAcls WHERE AclTypeId = 1 AND AccessorId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);

            // Delete usergroup references.
            pStmt = conn.prepareStatement("DELETE FROM UserGroups WHERE userId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);

            // Delete user docmail configuration.
            pStmt = conn.prepareStatement("DELETE FROM UserDocMails WHERE userId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);

            // Delete user specific document view fields.
            DBHelper.deleteEntry(conn, "USERDOCVIEWFIELDS", "userId", userId);

            // Delete category favorites.
            VKCCategoryFavoritesSerializer.deleteCategoryFavorites(userId, null, conn);

            // Delete document favorites.
            VKCDocumentFavoritesSerializer.deleteDocumentFavorites(userId, null, conn);

            // Delete document history.
            VKCUserDocHistorySerializer.deleteDocumentHistory(userId, null, conn);

            // Delete search queries.
            VKCUserRegSearchQuerySerializer.deleteSearchQuery(userId, null, conn);

            // Delete dynamic user attribute values.
            pStmt = conn.prepareStatement("DELETE FROM DYNUSERATTRVALUES WHERE userId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);

            // Delete user licenses.
            pStmt = conn.prepareStatement("DELETE FROM USERLICENSE WHERE userId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            DBHelper.close(pStmt);

            // Delete user.
            pStmt = conn.prepareStatement("DELETE FROM Users WHERE userId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();

            // Commit.
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                    "Error occured while deleting user ID=" + userId, e);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieves a list of all user IDs.
     *
     * @return a list of all available user IDs as Set of Integer.
     * @throws DBException
     */

    public static final Set getAllUserIds() throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        Set userIds = new HashSet();

        try {
            // Get connection.
            conn = WebShare.database.getConnection();

            // Retrieve user's IDs.
            pStmt = conn.prepareStatement("SELECT USERID FROM USERS WHERE USERID > 0");
            rs = pStmt.executeQuery();
            while (rs.next()) {
                // Get the user's ID.
                userIds.add(new Integer(rs.getInt("USERID")));
            }
        }

        catch (Exception e) {
            VKCLogManager.errorLog(VKCUserSerializer.class, "", e.getMessage(), e);
            throw new DBException(e); // rollback not necessary ;-)
        }

        finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }

        return userIds;
    }

    /**
     * Retrieves all users.
     *
     * @return a map of all users keyed by their trimmed username.
     * @throws DBException
     */

    public static final HashMap getAllUsers() throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        HashMap users = new HashMap();

        try {
            // Get connection.
            conn = WebShare.database.getConnection();

            // Retrieve users.
            pStmt = conn.prepareStatement("SELECT * FROM users WHERE userId > 0");
            rs = pStmt.executeQuery();
            while (rs.next()) {
                VKCUser user = new VKCUser();
                setUserFields(user, rs);

                // Retrieve user language.
                user.setLanguage(VKCLanguageSerializer.getLanguage(user.getLanguageId()));

                // Retrieve associated user groups.
                user.setGroups(VKCGroupSerializer.retrieveUserGroups(user.getUserId(), conn));

                // Retrieve dyna attributes
                VKCDynaAttributeSerializer.retrieveDynaAttributes(conn, user);

                users.put(user.getUser().trim(), user);
            }
        }

        catch (Exception e) {
            VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                    "Error occured while retrieving users!", e);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }

        return users;
    }

    /**
     * Retrieves a specific VKCUser.
     *
     * @param key
     *        the user ID (as Integer) or the username (as String) of the VKCUser to be retrieved.
     * @return an VKCUser or null.
     * @throws DBException
     */

    public static final VKCUser retrieveUser(Object key) throws DBException {
        if (key == null) {
            return null;
        }
        Connection conn = null;

        try {
            // Get connection.
            conn = WebShare.database.getConnection();
            return retrieveUser(key, conn);
        }

        catch (Exception e) {
            // Error occured.
            throw new DBException(e); // rollback not necessary ;-)
        }

        finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieves a specific VKCUser.
     *
     * @param key
     *        the user ID (as Integer) or the username (as String) of the VKCUser to be retrieved.
     * @param conn
     *        a database connection
     * @return an VKCUser or null.
     * @throws DBException
     */

    public static final VKCUser retrieveUser(Object key, Connection conn) throws DBException {
        if (key == null) {
            return null;
        }

        PreparedStatement pStmt = null;
        ResultSet rs = null;

        VKCUser user = new VKCUser();
        Integer userId = null;
        String username = null;

        try {
            if (key instanceof Integer) {
                // It's the user's ID.
                userId = (Integer) key;
                pStmt = conn.prepareStatement("SELECT * FROM USERS WHERE USERID = ?");
                pStmt.setInt(1, userId.intValue());
                rs = pStmt.executeQuery();
            } else if (key instanceof String) {
                // It's the username.
                username = (String) key;

                // Check for empty usernames.
                if ("".equals(key)) {
                    return null;
                }

                pStmt = conn.prepareStatement("SELECT * FROM USERS WHERE USERNAME = ?");
                pStmt.setString(1, username);
                rs = pStmt.executeQuery();
            } else {
                return null;
            }

            // Retrieve user data.
            if (rs.next()) {
                // Now check if this can be an external user.
                if (rs.getInt("EXTERNALSERVERID") != 0 && rs.getString("EXTERNALSERVERTYPE").equals("ldap")) {
                    // Construct an LDAP user.
                    user = new VKCLdapUser();
                }

                setUserFields(user, rs);

                // Retrieve user language.
                user.setLanguage(VKCLanguageSerializer.getLanguage(user.getLanguageId()));

                // Retrieve associated user groups.
                user.setGroups(VKCGroupSerializer.retrieveUserGroups(user.getUserId(), conn));

                // Retrieve dynamic user attributes.
                user.setDynaAttributes(VKCDynUserAttributeSerializer.retrieveDynUserAttributes(user.getUserId()));
            } else {
                // No user found, hand back null.
                return null;
            }
        }

        catch (Exception e) {
            if (username != null) {
                VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                        "Error while retrieving user with name '" + username + "'", e);
            } else {
                VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                        "Error while retrieving user with id = " + key, e);
            }

            throw new DBException(e);
        }

        finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }

        return user;
    }

    /**
     * Special internal method to retrieve user information. Does not set all details.
     *
     * @param userId
     *        the user ID (as Integer) or the username (as String) to be looked up
     * @param conn
     *        a database connection
     * @return an UserInfo bean with basic user information
     * @throws Exception
     */

    public static final UserInfo retrieveUserInfo(Object userId, Connection conn) throws Exception {
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        // Placeholder.
        UserInfo userInfo = null;

        // Check if we have a valid key.
        if (userId == null) {
            return null;
        }

        try {
            // Create select statement.
            if (userId instanceof Integer) {
                pStmt = conn.prepareStatement("SELECT * FROM USERS WHERE USERID = ?");
                pStmt.setInt(1, ((Integer) userId).intValue());
            } else {
                pStmt = conn.prepareStatement("SELECT * FROM USERS WHERE USERNAME = ?");
                pStmt.setString(1, (String) userId);
            }

            // Query the record.
            rs = pStmt.executeQuery();

            // Retrieve user data.
            if (rs.next()) {
                // Store found user.
                userInfo = new UserInfo();
                setUserInfoFields(userInfo, rs);
            }
        }

        finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }

        return userInfo;
    }

    /**
     * Retrieves a specific UserInfo.
     *
     * @param userId
     *        the user ID of the UserInfo to be retrieved.
     * @return an UserInfo or null.
     * @throws DBException
     */

    public static final UserInfo retrieveUserInfo(Integer userId) throws DBException {
        if (userId == null) {
            return null;
        }
        Connection conn = null;

        try {
            // Get connection.
            conn = WebShare.database.getConnection();
            return retrieveUserInfo(userId, conn);
        }

        catch (Exception e) {
            // Error occured.
            VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                    "Error occured while retrieving UserInfo!", e);
            throw new DBException(e); // rollback not necessary ;-)
        }

        finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieves user information.
     *
     * @param whereClause
     *        the where clause to be used: WHERE property operator value
     * @param params
     *        an array of values to be used as parameters
     * @return a list containing the retrieved UserInfos
     * @throws DBException
     */

    public static final List retrieveUserInfos(String whereClause, Object[] params) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            // Get connection.
            conn = WebShare.database.getConnection();

            // Retrieve the users matching the where clause.
            pStmt = conn.prepareStatement("SELECT * FROM USERS " + whereClause);
            DBHelper.setElements(pStmt, params);

            // Retrieve user info.
            rs = pStmt.executeQuery();
            List list = new ArrayList();

            while (rs.next()) {
                UserInfo info = new UserInfo();
                setUserInfoFields(info, rs);
                list.add(info);
            }

            return list;
        }

        catch (Exception e) {
            // Error occured.
            VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                    "Error occured while retrieving UserInfos!", e);
            throw new DBException(e); // rollback not necessary ;-)
        }

        finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Counts user information.
     *
     * @return quantity as int
     * @throws DBException
     */

    public static final int getAllUsersCount() throws DBException {
        return getUsersCount("WHERE userId > 0", null);
    }

    /**
     * Counts user information for a creator.
     *
     * @param creatorId
     *        userId of the creator user
     * @return quantity as int
     * @throws DBException
     */

    public static final int getAllUsersCountByCreator(Integer creatorId) throws DBException {
        if (creatorId == null) {
            return 0;
        }

        return getUsersCount("WHERE userId > 0 AND creatorId = ?", new Object[] { creatorId });
    }

    /**
     * Counts the users matching a where clause.
     *
     * @param whereClause
     *        the where clause to be used: WHERE property operator value
     * @param params
     *        an array of values to be used as parameters
     * @return the number of matching users
     * @throws DBException
     */

    private static final int getUsersCount(String whereClause, Object[] params) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            // Get connection.
            conn = WebShare.database.getConnection();

            // Count the users matching the where clause.
            pStmt = conn.prepareStatement("SELECT count(*) AS userscount FROM USERS " + whereClause);
            DBHelper.setElements(pStmt, params);

            // Retrieve the count.
            rs = pStmt.executeQuery();
            if (rs.next()) {
                return rs.getInt("userscount");
            } else {
                return (0);
            }
        }

        catch (Exception e) {
            // Error occured.
            VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                    "Error occured while retrieving UserInfos!", e);
            throw new DBException(e); // rollback not necessary ;-)
        }

        finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieves a list of all valid VKCUsers.
     *
     * @return a list containing the retrieved UserInfos
     * @throws DBException
     */

    public static final List retrieveUserInfos() throws DBException {
        return retrieveUserInfos("WHERE userId > 0 ORDER BY lastname ASC, firstname ASC, username ASC", null);
    }

    /**
     * Retrieves a list of all valid VKCUsers from a creator.
     *
     * @param creatorId
     *        userId of the creator user
     *
     * @return a list containing the retrieved UserInfos
     * @throws DBException
     */

    public static final List retrieveUserInfosByCreator(Integer creatorId) throws DBException {
        if (creatorId == null) {
            return new ArrayList();
        }

        return retrieveUserInfos("WHERE userId > 0 AND creatorId = ?", new Object[] { creatorId });
    }

    /**
     * Retrieves a list of all valid VKCUsers that match the search request.
     *
     * @param queries
     *        an array of queries with search tokens
     * @return a list containing the retrieved UserInfos
     * @throws DBException
     */

    public static final List retrieveUserInfosByQueries(String[] queries) throws DBException {
        if (queries == null) {
            return new ArrayList();
        }

        String condition = "( ";
        Object[] params = new Object[6 * queries.length];
        for (int i = 0; i < queries.length; i++) {
            condition += "( UPPER(username) LIKE UPPER(?) ESCAPE '\\' OR ";
            condition += "UPPER(lastname) LIKE UPPER(?) ESCAPE '\\' OR ";
            condition += "UPPER(firstname) LIKE UPPER(?) ESCAPE '\\' )";
            condition += " OR ";
            condition += "( UPPER(username) LIKE UPPER(?) ESCAPE '\\' OR ";
            condition += "UPPER(lastname) LIKE UPPER(?) ESCAPE '\\' OR ";
            condition += "UPPER(firstname) LIKE UPPER(?) ESCAPE '\\' )";
            if (i < (queries.length - 1)) {
                condition += " OR ";
            }

            String upperCaseToken = queries[i].toUpperCase();
            String lowerCaseToken = queries[i].toLowerCase();

            params[(6 * i)] = upperCaseToken;
            params[(6 * i) + 1] = upperCaseToken;
            params[(6 * i) + 2] = upperCaseToken;
            params[(6 * i) + 3] = lowerCaseToken;
            params[(6 * i) + 4] = lowerCaseToken;
            params[(6 * i) + 5] = lowerCaseToken;
        }

        condition += " )";
        String whereClause = "WHERE userId > 0 AND " + condition;

        return retrieveUserInfos(whereClause, params);
    }

    /**
     * Retrieves a list of all valid VKCUsers that match the search request, and have
     * the same creatorId as the current user ( used for ManageOwnUsers )
     *
     * @param creatorId
     *        the creator id of the users who can be selected
     * @param queries
     *        an array of queries with search tokens
     *
     * @return a list containing the retrieved UserInfos
     * @throws DBException
     */

    public static final List retrieveUserInfosByCreatorAndQueries(Integer creatorId, String[] queries)
            throws DBException {
        if (creatorId == null || queries == null) {
            return new ArrayList();
        }

        String condition = "( ";
        Object[] params = new Object[6 * queries.length + 1];
        params[0] = creatorId;

        for (int i = 0; i < queries.length; i++) {
            condition += "( UPPER(username) LIKE UPPER(?) ESCAPE '\\' OR ";
            condition += "UPPER(lastname) LIKE UPPER(?) ESCAPE '\\' OR ";
            condition += "UPPER(firstname) LIKE UPPER(?) ESCAPE '\\' )";
            condition += " OR ";
            condition += "( UPPER(username) LIKE UPPER(?) ESCAPE '\\' OR ";
            condition += "UPPER(lastname) LIKE UPPER(?) ESCAPE '\\' OR ";
            condition += "UPPER(firstname) LIKE UPPER(?) ESCAPE '\\' )";

            if (i < (queries.length - 1)) {
                condition += " OR ";
            }

            String upperCaseToken = queries[i].toUpperCase();
            String lowerCaseToken = queries[i].toLowerCase();

            params[(6 * i) + 1] = upperCaseToken;
            params[(6 * i) + 2] = upperCaseToken;
            params[(6 * i) + 3] = upperCaseToken;
            params[(6 * i) + 4] = lowerCaseToken;
            params[(6 * i) + 5] = lowerCaseToken;
            params[(6 * i) + 6] = lowerCaseToken;
        }

        condition += " )";
        String whereClause = "WHERE userId > 0 AND creatorId = ? AND " + condition;

        return retrieveUserInfos(whereClause, params);
    }

    /**
     * Retrieves a list of all valid VKCUsers with valid account state ( account valid and currently valid timeframe ).
     *
     * @return a list containing the retrieved UserInfos
     * @throws DBException
     */

    public static final List retrieveValidUserInfos() throws DBException {
        Timestamp time = new Timestamp(System.currentTimeMillis());
        return retrieveUserInfos(
                "WHERE userId > 0 AND accountvalid = 1 AND "
                        + "( validFrom <= ? OR validFrom IS NULL ) AND ( validUntil >= ? OR validUntil IS NULL ) "
                        + "ORDER BY lastname ASC, firstname ASC, username ASC", new Object[] { time, time });
    }

    /**
     * Retrieves a list of all valid VKCPublishers to which the publisher identified through oldPublisherId can
     * be changed.
     *
     * @param oldPublisherId
     *        the old publisher
     * @return a list containing the retrieved UserInfos
     * @throws DBException
     */

    public static final List retrieveValidNewPublisherInfos(Integer oldPublisherId) throws DBException {
        Timestamp time = new Timestamp(System.currentTimeMillis());

        return retrieveUserInfos("WHERE userId > 0 AND accountvalid = 1 AND externalserverid IS NULL "
                + "AND ( validFrom <= ? OR validFrom IS NULL ) AND ( validUntil >= ? OR validUntil IS NULL) "
                + "AND userId <> ? "
                + "ORDER BY lastname ASC, firstname ASC, username ASC", new Object[] { time, time, oldPublisherId });
    }

    /**
     * Retrieves a list of all valid user accounts that are not admin accounts.
     *
     * @return a list containing the retrieved UserInfos
     * @throws DBException
     */

    public static final List retrieveNonAdminUserInfos(Integer currUserIdId) throws DBException {
        Timestamp time = new Timestamp(System.currentTimeMillis());
        return retrieveUserInfos("WHERE userId > 0 AND accountvalid = 1 AND externalserverid IS NULL "
                + "AND ADMINPRIVILEGES = 0 "
                + "AND ( validFrom <= ? OR validFrom IS NULL ) AND ( validUntil >= ? OR validUntil IS NULL) "
                + "AND userId <> ? "
                + "ORDER BY lastname ASC, firstname ASC, username ASC", new Object[] { time, time, currUserIdId });
    }

    /**
     * Fills a VKCUser from the current row of a result set.
     *
     * @param user
     *        the user to be filled
     * @param rs
     *        a result set
     * @throws SQLException
     */

    private static final void setUserFields(VKCUser user, ResultSet rs) throws SQLException {
        // Set primitive type fields.
        user.setAccountValid((rs.getInt("ACCOUNTVALID") != 0));
        user.setAdminPrivileges((rs.getInt("ADMINPRIVILEGES") != 0));
        user.setManageOwnGroups((rs.getInt("MANAGEOWNGROUPS") != 0));
        user.setManageOwnUsers((rs.getInt("MANAGEOWNUSERS") != 0));
        user.setManageOwnUsersSystemViews((rs.getInt("MANAGEOWNUSERS_S_V") != 0));
        user.setManageOwnProxies((rs.getInt("MANAGEOWNPROXIES") != 0));
        user.setManageVirtualDocumentQueries((rs.getInt("MANAGEVIRTUALDOC_Q") != 0));
        user.setMessagingEnabled((rs.getInt("ENABLEMESSAGING") != 0));
        user.setPasswordChanged((rs.getInt("PASSWDCHANGED") != 0));
        user.setShowEmail((rs.getInt("SHOWEMAIL") != 0));
        user.setShowTree((rs.getInt("SHOWTREE") != 0));

        // Set references to other table objects.
        user.setCreatorId(new Integer(rs.getInt("CREATORID")));
        if (rs.wasNull()) {
            user.setCreatorId(null);
        }

        user.setDynaAttrsId(new Integer(rs.getInt("DYNATTRSID")));
        if (rs.wasNull()) {
            user.setDynaAttrsId(null);
        }

        user.setHomeCategoryId(new Integer(rs.getInt("STARTCATEGORYID")));
        if (rs.wasNull()) {
            user.setHomeCategoryId(null);
        }

        user.setLanguageId(new Integer(rs.getInt("LANGUAGEID")));
        if (rs.wasNull()) {
            user.setLanguageId(null);
        }

        user.setLastChangerId(new Integer(rs.getInt("LASTCHANGERID")));
        if (rs.wasNull()) {
            user.setLastChangerId(null);
        }

        user.setMessagingTimePeriod(new Integer(rs.getInt("MESSAGINGTIMEPERIOD")));
        if (rs.wasNull()) {
            user.setMessagingTimePeriod(null);
        }

        user.setQuota(new Integer(rs.getInt("QUOTA")));
        if (rs.wasNull()) {
            user.setQuota(null);
        }

        user.setSessionTimeout(new Integer(rs.getInt("SESSIONTIMEOUT")));
        if (rs.wasNull()) {
            user.setSessionTimeout(null);
        }

        user.setTemplateId(new Integer(rs.getInt("TEMPLATEID")));
        if (rs.wasNull()) {
            user.setTemplateId(null);
        }

        // Set anything else.
        user.setUserId(new Integer(rs.getInt("USERID")));
        if (rs.wasNull()) {
            user.setUserId(null);
        }

        user.setCity(rs.getString("CITY"));
        user.setCompany(rs.getString("COMPANY"));
        user.setContactURL(rs.getString("CONTACTURL"));
        user.setDepartment(rs.getString("DEPARTMENT"));
        user.setEmail(rs.getString("EMAIL"));
        user.setFax(rs.getString("FAX"));
        user.setFirstname(rs.getString("FIRSTNAME"));
        user.setHomepageURL(rs.getString("HOMEPAGEURL"));
        user.setLastname(rs.getString("LASTNAME"));
        user.setMobile(rs.getString("MOBILE"));
        user.setPassword(rs.getString("PASSWD"));
        user.setPhone(rs.getString("PHONE"));
        user.setTitle(rs.getString("TITLE"));
        user.setStreet(rs.getString("STREET"));
        user.setUser(rs.getString("USERNAME"));
        user.setZip(rs.getString("ZIP"));

        user.setCreated(rs.getTimestamp("CREATED"));
        if (rs.wasNull()) {
            user.setCreated(null);
        }

        user.setLastChanged(rs.getTimestamp("LASTCHANGED"));
        if (rs.wasNull()) {
            user.setLastChanged(null);
        }

        user.setMostRecentLogin(rs.getTimestamp("MOSTRECENTLOGIN"));
        if (rs.wasNull()) {
            user.setMostRecentLogin(null);
        }

        user.setMostRecentLogout(rs.getTimestamp("MOSTRECENTLOGOUT"));
        if (rs.wasNull()) {
            user.setMostRecentLogout(null);
        }

        user.setMostRecentNews(rs.getTimestamp("MOSTRECENTNEWS"));
        if (rs.wasNull()) {
            user.setMostRecentNews(null);
        }

        user.setPasswordChangedTs(rs.getTimestamp("PASSWDCHANGEDTS"));
        if (rs.wasNull()) {
            user.setPasswordChangedTs(null);
        }

        user.setValidFrom(rs.getTimestamp("VALIDFROM"));
        if (rs.wasNull()) {
            user.setValidFrom(null);
        }

        user.setValidUntil(rs.getTimestamp("VALIDUNTIL"));
        if (rs.wasNull()) {
            user.setValidUntil(null);
        }

        user.setExternalServerId(new Integer(rs.getInt("EXTERNALSERVERID")));
        if (rs.wasNull()) {
            user.setExternalServerId(null);
        }
        user.setExternalServerType(rs.getString("EXTERNALSERVERTYPE"));
        user.setExternalUserId(rs.getString("EXTERNALUSERID"));

        user.setSearchDocumentSortMode(new Integer(rs.getInt("S_DOCSORTMODE")));
        if (rs.wasNull()) {
            user.setSearchDocumentSortMode(null);
        }
        user.setBestsellerDocumentSortMode(new Integer(rs.getInt("B_DOCSORTMODE")));
        if (rs.wasNull()) {
            user.setBestsellerDocumentSortMode(null);
        }
        user.setLatestAdditionsDocumentSortMode(new Integer(rs.getInt("L_DOCSORTMODE")));
        if (rs.wasNull()) {
            user.setLatestAdditionsDocumentSortMode(null);
        }
        user.setCategoryViewDocumentSortMode(new Integer(rs.getInt("C_DOCSORTMODE")));
        if (rs.wasNull()) {
            user.setCategoryViewDocumentSortMode(null);
        }

        user.setPwdMismatchCount(new Integer(rs.getInt("PWDMISMATCHCOUNT")));
        if (rs.wasNull()) {
            user.setPwdMismatchCount(null);
        }

        user.setAllowManageSystemViewType((rs.getInt("ALLOWMANAGE_S_V_T") != 0));

        user.setSystemViewTypeId(new Integer(rs.getInt("SYSTEMVIEWTYPEID")));
    }

    /**
     * Fill information about a user.
     *
     * @param userInfo
     *        an user information object
     * @param rs
     *        a result set
     * @throws SQLException
     */

    private static final void setUserInfoFields(UserInfo userInfo, ResultSet rs) throws SQLException {
        // Set primitive type fields.
        userInfo.setCreatorId(new Integer(rs.getInt("CREATORID")));
        if (rs.wasNull()) {
            userInfo.setCreatorId(null);
        }
        userInfo.setCreated(rs.getTimestamp("CREATED"));
        if (rs.wasNull()) {
            userInfo.setCreated(null);
        }
        userInfo.setEmail(rs.getString("EMAIL"));
        userInfo.setUsername(rs.getString("USERNAME"));
        userInfo.setFirstname(rs.getString("FIRSTNAME"));
        userInfo.setLastname(rs.getString("LASTNAME"));
        userInfo.setUserId(new Integer(rs.getInt("USERID")));
        userInfo.setQuota(new Integer(rs.getInt("QUOTA")));
        userInfo.setMessagingInterval(new Integer(rs.getInt("MESSAGINGTIMEPERIOD")));

        userInfo.setPwdChanged((rs.getInt("PASSWDCHANGED") != 0));
        userInfo.setAccountValid((rs.getInt("ACCOUNTVALID") != 0));

        userInfo.setAdminPrivileges((rs.getInt("ADMINPRIVILEGES") != 0));
        userInfo.setManageOwnGroups((rs.getInt("MANAGEOWNGROUPS") != 0));
        userInfo.setManageOwnUsers((rs.getInt("MANAGEOWNUSERS") != 0));
        userInfo.setManageOwnProxies((rs.getInt("MANAGEOWNPROXIES") != 0));

        userInfo.setMessagingEnabled((rs.getInt("ENABLEMESSAGING") != 0));

        userInfo.setMostRecentLogin(rs.getTimestamp("MOSTRECENTLOGIN"));
        if (rs.wasNull()) {
            userInfo.setMostRecentLogin(null);
        }

        userInfo.setMostRecentNews(rs.getTimestamp("MOSTRECENTNEWS"));
        if (rs.wasNull()) {
            userInfo.setMostRecentNews(null);
        }

        userInfo.setValidFrom(rs.getTimestamp("VALIDFROM"));
        if (rs.wasNull()) {
            userInfo.setValidFrom(null);
        }

        userInfo.setValidUntil(rs.getTimestamp("VALIDUNTIL"));
        if (rs.wasNull()) {
            userInfo.setValidUntil(null);
        }

        userInfo.setExternalServerId(new Integer(rs.getInt("EXTERNALSERVERID")));
        if (rs.wasNull()) {
            userInfo.setExternalServerId(null);
        }

        userInfo.setPwdMismatchCount(new Integer(rs.getInt("PWDMISMATCHCOUNT")));
        if (rs.wasNull()) {
            userInfo.setPwdMismatchCount(null);
        }
    }

    /**
     * Retrieves a list of all VKCUsers for a category with a given permission.
     *
     * @param category
     *        the parent category
     * @param permTokens
     *        the permission tokens to match
     * @return a list of UserInfo items.
     * @throws DBException
     */

    public static final List retrieveUserInfos(VKCCategory category, String permTokens) throws DBException {
        // Create user ID list placeholder.
        HashSet userIds = new HashSet();

        // Retrieve category ACL.
        VKCAcl acl = category.getAcl();
        Connection conn = null;

        try {
            // Get connection.
            conn = WebShare.database.getConnection();

            // Retrieve the user IDs matching the permission for the current ACL.
            Enumeration e = acl.getAclEntries().elements();
            while (e.hasMoreElements()) {
                // Get an ACL entry.
                VKCAclEntry aclEntry = (VKCAclEntry) e.nextElement();

                // If it's a group, get the users assigned to it.
                if (aclEntry.getAclType().getAclTypeId().intValue() == 2) {
                    // Check if valid.
                    if (permTokens.indexOf(aclEntry.getPermission().getToken()) >= 0) {
                        // Retrieve the user IDs for this group.
                        userIds.addAll(VKCGroupSerializer.getGroupUserIds(aclEntry.getAccessorId(), conn));
                    }
                }

                // If it's a directly assigned user, add it to the list of user IDs.
                else if (aclEntry.getAclType().getAclTypeId().intValue() == 1) {
                    // Check if valid.
                    if (permTokens.indexOf(aclEntry.getPermission().getToken()) >= 0) {
                        userIds.add(aclEntry.getAccessorId());
                    }
                }

                // Well, it's all employees, so retrieve everyone.
                else if (aclEntry.getAclType().getAclTypeId().intValue() == 3) {
                    // Check if valid.
                    if (permTokens.indexOf(aclEntry.getPermission().getToken()) >= 0) {
                        userIds.addAll(getAllUserIds());
                    }
                }
            }

            // Now create a list of UserInfo items.
            List userInfos = new ArrayList();
            Iterator iter = userIds.iterator();
            while (iter.hasNext()) {
                Integer userId = (Integer) iter.next();
                UserInfo info = retrieveUserInfo(userId, conn);
                if (info != null) {
                    userInfos.add(info);
                }
            }

            // And return the list.
            return userInfos;
        }

        catch (Exception e) {
            throw new DBException(e);
        }

        finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Checks if a user exists or not
     *
     * @param username
     * @return true if the username exists
     * @throws DBException
     */

    public static final boolean isUserExistent(String username) throws DBException {

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {

            // Get connection.
            conn = WebShare.database.getConnection();

            // Statement to check the presence of a user
            pStmt = conn.prepareStatement("SELECT * FROM users WHERE username = ?");
            pStmt.setString(1, username);

            // Retrieve.
            rs = pStmt.executeQuery();
            return rs.next();
        }

        catch (Exception e) {
            throw new DBException(e);
        }

        finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieves the representation of the author with the given publisher ID.
     *
     * @param publisherId
     *        an user ID to get information about.
     * @return a String that is the representation for the user with the given id.
     * @throws DBException
     */

    public static final String retrieveAuthorRepresentation(Object publisherId) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            // Get a new connection.
            conn = WebShare.database.getConnection();

            // Construct select statement.
            if (publisherId instanceof Integer) {
                pStmt = conn.prepareStatement("SELECT firstname, lastname FROM users WHERE userId = ?");
                pStmt.setInt(1, ((Integer) publisherId).intValue());

                // Query the publisher.
                rs = pStmt.executeQuery();
            } else if (publisherId instanceof String) {
                pStmt = conn.prepareStatement("SELECT firstname, lastname FROM users WHERE username = ?");
                pStmt.setString(1, (String) publisherId);

                // Query the publisher.
                rs = pStmt.executeQuery();
            } else {
                return "";
            }

            // Retrieve publisher data.
            StringBuffer publisherRep = new StringBuffer();

            if (rs.next()) {
                String firstname = rs.getString("firstname");
                if (!rs.wasNull()) {
                    publisherRep.append(firstname);
                }
                String lastname = rs.getString("lastname");
                if (!rs.wasNull()) {
                    publisherRep.append(" ");
                    publisherRep.append(lastname);
                }
            }
            return publisherRep.toString();
        }

        catch (Exception e) {
            // Error occured.
            throw new DBException(e); // rollback not necessary ;-)
        }

        finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Saves the most recent login timestamp.
     *
     * @param userId
     *        the user's ID
     * @throws DBException
     */

    public static final void saveMostRecentLogin(Integer userId) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;

        try {
            conn = WebShare.database.getConnection();

            // Execute statement.
            pStmt = conn.prepareStatement("UPDATE users SET mostRecentLogin = ? WHERE userid = ?");
            pStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            pStmt.setInt(2, userId.intValue());
            pStmt.execute();

            // Commit.
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Saves the most recent logout timestamp.
     *
     * @param userId
     *        the user's ID
     * @throws DBException
     */

    public static final void saveMostRecentLogout(Integer userId) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;

        try {
            conn = WebShare.database.getConnection();

            // Execute statement.
            pStmt = conn.prepareStatement("UPDATE users SET mostRecentLogout = ? WHERE userid = ?");
            pStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            pStmt.setInt(2, userId.intValue());
            pStmt.execute();

            // Commit.
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Transfers the users created by one user to another one. Grants the new group manager the right to
     * manage own users.
     *
     * @param currAdminUserId
     *        the current admin
     * @param srcUserId
     *        the current group manager
     * @param dstUserId
     *        the new group manager
     * @throws DBException
     */

    public static final void transGroupMembers(Integer currAdminUserId, Integer srcUserId, Integer dstUserId)
            throws DBException {

        Connection conn = null;
        PreparedStatement pStmt = null;

        try {
            conn = WebShare.database.getConnection();

            // Transfer users.
            pStmt = conn
                    .prepareStatement("UPDATE users SET creatorid=?, lastchanged=?, lastchangerid=?  WHERE creatorid=?");
            pStmt.setInt(1, dstUserId.intValue());
            pStmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            pStmt.setInt(3, currAdminUserId.intValue());
            pStmt.setInt(4, srcUserId.intValue());
            pStmt.execute();
            pStmt.close();

            // Grant the new administrator the right to manage own users.
            pStmt = conn.prepareStatement("UPDATE users SET manageownusers=1 WHERE userid=?");
            pStmt.setInt(1, dstUserId.intValue());
            pStmt.execute();

            // Commit.
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Executes the supplied SQL statement after replacing the placeholders with the VKCUser contents.
     *
     * @param stmt
     *        the SQL statement
     * @param user
     *        the VKCUser
     * @param conn
     *        the database connection
     * @throws SQLException
     */

    private static final void executeUserStatement(String stmt, VKCUser user, Connection conn) throws SQLException {
        PreparedStatement pStmt = null;

        try {
            pStmt = conn.prepareStatement(stmt);

            // Replace place-holders.
            int index = 1;

            // Set primitive type fields.
            pStmt.setInt(index++, (user.getAccountValid() ? 1 : 0));
            pStmt.setInt(index++, (user.getAdminPrivileges() ? 1 : 0));
            pStmt.setInt(index++, (user.getManageOwnGroups() ? 1 : 0));
            pStmt.setInt(index++, (user.getManageOwnUsers() ? 1 : 0));
            pStmt.setInt(index++, (user.isManageOwnUsersSystemViews() ? 1 : 0));
            pStmt.setInt(index++, (user.getManageOwnProxies() ? 1 : 0));
            pStmt.setInt(index++, (user.isManageVirtualDocumentQueries() ? 1 : 0));
            pStmt.setInt(index++, (user.getMessagingEnabled() ? 1 : 0));
            pStmt.setInt(index++, (user.isPasswordChanged() ? 1 : 0));
            pStmt.setInt(index++, (user.getShowEmail() ? 1 : 0));
            pStmt.setInt(index++, (user.getShowTree() ? 1 : 0));

            // Set references to other table objects.
            if (user.getCreatorId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getCreatorId().intValue());
            }

            if (user.getDynaAttrsId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getDynaAttrsId().intValue());
            }

            if (user.getHomeCategoryId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getHomeCategoryId().intValue());
            }

            if (user.getLanguageId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getLanguageId().intValue());
            }

            if (user.getLastChangerId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getLastChangerId().intValue());
            }

            if (user.getMessagingTimePeriod() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getMessagingTimePeriod().intValue());
            }

            if (user.getQuota() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getQuota().intValue());
            }

            if (user.getSessionTimeout() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getSessionTimeout().intValue());
            }

            if (user.getTemplateId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getTemplateId().intValue());
            }

            // Set anything else.
            pStmt.setString(index++, user.getCity());
            pStmt.setString(index++, user.getCompany());
            pStmt.setString(index++, user.getContactURL());
            pStmt.setString(index++, user.getDepartment());
            pStmt.setString(index++, user.getEmail());
            pStmt.setString(index++, user.getFax());
            pStmt.setString(index++, user.getFirstname());
            pStmt.setString(index++, user.getHomepageURL());
            pStmt.setString(index++, user.getLastname());
            pStmt.setString(index++, user.getMobile());
            pStmt.setString(index++, user.getPassword());
            pStmt.setString(index++, user.getPhone());
            pStmt.setString(index++, user.getTitle());
            pStmt.setString(index++, user.getStreet());
            pStmt.setString(index++, user.getUser());
            pStmt.setString(index++, user.getZip());

            if (user.getCreated() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, user.getCreated());
            }

            if (user.getLastChanged() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, user.getLastChanged());
            }

            if (user.getMostRecentLogin() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, user.getMostRecentLogin());
            }

            if (user.getMostRecentLogout() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, user.getMostRecentLogout());
            }

            if (user.getMostRecentNews() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, user.getMostRecentNews());
            }

            if (user.getPasswordChangedTs() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, user.getPasswordChangedTs());
            }

            if (user.getValidFrom() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, user.getValidFrom());
            }

            if (user.getValidUntil() == null) {
                pStmt.setNull(index++, Types.TIMESTAMP);
            } else {
                pStmt.setTimestamp(index++, user.getValidUntil());
            }

            if (user.getExternalServerId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getExternalServerId().intValue());
            }
            pStmt.setString(index++, user.getExternalServerType());
            pStmt.setString(index++, user.getExternalUserId());

            if (user.getSearchDocumentSortMode() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getSearchDocumentSortMode().intValue());
            }
            if (user.getBestsellerDocumentSortMode() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getBestsellerDocumentSortMode().intValue());
            }
            if (user.getLatestAdditionsDocumentSortMode() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getLatestAdditionsDocumentSortMode().intValue());
            }
            if (user.getCategoryViewDocumentSortMode() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getCategoryViewDocumentSortMode().intValue());
            }

            if (user.getPwdMismatchCount() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getPwdMismatchCount().intValue());
            }

            pStmt.setInt(index++, (user.isAllowManageSystemViewType() ? 1 : 0));

            if (user.getSystemViewTypeId() == null) {
                pStmt.setNull(index++, Types.INTEGER);
            } else {
                pStmt.setInt(index++, user.getSystemViewTypeId().intValue());
            }

            // Add the ID for the WHERE clause if existent.
            pStmt.setInt(index++, user.getUserId().intValue());

            // Execute statement.
            pStmt.execute();
        }

        finally {
            DBHelper.close(pStmt);
        }
    }

    /**
     * Retrieves the user id of a user for a given externalServerId and externalUserId pair.
     *
     * @param externalServerId
     *        the external server id
     * @param externalUserId
     *        the external user id
     * @return the userId if found or null if not found
     * @throws DBException
     *         if a DB error occured
     */

    public static final Integer retrieveUserIdFromExternalUserId(Integer externalServerId, String externalUserId)
            throws DBException {

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        Integer userId = null;

        if (externalServerId == null || externalUserId == null) {
            return null;
        }

        try {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement("SELECT userId FROM users WHERE externalServerId = ? AND externalUserId = ?");
            pStmt.setInt(1, externalServerId.intValue());
            pStmt.setString(2, externalUserId);

            rs = pStmt.executeQuery();
            if (rs.next()) {
                userId = new Integer(rs.getInt("userId"));
            }
        }

        catch (Exception e) {
            throw new DBException(e);
        }

        finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }

        return userId;
    }

    /**
     * Disables all user accounts belonging to the given external server id.
     *
     * @param externalServerId
     *        the external server id
     * @throws DBException
     *         if a DB error occured
     */

    public static final void disableExternalUsers(Integer externalServerId) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;

        if (externalServerId == null) {
            return;
        }

        try {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement("UPDATE users SET accountValid = 0 WHERE externalServerId = ?");
            pStmt.setInt(1, externalServerId.intValue());
            pStmt.execute();
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Enables all user accounts belonging to the given external server id.
     *
     * @param externalServerId
     *        the external server id
     * @throws DBException
     *         if a DB error occured
     */

    public static final void enableExternalUsers(Integer externalServerId) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;

        if (externalServerId == null) {
            return;
        }

        try {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement("UPDATE users SET accountValid = 1 WHERE externalServerId = ?");
            pStmt.setInt(1, externalServerId.intValue());
            pStmt.execute();
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Disables the userAccountValid field for the user with the given id.
     *
     * @param userId
     *        the user id
     * @throws DBException
     *         if a DB error occured
     */

    public static final void disableUser(Integer userId) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;

        if (userId == null) {
            return;
        }

        try {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement("UPDATE users SET accountValid = 0 WHERE userId = ?");
            pStmt.setInt(1, userId.intValue());
            pStmt.execute();
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Sets the validFrom field for the user with the given id.
     * If validFrom is null the field will be invalidated.
     *
     * @param userId
     *        the user id
     * @param validFrom
     *        the date the user will be valid from
     * @throws DBException
     *         if a DB error occured
     */

    public static final void setUserValidFrom(Integer userId, Timestamp validFrom) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;

        if (userId == null) {
            return;
        }

        try {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement("UPDATE users SET validFrom = ? WHERE userId = ?");

            if (validFrom != null) {
                pStmt.setTimestamp(1, validFrom);
            } else {
                pStmt.setNull(1, Types.TIMESTAMP);
            }
            pStmt.setInt(2, userId.intValue());
            pStmt.execute();
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Sets the pwdMismatchCount field for the user with the given id.
     * Null or negative counts are ignored.
     *
     * @param userId
     *        the user id
     * @param count
     *        the new mismatch count
     * @throws DBException
     *         if a DB error occured
     */

    public static final void setUserPwdMismatchCount(Integer userId, Integer count) throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;

        if (userId == null || count == null || count.intValue() < 0) {
            return;
        }

        try {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement("UPDATE users SET pwdMismatchCount = ? WHERE userId = ?");
            pStmt.setInt(1, count.intValue());
            pStmt.setInt(2, userId.intValue());
            pStmt.execute();
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Saves imported VKCUsers. If a user with the same name is existent it is overwritten with the given information.
     *
     * @param users
     *        the VKCUser items
     * @throws DBException
     */

    public static final void importUser(List users) throws DBException {
        if (users == null) {
            return;
        }
        Connection conn = null;

        try {
            // Get a new connection.
            conn = WebShare.database.getConnection();
            importUser(users, conn);

            // Commit.
            conn.commit();
        }

        catch (Exception e) {
            DBHelper.rollBack(conn);
            VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                    "Error saving user: " + users, e);
            throw new DBException(e);
        }

        finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Saves a list of imported VKCUsers contents on an existing connection. If there is a user already existent with the
     * same name the user is overwritten by the given data. Does not commit the connection.
     *
     * @param users
     *        the VKCUser items
     * @throws DBException
     */

    public static final void importUser(List users, Connection conn) throws DBException {
        if (users == null) {
            return;
        }

        try {
            // Create entry.
            String stmt = "INSERT INTO USERS ( ";
            stmt += "ACCOUNTVALID, ";
            stmt += "ADMINPRIVILEGES, ";
            stmt += "MANAGEOWNGROUPS, ";
            stmt += "MANAGEOWNUSERS, ";
            stmt += "MANAGEOWNUSERS_S_V, ";
            stmt += "MANAGEOWNPROXIES, ";
            stmt += "MANAGEVIRTUALDOC_Q, ";
            stmt += "ENABLEMESSAGING, ";
            stmt += "PASSWDCHANGED, ";
            stmt += "SHOWEMAIL, ";
            stmt += "SHOWTREE, ";
            stmt += "CREATORID, ";
            stmt += "DYNATTRSID, ";
            stmt += "STARTCATEGORYID, ";
            stmt += "LANGUAGEID, ";
            stmt += "LASTCHANGERID, ";
            stmt += "MESSAGINGTIMEPERIOD, ";
            stmt += "QUOTA, ";
            stmt += "SESSIONTIMEOUT, ";
            stmt += "TEMPLATEID, ";
            stmt += "CITY, ";
            stmt += "COMPANY, ";
            stmt += "CONTACTURL, ";
            stmt += "DEPARTMENT, ";
            stmt += "EMAIL, ";
            stmt += "FAX, ";
            stmt += "FIRSTNAME, ";
            stmt += "HOMEPAGEURL, ";
            stmt += "LASTNAME, ";
            stmt += "MOBILE, ";
            stmt += "PASSWD, ";
            stmt += "PHONE, ";
            stmt += "TITLE, ";
            stmt += "STREET, ";
            stmt += "USERNAME, ";
            stmt += "ZIP, ";
            stmt += "CREATED, ";
            stmt += "LASTCHANGED, ";
            stmt += "MOSTRECENTLOGIN, ";
            stmt += "MOSTRECENTLOGOUT, ";
            stmt += "MOSTRECENTNEWS, ";
            stmt += "PASSWDCHANGEDTS, ";
            stmt += "VALIDFROM, ";
            stmt += "VALIDUNTIL, ";
            stmt += "EXTERNALSERVERID, ";
            stmt += "EXTERNALSERVERTYPE, ";
            stmt += "EXTERNALUSERID, ";
            stmt += "S_DOCSORTMODE, ";
            stmt += "B_DOCSORTMODE, ";
            stmt += "L_DOCSORTMODE, ";
            stmt += "C_DOCSORTMODE, ";
            stmt += "PWDMISMATCHCOUNT, ";
            stmt += "ALLOWMANAGE_S_V_T, ";
            stmt += "SYSTEMVIEWTYPEID, ";
            stmt += "USERID ) ";
            stmt += "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ";

            for (Iterator iterUsers = users.iterator(); iterUsers.hasNext();) {
                VKCUser user = (VKCUser) iterUsers.next();
                if (isUserExistent(user.getUser())) {
                    user.setUserId(retrieveUser(user.getUser(), conn).getUserId());
                    saveUser(user, conn);
                } else {
                    executeUserStatement(stmt, user, conn);
                    // Save dynamic user attributes.
                    VKCDynUserAttributeSerializer.saveDynUserAttributes(conn, (List) user.getDynaAttributes(), user
                            .getUserId());
                    // Save user groups.
                    VKCGroupSerializer.saveUserGroups(user, conn);
                }
            }
        }

        catch (Exception e) {
            VKCLogManager.errorLog(VKCUserSerializer.class, "1",
                    "Error saving user: " + users, e);
            throw new DBException(e);
        }
    }
}
