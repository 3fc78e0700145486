package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import vkc.db.entities.VKCLanguage;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * Serializes Language
 * 
 *
 */
public class VKCLanguageSerializer {
	
	private static List languages=new ArrayList();

	
	private VKCLanguageSerializer(){}
	
	/**
	 * Initializes Languages from the database
	 * @throws DBException
	 */
	public static final void initLanguages() throws DBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			
			conn = WebShare.database.getConnection();
			pStmt = conn.prepareStatement("SELECT * FROM languages");
			VKCLanguage lang;
			rs = pStmt.executeQuery();
			while(rs.next()){
				lang = new VKCLanguage();
				
				lang.setLanguageId(new Integer(rs.getInt("languageId")));
				lang.setName(rs.getString("name"));
				lang.setName_key(rs.getString("name_key"));
				lang.setShortName(rs.getString("shortName"));
				lang.setIsoCode(rs.getString("isoCode"));
				lang.setDefaultLanguage(new Integer(rs.getInt("defaultLanguage")));
				languages.add(lang);
			}

		} catch (Exception e) {
			VKCLogManager.errorLog(VKCLanguageSerializer.class,
					"1","Error retrieving VKC-languages",e);
			throw new DBException(e);
		}
		finally{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
	
	}
	
	/**
	 * Retrieves all loaded Languages
	 * 
	 * @return languages
	 */
	public static final List getLanguages(){
		return languages;
	}
	
	
	/**
	 * Retrieves Language by Id
	 * 
	 * @param id - ID of the Language you are looking for
	 * @return the Language or null if none matches
	 */
	public static final VKCLanguage getLanguage(Integer id) {
		VKCLanguage lang;
		Iterator iter = languages.iterator();
		while(iter.hasNext()){
			lang=(VKCLanguage)iter.next();
			if(lang.getLanguageId().intValue()==id.intValue()){
				return lang;
			}
		}
		return null;
	}
	
	
	/**
	 * Retrieves Language by shortName
	 * 
	 * @param shortName - shortName of Language
	 * @return the Language or null if none matches
	 */
	public static final VKCLanguage getLanguageByShortName(String shortName) {
		Iterator iter = languages.iterator();
		VKCLanguage lang;
		while(iter.hasNext()){
			lang=(VKCLanguage)iter.next();
			if(lang.getShortName().equalsIgnoreCase(shortName)){
				return lang;
			}
		}
		return null;
	}

	/**
	 * Returns the defaultLanguage of VKC
	 * @return lang
	 */
	public static final VKCLanguage getDefaultLanguage() {
		Iterator iter = languages.iterator();
		VKCLanguage lang;
		while (iter.hasNext()) {
			lang=(VKCLanguage)iter.next();
			if(lang.isDefaultLanguage()){
				return lang;
			}
		}
		// if no defaultLanguage is set english will be returned
		return (VKCLanguageSerializer.getLanguageByShortName("en"));
	}

	/**
	 * Returns the language whose name matches the specified value,
	 * ignoring case.
	 * @param mappingValue
	 * @return The language or null if no language with name could be found.
	 */
	public static final VKCLanguage guessLanguageByMappingValue(String mappingValue) {
		Iterator iter = languages.iterator();
		VKCLanguage lang;
		while (iter.hasNext()) {
			lang = (VKCLanguage) iter.next();
			if (mappingValue.equalsIgnoreCase(lang.getName())) {
				return lang;
			}
		}
		return null;
	}
	
	/**
	 * Saves a list of languages
	 * @param langs
	 * @throws DBException
	 */
	public static final void saveLanguage(List langs) throws DBException {
		if(langs==null) return;
		Connection conn = null;
		
		try{
			conn = WebShare.database.getConnection();
			
			for (int i = 0; i < langs.size(); i++) {
				VKCLanguage language = (VKCLanguage) langs.get(i);
				saveLanguage(language, conn);
			}
			
			conn.commit();
		}catch(Exception e){
			VKCLogManager.errorLog(VKCLanguageSerializer.class,
					"1","Error occured while saving languages!",e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		}
		finally{
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Saves a language object
	 * @param language
	 * @throws DBException
	 */
	public static final void saveLanguage(VKCLanguage language) throws DBException {
		Connection conn = null;
		
		try{
			conn = WebShare.database.getConnection();
			saveLanguage(language, conn);
			conn.commit();
		}catch(Exception e){
			VKCLogManager.errorLog(VKCLanguageSerializer.class,
					"1","Error occured while saving language!",e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		}
		finally{
			DBHelper.close(conn);
		}
	}
	
	/**
	 * Saves VKCLanguage instance
	 * @param language
	 * @param conn
	 * @throws DBException
	 */
	public static final void saveLanguage(VKCLanguage language, Connection conn) throws DBException{
		if(language==null){
			return;
		}
		PreparedStatement pStmt = null;
		try {
			if(DBHelper.existsEntry(conn, "languages", "languageId", language.getLanguageId())){
				pStmt = conn.prepareStatement(
						"UPDATE languages SET name = ?, name_key = ?, shortName = ?, isoCode = ?, defaultLanguage = ? WHERE languageId = ?");
			}
			else{
				language.setLanguageId(DBHelper.getNewId(conn, "languages", "languageId"));
				pStmt = conn.prepareStatement(
					"INSERT INTO languages ( name, name_key, shortName, isoCode, defaultLanguage, languageId ) values ( ?, ?, ?, ?, ?, ? )");				
			}
			pStmt.setString(1, language.getName());
			pStmt.setString(2, language.getName_key());
			pStmt.setString(3, language.getShortName());
			pStmt.setString(4, language.getIsoCode());
			pStmt.setInt(5, (new Integer((language.isDefaultLanguage()) ? 1 : 0 )));
			pStmt.setInt(6, language.getLanguageId().intValue());
			pStmt.execute();
			
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(pStmt);
		}
	}
}
