/*
 * Drives a multi-step import of an uploaded zip archive of migration data. unzip copies the upload
 * to a temporary file, writes each .xml entry into the archive directory and reads it with XStream
 * into lists of users, groups, categories, documents and queries, and unpacks nested .zip entries
 * into the same directory. setNames then records the imported user and group names. On each
 * request, validate and synchronizeConflictNames check the replacement names entered for
 * conflicting users and groups against those lists, and send step back to 2 while a clash remains.
 * getNewUserName, getNewGroupName, getPath and sortSet later read this state to pick final names
 * and rebuild category folders and order.
 */
package vkc.administration.form;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.apache.struts.util.LabelValueBean;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCMigrationObjects;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.util.VKCStringUtils;
import vkc.util.ZipUtils;
import vkc.view.WebShare;
import vkc.view.bean.GroupInfo;
import vkc.view.bean.UserInfo;

public final class ImportMaintenanceForm extends SystemMaintenanceForm {

	/**
	 * The step constants are per-instance finals whose values match the step field: it starts at
	 * 1, and synchronizeConflictNames sets it to 2.
	 */
	public final int STEP_PREPARE = 1;

	public final int STEP_SHOWCONFLICTS = 2;

	public final int STEP_IMPORT = 3;

	private FormFile importFile = null;

	private List<VKCUser> importUser = null;

	private List<VKCGroup> importGroups = null;

	private List<VKCCategory> importCategories = null;

	private List<VKCDocument> importDocuments = null;

	private List<VKCSearchQuery> importUserQueries = null;

	/**
	 * Category queries from the archive, stored as delivered by getMigrationCategoryQueries.
	 */
	private HashMap<Integer, VKCSearchQuery> importQueries = null;

	/**
	 * Starts as an empty array so containsImportName can run before any archive is read; setNames
	 * fills it with the login of each imported user.
	 */
	private String[] importUserName = new String[0];

	private String[] importGroupName = new String[0];

	/**
	 * Nothing in this class adds entries here; getPath reads only the values and compares them
	 * with parent ids taken from imported categories.
	 */
	private HashMap categoryIds = new HashMap();

	private HashMap userIds = new HashMap();

	private HashMap groupIds = new HashMap();

	private HashMap documentIds = new HashMap();

	private VKCCategory category = null;

	/**
	 * Reset to 1 on every request by reset, and used by getCategory, getCategoryPath and
	 * getImportCategoryParams.
	 */
	private Integer categoryId = new Integer(1);

	private String conversionResponse = null;

	private boolean selfNameGen = false;

	/**
	 * Holds LabelValueBeans whose label is the name that getNewUserName later looks up, and whose
	 * value is the replacement entered on the form; getUserName grows it for indexed form fields.
	 */
	private List userConflictNames = new ArrayList();

	private List groupConflictNames = new ArrayList();

	private int step = 1;

	private String pathForObjects = "";

	/**
	 * Rebuilt on every validate from both conflict lists, mapping label to chosen name for users
	 * and groups together.
	 */
	private HashMap conflictNames = new HashMap();

	/**
	 * Select options loaded once, in reset; because they are built only while null, they survive
	 * later resets.
	 */
	private List userInfos = null;

	private List groupInfos = null;

