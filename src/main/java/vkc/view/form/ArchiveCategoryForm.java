package vkc.view.form;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.exception.DBException;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

/**
 * Form bean used by the Archive Category dialog.
 */
public class ArchiveCategoryForm extends BasicActionForm {
    /*******************************************************
     * PROPERTIES
     *******************************************************/

    private boolean includeVersion = true;
    private boolean recursive = true;
    private boolean virtualDocuments = false;
    private File archiveFile = null;
    private Integer categoryId = null;
    private Integer languageId = null;
    private String fileSize = "";

    // holds the top level category to archive
    private VKCCategory category = null;

    /*******************************************************
     * FORM METHODS
     *******************************************************/

    /**
     * Reset the bean
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);

        includeVersion = true;
        recursive = true;
        virtualDocuments = false;
        archiveFile = null;
        categoryId = null;
        languageId = null;
        fileSize = "";
        category = null;
    }

    /**
     * Checks whether user input is valid:
     * @return ActionErrors that holds errors - if any
     */
    public ActionErrors validate(ActionMapping mapping,
            HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();

        // Set all the checkboxes from the request parameters
        setRecursive(request.getParameter("recursive") != null);
        setIncludeVersion(request.getParameter("includeVersion") != null);
        setVirtualDocuments(request.getParameter("virtualDocuments") != null);

        return errors;
    }

    /*******************************************************
     * SETTER/GETTER
     *******************************************************/

    /**
     * Set the archive file
     * 
     * @param file
     */
    public void setArchiveFile(File file) {
        this.archiveFile = file;
    }

    /**
     * Return the archive file
     */
    public File getArchiveFile() {
        return this.archiveFile;
    }

    /**
     * Returns just the filename for this archive
     * 
     * @return
     */
    public String getArchiveFilename() {
        return getArchiveFile().getName();
    }

    /**
     * Set the filesize
     * 
     * @param sizeStr
     */
    public void setFileSize(String sizeStr) {
        this.fileSize = sizeStr;
    }
    
    /**
     * Returns the filesize
     */
    public String getFileSize() {
        return this.fileSize;
    }
    
    /**
     * Set the value of the category id.
     * 
     * @param id
     */
    public void setCategoryId(Integer id) {
        categoryId = id;
    }
    
    /**
     * Return the value of the category id.
     */
    public Integer getCategoryId() {
        return categoryId;
    }

    /**
     * Set the value of the 'Include Sub-Category' checkbox.
     * 
     * @param bool
     */
    public void setRecursive(boolean bool) {
        recursive = bool;
    }

    /**
     * Return the value of the 'Include Sub-Category' checkbox.
     */
    public boolean getRecursive() {
        return recursive;
    }

    /**
     * Set the value of the 'Include all Previous Versions' checkbox.
     * 
     * @param bool
     */
    public void setIncludeVersion(boolean bool) {
        includeVersion = bool;
    }

    /**
     * Return the value of the 'Include all Previous Versions' checkbox.
     */
    public boolean getIncludeVersion() {
        return includeVersion;
    }

    /**
     * Load the category object from the database.
     */
    public VKCCategory getCategory() throws DBException {
        if (category == null) {
            category = VKCCategorySerializer
                    .retrieveCategory(getCategoryId());
        }
        return category;
    }

    /**
     * returns string to absolute path of archive directory
     */
    public String getArchiveDirectoryPath() {
        return getArchiveDirectory().getAbsolutePath();
    }

    /**
     * returns the configured directory where to place the archive
     * files, if nothing is configured, the default location of
     * /WEB-INF/archives/ is used
     * @return
     */
    public File getArchiveDirectory() {
        File file = null;

        // retrieve the location to put our archive file from sysparameter
        String path = WebShare.getSysParameterValue("ARCHIVECATEGORY",
                "ArchiveCategoryPath", "");

        // if no archive location is given use a subfolder of the web applications
        // base directory
        if (!isEmpty(path)) {
            file = new File(path);
        } else {
            file = new File(WebShare.getWebApplicationDir(), "WEB-INF/archives");
        }

        return file.getAbsoluteFile();
    }

    /**
     * Will create real physical archive if this is set to false
     * @return true if only virtual documents should be created
     */
    public boolean isVirtualDocuments() {
        return virtualDocuments;
    }

    /**
     * Defines whether virtual Documents should be created for category archive
     * or not
     * @param b false to create physical archive file, otherwise true for symbolic links
     */
    public void setVirtualDocuments(boolean b) {
        virtualDocuments = b;
    }

    /**
     * returns the language id, defaulting to the user's language
     * @return Integer
     */
    public Integer getLanguageId() {
        if (languageId == null) {
            languageId = getUser().getLanguage().getLanguageId();
        }
        return languageId;
    }

    /**
     * sets the language id
     * @param integer
     */
    public void setLanguageId(Integer integer) {
        languageId = integer;
    }

    /**
     * @return a list of languages.
     */
    public List getLanguages() {
        return VKCLanguageSerializer.getLanguages();
    }

    /**
     * Returns encoded filename.
     * 
     * @return the base64 encoded canonical path of the archive file
     * @throws IOException if canonical path to file cannot be retrieved
     */
    public String getEncodedArchiveFilename() throws IOException {
        String name = VKCStringUtils.filterUnicodeChars(
                getArchiveFile().getCanonicalPath());
        return VKCStringUtils.base64Encode(name);
    }

}
