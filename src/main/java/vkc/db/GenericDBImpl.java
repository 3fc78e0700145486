package vkc.db;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.commons.dbcp.DriverConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.StackKeyedObjectPoolFactory;

import vkc.db.common.ConversionStatus;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentClassSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentStatusSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.db.serializer.VKCKeywordSerializer;
import vkc.db.serializer.VKCLanguagePackSerializer;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCTemplateSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.AclException;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.entities.VKCProject;
import vkc.procoba.project.entities.VKCProjectSubfolder;
import vkc.search.Search;
import vkc.security.PermissionManager;
import vkc.server.archive.DataStoreException;
import vkc.util.CategoryUtils;
import vkc.util.DocumentUtils;
import vkc.util.ProjectUtils;
import vkc.util.sort.DocumentSortFactory;
import vkc.util.treeview.TreeView;
import vkc.util.treeview.TreeViewItem;
import vkc.util.treeview.TreeViewManager;
import vkc.view.WebShare;
import vkc.view.bean.UserInfo;
import vkc.view.bean.VKCQuotaInfo;

/**
 * Implementation of the VKCDatabase-Interface that uses a generic
 * Jdbc-Connection to connect to the database. <br>
 * @see VKCDatabase
 */
public class GenericDBImpl implements VKCDatabase {
	/**
	 * This long value represents a point in time of the last
	 * change of the structure of the categories (used by the
	 * treeview)
	 */
	private static long structureChangedAt = 0;
	private static GenericDBImpl instance = null;

	private static GenericObjectPool genericPool = null;
	private DataSource dataSource = null;
	private String dbUrl = null;
	private String driverClass = null;

	private GenericDBImpl(Properties p) throws Exception {
		this.dbUrl = p.getProperty("vkc.db.url");
		this.driverClass = p.getProperty("vkc.db.driver_class");

		WebShare.database = this;
		this.dataSource = buildDataSource(p);

		// init serializers
		VKCDocumentTypeSerializer.initDocumentTypes();
		VKCDocumentClassSerializer.initDocumentClasses();
		VKCDocumentStatusSerializer.initDocumentStati();
		VKCLanguagePackSerializer.initLanguagePacks();
		VKCLanguageSerializer.initLanguages();
		VKCTemplateSerializer.initTemplates();
	} // GenericDBImpl.constructor()

	public synchronized static VKCDatabase getInstance(Properties p) throws DBException {
		if (instance != null)
			return instance;
		else {
			try {
				instance = new GenericDBImpl(p);
			}
			catch (Exception exc) {
				VKCLogManager.errorLog(GenericDBImpl.class, "1", "Database implementation could not be instantiated!", exc);
				throw new DBException(exc);
			}
		}

		return instance;
	} // GenericDBImpl.getInstance()

	/**
	 * Build a <tt>DataSource<tt> using the properties that are passed.
	 * <table>
	 * <tr><td><tt>vkc.db.driver_class</tt></td><td></td></tr>
	 * <tr><td><tt>vkc.db.url</tt></td><td>e.g. jdbc:mysql://localhost/VKC</td></tr>
	 * <tr><td><tt>vkc.db.username</tt></td><td></td></tr>
	 * <tr><td><tt>vkc.db.password</tt></td><td></td></tr>
	 * <tr><td><tt>vkc.db.pool.validationQuery</tt></td><td>Validation query for the connection pool, must return >= 1 rows</td></tr>
	 * <tr><td><tt>vkc.db.pool.maxSize</tt></td><td>Maximum number of connections in the connection pool
	 * (optional, if unspecified pool has no upper limit)</td></tr>
	 * <tr><td><tt>vkc.db.pool.prepStmtMaxSize</tt></td><td>Maximum number to hold in a Prepared Statement cache</td></tr>
	 * </table>
	 */
	public static DataSource buildDataSource(Properties props) {
		String driverClassName = props.getProperty("vkc.db.driver_class");
		String connectURL = props.getProperty("vkc.db.url");
		String user = props.getProperty("vkc.db.username");
		String passwd = props.getProperty("vkc.db.password");
		String isolation = props.getProperty("vkc.db.isolation");
		String poolMaxSize = props.getProperty("vkc.db.pool.maxSize", "-1");
		String prepStmtMaxSize = props.getProperty("vkc.db.pool.prepStmtMaxSize", "500");
		String poolValidationQuery = props.getProperty("vkc.db.pool.validationQuery", null);
		String poolTestOnBorrow = props.getProperty("vkc.db.pool.testOnBorrow", "false");
		String poolTestOnReturn = props.getProperty("vkc.db.pool.testOnReturn", "false");
		String poolTestWhileIdle = props.getProperty("vkc.db.pool.testWhileIdle", "false");
		String poolTimeBetweenEvictionRunsMillis = props.getProperty("vkc.db.pool.timeBetweenEvictionRunsMillis", "5000");

		int maxConnections = -1;
		Driver driver = null;
		Class driverClass = null;

		try {
			driverClass = Class.forName(driverClassName);
		}
		catch (ClassNotFoundException e) {
			VKCLogManager.errorLog(GenericDBImpl.class, "1", "Can't load database driver!", e);
		}

		try {
			driver = (Driver) driverClass.newInstance();
		}
		catch (Exception e) {
			VKCLogManager.errorLog(GenericDBImpl.class, "2", "Can't load database driver!", e);
		}

		try {
			maxConnections = Integer.parseInt(poolMaxSize);
		}
		catch (NumberFormatException nfe) {
			VKCLogManager.errorLog(GenericDBImpl.class, "3", "Can't read poolMaxSize!", nfe);
		}

		Properties conProps = new Properties();
		conProps.setProperty("user", user);
		conProps.setProperty("password", passwd);

		try {
			if (!driver.acceptsURL(connectURL)) {
				VKCLogManager.errorLog(GenericDBImpl.class, "4", "The URL \""+connectURL+"\" is invalid for the JDBC driver class "+ driverClass.getName()+".");
			}
		}
		catch (SQLException sqle) {
			VKCLogManager.errorLog(GenericDBImpl.class, "5", "The URL \""+connectURL+"\" is invalid for the JDBC driver class "+ driverClass.getName()+".", sqle);
		}

		DriverConnectionFactory connFactory = new DriverConnectionFactory(driver, connectURL, conProps);

		genericPool = new GenericObjectPool(null, maxConnections);
		genericPool.setTestOnBorrow(false);
		genericPool.setTestOnReturn(false);
		genericPool.setTestWhileIdle(false);

		if (poolValidationQuery != null) {
			genericPool.setTestOnBorrow(poolTestOnBorrow.toLowerCase().equals("true"));
			genericPool.setTestOnReturn(poolTestOnReturn.toLowerCase().equals("true"));
			genericPool.setTestWhileIdle(poolTestWhileIdle.toLowerCase().equals("true"));

			if (genericPool.getTestWhileIdle()) {
				long timeBetweenEvictionRunsMillis = 5000;
				try {
					timeBetweenEvictionRunsMillis = Long.parseLong(poolTimeBetweenEvictionRunsMillis);
				}
				catch (NumberFormatException nfe) {
					VKCLogManager.errorLog(GenericDBImpl.class, "6", "Can't read poolTimeBetweenEvictionRunsMillis!", nfe);
				}
				genericPool.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
			}
		}
		genericPool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_BLOCK);