	/**
	 * Reset bean properties to their default state, as needed. This method is
	 * called before the properties are repopulated by the controller.
	 * 
	 * @param mapping
	 *            The mapping used to select this instance
	 * @param request
	 *            The servlet request we are processing
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// categoryId returns to 1 on every request, but the user and group option lists below are
		// fetched from the database only the first time.
		super.reset(mapping, request);
		categoryId = new Integer(1);
		if (userInfos == null) {
			userInfos = new ArrayList();
			try {
				Iterator iter = VKCUserSerializer.retrieveUserInfos().iterator();
				LabelValueBean label = null;
				while (iter.hasNext()) {
					UserInfo user = (UserInfo) iter.next();
					label = new LabelValueBean(user.getFullName(), user.getUsername());
					userInfos.add(label);
				}
			}

			catch (DBException e) {
				// A database failure leaves the list empty or partly filled; since it is no longer
				// null, it is not fetched again.
				e.printStackTrace();
			}
			// The import context is selected only on the first reset that builds the user list.
			setSelectedContext("IMPORT");
		}

		if (groupInfos == null) {
			groupInfos = new ArrayList();
			try {
				Iterator iter = VKCGroupSerializer.retrieveGroupInfos().iterator();
				LabelValueBean label = null;
				while (iter.hasNext()) {
					GroupInfo group = (GroupInfo) iter.next();
					// Groups use the name as both label and value, while users show the full name
					// and submit the username.
					label = new LabelValueBean(group.getName(), group.getName());
					groupInfos.add(label);
				}
			}

			catch (DBException e) {
				e.printStackTrace();
			}
		}
	}

	public ImportMaintenanceForm() {
	}

	/**
	 * Validate form.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();

		// The file checks run only for the import button on step 1; a new upload also clears the
		// replacement names entered for an earlier archive.
		if (getStep() == 1 && ((request.getParameter("action.import")) != null)) {
			// a new import: the names of an earlier one are not asked for again
			userConflictNames.clear();
			groupConflictNames.clear();
			if ((getImportFile() != null) && (getImportFile().getFileName() != null)
					&& (StringUtils.normalize(getImportFile().getFileName()).length() != 0)) {
				// The suffix test is case-sensitive, so a file named DATA.ZIP is rejected with the
				// same error as a non-zip file.
				if (!((importFile.getFileName()).endsWith("zip"))) {
					errors.add("file", new ActionError("error.document.file.false"));
				}
			} else {
				errors.add("file", new ActionError("error.document.no.file"));
			}
		}

		// Runs at every step, so name clashes are reported whatever the request, not only on the
		// conflict page.
		errors = synchronizeConflictNames(errors);

		return errors;
	}

	/**
	 * Collects into one comma-separated string each replacement name that still clashes. A name
	 * clashes when it differs from its label yet equals another imported name, or when an earlier
	 * row, user or group, already chose it. Example: rows anna→bob and carl→bob yield "bob" from
	 * the second row. A row anna→anna is not flagged by the first test even though anna is
	 * imported.
	 */
	private ActionErrors synchronizeConflictNames(ActionErrors errors) {
		conflictNames = new HashMap();
		LabelValueBean conflictName = null;
		String conflict = "";
		if ((userConflictNames != null) && (userConflictNames.size() > 0)) {
			Iterator iter = getUserConflictNames().iterator();
			while (iter.hasNext()) {
				conflictName = (LabelValueBean) iter.next();

				if ((getImportUserName() != null) && (containsImportName(getImportUserName(), conflictName.getValue()))
						&& !(conflictName.getValue()).equals(conflictName.getLabel())) {
					// Avoids listing a name twice by searching the joined string, so a name that
					// is part of one already listed, such as bo after bob, is not added.
					if (conflict.indexOf(conflictName.getValue()) == -1) {
						if (conflict.equals("")) {
							conflict = conflict + conflictName.getValue();
						} else {
							conflict = conflict + ", " + conflictName.getValue();
						}
					}
				}
				// Rows with an empty value, including the padding rows added by getUserName, are
				// neither mapped nor flagged.
				if (!(conflictName.getValue()).equals("")) {
					if (!conflictNames.containsValue(conflictName.getValue())) {
						// containsValue looks across user and group entries alike, so a group
						// given the same new name as a user is also reported.
						conflictNames.put(conflictName.getLabel(), conflictName.getValue());
					} else {
						if (conflict.indexOf(conflictName.getValue()) == -1) {
							if (conflict.equals(""))
								conflict = conflict + conflictName.getValue();
							else
								conflict = conflict + ", " + conflictName.getValue();
						}
					}
				}
			}
		}

		if ((groupConflictNames != null) && (groupConflictNames.size() > 0)) {
			Iterator iter = getGroupConflictNames().iterator();
			while (iter.hasNext()) {
				conflictName = (LabelValueBean) iter.next();

				if ((getImportGroupName() != null)
						&& (containsImportName(getImportGroupName(), conflictName.getValue()))
						&& !(conflictName.getValue()).equals(conflictName.getLabel())) {
					if (conflict.indexOf(conflictName.getValue()) == -1) {
						if (conflict.equals("")) {
							conflict = conflict + conflictName.getValue();
						} else {
							conflict = conflict + ", " + conflictName.getValue();
						}
					}
				}
				if (!(conflictName.getValue()).equals("")) {
					if (!conflictNames.containsValue(conflictName.getValue())) {
						conflictNames.put(conflictName.getLabel(), conflictName.getValue());
					} else {
						if (conflict.indexOf(conflictName.getValue()) == -1) {
							if (conflict.equals(""))
								conflict = conflict + conflictName.getValue();
							else
								conflict = conflict + ", " + conflictName.getValue();
						}
					}
				}
			}
		}

		// All clashes become one error keyed by the joined names, and step 2 makes the conflict
		// page show again.
		if (!conflict.equals("")) {
			errors.add(conflict, new ActionError("error.username_in_use", conflict));
			step = 2;
		}

		return errors;
	}

