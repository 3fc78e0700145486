package vkc.db.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.procoba.project.entities.VKCProject;
import vkc.procoba.project.entities.VKCProjectSubfolder;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.CategoryUtils;
import vkc.util.DocumentUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.util.VKCCategoryPathNode;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.UserInfo;
import vkc.view.bean.VKCCountCatDocs;
import vkc.webdav.URLUtil;
import vkc.webdav.WebDavServlet;

/**
 * Entity-Klasse f¸r die Kategorien
 */
public class VKCCategory extends VKCEntity {

	public static final int ROOT_CATEGORY_ID = 1;

	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_PROJECT = 1;
	public static final int TYPE_PROJECT_SUBFOLDER = 2;

	public static final Integer STATUS_CLOSED = new Integer(0);
	public static final Integer STATUS_CREATED = new Integer(1);
	public static final Integer STATUS_ACTIVE = new Integer(2);
	public static final Integer STATUS_ARCHIVED = new Integer(3);
	public static final Integer STATUS_DELETED = new Integer(4);

	public static final Integer FLAG_NULL      = new Integer(-1);
	public static final Integer FLAG_CLOSED    = new Integer(0);
	public static final Integer FLAG_CREATED   = new Integer(1);
	public static final Integer FLAG_ACTIVE    = new Integer(2);
	public static final Integer FLAG_ARCHIVED  = new Integer(3);
	public static final Integer FLAG_DELETED   = new Integer(4);

	/**
	 * Eigenschaft initialCategory: true, wenn kein Eltern-Kategorie existiert
	 */
	private boolean initialCategory = true;

	/**
	 * false, wenn nur Schlagwˆrter angezeigt werden sollen
	 */
	private boolean showDescription = true;
	/**
	 * Das Anlegedatum der Kategorie
	 */
	private Date created = new Date( System.currentTimeMillis());

	/**
	 * Der Ersteller der Dokumentenkategorie als User-ID
	 */
	private Integer creatorId = null;

	/**
	 * Das Datum des lezten Zugriffs auf die Kategorie
	 */
	private Date lastAccessed = null;

	/**
	 * Der User, der letzte auf die Kategorie zugegriffen hat
	 */
	private Integer lastAccessorId = null;

	/**
	 * Das Datum der letzten ƒnderung der Kategorie
	 */
	private Date lastChanged = null;

	/**
	 * Der Benutzer, der letzte ƒnderungen an der Kategorie vorgenommen hat
	 */
	private Integer lastChangerId = null;

	/**
	 * Die Anzahl der Zugriffe auf die Dokumentenkategorie
	 */
	private Integer accessCount = new Integer( 0 );

	private Integer categoryId = VKCEntity.ID_UNDEFINED;
	private Integer flag = FLAG_ACTIVE; // aktiv

	/**
	 * Eltern-Kategorie
	 */
	private Integer parentCategoryId = null;
	private Integer status = STATUS_ACTIVE;

	/**
	 * die Dokumente in dieser Kategorie
	 */
	private List documents = new ArrayList();

	/**
	 * die Unter-Kategorien
	 */
	private List subCategories = new ArrayList();

	/**
	 * die virtuellen Dokumente in dieser Kategorie, wenn die Kategorie eine virtuelle Kategorie ist
	 */
	private List virtualDocuments = null;

	/**
	 * die Dokumententypen, die in dieser Dokumentenkategorie erlaubt sind.
	 */
	private Set allowedDocumentTypes = new HashSet();

	private String description = "";
	private String name = "";
	private VKCAcl acl = new VKCAcl();

	private VKCCategoryAbsPath absPathDescr = null;

	private VKCCountCatDocs countCatDocs = null;
	private VKCCountCatDocs accessibleCountCatDocs = null;

	/**
	 * Sets the categoryId
	 * @param id The new categoryId value
	 */
	public void setCategoryId(
		final Integer id) {
		categoryId = id;
	}

	/**
	 * Gets the categoryId
	 * @return The categoryId value
	 */
	public Integer getCategoryId() {
		return categoryId;
	}

