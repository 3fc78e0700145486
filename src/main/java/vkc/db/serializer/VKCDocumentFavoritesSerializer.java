/*
 * Reads, adds and deletes rows of the userdocfavorites table, each linking a user id to a document
 * id with a creation timestamp. Each public operation comes in two forms. The shorter form takes a
 * connection from WebShare.database, calls the form that takes a connection, and closes the
 * connection in finally; for writes it also commits on success and rolls back on failure. The form
 * that takes a connection never commits or closes it, so a caller can group several calls into one
 * transaction. Every exception is wrapped in DBException, and null or non-positive ids usually
 * make a method return without touching the database.
 */
package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import vkc.db.entities.VKCUserDocFavorite;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

public class VKCDocumentFavoritesSerializer
{

   /**
    * retorna os documentos favoritos de um user, cria sua propria conexao de BD
    */
   public static final ArrayList retrieveDocumentFavorites( Integer userid ) throws DBException
   {
      // A null id returns null before a connection is opened; zero or negative ids still open one
      // and get null from the inner method, so callers must handle null as well as an empty list.
      if( userid == null )
      {
         return ( null ) ;
      }

      Connection conn = null ;
      try
      {
         conn = WebShare.database.getConnection() ;
         return ( retrieveDocumentFavorites( userid, conn ) ) ;
      }
      catch( Exception e )
      {
         throw new DBException( e ) ;
      }
      finally
      {
         // There is no commit here because the call only reads; the finally block releases the
         // connection whether the query succeeded or threw.
         DBHelper.close( conn ) ;
      }
   }

   /**
    * retorna os documentos favoritos de um user usando a conexao dada
    */
   public static final ArrayList retrieveDocumentFavorites( Integer userid, Connection conn ) throws DBException
   {
      // An invalid id gives null, while a valid id with no rows gives an empty list.
      if( userid == null || userid.intValue() <= 0 )
      {
         return ( null ) ;
      }
      PreparedStatement pStmt = null ;
      ResultSet rs = null ;

      ArrayList favoriteList = new ArrayList() ;
      try
      {
         // Ordering by created descending puts the most recently added favorite first.
         pStmt = conn.prepareStatement( "SELECT userId, documentId, created FROM userDocFavorites WHERE userid = ? ORDER BY created DESC" ) ;
         pStmt.setInt( 1, userid.intValue() ) ;
         rs = pStmt.executeQuery() ;
         while( rs.next() )
         {
            VKCUserDocFavorite udf = new VKCUserDocFavorite() ;
            // userid
            udf.setUserId( new Integer( rs.getInt( "userId" ) ) ) ;
            // documentid
            udf.setDocumentId( new Integer( rs.getInt( "documentId" ) ) ) ;
            // criacao data
            udf.setCreated( rs.getTimestamp( "created" ) ) ;
            // adicionar ao list
            favoriteList.add( udf ) ;
         }
         return ( favoriteList ) ;
      }
      catch( Exception e )
      {
         throw new DBException( e ) ;
      }
      finally
      {
         // Only the result set and statement are closed; the connection belongs to the caller.
         DBHelper.close( rs ) ;
         DBHelper.close( pStmt ) ;
      }
   }

