package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

/**
 * se obter todos os formatos de documentos adicionais de um documento
 */
public class VKCDocumentFormatSerializer
{

   /**
    * retorna todos os formatos adicionais de um documento, cria sua propria conexao de BD
    */
   public static final Collection retrieveAdditionalDocumentFormats( Integer docId ) throws DBException
   {
      Connection conn = null ;
      try
      {
         conn = WebShare.database.getConnection() ;
         // The list is fully built before the finally block closes the connection.
         return ( retrieveAdditionalDocumentFormats( docId, conn ) ) ;
      }
      catch( Exception e )
      {
         throw new DBException( e ) ;
      }
      finally
      {
         DBHelper.close( conn ) ;
      }
   }

   /**
    * retorna todos os formatos adicionais de um documento usando a conexao dada (conn)
    */
   public static final Collection retrieveAdditionalDocumentFormats( Integer docId, Connection conn ) throws DBException
   {
      PreparedStatement pStmt = null ;
      ResultSet rs = null ;
      try
      {
         // arraylist de detalhes de todo os formatos adicionais (additional doc formats)
         ArrayList list = new ArrayList() ;
         // sem document id retorna lista vazia
         if( docId == null )
         {
            // A null id returns an empty list without querying.
            return ( list ) ;
         }
         pStmt = conn.prepareStatement( "SELECT * FROM ADDITIONALDOCUMENTFORMATS WHERE DOCUMENTID = ?" ) ;
         pStmt.setInt( 1, docId.intValue() ) ;
         rs = pStmt.executeQuery() ;

         while( rs.next() == true )
         {
            // additionalDocumentFormat
            VKCAdditionalDocumentFormat adf = new VKCAdditionalDocumentFormat() ;
            // addDocFormatId
            adf.setAddDocFormatId( new Integer( rs.getInt( "ADDDOCFORMATID" ) ) ) ;
            // documentId
            adf.setDocumentId( new Integer( rs.getInt( "DOCUMENTID" ) ) ) ;
            // docTypeId
            adf.setDocTypeId( new Integer( rs.getInt( "DOCTYPEID" ) ) ) ;
            // docType
            adf.setDocType( VKCDocumentTypeSerializer.getDocumentTypeById( adf.getDocTypeId() ) ) ;
            // docsize (longo), null se vazio na BD
            adf.setDocSize( new Long( rs.getLong( "DOCSIZE" ) ) ) ;
            // getLong returns 0 for a SQL NULL, so wasNull must be checked right after it and
            // before any other getter; without this an empty size would read as 0 instead of null.
            if( rs.wasNull() )
            {
              adf.setDocSize(null);
            }
            // archiveId
            adf.setArchiveId( rs.getString( "ARCHIVEID" ) ) ;
            // zipped
            adf.setZipped( new Integer( rs.getInt( "ZIPPED" ) ) ) ;
            // internaldocformat
            adf.setInternalDocFormat( new Integer( rs.getInt( "INTERNALDOCFORMAT" ) ) ) ;
            // add a arraylist
            list.add( adf ) ;
         }

         return ( list ) ;
      }
      catch( Exception ex )
      {
         throw new DBException( ex ) ;
      }
      finally
      {
         // The result set is closed before its statement.
         DBHelper.close( rs ) ;
         DBHelper.close( pStmt ) ;
      }
   }

   /**
    * guardar todos os formatos adicionais
    */
   public static final void saveAdditionalDocumentFormats( Integer documentId, Collection addFormats ) throws DBException
   {
      Connection conn = null ;
      try
      {
         conn = WebShare.database.getConnection() ;
         saveAdditionalDocumentFormats( conn, documentId, addFormats ) ;
         // Commits only after every row is inserted; any failure rolls back, so a document never
         // keeps part of a set.
         conn.commit() ;

      }
      catch( Exception e )
      {
         DBHelper.rollBack( conn ) ;
         throw new DBException( e ) ;
      }
      finally
      {
         DBHelper.close( conn ) ;
      }
   }

   /**
    * guardar todos os formatos adicionais collection
    */
   public static final void saveAdditionalDocumentFormats( Connection conn, Integer documentId, Collection addFormats )
        throws DBException
   {
      PreparedStatement pStmt = null ;
      try
      {

         // sem formatos ou sem doc id nada a fazer
         if( addFormats == null || documentId == null )
         {
            // This overload never commits, so the caller owns the transaction.
            return ;
         }

         // criar uma declaracao preparada
         String statement = " INSERT INTO AdditionalDocumentFormats ( addDocFormatId, documentId, docTypeId, archiveId, zipped, docSize, internalDocFormat ) VALUES ( ?, ?, ?, ?, ?, ?, ? )" ;
         // One prepared statement is reused for every row.
         pStmt = conn.prepareStatement( statement ) ;
         // criar todos os documents adicionais
         VKCAdditionalDocumentFormat f ;
         Iterator i = addFormats.iterator() ;
         while( i.hasNext() )
         {
            // The caller's objects are changed in place: any id or documentId they already hold is
            // overwritten, with a new id taken on this same connection for each row.
            f = (VKCAdditionalDocumentFormat) i.next() ;
            // gerar id sequencial certa para o documento
            f.setAddDocFormatId( DBHelper.getNewId( conn, "AdditionalDocumentFormats", "addDocFormatId" ) ) ;
            f.setDocumentId( documentId ) ;
            pStmt.setInt( 1, f.getAddDocFormatId() ) ;
            pStmt.setInt( 2, f.getDocumentId() ) ;
            // setInt unboxes, so a null docTypeId, zipped or internalDocFormat throws and ends up
            // as a DBException.
            pStmt.setInt( 3, f.getDocTypeId() ) ;
            pStmt.setString( 4, f.getArchiveId() ) ;
            pStmt.setInt( 5, f.getZipped() ) ;
            if( f.getDocSize() == null )
            {
               // A null size is written as SQL NULL, so reading it back gives null again and not
               // 0.
               pStmt.setNull( 6, Types.BIGINT ) ;
            }
            else
            {
               pStmt.setLong( 6, f.getDocSize() ) ;
            }
            pStmt.setInt( 7, f.getInternalDocFormat() ) ;
            pStmt.execute() ;
         }

      }
      catch( Exception e )
      {
         throw new DBException( e ) ;
      }
      finally
      {
         DBHelper.close( pStmt ) ;
      }
   }

}
