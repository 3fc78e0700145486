package vkc.view.bean;

public class CategorySettings
{
	private boolean showCreationDate             = false;
	private boolean countCatDocsEnabled          = false;
	private boolean listAccessibleCategoriesOnly = false;
	private boolean showDisplayAscii             = true;
	private boolean showClusterCategory          = false;
	private boolean showDocumentStatus           = false;
    private boolean showArchiveCategory          = false;
    private boolean showDocumentClass            = false;
	private boolean displayEmptyFoldersWithEmptyIcon = false;
	 
	 // Id des Ordners, der als Wurzel fuer die functional view Hierarchie genutzt wird.
	 private Integer functionalViewRootId = null;
	 
	 private Integer projectManagementRootId = null; 
 	 private Integer projectManagementTemplateId = null;
	 
	 // Kategorien, in denen der Anwender nicht ablegen darf, werden bei eingeschalteter
	 // Option markiert
	 private boolean markForbiddenCategories = false;
	 
	 // Ist die Projektverwaltung aktiviert?
	 private boolean projectManagementEnabled = false;
	 
	 public boolean getListAccessibleCategoriesOnly() 
	 {
		return listAccessibleCategoriesOnly;
	 }
	 
	 public boolean getShowDisplayAscii() 
	 {
		 return showDisplayAscii;
	 }
	 
	 public void setListAccessibleCategoriesOnly(boolean value) {
		 this.listAccessibleCategoriesOnly = value;
	 }
	 
	 public void setShowDisplayAscii(boolean value) {
		 this.showDisplayAscii = value;
	 }

    /**
     * Returns the showDocumentStatus.
     * @return boolean
     */
    public boolean getShowDocumentStatus()
    {
        return showDocumentStatus;
    }

    /**
     * Sets the showDocumentStatus.
     * @param showDocumentStatus The showDocumentStatus to set
     */
    public void setShowDocumentStatus(boolean showDocumentStatus)
    {
        this.showDocumentStatus = showDocumentStatus;
    }

	/**
	 * @return Returns the countCatDocsEnabled.
	 */
	public boolean isCountCatDocsEnabled()
	{
		return countCatDocsEnabled;
	}
  /**
   * Returns the showArchiveCategory.  
   * @return boolean
   */
  public boolean getShowArchiveCategory()
  {
    return showArchiveCategory;
  }

  /**
   * Returns the showDocumentClass.
   * @return boolean
   */
  public boolean getShowDocumentClass()
  {
    return showDocumentClass;
  }

	/**
	 * @param countCatDocsEnabled The countCatDocsEnabled to set.
	 */
	public void setCountCatDocsEnabled(boolean countCatDocsEnabled)
	{
		this.countCatDocsEnabled = countCatDocsEnabled;
	}
  /**
   * Sets the showArchiveCategory.
   * @param showArchiveCategory The showArchiveCategory to set
   */
  public void setShowArchiveCategory(boolean showArchiveCategory)
  {
    this.showArchiveCategory = showArchiveCategory;
  }

  /**
   * Sets the showDocumentClass.
   * @param showDocumentClass The showDocumentClass to set
   */
  public void setShowDocumentClass(boolean showDocumentClass)
  {
    this.showDocumentClass = showDocumentClass;
  }

	/**
	 * @return Returns the functionalViewRootId.
	 */
	public Integer getFunctionalViewRootId()
	{
		return functionalViewRootId;
	}
	/**
	 * @param functionalViewRootId The functionalViewRootId to set.
	 */
	public void setFunctionalViewRootId(Integer functionalViewRootId)
	{
		this.functionalViewRootId = functionalViewRootId;
	}



	/**
	 * @return Returns the projectManagementRootId.
	 */
	public Integer getProjectManagementRootId()
	{
		return projectManagementRootId;
	}
	/**
	 * @param projectManagementRootId The projectManagementRootId to set.
	 */
	public void setProjectManagementRootId(Integer projectManagementRootId)
	{
		this.projectManagementRootId = projectManagementRootId;
	}
	/**
	 * @return Returns the projectManagementTemplateId.
	 */
	public Integer getProjectManagementTemplateId()
	{
		return projectManagementTemplateId;
	}
	/**
	 * @param projectManagementTemplateId The projectManagementTemplateId to set.
	 */
	public void setProjectManagementTemplateId(Integer projectManagementTemplateId)
	{
		this.projectManagementTemplateId = projectManagementTemplateId;
	}

	/**
	 * @return Returns the displayEmptyFoldersWithEmptyIcon.
	 */
	public boolean getDisplayEmptyFoldersWithEmptyIcon()
	{
		return displayEmptyFoldersWithEmptyIcon;
	}
	/**
	 * @param displayEmptyFoldersWithEmptyIcon The displayEmptyFoldersWithEmptyIcon to set.
	 */
	public void setDisplayEmptyFoldersWithEmptyIcon(
			boolean displayEmptyFoldersWithEmptyIcon)
	{
		this.displayEmptyFoldersWithEmptyIcon = displayEmptyFoldersWithEmptyIcon;
	}

	/**
	 * @return the markForbiddenCategories
	 */
	public boolean getMarkForbiddenCategories() {
		return markForbiddenCategories;
	}

	/**
	 * @param markForbiddenCategories the markForbiddenCategories to set
	 */
	public void setMarkForbiddenCategories(boolean markForbiddenCategories) {
		this.markForbiddenCategories = markForbiddenCategories;
	}

	/**
	 * @return the showClusterCategory
	 */
	public boolean isShowClusterCategory() {
		return showClusterCategory;
	}

	/**
	 * @param showClusterCategory the showClusterCategory to set
	 */
	public void setShowClusterCategory(boolean showClusterCategory) {
		this.showClusterCategory = showClusterCategory;
	}

    /**
     * @return the showCreationDate
     */
    public boolean isShowCreationDate()
    {
        return showCreationDate;
    }

    /**
     * @param showCreationDate the showCreationDate to set
     */
    public void setShowCreationDate(boolean showCreationDate)
    {
        this.showCreationDate = showCreationDate;
    }
    
   /**
    * @return the projectManagementEnabled
    */
   public boolean isProjectManagementEnabled()
   {
      return projectManagementEnabled;
   }

   /**
    * @param projectManagementEnabled the projectManagementEnabled to set
    */
   public void setProjectManagementEnabled(boolean projectManagementEnabled)
   {
      this.projectManagementEnabled = projectManagementEnabled;
   }


}
