package vkc.server.archive;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * StoreKeeper
 * A StoreKeeper cares about storing and deleting data 
 * identified by an unique id, and also finding
 * byte streams with a given id. It allows iteration over 
 * the available list of ids.  
 */
public interface StoreKeeper
{
    void setStorageDir(File storageDir);
    
    /**
     * StoreKeepers have to check, if they
     * are configured correctly. The interface
     * gives them hereby the opportunity to
     * throw an IOException, if they are not.
     * @throws IOException
     */
    void init() throws IOException;
    
    /**
     * insert
     * Stores some data by an id.
     * @param data the data to ve stored
     * @param id the unique identifier 
     * for data and id must be unique
     * @throws Exception probably there were problems while saving the data
     */
    void insert(byte[] data, String id) throws Exception;
    
    /**
     * delete
     * Deletes the data identified by id.
     * @param id the unique identifier
     * @throws Exception usually, StoreKeeper were tolerant about
     * wrong calls, but throwing an exception a way is prepared.
     */
    void delete(String id) throws Exception;

    /**
     * search 
     * searches for data identified by an id
     * @param id
     * @return File referencing to a local file, if there exists a file, could 
     *         be a virtual file, if unique, else returns the base directory,
     *         null, if the base directory cannot be determinated.
     * @throws IOException if this StoreKeeper provides access to another
     * dataprovider, IOExceptions could occur.
     */
    File search(String id) throws IOException;
    
    /**
     * getTargetDir
     * would return the local base storage directory.
     * If files could be stored beyond a unique directory, because 
     * there is an id duplication, getTargetDir would return
     * the base folder, where all subfolders exists. If the 
     * folder structure as a whole contains no id duplication,
     * getTargetDir would return the local storage directory, which
     * will be used to store new files.
     * Implements must later secure, that there is no id duplication.
     * @param id 
     * @return the folder file to store files to, if no id
     * collision is detected. Else this method returns the base
     * folder File, which holds all sub folders.
     */
    File getTargetDir(String id);
    
    /**
     * iterator
     * @return an Iterator which iterates all ids, also in the future
     */
    Iterator iterator();
}
