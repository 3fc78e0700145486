package vkc.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.search.Search;
import vkc.search.SearchResultEntry;
import vkc.util.sort.ComparatorFactory;
import vkc.util.sort.DocumentSortFactory;
import vkc.view.WebShare;

public class DocumentUtils {
    
    
    /** Returns the document and all its
     * successor and predecessor documents, sorted.
	 */
    public static final List getDocumentVersions(final Integer documentId) throws DBException
    {
        VKCDocument doc = VKCDocumentSerializer.retrieveDocument(documentId);
        if (doc == null)
            return null;
        List list = new ArrayList();
        //retrieve predecessors
        if (doc.getPreDocId() != null) {
            Integer currentPreDocId = doc.getPreDocId();
            while (currentPreDocId != null) {
                VKCDocument preDoc = VKCDocumentSerializer.retrieveDocument(currentPreDocId);
                list.add(preDoc);
                currentPreDocId = preDoc.getPreDocId();
            }
        }
        
        //add current document
        list.add(doc);
        //retrieve successors
        VKCDocument succDoc = null;
        do {
            succDoc = retrieveSuccessorDocument(doc.getDocumentId());
            if (succDoc != null) {
                list.add(succDoc);
                doc = succDoc;
            }
        } while (succDoc != null);
        //sort documents
        DocumentSortFactory.sort(list, 2);
        
        return list;
    }
    