	/**
	 * @return Returns the importCategories.
	 */
	public List getImportCategories() {
		return importCategories;
	}

	/**
	 * @param importCategories
	 *            The importCategories to set.
	 */
	public void setImportCategories(List importCategories) {
		this.importCategories = importCategories;
	}

	/**
	 * @return Returns the importGroups.
	 */
	public List getImportGroups() {
		return importGroups;
	}

	/**
	 * @param importGroups
	 *            The importGroups to set.
	 */
	public void setImportGroups(List importGroups) {
		this.importGroups = importGroups;
	}

	/**
	 * @return Returns the importUser.
	 */
	public List getImportUser() {
		return importUser;
	}

	/**
	 * @param importUser
	 *            The importUser to set.
	 */
	public void setImportUser(List importUser) {
		this.importUser = importUser;
	}

	/**
	 * @return Returns the FormFile.
	 */
	public FormFile getImportFile() {
		return importFile;
	}

	/**
	 * @param importFile
	 *            The FormFile to set.
	 */
	public void setImportFile(FormFile importFile) {
		this.importFile = importFile;
	}

	public String getArchiveDirectoryPath() {
		return getArchiveDirectory().getAbsolutePath();
	}

	/**
	 * A configured archive path takes precedence; an empty one falls back to WEB-INF/archives
	 * under the web application directory. The result is always absolute.
	 */
	public File getArchiveDirectory() {
		File file = null;
		String path = WebShare.getSysParameterValue("ARCHIVECATEGORY", "ArchiveCategoryPath", "");
		if (!isEmpty(path)) {
			file = new File(path);
		} else {
			file = new File(WebShare.getWebApplicationDir(), "WEB-INF/archives");
		}

		return file.getAbsoluteFile();
	}

	/**
	 * @return Returns the categoryIds.
	 */
	public HashMap getCategoryIds() {
		return categoryIds;
	}

	/**
	 * @param categoryIds
	 *            The categoryIds to set.
	 */
	public void setCategoryIds(HashMap categoryIds) {
		this.categoryIds = categoryIds;
	}

	/**
	 * @return Returns the groupIds.
	 */
	public HashMap getGroupIds() {
		return groupIds;
	}

	/**
	 * @param groupIds
	 *            The groupIds to set.
	 */
	public void setGroupIds(HashMap groupIds) {
		this.groupIds = groupIds;
	}

	/**
	 * @return Returns the userIds.
	 */
	public HashMap getUserIds() {
		return userIds;
	}

	/**
	 * @param userIds
	 *            The userIds to set.
	 */
	public void setUserIds(HashMap userIds) {
		this.userIds = userIds;
	}

	/**
	 * @return Returns the category.
	 */
	public VKCCategory getCategory() {
		// Loaded lazily for the current categoryId; after a database error it stays null, so the
		// next call tries again.
		if (category == null) {
			try {
				setCategory(VKCCategorySerializer.retrieveCategory(getCategoryId()));
			} catch (DBException e) {
				e.printStackTrace();
			}
		}
		return category;
	}

	/**
	 * @param category
	 *            The category to set.
	 */
	public void setCategory(VKCCategory category) {
		this.category = category;
	}

