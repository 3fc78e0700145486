/*
 * Reads every row of DOCUMENTCLASSES into a static map keyed by class ID, and the getters answer
 * from that map without querying again. initDocumentClasses must run first; before that the
 * getters return an empty list or null. A second run replaces entries with the same ID but keeps
 * entries whose rows have gone.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import vkc.db.entities.VKCDocumentClass;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * se obter a colecao documentClasses
 */
public class VKCDocumentClassSerializer
{
   /**
    * cache das documentclasses por ID, a busca na BD so eh realizada em initDocumentClasses
    */
   private static HashMap documentClasses = new HashMap() ;
   
   

      
   /**
    * dieser Konstruktor wird so nie aufgerufen
    */
   private VKCDocumentClassSerializer()
   {
   }

   /**
    * de inicializar a lista de tipos de documentclasses de DB
    */
   public static final void initDocumentClasses() throws DBException
   {
      Connection conn = null ;
      PreparedStatement pStmt = null ;
      ResultSet rs = null ;

      try
      {
         conn = WebShare.database.getConnection() ;

         pStmt = conn.prepareStatement("SELECT * FROM DOCUMENTCLASSES");
         rs = pStmt.executeQuery();


         while (rs.next() == true)
         {
            VKCDocumentClass c = new VKCDocumentClass() ;
   
            c.setDocClassId( new Integer(rs.getInt("DOCCLASSID") ) ) ;
            c.setNameKey( rs.getString("NAME_KEY") ) ;
            c.setDescriptionKey( rs.getString("DESCR_KEY") ) ;
            c.setFlag( new Integer(rs.getInt("FLAG") ) ) ;

           // A duplicate DOCCLASSID replaces the earlier row's object, so the last row read wins.
           documentClasses.put( c.getDocClassId(), c ) ;
        }

      }
      catch (Exception e)
      {
         VKCLogManager.errorLog(VKCDocumentClassSerializer.class, "1", "Error while retrieving document classes: ", e);
         // If reading fails partway, the rows read so far stay in the map.
         throw new DBException(e);
      }
      finally
      {
         // Runs on success and on failure, closing the result set, then the statement, then the
         // connection.
         DBHelper.close(rs);
         DBHelper.close(pStmt);
         DBHelper.close(conn);
      }
   }
   /**
    * dar lista das classes de documentos, ordenada por ID
    */
   public static final List getDocumentClasses()
   {
      // Sorting a copy leaves the shared map untouched, and each call gets a new list.
      List list = new ArrayList( documentClasses.values() ) ;
      Comparator comparator = new Comparator()
      {
         public int compare(Object o1, Object o2)
         {
            VKCDocumentClass c1 = (VKCDocumentClass) o1 ;
            VKCDocumentClass c2 = (VKCDocumentClass) o2 ;

            // Ascending by ID, so IDs 3, 1, 2 come back as 1, 2, 3.
            return c1.getDocClassId().compareTo(c2.getDocClassId()) ;
         }
      };

      Collections.sort( list, comparator ) ;

      return ( list ) ;
   }
   /**
    * dar uma documentclasses por ID
    */
   public static final VKCDocumentClass getDocumentClass( Integer id )
   {
      // Returns null for an unknown ID or before initialisation.
      return ( (VKCDocumentClass) documentClasses.get( id ) ) ;
   }
}
