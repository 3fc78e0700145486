package vkc.messenger.mail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.lucene.search.Hits;
import org.apache.lucene.search.Sort;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCUser;
import vkc.db.entities.VKCUserDocMail;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserRegSearchQuerySerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.search.Search;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.CategoryUtils;
import vkc.util.DateUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.UserInfo;

public class MailManager {

  private static MailManager manager = null;

  /**
   * Lazily created single instance. The getter is synchronized so that concurrent first calls
   * create only one MailManager.
   */
  public static synchronized MailManager getMailManager() {
    if (manager == null) {
      manager = new MailManager();
    }
    return manager;
  }

  /*
   *	Document is new published. Populate userDocMail for all
   *  User which have registered for the new documents category.
   * 	Don't populate userDocMail, if the User is the Document Publisher or
   * 	User has already received an mail.
   */  
  public synchronized int populateUserDocMails(VKCDocument doc) throws DBException {
    Connection conn = null;
    try {
      conn = WebShare.database.getConnection();
      int count = populateUserDocMails(conn, doc);
      conn.commit();
      return count;
    } catch (Exception e) {
      DBHelper.rollBack(conn);
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      throw new DBException(e);
    } finally {
      DBHelper.close(conn);
    }
  }
  
  /**
   * This method is responsible to search UserDocMail informations, 
   * concerning the new document Id and insert the found recodes in 
   * UserDocMails Table.
   * 
   * 	- getting all userId, they registered the Category.
   * 	- getting all userId, they registered the same document by an other version.
   * 	- getting all userId, they posted a searchQuery, that retreive this document.
   * 	- getting all userId, they registered a document which is relatet to the new document.
   * 
   * With a userId, an NEW UserDocMail is created. In populateUserDocMails is this userId
   * assoziated with all required search informations.
   */
  private int populateUserDocMails(Connection conn, VKCDocument doc) throws Exception {
  	// A document without a category cannot be matched against registrations, so nothing is
  	// created.
  	if(doc.getCategoryId() == null){
  		return 0;
  	}
  	HashMap userId_userDocMailInfo = retrieveUserForMailing(conn, doc);
  	// No mails are created when no user map is available.
  	if(userId_userDocMailInfo == null){
  		return 0;
  	}
    PreparedStatement pStmt = null;
    PreparedStatement pStmt2 = null;
    PreparedStatement pStmt3 = null;
    Integer userId = null;
    int userDocMailCount = 0;
    try {
	    pStmt = conn.prepareStatement("INSERT INTO USERDOCMAILS "
	        + "(UDMID, USERID, DOCUMENTID, SENDON, PROCESSED, RELDOCID, QUERYID) "
	        + "VALUES (?,?,?,?,?,?,?)" );
	    pStmt2 = conn.prepareStatement("SELECT userId FROM userdocmails WHERE userId = ? "
	          + "AND documentId = ?");
	    // Entries with processed = 2 (set invalid) are ignored here, so they never delay a new
	    // mail. Ordering by sendon descending makes the first row the user's latest pending or
	    // sent entry.
	    pStmt3 = conn.prepareStatement("SELECT userId, sendon, processed, wassendat " 
	    		+ "FROM userdocmails WHERE userId = ? AND processed < 2 " 
	    		+ "ORDER BY sendon DESC");
	    Iterator kitr	= userId_userDocMailInfo.keySet().iterator();
	    while(kitr.hasNext()){
	    	userId 	= (Integer)kitr.next();
	    	/*
	    	 * first check; whether the user already has a mail entry
	    	 * for this document.
	    	 */
	      pStmt2.setInt(1, userId.intValue());
	      pStmt2.setInt(2, doc.getDocumentId().intValue());
	      ResultSet rs = pStmt2.executeQuery();
	      // The user already has an entry for this document, so no second one is created.
	      if (rs.next()) {;
	        DBHelper.close(rs);
	        continue;
	      }
	      /*
	       * second check; whether user has received an old mail from the system
	       * if not, send the mail on system-time, otherwise delay the mail 
	       * based on the newest mail entry of the user
	       */
	      DBHelper.close(rs);
	      Timestamp sendOn = null;
	      pStmt3.setInt(1, userId.intValue());
	      rs = pStmt3.executeQuery();
	      if(!rs.next()){
	      	sendOn 	= new Timestamp(System.currentTimeMillis());
	      }
	      else{
	      	/*
	      	 * The newest usermail is already sent, so post the new mail
	      	 * after its send time + USER-Setting (messagingInterval in minutes).
	      	 */
	      	if(rs.getInt("processed") == 1){
	      		UserInfo user 	= VKCUserSerializer.retrieveUserInfo(userId, conn);
	      		// A sent newest entry pushes the new mail to its actual send time plus the user's
	      		// messaging interval in minutes. With an interval of 30, 1000 * 60 * 30 =
	      		// 1,800,000 ms is added. The product is computed as long, because the last factor
	      		// is a long.
	      		sendOn 					= new Timestamp(rs.getTimestamp("wassendat").getTime() +1000 * 60 * user.getMessagingInterval().longValue());
	      	}
	      	else{
	      		/*
	      		 * The newest Usermail hasn't processed flag --> is the last
	      		 * send mail usable, to post the new mail. 
	      		 */
		      	sendOn = new Timestamp(rs.getTimestamp("sendon").getTime());
	      	}
	      }
	      DBHelper.close(rs);
	    	
	      UserDocMailInfo udmi = (UserDocMailInfo) userId_userDocMailInfo.get(userId);
	      // The new id is taken on the same connection, inside the uncommitted transaction.
	      pStmt.setInt(1, DBHelper.getNewId(conn, "USERDOCMAILS", "UDMID"));
	      pStmt.setInt(2, userId.intValue());
	      pStmt.setInt(3, doc.getDocumentId().intValue());
	      pStmt.setTimestamp(4, sendOn);
	      // A new entry starts as pending (0). setUserDocMailProcessed later sets it to 1, and
	      // setUserDocMailInvalid sets it to 2.
	      pStmt.setInt(5, 0);
	      // A missing related document or query is stored as SQL NULL, not as 0.
	      if(udmi.relDocId != null){
	      	pStmt.setInt(6, udmi.relDocId.intValue());
	      }
	      else{
	      	pStmt.setNull(6, Types.INTEGER);
	      }
	      if(udmi.relQueryId != null){
	      	pStmt.setInt(7, udmi.relQueryId.intValue());
	      }
	      else{
	      	pStmt.setNull(7, Types.INTEGER);
	      }
	      pStmt.execute();
	      userDocMailCount++;
	    }
	    return userDocMailCount;
    } catch (Exception e) {
      throw new DBException(e);
    } finally {
      DBHelper.close(pStmt);
      DBHelper.close(pStmt2);
      DBHelper.close(pStmt3);
    }
  }