	/**
	 * Never throws: a database error or a missing path yields the localized home-category error
	 * message instead of a path.
	 */
	public String getCategoryPath() {
		VKCCategoryAbsPath cap = null;
		Integer categoryId = null;
		categoryId = new Integer(getCategoryId().intValue());

		try {
			cap = VKCCategorySerializer.getCategoryAbsPath(categoryId);
		} catch (DBException e) {
			cap = null;
		}
		if (cap == null) {
			return getResources().getMessage(getLocale(), "vkc.profile.error.homecategory");
		}

		return cap.getAbsolutePathString();
	}

	public HashMap getImportCategoryParams() {
		HashMap params = new HashMap();
		params.put("categoryId", getCategoryId());
		return params;
	}

	/**
	 * @return Returns the categoryId.
	 */
	public Integer getCategoryId() {
		return categoryId;
	}

	/**
	 * @param id
	 *            The categoryId to set.
	 */
	public void setCategoryId(Integer id) {
		categoryId = id;
	}

	/**
	 * @return Returns the documentIds.
	 */
	public HashMap getDocumentIds() {
		return documentIds;
	}

	/**
	 * @param documentIds
	 *            The documentIds to set.
	 */
	public void setDocumentIds(HashMap documentIds) {
		this.documentIds = documentIds;
	}

	/**
	 * Walks from catId up through the imported categories, putting each cleaned and entity-decoded
	 * name in front of the path, and stops once the parent id is not among the categoryIds values.
	 * Example: category 5 "Docs" with parent 3 "Root", whose parent is 1, and values holding 3 but
	 * not 1: the path becomes /Docs, then /Root/Docs, and the archive directory is put before it.
	 */
	public String getPath(int catId) throws DBException {
		String path = "";

		VKCCategory catTemp = null;
		Iterator iterCat = null;
		Integer tempId = new Integer(catId);

		do {
			iterCat = getImportCategories().iterator();
			while (iterCat.hasNext()) {
				catTemp = (VKCCategory) iterCat.next();
				if (catTemp.getCategoryId().intValue() == tempId.intValue()) {
					tempId = catTemp.getParentCategoryId();
					// Update the path
					String pathName = (String) docName2PathName(VKCStringUtils.decodeXmlEntities(catTemp.getName()));
					// Prepended because the walk runs from the leaf upward to the root.
					path = File.separator + pathName + path;
					break;
				}
			}
		}
		// Continue while the parent id is one of the values in categoryIds
		while (getCategoryIds().containsValue(tempId));

		// The do-while makes at least one pass, so catId itself is looked up without being checked
		// against categoryIds.
		return getArchiveDirectoryPath() + path;

	}

	/**
	 * Replaces each character not allowed in file names on common systems, and each control
	 * character below 32, with an underscore, then trims. Example: "a/b:c " becomes "a_b_c". Since
	 * control characters are already replaced, trim removes only spaces.
	 */
	public String docName2PathName(String docName) {
		char[] result = docName.toCharArray();
		for (int i = (result.length - 1); i >= 0; i--) {
			switch (result[i]) {
			case '/':
			case '\\':
			case ':':
			case '?':
			case '*':
			case '<':
			case '>':
			case '"':
			case '|':
				result[i] = '_';
				break;
			default:
				if (result[i] < 32) {
					result[i] = '_';
				}
			}
		}
		return new String(result).trim();
	}

	/**
	 * @return Returns the importDocuments.
	 */
	public List getImportDocuments() {
		return importDocuments;
	}

	/**
	 * Adds root and then, depth first, each subcategory in the order getSubCategories returns, so
	 * a parent always precedes its children in list. Each subcategory id must be present in
	 * importCategories; otherwise getImportedCategory returns null and the recursion fails on it.
	 */
	public void sortSet(VKCCategory root, ArrayList list) {

		list.add(root);

		Iterator iter = root.getSubCategories().iterator();

		while (iter.hasNext()) {
			sortSet(getImportedCategory(((VKCSubCategory) iter.next()).getSubCategoryId()), list);
		}
	}

