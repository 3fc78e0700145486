package vkc.db.helper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCEntity;
import vkc.db.entities.VKCUser;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * This class helps to map datastructures (P.O.J.Os) to database.
 * It provides generic statements for single database access for 
 * convenience. 
 * <p>
 * Furthermore, it contains generic database functionality which can be
 * applied database independent.
 * <p>
 * For instance, on <code>ORACLE</code> proprietary sequence objects exist 
 * for auto-increment values, whereas on <code>MySQL</code> 
 * <code>AUTO_INCREMENT</code> columns are used and on <code>FirebirdSQL</code> 
 * the function <code>GEN_ID(String seqName, int val)</code> is used. For 
 * database independency, helpful in applications like <code>VKC</code>, one 
 * needs a generic way to provide unique id values in order to insert rows to 
 * the database.
 * 
 */
public final class DBHelper
{
	/**
	 * Provides convenient caching of highest id values for all 
	 * database table columns used for building primary keys. If
	 * a value of table/column is not in this cache and one requests
	 * a free id value, the maximum value is read from the database.
	 */
	private static Map keyCache = new HashMap();
	
	/**
	 * Executes a statement on the specified <code>Connection</code>.
	 * @param conn	The connection object.
	 * @param sql		SQL that is to be executed.
	 * @throws SQLException
	 */
	public static void execStmt(Connection conn, String sql) throws SQLException
	{
		PreparedStatement pStmt = null;
		try
		{
			pStmt = conn.prepareStatement(sql);
			pStmt.execute();
		}
		finally
		{
			close(pStmt);
		}
	}
	
	/**
	 * Deletes a row identified by a key name and its associated value
	 * @param conn			The connection to use
	 * @param table			The table name to access
	 * @param key				The name of the table id column
	 * @param value			The id value
	 * @throws SQLException
	 */
	public static void deleteEntry(Connection conn, String table, String key, Object value) 
																throws SQLException
	{
		PreparedStatement pStmt = null;
		try
		{
			pStmt = conn.prepareStatement("DELETE FROM " + table + " WHERE " + key + " = ?");
			setElement(pStmt, 1, value);
			pStmt.execute();
		}
		finally
		{
			close(pStmt);
		}
	}
	
	/**
	 * Searches for the maximum key value in the specified table/column under consideration
	 * of the synchronized cache. Therefore the database is accessed only when no values have
	 * been cached. The key value returned is already incremented such that a direct insert
	 * to the database can follow.
	 * @param conn	The connection to use
	 * @param table	The table name to access
	 * @param col		The name of the table id column
	 * @return			The maximum id value in the table of the associated column+1.
	 */
	public static synchronized Integer getNewId(Connection conn,
																					 	String table,
																					 	String col)
																					 		throws DBException
	{
		String driver = (String)WebShare.getProperties().get("vkc.db.driver_class");
		return getNewId(conn, WebShare.database.getDbUrl(), driver, table, col);
	}
	
	/**
	 * Searches for the maximum key value in the specified table/column under consideration
	 * of the synchronized cache. Therefore the database is accessed only when no values have
	 * been cached. The key value returned is already incremented such that a direct insert
	 * to the database can follow.
	 * @param conn	The connection to use
	 * @param dbUrl	The database url which is the driver prefix appended by the 
	 * 							specific database file url as specified by Firebird, MySQL,...
	 * @param driver	The JDBC driver class name
	 * @param table	The table name to access
	 * @param col		The name of the table id column
	 * @return			The maximum id value in the table of the associated column+1.
	 */
	public static synchronized Integer getNewId(Connection conn,
				 																			 String dbUrl,
				 																			 String driver,
				 																			 String table,
				 																			 String col)
				 																			 		throws DBException
	{
		int lastKey = -1;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
	
		try
		{
			if (driver.equals("org.firebirdsql.jdbc.FBDriver"))
			{
				pStmt = conn.prepareStatement("SELECT GEN_ID(" + table.toUpperCase() + "_SEQ, 1) AS newKeyId FROM RDB$DATABASE");
				rs = pStmt.executeQuery();
				rs.next();
				lastKey = rs.getInt("newKeyId");
			}
			else if (driver.equals("oracle.jdbc.driver.OracleDriver"))
			{
				pStmt = conn.prepareStatement("SELECT " + table.toUpperCase() + "_SEQ.nextval AS newKeyId FROM acltypes WHERE acltypeId = 1");
				rs = pStmt.executeQuery();
				rs.next();
				lastKey = rs.getInt("newKeyId");
			}
			else if (driver.equals("org.postgresql.Driver"))
			{
				pStmt = conn.prepareStatement("SELECT nextval('" + table.toUpperCase() + "_SEQ') AS newKeyId FROM acltypes WHERE acltypeId = 1");
				rs = pStmt.executeQuery();
				rs.next();
				lastKey = rs.getInt("newKeyId");
			}
			else
			{
				String keyID = dbUrl + "___" + table + "___" + col;
				Integer lastKeyObj = (Integer)keyCache.get(keyID);
				if (lastKeyObj == null)
				{
					pStmt = conn.prepareStatement("SELECT MAX(" + col + ") AS " + col + " FROM " + table);
					rs = pStmt.executeQuery();
					rs.next();
					lastKey = rs.getInt(col);
					if (rs.wasNull()) lastKey = 1;
				}
				else
				{
					lastKey = lastKeyObj.intValue();
				}
				
				// cache the new key so later calls continue from it
				++lastKey;
				keyCache.put(keyID, new Integer(lastKey));
			}
		}
		catch (Exception ex)
		{
			VKCLogManager.errorLog(DBHelper.class, "", ex.getMessage(), ex);
			throw new DBException(ex);
		}
		finally
		{
			close(rs);
			close(pStmt);
		}
		
		return new Integer(lastKey);
	}

