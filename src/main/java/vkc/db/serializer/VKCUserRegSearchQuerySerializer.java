package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vkc.db.entities.VKCSearchQuery;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * Perform manipulations on table <i>USERREGSEARCHQUERIES</i>
 */
public class VKCUserRegSearchQuerySerializer {
    /**
     * Retrieve all registered search queries
     * @throws DBException    on any errors
     * @return  the map of all registered queries
     */
    public static final Map retrieveAllRegisteredSearchQueries()
            throws DBException {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            conn = WebShare.database.getConnection();
            String query =
                    "SELECT QUERYID, USERID, QUERYFIELD " +
                    "FROM USERREGSEARCHQUERIES";
            pStmt = conn.prepareStatement(query);
            rs = pStmt.executeQuery();

            // construct the map of queries
            HashMap queryMaps = new HashMap();

            while (rs.next()) {
                Integer queryId = new Integer(rs.getInt("QUERYID"));
                Map map = (Map) queryMaps.get(queryId);

                if (map == null) {
                    map = new UserHashMap(new Integer(rs.getInt("USERID")));
                    queryMaps.put(queryId, map);
                }

                String value = rs.getString("QUERYFIELD");
                int normalIndex = value.indexOf(":(");
                int rangeIndex = value.indexOf(":[");
                String key = "";

                if (normalIndex != -1 && rangeIndex != -1) {
                    // if there is one of each
                    if (normalIndex < rangeIndex) {
                        key = value.substring(0,value.indexOf("(") + 1);
                    } else {
                        key = value.substring(0,value.indexOf("[") + 1);
                    }
                } else if (normalIndex != -1 && rangeIndex == -1) {
                    // if there are several only normal type query
                    key = value.substring(0,value.indexOf("(") + 1);
                } else if (normalIndex == -1 && rangeIndex != -1) {
                    // if there are several only range type query
                    key = value.substring(0,value.indexOf("[") + 1);
                }
                map.put(key, value);
            }

            // now convert the HashMaps to VKCSearchQuery objects
            HashMap queries = new HashMap();
            Iterator it = queryMaps.keySet().iterator();

            while (it.hasNext()) {
                Integer queryId = (Integer) it.next();
                UserHashMap elements = (UserHashMap) queryMaps.get(queryId);
                VKCSearchQuery query2 = new VKCSearchQuery();
                query2.setQueryId(queryId);
                query2.setUserId(elements.getUserId());
                query2.setQueryElements(elements);

                queries.put(queryId, query2);
            }

            //free memory
            queryMaps = null;

            return queries;
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCUserRegSearchQuerySerializer.class, "", e.getMessage(), e);

            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Retrieve a search query identified by a query id
     * @param conn      database connection
     * @param queryId   id of the query
     * @return the search query identified by this queryId
     * @throws DBException
     */
    public static final VKCSearchQuery retrieveSearchQuery(Connection conn,
                                                           Integer queryId)
            throws DBException {
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            String query =
                    "SELECT USERID, QUERYFIELD " +
                    "FROM USERREGSEARCHQUERIES " +
                    "WHERE QUERYID = ?";

            pStmt = conn.prepareStatement(query);
            pStmt.setInt(1, queryId);
            rs = pStmt.executeQuery();

            HashMap map = new HashMap();
            int userId = -1;

            while (rs.next()) {
                if(userId == -1) {
                    userId = rs.getInt("USERID");
                }

                String value = rs.getString("QUERYFIELD");
                int normalIndex = value.indexOf(":(");
                int rangeIndex = value.indexOf(":[");
                String key = "";

                if (normalIndex != -1 && rangeIndex != -1) {
                    // if there is one of each
                    if (normalIndex < rangeIndex) {
                        key = value.substring(0,value.indexOf("(") + 1);
                    } else {
                        key = value.substring(0,value.indexOf("[") + 1);
                    }
                } else if (normalIndex != -1 && rangeIndex == -1) {
                    // if there are several only normal type query
                    key = value.substring(0,value.indexOf("(") + 1);
                } else if (normalIndex == -1 && rangeIndex != -1) {
                    // if there are several only range type query
                    key = value.substring(0,value.indexOf("[") + 1);
                }
                map.put(key, value);
            }

            VKCSearchQuery query2 = new VKCSearchQuery();
            query2.setQueryId(queryId);
            query2.setUserId(new Integer(userId));
            query2.setQueryElements(map);

            return query2;
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCUserRegSearchQuerySerializer.class, "", e.getMessage(), e);

            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
    }

    /**
     * Retrieve a search query identified by a query id
     * @param queryId   id of the query
     * @return the search query identified by this queryId
     * @throws DBException
     */
    public static final VKCSearchQuery retrieveSearchQuery(Integer queryId)
            throws DBException {
        Connection conn = null;

        try {
            conn = WebShare.database.getConnection();

            return retrieveSearchQuery(conn, queryId);
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCUserRegSearchQuerySerializer.class, "", e.getMessage(), e);

            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Save a new search query
     * @param query        a VKCSearchQuery object
     * @param accessorId   the accessor id
     * @throws DBException on any errors
     */
    public static final void saveSearchQuery(VKCSearchQuery query,
                                             Integer accessorId)
            throws DBException {
        Connection conn = null;

        try {
            conn = WebShare.database.getConnection();

            if ((query.getQueryId() != null)) {
                DBHelper.deleteEntry(conn,
                                     "USERREGSEARCHQUERIES",
                                     "QUERYID",
                                     query.getQueryId());
            }

            saveSearchQuery(query, accessorId, conn);

            conn.commit();
        } catch (Exception e) {
            DBHelper.rollBack(conn);
            VKCLogManager.errorLog(VKCUserRegSearchQuerySerializer.class, "", e.getMessage(), e);

            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Save a new search query
     * @param query         a VKCSearchQuery object
     * @param accessorId    the accessor id
     * @param conn          the database connection
     * @throws DBException  on any errors
     */
    public static final void saveSearchQuery(VKCSearchQuery query,
                                             Integer accessorId,
                                             Connection conn)
            throws DBException {
        if ((query == null) || (accessorId == null)
            || "".equals(query.getSearchQuery())) {
            return;
        }

        PreparedStatement pStmt = null;

        try {
            // insert into the USERREGSEARCHQUERIES database table
            pStmt = conn.prepareStatement("INSERT INTO USERREGSEARCHQUERIES " +
                                          "(URSQID, QUERYID, USERID, QUERYFIELD) " +
                                          "VALUES (?,?,?,?)");

            Integer queryId =
                    DBHelper.getNewId(conn,
                                      WebShare.database.getDbUrl(),
                                      "dummy",
                                      "USERREGSEARCHQUERIES",
                                      "QUERYID");
            // set the query id
            query.setQueryId(queryId);

            Iterator it = query.getQueryElements().values().iterator();

            while(it.hasNext()) {
                Integer URSQID =
                    DBHelper.getNewId(conn, "USERREGSEARCHQUERIES", "URSQID");

                pStmt.setInt(1, URSQID.intValue());
                pStmt.setInt(2, queryId.intValue());
                pStmt.setInt(3, accessorId.intValue());
                pStmt.setString(4, (String)it.next());
                pStmt.execute();
            }
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCUserRegSearchQuerySerializer.class, "", e.getMessage(), e);

            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
        }
    }

    /**
     * Save a new set of search queries
     * @param queries       a collection of VKCSearchQuery objects
     * @param accessorId    the accessor id
     * @throws DBException  on any errors
     */
    public static final void saveSearchQueries(Collection queries, Integer accessorId)
            throws DBException {
        Connection conn = null;

        try {
            conn = WebShare.database.getConnection();

            // first remove this accessor's search query
            DBHelper.deleteEntry(conn,
                                 "USERREGSEARCHQUERIES",
                                 "USERID",
                                 accessorId);

            Iterator iter = queries.iterator();

            while (iter.hasNext()) {
                VKCSearchQuery query = (VKCSearchQuery) iter.next();

                saveSearchQuery(query, accessorId, conn);
            }

            conn.commit();
        } catch (Exception e) {
            DBHelper.rollBack(conn);
            VKCLogManager.errorLog(VKCUserRegSearchQuerySerializer.class, "", e.getMessage(), e);

            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }


    /**
     * Retrieve all search queries for the specified UserId
     * @param userId    the accessor id
     * @return    a map of VKCSearchQuery keyed by their queryId
     * @exception DBException
     */
    public static final HashMap retrieveSearchQueries(Integer userId)
            throws DBException {
        if (userId == null) {
            return new HashMap();
        }

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement("SELECT * FROM USERREGSEARCHQUERIES "
                                          + "WHERE USERID = ?");
            pStmt.setInt(1, userId.intValue());
            rs = pStmt.executeQuery();

            // construct the map of queries
            HashMap queryMaps = new HashMap();

            while (rs.next()) {
                Integer queryId = new Integer(rs.getInt("QUERYID"));
                Map map = (Map) queryMaps.get(queryId);

                if (map == null) {
                    map = new HashMap();
                    queryMaps.put(queryId, map);
                }

                String value = rs.getString("QUERYFIELD");
                int normalIndex = value.indexOf(":(");
                int rangeIndex = value.indexOf(":[");
                String key = "";

                if (normalIndex != -1 && rangeIndex != -1) {
                    // if there is one of each
                    if (normalIndex < rangeIndex) {
                        key = value.substring(0,value.indexOf("(") + 1);
                    } else {
                        key = value.substring(0,value.indexOf("[") + 1);
                    }
                } else if (normalIndex != -1 && rangeIndex == -1) {
                    // if there are several only normal type query
                    key = value.substring(0,value.indexOf("(") + 1);
                } else if (normalIndex == -1 && rangeIndex != -1) {
                    // if there are several only range type query
                    key = value.substring(0,value.indexOf("[") + 1);
                }
                map.put(key, value);
            }

            // now convert the HashMaps to VKCSearchQuery objects
            HashMap queries = new HashMap();
            Iterator it = queryMaps.keySet().iterator();

            while (it.hasNext()) {
                Integer queryId = (Integer) it.next();
                VKCSearchQuery query = new VKCSearchQuery();
                query.setQueryId(queryId);
                query.setQueryElements((HashMap)queryMaps.get(queryId));

                queries.put(queryId, query);
            }

            //free memory
            queryMaps = null;

            return queries;
        } catch (Exception e) {
            VKCLogManager.errorLog(VKCUserRegSearchQuerySerializer.class, "", e.getMessage(), e);

            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }

    /**
     * Delete one search query corresponding to the passed id, for
     * the specified accessor
     * @param accessorId    the accessor id
     * @param queryId the searchQuery id to delete
     * @throws DBException
     */
    public static final void deleteSearchQuery(Integer accessorId, Integer queryId)
            throws DBException{
        if ((accessorId == null) && (queryId == null)) {
            return;
        }

        Connection conn = null;

        try {
            conn = WebShare.database.getConnection();
            deleteSearchQuery(accessorId, queryId, conn);
            conn.commit();
        } catch(Exception e) {
            DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }

    /**
     * Delete one search query corresponding to the passed id, for
     * the specified accessor
     * @param accessorId    the accessor id
     * @param queryId the searchQuery id to delete
     * @param conn  database connection
     * @throws DBException
     */
    public static final void deleteSearchQuery(Integer accessorId,
                                               Integer queryId,
                                               Connection conn)
            throws DBException {
        if ((accessorId == null) && (queryId == null)) {
            return;
        }

        PreparedStatement pStmt = null;

        try {
            if ((accessorId != null) && (queryId == null)) {
                pStmt = conn.prepareStatement("DELETE FROM userRegSearchQueries "
                                              + "WHERE userId = ?");
                pStmt.setInt(1, accessorId.intValue());
                pStmt.execute();
            } else if ((accessorId == null) && (queryId != null)) {
                pStmt = conn.prepareStatement("DELETE FROM userRegSearchQueries "
                                              + "WHERE queryId = ?");
                pStmt.setInt(1, queryId.intValue());
                pStmt.execute();
            } else if ((accessorId != null) && (queryId != null)) {
                pStmt = conn.prepareStatement("DELETE FROM userRegSearchQueries "
                                              + "WHERE userId = ? "
                                              + "AND queryId = ?");
                pStmt.setInt(1, accessorId.intValue());
                pStmt.setInt(2, queryId.intValue());
                pStmt.execute();
            }
        } catch(Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
        }
    }

    /**
     *  Private inner class to allow passing UserId
     * together with the query elements
     */
    private static class UserHashMap extends HashMap {
        // the user id
        private Integer userId = null;

        /**
         * Constructor
         * @param userId
         */
        public UserHashMap(Integer userId) {
            this.userId = userId;
        }

        /**
         * @return userId
         */
        public Integer getUserId() {
            return userId;
        }

        /**
         * @param userId userId to set
         */
        public void setUserId(Integer userId) {
            this.userId = userId;
        }
    }
}