    /** Returns the successor document of the document with the id destDocumentId.
	 */
    public static final VKCDocument retrieveSuccessorDocument(final Integer destDocumentId) throws DBException
    {
        if (destDocumentId == null || destDocumentId.intValue() <= 0)
            return null;
        
        VKCDocument curDoc = null;
        
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        
        String sqlQuery = "SELECT DOCUMENTID FROM DOCUMENTS WHERE PREDOCID = ?";
        
        try {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement(sqlQuery);
            pStmt.setInt(1,destDocumentId.intValue());
            rs = pStmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            curDoc = VKCDocumentSerializer.retrieveDocument(new Integer(rs.getInt("DOCUMENTID")),conn);
            
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
        return curDoc;
    }
    
    public static final VKCDocument getDocumentByConversionStatusId(Integer conversionStatusId) throws DBException
    {
        VKCDocument curDoc = null;
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        String sqlQuery = "SELECT DOCUMENTID FROM DOCUMENTS WHERE CONVERSION_STATUS_ID = ?";
        try {
            conn = WebShare.database.getConnection();
            pStmt = conn.prepareStatement(sqlQuery);
            pStmt.setInt(1, conversionStatusId.intValue());
            rs = pStmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            curDoc = VKCDocumentSerializer.retrieveDocument(new Integer(rs.getInt("DOCUMENTID")),conn);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
        return curDoc;
    }
    
    
    
    
    /** Liefert alle DocumentIds in einem Category, die denselben Namen z.B. ankreuzen04 haben
     */
    
    public static final Collection retrieveDocumentIdsByCategoryIdAndName(final Integer catId, final String docName) throws DBException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        Collection docs = new ArrayList();
        
        try {
            conn = WebShare.database.getConnection();
            
            String query = "SELECT documents.documentId FROM categoryDocuments, documents "
                    + "WHERE categoryDocuments.documentId = documents.documentId "
                    + "AND categoryDocuments.categoryId = ? "
                    + "AND documents.name = ? "
                    + "order by documents.VERSION_NO desc";
            
            pStmt = conn.prepareStatement(query);
            pStmt.setInt(1, catId.intValue());
            pStmt.setString(2, VKCStringUtils.filterUnicodeChars(docName));
            rs = pStmt.executeQuery();
            
            while (rs.next()) {
                Integer doc = new Integer(rs.getInt("documentId"));
                docs.add(doc);
            }
            return docs;
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
    /** Liefert fuer das uebergebene {@link VKCDocument document} die ID des zugehoerigen Projekts
     * oder null, falls das document nicht einem Projekt zugeordnet wurde
     * @param document Das document, zu dem das Projekt ermittelt werden soll
     * @return ID des zu <code>document</code> passenden Projekts oder null
     */
    public static final Integer getProjectId(final VKCDocument document) throws DBException
    {
        Connection conn = null;
        PreparedStatement pStmt1 = null;
        PreparedStatement pStmt2 = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        
        try {
            conn = WebShare.database.getConnection();
            /* Ermitteln, ob Dokument in Unterverzeichnis zum Projekt gehoert */
            String statement = "SELECT PROJECTID FROM PROJECTSUBFOLDERS WHERE CATEGORYID = ?";
            pStmt1 = conn.prepareStatement(statement);
            pStmt1.setInt(1, document.getCategoryId().intValue());
            rs1 = pStmt1.executeQuery();
            
            if (rs1.next()) {
                return new Integer(rs1.getInt("PROJECTID"));
            }
            
            /* Ermitteln, ob Dokument in Hauptverzeichnis zum Projekt gehoert */
            statement = "SELECT CATEGORYID FROM PROJECTS WHERE CATEGORYID = ?";
            pStmt2 = conn.prepareStatement(statement);
            pStmt2.setInt(1, document.getCategoryId().intValue());
            rs2 = pStmt2.executeQuery();
            if (rs2.next()) {
                return new Integer(rs2.getInt("CATEGORYID"));
            }
            
            return null;
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(rs1);
            DBHelper.close(rs2);
            DBHelper.close(pStmt1);
            DBHelper.close(pStmt2);
            DBHelper.close(conn);
        }
    }
    
    /** Liefert alle IDs der Dokumente, die in der uebergebenen Kategorie liegen
     * @param categoryId Kategorie, deren Dokumente-IDs ermittelt werden sollen.
     * @return Set\<Integer\> mit den IDs der Dokumente in der uebergebenen Kategorie
     * @throws DBException Fehler beim Zugriff auf die Datenbank
     */
    public static final Set getDocumentIds(final Integer categoryId) throws DBException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        HashSet ids = new HashSet();
        try {
            conn = WebShare.database.getConnection();
            String statement = "SELECT DOCUMENTID FROM CATEGORYDOCUMENTS WHERE CATEGORYID = ?";
            pStmt = conn.prepareStatement(statement);
            pStmt.setInt(1, categoryId.intValue());
            rs = pStmt.executeQuery();
            while (rs.next()) {
                ids.add(new Integer(rs.getInt("DOCUMENTID")));
            }
            
            return ids;
        } catch (Exception ex) {
            throw new DBException(ex);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
    /** Liefert alle IDs aller Dokumente innerhalb der uebergebenen Kategorie sowie
     * rekursiv innerhalb aller Unterkategorien.
     * @param rootCategoryId Kategorie, innerhalb derer die IDs aller Dokumente ermittelt werden sollen
     * @param flag eventuell Einschraenkung auf VKCDocumente mit bestimmtem Flag. Wird hier
     * null uebergeben, wird kein flag beruecksichtigt.
     * @return Set\<Integer\> aller IDs der Dokumente innerhalb von rootCategory
     * @throws DBException Fehler beim Zugriff auf die Datenbank
     */
    public static final Set getAllDocumentIdsRecursiv(final Integer rootCategoryId, final Integer flag) throws DBException
    {
        if (rootCategoryId == null) {
            return new HashSet();
        }
        
        Connection conn = null;
        try {
            conn = WebShare.database.getConnection();
            return getAllDocumentIdsRecursiv(rootCategoryId, flag, conn);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(conn);
        }
    }
    
    /** Liefert alle IDs aller Dokumente innerhalb der uebergebenen Kategorie sowie
     * rekursiv innerhalb aller Unterkategorien.
     * @param rootCategoryId Kategorie, innerhalb derer die IDs aller Dokumente ermittelt werden sollen
     * @param flag eventuell Einschraenkung auf VKCDocumente mit bestimmtem Flag. Wird hier
     * null uebergeben, wird kein flag beruecksichtigt.
     * @param conn Connection zur Datenbankverbindung
     * @return Set\<Integer\> aller IDs der Dokumente innerhalb von rootCategory
     * @throws DBException Fehler beim Zugriff auf die Datenbank
     */
    public static final Set getAllDocumentIdsRecursiv(final Integer rootCategoryId, final Integer flag, final Connection conn) throws DBException
    {
        if (rootCategoryId == null) {
            return new HashSet();
        }
        try {
            return getDocumentIdsRecursiv(rootCategoryId, flag, conn);
        } catch (Exception e) {
            throw new DBException(e);
        }
    }
    
    /** Liefert alle IDs aller Dokumente innerhalb der uebergebenen Kategorie sowie
     * rekursiv innerhalb aller Unterkategorien.
     * @param rootCategoryId Kategorie, innerhalb derer die IDs aller Dokumente ermittelt werden sollen
     * @param flag Einschraenkung auf VKCDocumente mit bestimmte evl. Flag. Wird hier
     * null uebergeben, wird kein flag beruecksichtigt.
     * @return Set\<Integer\> aller IDs der Dokumente innerhalb von rootCategory
     * @throws DBException Fehler beim Zugriff auf die Datenbank
     */
    private static final Set getDocumentIdsRecursiv(final Integer rootCategoryId, final Integer flag, final Connection conn) throws DBException
    {
        PreparedStatement pStmt = null;
        PreparedStatement pStmt2 = null;
        ResultSet rs = null, rs1 = null;
        Set docIds = new HashSet();
        List params = new ArrayList();
        try {
            params.add(rootCategoryId);
            String statement = "SELECT Documents.documentId"
                        + " FROM CategoryDocuments, Documents"
                        + " WHERE CategoryDocuments.categoryId = ?"
                        + " AND CategoryDocuments.documentId = Documents.documentId";
            if (flag != null) {
                statement += " AND Documents.flag = ?";
                params.add(flag);
            }
            pStmt = conn.prepareStatement(statement);
            DBHelper.setElements(pStmt, params.toArray());
            rs = pStmt.executeQuery();
            while (rs.next()) {
                docIds.add(new Integer(rs.getInt("documentId")));
            }
            
            String sqlQuery = "SELECT categoryId FROM Categories"
                    + " WHERE parentCategoryId = ?";
            pStmt2 = conn.prepareStatement(sqlQuery);
            pStmt2.setInt(1, rootCategoryId.intValue());
            rs1 = pStmt2.executeQuery();
            while (rs1.next()) {
                Integer subCategoryId = new Integer(rs1.getInt("categoryId"));
                docIds.addAll(getDocumentIdsRecursiv(subCategoryId, flag, conn));
            }
            
            return docIds;
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(rs1);
            DBHelper.close(pStmt);
            DBHelper.close(pStmt2);
        }
    }
    
    /** Liefert eine Liste der in {@link VKCDocument} gespeicherten dokumente der zur uebergebenen Categorie gehoerenden suchabfrage.
     * @param categoryId Die Kategorie-Id.
     * @param user Der Benutzer.
     * @throws DBException Fehler beim Zugriff auf die Datenbank.
     * @return Liste mit dokumenten die dem Suchabfragekriterium entsprechen.
     */
    public static final List getVirtualDocuments(final Integer categoryId, final VKCUser user) throws DBException
    {
        if (categoryId == null || user == null) {
            return new ArrayList();
        }
        VKCSearchQuery query = VKCCategorySerializer.retrieveSearchQuery(categoryId);
        if (query == null || StringUtils.isEmpty(query.getSearchQuery())) {
            return new ArrayList();
        }            
        
        List results = Search.search(query.getSearchQuery(), query.getFrom(), query.getUntil(),
                query.getSelectedResultLimitation(), user, query.getCategoryId());
        
        switch(Integer.parseInt(query.getSelectedSortResults())) {
        case 0:
            Collections.sort(results, ComparatorFactory.getSearchResultAscendingByScore());
            break;
            
        case 1:
            Collections.sort(results, ComparatorFactory.getSearchResultDescendingByScore());
            break;
            
        case 2:
            Collections.sort(results, ComparatorFactory.getSearchResultAscendingByPublishingDate());
            break;
            
        case 3:
            Collections.sort(results, ComparatorFactory.getSearchResultDescendingByPublishingDate());
            break;
            
        case 4:
            Collections.sort(results, ComparatorFactory.getSearchResultAscendingByAuthor(user.getLanguage().getLocale()));
            break;
            
        case 5:
            Collections.sort(results, ComparatorFactory.getSearchResultDescendingByAuthor(user.getLanguage().getLocale()));
            break;
            
        case 6:
            Collections.sort(results, ComparatorFactory.getSearchResultAscendingByCreationDate());
            break;
            
        case 7:
            Collections.sort(results, ComparatorFactory.getSearchResultDescendingByCreationDate());
            break;
            
        case 8:
            Collections.sort(results, ComparatorFactory.getSearchResultAscendingByPublisher(user.getLanguage().getLocale()));
            break;
            
        case 9:
            Collections.sort(results, ComparatorFactory.getSearchResultDescendingByPublisher(user.getLanguage().getLocale()));
            break;
        }
        
        Set realDocumentIds = getDocumentIds(categoryId);
        List virtualDocuments = new ArrayList();
        Iterator iter = results.iterator();
        while (iter.hasNext()) {
            SearchResultEntry entry = (SearchResultEntry) iter.next();
            Integer entryDocumentId = new Integer(entry.getDocumentId());
            
            if (!realDocumentIds.contains(entryDocumentId)) {
                VKCDocument document = entry.getDocument();
                
                if (document != null) {
                    virtualDocuments.add(document);
                }
            }
        }
        
        return virtualDocuments;
    }
    
    
    /** Liefert je Category mit mehr als einem Dokument das Dokument mit der hoechsten ID.
     */
    public static final Collection getNewestDocFromAllCategories() throws DBException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        String query =   "select categories.categoryId, max(documents.documentId) as max_documentId"
                + " from  categories, categoryDocuments, documents, additionaldocumentformats"
                + " where categories.categoryId = categoryDocuments.categoryId"
                + " and documents.documentId = categoryDocuments.documentId"
                + " and documents.documentId = additionaldocumentformats.documentId"
                + " and additionaldocumentformats.internaldocformat = 1"
                + " group by categories.categoryId"
                + " having count(documents.documentId) > 1";
        Collection docs = new ArrayList();
        
        try {
            conn = WebShare.database.getConnection();
            
            pStmt = conn.prepareStatement(query);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                VKCDocument doc = VKCDocumentSerializer.retrieveDocument(new Integer(rs.getInt("max_documentId")),conn);
                docs.add(doc);
            }
            return docs;
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            DBHelper.close(rs);
            DBHelper.close(pStmt);
            DBHelper.close(conn);
        }
    }
    
}