  /**
   * Returns all Id of Users, their searching for the new document,
   * to send them a email, concerning the new document.
   *
   * @param doc the document
   * @return Map of user's Id to the related mail informations
   * @throws DBException if any sql error occurs
   */
  private HashMap retrieveUserForMailing(Connection conn, VKCDocument doc) throws
      Exception {
    PreparedStatement pStmt = null;
    PreparedStatement pStmt2 = null;
    PreparedStatement pStmt4 = null;
    
    ResultSet rs = null;
    ResultSet ucrs = null;
    ResultSet rs1 = null;
    ResultSet ukrs = null;

    HashMap userIdDocMailInfos = new HashMap();
    int publisherId = doc.getPublisherId().intValue();
    
    /*
     * return empty Map, whether the document is found in the trash area. 
     */
    if(WebShare.isTrashEnabled()){
    	// A document in the trash category or in any of its subcategories produces an empty map,
    	// so no mails are created.
    	HashSet trashCategoryIds = new HashSet(CategoryUtils.getAllSubCategoryIdsRecursiv(WebShare.getTrashCategory().getCategoryId()));
    	trashCategoryIds.add(WebShare.getTrashCategory().getCategoryId());
    	if(trashCategoryIds.contains(doc.getCategoryId())){
    		return userIdDocMailInfos;
    	}
    }

    try {
      VKCAcl acl = VKCAclSerializer.getAclByCategoryId(doc.getCategoryId(), conn);
      VKCCategory docCategory = VKCCategorySerializer.retrieveCategory(doc.getCategoryId(), conn);
      
      Integer rootProjectId 			= new Integer(VKCSysParameterSerializer.getProjectsRootCategoryId());
      Integer rootFunctionalId 		= new Integer(VKCSysParameterSerializer.getFunctionalViewsRootCategoryId());
      // Only subcategories of the two roots are collected. A document posted directly in a root
      // category does not pass the projectFunctionalIds check.
      HashSet projectFunctionalIds 		= new HashSet(CategoryUtils.getAllSubCategoryIdsRecursiv(rootProjectId));
      projectFunctionalIds.addAll(CategoryUtils.getAllSubCategoryIdsRecursiv(rootFunctionalId));
      /*
       * get all Id of users, they have registered the category 
       * which the document is posted
       */
      pStmt = conn.prepareStatement(
          "SELECT userId FROM userregisteredcategories WHERE categoryId = ?");
      pStmt.setInt(1, doc.getCategoryId().intValue());
      ucrs = pStmt.executeQuery();
      // This is the first step, so the map is still empty and no containsKey check is needed. The
      // publisher is always excluded.
      while (ucrs.next()) {
        Integer userId = new Integer(ucrs.getInt("userId"));
        VKCUser user 	= VKCUserSerializer.retrieveUser(userId, conn);
        // registered user allow Messaging and have permission to see documents
        if (PermissionManager.hasPermission(acl, user, 'r') && user.getMessagingEnabled() && user.isUserValid() && userId.intValue() != publisherId) {
          // The user is included if any of these holds: they may manage the view type, their view
          // is neither the project nor the functional view, project management is disabled, or the
          // document's category lies under the project or functional roots. The same rule is
          // repeated in every step below.
          if(user.isAllowManageSystemViewType() || (!(PageId.PROJECT_VIEW.equals(user.getSystemViewTypeId()) || 
            		 PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId())) ||
              !VKCSysParameterSerializer.isProjectManagementEnabled()) ||
              projectFunctionalIds.contains(doc.getCategoryId())){
          	userIdDocMailInfos.put(userId, new UserDocMailInfo());
          }
        }        
      }
      DBHelper.close(ucrs);
      ucrs = null;
        
      /*
       * get all Id of users, they have registered one of the parent 
       * categories on which the document is posted. This user may inclusiv
       * the documents which are posted into the subdirectory.
       */
      pStmt2 = conn.prepareStatement(
          "SELECT userId FROM userregisteredcategories WHERE categoryId = ? AND inclsubdirs = 1");
      //while not at the root category
      while (docCategory.getParentCategoryId() != null) {
        //get all userid which have registered the parent category
        pStmt2.setInt(1, docCategory.getParentCategoryId().intValue());
        rs1 = pStmt2.executeQuery();
        while (rs1.next()) {
          Integer userId = new Integer(rs1.getInt("userId"));
          if (userId.intValue() != publisherId  && !userIdDocMailInfos.containsKey(userId)) {
            VKCUser user 	= VKCUserSerializer.retrieveUser(userId, conn);
            
            // registered user allow Messaging and have permission to see documents
            if (!userIdDocMailInfos.containsKey(userId)
                && PermissionManager.hasPermission(acl, user, 'r') && user.isUserValid() &&	user.getMessagingEnabled()) {
              if(user.isAllowManageSystemViewType() || (!(PageId.PROJECT_VIEW.equals(user.getSystemViewTypeId()) || PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId())) 
                  || !VKCSysParameterSerializer.isProjectManagementEnabled() || projectFunctionalIds.contains(doc.getCategoryId()))){
                userIdDocMailInfos.put(userId, new UserDocMailInfo());
              }
            }
          }
        }
        docCategory = VKCCategorySerializer.retrieveCategory(docCategory.getParentCategoryId(), conn);
        DBHelper.close(rs1);
        rs1 = null;
      }

