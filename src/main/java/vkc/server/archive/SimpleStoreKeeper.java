/*
 * Stores each id's bytes as a file named by the id, directly inside one storage directory that the
 * constructor or setStorageDir sets and init checks for null. insert and delete each bump a shared
 * modification counter. The id iterator takes one snapshot of the directory listing and of that
 * counter, then yields file names in listing order. Its remove deletes the last returned name
 * through the outer delete.
 */
package vkc.server.archive;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import vkc.misc.VKCLogManager;
import vkc.util.FileUtils;

public class SimpleStoreKeeper implements StoreKeeper
{
	private File storageDir = null;
    
    /**
     * Counts inserts and deletes; iterators compare it with their snapshot but only log a mismatch
     * and keep going.
     */
    private int modCount = 0;
	
    public SimpleStoreKeeper() {  	}
    
    public SimpleStoreKeeper(File storageDir) 
    {
        setStorageDir(storageDir);
    }
	
	public void setStorageDir(File storageDir)
	{
		this.storageDir = storageDir;
	}
	
	public void init() throws IOException
    {
	    if (storageDir == null) throw new IOException("StorageDirUrl not set!");
    }

    public void insert(byte[] data, String id) throws IOException
    {
        FileUtils.saveByteArray(new File(storageDir, id), data, true);
        modCount++;
    }
    
    public void delete(String id) throws IOException
    {
        new File(storageDir, id).delete();
        modCount++;
    }

	public File getTargetDir(String id)
    {
    	return storageDir;
    }
    
    public File search(String id) throws IOException
	{
        File dataFile = new File(storageDir, id);
        
        // When no file exists for the id, the storage directory itself is returned, so a result
        // equal to it means a miss.
        if (dataFile.exists()) return dataFile;
        
		return storageDir;
	}
    
    public Iterator iterator()
    {
        return new IdIterator();
    }
    
    private class IdIterator implements Iterator
    {
        String current = null;
        int expectedModCount;
        int index = 0;
        /**
         * Listing taken once at construction, so later inserts are not seen; stays null when no
         * directory is set or listing fails.
         */
        File[] files = null;
        
        IdIterator()
        {
            expectedModCount = modCount;
            
            if (storageDir != null) files = storageDir.listFiles();
            
            if (files != null && files.length > 0) index = 0;
        }

        public boolean hasNext()
        {
            if (files == null) return false;
            
            if (index < files.length) return true;
            
            return false;
        }

        public Object next()
        {
            if (modCount != expectedModCount)
            {
                VKCLogManager.infoLog(this, "ConcurrentModificationException not thrown.");
            }
            
            if (files != null && index < files.length)
            {
                current = files[index].getName();
                index++;
                return current;
            }
            else
            {
                throw new NoSuchElementException();
            }
        }

        public void remove()
        {
            // Allows one remove per next, because a successful delete clears current.
            if (current == null) throw new IllegalStateException();
            
            if (modCount != expectedModCount)
            {
                VKCLogManager.infoLog(this, "ConcurrentModificationException not thrown.");
            }
            
            try
            {
                delete(current);
                // Resyncs so this iterator's own deletion is not logged as an outside change.
                expectedModCount = modCount;
                current = null;
            }
            catch (IOException e)
            {
                // On failure current stays set, so remove can be called again for the same id.
                VKCLogManager.errorLog(this, "", e.getMessage(), e);
            }
        }
    }
}
