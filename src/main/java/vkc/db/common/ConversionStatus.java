/*
 * Tracks each document's conversion in the CONVERSIONSTATI table, one row per DOCUMENTID, holding
 * a status string (outstanding, started or suspended in this code), start and finish times, a
 * retry count, a remark and a mail flag. An instance carries one row's values and writes them
 * through makePersistent on a connection the caller supplies and commits. The static methods open
 * their own connection and close it in finally; the ones that change rows commit after their loop
 * and roll back on failure. Together they hand a matching job to a converter, suspend jobs left in
 * started, reset or delete rows, add rows for documents, and count or list the table.
 */
package vkc.db.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vkc.db.PersistenceManager;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * This helper class manages conversion status infos for documents.
 * 
 */
public class ConversionStatus extends PersistentObject{
    /**
     * Defaults to true, so a fresh row asks for mail unless a caller clears it. It is stored as 1
     * or 0 in SENDMAIL, and any non-zero column value reads back as true.
     */
    private boolean sendmail = true;
    /**
     * Retry counter compared against the converter's maximum when choosing jobs.
     * checkAndResetStartedJobs raises it by one in the table each time it suspends a started job.
     */
    private int reiterations = 0;
    /**
     * documentString is a lazily filled cache for getDocumentString and is not cleared when
     * setDocumentId changes the id.
     */
    private String comment = null, documentString = null;
    /**
     * Starts as outstanding, so an object built with only an id is persisted as a new job. The
     * value is also the suffix of the resource key in getLocalizedStatus.
     */
    private String status = "outstanding";
    /**
     * Both stay null until set, and makePersistent then writes SQL NULL into STARTED and FINISHED.
     */
    private Timestamp finished = null, started = null;
    
    public ConversionStatus(){
    	// Names the table and key column that the SQL in this class works on directly.
    	super("CONVERSIONSTATI", "DOCUMENTID");
    }
    
    /**
     * @return Returns the comment.
     */
    public String getComment() {
        // Never returns null, so makePersistent stores an empty REMARK rather than NULL when no
        // comment was set.
        return (this.comment == null ? "" : this.comment);
    }
    
    /**
     * @return Returns the documentId.
     */
    public Integer getDocumentId() {
        return this.getId();
    }
    
    /**
     * Getter for the document id with path if possible
     */
    public String getDocumentString(){
        // The representation is fetched at most once per object; later calls reuse the cached
        // string.
        if(this.documentString == null){
            if(this.getId() != null){
                try{
                    this.documentString = VKCDocumentSerializer.getDocumentRepresentation(this.getId());    
                }catch(DBException dbe){
                    // A lookup failure is logged and replaced by the bare id, so callers still get
                    // a usable label and no exception.
                    VKCLogManager.errorLog(this, "", dbe.getMessage(), dbe);
                    this.documentString = this.getId().toString();
                }
            } else {
                // Returned without caching, so a later call after setDocumentId can still resolve
                // the real representation.
                return "docId=null";
            }
        }
        
        return this.documentString;
    }
    
    /**
     * Returns the documents name, not the whole path
     */
    public String getDocumentName(){
    	String s = this.getDocumentString();
        // Keeps the text after the last slash, for example "docs/2/report.doc" gives "report.doc";
        // a string without a slash comes back unchanged.
        return (s.indexOf('/') < 0 ? s : s.substring(s.lastIndexOf('/')+1));
    }
    
    /**
     * @param documentId The documentId to set.
     */
    public void setDocumentId(Integer documentId) {
        this.setId(documentId);
    }
    
    /**
     * @return Returns the finished.
     */
    public Timestamp getFinished() {
        return finished;
    }
    
    /**
     * @return Returns the reiterations.
     */
    public int getReiterations() {
        return reiterations;
    }
    
    /**
     * @return Returns the started.
     */
    public Timestamp getStarted() {
        return started;
    }
    