	/**
	 * A linear search comparing int values; returns null when no imported category has the id.
	 */
	private VKCCategory getImportedCategory(Integer subCategoryId) {
		Iterator iter = getImportCategories().iterator();
		VKCCategory cat = null;
		while (iter.hasNext()) {
			cat = (VKCCategory) iter.next();
			if (cat.getCategoryId().intValue() == subCategoryId.intValue()) {
				return cat;
			}
		}
		return null;
	}

	/**
	 * @param importDocuments
	 *            The importDocuments to set.
	 */
	public void setImportDocuments(List importDocuments) {
		this.importDocuments = importDocuments;
	}

	/**
	 * @return the conversionResponse
	 */
	public String getConversionResponse() {
		return conversionResponse;
	}

	/**
	 * @param conversionResponse
	 *            the conversionResponse to set
	 */
	public void setConversionResponse(String conversionResponse) {
		this.conversionResponse = conversionResponse;
	}

	/**
	 * @return true if new Name is genarated by Import
	 */
	public boolean isSelfNameGen() {
		return selfNameGen;
	}

	/**
	 * @param selfNameGen
	 *            information if new Name is genarated by Import
	 */
	public void setSelfNameGen(boolean selfNameGen) {
		this.selfNameGen = selfNameGen;
	}

	public List getGroupConflictNames() {
		return groupConflictNames;
	}

	public void setGroupConflictNames(List groupNames) {
		this.groupConflictNames = groupNames;
	}

	public List getUserConflictNames() {
		return userConflictNames;
	}

	public void setUserConflictNames(List userNames) {
		this.userConflictNames = userNames;
	}