	/**
	 * Checks whether the object is root category or not.
	 * @return True if yes, false otherwise
	 */
	public boolean isRootCategory() {
		if( getCategoryId().intValue() == ROOT_CATEGORY_ID)
			return true;
		else
			return false;
	}

	/**
	 * Sets the parentCategoryId
	 * @param pid The new parentCategoryId value
	 */
	public void setParentCategoryId(
		final Integer pid) {
		parentCategoryId = pid;
	}

	/**
	 * Gets the parentCategoryId
	 * @return The parentCategoryId value
	 */
	public Integer getParentCategoryId() {
		return parentCategoryId;
	}

	/**
	 * F¸gt dieser Dokumenten-Kategorie eine weitere Dokumentenkategorie als
	 * Unterkategorie hinzu.
	 * @param subCategory Eine Dokumentenkategorie
	 */
	public void addSubCategory(final VKCSubCategory subCategory) {
		getSubCategories().add(subCategory);
	}

	/**
	 * Gibt alle Unterkategorien dieser Kategorie zur¸ck
	 * @return Eine Liste mit Unterkategorien
	 */
	public List getSubCategories() {
		return subCategories;
	}

	/**
	 * Gibt alle IDs der Unterkategorien zur¸ck.
	 * @return Ein Set mit den IDs der Unterkategorien
	 */
	public Set getSubCategoriesIds() {
		Set set = new HashSet();
		Iterator iter = getSubCategories().iterator();
		while ( iter.hasNext())
		{
			VKCSubCategory subCategory = (VKCSubCategory)iter.next();
			set.add(subCategory.getSubCategoryId());
		}

		return set;
	}

    public List getAccessibleSubCategories(VKCUser user)
    {
        if ( Integer.parseInt( WebShare.getSysParameterValue( "CATEGORYVIEW",
                "ListAccessibleCategoriesOnly", "0" ) ) == 0 )
            return getSubCategories();
        // only list categories the current user has permission for

        Iterator it = getSubCategories().iterator();

        List accessibleSubcats = new ArrayList();

        while ( it.hasNext() )
        {
            VKCSubCategory sub = (VKCSubCategory)it.next();
            try {
                if ( PermissionManager.hasPermission( VKCAclSerializer.getAclByCategoryId(sub.getSubCategoryId()), user, 'r' ))
                    accessibleSubcats.add( sub );
            } catch (DBException ignored) {
            }
        }

        return accessibleSubcats;
    }

	/**
	 * F¸gt der Kategorie ein weiteres Dokument hinzu
	 * @param document Das Dokument, das hinzugef¸gt werden soll
	 */
	public void addDocument(final VKCDocument document) {
		getDocuments().add(document);
	}

	/**
	 * Gibt alle Dokumente zur¸ck, die in dieser Dokumentenkategorie abgelegt
	 * sind.
	 * @return Eine Liste mit Dokumenten
	 */
	public List getDocuments() {
		return documents;
	}

	public void setDocuments(final List documents) {
		this.documents = documents;
	}

	/**
	 * Sets the showDescription
	 * @param b The new showDescription value
	 */
	public void setShowDescription(final boolean b) {
		showDescription = b;
	}

	/**
	 * Gets the showDescription
	 * @return The showDescription value
	 */
	public boolean getShowDescription() {
		return showDescription;
	}

	/**
	 * Sets the name
	 * @param s The new name value
	 */
	public void setName(final String s) {
		name = s;
	}

	/**
	 * Gets the name
	 * @return The name value
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the description
	 * @param s The new description value
	 */
	public void setDescription(final String s) {
		if ( s == null )
		{
			description = "";
		}
		else
		{
			description = s.trim();
		}
	}

	/**
	 * Gets the description
	 * @return The description value
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * gets the description filtered by VKCStringUtils.filterUnicodeChars
	 * @return Filtered description.
	 */
	public String getNl2BrDescription() {
		return VKCStringUtils.filterUnicodeChars(getDescription());
	}

