package vkc.server.archive;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * VKCDBCleaner
 * This VKCCleaner operates on files which id's are stored in the archiveId
 * column in the tables 'Documents' and 'AdditionalDocumentsFormats'. All 
 * other archived files, which belongs also to DataStore managed by this 
 * archive, the files are deleted.
 * 
 * Its also ensured, that data for a valid archiveId
 * can not deleted, if the data is to fresh, which is defined by the 
 * minimum age which is enforced by this implementation. The minimum age is
 * a user-visible sysparameter in the DB.
 * 
 * ATTENTION: There must be exactly one DB-Cleaner for one Database !!!
 * Otherwise its could happen that the one deletes files which the other
 * has currently added, because the VKCCleaner also give the opportunity
 * of concurrent working.
 */
public class VKCDBCleaner implements Cleaner
{
    /* (non-Javadoc)
     * @see vkc.server.archive.Cleaner#cleanDataStore(vkc.server.archive.DataStore)
     */
    public void cleanDataStore(DataStore ds)
    {
        if (ds == null) 
            throw new IllegalArgumentException("dataStore must be not null!");
        
        VKCLogManager.infoLog(this, "Cleaning DataStore: "+ds.getStorageUrl());
        long minimumAge = getMinimumAge();
        
        try
        {
            // this set contains all valid ids from the DB
            Set archiveIdsInDB = getAllArchiveIds();

            Iterator it = ds.iterator();

            while (it.hasNext())
            {
                String archiveId = it.next().toString();
                
                if (archiveIdsInDB.contains(archiveId))
                {
                    continue;   // skip valid files
                }
                else    // files with a invalid archiveId are subject to deletion
                {
                    if (System.currentTimeMillis() - ds.getFile(archiveId).lastModified() < minimumAge)
                    {
                        VKCLogManager.debug(this, "Data for archiveId = "+archiveId+" to fresh for deletion!");
                        continue; // skip young files
                    }

                    it.remove();
                    VKCLogManager.infoLog(this, "Data for archiveId = "+archiveId+" deleted!");
                }
            }

            // try to get some memory
            archiveIdsInDB.clear(); archiveIdsInDB = null;
        }
        catch (DBException e)
        {
            VKCLogManager.errorLog(this, "", "Cleaning aborted due to DB-Exception!", e);
        }
        catch (DataStoreException e)
        {
            VKCLogManager.errorLog(this, "", "Cleaning aborted due to DataStoreException!", e);
        }
    }

    /**
     * Retrieves a Set of all ids that are referenced by the VKCDocument table.
     * @return A Set of all ids referenced by a VKCDocument.
     * @throws DBException
     */
    private Set getAllArchiveIds() throws DBException
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        PreparedStatement pStmt2 = null;
        ResultSet rs = null;
        ResultSet rs2 = null;

        Set ids = new HashSet();

        try
        {
            conn = WebShare.database.getConnection();

            // get all archive id's from table Doocument
            pStmt = conn.prepareStatement("select archiveId from Documents where archiveId <> '0'");
            rs = pStmt.executeQuery();

            while (rs.next()) ids.add(rs.getString("archiveId"));

            // get all archive id's from table AdditionalDocumentFormats
            pStmt2 = conn.prepareStatement("select archiveId from AdditionalDocumentFormats where archiveId <> '0'");
            rs2 = pStmt2.executeQuery();

            while (rs2.next()) ids.add(rs2.getString("archiveId"));
            
            return ids;
        }
        catch (Exception e)
        {
            throw new DBException(e);
        }
        finally
        {
            DBHelper.close(rs);
            DBHelper.close(rs2);
            DBHelper.close(pStmt);
            DBHelper.close(pStmt2);
            DBHelper.close(conn);
        }        
    }
    
    /**
     * getMinimumAge
     * This retrieves the minimum age of stored files without a valid archiveId
     * before they may be deleted.
     * @return the minimum age from sysparameter in milliseconds, or the default
     *         minimum age if the sysparameter cannot be retrieved
     */
    public long getMinimumAge()
    {
        int defaultMinAgeMinutes = 30;
        
        try
        {
            return VKCSysParameterSerializer.retrieveIntValue("ARCHIVE", "MinimumAge", defaultMinAgeMinutes) * 60 * 1000L;
        }
        catch (DBException e)
        {
            VKCLogManager.errorLog(this, "", "Error while retrieving sysparameter: [ARCHIVE] MinimumAge", e);
            return defaultMinAgeMinutes * 60 * 1000L;
        }
    }

    public long getCleaningPeriod()
    {
        int defaultPeriodDays = 7;
        
        try
        {
            return VKCSysParameterSerializer.retrieveIntValue("ARCHIVE", "CleaningPeriod", defaultPeriodDays) * 24 * 3600 * 1000L;
        }
        catch (DBException e)
        {
            VKCLogManager.errorLog(this, "", "Error while retrieving sysparameter: [ARCHIVE] CleaningPeriod", e);
            return defaultPeriodDays * 24 * 3600 * 1000L;
        }
    }
}