      /*
       * get all Id of users, they have registered the same Document by an other
       * Revision.
       */
      pStmt2 = conn.prepareStatement(
      "SELECT userId FROM userregistereddocuments WHERE documentId = ?");
      /*
       * first get all prev Versions
       * second, get all Users they registeres one of this versions
       */
      Collection allVersions = doc.getAllVersions();
      Iterator iterOfVersions = allVersions.iterator();
      while (iterOfVersions.hasNext()) {
        VKCDocument preDoc = (VKCDocument) iterOfVersions.next();
        pStmt2.setInt(1, preDoc.getDocumentId().intValue());
        rs1 = pStmt2.executeQuery();
        while (rs1.next()) {
          Integer userId 	= new Integer(rs1.getInt("userId"));
          if (userId.intValue() != publisherId  && !userIdDocMailInfos.containsKey(userId)) {
            VKCUser user 	= VKCUserSerializer.retrieveUser(userId, conn);

            // registered user allow Messaging and have permission to see documents
            if (!userIdDocMailInfos.containsKey(userId)	&& PermissionManager.hasPermission(acl, user, 'r') 
            		&& user.isUserValid() && user.getMessagingEnabled()) {
              if(user.isAllowManageSystemViewType() || (!(PageId.PROJECT_VIEW.equals(user.getSystemViewTypeId()) || PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId())) 
                  || !VKCSysParameterSerializer.isProjectManagementEnabled() || projectFunctionalIds.contains(doc.getCategoryId()))){
                userIdDocMailInfos.put(userId, new UserDocMailInfo());
              }
            }
          }
        }
        DBHelper.close(rs1);
        rs1 = null;
      }
      
      /*
       * get all user, they searching the published document. 
       */
      Map searchQueries 	= VKCUserRegSearchQuerySerializer.retrieveAllRegisteredSearchQueries();
      HashSet docId 			= new HashSet(1);
      docId.add(doc.getDocumentId());
      Iterator iter = searchQueries.values().iterator();
      while (iter.hasNext()) {
        VKCSearchQuery query = (VKCSearchQuery) iter.next();
        // The publisher and users with empty stored queries are skipped before the user is loaded
        // or any search runs.
        if(query.getUserId().intValue() == publisherId || query.isEmpty()){
        	continue;
        }
        VKCUser user 	= VKCUserSerializer.retrieveUser(query.getUserId(), conn);
        // would allow user to search, user can see documents und search in this category.
        if (user.isUserValid() && user.getMessagingEnabled() &&
            PermissionManager.hasPermission(acl, user, 'r')) {
	          if((user.isAllowManageSystemViewType() || (!(PageId.PROJECT_VIEW.equals(user.getSystemViewTypeId())
	              	|| PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId())) || !VKCSysParameterSerializer.isProjectManagementEnabled() 
	              	|| projectFunctionalIds.contains(doc.getCategoryId())))) {
		        Hits results = Search.search(query.getSearchQuery(), query.getFrom(), query.getUntil(),
		                                     query.getSelectedResultLimitation(), null, query.getCategoryId(),
		                                     docId, null, new Sort());
		        if (results.length() > 0) {
		        	UserDocMailInfo udmi = new UserDocMailInfo();
		        	udmi.relQueryId = query.getQueryId();
		          // The search is restricted to this single document id, so any hit means the
		          // user's query matches it. The put replaces whatever info an earlier step stored
		          // for this user with one that carries only the query id.
		          userIdDocMailInfos.put(query.getUserId(), udmi);
		        }
	        	// Every search run here is closed with searchFinished before the next one starts.
	        	Search.searchFinished();
	        }
        }
      }

      /*
       * get all users, one of the registered documents, is a  related document
       * on the published Document.
       */
      Hits relDocuments = null;
 
      try {
        // A failure in the related-documents search is only logged. The users found by the earlier
        // steps are still returned.
        relDocuments = Search.whatsRelated(doc, null, null, "*",
                                           null, null, null, null,
                                           new Sort());
      } catch (Exception ex) {
    	  VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
      }
      if (relDocuments != null) {
      	Integer relDocId = null;
        pStmt4 = conn.prepareStatement(
            "SELECT DISTINCT userId FROM USERREGISTEREDDOCUMENTS WHERE DocumentId = ? " +
            "AND threshold <= ?");
        
        int relDocumentsLength 	= relDocuments.length();
        for( int i=0; i < relDocumentsLength; i++){
      		// The relevance score is scaled to an integer percentage and truncated, so 0.734
      		// becomes 73. Only users whose registered threshold is at most 73 are selected.
      		int score 		= (int)(relDocuments.score(i)*100);
      		try{
      			relDocId 	= new Integer(relDocuments.doc(i).get("documentId"));
      		}catch(NumberFormatException nfe){}
      		if(relDocId != null){
      			pStmt4.setInt(1, relDocId.intValue());
      			pStmt4.setInt(2, score);
      			rs = pStmt4.executeQuery();
      			if( rs != null){
      				while(rs.next()){
      					int id = rs.getInt("userId");
      					if(id != publisherId){
      						Integer userId = new Integer(id);
                  // A user already chosen by an earlier step keeps that entry and only gets the
                  // related document attached. The permission and view checks are not repeated for
                  // that user.
                  if(userIdDocMailInfos.containsKey(userId)){
                  	UserDocMailInfo udmi = (UserDocMailInfo)userIdDocMailInfos.get(userId);
                  	udmi.relDocId = relDocId;
                  	continue;
                  }
           	      VKCUser user 	= VKCUserSerializer.retrieveUser(userId, conn);
                          
                  // registered user allow Messaging and have permission to see documents
                  if (PermissionManager.hasPermission(acl, user, 'r') && user.isUserValid() && user.getMessagingEnabled()) {
                    if(user.isAllowManageSystemViewType() || (!(PageId.PROJECT_VIEW.equals(user.getSystemViewTypeId()) || PageId.FUNCTIONAL_VIEW.equals(user.getSystemViewTypeId())) 
                        || !VKCSysParameterSerializer.isProjectManagementEnabled() || projectFunctionalIds.contains(doc.getCategoryId()))){
                      UserDocMailInfo udmi = new UserDocMailInfo();
                      udmi.relDocId = relDocId;
                    	userIdDocMailInfos.put(userId, udmi);
                    }
                  }                        
              	}
      				}
      				DBHelper.close(rs);
      				rs = null;
      			}
      		}
        }
      }
      // This closes the related-documents search, or the last one if whatsRelated failed.
      Search.searchFinished();

      return userIdDocMailInfos;
    } catch (Exception e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      throw new DBException(e);
    } finally {
      DBHelper.close(ucrs);
      DBHelper.close(rs1);
      DBHelper.close(ukrs);
      DBHelper.close(rs);
      DBHelper.close(pStmt);
      DBHelper.close(pStmt2);
      DBHelper.close(pStmt4);
    }
  }

  /**
   * Returns a collection of VKCUserDocMail objects, one for each stored
   * UserDocMail entry whose document exists and is not in the trash.
   * @return Collection of VKCUserDocMail objects
   * @throws DBException if db problems occur
   */
  public Collection getUserDocMails() throws DBException {
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    // Entries whose document cannot be loaded are deleted on their own connection and transaction.
    // Entries whose document is in the trash are skipped but kept in the table.
    Collection docMails 	= new Vector();
    try {
      conn = WebShare.database.getConnection();
      pStmt = conn.prepareStatement(
          "SELECT udmId, userId, documentId, sendon, processed, wassendat, relDocId, QUERYID "
          + "FROM userdocmails ");
			rs = pStmt.executeQuery();
			VKCDocument doc = null;
      while (rs.next()) {

        VKCUserDocMail docMail = new VKCUserDocMail();
        Integer userId 	= new Integer(rs.getInt("userId"));
        int udmId 			= rs.getInt("udmId");
        int docId 			= rs.getInt("documentId");
        docMail.setUdmId(new Integer(udmId));
        docMail.setUser(VKCUserSerializer.retrieveUser(userId, conn));
	      doc = null;
	      try{
	      	doc = VKCDocumentSerializer.retrieveDocument(new Integer(docId), conn);
	      }catch(Exception ex ) {
	      	VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
	      }
	      if(doc == null) {
	      	// Try delete userDocMAIL with null doc
	      	try {
	      		deleteUserDocMail(docMail.getUdmId());
	      	} catch (Exception e1 ) {
	      		VKCLogManager.errorLog(this, "", e1.getMessage(), e1);
	      	}
	        continue;
	      }
      	if (doc.isInTrash())
      		continue;
      	
	      docMail.setDocument(doc);

        docMail.setSendOn(rs.getTimestamp("sendOn"));
        docMail.setProcessed(new Integer(rs.getInt("processed")));
        docMail.setWasSendAt(rs.getTimestamp("wassendat"));
        // getInt returns 0 for SQL NULL, so wasNull decides whether a related document is present.
        int relDocId = rs.getInt("relDocId");
        if (!rs.wasNull()) {
          docMail.setRelDoc(VKCDocumentSerializer.retrieveDocument(new Integer(relDocId), conn));
        }
        int queryId = rs.getInt("QUERYID");
        // The same NULL handling applies to the query id.
        if (!rs.wasNull()) {
          docMail.setRelQuery(VKCUserRegSearchQuerySerializer.retrieveSearchQuery(conn, new Integer(queryId)));
        }
        docMails.add(docMail);
     }

      return docMails;
    } catch (Exception e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      throw new DBException(e);
    } finally {
      DBHelper.close(rs);
      DBHelper.close(pStmt);
      DBHelper.close(conn);
    }
  }

  /**
   * sets VKCUserDocMail's processed status to true and set wassendat
   * to the current date time.
   * @param udmId param
   * @throws DBException if db problems occur
   */
  public void setUserDocMailProcessed(Integer udmId) throws DBException {
    Connection conn = null;
    PreparedStatement pStmt = null;
    try {
      conn = WebShare.database.getConnection();
      // processed = 1 together with wassendat is what populateUserDocMails reads to schedule the
      // user's next mail.
      pStmt = conn.prepareStatement("UPDATE userdocmails SET processed = 1, wassendat = ? WHERE udmId = ?");
      pStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
      pStmt.setInt(2, udmId.intValue());
      pStmt.execute();
      conn.commit();
    } catch (Exception e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      DBHelper.rollBack(conn);
      throw new DBException(e);
    } finally {
      DBHelper.close(pStmt);
      DBHelper.close(conn);
    }
  }
  
  /**
   * sets VKCUserDocMail's processed status to invalid
   * @param udmId param
   * @throws DBException if db problems occur
   */
  public void setUserDocMailInvalid(Integer udmId) throws DBException {
    Connection conn = null;
    PreparedStatement pStmt = null;
    try {
      conn = WebShare.database.getConnection();
      // processed = 2 takes the entry out of the scheduling query in populateUserDocMails.
      pStmt = conn.prepareStatement("UPDATE userdocmails SET processed = 2 WHERE udmId = ?");
      pStmt.setInt(1, udmId.intValue());
      pStmt.execute();
      conn.commit();
    } catch (Exception e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      DBHelper.rollBack(conn);
      throw new DBException(e);
    } finally {
      DBHelper.close(pStmt);
      DBHelper.close(conn);
    }
  }

  /**
   * deleted a UserDocMail entry concerning the id
   * @param udmId Id of the UserDocMail
   * @throws DBException
   */
  public void deleteUserDocMail(Integer udmId) throws DBException {
    Connection conn = null;
    PreparedStatement pStmt = null;
    try {
      conn = WebShare.database.getConnection();
      pStmt = conn.prepareStatement("DELETE FROM USERDOCMAILS WHERE udmId = ?");
      pStmt.setInt(1, udmId.intValue());
      pStmt.executeUpdate();
      conn.commit();
    } catch (Exception e) {
      DBHelper.rollBack(conn);
      VKCLogManager.errorLog(this, "1", "Error occured while deleting userdocmail ID=" + udmId, e);
      throw new DBException(e);
    } finally {
      DBHelper.close(pStmt);
      DBHelper.close(conn);
    }
  }

  /**
   * Returns a Collection of VKCDocument-Objects, they must be deleted.
   * @return Collection of VKCDocument objects
   * @throws DBException if db problems occur
   */
  public Collection getDocumentsForDelete() throws DBException {
  	// The parameter is parsed before the try block. A non-numeric value fails here without being
  	// logged or wrapped in a DBException.
  	int delete_document_period = new Long (VKCSysParameterSerializer.retrieveValue(
        "MAIL", "DeleteDocumentPeriod")).intValue();
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs						= null;
    Collection docs 			= new ArrayList();
    try {
      conn = WebShare.database.getConnection();
      pStmt = conn.prepareStatement("SELECT documentId FROM Documents WHERE expires is not null and flag = " + VKCDocument.FLAG_EXPIRED + " AND expires < ?");
      
	  	// The cutoff is now minus the configured number of days. With a period of 30, only
	  	// documents flagged expired whose expiry date is more than 30 days past are returned.
	  	Date d 	= DateUtils.addDays(new Date(), -delete_document_period);
			Timestamp ts = new Timestamp(d.getTime());
      
		  /*
		   * expired documents older than the delete period
		   */
      pStmt.setTimestamp(1, ts );
			rs = pStmt.executeQuery();
			
			while(rs.next()){
				// get Document
				VKCDocument doc = VKCDocumentSerializer.retrieveDocument(new Integer(rs.getInt("documentId")), conn);
				docs.add(doc);
			}
			return docs;
    } catch (Exception e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      throw new DBException(e);
    } finally {
    	DBHelper.close(rs);
      DBHelper.close(pStmt);
      DBHelper.close(conn);
    }
  }
  /**
   * Per-user mail details. Both fields stay null for category and version matches. Both can be set
   * when a user matches a stored query and also has a related registered document.
   */
  private class UserDocMailInfo {
  	Integer relQueryId	= null;
  	Integer relDocId	= null;
  }
}