	/**
	 * Sets the initialCategory.
	 * @param b The initialCategory to set
	 */
	public void setInitialCategory(final boolean b) {
		initialCategory = b;
	}

	/**
	 * Returns the initialCategory.
	 * @return boolean
	 */
	public boolean isInitialCategory() {
		return initialCategory;
	}

	public void addAllowedDocumentType(final VKCDocumentType type) {
		getAllowedDocumentTypes().add(type);
	}

	public void setAllowedDocumentTypes(final Set set) {
		allowedDocumentTypes = set;
	}

	public Set getAllowedDocumentTypes() {
		return allowedDocumentTypes;
	}

	/**
	 * Sets the created.
	 * @param d The created date
	 */
	public void setCreated(final Date d) {
		created = d;
	}

	/**
	 * Returns the created.
	 * @return The created date
	 */
	public Date getCreated() {
		return created;
	}

	/**
	 * Sets the creatorId.
	 * @param i The creatorId
	 */
	public void setCreatorId(final Integer i) {
		creatorId = i;
	}

	/**
	 * Returns the creatorId.
	 * @return The creatorId
	 */
	public Integer getCreatorId() {
		return creatorId;
	}

	/**
	 * Returns the creator name.
	 * @return The creator name.
	 */
	public String getCreatorName() {
		try
		{
			UserInfo ui = VKCUserSerializer.retrieveUserInfo(getCreatorId());
			if ( ui == null )
				return "";
			return ui.getLastnameLabel();
		}
		catch ( DBException ex )
		{
			return "";
		}
	}

	/**
	 * Sets the lastChanged.
	 * @param d The lastChanged date
	 */
	public void setLastChanged(final Date d) {
		lastChanged = d;
	}

	/**
	 * Returns the lastChanged.
	 * @return The lastChanged date
	 */
	public Date getLastChanged() {
		return lastChanged;
	}

	/**
	 * Sets the lastChangerId.
	 * @param i The lastChangerId
	 */
	public void setLastChangerId(final Integer i) {
		lastChangerId = i;
	}

	/**
	 * Returns the lastChangerId.
	 * @return The lastChangerId
	 */
	public Integer getLastChangerId() {
		return lastChangerId;
	}

	/**
	 * Returns the last changer name.
	 * @return The last changer name
	 */
	public String getLastChangerName() {
		try
		{
			UserInfo ui =
				VKCUserSerializer.retrieveUserInfo(getLastChangerId());
			if ( ui == null )
				return "";
			return ui.getLastnameLabel();
		}
		catch ( DBException ex )
		{
			return "";
		}
	}

	/**
	 * Sets the lastAccessed.
	 * @param d The lastAccessed date
	 */
	public void setLastAccessed(final Date d) {
		lastAccessed = d;
	}

	/**
	 * Returns the lastAccessed.
	 * @return The lastAccessed date
	 */
	public Date getLastAccessed() {
		return lastAccessed;
	}

	/**
	 * Sets the lastAccessorId.
	 * @param i The lastAccessorId
	 */
	public void setLastAccessorId(final Integer i) {
		lastAccessorId = i;
	}

	/**
	 * Returns the lastAccessorId.
	 * @return The lastAccessorId
	 */
	public Integer getLastAccessorId() {
		return lastAccessorId;
	}

	/**
	 * Returns the last accessor name.
	 * @return The last accessor name
	 */
	public String getLastAccessorName() {
		try
		{
			UserInfo ui =
				VKCUserSerializer.retrieveUserInfo(getLastAccessorId());
			if ( ui == null )
				return "";
			return ui.getLastnameLabel();
		}
		catch ( DBException ex )
		{
			return "";
		}
	}

	/**
	 * Sets the accessCount.
	 * @param i The accessCount
	 */
	public void setAccessCount(final Integer i) {
		accessCount = i;
	}

	/**
	 * Returns the accessCount.
	 * @return The accessCount
	 */
	public Integer getAccessCount() {
		return accessCount;
	}

