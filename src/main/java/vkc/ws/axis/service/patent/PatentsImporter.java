/*
 * Imports issued patent files from a directory tree into the document store, under a target
 * category's issued category. Each subdirectory of the root is one batch whose MetaData.properties
 * decides whether it is imported and under which slash-separated category path, which is resolved
 * or created below the issued category. Every other file in that batch gets its own new
 * sub-category holding the patent document and a generated text document with the section
 * extracted between the batch's STDT_START and STDT_END markers. The issued category and the admin
 * user, both set in the constructor, are shared by all later calls: new categories copy the issued
 * category's ACL, and admin is recorded as publisher and changer.
 */
package vkc.ws.axis.service.patent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.AclException;
import vkc.exception.ConverterException;
import vkc.exception.DBException;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.server.archive.DataStoreException;
import vkc.util.Options;
import vkc.util.StringUtils;
import vkc.view.WebShare;

public class PatentsImporter {
	
	private File testPatentsDir = null;
	private VKCCategory patentsCategory = null;
	private VKCCategory issuedCategory = null;
	private int maxPatentsPerFile = Integer.MAX_VALUE;
	private VKCUser admin = null;
	
	/**
	 * Validates the directory and category, then loads the issued category and admin user once;
	 * database and ACL failures surface as IllegalArgumentException, so a constructed importer
	 * always has both set.
	 */
	public PatentsImporter(File testPatentsDir, VKCCategory patentsCat) {
        if (testPatentsDir == null)
            throw new IllegalArgumentException("testPatentsDir must not be null!");
		if (!testPatentsDir.exists())
		    throw new IllegalArgumentException(testPatentsDir.getAbsolutePath()+" does not exist!");
		if (!testPatentsDir.isDirectory())
		    throw new IllegalArgumentException(testPatentsDir.getAbsolutePath()+" is not a directory!");
		
		if (patentsCat == null)
			throw new IllegalArgumentException("patentsCategory must not be null!");
		
		try {
			if (!PatentUtils.isCapablePatentCat(patentsCat))
				throw new IllegalArgumentException(patentsCat.getName()+ " is not patentAppCapable!\nit must have the following dynamic Attribute/Value Pair defined: "
				        +"PatentApplicationCapable"+"=true");
			
			this.testPatentsDir = testPatentsDir;
			patentsCategory = patentsCat;
			issuedCategory = PatentUtils.getIssuedCategory(patentsCategory);
			admin = VKCUserSerializer.retrieveUser(VKCUser.ADMIN_USER_ID); // the administrator of the start-up rows (named "admin")
		} catch (DBException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Exception while checking patent-capability");
		} catch (AclException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Exception while checking patent-capability");
		}
	}
	
	public void performImport() throws Exception {
		System.out.println("Performing import from "+testPatentsDir.getAbsolutePath());
		System.out.println("to "+patentsCategory.getAbsPathDescrString());
		
		// Only subdirectories are processed; loose files at the root are ignored, and listFiles
		// gives no guaranteed order.
		File[] patentDirFiles = testPatentsDir.listFiles();
		for (int i=0; i<patentDirFiles.length; i++) {
			File patentCatDir = patentDirFiles[i];
			if (patentCatDir.isDirectory())
				importPatents(patentCatDir);
		}
	}