    /**
     * @return Returns the status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Returns a String for the status that locales defined in the ressource-bundle
     */
    public String getLocalizedStatus(Locale locale){
    	// Builds the bundle key from the raw status, for example status started looks up
    	// "vkc.administration.systemmaintenance.conversions.started".
    	return WebShare.resources.getMessage(locale, "vkc.administration.systemmaintenance.conversions." + status);
    }

    /**
     * @param comment The comment to set.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    /**
     * @param finished The finished to set.
     */
    public void setFinished(Timestamp finished) {
        this.finished = finished;
    }
    
    /**
     * @param reiterations The reiterations to set.
     */
    public void setReiterations(int reiterations) {
        this.reiterations = reiterations;
    }
    
    /**
     * @param started The started to set.
     */
    public void setStarted(Timestamp started) {
        this.started = started;
    }
    
    /**
     * @param status The status to set.
     */
    public void setStatus(String status) {
        this.status = status;
    }
    
    /**
     * @return Returns the sendmail.
     */
    public boolean isSendmail() {
        return sendmail;
    }
    
    /**
     * @param sendmail The sendmail to set.
     */
    public void setSendmail(boolean sendmail) {
        this.sendmail = sendmail;
    }
    
    /**
     * Returns the next outstanding conversion;
     * @param converterInfo
     * @return the started ConversionStatus, or null if none is found
     */
    public final static ConversionStatus getOutstandingConversion(ConverterInfo converterInfo) throws DBException{
        PersistenceManager pm = PersistenceManager.getInstance();
        // Uses the converter's associated database rather than the default connection, and the
        // claimed row is written and committed on this same connection.
        Connection conn = pm.getConnection(converterInfo.getAssocDbUrl());
        PreparedStatement outstandingStmt = null, extStmt = null;
        ResultSet rs = null, extRs = null;
        try {
            // Because AND binds before OR, rows with status outstanding match at any retry count,
            // while suspended rows match only below the converter's maximum. The fewest-retried
            // rows are examined first.
            outstandingStmt = conn.prepareStatement("SELECT * FROM CONVERSIONSTATI WHERE STATUS = ? OR STATUS = ? AND REITERATIONS < ? ORDER BY REITERATIONS ASC");
            outstandingStmt.setString(1, "outstanding");
            outstandingStmt.setString(2, "suspended");
            outstandingStmt.setInt(3, converterInfo.getMaxReiterations());
            rs = outstandingStmt.executeQuery();
            // Prepared once and re-executed per candidate row, so each row costs only a parameter
            // change. Only document types flagged CONVERTIBLE = 1 return an extension.
            extStmt = conn.prepareStatement("SELECT DOCUMENTTYPES.EXTENSION AS EXT FROM DOCUMENTS, DOCUMENTTYPES WHERE DOCUMENTS.DOCUMENTID = ? AND DOCUMENTS.TYPEID = DOCUMENTTYPES.DOCTYPEID  AND DOCUMENTTYPES.CONVERTIBLE = 1");
            int documentId;
            //we have to test whether the job is convertible by given converterInfo
            while(rs.next()){
                documentId = rs.getInt("DOCUMENTID");
                extStmt.setInt(1, documentId);
                extRs = extStmt.executeQuery();
                // A row is taken only if its document has a convertible type whose extension
                // appears in this converter's document types. Rows failing either test are
                // skipped, and the loop moves on to the next one.
                if(extRs.next() && ConverterInfo.handlesDocType(converterInfo.getDocumentTypes(), extRs.getString("EXT"))){
                    // The extension result set is closed before persisting so only the outer
                    // result set stays open during the write. Nulling it keeps finally from
                    // closing it a second time.
                    DBHelper.close(extRs);
                    extRs = null;
                    
                    ConversionStatus conversion = new ConversionStatus();
                    // Binds the new object to the converter's database, matching the connection it
                    // is written through.
                    conversion.associateWithDbUrl(converterInfo.getAssocDbUrl());
	                conversion.setDocumentId(new Integer(documentId));
	                // The stored retry count is carried over unchanged; claiming a job does not
	                // increment it.
	                conversion.setReiterations(rs.getInt("REITERATIONS"));
                    conversion.setStatus("started");
                    conversion.setStarted(new Timestamp(System.currentTimeMillis()));
                    // The converter's text in the remark is what checkAndResetStartedJobs later
                    // searches for, as hostname:port, to recognise its own started jobs.
                    conversion.setComment("Started by " + converterInfo.toString());
                    conversion.setSendmail(((rs.getInt("SENDMAIL") == 0 ? false : true)));
                    // Overwrites the chosen row with status started and the current time, then
                    // commits at once, so the job is recorded as taken before the method returns.
                    conversion.makePersistent(conn);
                    conn.commit();
	                return conversion;  
                } else {
                    DBHelper.close(extRs);
                    extRs = null;
                }
            }
        } catch(Exception e){
            // Any failure, including one from makePersistent, rolls back the claim and surfaces as
            // DBException.
            VKCLogManager.errorLog(ConversionStatus.class, "", e.getMessage(), e);
            DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally{
            DBHelper.close(rs);
            DBHelper.close(extRs);
            DBHelper.close(outstandingStmt);
            DBHelper.close(extStmt);
            DBHelper.close(conn);
        }
        
        // Reached when no candidate passes the type check, including an empty queue; nothing is
        // written in that case.
        return null;
    }
    
    /**
     *  
     * Reads the list of all conversionstati
     * 
     * @return java.util.List
     * @throws DBException
     */
    public final static List getAllConversionStatus() throws DBException{
        PersistenceManager pm = PersistenceManager.getInstance();
        // Reads from the default connection, and the returned objects are not associated with any
        // database URL.
        Connection conn = pm.getConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        List conversionStatus = new ArrayList();
        try{
            // Rows come back sorted by the status text only, so the order within one status is
            // left to the database.
            pStmt = conn.prepareStatement("SELECT * FROM CONVERSIONSTATI ORDER BY STATUS ASC");
            rs = pStmt.executeQuery();
            ConversionStatus conversion;
            while(rs.next()){
                conversion = new ConversionStatus();
                conversion.setDocumentId(new Integer(rs.getInt("DOCUMENTID")));
                conversion.setReiterations(rs.getInt("REITERATIONS"));
                conversion.setStatus(rs.getString("STATUS"));
                conversion.setStarted(rs.getTimestamp("STARTED"));
                conversion.setFinished(rs.getTimestamp("FINISHED"));
                // The REMARK column feeds the comment field; a NULL there still reads as an empty
                // string through getComment.
                conversion.setComment(rs.getString("REMARK"));
                conversion.setSendmail(((rs.getInt("SENDMAIL") == 0 ? false : true)));
                conversionStatus.add(conversion);
            }
        } catch(Exception e){
            VKCLogManager.errorLog(ConversionStatus.class, "", "Error while retrieving all conversion status.", e);
            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
        return conversionStatus;
    }
    
    /**
     * With the converterinfo object, we can retrieve all started jobs and modify their state if they are for our hostname:port
     * @param conf
     */
    public final static void checkAndResetStartedJobs(ConverterInfo conf) throws DBException{
        PersistenceManager pm = PersistenceManager.getInstance();
        Connection conn = pm.getConnection();
        PreparedStatement updateStmt = null, pStmt = null;
        ResultSet rs = null;
        try {
            updateStmt = conn.prepareStatement("UPDATE CONVERSIONSTATI SET STATUS = ?, REITERATIONS = ? WHERE DOCUMENTID = ?");
            // Only rows in started are examined; outstanding and suspended rows are left alone.
            pStmt =  conn.prepareStatement("SELECT DOCUMENTID, REMARK, REITERATIONS FROM CONVERSIONSTATI WHERE STATUS = ?");
            pStmt.setString(1, "started");
            rs = pStmt.executeQuery();
            String remark;
            while(rs.next()){
                remark = rs.getString("REMARK");
                // A row is suspended when its remark contains this converter's hostname:port, or
                // when it has no remark at all. For host h1 and port 8080, a remark containing
                // "h1:8080" matches.
                if(remark == null || remark.indexOf(conf.getHostname() + ":" + conf.getPort()) > -1){
                    updateStmt.setString(1, "suspended");
                    // Each reset costs one retry, so a job that keeps getting stranded eventually
                    // exceeds the maximum for suspended rows in getOutstandingConversion.
                    updateStmt.setInt(2, (rs.getInt("REITERATIONS") + 1));
                    updateStmt.setInt(3, rs.getInt("DOCUMENTID"));
                    updateStmt.execute();
                }
            }
            // All suspensions are committed together after the scan; a failure on any row rolls
            // back every one of them.
            conn.commit();
        } catch(Exception e){
        	VKCLogManager.errorLog(ConversionStatus.class, "", "Error while retrieving all conversion status.", e);
            DBHelper.rollBack(conn);
        	throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(updateStmt);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
    /**
     * Deletes a set of status for the given documentIds
     * 
     * @param docIds
     * @throws DBException
     */
    public final static void deleteStatusForDocumentIds(Integer[] docIds) throws DBException{
        // Null or empty input returns before any connection is taken.
        if(docIds == null || docIds.length == 0){
            return;
        }
        PersistenceManager pm = PersistenceManager.getInstance();
        Connection conn = pm.getConnection();
        PreparedStatement pStmt = null;
        try{ 
            pStmt = conn.prepareStatement("DELETE FROM CONVERSIONSTATI WHERE DOCUMENTID = ?");
            Integer docId;
            for(int i=0; i<docIds.length; i++){
                docId = docIds[i];
                // A null element throws here, which rolls back the deletions already executed in
                // this call.
                pStmt.setInt(1, docId.intValue());
                pStmt.execute();
            }
            conn.commit();
        } catch(Exception e){
            VKCLogManager.errorLog(ConversionStatus.class, "", "Error while deleting conversionstatus.", e);
            DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
    /**
     * Resets the status for the given documentIds to outstanding.
     * 
     * @param docIds
     * @throws DBException
     */
    public final static void resetStatusForDocumentIds(Integer[] docIds) throws DBException{
        if(docIds == null || docIds.length == 0){
            return;
        }
        PersistenceManager pm = PersistenceManager.getInstance();
        Connection conn = pm.getConnection();
        PreparedStatement pStmt = null;
        try{
            // Puts the job back in its initial state: outstanding, no times, zero retries and no
            // remark. SENDMAIL is left as it was.
            pStmt = conn.prepareStatement("UPDATE CONVERSIONSTATI SET STATUS = ?, STARTED = ?, FINISHED = ?, REITERATIONS = 0, REMARK = ? WHERE DOCUMENTID = ?");
            Integer docId;
            for(int i=0; i<docIds.length; i++){
                docId = docIds[i];
                pStmt.setString(1, "outstanding");
                pStmt.setNull(2, Types.TIMESTAMP);
                pStmt.setNull(3, Types.TIMESTAMP);
                pStmt.setNull(4, Types.VARCHAR);
                pStmt.setInt(5, docId.intValue());
                pStmt.execute();
            }
            // All ids are committed together, so either every listed row is reset or, after an
            // exception, none is.
            conn.commit();
        } catch(Exception e){
            VKCLogManager.errorLog(ConversionStatus.class, "", "Error while deleting conversionstatus.", e);
            DBHelper.rollBack(conn);
            throw new DBException(e);
        } finally {
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
    /** 
     * Increases the reiterations
     */
    public void incReiterations(){
        // Changes only the field; the row changes only when makePersistent runs.
        this.reiterations++;
    }
    
    /**
     * Insert / update the status into the database
     * Awaits a valid connection
     * 
     * @param conn
     * @throws DBException
     */
    @Override
    public void makePersistent(Connection conn) throws DBException{
        PreparedStatement pStmt = null;
        try{
            // Updates when the base class reports an existing row, and otherwise inserts. Nothing
            // is committed or rolled back here, so the caller owns the transaction.
            if(this.exists(conn)){
                pStmt = conn.prepareStatement("UPDATE CONVERSIONSTATI SET STATUS = ?, STARTED = ?, FINISHED = ?, REITERATIONS = ?, REMARK = ?, SENDMAIL = ? WHERE DOCUMENTID = ?");
            } else {
                // Without an id there is no key to insert under, so the call returns silently and
                // writes nothing.
                if(this.getId() == null){
                    return;
                }
                // The INSERT column list is ordered to match the UPDATE, so one set of parameter
                // bindings below serves both statements.
                pStmt = conn.prepareStatement("INSERT INTO CONVERSIONSTATI ( STATUS, STARTED, FINISHED, REITERATIONS, REMARK, SENDMAIL, DOCUMENTID ) VALUES ( ?, ?, ?, ?, ?, ?, ? )");
            }
            pStmt.setString(1, this.getStatus());
            pStmt.setTimestamp(2, this.getStarted());
            pStmt.setTimestamp(3, this.getFinished());
            pStmt.setInt(4, this.getReiterations());
            pStmt.setString(5, this.getComment());
            pStmt.setInt(6, (this.isSendmail() ? 1 : 0));
            pStmt.setInt(7, this.getDocumentId().intValue());
            pStmt.execute();
        } catch(Exception e){
            throw new DBException(e);
        } finally{
            DBHelper.close(pStmt);
        }
    }
    
    /**
     * Deletes reconvertible formats for documents and recreates conversion status' for given document type
     * @param docTypeId
     * @throws DBException
     * @return No of recreated
     */
    public final static int recreateConversionsForDocTypeId(Integer docTypeId) throws DBException{
        PersistenceManager pm = PersistenceManager.getInstance();
        Connection conn = pm.getConnection();
        PreparedStatement pStmt = null, deleteStmt = null, countStmt = null;
        ResultSet rs = null, rs1 = null;
        try{
            deleteStmt = conn.prepareStatement("DELETE FROM ADDITIONALDOCUMENTFORMATS WHERE DOCUMENTID = ?");
            // Prepared once and reused per document to test whether a status row already exists.
            countStmt = conn.prepareStatement("SELECT COUNT(*) AS CNT FROM CONVERSIONSTATI WHERE DOCUMENTID = ?");
            pStmt = conn.prepareStatement("SELECT DOCUMENTID FROM DOCUMENTS WHERE TYPEID = ?");
            pStmt.setInt(1, docTypeId.intValue());
            rs = pStmt.executeQuery();
            int documentId, docCount = 0;
            while(rs.next()){
                documentId = rs.getInt("DOCUMENTID");
                countStmt.setInt(1, documentId);
                rs1 = countStmt.executeQuery();
                // Only a count of exactly 1 skips the document. A count of 0 leads to a new status
                // row, and the same path is taken for any other count.
                if(rs1.next() && rs1.getInt("CNT") == 1){
                    DBHelper.close(rs1);
                    rs1 = null;
                    continue;
                }
                DBHelper.close(rs1);
                rs1 = null;
                //no status for this documentid
                deleteStmt.setInt(1, documentId);
                // The document's additional formats are deleted before its new status row is
                // written.
                deleteStmt.execute();
                
                ConversionStatus conversion = new ConversionStatus();
                conversion.setDocumentId(new Integer(documentId));
                // The new row keeps the defaults of outstanding and zero retries, with mail turned
                // off so bulk recreation sends no notifications.
                conversion.setSendmail(false);
                conversion.makePersistent(conn);
                docCount++;
            }
            conn.commit();
            // Counts only documents that got a new status; for example, 5 documents of the type
            // with 3 already holding a status return 2.
            return docCount;
        }catch(Exception e){
            VKCLogManager.errorLog(ConversionStatus.class, "", e.getMessage(), e);
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }finally{
            DBHelper.close(rs);
            DBHelper.close(rs1);
            DBHelper.close(countStmt);
            DBHelper.close(deleteStmt);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
    /**
     * Adds all non converted documents to the conversionstatus table
     * 
     * @return No of recreated
     */
    public final static int createConversionsForUnconverted() throws DBException{
    	PersistenceManager pm = PersistenceManager.getInstance();
        Connection conn = pm.getConnection();
        PreparedStatement getDocIdStmt = null, countStmt = null;
        ResultSet rs = null, rs1 = null;
        try{
            countStmt = conn.prepareStatement("SELECT COUNT(*) AS CNT FROM CONVERSIONSTATI WHERE DOCUMENTID = ?");
            // Selects documents of convertible types that have no row in
            // ADDITIONALDOCUMENTFORMATS, whether or not a status row exists.
            getDocIdStmt = conn.prepareStatement("SELECT DOCUMENTS.DOCUMENTID AS DOCID FROM DOCUMENTS, DOCUMENTTYPES WHERE DOCUMENTS.TYPEID = DOCUMENTTYPES.DOCTYPEID AND DOCUMENTTYPES.CONVERTIBLE = 1 AND DOCUMENTS.DOCUMENTID NOT IN (SELECT DOCUMENTID FROM ADDITIONALDOCUMENTFORMATS)");
            rs = getDocIdStmt.executeQuery();
            ConversionStatus conversion;
            int documentId, docCount = 0;
            while(rs.next()){
                documentId = rs.getInt("DOCID");
                countStmt.setInt(1, documentId);
                rs1 = countStmt.executeQuery();
                // Documents that already hold a status are skipped, so repeated calls add no
                // duplicates and return 0 once every candidate has a row.
                if(rs1.next() && rs1.getInt("CNT") == 1){
                    DBHelper.close(rs1);
                    rs1 = null;
                    continue;
                }
                DBHelper.close(rs1);
                rs1 = null;
                conversion = new ConversionStatus();
                conversion.setDocumentId(new Integer(documentId));
                conversion.setSendmail(false);
                // The insert shares this method's transaction, so all new rows are committed
                // together after the loop.
                conversion.makePersistent(conn);
                docCount++;
            }
            conn.commit();
            return docCount;
        }catch(Exception e){
            VKCLogManager.errorLog(ConversionStatus.class, "", e.getMessage(), e);
            DBHelper.rollBack(conn);
            throw new DBException(e);
        }finally{
            DBHelper.close(rs);
            DBHelper.close(rs1);
            DBHelper.close(countStmt);
            DBHelper.close(getDocIdStmt);
            DBHelper.close(conn);
        }
    }
    
    /**
     * Returns the amount of conversions with state = outstanding
     * @throws DBException
     */
    public final static int getOutstandingConversions() throws DBException{
        PersistenceManager pm = PersistenceManager.getInstance();
        Connection conn = pm.getConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try{
            // Counts only outstanding rows; suspended rows, which getOutstandingConversion can
            // also pick, are not included.
            pStmt = conn.prepareStatement("SELECT COUNT(*) AS CNT FROM CONVERSIONSTATI WHERE STATUS = ?");
            pStmt.setString(1, "outstanding");
            rs = pStmt.executeQuery();
            int jobCount = 0;
            // COUNT returns one row; 0 stays as the result if no row comes back at all.
            if(rs.next()){
                jobCount = rs.getInt("CNT");
            }
            return jobCount;
        }catch(Exception e){
            VKCLogManager.errorLog(ConversionStatus.class, "", e.getMessage(), e);
            throw new DBException(e);
        }finally{
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
    @Override
    public String toString() {
        // Reads the comment field directly, so an unset comment prints as "null" instead of the
        // empty string getComment gives.
        return "ConvStatus for DocumentID=" + this.getDocumentId() + ":" + this.getStatus() + ":started at " + this.getStarted() + ": reiters=" + this.reiterations + ": comment=" + this.comment;
    }
}