	@Override
	public String toString() {
		return getName() + " ( ID=" + getCategoryId() + " ) Keywords: " + getKeywordsAsString();
	}

	public void setAbsPathDescr(final VKCCategoryAbsPath pathDescr) {
		absPathDescr = pathDescr;
	}

	public VKCCategoryAbsPath getAbsPathDescr()
	throws DBException {
		if ( absPathDescr == null )
		{
			absPathDescr =
				VKCCategorySerializer.getCategoryAbsPath(getCategoryId());
		}
		return absPathDescr;
	}

	/**
	 * liefert den absoluten Pfad als String, aus dem <code>VKCCategoryAbsPath</code> Objekt der Kategorie.
	 */
	public String getAbsPathDescrString()
	throws DBException {

		return getAbsPathDescr().getPathString();
	}

	/**
	 * liefert das Pfad<code>Objekt</code> des Eltern Kategorie
	 */
	public VKCCategoryAbsPath getParentAbsPathDescr()
	throws DBException {
		if ( getParentCategoryId() != null )
		{
			return VKCCategorySerializer.getCategoryAbsPath(getParentCategoryId());
		}
		else
			return null;

	}

	public VKCAcl getAcl() {
		return acl;
	}

	public void setAcl(final VKCAcl a) {
		acl = a;
	}

	public VKCCountCatDocs getCountCatDocs()
	throws DBException {
		if ( countCatDocs == null )
		{
			countCatDocs = CategoryUtils.getCountCatDocs(getCategoryId());
		}
		return countCatDocs;
	}

	public VKCCountCatDocs getAccessibleCountCatDocs( VKCUser user)
	throws DBException {
		if ( accessibleCountCatDocs == null )
		{
			accessibleCountCatDocs= CategoryUtils.getAccessibleCountCatDocs(getCategoryId(), user);
		}
		return accessibleCountCatDocs;
	}

	public final String getWebDAVPath()
	throws DBException {

		StringBuffer sb =
			new StringBuffer(
			WebShare.getRootURL() + WebShare.getContextPath());
		sb.append("/dav/");

		// check if the long path fits into the URL length limit
		// calc length
		ArrayList longNames = new ArrayList();
		ArrayList shortNames = new ArrayList();

		Iterator iter = getAbsPathDescr().getPathNodes().iterator();
		while( iter.hasNext())
		{
			VKCCategoryPathNode node = (VKCCategoryPathNode)iter.next();
			if (!node.isRootNode())
			{
				String cleanNodeName = WebDavServlet.cleanCatName( node.getPathName(), node.getPathId());
				String folderName = URLUtil.URLEncode( cleanNodeName, "ISO-8859-1");
				String shortFolderName = "(CID " + node.getPathId() + ")";
				if (shortFolderName.length() > folderName.length())
					shortFolderName = folderName;

				longNames.add( folderName);
				shortNames.add( shortFolderName);
			}
		}

		int longestPath = sb.length();
		int shortestPath = longestPath;
		for (int i=longNames.size()-1; i>=0; i--)
			longestPath += ((String)longNames.get(i)).length() + 1;

		if ( longestPath > 99)
		{
			for (int i=shortNames.size()-1; i>=0; i--)
				shortestPath += ((String)shortNames.get(i)).length() + 1;

			if ( shortestPath > 99)
			{
				// use only CID
				for (int i=0; i<shortNames.size(); i++){
					String shortName = (String)shortNames.get(i);
					if ((sb.length() + shortName.length()) < 99){
						sb.append( shortName);
						sb.append( '/');
					}
				}
			}
			else
			{
				// use mixed path
				int pathLength = shortestPath;
				for (int i=0; i<longNames.size(); i++){
					int pathDiff;
					String shortName = (String)shortNames.get(i);
					String longName = (String)longNames.get(i);
					pathDiff = longName.length() - shortName.length();
					if ( (pathLength + pathDiff) < 99){
						sb.append( longName);
						pathLength += pathDiff;
					}
					else
						sb.append( shortName);

					sb.append( '/');
				}
			}
		}
		else
		{
			// use long path
			for (int i=0; i<longNames.size(); i++){
				sb.append( (String)longNames.get(i));
				sb.append( '/');
			}
		}
		return sb.toString();
	}

