package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vkc.db.entities.VKCDocumentStatus;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.sort.DocumentStatusSortFactory;
import vkc.view.WebShare;

/**
 * Klasse zum Laden der VKCDocumentStatus aus der Datenbank,
 * gehalten in einer HashMap nach Status.
 */
public class VKCDocumentStatusSerializer
{

   private static HashMap documentStati = new HashMap();

   /**
    * dieser Konstruktor wird so nie aufgerufen
    */
   private VKCDocumentStatusSerializer()
   {
   }

   /**
    * Initialisieren der Liste mit DocumentStati
    */
   public static final void initDocumentStati() throws DBException
   {
      Connection conn = null;
      PreparedStatement pStmt = null;
      ResultSet rs = null;

      try
      {
         conn = WebShare.database.getConnection();

         pStmt = conn.prepareStatement("SELECT * FROM documentstati");
         rs = pStmt.executeQuery();
         while (rs.next())
         {
            VKCDocumentStatus docStatus = new VKCDocumentStatus();
            // status
            docStatus.setStatus(new Integer(rs.getInt("status")));
            // desc_key
            docStatus.setDescriptionKey(rs.getString("desc_key"));
            // remark
            docStatus.setRemark(rs.getString("remark"));

            // füge diesen Status der Statuscollection hinzu
            documentStati.put(docStatus.getStatus(), docStatus);
         }
      }
      catch (Exception ex)
      {
         VKCLogManager.errorLog(VKCDocumentStatusSerializer.class, "", "Error occoured while retrieving documentstati", ex);
         throw new DBException(ex);
      }
      finally
      {
         DBHelper.close(rs);
         DBHelper.close(pStmt);
         DBHelper.close(conn);
      }
   }

   /**
    * Liefert die jetzige Liste der bekannten DocumentStati, sortiert
    */
   public static List getDocumentStati()
   {
      List list = new ArrayList(documentStati.values());
      DocumentStatusSortFactory.sort(list, 1);
      return (list);
   }

   /**
    * Liefert den DocumentStatus zur angegebenen ID
    */
   public static VKCDocumentStatus getDocumentStatus(Integer id)
   {
      return ( (VKCDocumentStatus) documentStati.get(id));
   }

}