	/**
	 * Retrieves the id of a given <code>VKCEntity</code> object
	 * that must be of exactly one of the following types:
	 * <ul>
	 *  <li><code>VKCCategory</code></li>
	 *  <li><code>VKCDocument</code></li>
	 *  <li><code>VKCUser</code></li>
	 * </ul>
	 * @param entity
	 * @return The id, or <code>null</code> for any other type
	 */
	public static final Integer getId(VKCEntity entity)
	{
		if (entity instanceof VKCCategory)
			return ((VKCCategory)entity).getCategoryId();
		else if (entity instanceof VKCDocument)
			return ((VKCDocument)entity).getDocumentId();
		else if (entity instanceof VKCUser)
			return ((VKCUser)entity).getUserId();
			
		return null;
	}
	
	/**
	 * Rollback the specified connection.
	 * @param c		The connection object to be rolledBack
	 * @return		<code>true</code> if the rollback was succesful and <code>
	 * 					false</code> otherwise.
	 */
	public static final boolean rollBack(Connection c)
	{
		if (c == null) return true;

		try
		{
			c.rollback();
		}
		catch (SQLException ex)
		{
			VKCLogManager.errorLog(DBHelper.class, "", "ROLLBACK connection: " + ex.getMessage(), ex);
			return false;
		}

		return true;
	}
	