	public void importPatents(File patentCatDir) throws Exception {
		System.out.println("[INFO] Importing Patents from "+patentCatDir.getAbsolutePath());
		File metaData = new File(patentCatDir, "MetaData.properties");
		if (!metaData.exists()) {
			System.out.println("[SEVERE] "+metaData.getAbsolutePath()+ " does not exist!");
			return;
		}
		
		Properties metaProps = new Properties();
		metaProps.load(new FileInputStream(metaData));
		
		// Batches without VKCState or with any other state are skipped with a message rather than
		// failing the whole import; the comparison ignores case, so "issued" also passes.
		if (metaProps.getProperty("VKCState") == null || !metaProps.getProperty("VKCState").equalsIgnoreCase("ISSUED")) {
		    System.out.println("[SEVERE] "+metaData.getName()+ " does not contain \"VKCState=ISSUED\"!");
			return; // only import patents in state ISSUED!
		}
		if (metaProps.getProperty("VKCCategory") == null) {
			System.out.println("[SEVERE] "+metaData.getName()+ " does not contain \"VKCCategory\"-property!");
			return; // cant find out the category of this patent
		}
		
		// Resolved once per batch, so every patent file in this directory lands under the same
		// category path.
		VKCCategory patentCategoryCat = getPatentCategory(metaProps);

		File[] patentFiles = patentCatDir.listFiles();
		int importedPatentsCount=0;
		for (int i = 0; i < patentFiles.length; i++) {
			File patentFile = patentFiles[i];
			// MetaData.properties and any other .properties file, as well as nested directories,
			// are never treated as patents.
			if (patentFile.isDirectory() || patentFile.getName().endsWith(".properties"))
				continue;
			
			// The limit counts files already imported as well as new ones and ends the whole
			// batch, e.g. with a limit of 2 and files a (already present), b, c: a makes 1, b
			// makes 2, and c returns before any work.
			if (importedPatentsCount >= maxPatentsPerFile)
				return;
			
			try {
				// Matches on the file name without its extension against existing sub-category
				// names, the same name importPatent gives the new category, so a rerun skips
				// patents whose category already exists.
				if (existsPatentDocument(patentCategoryCat, patentFile.getName())) {
					System.out.println("[FINE] Patent "+patentFile.getAbsolutePath()+" already imported!");
					importedPatentsCount++;
					continue;
				}
			    VKCDocument patentDoc = importPatent(patentCategoryCat, patentFile);
			    
			    String sdtSection = PatentUtils.extractStdT(patentDoc, metaProps.getProperty("STDT_START"), metaProps.getProperty("STDT_END"));
			    // Keeps the stored text non-empty; the placeholder records both marker values so
			    // the missing section can be traced back to the batch's properties.
			    if (StringUtils.isEmpty(sdtSection)) {
			        // im not supposed to store an empty document! (just in case)
			        sdtSection="Nichts gefunden für";
			        sdtSection+="\nSTDT_START="+metaProps.getProperty("STDT_START");
			        sdtSection+="\nSTDT_END="+metaProps.getProperty("STDT_END");
			    }
				// The state-of-the-art document shares the patent document's new category and is
				// told apart by its title suffix and the PAStateOfTheArtDoc attribute.
				VKCDocument patentStdTDoc = new VKCDocument();
				patentStdTDoc.setCategoryId(patentDoc.getCategoryId());
				patentStdTDoc.setPublished(new Date());
				patentStdTDoc.setLastAccessed(null);
				patentStdTDoc.setLastAccessorId(null);
				patentStdTDoc.setLastChanged(new Date());
				patentStdTDoc.setLastChangerId(admin.getUserId());
				patentStdTDoc.setPublisherId(admin.getUserId());
				patentStdTDoc.setTitle(patentDoc.getTitle()+":Stand der Technik");
				patentStdTDoc.setName(patentDoc.getTitle()+"_StdT.txt");
			    patentStdTDoc.setArchiveId(WebShare.archive.store(sdtSection.getBytes()));
			    // Size and stored bytes both come from getBytes with the platform default charset,
			    // so they stay consistent with each other.
			    patentStdTDoc.setDocSize(new Long(sdtSection.getBytes().length));
			    patentStdTDoc.setZipped(new Integer(0));
			    patentStdTDoc.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension("TXT"));
				VKCDynaAttribute sdtAttr = new VKCDynaAttribute();
				sdtAttr.setDynaAttrId(new Integer(-1));
				sdtAttr.setName("PAStateOfTheArtDoc");
				sdtAttr.setValue("true");
			    patentStdTDoc.addDynaAttribute(sdtAttr);
				
			    PatentUtils.convertAndSave(patentStdTDoc);
			    
			    
				importedPatentsCount++;
			} catch (FileNotFoundException e) {
				throw new Exception("Import of "+patentFile.getAbsolutePath()+" failed, its category may be incomplete", e);
			} catch (DataStoreException e) {
				throw new Exception("Import of "+patentFile.getAbsolutePath()+" failed, its category may be incomplete", e);
			} catch (DBException e) {
				throw new Exception("Import of "+patentFile.getAbsolutePath()+" failed, its category may be incomplete", e);
			} catch (ConverterException e) {
				throw new Exception("Import of "+patentFile.getAbsolutePath()+" failed, its category may be incomplete", e);
			}
			
			
			
		}
	}
	
	/**
	 * Empty names are treated as not present; otherwise the part before the last dot is compared
	 * exactly, e.g. "EP100.pdf" matches a sub-category named "EP100".
	 */
	private boolean existsPatentDocument(VKCCategory patentCategoryCat, String name) {
	    if (StringUtils.isEmpty(name))
	        return false;
	    Iterator it = patentCategoryCat.getSubCategories().iterator();
	    while (it.hasNext()) {
	        VKCSubCategory subCat = (VKCSubCategory)it.next();
	        if (name.substring(0, name.lastIndexOf('.')).equals(subCat.getName()))
	            return true;
	    }
	    return false;
	}

	/**
	 * Creates and saves the per-patent category first, since the document needs its generated id,
	 * and registers it in the parent's in-memory sub-category list so a later existsPatentDocument
	 * call in the same run sees it.
	 */
	public VKCDocument importPatent(VKCCategory patentCategoryCat, File patentFile) throws DataStoreException, FileNotFoundException, DBException, ConverterException, AclException {
	    System.out.println("[INFO] Importing Patent "+patentFile.getAbsolutePath());
		
		// create category
		VKCCategory newCat = new VKCCategory();
		newCat.setName(patentFile.getName().substring(0, patentFile.getName().lastIndexOf('.')));
		newCat.setParentCategoryId(patentCategoryCat.getCategoryId());
		newCat.setAcl(getAclFromIssuedCategory());
		VKCCategorySerializer.saveCategory(newCat);
		// add the new sub-category to the parent category
		patentCategoryCat.addSubCategory(new VKCSubCategory(newCat.getCategoryId(), newCat.getName()));
		System.out.println("[INFO] "+newCat.getAbsPathDescrString()+" angelegt!");
		
		// create document
		VKCDocument patentDoc = new VKCDocument();
		patentDoc.setCategoryId(newCat.getCategoryId());
		patentDoc.setPublished(new Date());
		patentDoc.setLastAccessed(null);
		patentDoc.setLastAccessorId(null);
		patentDoc.setLastChanged(new Date());
		patentDoc.setLastChangerId(admin.getUserId());
		patentDoc.setPublisherId(admin.getUserId());
		patentDoc.setTitle(patentFile.getName().substring(0, patentFile.getName().lastIndexOf(".")));
		patentDoc.setName(patentFile.getName());
		// The file content goes into the archive and only the returned archive id is kept on the
		// document; the size is taken from the file on disk.
		patentDoc.setArchiveId(WebShare.archive.store(new FileInputStream(patentFile)));
		patentDoc.setDocSize(new Long(patentFile.length()));
		patentDoc.setZipped(new Integer(0));
		// The document type is looked up by the text after the last dot, e.g. "EP100.pdf" gives
		// "pdf".
		patentDoc.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension(patentFile.getName().substring(patentFile.getName().lastIndexOf(".") + 1)));
				
		VKCDynaAttribute status = new VKCDynaAttribute();
		status.setDynaAttrId(new Integer(-1));
		status.setName("PAStatus");
		status.setValue("PAConfirmed");
		patentDoc.addDynaAttribute(status);
		
		VKCDynaAttribute relLit = new VKCDynaAttribute();
		relLit.setDynaAttrId(new Integer(-1));
		relLit.setName("PAPatentRelevantLiterature");
		relLit.setValue("false");
		patentDoc.addDynaAttribute(relLit);
		
		VKCDynaAttribute formalCorrect = new VKCDynaAttribute();
		formalCorrect.setDynaAttrId(new Integer(-1));
		formalCorrect.setName("PAFormalCorrect");
		formalCorrect.setValue("true");
		patentDoc.addDynaAttribute(formalCorrect);
		
		VKCDynaAttribute chosenCategory = new VKCDynaAttribute();
		chosenCategory.setDynaAttrId(new Integer(-1));
		chosenCategory.setName("PAChosenCategory");
		// Records the issued category's id as a string, tying each imported patent to the category
		// it was imported under.
		chosenCategory.setValue(issuedCategory.getCategoryId().toString());
		patentDoc.addDynaAttribute(chosenCategory);
		
		PatentUtils.convertAndSave(patentDoc);
		
		return patentDoc;
	}

	/**
	 * Walks the path from the issued category one segment at a time, e.g. "Chemie/Polymere": an
	 * existing "Chemie" is loaded from the database, and a missing "Polymere" is created beneath
	 * it with the copied ACL.
	 */
	private VKCCategory getPatentCategory(Properties metaProps) throws DBException, AclException {
		String[] cats = metaProps.getProperty("VKCCategory").split("/");
		VKCCategory currentCat = issuedCategory;
		for (int i = 0; i < cats.length; i++) {
			String currentCatname = cats[i];
			boolean found = false;
			Iterator it = currentCat.getSubCategories().iterator();
			while (it.hasNext()) {
				VKCSubCategory subCat = (VKCSubCategory) it.next();
				if (subCat.getName().equals(currentCatname)) {
					currentCat = VKCCategorySerializer.retrieveCategory(subCat.getSubCategoryId());
					found =true;
					// When the final segment already exists it is returned at once, so Keywords
					// are applied only to a final category created in this call.
					if (i == cats.length-1)
						return currentCat;
					else
						break;
				}
			}
			if (!found) {
				VKCCategory newCat = new VKCCategory();
				newCat.setName(currentCatname);
				newCat.setParentCategoryId(currentCat.getCategoryId());
			    newCat.setAcl(getAclFromIssuedCategory());
				if (i==cats.length-1)
					// Keywords are stored in the last created Category
					newCat.setKeywordsByString(metaProps.getProperty("Keywords", ""));
				
				VKCCategorySerializer.saveCategory(newCat);
				// Adding the new entry to the parent's list lets the next segment's lookup and
				// later batches in the same run find it without reloading.
				currentCat.addSubCategory(new VKCSubCategory(newCat.getCategoryId(), newCat.getName()));
				currentCat=newCat;
				System.out.println("[INFO] "+newCat.getAbsPathDescrString()+" angelegt!");
			}
		}
		return currentCat;
	}

	/**
	 * Loads the issued category's ACL, applies owner permissions for the issued category's
	 * creator, and clears the ACL id before returning it for a new category; it is reloaded on
	 * every call, so each new category receives its own object.
	 */
	private VKCAcl getAclFromIssuedCategory() throws DBException, AclException {
		VKCAcl acl = VKCAclSerializer.getAclByCategoryId(issuedCategory.getCategoryId());
		PermissionManager.setCategoryOwnerPermissions(new Integer(1), issuedCategory.getCreatorId(), issuedCategory.getCreatorId(), acl);
		acl.setAclId(null);
		return acl;
	}
	
	/**
	 * The value is compared against a per-directory count, despite the per-file name; main sets it
	 * from the max_patents_per_dir option.
	 */
	public void setMaxPatentsPerFile(int maxPatentsPerFile) {
		this.maxPatentsPerFile = maxPatentsPerFile;
	}
	
	private static void usage() {
		System.out.println("Usage: java "+PatentsImporter.class.getName()+" -patents_dir <dir> -patents_cat_id <categoryID>");
		// Exits with a non-zero status, so main never continues without both required options.
		System.exit(-1);
	}

	public static void main(String[] args) throws Exception {
		Options ops = new Options(args);
		
		if (!ops.has("patents_dir"))
			usage();
		if (!ops.has("patents_cat_id"))
			usage();

	    // The working directory must contain "defaultroot"; initialisation from it must happen
	    // before any serializer or archive access below.
	    File webApplicationDir = new File(new File("."), "defaultroot");
        if (!webApplicationDir.exists())
			throw new Exception("Web Apps dir does not exist: "+webApplicationDir.getAbsolutePath());
		vkc.external.VKCExternalUtils.init(webApplicationDir.getAbsolutePath()); // reads the licence, as WebShare.init needs its parameters

	    File patentsDir = new File(ops.getOption("patents_dir"));
	    // The category id must parse as an integer; a malformed value throws NumberFormatException
	    // before any import work.
	    VKCCategory patentsCat = VKCCategorySerializer.retrieveCategory(new Integer(ops.getOption("patents_cat_id")));
	    
		PatentsImporter importer = new PatentsImporter(patentsDir, patentsCat);

		if (ops.has("max_patents_per_dir"))
			importer.setMaxPatentsPerFile(Integer.parseInt(ops.getOption("max_patents_per_dir")));
		
		importer.performImport();
		// Reached only when the import finishes without throwing; a failed import leaves through
		// the exception instead.
		WebShare.shutdown();
	}
    
}
