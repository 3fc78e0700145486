package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCEntity;
import vkc.db.entities.VKCKeyword;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

public class VKCKeywordSerializer
{

	/**
	 * Prevents instantiation.
	 */
	private VKCKeywordSerializer(){}
	
	
	
	/**
	 * Retrieve keywords.
	 * 
	 * @param conn the conn
	 * @param associationTable the association table
	 * @param keyColumn the key column
	 * @param keyId the key id
	 * 
	 * @return the keywords
	 * 
	 * @throws SQLException the SQL exception
	 */
	public static Set retrieveKeywords(Connection conn, String associationTable, String keyColumn, Integer keyId ) throws SQLException{
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		Set keywords = new HashSet();
		try{
			pStmt = conn.prepareStatement("SELECT term, termDescriptor, weight, internal FROM "
										+ associationTable
										+ " WHERE "
										+ keyColumn
										+ " = ?");
			pStmt.setInt(1, keyId.intValue());
			rs = pStmt.executeQuery();
			while(rs.next()){
				VKCKeyword keyword = new VKCKeyword(rs.getString("term"),
													rs.getString("termDescriptor"),
													rs.getDouble("weight"),
													new Integer(rs.getInt("internal")));
				keywords.add(keyword);
			}
		}
		finally{
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
		return keywords;
		
	}
			
		
	/**
	 * Save keywords.
	 * 
	 * @param conn the conn
	 * @param keywords the keywords
	 * @param associationTable the association table										
	 * @param keyColumn the key column
	 * @param keyId the key id
	 * 
	 * @throws DBException the DB exception
	 */
	public static void saveKeywords(Connection conn,Set keywords,	String associationTable,String keyColumn,  Integer keyId) throws DBException{
		PreparedStatement pStmt = null;
		
		try{
			/* delete the old keywords before inserting the current ones */
			DBHelper.deleteEntry(conn, associationTable, keyColumn, keyId);
		
			if(!keywords.isEmpty()){
				pStmt = conn.prepareStatement("INSERT INTO "+ associationTable
											+ " ("+ keyColumn 
											+ ", term , termDescriptor, weight, internal ) VALUES ( ?, ?, ?, ?, ? )"							
											);
				Iterator it2 = keywords.iterator();
				while(it2.hasNext()){
					VKCKeyword keyword = (VKCKeyword)it2.next();
					pStmt.setInt(1, keyId.intValue());
					pStmt.setString(2, keyword.getTerm());
					pStmt.setString(3, keyword.getTermDescriptor());
					pStmt.setDouble(4, keyword.getWeight());
					pStmt.setInt(5,keyword.getInternal());
					pStmt.execute();
				}
			}
		}
		catch(Exception ex){
			throw new DBException(ex);
		}
		finally{
			DBHelper.close(pStmt);
		}
		
	}

	/**
	 * Save keywords.
	 * 
	 * @param entity the entity
	 * 
	 * @throws DBException the DB exception

	 */
	public static final void saveKeywords(VKCEntity entity) throws DBException{
		Connection conn = null;
			
		try {
			conn = WebShare.database.getConnection();	
			
			if(entity instanceof VKCCategory){
				saveKeywords(conn, entity.getKeywords(), "CategoryKeywords", "categoryId", ((VKCCategory)entity).getCategoryId());				
			}
			else if(entity instanceof VKCDocument){
				saveKeywords(conn, entity.getKeywords(), "DocumentKeywords", "documentId", ((VKCDocument)entity).getDocumentId());
			}
			conn.commit();
		}
		catch (Exception e) {
			DBHelper.rollBack(conn);
			throw new DBException(e);
		}
		finally{
			DBHelper.close(conn);
		}
	}
	
}