	/**
	 * Errors for bad entries are collected while processing continues, so a single call can report
	 * several problems and still load the data from valid entries.
	 */
	public ActionErrors unzip() {
		ActionErrors errors = new ActionErrors();

		ZipFile importFile = null;
		File importInput = null;
		File documents = null;
		FileOutputStream fos = null;
		OutputStream importOutput = null;		
		InputStream importInputStream = null;
		BufferedInputStream bis = null;
		int bytesIn = 0;
		byte[] readBuffer = null;		
		byte[] buffer = null;
		File targetDirectory = getArchiveDirectory();

		try {
			importInputStream = (getImportFile()).getInputStream();
			// ZipFile needs a real file, so the upload is first copied to a file named Import in
			// the process working directory; finally deletes it.
			importInput = new File("Import");
			importOutput = new FileOutputStream(importInput);

			// mkdirs also creates any missing parent directories.
			if (!targetDirectory.exists()) {
				targetDirectory.mkdirs();
				targetDirectory.mkdir();
			}

			buffer = new byte[65535];
			int nbytes = 0;

			while ((nbytes = importInputStream.read(buffer)) != -1) {
				importOutput.write(buffer, 0, nbytes);
			}
			importOutput.close();
			importInputStream.close();

			importFile = new ZipFile(importInput);
			Enumeration e = importFile.entries();

			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();

				// Unzip the Definition File
				if ((entry.getName()).endsWith(".xml")) {

					File objects = new File(targetDirectory, entry.getName());
					// Canonical comparison rejects an entry whose name resolves outside the
					// target, such as ../x.xml, and processing moves on to the next entry.
					if (!isInsideDirectory(targetDirectory, objects)) {
						errors.add("file", new ActionError("error.document.file.false"));
						continue;
					}
					fos = new FileOutputStream(objects);
					bis = new BufferedInputStream(importFile.getInputStream(entry));
					bytesIn = 0;
					readBuffer = new byte[4000];
					while ((bytesIn = bis.read(readBuffer)) != -1) {
						fos.write(readBuffer, 0, bytesIn);
					}
					fos.close();
					bis.close();

					setPathForObjects(objects.getCanonicalPath());
					// A fresh stream is opened because copying the entry used up the first one.
					bis = new BufferedInputStream(importFile.getInputStream(entry));
					XStream xstream = new XStream();
					// Default XStream security plus a wildcard limits deserialization to types in
					// the vkc package tree.
					XStream.setupDefaultSecurity(xstream);
					xstream.allowTypesByWildcard(new String[] { "vkc.**" });

					VKCMigrationObjects importObjects = (VKCMigrationObjects) xstream.fromXML(bis);
					setImportCategories(importObjects.getMigrationCategories());
					setImportDocuments(importObjects.getMigrationDocuments());
					setImportGroups(importObjects.getMigrationGroups());
					setImportUser(importObjects.getMigrationUsers());
					setImportQueries(importObjects.getMigrationCategoryQueries());
					setImportUserQueries(importObjects.getMigrationUserQueries());
					bis.close();
				}

				// Unzip the documents archive
				else if ((entry.getName()).endsWith(".zip")) {
					// A nested archive is written relative to the working directory, checked
					// against that directory, and unpacked into the target directory; documents
					// holds it so finally can delete it.
					File documentsFile = new File(entry.getName());
					if (!isInsideDirectory(new File("").getAbsoluteFile(), documentsFile)) {
						errors.add("file", new ActionError("error.document.file.false"));
						continue;
					}
					documents = documentsFile;
					fos = new FileOutputStream(documents);
					readBuffer = new byte[2156];
					bytesIn = 0;
					InputStream fis = importFile.getInputStream(entry);
					while ((bytesIn = fis.read(readBuffer)) != -1) {
						fos.write(readBuffer, 0, bytesIn);
					}
					fis.close();
					fos.flush();
					fos.close();

					ZipUtils.sevenUnZip(documents, targetDirectory);

				} else {
					// Any other entry, including directory entries ending in a slash, adds an
					// error without stopping the loop.
					errors.add("file", new ActionError("error.document.file.false"));
				}
			}

			importFile.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (importInput != null) {
				importInput.delete();
			}
			if (documents != null) {
				documents.delete();
			}
		}
		// setNames needs both lists; a missing definition file or a failed parse leaves them null.
		if (getImportUser() != null && getImportGroups() != null) {
			setNames();
		} else {
			errors.add("file", new ActionError("error.document.file.false"));
		}
		return errors;
	}

	/**
	 * Canonical paths resolve .. and symbolic links. Adding the separator stops a sibling sharing
	 * a prefix from passing: /a/archives2/x does not start with /a/archives/.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String basePath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Copies each imported user's login and each group name into arrays in list order, for
	 * containsImportName in validation and name generation.
	 */
	private void setNames() {
		String[] names = new String[getImportUser().size()];
		Iterator iterUser = getImportUser().iterator();
		VKCUser user = null;
		int i = 0;
		while (iterUser.hasNext()) {
			user = (VKCUser) iterUser.next();
			names[i] = user.getUser();
			i++;
		}
		setImportUserName(names);

		String[] namesGroup = new String[getImportGroups().size()];
		Iterator iterGroup = getImportGroups().iterator();
		VKCGroup group = null;
		i = 0;
		while (iterGroup.hasNext()) {
			group = (VKCGroup) iterGroup.next();
			namesGroup[i] = group.getName();
			i++;

		}
		setImportGroupName(namesGroup);

	}

	/**
	 * @return Returns the step.
	 */
	public int getStep() {
		return step;
	}

	/**
	 * @param step
	 *            the step to set
	 */
	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * @return path for folder with Migrationobject
	 */
	public String getPathForObjects() {
		return pathForObjects;
	}

	/**
	 * @param pfadForObjects
	 */
	public void setPathForObjects(String pfadForObjects) {
		this.pathForObjects = pfadForObjects;
	}

	/**
	 * Struts fills indexed fields such as userName[2] on a new form, so the list is padded with
	 * empty beans up to index. Example: index 2 with an empty list adds three beans.
	 */
	public LabelValueBean getUserName(int index) {
		if (index >= userConflictNames.size()) {
			for (int i = userConflictNames.size(); i <= index; i++) {
				userConflictNames.add(new LabelValueBean("", ""));
			}
		}
		return (LabelValueBean) userConflictNames.get(index);
	}

	public LabelValueBean getGroupName(int index) {
		if (index >= groupConflictNames.size()) {
			for (int i = groupConflictNames.size(); i <= index; i++) {
				groupConflictNames.add(new LabelValueBean("", ""));
			}
		}
		return (LabelValueBean) groupConflictNames.get(index);
	}

	/**
	 * A replacement chosen on the form wins. Otherwise _mig is appended until the name is free in
	 * the database and among imported users: anna becomes anna_mig, or anna_mig_mig if that is
	 * taken too. On a database error the name with the suffixes added so far is returned.
	 */
	public String getNewUserName(String name) {
		if (conflictNames.containsKey(name)) {
			return (String) conflictNames.get(name);
		}
		try {
			name = name + "_mig";
			while (VKCUserSerializer.isUserExistent(name) || containsImportName(getImportUserName(), name)) {
				name = name + "_mig";
			}
			return name;
		} catch (DBException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Same rule as getNewUserName, checked against existing groups and imported group names.
	 */
	public String getNewGroupName(String name) {
		if (conflictNames.containsKey(name)) {
			return (String) conflictNames.get(name);
		}
		try {
			name = name + "_mig";
			while (VKCGroupSerializer.isGroupExistent(name) || containsImportName(getImportGroupName(), name)) {
				name = name + "_mig";
			}
			return name;
		} catch (DBException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * @return the conflictNames
	 */
	public HashMap getConflictNames() {
		return conflictNames;
	}

	/**
	 * Compares with equals on Integer ids, returns null when none match, and needs importGroups to
	 * be loaded.
	 */
	public VKCGroup getGroup(Integer id) {
		Iterator iter = getImportGroups().iterator();
		VKCGroup group = null;
		while (iter.hasNext()) {
			group = (VKCGroup) iter.next();
			if (group.getGroupId().equals(id)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * @return the userInfos
	 */
	public List getUserInfos() {
		return userInfos;
	}

	/**
	 * @param userInfos
	 *            the userInfos to set
	 */
	public void setUserInfos(List userInfos) {
		this.userInfos = userInfos;
	}

	/**
	 * @return the groupInfos
	 */
	public List getGroupInfos() {
		return groupInfos;
	}

	/**
	 * @param groupInfos
	 *            the groupInfos to set
	 */
	public void setGroupInfos(List groupInfos) {
		this.groupInfos = groupInfos;
	}

	/**
	 * @return the importGroupName
	 */
	public String[] getImportGroupName() {
		return importGroupName;
	}

	/**
	 * @param importGroupName
	 *            the importGroupName to set
	 */
	public void setImportGroupName(String[] importGroupName) {
		this.importGroupName = importGroupName;
	}

	/**
	 * @return the importUserName
	 */
	public String[] getImportUserName() {
		return importUserName;
	}

	/**
	 * @param importUserName
	 *            the importUserName to set
	 */
	public void setImportUserName(String[] importUserName) {
		this.importUserName = importUserName;
	}

	/**
	 * check if a specific name is in the import names array
	 * 
	 * @param importNames
	 *            - all names that will be imported
	 * @param name
	 *            - name
	 * @return true if name is in the array else false
	 */
	public boolean containsImportName(String[] importNames, String name) {
		// Null entries are skipped, so a name is never matched against an empty array slot.
		if (importNames.length == 0)
			return false;
		for (int i = 0; i < importNames.length; i++)
			if (importNames[i] != null && importNames[i].equals(name))
				return true;
		return false;
	}

	/**
	 * add a name to the import name array
	 * 
	 * @param importNames
	 *            - all names that will be imported
	 */
	public void addImportName(String[] importNames, String name) {
		List addedImportNames = new ArrayList(Arrays.asList(importNames));
		addedImportNames.add(name);
		importNames = (String[]) addedImportNames.toArray(new String[addedImportNames.size()]);
	}

	/**
	 * @param migrationQueries
	 *            the migrationQueries to set
	 */
	public void setImportQueries(HashMap<Integer, VKCSearchQuery> migrationQueries) {
		importQueries = migrationQueries;
	}

	/**
	 * @return the migrationQueries
	 */
	public HashMap<Integer, VKCSearchQuery> getImportQueries() {
		return importQueries;
	}

	public List<VKCSearchQuery> getImportUserQueries() {
		return importUserQueries;
	}

	public void setImportUserQueries(List<VKCSearchQuery> importUserQueries) {
		this.importUserQueries = importUserQueries;
	}
}
