/*
 * Collects everything needed to export one category for a Struts maintenance screen: the category
 * and, if wanted, its subcategories, the groups and users named in their access lists, saved
 * search queries, and documents with optional version history. reset must run before
 * setAllExportObjects, because it creates the collections that the gathering methods only ever
 * append to. setAllExportObjects gathers categories first, then access-list principals, then
 * documents. The document pass reads exportUserIds to flag publishers who are not part of the
 * export. The target file is either set directly or resolved from a path that must lie inside the
 * archive directory.
 */
package vkc.administration.form;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCUserRegSearchQuerySerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.security.VKCAcl;
import vkc.util.VKCCategoryAbsPath;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

public final class ExportMaintenanceForm extends SystemMaintenanceForm {

    public final String CONTEXT_DOCUMENTS = "Documents";
    public final String CONTEXT_CATEGORIES = "Categories";
    public final String CONTEXT_USERS = "Users";
    public final String CONTEXT_GROUPS = "Groups";
    public final String CONTEXT_END = "EndOfExport";
    public final int BLOCKSIZE = 8192;
    public final int BUFFER = BLOCKSIZE;

    /**
     * When true, a document whose version number is above 1 is exported as every one of its
     * versions rather than only the current one.
     */
    private boolean includeVersion = true;
    /**
     * When true, setAllExportCategories descends into subcategories; when false only the chosen
     * category is collected.
     */
    private boolean recursive = true;
    
    private boolean virtualDocuments = false;
    
    /**
     * A file set directly takes precedence over exportFilePath in getExportFile.
     */
    private File exportFile=null;
    private String  exportFilePath="";
    /**
     * Defaults to category 1, and reset restores that default.
     */
    private Integer categoryId = new Integer(1);
    /**
     * Null means getLanguageId falls back to the current user's language on first read.
     */
    private Integer languageId = null;
    private String fileSize = "";

    /**
     * Caches the lookup of categoryId; it is cleared only by reset, not by setCategoryId.
     */
    private VKCCategory category = null;

    /**
     * Caches getCategories; it stays null after a failed lookup, so the next call retries.
     */
    private List categories = null;
    private List<VKCCategory> exportCategories = null;
    private List<VKCUser> exportUsers = null;
    private List<VKCGroup> exportGroups = null; 
    private List<VKCDocument> exportdocuments = null;
    /**
     * Category search queries keyed by category id; only non-null, non-empty queries are stored.
     */
    private HashMap<Integer ,VKCSearchQuery> exportQueries = null;

    private List<VKCSearchQuery> exportUserQueries = null;
    
    
    /**
     * These id sets stop a group or user from being fetched and listed twice when several access
     * lists name it. exportUserIds is also read by the document pass.
     */
    private Set exportGroupIds = null;
    private Set exportUserIds = null;
    