	/*
	 * gibt den Status der Kategorie (Archiv, Aktiv, Gel√∂scht) an
	 */
	public Integer getStatus() {
		return status;
	}

	/*
	 * setzt, der Status der Kategorie (Archiv, Aktiv, Gel√∂scht)
	 */
	public void setStatus( Integer i) {
		status = i;
	}

	public boolean isProjectCategory()
	{
		return (this instanceof VKCProject);
	}

	public boolean isProjectSubfolder()
	{
		return (this instanceof VKCProjectSubfolder);
	}

	public boolean isDocumentCategory()
	{
		return !(isProjectCategory() || isProjectSubfolder());
	}

    /**
     * @return the category link path or an empty string if the category wasn't created yet
     */
    public String getCategoryLink()
    {
        if ( getCategoryId().intValue() == -1 )
            return "";
        return "/showCategory.do?categoryId=" + getCategoryId().intValue();
    }

    /**
     * @return the category link path or an empty string if the category wasn't created yet
     */
    public String getCategorySysLink()
    {
        if ( getCategoryId().intValue() == -1 )
            return "";
        return "/sysLink.do?linkType=categoryLink&objectId=" + getCategoryId().intValue();
    }

    /**
     * @return the category link path or an empty string if the category wasn't created yet
     */
    public String getCategorySysLinkNoSlash()
    {
        if ( getCategoryId().intValue() == -1 )
            return "";
        return "sysLink.do?linkType=categoryLink&objectId=" + getCategoryId().intValue();
    }

	/**
	 * @return Returns a List of virtual VKCDocument objects
	 */
	public List getVirtualDocuments(VKCUser user)
	throws DBException {
		if ( virtualDocuments == null )
		{
			virtualDocuments = DocumentUtils.getVirtualDocuments(getCategoryId(), user);
		}
		return virtualDocuments;
	}

	/**
	 * @return search query for this virtual category if one exists, null otherwise
	 * @throws DBException 
	 */
	public VKCSearchQuery getSearchQuery() throws DBException
	{
		final VKCSearchQuery sq = VKCCategorySerializer.retrieveSearchQuery(getCategoryId());
		if ( ( sq == null ) || sq.isEmpty() )
			return null;
		return sq;
	}

	public boolean isVirtualDocument(final VKCDocument doc)
	{
		if ( virtualDocuments != null )
		{
			return virtualDocuments.contains(doc);
		}
		return false;
	}

	public boolean isVirtualDocument(final Integer docId)
	{
		if ( virtualDocuments == null )
		{
			return false;
		}
		Iterator it = virtualDocuments.iterator();
		while ( it.hasNext() )
		{
			VKCDocument doc = (VKCDocument)it.next();
			if ( doc.getDocumentId().equals(docId) )
				return true;
		}
		return false;
	}

	public boolean isRealDocument(final VKCDocument doc)
	{
		if ( getDocuments() != null )
		{
			return getDocuments().contains(doc);
		}
		return false;
	}

	public boolean isRealDocument(final Integer docId)
	{
		if ( getDocuments() == null )
		{
			return false;
		}
		Iterator it = getDocuments().iterator();
		while ( it.hasNext() )
		{
			VKCDocument doc = (VKCDocument)it.next();
			if ( doc.getDocumentId().equals(docId) )
				return true;
		}
		return false;
	}

	public boolean isTrashCategory() {
		if (VKCSysParameterSerializer.isTrashEnabled() &&
			VKCSysParameterSerializer.getTrashCategoryId() == getCategoryId().intValue())
			return true;
		return false;
	}

	public boolean isProjectsRootCategory()
	{
		if ( VKCSysParameterSerializer.getProjectsRootCategoryId() == getCategoryId().intValue())
			return true;
		return false;
	}