	/**
	 * Closes the supported <code>Connection</code> object.
	 * @param c
	 */
	public static final void close(Connection c)
	{
		try
		{
			if (c != null)
			{
				c.close();
				c = null;
			}
		}
		catch (SQLException e)
		{
			VKCLogManager.errorLog(DBHelper.class, "", "CLOSE connection: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Closes the supported <code>Statement</code>.
	 * @param s
	 */
	public static final void close(Statement s)
	{
		try
		{
			if (s != null)
			{
				s.close();
				s = null;
			}
		}
		catch (SQLException e)
		{
			VKCLogManager.errorLog(DBHelper.class, "", "CLOSE statement: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Closes the supported <code>ResultSet</code>.
	 * @param rs
	 */
	public static final void close(ResultSet rs)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
				rs = null;
			}
		}
		catch (SQLException e)
		{
			VKCLogManager.errorLog(DBHelper.class, "", "CLOSE resultset: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Checks whether an entry for the specified key column and its associated value exists already
	 * in the underlying table.
	 * @param conn				The connection object.
	 * @param table				The table name to access
	 * @param column			The column name of interest.
	 * @param value				The value in the specified column.
	 * @return						<code>true</code> if an entry with corresponding <code>value</code>
	 * 								has been found and <code>false</code> otherwise.
	 */
	public static boolean existsEntry(Connection conn, 
																			String table, 
																			String column,
																			Object value)
																			 						throws SQLException
	{
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT * FROM ");
			sb.append(table);
			sb.append(" WHERE ");
			sb.append(column);
			sb.append(" = ?");
			
			pStmt = conn.prepareStatement(sb.toString());
			pStmt.setString(1, value == null ? "-1" : value.toString());
			rs = pStmt.executeQuery();
			return rs.next();
		}
		finally
		{
			close(rs);
			close(pStmt);
		}
	}
	
	/**
	 * Checks whether an entry for the specified key columns and their associated values exists already
	 * in the underlying table.
	 * @param conn				The connection object.
	 * @param table				The table name to access
	 * @param column			The column names of interest.
	 * @param values			The values in the specified columns.
	 * @return						<code>true</code> if an entry with corresponding <code>values</code>
	 * 								has been found and <code>false</code> otherwise.
	 */
	public static boolean existsEntry(Connection conn, 
																			String table, 
																			String[] column,
																			Object[] values)
																			 						throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT * FROM ");
			sb.append(table);
			sb.append(" WHERE ");
			
			int size = column.length;
			for (int i = 0; i < size; ++i)
			{
				sb.append(column[i]);
				sb.append(" = ?");
				
				if ((i+1) < size) sb.append(" AND ");
			}
			
			pStmt = conn.prepareStatement(sb.toString());
			for (int i = 0; i < size; ++i)
			{
				pStmt.setString(i+1, values[i] == null ? "-1" : values[i].toString());
			}
			
			rs = pStmt.executeQuery();
			return rs.next();
		}
		finally
		{
			close(rs);
			close(pStmt);
		}
	}
	
	/**
	 * Sets the elements to the specified <code>PreparedStatement</code>
	 * by starting form index 1 up until the number of elements has been
	 * reached. For a more convenient usage one should only use known
	 * simple objects such as:
	 * <ul>
	 *  <li><code>Byte</code></li>
	 *  <li><code>Short</code></li>
	 *  <li><code>Integer</code></li>
	 *  <li><code>Long</code></li>
	 *  <li><code>BigDecimal</code></li>
	 *  <li><code>Float</code></li>
	 *  <li><code>Double</code></li>
	 *  <li><code>Boolean</code></li>
	 *  <li><code>Timestamp</code></li>
	 *  <li><code>Time</code></li>
	 *  <li><code>Date</code></li>
	 *  <li><code>String</code></li>
	 *  <li><code>Byte[]</code></li>
	 * </ul>
	 * @param pStmt		The prepared statement to be applied.
	 * @param values	The set of values as objects
	 * @throws SQLException
	 */
	public static final void setElements(PreparedStatement pStmt, Object[] values)
																									throws SQLException
	{
		if (values != null)
		{
			for (int i = 0; i < values.length; ++i)
			{
				setElement(pStmt, i+1, values[i]);
			}
		}
	}
	
	/**
	 * Sets a new element at the specified index.
	 * @param pStmt		The prepared statement to be applied.
	 * @param index		The parameter index position
	 * @param value		The object reference to the value to be set.
	 * @throws SQLException
	 */
	public static final void setElement(PreparedStatement pStmt, int index, Object value)
																									throws SQLException
	{
		if ( value instanceof Integer ) 
		{
			pStmt.setInt( index, ((Integer)value).intValue() );
		}
		else if ( value instanceof Long ) 
		{
			pStmt.setLong( index, ((Long)value).longValue() );
		}
		else if ( value instanceof Short ) 
		{
			pStmt.setShort( index, ((Short)value).shortValue() );
		}
		else if ( value instanceof BigDecimal ) 
		{
			pStmt.setBigDecimal( index, (BigDecimal)value );
		}
		else if ( value instanceof Byte) 
		{
			pStmt.setByte( index, ((Byte)value).byteValue() );
		}
		else if ( value instanceof Byte[] ) 
		{
			Byte[] values = (Byte[])value;
			byte[] bytes = new byte[values.length];
			for (int i = 0; i < values.length; ++i)
			{
				bytes[i] = values[i].byteValue();
			}
			
			pStmt.setBytes( index, bytes );
		}
		else if ( value instanceof Float ) 
		{
			pStmt.setFloat( index, ((Float)value).floatValue() );
		}
		else if ( value instanceof Double ) 
		{
			pStmt.setDouble( index, ((Double)value).doubleValue() );
		}
		else if ( value instanceof Boolean ) 
		{
			pStmt.setInt( index, ((Boolean)value).booleanValue() ? 1 : 0 );
		}
		else if ( value instanceof Date ) 
		{
			pStmt.setDate( index, (Date)value );
		}
		else if ( value instanceof Time ) 
		{
			pStmt.setTime( index, (Time)value );
		}
		else if ( value instanceof Timestamp ) 
		{
			pStmt.setTimestamp( index, (Timestamp)value );
		}
		else if ( value instanceof String ) 
		{
			pStmt.setString( index, (String)value );
		}
		else
		{
			pStmt.setObject(index, value);
		}
	}
}
