/*
 * Reads and writes rows of the sysparameters table, addressed by a context plus a name. Parameters
 * returned by WebShare.getPermanentSystemParameter take precedence: lookups return their value,
 * and both save methods return without touching the table. Single-value reads go through a static
 * map keyed context + "_" + name, which the save methods invalidate before updating and clearCache
 * empties. The typed helpers build on retrieveValue and turn any failure into a logged default.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import vkc.db.entities.VKCSysParameter;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.ObjectCloner;
import vkc.view.WebShare;

/**
 * This class is responsible for reading and writing VKC sysparameters
 */
public class VKCSysParameterSerializer
{
	/**
	 * Global parameter cache
	 */
	private static final HashMap paramCache = new HashMap();

	private VKCSysParameterSerializer()
	{
	}

	/**
	 * Contexts come out in the order of their lowest sysparameterid, so each context appears once,
	 * positioned where its first row was inserted.
	 */
	public static final List retrieveContextNames() 
		throws DBException
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try
		{
			con = WebShare.database.getConnection();
			pStmt = con.prepareStatement( "SELECT context, MIN(sysparameterid) FROM sysparameters GROUP BY context ORDER BY 2 ASC" );
			rs = pStmt.executeQuery();
			
			List ctxs = new ArrayList();

			while( rs.next() )
			{
				String context = new String(rs.getString( "context" ) );
				ctxs.add( context );
			}
			
			return ctxs;
		}
		catch( Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "1", "Error occured while retrieving Contexts of Sysparameters!", e );
			throw new DBException(e);
		}
		finally
		{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(con);
		}
	}

	/**
	 * Each context maps to one context_key. If a context has several keys, rows arrive ordered by
	 * lowest id and later puts overwrite earlier ones, so the key whose first row has the highest
	 * id wins.
	 */
	public static final HashMap retrieveContextNameKeys() 
		throws DBException
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try
		{
			con = WebShare.database.getConnection();
			pStmt = con.prepareStatement( "SELECT context, context_key, MIN(sysparameterid) FROM sysparameters GROUP BY context, context_key ORDER BY 3 ASC" );
			rs = pStmt.executeQuery();
			
			HashMap ctxs = new HashMap();

			while( rs.next() )
			{
				String context = new String(rs.getString( "context" ) );
				String contextKey = new String(rs.getString( "context_key" ) );
				ctxs.put(context, contextKey);
			}
			
			return ctxs;
		}
		catch( Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "1", "Error occured while retrieving Contexts of Sysparameters!", e );
			throw new DBException(e);
		}
		finally
		{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(con);
		}
	}

	/**
	 * Rows are ordered by sort_rank. A row that has a permanent counterpart is replaced by
	 * ObjectCloner.deepCopy of that permanent parameter, keeping only the database id.
	 */
	public static final List retrieveParameters() 
		throws DBException
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try
		{
			con = WebShare.database.getConnection();
			pStmt = con.prepareStatement( "SELECT * FROM SysParameters ORDER BY sort_rank ASC" );
			rs = pStmt.executeQuery();
			
			List sysParameters = new ArrayList();

			while( rs.next() )
			{
				VKCSysParameter param = new VKCSysParameter();
				setFields(param, rs);
				
				VKCSysParameter pParam = WebShare.getPermanentSystemParameter( param.getContext(), param.getName() );
				if ( pParam != null )
				{
					Integer id = param.getSysParameterId();
					param = (VKCSysParameter)ObjectCloner.deepCopy( pParam );
					param.setSysParameterId( id );
				}

				sysParameters.add(param);
			}
			
			return sysParameters;
		}
		catch( Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "1", "Error retrieving VKC sysparameters", e );
			throw new DBException(e);
		}
		finally
		{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(con);
		}
	}
	
	/**
	 * rs.getInt returns 0 for SQL NULL, so each wasNull check restores the intended value: null
	 * for sort rank, datatype and hide, false for allowNull and true for readonly. Any nonzero
	 * flag reads as true.
	 */
	private static void setFields(VKCSysParameter param, ResultSet rs) throws SQLException
	{
		param.setSysParameterId( new Integer(rs.getInt("sysParameterId")) );
		param.setContext( rs.getString( "context" ) );
		param.setContextKey( rs.getString( "context_key" ) );
		param.setName( rs.getString( "name" ) );
		param.setNameKey( rs.getString( "name_key" ) );
		param.setValuestring( rs.getString( "valuestring" ) );
		param.setDescription( rs.getString( "description" ) );
		param.setDescrKey( rs.getString( "descr_key" ) );	
		param.setSortRank( new Integer(rs.getInt("sort_rank")));
		if(rs.wasNull())
		{
			param.setSortRank(null);
		}
		param.setDatatype( new Integer(rs.getInt("datatype")));
		if(rs.wasNull())
		{
			param.setDatatype(null);
		}
		param.setAllowNull(rs.getInt("allowNull") != 0);
		if(rs.wasNull())
		{
			param.setAllowNull(false);
		}
		param.setReadOnly( rs.getInt("readonly") != 0);
		if(rs.wasNull())
		{
			param.setReadOnly(true);
		}
		param.setHide( new Integer(rs.getInt("hide")));
		if(rs.wasNull())
		{
			param.setHide(null);
		}
	}

	/**
	 * Retrieves a confiugration parameter from the database 
	 */
	public static final String retrieveValue( String context, String name )
		throws DBException
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		// Lookup order is permanent parameter, then cache, then database.
		VKCSysParameter pParam = WebShare.getPermanentSystemParameter( context, name );
		if ( pParam != null )
		{
			return pParam.getValuestring();
		}

		// First try to get data from our cache
		synchronized( paramCache )
		{
			// containsKey is used instead of a null check, so a row whose valuestring is NULL is
			// cached as null and is served from the cache afterwards.
			if( paramCache.containsKey( context+"_"+name) )
			{
				return (String)paramCache.get(context+"_"+name);
			}
		}
		
		try
		{
			con = WebShare.database.getConnection();
			pStmt = con.prepareStatement( "SELECT * FROM SysParameters WHERE context = ? AND name = ?" );
			pStmt.setString( 1, context );
			pStmt.setString( 2, name );
			rs = pStmt.executeQuery();
			
			// A missing row returns null without caching it, so each later call for that key
			// queries the database again.
			if(! rs.next() )
			{
				return null;
			}
				
			String value = rs.getString( "valuestring" ) ;

			// save value to cache then  
			synchronized( paramCache )   
			{
				paramCache.put(context+"_"+name, value );
			}
				
			return value;
		}
		catch( Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "1", "Error retrieving VKC sysparameter '"+name+"' (Context: '"+context+"')", e );
			throw new DBException(e);
		}
		finally
		{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(con);
		}
	}

	/**
	 * Sets a confiugration parameter in the database
	 */
	public static final void saveValue( String context, String name, String value )
		throws DBException
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		
		VKCSysParameter pParam = WebShare.getPermanentSystemParameter( context, name );
		if ( pParam != null )
		{
			return;
		}

		// Invalidate the cached value
		synchronized( paramCache )
		{
			// The cache entry is dropped before the update, so the next read goes back to the
			// database. For the trash category id, the value held by WebShare is cleared as well.
			paramCache.remove( context+"_"+name );
			if ( "TRASH".equals( context ) && "TrashCategoryId".equals( name ) )
				WebShare.setTrashCategory( null );
		}
		
		try
		{
			con = WebShare.database.getConnection();
			// Rows with readOnly set are excluded, so updating a read-only parameter changes no
			// row and raises no error.
			pStmt = con.prepareStatement( "UPDATE sysparameters SET valuestring = ? WHERE context = ? AND name = ? AND readOnly = 0" );
			pStmt.setString( 1, value );
			pStmt.setString( 2, context );
			pStmt.setString( 3, name );
			pStmt.execute();
			con.commit();
		}
		catch( Exception e)
		{
			DBHelper.rollBack(con);
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "1", "Error saving VKC sysparameter '"+name+"'"+" (Context: '"+context+"') with value: " + value, e );
			throw new DBException(e);
		}
		finally
		{
			DBHelper.close(pStmt);
			DBHelper.close(con);
		}
	}

	/**
	 * Sets a confiugration parameter in the database
	 */
	public static final void saveReadOnlyValue( String context, String name, String value )
		throws DBException
	{
		Connection con = null;
		PreparedStatement pStmt = null;
		
		VKCSysParameter pParam = WebShare.getPermanentSystemParameter( context, name );
		if ( pParam != null )
		{
			return;
		}
		
		// Invalidate the cached value
		synchronized( paramCache )
		{
			paramCache.remove( context+"_"+name );
			if ( "TRASH".equals( context ) && "TrashCategoryId".equals( name ) )
				WebShare.setTrashCategory( null );
		}
		
		try
		{
			con = WebShare.database.getConnection();
			// Unlike saveValue, there is no readOnly condition, so read-only rows are overwritten
			// too.
			pStmt = con.prepareStatement( "UPDATE sysparameters SET valuestring = ? WHERE context = ? AND name = ?" );
			pStmt.setString( 1, value );
			pStmt.setString( 2, context );
			pStmt.setString( 3, name );
			pStmt.execute();
			con.commit();
		}
		catch( Exception e)
		{
			DBHelper.rollBack(con);
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "1", "Error saving VKC sysparameter '"+name+"'"+" (Context: '"+context+"') with value: " + value, e );
			throw new DBException(e);
		}
		finally
		{
			DBHelper.close(pStmt);
			DBHelper.close(con);
		}
	}

	public static String retrieveValue(String context, String name, String defaultValue) throws DBException
	{
		String value = retrieveValue( context, name);
		if ( value != null )
			return value;
		else
			return defaultValue;
	}
	
	/**
	 * A missing parameter yields null, and Integer.parseInt(null) throws NumberFormatException.
	 */
	public static int retrieveIntValue(String context, String name) throws DBException
	{
		return Integer.parseInt( retrieveValue( context, name ) );
	}
	
	/**
	 * The default applies only when the value is null; a stored non-numeric string still makes
	 * parseInt throw.
	 */
	public static int retrieveIntValue(String context, String name, int defaultValue) throws DBException
	{
		String value = retrieveValue( context, name );
		if ( value != null )
			return Integer.parseInt( value );
		else
			return defaultValue;
	}
	
	public static final boolean isQuotaCheckingEnabled()
	{
		try 
		{
			// Any nonzero value enables the check. Database and parse errors are logged and
			// treated as disabled.
			int flag = retrieveIntValue("QUOTA", "EnableQuotaChecking", 0);
			if (flag != 0) 
				return true;
			else 
				return false;
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "", e.getMessage(), e );
			return false;
		}
	}
	
	public static final boolean isProjectManagementEnabled()
	{
		try 
		{
			int flag = retrieveIntValue( "PROJECTMANAGEMENT", "EnableProjectManagement", 0 );
			if (flag != 0) 
				return true;
			else 
				return false;
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "", e.getMessage(), e );
			return false;
		}
	}
	
	public static final boolean getListAccessibleCategoriesOnly()
	{
		try 
		{
			int flag = retrieveIntValue( "CATEGORYVIEW", "ListAccessibleCategoriesOnly", 0 );
			// Only exactly 1 counts as true, so a stored 2 returns false, unlike the nonzero tests
			// in the neighbouring flags.
			if (flag == 1) 
					return true;
				else 
					return false;
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "", e.getMessage(), e );
			return false;
		}
	}
	
	public static final boolean getDisplayAscii()
	{
		try 
		{
			int flag = retrieveIntValue( "CATEGORYVIEW", "ShowDisplayAscii", 0 );
			if (flag != 0) 
					return true;
				else 
					return false;
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "", e.getMessage(), e );
			return false;
		}
	}
	
	public static final String getRootURL() 
	{
		try 
		{
			String value = retrieveValue( "MAIL", "RootURL", "" );
			// The value is trimmed and at most one trailing slash is cut. For example, " a/b/ "
			// becomes "a/b", and "a//" becomes "a/", because lastIndexOf finds the final
			// character.
			return value.trim().endsWith( "/" ) ? value.trim().substring( 0, value.trim().lastIndexOf( "/" ) ) : value.trim();
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "", e.getMessage(), e );
			return "";
		}
	}
	
	public static final int getProjectsRootCategoryId() 
	{
		try 
		{
			// 0 is returned both when the parameter is absent and when reading or parsing it
			// fails.
			return retrieveIntValue( "PROJECTMANAGEMENT", "ProjectRootCategoryId", 0 );
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "", e.getMessage(), e );
			return 0;
		}
	}
	
	public static final int getTemplatesRootCategoryId()
	{
		try 
		{
			return retrieveIntValue( "PROJECTMANAGEMENT", "TemplatesRootCategoryId", 0 );
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "", e.getMessage(), e );
			return 0;
		}
	}
		
	public static final  int getFunctionalViewsRootCategoryId()
	{
		try 
		{
			return retrieveIntValue( "FUNCTIONALVIEW", "FunctionalViewRootCategoryId", 0 );
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "", e.getMessage(), e );
			return 0;
		}
	}
	
	public static final int getTrashCategoryId()
	{
		try 
		{
			return retrieveIntValue( "TRASH", "TrashCategoryId", 0 );
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "", e.getMessage(), e );
			return 0;
		}
	}
	
	public static final boolean isTrashEnabled()
	{
		try 
		{
			int flag = retrieveIntValue( "TRASH", "EnableTrash", 0 );
			if (flag != 0) 
					return true;
				else 
					return false;
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog( VKCSysParameterSerializer.class, "", e.getMessage(), e );
			return false;
		}
	}
	
	/**
	 * Keys use the same context + "_" + name form as the cache. Values come from
	 * retrieveParameters, so permanent overrides are already applied.
	 */
	public static final HashMap getAllSysParameters() throws DBException
	{
		HashMap allSysParams = new HashMap();
		
		List sysParameters = retrieveParameters();
		Iterator iter = sysParameters.iterator();
		while ( iter.hasNext() )
		{
			VKCSysParameter param = (VKCSysParameter)iter.next();
			
			allSysParams.put( param.getContext() + "_" + param.getName(), param );
		}

		return allSysParams;
	}
	
	/**
	 * Only the value cache is emptied; permanent parameters and the trash category held by
	 * WebShare are not affected.
	 */
	public static final void clearCache()
	{
		paramCache.clear();
	}
}
