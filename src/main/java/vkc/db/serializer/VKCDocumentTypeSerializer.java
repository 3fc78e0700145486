package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import vkc.db.entities.VKCDocumentType;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * Klasse zum Laden der VKCDocumentTypes aus der Datenbank in ihre Objekte.
 */
public class VKCDocumentTypeSerializer
{
   /**
    * Eine HashMap der DocumentTypes nach DocTypeId.
    */
   private static HashMap documentTypes = new HashMap();

   /**
    * dieser Konstruktor wird so nie aufgerufen
    */
   private VKCDocumentTypeSerializer()
   {
   }

   /**
    * Initialisieren der static variable documentTypes
    */
   public static final void initDocumentTypes() throws DBException
   {
      Connection conn = null;
      PreparedStatement pStmt = null;
      ResultSet rs = null;

      try
      {
         conn = WebShare.database.getConnection();

         pStmt = conn.prepareStatement("SELECT * FROM DOCUMENTTYPES");
         rs = pStmt.executeQuery();

         while (rs.next())
         {
            VKCDocumentType type = new VKCDocumentType();
            // DocTypeId
            type.setDocTypeId(new Integer(rs.getInt("DOCTYPEID")));
            // extension_key
            type.setExtensionKey(rs.getString("EXTENSION_KEY"));
            // extension
            type.setExtension(rs.getString("EXTENSION"));
            // description
            type.setDescription(rs.getString("DESCRIPTION"));
            // description_key
            type.setDescriptionKey(rs.getString("DESCR_KEY"));
            // short description
            type.setShortDescription(rs.getString("DESCRIPTION_SHORT"));
            // internal
            type.setInternal(new Integer(rs.getInt("INTERNAL")));
            // mimetype
            type.setMimeType(rs.getString("MIMETYPE"));
            // img path
            type.setImgPath(rs.getString("IMGPATH"));
            // icon extension
            type.setIconExtension(rs.getString("ICON_EXTENSION"));
            // convertible
            type.setConvertible(new Integer(rs.getInt("CONVERTIBLE")));
            // editable
            type.setEditable(new Integer(rs.getInt("EDITABLE")));

            documentTypes.put(type.getDocTypeId(), type);
         }
      }
      catch (Exception e)
      {
         VKCLogManager.errorLog(VKCDocumentTypeSerializer.class, "1", "Error while retrieving document types: ", e);
         throw new DBException(e);
      }
      finally
      {
         DBHelper.close(rs);
         DBHelper.close(pStmt);
         DBHelper.close(conn);
      }
   }

   /**
    * Liefert die jetzige Liste an bekannten Dokumentformaten.
    * @return an ArrayList of the actually known DocumentTypes.
    */
   public static final List getDocumentTypes()
   {
      return (new ArrayList(documentTypes.values()));
   }

   /**
    * Liefert die jetzige Liste an VKCDocumentTypes, die konvertierbar sind.
    * Hier wird die gesamte Liste an Formaten durchlaufen und nur
    * die konvertierbaren übernommen.
    */
   public static final List getConvertibleDocumentTypes()
   {
      List convertible = new ArrayList();
      VKCDocumentType type;

      Iterator iter = getDocumentTypes().iterator();
      while (iter.hasNext())
      {
         type = (VKCDocumentType) iter.next();
         if (!type.isConvertible())
         {
            continue;
         }
         convertible.add(type);
      }
      return (convertible);
   }

   /**
    * Liefert den DocumentType zur angegebenen ID.
    */
   public static final VKCDocumentType getDocumentTypeById(Integer id)
   {
      return ( (VKCDocumentType) documentTypes.get(id));
   }

   /**
    * Overload mit einfachem int Parameter.
    */
   public static final VKCDocumentType getDocumentTypeById(int id)
   {
      return ( (VKCDocumentType) documentTypes.get(new Integer(id)));
   }

   /**
    * Liefert den DocumentType, dessen Extension (ohne Beachtung der
    * Groß-/Kleinschreibung) der angegebenen entspricht.
    */
   public static final VKCDocumentType getDocumentTypeByExtension(
         String extension)
   {
      VKCDocumentType type;
      Iterator iter = getDocumentTypes().iterator();
      while (iter.hasNext())
      {
         type = (VKCDocumentType) iter.next();
         if (extension.equalsIgnoreCase(type.getExtension()))
         {
            return (type);
         }
      }
      // null, wenn keiner passt
      return (null);
   }

}