	public boolean isFunctionalViewsRootCategory()
	{
		if ( VKCSysParameterSerializer.getFunctionalViewsRootCategoryId() == getCategoryId().intValue())
			return true;
		return false;
	}

	public boolean isTemplatesRootCategory()
	{
		if ( VKCSysParameterSerializer.getTemplatesRootCategoryId() == getCategoryId().intValue())
			return true;
		return false;
	}

	public String getFolderImage()
	{
		if (getCategoryId() == null || getCategoryId().intValue() <= 0)
			return "folder-notexistent.gif";
		else if (FLAG_DELETED.equals(getFlag()))
			return "folder-deleted.gif";
		else if (isProjectsRootCategory())
			return "folder-projects-root.gif";
		else if (isFunctionalViewsRootCategory())
			return "folder-views-root.gif";
		else if (isTemplatesRootCategory())
			return "folder-templates-root.gif";
		else if (isTrashCategory())
			return "trash.gif";
		else
		{
			try
			{
				if (getSearchQuery() != null)
					return "folder-with-virtual-docs.gif";
			}
			catch (DBException e)
			{
			}

			try
			{
			    if (Integer.parseInt( WebShare.getSysParameterValue( "CATEGORYVIEW",
                        "DisplayEmptyFoldersWithEmptyIcon", "0" )) != 0 &&
							isEmpty())
					return "folder-empty-shaded.gif";
				else
					return "folder.gif";
			}
			catch (Exception e)
			{
			}
			return "folder.gif";
		}
	}

	public String getFolderImageShaded()
	{
		if (getCategoryId() == null || getCategoryId().intValue() == 0)
			return "folder-notexistent.gif";
		else if (FLAG_DELETED.equals(getFlag()))
			return "folder-deleted.gif";
		else if (isProjectsRootCategory())
			return "folder-projects-root-shaded.gif";
		else if (isFunctionalViewsRootCategory())
			return "folder-views-root-shaded.gif";
		else if (isTemplatesRootCategory())
			return "folder-templates-root-shaded.gif";
		else
		{
            try {
                if ( Integer.parseInt( WebShare.getSysParameterValue( "CATEGORYVIEW",
                        "DisplayEmptyFoldersWithEmptyIcon", "0" ) ) != 0 && isEmpty() )
                    return "folder-empty-shaded.gif";
            } catch ( Exception e ) {
            }
			try
			{
				if (getSearchQuery() == null)
					return "folder-shaded.gif";
				else
					return "folder-with-virtual-docs-shaded.gif";

			}
			catch (DBException e)
			{
					return "folder-shaded.gif";
			}
		}
	}

	public boolean isEmpty() {
		return getDocuments().isEmpty() && getSubCategories().isEmpty();
	}

	public boolean hasPermission(VKCUser user, char permToken)
			{
				try
				{
					if (getCategoryId() == null)
						return false;

					if (user.hasAdminPrivileges())
						return true;

					return PermissionManager.hasPermission(getAcl(), user, permToken);
				}
				catch (Exception e)
				{
					return false;
				}
			}

	public Integer getFlag() {
		if ( flag == null )
			return FLAG_NULL;
		else
			return flag;
	}

	public void setFlag( Integer i) {
		if ( i == null )
			flag = FLAG_NULL;
		else
			flag = i;
	}

	/**
	 * Liefert true, wenn die Kategorie per Soft Delete in den Papierkorb geschoben wurde.
	 */
	public boolean isInTrash()
	{
		try {
			return CategoryUtils.isInTrash( getCategoryId());
		} catch (DBException e) {
			return false;
		}
	}

	/**
	 * Liefert true, wenn in dem Teilbaum dieser Kategorie die Kategorie catId vorhanden ist
	 *
	 * @param catId
	 */
	public boolean isInTree( Integer catId)
	{
		try {
			return CategoryUtils.isInTree( getCategoryId(), catId);
		} catch (DBException e) {
			return false;
		}
	}
}
