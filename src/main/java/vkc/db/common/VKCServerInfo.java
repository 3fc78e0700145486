/*
 * Keeps one VKCSERVER row in memory and in sync with the database, including a JOBS_REQUESTED
 * counter that the parent ServerInfo fields do not cover. A server writes its own row through
 * register from its properties, with status "down". Callers load a row with initialize, or choose
 * one with getMostUnderWorkedServer. They change the counter in memory with incJobsCount and then
 * write it back with one of the makeJobsCountPersistent variants.
 */
package vkc.db.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import vkc.db.PersistenceManager;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;

public class VKCServerInfo extends ServerInfo {
	
	/**
	 * Copy of the JOBS_REQUESTED column; it stays 0 until initialize or getMostUnderWorkedServer
	 * loads a row.
	 */
	private int jobsRequestedCount = 0;

	public VKCServerInfo() {
		super("VKCSERVER");		
	}
    
	
	/**
	 * Reads the row whose ID matches from the parent's table, using the caller's connection, which
	 * it leaves open. If no row matches, it throws a DBException.
	 */
	public void initialize(Integer id, Connection conn) throws DBException {		
		PreparedStatement pStmt = null;		
		ResultSet rs = null;
		
		try {
			StringBuilder sql = new StringBuilder("SELECT * FROM ");
			sql.append(getTable()).append(" WHERE ID = ?");

		    pStmt = conn.prepareStatement(sql.toString());
		    pStmt.setInt(1, id.intValue());
		    rs = pStmt.executeQuery();
		    
		    if(rs.next()) {
		        setId(id); 
		        setHostname(rs.getString("HOSTNAME"));
		        setPort(rs.getInt("PORT"));
		        setStatus(rs.getString("STATUS"));
		        setLoadFactor(rs.getInt("LOADFACTOR"));
		        this.jobsRequestedCount = rs.getInt("JOBS_REQUESTED");
		    } else {
		    	throw new DBException("VKCSERVER for id = " + id + " not found!");
		    }
		} catch(Exception e) {
			throw new DBException(e);
		} finally {		
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}		
	}
	

	/**
	 * Writes only the in-memory counter to JOBS_REQUESTED of this server's row, so call it after
	 * incJobsCount or setJobsRequestedCount or the change stays local.
	 */
	public void makeJobsCountPersistent() throws DBException {
		super.makePersistent(getTable(), "JOBS_REQUESTED", new Integer(this.jobsRequestedCount), getIdColumn(), getId());
	}
	
	
	/**
	 * Same write as the no-argument variant, but on the connection the caller passes in.
	 */
	public void makeJobsCountPersistent(Connection conn) throws DBException {
		super.makePersistent(conn, getTable(), "JOBS_REQUESTED", new Integer(this.jobsRequestedCount), getIdColumn(), getId());
	}
	
	
	/**
	 * Inserts or updates this server's row from the vkc.server.* properties and commits. On any
	 * failure it rolls back and wraps the error, and it closes the connection either way.
	 */
	public static final void register(Properties props) throws DBException {
		PersistenceManager pm = PersistenceManager.getInstance();
		Connection conn = pm.getConnection();
		PreparedStatement pStmt = null;
		
		try {
			int serverId = Integer.parseInt(props.getProperty("vkc.server.id"));
			
			// The UPDATE and the INSERT list their columns in the same order, so the one set of
			// bindings below fits whichever statement this picks.
			if(DBHelper.existsEntry(conn, "VKCSERVER", "ID", new Integer(serverId))) {
				pStmt = conn.prepareStatement("UPDATE VKCSERVER SET HOSTNAME = ?, PORT = ?, STATUS = ?, LOADFACTOR = ? WHERE ID = ?");
			} else {
				pStmt = conn.prepareStatement("INSERT INTO VKCSERVER ( HOSTNAME, PORT, STATUS, LOADFACTOR, ID ) VALUES ( ?, ?, ?, ?, ? )");
			}
			
			pStmt.setString(1, props.getProperty("vkc.server.hostname"));
			pStmt.setInt(2, Integer.parseInt(props.getProperty("vkc.server.port")));
			// A new or re-registered server always starts as "down", so getMostUnderWorkedServer
			// skips it until its status becomes "up".
			pStmt.setString(3, "down");
			// LOADFACTOR falls back to 1 when the property is absent.
			pStmt.setInt(4, Integer.parseInt(props.getProperty("vkc.server.loadfactor", "1")));
			pStmt.setInt(5, serverId);
			pStmt.execute();			
			conn.commit();						
		} catch (Exception e) {			
			VKCLogManager.errorLog(ConverterInfo.class, "", e.getMessage(), e);
			DBHelper.rollBack(conn);			
			throw new DBException(e);
		} finally {			
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}		
	}
	
	
	/**
	 * Returns the first "up" server with the fewest requested jobs, or null if no row is "up".
	 */
	public static final VKCServerInfo getMostUnderWorkedServer(String dbUrl) throws DBException {
		PersistenceManager pm = PersistenceManager.getInstance();
		Connection conn = pm.getConnection(dbUrl);
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try {
		    // The sort breaks ties by the higher load factor. For example, with A at 3 jobs and
		    // load factor 1, B at 3 and 2, and C at 5 and 4, it picks B.
		    pStmt = conn.prepareStatement("SELECT * FROM VKCSERVER WHERE STATUS = ? ORDER BY JOBS_REQUESTED ASC, LOADFACTOR DESC");
		    pStmt.setString(1, "up");
		    rs = pStmt.executeQuery();
		    
		    if(rs.next()) {
		    	VKCServerInfo s = new VKCServerInfo();
		    	// Tie the object to the same database URL so that later persist calls reach the
		    	// database the row came from.
		    	s.associateWithDbUrl(dbUrl);
		    	s.setId(new Integer(rs.getInt("ID")));
		    	s.setHostname(rs.getString("HOSTNAME"));
		    	s.setLoadFactor(rs.getInt("LOADFACTOR"));
		    	s.setPort(rs.getInt("PORT"));
		    	s.setStatus(rs.getString("STATUS"));
		    	s.jobsRequestedCount = rs.getInt("JOBS_REQUESTED");
		    	return s;
		    }		    		    
		} catch(Exception e) {
			VKCLogManager.errorLog(ConversionStatus.class, "", e.getMessage(), e);
			throw new DBException(e);
		} finally {		
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
		
		return null;
	}
	
	
	/* (non-Javadoc)
	 * @see vkc.db.common.ServerInfo#getName()
	 */
	public String getName() {		
		return "VKC Server";
	}
	
	
	/**
	 * @return Returns the jobsRequestedCount.
	 */
	public int getJobsRequestedCount() {
		return jobsRequestedCount;
	}
	
		
	/**
	 * Changes only the in-memory count; a negative amount lowers it.
	 */
	public void incJobsCount(int amount) {
		this.jobsRequestedCount += amount;
	}


	/* (non-Javadoc)
	 * @see vkc.db.common.ServerInfo#getJobsCount()
	 */
	public int getJobsCount() {
		return getJobsRequestedCount();
	}


	/**
	 * @param count The jobsRequestedCount to set.
	 */
	public void setJobsRequestedCount(int count) {
		this.jobsRequestedCount = count;
	}
	
}