   /**
    * deleta documento favorites de um user
    */
   public static final void deleteDocumentFavorites( Integer userid, ArrayList docIds ) throws DBException
   {
      Connection conn = null ;
      try
      {
         conn = WebShare.database.getConnection() ;
         deleteDocumentFavorites( userid, docIds, conn ) ;
         // The inner method never commits, so committing only after it returns keeps the deletes
         // all-or-nothing, and the rollback below undoes any deletes already run when a later one
         // fails.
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
    * deleta os documentos favoritos dados; sem userid valido -> para todos os users,
    * sem documentos -> todos os favoritos do user
    */
   public static final void deleteDocumentFavorites( Integer userid, ArrayList docIds, Connection conn ) throws DBException
   {
      // This returns only when both the user and the document list are missing, so either one
      // alone is enough to delete rows.
      if( ( userid == null || userid.intValue() <= 0 ) && ( docIds == null || docIds.isEmpty() ) )
      {
         return ;
      }

      PreparedStatement pStmt = null ;

      try
      {
         // There are three cases: documents with a valid user delete those user/document pairs,
         // documents without a valid user delete those documents from every user, and no documents
         // delete all of the user's favorites. For example, userid 0 with docIds [5, 7] removes
         // documents 5 and 7 from every user.
         if( docIds != null && !docIds.isEmpty() )
         {
            // deleta documentos para um user especifico
            if( userid != null && userid.intValue() > 0 )
            {
               pStmt = conn.prepareStatement( "DELETE FROM userdocfavorites WHERE userid = ? AND documentid = ?" ) ;
               for( int i = 0 ; i < docIds.size() ; i++ )
               {
                  // Each element must be an Integer; any other type throws ClassCastException and
                  // a null element throws NullPointerException, and both are wrapped in
                  // DBException.
                  Integer documentId = (Integer) docIds.get( i ) ;
                  // One prepared statement is reused, running one delete per document with both
                  // parameters rebound each time.
                  pStmt.setInt( 1, userid.intValue() ) ;
                  pStmt.setInt( 2, documentId.intValue() ) ;
                  // executar statement
                  pStmt.execute() ;
               }
            }
            // deleta documentos para todo os users
            else
            {
               pStmt = conn.prepareStatement( "DELETE FROM userdocfavorites WHERE documentid = ?" ) ;
               for( int i = 0 ; i < docIds.size() ; i++ )
               {
                  Integer documentId = (Integer) docIds.get( i ) ;
                  pStmt.setInt( 1, documentId.intValue() ) ;
                  pStmt.execute() ;
               }
            }
         }
         else
         {
            // This branch is reached only with an empty or null list, so the guard above has
            // already ensured userid is positive here.
            pStmt = conn.prepareStatement( "DELETE FROM userdocfavorites WHERE userid = ?" ) ;
            pStmt.setInt( 1, userid.intValue() ) ;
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

   /**
    * deleta documentos favoritos por user e/ou documento, cria sua propria conexao de BD
    */
   public static final void deleteDocumentFavorite( Integer userid, Integer documentid ) throws DBException
   {
      // The outer guard checks only for null; non-positive ids are left to the inner guard, which
      // returns without deleting.
      if( userid == null && documentid == null )
      {
         return ;
      }

      Connection conn = null ;
      try
      {
         conn = WebShare.database.getConnection() ;
         deleteDocumentFavorite( userid, documentid, conn ) ;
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
    * deleta documentos favoritos por user e/ou documento usando a conexao dada
    */
   public static final void deleteDocumentFavorite( Integer userid, Integer documentid, Connection conn ) throws DBException
   {
      // Nothing is deleted unless at least one id is positive.
      if( ( userid == null || userid.intValue() <= 0 ) && ( documentid == null || documentid.intValue() <= 0 ) )
      {
         return ;
      }
      PreparedStatement pStmt = null ;
      ResultSet rs = null ;

      try
      {
         // The branches test for null, not positivity. For example, userid 3 with a null
         // documentid deletes all of user 3's favorites, and a null userid with documentid 9
         // removes document 9 from every user.
         if( userid != null && documentid == null )
         {
            pStmt = conn
                  .prepareStatement( "DELETE FROM userdocfavorites WHERE userid = ?" ) ;
            pStmt.setInt( 1, userid.intValue() ) ;
            pStmt.execute() ;
         }
         else if( userid == null && documentid != null )
         {
            pStmt = conn
                  .prepareStatement( "DELETE FROM userdocfavorites WHERE documentId = ?" ) ;
            pStmt.setInt( 1, documentid.intValue() ) ;
            pStmt.execute() ;
         }
         else if( userid != null && documentid != null )
         {
            pStmt = conn
                  .prepareStatement( "DELETE FROM userdocfavorites WHERE documentId = ? AND userId = ?" ) ;
            pStmt.setInt( 1, documentid.intValue() ) ;
            pStmt.setInt( 2, userid.intValue() ) ;
            pStmt.execute() ;
         }
      }
      catch( Exception e )
      {
         throw new DBException( e ) ;
      }
      finally
      {
         DBHelper.close( rs ) ;
         DBHelper.close( pStmt ) ;

      }
   }

   /**
    * add documento favorites para um user, cria sua propria conexao de BD
    */
   public static final void addDocumentFavorites( Integer userid, Integer docId ) throws DBException
   {
      // Only null is rejected here; non-positive ids reach the inner method, which ignores them.
      if( userid == null || docId == null )
      {
         return ;
      }

      Connection conn = null ;
      try
      {
         conn = WebShare.database.getConnection() ;
         addDocumentFavorites( userid, docId, conn ) ;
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
    * add um Documento a favoritos de um usuario
    */
   public static final void addDocumentFavorites( Integer userid, Integer docId, Connection conn ) throws DBException
   {
      // Both ids must be positive; otherwise the call is a no-op.
      if( userid == null || userid.intValue() <= 0 || docId == null || docId.intValue() <= 0 )
      {
         return ;
      }

      PreparedStatement pStmt = null ;

      try
      {
         // limpar o documentfavorited se existir
         pStmt = conn.prepareStatement( "DELETE FROM userdocfavorites WHERE userid = ? AND documentid = ?" ) ;
         // Deleting the same pair before inserting means that re-adding an existing favorite
         // leaves one row, not a duplicate, with a fresh created time that moves it to the top of
         // the retrieve ordering.
         pStmt.setInt( 1, userid.intValue() ) ;
         pStmt.setInt( 2, docId.intValue() ) ;
         // execute
         pStmt.execute() ;
         // close
         DBHelper.close( pStmt ) ;
         // add no userDocFavorites
         pStmt = conn.prepareStatement( "INSERT INTO userdocfavorites ( userId, documentId, created ) VALUES ( ?, ?, ? )" ) ;
         pStmt.setInt( 1, userid.intValue() ) ;
         pStmt.setInt( 2, docId.intValue() ) ;
         // The timestamp comes from the application clock at insert time, not from the database,
         // and it drives the newest-first order of the retrieve methods.
         pStmt.setTimestamp( 3, new Timestamp( System.currentTimeMillis() ) ) ;
         pStmt.execute() ;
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