    /**
     * Reset bean properties to their default state, as needed.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // The gather methods only add to these collections, so a fresh set per export keeps a
        // second run on the same bean from duplicating entries. exportFilePath, languageId and the
        // three boolean options are not touched here and keep their values.
        super.reset(mapping, request);
        exportGroupIds= new HashSet();
        exportUserIds = new HashSet();
        exportCategories = new ArrayList<VKCCategory>();
        exportUsers = new ArrayList<VKCUser>();
        exportGroups= new ArrayList<VKCGroup>();
        exportdocuments = new ArrayList<VKCDocument>();
        exportQueries = new HashMap<Integer, VKCSearchQuery>();
        exportUserQueries = new ArrayList<VKCSearchQuery>();
        this.exportFile=null;
        categoryId = new Integer(1);
        this.fileSize="";
        category = null;
        categories = null;
    }

    @Override
    public ActionErrors validate(ActionMapping mapping,
            HttpServletRequest request) {
        // No checks are made, so validation always passes with an empty error list.
        ActionErrors errors = new ActionErrors();

        return errors;
    }

    public void setExportFile(File  myFile) {
        exportFile=myFile;
    }

    public File  getExportFile() {
        // An explicitly set file wins. Otherwise a non-empty path is resolved against the archive
        // directory. With no file and an empty path the result is null.
        if( this.exportFile==null && !this.getExportFilePath().equals("")){
            return resolveArchiveFile(this.getExportFilePath());
        }
        else{
            return this.exportFile;
        }
    }
    
    /**
     * Returns the file only when its canonical path lies strictly below the canonical archive
     * directory, otherwise null. For a base of /data/archives, "/data/archives/../x.zip"
     * canonicalizes to /data/x.zip and is rejected. "/data/archivesX/a" also fails, because the
     * separator is appended to the base before the prefix test. An IOException is logged and also
     * yields null.
     */
    private File resolveArchiveFile(String path) {
        File file = new File(path);
        try {
            String basePath = getArchiveDirectory().getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.startsWith(basePath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            VKCLogManager.errorLog(this, "1", "Can't resolve export file!", e);
        }
        return null;
    }

    public void setFileSize(String size){
        this.fileSize=size;
    }
    public String getFileSize(){
        return this.fileSize;
    }

    public void setCategoryId(Integer catId) {
        categoryId = catId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setRecursive(boolean b) {
        recursive = b;
    }

    public boolean getRecursive() {
        return recursive;
    }

    public void setIncludeVersion(boolean b) {
        includeVersion = b;
    }

    public boolean getIncludeVersion() {
        return includeVersion;
    }

    /**
     * Fetched on first use and reused until reset clears it.
     */
    public VKCCategory getCategory() throws DBException {
        if (category == null) {
            category = VKCCategorySerializer
                    .retrieveCategory(this.getCategoryId());
        }
        return category;
    }
    
    public String getArchiveDirectoryPath(){
        return getArchiveDirectory().getAbsolutePath();
    }
    
    /**
     * Uses the ArchiveCategoryPath system parameter when it is non-empty; otherwise
     * WEB-INF/archives under the web application directory. Either way the result is made
     * absolute.
     */
    public File getArchiveDirectory(){
        File file = null;
        String path = WebShare.getSysParameterValue("ARCHIVECATEGORY", "ArchiveCategoryPath", "");
        if(!isEmpty(path)){
            file = new File(path);
        } else {
            file = new File(WebShare.getWebApplicationDir(), "WEB-INF/archives");
        }
        return file.getAbsoluteFile();
    }
    
    public boolean  isVirtualDocuments(){
        return virtualDocuments;
    }
    public void setVirtualDocuments(boolean b){
        this.virtualDocuments = b;
    }

    /**
     * Once set, or once defaulted from the user's language, the value is kept for later calls.
     */
    public Integer getLanguageId(){
        if (this.languageId == null) {
            this.languageId = getUser().getLanguage().getLanguageId();
        }
        return languageId;
    }

    public void setLanguageId(Integer languageId) {
        this.languageId = languageId;
    }

    public List getLanguages() {
        return VKCLanguageSerializer.getLanguages();
    }
    
    
    /**
     * The canonical path of the export file is passed through filterUnicodeChars and then
     * base64-encoded, so it can be carried as a single text token.
     */
    public String getEncodedExportFilename() throws IOException {
        String name = VKCStringUtils.filterUnicodeChars(this.getExportFile()
                .getCanonicalPath());
        return VKCStringUtils.base64Encode(name);
    }
    public  String getExportFilename(){
        return this.getExportFile().getName();
    }

    /**
     * The single "*" query asks for every category the current user can retrieve. A DBException is
     * logged and null is returned.
     */
    public List getCategories() {
        if (categories == null) {
            try {
                String[] queries = new String[1];
                queries[0] = "*";
                categories = VKCCategorySerializer
                        .retrieveCategoriesForUserByQueries(null, getUser(),
                                queries);
            } catch (DBException e) {
                // Logging the error
                VKCLogManager.errorLog(this, "1",
                        "Can't retrieve subcategories!", e);
            }
        }
        return categories;
    }

    /**
     * Builds a one-entry map holding the current category id under the key "categoryId".
     */
    public HashMap getExportCategoryParams() {
        HashMap params = new HashMap();
        params.put("categoryId", getCategoryId());
        return params;
    }

    /**
     * A failed or empty path lookup falls back to the localized vkc.profile.error.homecategory
     * message instead of throwing.
     */
    public String getCategoryPath() {
        VKCCategoryAbsPath cap = null;
        try {
            cap = VKCCategorySerializer.getCategoryAbsPath(this.getCategoryId());
        } catch (DBException e) {
            cap = null;
        }
        if (cap == null) {
            return this.getResources().getMessage(this.getLocale(),
                    "vkc.profile.error.homecategory");
        } else {
            return cap.getAbsolutePathString();
        }
    }

    
    /**
     * For each collected category this stores its non-empty search query and then walks its access
     * list. Group entries (type 2) come first, pulling in each new group and each of its members.
     * Direct user entries (type 1) follow. Each newly added user contributes their saved search
     * queries. A DBException here skips the rest, including the document pass, and the lists keep
     * whatever was gathered so far. Example: if group 7 appears on two categories, it is fetched
     * and listed only once.
     */
    public void setAllExportObjects() {
        try {
              setAllExportCategories(this.getCategory());
              Iterator iter = exportCategories.iterator();
              while(iter.hasNext()){
                  VKCCategory exportCat=(VKCCategory)iter.next();
                  VKCSearchQuery query=VKCCategorySerializer.retrieveSearchQuery(exportCat.getCategoryId());
                  if(query!=null){
                      if(!query.isEmpty()){
                            exportQueries.put(exportCat.getCategoryId(), query);
                      }
                  }
                      
                  VKCAcl acl= exportCat.getAcl();
                  // 2: group entries
                  List groupEntries=acl.getEntriesOfType(2);
                  Iterator iterGroupEntries = groupEntries.iterator();
                  while(iterGroupEntries.hasNext()){
                      VKCAclEntry entryGroup=(VKCAclEntry)iterGroupEntries.next();
                      // The group's members are expanded only on the group's first appearance, so
                      // each member is fetched at most once across all categories.
                      if(!exportGroupIds.contains(entryGroup.getAccessorId())){
                        exportGroupIds.add(entryGroup.getAccessorId());
                        VKCGroup group=VKCGroupSerializer.retrieveGroup(entryGroup.getAccessorId());
                        exportGroups.add(group);
                        Set userIds=group.getGroupUserIds();
                        Iterator iterGroupUser = userIds.iterator();
                        while(iterGroupUser.hasNext()){
                            Integer id=(Integer)iterGroupUser.next();
                            if(!exportUserIds.contains(id)){
                                exportUserIds.add(id);
                                VKCUser groupUser=VKCUserSerializer.retrieveUser(id);
                                // Each saved query is stamped with its owner's user id and kept
                                // only if it is non-empty and not already in the list. A user is
                                // added to exportUsers whether or not they have any queries.
                                HashMap queries = VKCUserRegSearchQuerySerializer.retrieveSearchQueries(groupUser.getUserId());
                                if(queries!=null && !queries.isEmpty()){
                                    if(queries.values().size()>0){
                                        Iterator iterQuery =queries.values().iterator();
                                        while(iterQuery.hasNext()){
                                            query=(VKCSearchQuery) iterQuery.next();
                                            query.setUserId(groupUser.getUserId().intValue());
                                            if(query!=null && !query.isEmpty() && !exportUserQueries.contains(query)){
                                                exportUserQueries.add(query);
                                            }
                                        }
                                     
                                    }
                                }
                                exportUsers.add(groupUser);
                            }
                            
                        }
                        
                    }
                  }
                  // 1: user entries
                  List userEntries=acl.getEntriesOfType(1);
                  Iterator iterUser = userEntries.iterator();
                  while(iterUser.hasNext()){
                      VKCAclEntry userEntry=(VKCAclEntry)iterUser.next();
                      Integer id = userEntry.getAccessorId();
                      if(!exportUserIds.contains(id)){
                          exportUserIds.add(id);
                          VKCUser groupUser=VKCUserSerializer.retrieveUser(id);
                          HashMap queries = VKCUserRegSearchQuerySerializer.retrieveSearchQueries(groupUser.getUserId());
                          if(queries!=null && !queries.isEmpty()){
                              if(queries.values().size()>0){
                                  Iterator iterQuery =queries.values().iterator();
                                  while(iterQuery.hasNext()){
                                      query=(VKCSearchQuery) iterQuery.next();
                                      query.setUserId(groupUser.getUserId().intValue());
                                      if(query!=null && !query.isEmpty() && !exportUserQueries.contains(query)){
                                          exportUserQueries.add(query);
                                      }
                                  }
                               
                              }
                          }
                          exportUsers.add(groupUser);
                      }
                      
                  }
              }
              setAllExportDocuments();
        } catch (DBException e) {
            VKCLogManager.errorLog(this, "1", "Can't retrieve groups and users!",
                    e);
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a depth-first, parent-before-children list of categories. Children are visited in the
     * iteration order of the subcategory id set. A child whose lookup fails is logged, and its
     * siblings are still visited. contains keeps a category listed once even if it is reached
     * twice.
     */
    private void setAllExportCategories(VKCCategory exportCategory) {
            if(!exportCategories.contains(exportCategory)){
                exportCategories.add(exportCategory);
            }
            Set exportCat=recursive ? exportCategory.getSubCategoriesIds() : null;
            if (exportCat!=null && exportCat.size() > 0) {
                Iterator iter = exportCat.iterator();
                while (iter.hasNext()) {
                    try {
                        VKCCategory expCat=VKCCategorySerializer.retrieveCategory((Integer)iter.next());
                        setAllExportCategories(expCat);
                    } catch (DBException e) {
                        VKCLogManager.errorLog(this, "1", "Can't retrieve exportcategory!", e);
                    }
                    
                }
            }
            else{
                return;
            }
            
    }
    
    /**
     * Must run after the access-list pass, because publisher ids are checked against the completed
     * exportUserIds. The added attributes are appended to the document objects themselves.
     */
    private void setAllExportDocuments() {
        Iterator iterCat = exportCategories.iterator();
        while(iterCat.hasNext()){
            VKCCategory exportCategory =(VKCCategory)iterCat.next();
            List documents = exportCategory.getDocuments();
            if (documents!=null && documents.size() > 0) {
                Iterator iter = documents.iterator();
                while (iter.hasNext()) {
                    VKCDocument expDoc=(VKCDocument)iter.next();
                    try{
                       
                    // Example: with includeVersion on and versionNo 3, every version returned by
                    // getAllVersions is exported. Each version is tagged with a CategoryId
                    // attribute holding the current document's category id. With versionNo 1, or
                    // includeVersion off, only the current document goes in.
                    if(includeVersion && expDoc.getVersionNo().intValue()>1){
                        Collection allVersions=expDoc.getAllVersions();
                        Iterator iterVersions=allVersions.iterator();
                        while(iterVersions.hasNext()){
                            VKCDocument expDocVers=(VKCDocument)iterVersions.next();
                           VKCDynaAttribute version=new VKCDynaAttribute();
                           version.setName("CategoryId");
                           version.setValue(expDoc.getCategoryId().toString());
                           expDocVers.getDynaAttributes().add(version);
                           
                           // When the publisher is not among the exported users, their name is
                           // kept in an "Original Publisher" attribute.
                           if(!exportUserIds.contains(expDocVers.getPublisherId())){
                               VKCDynaAttribute alterPublischer= new VKCDynaAttribute();
                               alterPublischer.setName("Original Publisher");
                               alterPublischer.setValue(expDocVers.getPublisherName());
                              
                               expDocVers.getDynaAttributes().add(alterPublischer);
                           }
                           
                            if(!exportdocuments.contains(expDocVers)){
                                 exportdocuments.add(expDocVers);
                             }
                        }
                        
                    }
                    else{
                        if(!exportUserIds.contains(expDoc.getPublisherId())){
                            VKCDynaAttribute alterPublischer= new VKCDynaAttribute();
                            alterPublischer.setName("Original Publisher");
                            alterPublischer.setValue(expDoc.getPublisherName());
                            expDoc.getDynaAttributes().add(alterPublischer);
                        }
                        if(!exportdocuments.contains(expDoc)){
                        exportdocuments.add(expDoc);
                        }
                    }
                    }
                    
                    catch(DBException e) {
                        VKCLogManager.errorLog(this, "1", "Can't retrieve documents!", e);
                    }
                }
            }
        }
    }
    
    /**
     * These getters return the live collections that setAllExportObjects fills, not copies.
     */
    public List getExportCategories(){
        return exportCategories;
    }
    
    public List getExportGroups() {
        return exportGroups;
    }
    
    public List getExportUsers() {
        return exportUsers;
    }

    public List getExportDocuments() {
        return exportdocuments;
    }

    /**
     * The setters replace whole collections; the replacement must be mutable if
     * setAllExportObjects runs afterwards, since it appends to it.
     */
    public void setExportdocuments(List exportdocuments) {
        this.exportdocuments = exportdocuments;
    }

    public String getExportFilePath() {
        return exportFilePath;
    }

    public void setExportFilePath(String exportFilePath) {
        this.exportFilePath = exportFilePath;
    }

    public HashMap<Integer, VKCSearchQuery> getExportQueries() {
        return exportQueries;
    }

    public void setExportQueries(HashMap<Integer, VKCSearchQuery> exportQueries) {
        this.exportQueries = exportQueries;
    }

    public List<VKCSearchQuery> getExportUserQueries() {
        return exportUserQueries;
    }

    public void setExportUserQueries(List<VKCSearchQuery> exportUserQueries) {
        this.exportUserQueries = exportUserQueries;
    }

}
