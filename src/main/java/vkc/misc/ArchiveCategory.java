package vkc.misc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDocumentType;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.server.archive.DataStoreException;
import vkc.util.FileUtils;
import vkc.util.VKCStringUtils;
import vkc.view.bean.ResourceInfo;

/**
 * Writes the documents of a category into a ZIP file, as used by the
 * archive category dialog, the export of the system maintenance and the
 * archiving of projects.
 * <p>
 * Every category is a folder, named after the category. Every document
 * file is stored as it lies in the archive and is named
 * <code>&lt;name&gt;-Version-&lt;versionNo&gt;.&lt;EXTENSION&gt;</code>;
 * this is the layout ImportMaintenanceAction reads back. Notes and links
 * have no file and are left out.
 * <p>
 * An instance holds the state of one run; create a new one for each archive.
 */
public class ArchiveCategory {

    private static final String VERSION_INFIX = "-Version-";

    private ZipOutputStream zipOut = null;
    private Set entryNames = null;
    private Set visitedCategories = null;

    private boolean recursive = true;
    private boolean versions = true;
    private boolean virtualDocs = false;
    private VKCUser user = null;

    public ArchiveCategory() {
    }

    /**
     * Creates the ZIP file of the given category.
     *
     * @param cat the category to archive
     * @param dir the directory the ZIP file is created in
     * @param fileName name of the ZIP file in <code>dir</code>; if null, a
     *        name is made from the category name and the current time
     * @param recursive include the subcategories the user may read
     * @param versions include the older versions of the documents
     * @param virtualDocs include the virtual documents (the results of the
     *        category's search query), in their current version only
     * @param user the user whose read permissions apply
     * @param resources not used
     * @return the created ZIP file
     * @throws IOException if the file cannot be written
     * @throws DBException if categories or documents cannot be read
     */
    public File createZipFile(VKCCategory cat, String dir, String fileName,
            boolean recursive, boolean versions, boolean virtualDocs,
            VKCUser user, ResourceInfo resources) throws IOException, DBException {

        if (cat == null) {
            throw new IllegalArgumentException("no category to archive");
        }
        this.recursive = recursive;
        this.versions = versions;
        this.virtualDocs = virtualDocs;
        this.user = user;
        this.entryNames = new HashSet();
        this.visitedCategories = new HashSet();

        File zipFile = createTargetFile(dir, fileName, cat);
        String rootFolder = folderName(cat) + "/";

        boolean ok = false;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
            addCategory(cat, rootFolder);

            zipOut.close();
            zipOut = null;
            ok = true;
        } finally {
            if (zipOut != null) {
                FileUtils.closeOutputStream(zipOut);
                zipOut = null;
            }
            if (!ok) {
                zipFile.delete();
            }
        }
        return zipFile;
    }

    /**
     * Adds the folder of a category, its documents and - when recursive -
     * the subcategories the user may read.
     */
    private void addCategory(VKCCategory cat, String folder) throws IOException, DBException {
        if (!visitedCategories.add(cat.getCategoryId())) {
            return;
        }
        putDirectory(folder);
        if (!cat.hasPermission(user, 'r')) {
            return;
        }

        Iterator iter = cat.getDocuments().iterator();
        while (iter.hasNext()) {
            addDocument((VKCDocument) iter.next(), folder, versions);
        }

        if (virtualDocs) {
            List virtualDocuments = null;
            try {
                virtualDocuments = cat.getVirtualDocuments(user);
            } catch (DBException e) {
                VKCLogManager.errorLog(this, "1", "Can't retrieve the virtual documents of category "
                        + cat.getCategoryId(), e);
            }
            if (virtualDocuments != null) {
                iter = virtualDocuments.iterator();
                while (iter.hasNext()) {
                    addDocument((VKCDocument) iter.next(), folder, false);
                }
            }
        }

        if (recursive) {
            iter = cat.getSubCategories().iterator();
            while (iter.hasNext()) {
                VKCSubCategory sub = (VKCSubCategory) iter.next();
                VKCCategory subCat = VKCCategorySerializer.retrieveCategory(sub.getSubCategoryId());
                if (subCat != null && subCat.hasPermission(user, 'r')) {
                    addCategory(subCat, folder + folderName(subCat) + "/");
                }
            }
        }
    }

    /**
     * Adds the file of a document and, if wanted, the files of its older
     * versions (found along the predecessor chain).
     */
    private void addDocument(VKCDocument doc, String folder, boolean withVersions)
            throws IOException, DBException {
        if (doc == null) {
            return;
        }
        addFile(doc, folder);
        if (!withVersions) {
            return;
        }
        Set seen = new HashSet();
        seen.add(doc.getDocumentId());
        Integer preDocId = doc.getPreDocId();
        while (preDocId != null && preDocId.intValue() > 0 && seen.add(preDocId)) {
            VKCDocument preDoc = VKCDocumentSerializer.retrieveDocument(preDocId);
            if (preDoc == null) {
                break;
            }
            addFile(preDoc, folder);
            preDocId = preDoc.getPreDocId();
        }
    }

    /**
     * Copies the archived file of one document version into the ZIP file.
     * Documents without a file (notes, links) are skipped; a file missing
     * in the archive is logged.
     */
    private void addFile(VKCDocument doc, String folder) throws IOException {
        VKCDocumentType type = doc.getDocumentType();
        if (type != null && !doc.isFile()) {
            return;
        }
        String entryName = uniqueEntryName(folder, fileName(doc), doc);

        InputStream in = null;
        try {
            if (doc.getArchiveId() == null) {
                throw new DataStoreException("no archive id");
            }
            in = doc.getInputStream();
        } catch (DataStoreException e) {
            VKCLogManager.errorLog(this, "2", "Can't read the file of document "
                    + doc.getDocumentId() + ": " + e.getMessage(), e);
            return;
        }
        try {
            ZipEntry entry = new ZipEntry(entryName);
            if (doc.getPublished() != null) {
                entry.setTime(doc.getPublished().getTime());
            }
            zipOut.putNextEntry(entry);
            FileUtils.write(in, zipOut);
            zipOut.closeEntry();
        } finally {
            FileUtils.closeInputStream(in);
        }
    }

    /**
     * Adds a directory entry once.
     */
    private void putDirectory(String folder) throws IOException {
        if (entryNames.add(folder)) {
            zipOut.putNextEntry(new ZipEntry(folder));
            zipOut.closeEntry();
        }
    }

    /**
     * Name of a document version in the ZIP file, the way
     * ImportMaintenanceAction builds it from the document name, the version
     * number and the extension of the document type.
     */
    private String fileName(VKCDocument doc) {
        String name = pathName(doc.getName());
        if (name.length() == 0) {
            name = "document-" + doc.getDocumentId();
        }
        String version = VERSION_INFIX + doc.getVersionNo();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || name.endsWith(".")) {
            return name + version;
        }
        VKCDocumentType type = doc.getDocumentType();
        String extension = (type != null) ? type.getExtension() : null;
        if (extension == null || extension.equals("?")) {
            // unknown type: keep the extension of the name
            return name.substring(0, dot) + version + name.substring(dot);
        }
        return name.substring(0, dot) + version + "." + extension;
    }

    /**
     * Makes the entry name unique within the ZIP file by adding the
     * document id before the extension, if needed.
     */
    private String uniqueEntryName(String folder, String name, VKCDocument doc) {
        String entryName = folder + name;
        if (!entryNames.contains(entryName)) {
            entryNames.add(entryName);
            return entryName;
        }
        int dot = name.lastIndexOf('.');
        String base = (dot > 0) ? name.substring(0, dot) : name;
        String extension = (dot > 0) ? name.substring(dot) : "";
        entryName = folder + base + " (DID " + doc.getDocumentId() + ")" + extension;
        int counter = 2;
        while (entryNames.contains(entryName)) {
            entryName = folder + base + " (DID " + doc.getDocumentId() + ", " + counter + ")" + extension;
            counter++;
        }
        entryNames.add(entryName);
        return entryName;
    }

    /**
     * The folder name of a category: its name with the XML entities
     * decoded and the characters not allowed in file names replaced.
     */
    private String folderName(VKCCategory cat) {
        String name = pathName(VKCStringUtils.decodeXmlEntities(cat.getName()));
        if (name.length() == 0) {
            name = "category-" + cat.getCategoryId();
        }
        return name;
    }

    /**
     * Replaces the characters not allowed in file names by '_'.
     */
    private static String pathName(String name) {
        if (name == null) {
            return "";
        }
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c < 32 || c == '/' || c == '\\' || c == ':' || c == '?' || c == '*'
                    || c == '<' || c == '>' || c == '"' || c == '|') {
                chars[i] = '_';
            }
        }
        return new String(chars).trim();
    }

    /**
     * The ZIP file to create. Without a given name, the name is made of
     * the category name (ASCII only) and the current time; an existing
     * file of that name is not overwritten.
     */
    private File createTargetFile(String dir, String fileName, VKCCategory cat) {
        File directory = new File(dir);
        if (fileName != null) {
            return new File(directory, fileName);
        }
        char[] chars = VKCStringUtils.decodeXmlEntities(cat.getName() == null ? "" : cat.getName())
                .toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.')) {
                chars[i] = '_';
            }
        }
        String base = cat.getCategoryId() + "_" + new String(chars)
                + new SimpleDateFormat("-yyyy-MM-dd-kk-mm-ss").format(new Date());
        File file = new File(directory, base + ".zip");
        int counter = 1;
        while (file.exists()) {
            file = new File(directory, base + "-" + counter + ".zip");
            counter++;
        }
        return file;
    }
}
