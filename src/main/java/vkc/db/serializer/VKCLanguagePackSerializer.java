package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vkc.db.entities.VKCLanguagePack;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * 
 * Loads LanguagePacks from the database
 * 
 *
 */
public class VKCLanguagePackSerializer {
	
	/** all loaded LanguagePacks */
	private static List languagePacks=new ArrayList();
	
	/**
	 * Prevents instantiation
	 */
	private VKCLanguagePackSerializer(){}
	
	
	/**
	 * Initializes LanguagePacks from the database
	 * @throws DBException
	 */
	public static final void initLanguagePacks() throws DBException {
		
		Connection conn=null;
		PreparedStatement pStmt=null;
		ResultSet   rs=null;
		try {
			languagePacks=new ArrayList();
			conn = WebShare.database.getConnection();
			pStmt = conn.prepareStatement("SELECT * FROM languagepacks");
			rs = pStmt.executeQuery();
			while(rs.next()){
				VKCLanguagePack p = new VKCLanguagePack();
				setFields(p,rs);
				languagePacks.add(p);
			}
		} catch (Exception e) {
			VKCLogManager.errorLog(VKCLanguagePackSerializer.class,
					"1","Error retrieving VKCLanguagePacks",e);
			throw new DBException(e);
		}
		finally{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
		
	}
	
	/**
	 * Fills LanguagePack with its data
	 * @param p
	 * @param rs
	 * @throws SQLException
	 */
	private static final void setFields(VKCLanguagePack p, ResultSet rs) throws SQLException {
		p.setLangPackId(new Integer(rs.getInt("langPackId")));
		p.setCountryCode(rs.getString("countryCode"));
		p.setName(rs.getString("name"));
		p.setNameKey(rs.getString("name_key"));
		p.setDescription(rs.getString("description"));
		p.setDescrKey(rs.getString("descr_key"));
		p.setClassName(rs.getString("className"));
		p.setClassPath(rs.getString("classPath"));
		p.setEnabled(new Integer(rs.getInt("enabled")));
	}
	
	/**
	 * Retrieves all loaded LanguagePacks
	 * 
	 * @return languagePacks
	 */
	public static final List getLanguagePacks(){
		return new ArrayList(languagePacks);
	}
	
	
	/**
	 * Retrieves LanguagePack by Id
	 * 
	 * @param id - ID of the LanguagePack you are looking for
	 * @return the LanguagePack or null if none matches
	 */
	public static final VKCLanguagePack getLanguagePackById(Integer id) {
		VKCLanguagePack p;
		Iterator iter = languagePacks.iterator();
		while(iter.hasNext()){
			p=(VKCLanguagePack)iter.next();
			if(p.getLangPackId().intValue()==id.intValue()){
				return p;
			}
		}
		return null;
	}
	
	
	/**
	 * Retrieves LanguagePack by country-code
	 * 
	 * @param countryCode - country-code of the LanguagePack
	 * @return the LanguagePack or null if none matches
	 */
	public static final VKCLanguagePack getLanguagePackByCountryCode(String countryCode) {
		VKCLanguagePack p;
		Iterator iter = languagePacks.iterator();
		while(iter.hasNext()){
			p=(VKCLanguagePack)iter.next();
			if(countryCode.equals(p.getCountryCode())){
				return p;
			}
		}
		return null;
	}
	
}
