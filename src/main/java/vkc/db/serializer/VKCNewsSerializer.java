package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import vkc.db.entities.VKCNews;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.view.WebShare;

/**
 * @model Create, Remove and Retrieve news informations.
 *
 */

public class VKCNewsSerializer {

	/**
	 * Only static methods are offered, so instances are never created.
	 */
	private VKCNewsSerializer() {		
	}
	/**
     * Saves the given VKCNews instance to the data store. 
     *
     * @param news - the VKCNews instance to be saved
     * @throws DBException
     */
	public static final void saveNews(VKCNews news) throws DBException {
        // This overload owns the transaction: it opens the connection, commits on success and
        // rolls back on any failure.
        Connection conn = null; 
        try {
        	conn = WebShare.database.getConnection();
        	// The two-argument overload never commits, so the eviction, note and news writes are
        	// committed or rolled back together here.
        	saveNews(news, conn); 
        	conn.commit();
        } catch (Exception ex) { 
        	// The rollback covers the note rows and any evicted news, not just the news row.
        	DBHelper.rollBack(conn);
            throw new DBException(ex);
        } finally {
        	DBHelper.close(conn);
        }
	}
	
	/**
     * Saves the given VKCNews instance to the data store. 
     *
     * @param news - the VKCNews instance to be saved
     * @param conn - the Connection to the data store
     * @throws DBException
     */
	public static final void saveNews(VKCNews news, Connection conn) 
	throws DBException {
		PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            // This is the same MaxCountNews parameter, default 20, that caps the list returned by
            // retrieveNews().
            int newsCount = VKCSysParameterSerializer.retrieveIntValue("NEWS", "MaxCountNews", 20);
            // if the maximum number of entries is reached in the db
            if(((news.getNewsId() == null) || (news.getNewsId().intValue() <= 0)) && VKCNewsSerializer.getCountNews(conn) > (newsCount - 1) ) {
            	// select the oldest news
            	pStmt = conn.prepareStatement("SELECT newsId FROM News WHERE created <= ( SELECT min(created) FROM news )");
            	// Only a new entry (id null or <= 0) may evict. With MaxCountNews 20 and 20 stored
            	// rows, 20 > 19 holds, so the oldest row goes before the insert and the count
            	// stays at 20.
            	rs = pStmt.executeQuery();
            	if (rs.next()) {
            		// The note of the oldest row is deleted before the row itself, and only when
            		// newsId was not SQL NULL.
            		Integer newsId = new Integer(rs.getInt("newsId"));
            		if (!rs.wasNull()) 
            			VKCNoteSerializer.deleteNote(newsId, "NEWS", conn); 
            	}
            	// Both are closed before pStmt is reused for the DELETE, so the query's cursor is
            	// not leaked.
            	DBHelper.close(rs);
            	DBHelper.close(pStmt);
            	// remove the oldest news
            	pStmt = conn.prepareStatement("DELETE FROM news WHERE created <= ( SELECT min(created) FROM news )");            	
            	pStmt.execute();
            }
            // A null or non-positive id means insert; any positive id means update of that row.
            if ((news.getNewsId() == null) || (news.getNewsId().intValue() <= 0)) {
                // NEUEN NEWS EINTRAG FUEHREN.
                // Generiere eine neue News-ID.
                Integer newsId = DBHelper.getNewId(conn, "news", "newsId");
                // The id is set on the entity before the note is saved, so the note is stored
                // under the new id.
                news.setNewsId(newsId);
                // store note
                if ( ! StringUtils.isEmpty(news.getNewsText()) ) {
                	// The note is written before the INSERT, because its id goes into the noteId
                	// column. Empty text stores no note and leaves noteId NULL.
                	news.setNoteId(VKCNoteSerializer.saveNote(news.getNewsId(), "NEWS", news.getNewsText(), conn));
                }
                else {
                	news.setNoteId(null);                	
                }                    
                // Generiere einen PreparedStatement fuer den INSERT-Befehl.
                DBHelper.close(pStmt);
                pStmt = conn.prepareStatement("INSERT INTO news ( newsId, headline, noteId, infoUrl, validFrom, validUntil, created, creatorId ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )");
                // Setze den ersten Parameter, die News-ID.
                pStmt.setInt(1, newsId.intValue());
                // Setze den zweiten Parameter, die News Headline.
                pStmt.setString(2, news.getHeadline());
                // Setze den dritten Parameter, die Note ID.
                if (news.getNoteId() != null) {
                	// A null noteId and null optional fields are bound with explicit SQL types,
                	// because setNull needs the column type.
                	pStmt.setInt(3, news.getNoteId().intValue());
                }
                else {
                	pStmt.setNull(3, Types.INTEGER);
                }
                // Setze den vierten Parameter, die InfoUrl.
                if (news.getInfoUrl() != null)
                	pStmt.setString(4, news.getInfoUrl()); 
                else
                	pStmt.setNull(4, Types.VARCHAR);
                // Setze die Gueltigkeitsdaten.
                if (news.getValidFrom() != null) {
                	pStmt.setTimestamp(5, news.getValidFrom());
                } else {
                	pStmt.setNull(5, Types.TIMESTAMP);
                }
                if (news.getValidUntil() != null) {
                	pStmt.setTimestamp(6, news.getValidUntil());
                } else {
                	pStmt.setNull(6, Types.TIMESTAMP);
                }
                // created is always taken from the current JVM time, never from the entity. This
                // value decides which row is evicted as oldest.
                pStmt.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()) );
                pStmt.setInt(8, news.getCreatorId() );
            } 
            else {
                // NEWS VERAENDERN.
                if ( ! StringUtils.isEmpty(news.getNewsText()) ) {
                	// An update saves or replaces the note under the existing newsId. Empty text
                	// only clears the noteId column.
                	news.setNoteId(VKCNoteSerializer.saveNote(news.getNewsId(), "NEWS", news.getNewsText(), conn));
                }
                else {
                	news.setNoteId(null);                	
                }                    
                // Generiere eine PreparedStatement fuer den UPDATE-Befehl.  
                DBHelper.close(pStmt);
                // created and creatorId are not part of the UPDATE, so they stay as set at insert
                // time.
                pStmt = conn.prepareStatement("UPDATE news SET headline = ?, noteId = ?, infoUrl = ?, validFrom  = ?, validUntil = ? WHERE newsId = ?");
                // Setze den Parameter, die News Headline.
                pStmt.setString(1, news.getHeadline());
                // Setze den zweiten Parameter, die Note ID.
                if (news.getNoteId() != null) {
                	pStmt.setInt(2, news.getNoteId().intValue());
                }
                else {
                	pStmt.setNull(2, Types.INTEGER);
                }
                // Setze den dritten Parameter, die InfoUrl.
                if (news.getInfoUrl() != null)
                	pStmt.setString(3, news.getInfoUrl());           
                else
                	pStmt.setNull(3, Types.VARCHAR);
                // Setze die Gueltigkeitsdaten.
                if (news.getValidFrom() != null) {
                	pStmt.setTimestamp(4, news.getValidFrom());
                } else {
                	pStmt.setNull(4, Types.TIMESTAMP);
                }
                if (news.getValidUntil() != null) {
                	pStmt.setTimestamp(5, news.getValidUntil());
                } else {
                	pStmt.setNull(5, Types.TIMESTAMP);
                }
                // Setze den letzten Parameter, die news ID.
                pStmt.setInt(6, news.getNewsId().intValue());
            }
            // Ausfuehrung der Anweisung.
            pStmt.execute();
        } catch (Exception e) { 
        	// No rollback happens here; the connection and its transaction belong to the caller.
        	throw new DBException(e);
        } finally {
        	// freigeben der benoetigten ressourcen
        	DBHelper.close(rs);
            // The ResultSet is null unless eviction ran, so it is closed here as well as in the
            // eviction branch.
            DBHelper.close(pStmt);
        }
	}

	/**
     * Deletes the VKCNews instance for the given ID from the data store. 
     *
     * @param newsId - the ID of the VKCNews
     * @throws DBException
     */
	public static final void deleteNews(int newsId) throws DBException {
        Connection conn = null; 
        
        try {
        	conn = WebShare.database.getConnection();
        	// The note and the news row are deleted in one transaction, committed here or rolled
        	// back below.
        	deleteNews(newsId, conn);   
        	conn.commit();
        } catch (Exception ex) { 
        	DBHelper.rollBack(conn);
            throw new DBException(ex);
        } finally {
        	DBHelper.close(conn);
        }
	}
	
	/**
     * Deletes the VKCNews instance for the given ID from the data store. 
     *
     * @param newsId - the ID of the VKCNews
     * @param conn - the connection to the data store
     * @throws DBException
     */
	public static final void deleteNews(int newsId, Connection conn) 
	throws DBException {
        PreparedStatement pStmt = null;            

        try {
        	// The note is deleted before the news row. A newsId with no row deletes nothing and
        	// does not fail.
        	VKCNoteSerializer.deleteNote(new Integer(newsId), "NEWS", conn);            
            // generiere PreparedStatement fuer DELETE-Befehl.
            pStmt = conn.prepareStatement("DELETE FROM news WHERE newsid = ?");
            // setzt den ersten Parameter, die News ID.
            pStmt.setInt(1, newsId);
            // Ausfuerhung der Anweisung.
            pStmt.execute();
        } catch (Exception e) { 
        	throw new DBException(e);
        } finally {
        	// freigeben der benoetigten ressourcen
            DBHelper.close(pStmt);
        }
	}

	/**
     * Retrieves a number of VKCNews instances from the data store. 
     * The maximum number of news retrieved using this method depends on 
     * the MaxCountNews system parameter (default 20).
     * The news are ordered by ID, newest first.
     *   
     * @return ArrayList of VKCNews instances
     * @throws DBException
     */
	public static final ArrayList retrieveNews() 
	throws DBException {
		int maxNewsCount = 
			VKCSysParameterSerializer.retrieveIntValue("NEWS", "MaxCountNews", 20);
		// Both validity filters are null, so every joined row qualifies up to the limit.
		return retrieveNews(maxNewsCount, null, null);
	}

	/**
     * Retrieves a number of VKCNews instances from the data store. 
     * The news are ordered by ID, newest first.
     *   
     * @param maxCount - the numbers of VKCNews instances to retrieve
     * @return ArrayList of VKCNews instances
     * @throws DBException
     */
	public static final ArrayList retrieveNews(int maxCount) 
	throws DBException {
		return retrieveNews(maxCount, null, null);
	}

	/**
     * Retrieves a number of VKCNews instances from the data store. 
     * The news are ordered by ID, newest first.
     *   
     * @param maxCount - the numbers of VKCNews instances to retrieve
     * @param from - start date the new should be valid 
     * @param until - end date until the news should be valid
     * @return ArrayList of VKCNews instances
     * @throws DBException
     */
	public static final ArrayList retrieveNews(
			int maxCount,					
			Timestamp from,		
			Timestamp until)		
	throws DBException {
        Connection conn = null;
        
        try {
        	conn = WebShare.database.getConnection();
        	// This is a read only, so there is no commit. The connection is closed even when the
        	// result is returned.
        	return retrieveNews(maxCount, from, until, conn);
        } catch (Exception e) { 
        	throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }		
	}
	
	/**
     * Retrieves a number of VKCNews instances from the data store. 
     * The news are ordered by ID, newest first.
     *   
     * @param maxCount - the numbers of VKCNews instances to retrieve
     * @param from - start date the new should be valid 
     * @param until - end date until the news should be valid
     * @param conn - the connection to the data store 
     * @return ArrayList of VKCNews instances
     * @throws DBException
     */
	public static final ArrayList retrieveNews(
			int maxCount,					// the newsCount to retrieve
			Timestamp from,		
			Timestamp until,				
			Connection conn) 
	throws DBException {
		VKCNews news = null;
        PreparedStatement pStmt = null;            
        ResultSet rs = null;
        // Erzeugt eine ArrayList fuer das Ergeniss.
        ArrayList newsList = new ArrayList();
        // This counts rows copied so far and is compared against maxCount after each row.
        int currentCountSets = 0;
        // Values are added in the same order as the placeholders appended below, because
        // setElements binds them by position.
        List params = new ArrayList();

        try {
	        // Erzeugt eine PrepareStatement fuer das Holen der VKCNews.
	        String sqlStmt = 
	        		"SELECT news.newsId, news.headline, news.infoUrl, news.validFrom, " +
	        		"news.validUntil, news.created, news.creatorId, news.noteId, " +
	        		"users.username, users.firstname, users.lastname   " +
	        		"FROM news, users  " +
	        		"WHERE news.creatorId = users.userId";
	        // A news row with a NULL validFrom always passes the from filter. The same holds for
	        // NULL validUntil and the until filter.
	        if ( from != null) {
	        	sqlStmt += " AND (news.validFrom >= ? OR news.validFrom IS NULL)"; 
	        	params.add(from);
	        }
	        if ( until != null) {
	        	sqlStmt += " AND (news.validUntil <= ? OR news.validUntil IS NULL)"; 
	        	params.add(until);
	        }
	        // Rows come highest newsId first, so the limit keeps the entries with the highest ids.
	        sqlStmt += " ORDER BY newsId DESC";  
            pStmt = conn.prepareStatement(sqlStmt);
            DBHelper.setElements(pStmt, params.toArray());
            // Fuehrt die Anweisung aus.

            rs = pStmt.executeQuery();
            // Solange das Tabellenende nicht erreicht ist, uebernimmt eine Schleife
            // alle Werte von rs in ein VKCNews und fuegt das Objekt in die ArrayList ein.
            do {
                // In this do-while the limit is checked only after a row is added. With maxCount
                // <= 0 at most one row is still returned.
                if ( ! rs.next() )
                	break;
            	news = new VKCNews();
                // Setzt die Eigenschaft newsId.
                news.setNewsId(new Integer(rs.getInt("newsId")));
                // Setzt die Eigenschaft headline.
                news.setHeadline(rs.getString("headline"));
                // Holt InfoUrl aus rs.
                news.setInfoUrl(rs.getString("infoUrl"));                
                news.setValidFrom(rs.getTimestamp("validFrom"));
                news.setValidUntil(rs.getTimestamp("validUntil"));
                // Setzt das Erstellungsdatum.
                news.setCreated(rs.getTimestamp("created"));
                news.setCreatorId( new Integer(rs.getInt("creatorId")) );
                // Setzt den Notiztext des News.
                news.setNewsText(
                		VKCNoteSerializer.retrieveNote(new Integer(rs.getInt("noteId")), conn));
                // wasNull refers to noteId, the last column read, so a NULL noteId yields an empty
                // text instead of whatever retrieveNote returns for 0.
                if ( rs.wasNull() || news.getNewsText() == null) 
                	news.setNewsText("");
                // Holt die Benutzerinformationen des Erstellers der News.
                news.setCreatorName( rs.getString("username") );
                news.setCreatorFirstname(rs.getString("firstname") );
                news.setCreatorLastname( rs.getString("lastname") );
                // Fuegt das News zur ArrayList.
                newsList.add(news);
                currentCountSets ++;
                // Solange maxCount nicht erreicht ist, wird die Schlaufe wiederholt.
            } while (currentCountSets < maxCount);
        } catch (Exception e) { 
        	// Rows whose creatorId matches no userId are dropped by the join and never counted.
        	throw new DBException(e);
        } finally {
        	// freigeben der benoetigten ressourcen
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
        // Gebe die Liste zurueck.
        return newsList;
	}

	/**
     * Retrieves the VKCNews instance for the given ID from the data store. 
     *
     * @param newsId - the ID of the VKCNews
     * @return VKCNews - the VKCNews with the given ID
     * @throws DBException
     */
	public static final VKCNews retrieveNews(Integer newsId) throws DBException {
        Connection conn = null;
        
        try {
        	conn = WebShare.database.getConnection();
        	return retrieveNews(newsId, conn);
        } catch (Exception e) { 
        	throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }		
	}

	/**
     * Retrieves the VKCNews instance for the given ID from the data store. 
     *
     * @param newsId - the ID of the VKCNews
     * @param conn - the connection to the data store 
     * @return VKCNews - the VKCNews with the given ID
     * @throws DBException
     */
	public static final VKCNews retrieveNews(Integer newsId, Connection conn) 
	throws DBException {
        VKCNews news = null;
        PreparedStatement pStmt = null;            
        ResultSet rs = null;

        // A null id returns null without touching the database.
        if (newsId == null)
        	return null;

        try {
	        // Generiere eine PrepareStatement fuer das Holen des News.
        	String sqlStmt = 
        		"SELECT news.newsId, news.headline, news.noteId, news.infoUrl, news.validFrom, " +
        		"news.validUntil, news.created, news.creatorId, users.username, users.firstname, users.lastname   " +
        		"FROM news, users  " +
        		"WHERE news.creatorId = users.userId AND news.newsId = ?"; 
            pStmt = conn.prepareStatement(sqlStmt);

            // Setze den ersten Parameter, die news Id.
            pStmt.setInt(1, newsId.intValue());
            // Fuehrt die Anweisung aus.
            rs = pStmt.executeQuery();
            if (rs.next()) {
            		// No matching row, including a creator missing from users, leaves news null.
            		news = new VKCNews();
	                // Setze die Eigenschaft newsId aus der ersten Spalte von rs.
	                news.setNewsId(new Integer(rs.getInt("newsId")));
	                // Setzt die Eigenschaft headline aus der zweiten Spalte von rs.
	                news.setHeadline(rs.getString("headline"));
	                // Setzt den Notiztext ueber die noteId aus der dritten Spalte von rs. 
	                news.setNewsText(
	                		VKCNoteSerializer.retrieveNote(new Integer(rs.getInt("noteId")), conn));
	                // As in the list query, wasNull still refers to noteId, because retrieveNote
	                // works on the connection and not on this ResultSet.
	                if ( rs.wasNull() || news.getNewsText() == null) 
	                	news.setNewsText("");
	                // Holt InfoUrl aus rs.
	                news.setInfoUrl(rs.getString("infoUrl"));                
	                news.setValidFrom(rs.getTimestamp("validFrom"));
	                news.setValidUntil(rs.getTimestamp("validUntil"));
	                // Setzt das Erstellungsdatum.
	                news.setCreated(rs.getTimestamp("created"));
	                news.setCreatorId( new Integer(rs.getInt("creatorId")) );
	                // Holt die Benutzerinformationen des Erstellers der News.
	                news.setCreatorName( rs.getString("username") );
	                news.setCreatorFirstname(rs.getString("firstname") );
	                news.setCreatorLastname( rs.getString("lastname") );
            }
        } catch (Exception e) { 
        	throw new DBException(e);
        } finally {
        	// freigeben der benoetigten ressourcen
            DBHelper.close(rs);
            DBHelper.close(pStmt);
        }
        
        return news;
	}

	/**
     * Retrieves the number of VKCNews in the data store. 
     *
     * @return int - the number of VKCNews in the data store
     * @throws DBException
     */
	public static final int getCountNews() 
	throws DBException {
        Connection conn = null;

        try {
	        conn = WebShare.database.getConnection();
	        return getCountNews(conn);
        } catch (Exception ex) { 
        	throw new DBException(ex);
        } finally {
        	// freigeben der benoetigten ressourcen
            DBHelper.close(conn);
    	}
	}

	/**
     * Retrieves the number of VKCNews in the data store. 
     *
     * @param conn - the connection to the data store 
     * @return int - the number of VKCNews in the data store
     * @throws DBException
     */
	public static final int getCountNews(Connection conn) 
	throws DBException {
        PreparedStatement pStmt = null;            
        ResultSet rs = null;
        int countNews = 0;

        // Diese Methode liefert die Gesamt anzahl des News.
        try {
	        // Erzeugt ein PrepareStatement fuer das Holen die Gesamt anzahl des News.
	        pStmt = conn.prepareStatement("SELECT count(*) AS countNews FROM news");
	        // Fuehrt die Anweisung aus.
	        rs = pStmt.executeQuery();
	        // count(*) always yields one row, so 0 remains only if that row is missing.
	        if (rs.next()) 
	            // Setzt das Ergebniss.
	            countNews = rs.getInt("countNews");
        } catch (Exception ex) { 
        	throw new DBException(ex);
        } finally {
        	// freigeben der benoetigten ressourcen
            DBHelper.close(rs);
            DBHelper.close(pStmt);
    	}

        return countNews;
	}

}
