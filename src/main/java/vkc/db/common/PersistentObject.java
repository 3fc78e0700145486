package vkc.db.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import vkc.db.PersistenceManager;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;

/**
 * Represents an object that will be represented in the database.
 *
 **/
public abstract class PersistentObject {
	
	protected PersistenceManager pm = null;
	
	private Integer id = null;
	private String dbUrl = null;
	private String idColumn = null;
	private String table = null;
	
	private PersistentObject() { 
		
		//Intentionally blank
		
	}
	
	public PersistentObject(String table, String idColumn) {
		pm = PersistenceManager.getInstance();
		this.table = table;
		this.idColumn = idColumn;
	}

	/**
	 * Associates with a specific database so that
	 * all database actions will be made on that specific
	 * database.
	 * @param dbUrl
	 */
	public void associateWithDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}
	
	/**
	 * @return Returns the dbUrl associated to.
	 */
	public String getAssocDbUrl() {
		return dbUrl;
	}
	
	/**
	 * Initializes this Object with the values read out
	 * the database corresponding to the given id.
	 * @param id Integer
	 * @throws DBException
	 */
	public final void initialize(Integer id) throws DBException {
		Connection conn = null;
		try {
			conn = pm.getConnection(dbUrl);
			initialize(id, conn);
			conn.commit();
		} catch (Exception e) {
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Initializes this Object with the values read out
	 * the database corresponding to the given id.
	 * @param id Integer
	 * @throws DBException
	 */
	public void initialize(Integer id, Connection conn) throws DBException {
		try {
			VKCLogManager.infoLog(this, "Call to unimplemented initialized( " + id + ", " + conn + ")");
			throw new UnsupportedOperationException("initialize(.., .., ..) not yet implemented!");
		} catch (Exception e) {
			throw new DBException(e);
		}
	}
	
	/**
	 * Makes change of one persistent value first.
	 * 
	 * @param column
	 * @param newValue
	 */
	protected final void makePersistent(String table, String column, Integer newValue, 
										String whereIDColumn, Integer whereIDKey) 
				 throws DBException {
		Connection conn = null;
		try {
			conn = pm.getConnection(dbUrl);
			makePersistent(conn, table, column, newValue, whereIDColumn, whereIDKey);
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	 
	/**
	 * Makes change of one persistent value first.
	 * 
	 * @param column
	 * @param newValue
	 */
	protected final void makePersistent(Connection conn, String table, String column, Integer newValue, 
										String whereIDColumn, Integer whereIDKey) 
				 throws DBException {

		PreparedStatement pStmt = null;
		try {
			pStmt =
				conn.prepareStatement("UPDATE " + table + " SET " + column + " = ? WHERE " + whereIDColumn + " = ?");
			pStmt.setInt(1, newValue.intValue());
			pStmt.setInt(2, whereIDKey.intValue());
			pStmt.execute();
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
		}

	}
	
	/**
	 * Makes change of one persistent string first.
	 * 
	 * @param column
	 * @param newValue
	 */
	protected final void makePersistent(String table, String column, String newValue, 
										String whereIDColumn, Integer whereIDKey) 
				 throws DBException {
		Connection conn = null;
		try {
			conn = pm.getConnection(dbUrl);
			makePersistent(conn, table, column, newValue, whereIDColumn, whereIDKey);
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	 
	/**
	 * Makes change of one persistent string first.
	 * 
	 * @param column
	 * @param newValue
	 */
	protected final void makePersistent(Connection conn, String table, String column, String newValue, 
										String whereIDColumn, Integer whereIDKey) 
				 throws DBException {
		
		PreparedStatement pStmt = null;
		try {
			pStmt =
				conn.prepareStatement("UPDATE " + table + " SET " + column + " = ? WHERE " + whereIDColumn + " = ?");
			pStmt.setString(1, newValue);
			pStmt.setInt(2, whereIDKey.intValue());
			pStmt.execute();
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
		}
		
	}
	 
	/**
	 * Executes a "DELETE FROM <table> WHERE <column> = <value>" 
	 * first-thing.
	 * 
	 * @param column
	 * @param value
	 * @throws DBException
	 */
	protected final void deletePersistent(String table, String column, Object value)
		throws DBException {
			Connection conn = null;
			try {
				conn = pm.getConnection(dbUrl);
				deletePersistent(conn, table, column, value);
				conn.commit();
			} catch (Exception e) {
				DBHelper.rollBack(conn);
				throw new DBException(e);
			} finally {
				DBHelper.close(conn);
			}
	}
	
	/**
	 * Executes a "DELETE FROM <table> WHERE <column> = <value>" 
	 * first-thing.
	 * 
	 * @param column
	 * @param value
	 * @throws DBException
	 */
	protected void deletePersistent(Connection conn, String table, String column, Object value)
		throws DBException {
		
			PreparedStatement pStmt = null;
			try {
				pStmt =
					conn.prepareStatement("DELETE FROM " + table + " WHERE " + column + " = ?");
				pStmt.setString(1, value.toString());
				pStmt.execute();
			} catch (Exception e) {
				throw new DBException(e);
			} finally {
				DBHelper.close(pStmt);
			}
	}
	
	/**
	 * Saves this objects values into the database using a new
	 * connection to the associated database.
	 * 
	 * @throws DBException 
	 */
	public final void makePersistent() throws DBException {
		Connection conn = null;
		try {
			conn = pm.getConnection(dbUrl);
			makePersistent(conn);
			conn.commit();
		} catch (Exception e) {
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Saves this objects values into the database using the
	 * given connection.
	 * 
	 * @param conn
	 * @throws DBException 
	 */
	public void makePersistent(Connection conn) throws DBException {
		try {
			VKCLogManager.infoLog(this, "Call to unimplemented makePersistent( " + conn + ")");
			throw new UnsupportedOperationException("makePersistent( Connection ) not yet implemented!");
		} catch (Exception e) {
			throw new DBException(e);
		}
	}
	
	/**
	 * Refreshes all values in this object from the database.
	 * 
	 * @throws DBException
	 */
	public final void refresh() throws DBException {
		this.initialize(getId());
	}
	
	/**
	 * Refreshes all values in this object from the database.
	 * 
	 * @param conn
	 * @throws DBException
	 */
	public final void refresh(Connection conn) throws DBException {
		this.initialize(getId(), conn);
	}
	
	public final void deletePersistent() throws DBException {
		deletePersistent(getTable(), getIdColumn(), getId());
	}
	
	public final void deletePersistent(Connection conn)  throws DBException {
		deletePersistent(conn, getTable(), getIdColumn(), getId());
	}
	
	public final boolean exists(Connection conn) throws SQLException {
		return DBHelper.existsEntry(conn, getTable(), getIdColumn(), getId());
	}
	
	/**
	 * Returns a new id for this object's table.
	 * 
	 * @return Integer
	 * @throws DBException
	 */
	public final Integer newId() throws DBException {
		return new Integer( (int) pm.getNewId( dbUrl, getTable(), getIdColumn() ) );
	}
	
	/**
	 * @return Returns the id.
	 */
	public final Integer getId() {
		return id;
	}
	
	/**
	 * Sets the id.
	 * @param integer
	 */
	public final void setId(Integer integer) {
		id = integer;
	}
	
	/**
	 * @return Returns the table.
	 */
	public final String getTable() {
		return table;
	}
	
	/**
	 * @return Returns the idColumn.
	 */
	public final String getIdColumn() {
		return idColumn;
	}
}