		// Create a _Statement_ Pool (just to cache Statements, not
		// the Connections)
		StackKeyedObjectPoolFactory keyedObjectPoolFactory = null;
		try {
			keyedObjectPoolFactory = new StackKeyedObjectPoolFactory(Integer.parseInt(prepStmtMaxSize));
		}
		catch (NumberFormatException nfe) {
			VKCLogManager.errorLog(GenericDBImpl.class, "7", "Can't read prepStmtMaxSize!", nfe);
			keyedObjectPoolFactory = new StackKeyedObjectPoolFactory();
		}

		// create the DataSource
		if (isolation == null) {
			new PoolableConnectionFactory(connFactory, genericPool, keyedObjectPoolFactory, poolValidationQuery, false, false);
		}
		else {
			try {
				int isolationLevel = Integer.parseInt(isolation);
				new PoolableConnectionFactory(connFactory, genericPool, keyedObjectPoolFactory, poolValidationQuery, false, false, isolationLevel);
			}
			catch (NumberFormatException nfe) {
				VKCLogManager.errorLog(GenericDBImpl.class, "8", "Can't read isolation level!", nfe);
				new PoolableConnectionFactory(connFactory, genericPool, keyedObjectPoolFactory, poolValidationQuery, false, false);
			}
		}

		PoolingDataSource dataSource = new PoolingDataSource(genericPool);
		return dataSource;
	} // GenericDBImpl.buildDataSource()


	/* (non-Javadoc)
	 * @see vkc.db.VKCDatabase#getDataSource()
	 */
	public DataSource getDataSource() {
		return this.dataSource;
	} // GenericDBImpl.getDataSource()


	/* (non-Javadoc)
	 * @see vkc.db.VKCDatabase#getDbUrl()
	 */
	public String getDbUrl() {
		return this.dbUrl;
	} // GenericDBImpl.getDbUrl()


	/* (non-Javadoc)
	 * @see vkc.db.VKCDatabase#getDriverClass()
	 */
	public String getDriverClass() {
		return this.driverClass;
	} // GenericDBImpl.getDriverClass()


	/* (non-Javadoc)
	 * @see vkc.db.VKCDatabase#getConnection()
	 */
	public Connection getConnection() throws DBException {
		try {
			Connection conn = dataSource.getConnection();
			return conn;
		}
		catch (Exception exc) {
			VKCLogManager.errorLog(this, "1", "Error while getting connection", exc);
			throw new DBException(exc);
		}
	} // GenericDBImpl.getConnection()


	/**
	 * Build the tree starting at the root Category with the id 1.
	 * @param tree The TreeView object to which the resulting tree is attached.
	 * @throws DBException
	 */
	public void buildTree(TreeView tree) throws DBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		PreparedStatement pSubCatsStmt = null;
		ResultSet rs = null;
		int subCatId = -1;
		String subCatName = null;
		TreeViewItem rootNode, childNode;
		Integer categoryId;

		try {
			conn = this.getConnection();

			// build statement to select all subcategories:
			pSubCatsStmt = conn.prepareStatement("SELECT Categories.categoryId, Categories.name FROM Categories WHERE parentCategoryId = ? order by name asc");
			pStmt = conn.prepareStatement("SELECT Categories.name, Categories.aclId FROM Categories WHERE categoryId = 1");
			rs = pStmt.executeQuery();
			rs.next();

			rootNode = new TreeViewItem("1", null, rs.getString("name"), null);
			tree.setRootNode(rootNode);
			DBHelper.close(rs); rs = null;
			List tmpCatIds = new ArrayList();
			List tmpNodes = new ArrayList();
			tmpCatIds.add(new Integer(1));
			tmpNodes.add(rootNode);

			while (!tmpCatIds.isEmpty()) {
				categoryId = (Integer) tmpCatIds.remove(0);
				rootNode = (TreeViewItem) tmpNodes.remove(0);
				DBHelper.close(rs);
				// TODO: not very cool: Possibility to acquire subCategories Vector
				// from a VKCCategory Object
				// get subcategories of current category with id categoryId:
				pSubCatsStmt.setInt(1, categoryId.intValue());
				rs = pSubCatsStmt.executeQuery();
				while (rs.next()) {
					subCatId = rs.getInt("categoryId");
					subCatName = rs.getString("name");
					childNode = new TreeViewItem(String.valueOf(subCatId), null, subCatName, null);
					tmpCatIds.add(new Integer(subCatId));
					tmpNodes.add(childNode);
					rootNode.addChild(childNode);
				}
			} // while
		} // try
		catch (Exception exc) {
			throw new DBException(exc);
		} // catch
		finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(pSubCatsStmt);
			DBHelper.close(conn);
		}
	} // GenericDBImpl.buildTree()


	/* (non-Javadoc)
	 * @see vkc.db.VKCDatabase#move(vkc.db.entities.VKCCategory, vkc.db.entities.VKCCategory, java.util.Set, java.util.Set, vkc.db.entities.VKCUser)
	 */
	public void move(VKCCategory source, VKCCategory target, Set categoryIds, Set documentIds, VKCUser user) throws DBException {
		Connection conn = null;

		try {
			String newName;
			boolean moveAsProject = target.getCategoryId().intValue() == VKCSysParameterSerializer.getProjectsRootCategoryId();
			boolean moveAsProjectSubFolder = target instanceof VKCProject || target instanceof VKCProjectSubfolder;
			conn = this.getConnection();

			boolean recoverFromTrash = CategoryUtils.isInTrash(source.getCategoryId());

			// Process categories
			if (categoryIds != null && !categoryIds.isEmpty()) {
				structureChangedAt = System.currentTimeMillis();
				PreparedStatement pStmt = conn.prepareStatement("UPDATE Categories SET parentCategoryId = ? WHERE categoryId = ?");
				PreparedStatement nameStmt = conn.prepareStatement("SELECT Name FROM Categories WHERE categoryId = ?");
				PreparedStatement updateNameStmt = conn.prepareStatement("UPDATE Categories SET Name = ? WHERE categoryId = ?");
				Iterator it = categoryIds.iterator();
				while(it.hasNext()) {
					Integer id = (Integer) it.next();
					// the target itself can't be moved into itself, so it is skipped
					if (id.equals(target.getCategoryId())) {
						it.remove();
						continue;
					}
					nameStmt.setInt(1, id.intValue());
					ResultSet rs = nameStmt.executeQuery();
					if(rs.next()) {
						String name = rs.getString("Name");
						newName = name;
						int count = 1;
						// check if name already exists
						while(CategoryUtils.isContained(newName, target.getSubCategories())) {
							newName = name + " (" + count++ + ")";
						}
						if(!newName.equals(name)) {
							updateNameStmt.setString(1, newName);
							updateNameStmt.setInt(2, id.intValue());
							updateNameStmt.execute();
						}
					}
					rs.close();
					pStmt.setInt(1, target.getCategoryId().intValue());
					pStmt.setInt(2, id.intValue());
					pStmt.execute();
					if (recoverFromTrash) {
						// if deleted documents of category where already published get them back in search index
						// if deleted documents of category where not already published change it back to
						// state to be published
						Date now = new Date(System.currentTimeMillis());
						Set docIds = DocumentUtils.getAllDocumentIdsRecursiv(id.intValue(), VKCDocument.FLAG_DELETED, conn);
						VKCCategorySerializer.setFlag(id.intValue(), VKCCategory.FLAG_ACTIVE, VKCDocument.FLAG_PUBLISHED, true, conn);
						Iterator iter = docIds.iterator();
						while (iter.hasNext()) {
							Integer docId = (Integer)iter.next();
							VKCDocument doc = VKCDocumentSerializer.retrieveDocument(docId, conn);
							if (doc.getPublished().before(now)) {
								Search.addDocument(doc, true);
							}
							else {
								// to publish in the future
								doc.setFlag(VKCDocument.FLAG_TOBEPUBLISHED);
								VKCDocumentSerializer.saveDocument(doc, conn, false);
							}
						}
					}
					// if target section is procoba section then mark moved section as project:
					if(moveAsProject) {
						ProjectUtils.convertToProject(id.intValue(), conn);
					}
					else if(moveAsProjectSubFolder) {
						if(target instanceof VKCProject) {
							ProjectUtils.convertToProjectSubfolder(id.intValue(), target.getCategoryId().intValue(), conn);
						}
						else { // target instanceof VKCProjectSubfolder
							ProjectUtils.convertToProjectSubfolder(id.intValue(), ((VKCProjectSubfolder)target).getProjectId().intValue(), conn);
						}
					}
				}
				DBHelper.close(pStmt);
				DBHelper.close(nameStmt);
				DBHelper.close(updateNameStmt);
			}

			// Process documents
			if (documentIds != null && !documentIds.isEmpty()) {
				PreparedStatement pStmt = conn.prepareStatement("UPDATE CategoryDocuments SET categoryId = ? WHERE documentId = ?");
				Iterator it = documentIds.iterator();
				while(it.hasNext()) {
					Integer documentId = (Integer) it.next();
					pStmt.setInt(1, target.getCategoryId().intValue());
					pStmt.setInt(2, documentId.intValue());
					pStmt.execute();
					if (recoverFromTrash) {
						// if deleted document was already published get it back in search index
						// if deleted document was not already published change it back to
						// state to be published
						Date now = new Date(System.currentTimeMillis());
						VKCDocument doc = VKCDocumentSerializer.retrieveDocument(documentId, conn);
						if (doc.getPublished().before(now)) {
							VKCDocumentSerializer.setFlag(documentId, VKCDocument.FLAG_PUBLISHED, true, conn);
							// to let the index manager know about the published document:
							doc.setCategoryId(target.getCategoryId());
							doc.setFlag(VKCDocument.FLAG_PUBLISHED);
							Search.addDocument(doc, true);
						}
						else {
							// to publish in the future
							doc.setCategoryId(target.getCategoryId());
							doc.setFlag(VKCDocument.FLAG_TOBEPUBLISHED);
							VKCDocumentSerializer.saveDocument(doc, conn, false);
						}
					}
				}

				DBHelper.close(pStmt);
			}
			if (documentIds != null && !documentIds.isEmpty() && !recoverFromTrash) {
				Iterator it = documentIds.iterator();
				while(it.hasNext()) {
					Search.updateDocument(VKCDocumentSerializer.retrieveDocument((Integer)it.next(), conn), true);
				}
			}

			// Update the category index
			WebShare.classifier.updateCategory(VKCCategorySerializer.retrieveCategory(source.getCategoryId(), conn));
			WebShare.classifier.updateCategory(VKCCategorySerializer.retrieveCategory(target.getCategoryId(), conn));

			// Save keywords:
			VKCKeywordSerializer.saveKeywords(conn, source.getKeywords(), "CategoryKeywords", "categoryId", source.getCategoryId());
			VKCKeywordSerializer.saveKeywords(conn, target.getKeywords(), "CategoryKeywords", "categoryId", target.getCategoryId());

			conn.commit();
			TreeViewManager.getInstance().move(categoryIds, target.getCategoryId().toString());
		}
		catch (Exception e) {
			VKCLogManager.errorLog(this, "2", "move-Operation could not be performed!", e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
		}
	} // GenericDBImpl.move()


	/* (non-Javadoc)
	 * @see vkc.db.VKCDatabase#copy(vkc.db.entities.VKCCategory, java.util.Set, java.util.Set, vkc.db.entities.VKCUser)
	 */
	public void copy(VKCCategory target, Set categoryIds, Set documentIds, VKCUser user) throws DBException {
		Connection conn = null;
		if (target == null || user == null) {
			return;
		}
		try {
			conn = this.getConnection();

			// Get all categories which will be readable for the user:
			Set accessibleCategoryIds = CategoryUtils.getReadableCategoryIds(user);

			List copiedCats = new ArrayList();

			// Process categories
			if (categoryIds != null && !categoryIds.isEmpty()) {
				Iterator it = categoryIds.iterator();
				while(it.hasNext()) {
					Integer catId = (Integer) it.next();
					if(accessibleCategoryIds.contains(catId)) {
						VKCCategory c = copyCategory(target, conn, catId, null, true, user);
						if (c != null) {
							copiedCats.add(c);
						}
					}
				}
			}

			// traverse all copied categories and copy their sub categories too:
			while (!copiedCats.isEmpty()) {
				VKCCategory category = (VKCCategory)copiedCats.remove(0);
				Collection subCats = category.getSubCategories();
				Iterator it = subCats.iterator();
				while (it.hasNext()) {
					VKCSubCategory subCat = (VKCSubCategory)it.next();
					if(accessibleCategoryIds.contains(subCat.getSubCategoryId())) {
						VKCCategory c = copyCategory(category, conn, subCat.getSubCategoryId(), null, false, user);
						if (c != null) {
							copiedCats.add(c);
						}
					}
				}
			}

			// Process documents
			if (documentIds != null && !documentIds.isEmpty()) {
				Integer docIds[] = (Integer[])documentIds.toArray(new Integer[0]);
				if (docIds.length != 1) {
					docIds = VKCDocumentSerializer.getDocumentIdsAscendingByPublishingDate(docIds, conn);
					for (int i = 0; i < docIds.length; i++) {
						copyDocument(conn, target, docIds[i], null, (i + 1 == docIds.length), user);
					}
				}
				else {
					copyDocument(conn, target, docIds[0], null, true, user);
				}
			}

			conn.commit();
		}
		catch (Exception e) {
			if(!"Quota exceeded!".equals(e.getMessage())) {
				VKCLogManager.errorLog(this, "2", "copy-Operation could not be performed!", e);
			}
			DBHelper.rollBack(conn);
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
		}
	} // GenericDBImpl.copy()


	/* (non-Javadoc)
	 * @see vkc.db.VKCDatabase#delete(java.lang.Integer, java.util.Set, java.util.Set, vkc.db.entities.VKCUser)
	 */
	public void delete(Integer sourceCategoryId, Set categoryIds, Set documentIds, VKCUser deletor) throws DBException {
		Connection conn = null;
		try {
			conn = this.getConnection();

			Integer userTrashCategoryId = null;
			boolean definite = CategoryUtils.isInTrash(sourceCategoryId);
			if (!definite) {
				if (WebShare.isTrashEnabled()) {
					userTrashCategoryId = CategoryUtils.createUserTrashCategory(deletor, conn).getCategoryId();
				}
				else {
					definite = true;
				}
			}

			// Process categories:
			if (categoryIds != null && !categoryIds.isEmpty()) {
				Iterator catIter = categoryIds.iterator();
				while (catIter.hasNext()) {
					VKCCategorySerializer.deleteCategory(deletor, (Integer)catIter.next(), definite, userTrashCategoryId, conn);
				}
			}

			// Process documents
			if (documentIds != null && !documentIds.isEmpty()) {
				Iterator docIter = documentIds.iterator();
				int docCount = 0;
				while (docIter.hasNext()) {
					Integer integer = (Integer) docIter.next();
					docCount++;
					VKCDocumentSerializer.deleteDocument(deletor, integer, definite, userTrashCategoryId, (docCount == documentIds.size()), conn);
				}
			}

			conn.commit();
		}
		catch (Exception e) {
			VKCLogManager.errorLog(this, "2", "delete-Operation could not be performed!", e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
		}
	} // GenericDBImpl.delete()


	/**
	 * Copies dynamic attributes into new VKCDynaAttribute Objects with new
	 * (negative) dynaAttrIds and dynaEntryIds, so the copy does not share
	 * its attributes with the original.
	 */
	private Vector copyDynaAttributes(Vector dynAttrs) {
		Vector newDynAttrs = new Vector();
		for(int i = 0; i < dynAttrs.size(); i++) {
			VKCDynaAttribute a = (VKCDynaAttribute)dynAttrs.get(i);
			VKCDynaAttribute aNew = new VKCDynaAttribute();
			aNew.setDynaAttrId(new Integer(-(i+1)));
			aNew.setDynaEntryId(new Integer(-(i+1)));
			aNew.setName(a.getName());
			aNew.setValue(a.getValue());
			newDynAttrs.add(aNew);
		}
		return newDynAttrs;
	}

	/**
	 * Copy a category for a target category.
	 * @see #copyCategory(Connection, VKCCategory, Integer, String, boolean, VKCUser)
	 */
	public VKCCategory copyCategory(VKCCategory target, Integer catId, String newName, boolean rekursiv, VKCUser user) throws DBException {
		Connection conn = null;
		try {
			conn = this.getConnection();
			VKCCategory newCategory = copyCategory(conn, target, catId, newName, rekursiv, user);
			conn.commit();
			return newCategory;
		}
		catch (Exception e) {
			DBHelper.rollBack(conn);
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
		}
	} // GenericDBImpl.copyCategory()

	/**
	 * Copy a category for a target category.
	 * @see #copyCategory(VKCCategory, Connection, Integer, String, boolean, VKCUser)
	 */
	public VKCCategory copyCategory(Connection conn, VKCCategory target, Integer catId, String newName, boolean rekursiv, VKCUser user) throws DBException {
		try {
			VKCCategory category = copyCategory(target, conn, catId, newName, true, user);
			if(rekursiv && category != null) {
				List copiedCats = new ArrayList();
				copiedCats.add(category);

				// traverse all copied categories and copy their sub categories too:
				while (!copiedCats.isEmpty()) {
					VKCCategory tmpCat = (VKCCategory)copiedCats.remove(0);
					Collection subCats = tmpCat.getSubCategories();
					Iterator it = subCats.iterator();
					while (it.hasNext()) {
						VKCSubCategory subCat = (VKCSubCategory)it.next();
						VKCCategory c = copyCategory(tmpCat, conn, subCat.getSubCategoryId(), null, false, user);
						if(c != null) {
							copiedCats.add(c);
						}
					}
				}
				return category;
			}
			return category;
		}
		catch (Exception ex) {
			TreeViewManager.getInstance().requestUpdate();
			throw new DBException(ex);
		}
	} // GenericDBImpl.copyCategory()

	/**
	 * Copies the VKCCategory with the id <code>catId</code> and its documents
	 * (not its sub categories) from the database for the user <code>user</code>.
	 * @param catId Id of the category to be copied.
	 * @param newName New Name of the Category
	 * @param target Target category for copied category whose
	 * parentCategoryId will be set to the target's categoryId.
	 * @param lookForDuplicateEntries if true, a name already used in the target
	 * gets a numbered suffix (with <code>newName</code>) or the copy is skipped
	 * and null is returned (without <code>newName</code>).
	 */
	private VKCCategory copyCategory(VKCCategory target, Connection conn, Integer catId, String newName,
			boolean lookForDuplicateEntries, VKCUser user)
		throws SQLException, DBException, AclException
	{
		boolean copyAsProject = target.getCategoryId().intValue() == VKCSysParameterSerializer.getProjectsRootCategoryId();
		boolean copyAsProjectSubFolder =  target instanceof VKCProject || target instanceof VKCProjectSubfolder;

		VKCCategory cat = VKCCategorySerializer.retrieveCategory(catId, conn);
		VKCSearchQuery query = VKCCategorySerializer.retrieveSearchQuery(cat.getCategoryId(), conn);
		if(copyAsProject) {
			if(!(cat instanceof VKCProject)) {
				cat = convertToProject(cat);
			}
		}
		else if(copyAsProjectSubFolder) {
			if(!(cat instanceof VKCProjectSubfolder)) {
				cat = convertToProjectSubFolder(cat);
			}
			else {
				if(target instanceof VKCProject) {
					((VKCProjectSubfolder)cat).setProjectId(target.getCategoryId());
				}
				else { // target instanceof VKCProjectSubfolder
					((VKCProjectSubfolder)cat).setProjectId(((VKCProjectSubfolder)target).getProjectId());
				}
			}
		}

		if (lookForDuplicateEntries) {
			if (newName != null) {
				String tmp = new String(newName);
				int i = 1;
				while(CategoryUtils.isContained(newName, target.getSubCategories())) {
					newName = tmp + " (" + i + ")";
					i++;
				}
			}
			else if(CategoryUtils.isContained(cat.getName(), target.getSubCategories())) {
				return null;
			}
		}

		// Correct ACL-Settings: the copying user gets owner permissions
		PermissionManager.setCategoryOwnerPermissions(new Integer(1), user.getUserId(), user.getUserId(), cat.getAcl());
		cat.getAcl().setAclId(null);

		cat.setCategoryId(new Integer(-1));
		cat.setParentCategoryId(target.getCategoryId());
		cat.setLastChanged(new Timestamp(System.currentTimeMillis()));
		// TODO: Set creatorId and publisherId!!!!??? But not necessary at the current implementation!!
		// but: should the person, who copied the file, have a copy in the logs?!?
		if (newName != null) {
			cat.setName(newName);
		}

		// copy also dynamic attributes but without the ids:
		cat.setDynaAttrsId(null);
		cat.setDynaAttributes(copyDynaAttributes(new Vector(cat.getDynaAttributes())));
		VKCCategorySerializer.saveCategory(cat, conn);
		VKCCategorySerializer.saveSearchQuery(query, cat.getCategoryId(), conn);

		// copy all documents
		DocumentSortFactory.sort(cat.getDocuments(), 1);
		List documents = cat.getDocuments();

		// the copied documents are added to the empty document list by copyDocument():
		cat.setDocuments(new ArrayList());
		for (int i = 0; i < documents.size(); i++) {
			VKCDocument doc = (VKCDocument)documents.get(i);
			boolean updateCategory = ((i + 1) == documents.size());
			copyDocument(conn, cat, doc.getDocumentId(), null, updateCategory, user);
		}

		return cat;
	} // GenericDBImpl.copyCategory()

	/**
	 * Converts a simply VKCCategory to a VKCProjectSubfolder
	 * @param cat category which is to be converted to a projectSubFolder
	 * @return a new VKCProjectSubfolder Object
	 * @throws DBException
	 */
	private VKCProjectSubfolder convertToProjectSubFolder(VKCCategory cat) throws DBException {
		VKCProjectSubfolder projectSubfolder = new VKCProjectSubfolder();
		// NOTE: The new subfolder is not stored in the DB here; the calling
		// method stores it.

		projectSubfolder.setAbsPathDescr(cat.getAbsPathDescr());
		projectSubfolder.setAccessCount(cat.getAccessCount());
		projectSubfolder.setAcl(cat.getAcl());
		projectSubfolder.setAddAttributes(cat.getAddAttributes());
		projectSubfolder.setAllowedDocumentTypes(cat.getAllowedDocumentTypes());
		projectSubfolder.setCategoryId(cat.getCategoryId());
		projectSubfolder.setCreated(cat.getCreated());
		projectSubfolder.setCreatorId(cat.getCreatorId());
		projectSubfolder.setDescription(cat.getDescription());
		projectSubfolder.setDocuments(cat.getDocuments());
		projectSubfolder.setDynaAttributes(cat.getDynaAttributes());
		projectSubfolder.setDynaAttrsId(cat.getDynaAttrsId());
		projectSubfolder.setFlag(cat.getFlag());
		projectSubfolder.setKeywords(cat.getKeywords());
		projectSubfolder.setKeywordsByString(cat.getKeywordsAsString());
		projectSubfolder.setLastAccessed(cat.getLastAccessed());
		projectSubfolder.setLastAccessorId(cat.getLastAccessorId());
		projectSubfolder.setLastChanged(cat.getLastChanged());
		projectSubfolder.setLastChangerId(cat.getLastChangerId());
		projectSubfolder.setName(cat.getName());
		projectSubfolder.setParentCategoryId(cat.getParentCategoryId());
		projectSubfolder.setShowDescription(cat.getShowDescription());
		projectSubfolder.setStatus(cat.getStatus());
		projectSubfolder.getSubCategories().addAll(cat.getSubCategories());

		return projectSubfolder;
	}

	/**
	 * Converts a simply VKCCategory to a VKCProject
	 * @param cat category which is to be converted to a project
	 * @return a new VKCProject Object
	 * @throws DBException
	 */
	private VKCProject convertToProject(VKCCategory cat) throws DBException {
		VKCProject project = new VKCProject();
		// NOTE: The new project is not stored in the DB here; the calling
		// method stores it.

		project.setAbsPathDescr(cat.getAbsPathDescr());
		project.setAccessCount(cat.getAccessCount());
		project.setAcl(cat.getAcl());
		project.setAddAttributes(cat.getAddAttributes());
		project.setAllowedDocumentTypes(cat.getAllowedDocumentTypes());
		project.setCategoryId(cat.getCategoryId());
		project.setCreated(cat.getCreated());
		project.setCreatorId(cat.getCreatorId());
		project.setDescription(cat.getDescription());
		project.setDocuments(cat.getDocuments());
		project.setDynaAttributes(cat.getDynaAttributes());
		project.setDynaAttrsId(cat.getDynaAttrsId());
		project.setFlag(cat.getFlag());
		project.setKeywords(cat.getKeywords());
		project.setKeywordsByString(cat.getKeywordsAsString());
		project.setLastAccessed(cat.getLastAccessed());
		project.setLastAccessorId(cat.getLastAccessorId());
		project.setLastChanged(cat.getLastChanged());
		project.setLastChangerId(cat.getLastChangerId());
		project.setName(cat.getName());
		project.setParentCategoryId(cat.getParentCategoryId());
		project.setShowDescription(cat.getShowDescription());
		project.setStatus(cat.getStatus());
		project.getSubCategories().addAll(cat.getSubCategories());
		return project;
	}


	/**
	 * Copies a VKCDocument into the target category. Unless the document's
	 * archiveId is "0", its binary content is stored again in the archive.
	 * The copied document will have <i>newName</i> (if given) and the id of
	 * the target category.
	 */
	public void copyDocument(VKCCategory target, Integer docId, String newName, VKCUser user) throws DBException {
		Connection conn = null;
		try {
			conn = this.getConnection();
			copyDocument(conn, target, docId, newName, true, user);
			conn.commit();
		}
		catch (Exception e) {
			DBHelper.rollBack(conn);
			TreeViewManager.getInstance().requestUpdate();
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
	   	}
	} // GenericDBImpl.copyDocument()


	/**
	 * Copies a VKCDocument into the target category. Unless the document's
	 * archiveId is "0", its binary content is stored again in the archive.
	 * The copied document will have <i>newName</i> (if given) and the id of
	 * the target category.
	 */
	private void copyDocument(Connection conn, VKCCategory target, Integer docId, String newName, boolean updateSearchIndex, VKCUser user) throws DBException {
		// Get document from database:
		VKCDocument doc = VKCDocumentSerializer.retrieveDocument(docId);
		doc.setDocumentId(new Integer(-1));
		doc.setCategoryId(target.getCategoryId());
		doc.setPublished(new Date(System.currentTimeMillis()));
		doc.setLastChanged(new Date(System.currentTimeMillis()));
		doc.setPreDocId(null);
		doc.setVersionNo(new Integer(1));
		doc.setVersionHigh(new Integer(1)); // major version
		doc.setVersionLow(new Integer(0));  // minor version
		doc.setVersionDescr("");
		doc.setAccessCount(new Integer(0));
		doc.setPublisherId(user.getUserId());
		// copy also dynamic attributes but without the ids:
		doc.setDynaAttrsId(null);
		doc.setDynaAttributes(copyDynaAttributes(new Vector(doc.getDynaAttributes())));

		if (newName != null) {
			doc.setName(newName);
		}

		// create new archive entry and copy binary file:
		if(!"0".equals(doc.getArchiveId())) {
			try {
				String archiveId = WebShare.archive.store(doc.getInputStream());
				doc.setArchiveId(archiveId);
			}
			catch (DataStoreException e) {
				throw new DBException(e);
			}
		}

		// store in DB
		VKCDocumentSerializer.saveDocument(doc, conn, true);
		if (doc.getDocumentType().isConvertible()) {
			// add to conversionstatus-table.
			try {
				ConversionStatus s = new ConversionStatus();
				s.setDocumentId(doc.getDocumentId());
				s.makePersistent(conn);
			}
			catch (Exception e) {
				VKCLogManager.errorLog(this, "", e.getMessage(), e);
				throw new DBException(e);
			}
		}
		if(!target.getDocuments().contains(doc)) {
			target.addDocument(doc);
		}

		if (updateSearchIndex) {
			try {
				// Update the category-index:
				WebShare.classifier.updateCategory(target);
				// to DB also:
				VKCKeywordSerializer.saveKeywords(conn, target.getKeywords(), "CategoryKeywords", "categoryId", target.getCategoryId());
			} catch (IOException ioe) {
				VKCLogManager.errorLog(this, "1", "Classifyindex could not be updated!", ioe);
			}
		}
	} // GenericDBImpl.copyDocument()


	public HashMap getQuotaInfos() throws DBException {
		Connection conn = null;
		List userInfos = new ArrayList();
		HashMap quotas = new HashMap();

		try {
			conn = getConnection();
			userInfos = VKCUserSerializer.retrieveUserInfos();

			for(int i = 0; i < userInfos.size(); i++) {
				UserInfo u = (UserInfo)userInfos.get(i);
				quotas.put(u.getUserId(), getQuotaInfo(u.getUserId(), conn));
			}
			return quotas;
		}
		catch (Exception e) {
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
		}

	} // GenericDBImpl.getQuotaInfos()


	public VKCQuotaInfo getQuotaInfo(Integer userId) throws DBException {
		return getQuotaInfo(userId, false/* no force */);
	}

	public VKCQuotaInfo getQuotaInfo(Integer userId, boolean force) throws DBException {
		Connection conn = null;
		try {
			conn = getConnection();
			return getQuotaInfo(userId, force, conn);
		}
		catch (Exception e) {
			throw new DBException(e);
		}
		finally {
			DBHelper.close(conn);
		}
	}

	public VKCQuotaInfo getQuotaInfo(Integer userId, Connection conn) throws DBException {
		return getQuotaInfo(userId, false/* no force */, conn);
	}

	public VKCQuotaInfo getQuotaInfo(Integer userId, boolean force, Connection conn) throws DBException {
		PreparedStatement pStmt1 = null;
		PreparedStatement pStmt2 = null;
		PreparedStatement pStmt3 = null;

		ResultSet rs1 = null;
		ResultSet rs2 = null;
		ResultSet rs3 = null;
		String statement;

		// return null if quota check is switched off globally
		if (!VKCSysParameterSerializer.isQuotaCheckingEnabled() && !force)
			return null;

		try {
			VKCQuotaInfo quotaInfo;
			quotaInfo = new VKCQuotaInfo();
			quotaInfo.setUserId(userId);

			// Query the limit for the user:
			pStmt1 = conn.prepareStatement("SELECT quota FROM users WHERE userId = ?");
			pStmt1.setInt(1, userId.intValue());
			rs1 = pStmt1.executeQuery();
			rs1.next();
			Integer quota = new Integer(rs1.getInt("quota"));
			if (rs1.wasNull())
				quotaInfo.setQuota(null);
			else
				quotaInfo.setQuota(quota);

			// Query the quantity of bytes used for the published documents
			// of the user:
			statement = "SELECT SUM(docsize) AS SUM_DOCSIZE FROM documents WHERE publisherId = ?";
			if (WebShare.isTrashEnabled())
				statement += " AND flag <> "+VKCDocument.FLAG_DELETED;
			pStmt2 = conn.prepareStatement(statement);
			pStmt2.setInt(1, userId.intValue());
			rs2 = pStmt2.executeQuery();
			rs2.next();
			quotaInfo.setAmountPubDocs(rs2.getLong("SUM_DOCSIZE"));

			// Query the quantity of bytes used for the additional document formats used
			statement = " SELECT SUM(additionaldocumentformats.docsize) AS SUM_ADDDOCSIZE"
						+" FROM additionaldocumentformats, documents"
						+" WHERE additionaldocumentformats.documentId = documents.documentId"
						+" AND documents.publisherId = ?" ;
			if (WebShare.isTrashEnabled())
				statement += " AND documents.flag <> "+VKCDocument.FLAG_DELETED;
			pStmt3 = conn.prepareStatement(statement);
			pStmt3.setInt(1, userId.intValue());
			rs3 = pStmt3.executeQuery();
			rs3.next();
			quotaInfo.setAmountAddDocFormats(rs3.getLong("SUM_ADDDOCSIZE"));

		return quotaInfo;
		} // try
		catch (Exception e) {
			throw new DBException(e);
		} // catch
		finally {
			DBHelper.close(rs1);
			DBHelper.close(rs2);
			DBHelper.close(rs3);
			DBHelper.close(pStmt1);
			DBHelper.close(pStmt2);
			DBHelper.close(pStmt3);
		}
	} // GenericDBImpl.getQuotaInfo()


	public synchronized long getStructureChangedAt() {
		return structureChangedAt;
	}

	public synchronized void setStructureChangedAt(long time) {
		structureChangedAt = time;
	}
} // class GenericDBImpl
