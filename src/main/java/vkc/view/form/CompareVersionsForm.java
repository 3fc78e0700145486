/*
 * Struts form that carries the category, document, source-page and target ids of a
 * version-comparison page, together with the identifiers of the documents picked for comparison.
 * reset puts every field back to its initial value before Struts fills the form from a request.
 * The two link getters turn that state into query strings, so that the compareDocuments.do and
 * showVersions.do actions get the same context again.
 */
package vkc.view.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCEntity;
import vkc.view.PageId;

public final class CompareVersionsForm extends BasicActionForm
{
	/**
	 * categoryId starts at VKCEntity.ID_UNDEFINED rather than null, while the other ids start at
	 * null and only targetId and subTargetId are left out of links when unset.
	 */
	private Integer      categoryId        = VKCEntity.ID_UNDEFINED;
	private Integer      documentId        = null;
	private Integer      selectedId        = null;
	private Integer      sourcePageId      = PageId.CATEGORY_VIEW;
	private Integer      targetId          = null;
	private Integer      subTargetId       = null;
	private String[]     selectedDocuments = new String[0];

	/**
	 * Sets each field to the same default as its initializer, so that values bound from an earlier
	 * request do not survive into the next population of this form.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);

		this.categoryId        = VKCEntity.ID_UNDEFINED;
		this.documentId        = null;
		this.selectedId        = null;
		this.sourcePageId      = PageId.CATEGORY_VIEW;
		this.targetId          = null;
		this.subTargetId       = null;
		this.selectedDocuments = new String[0];
	}

	public String[] getSelectedDocuments()
	{
		return this.selectedDocuments;
	}

	public void setSelectedDocuments(String[] selectedDocuments)
	{
		this.selectedDocuments = selectedDocuments;
	}

	/**
	 * Fixed parameters come first, then targetId and subTargetId only when set, then one
	 * selectedDocuments parameter per array entry in array order; for example {"4","9"} appends
	 * "&selectedDocuments=4&selectedDocuments=9".
	 */
	public String getCompareDocumentsLink()
	{
		String link = "/compareDocuments.do?initialize=true";

		link = link + "&categoryId="  + getCategoryId();
		link = link + "&documentId="  + getDocumentId();
		link = link + "&sourcePageId=" + getSourcePageId();
		if (getTargetId() != null)
		{
			link = link + "&targetId="  + getTargetId();
		}
		if (getSubTargetId() != null)
		{
			link = link + "&subTargetId="  + getSubTargetId();
		}
		// The null check is needed because setSelectedDocuments accepts null even though reset and
		// the initializer use an empty array.
		if (getSelectedDocuments() != null && getSelectedDocuments().length > 0)
		{
			for (int i=0; i<getSelectedDocuments().length; i++)
			{
				link = link + "&selectedDocuments="  + getSelectedDocuments()[i];
			}
		}

		return link;
	}

	/**
	 * Builds the same parameters in the same order as getCompareDocumentsLink but for
	 * showVersions.do, so a change to one link usually needs the same change in the other.
	 */
	public String getShowVersionsLink()
	{
		String link = "/showVersions.do?initialize=true";

		link = link + "&categoryId="  + getCategoryId();
		link = link + "&documentId="  + getDocumentId();
		link = link + "&sourcePageId=" + getSourcePageId();
		if (getTargetId() != null)
		{
			link = link + "&targetId="  + getTargetId();
		}
		if (getSubTargetId() != null)
		{
			link = link + "&subTargetId="  + getSubTargetId();
		}
		if (getSelectedDocuments() != null && getSelectedDocuments().length > 0)
		{
			for (int i=0; i<getSelectedDocuments().length; i++)
			{
				link = link + "&selectedDocuments="  + getSelectedDocuments()[i];
			}
		}

		return link;
	}


	public Integer getCategoryId()
	{
		return this.categoryId;
	}

	public void setCategoryId(Integer categoryId)
	{
		this.categoryId = categoryId;
	}

	public Integer getDocumentId()
	{
		return this.documentId;
	}

	public void setDocumentId(Integer documentId)
	{
		this.documentId = documentId;
	}

	public Integer getSelectedId()
	{
		return this.selectedId;
	}

	public void setSelectedId(Integer selectedId)
	{
		this.selectedId = selectedId;
	}

	public Integer getSourcePageId()
	{
		return this.sourcePageId;
	}

	public void setSourcePageId(Integer sourcePageId)
	{
		this.sourcePageId = sourcePageId;
	}

	public Integer getSubTargetId()
	{
		return this.subTargetId;
	}

	public void setSubTargetId(Integer subTargetId)
	{
		this.subTargetId = subTargetId;
	}

	public Integer getTargetId()
	{
		return this.targetId;
	}

	public void setTargetId(Integer targetId)
	{
		this.targetId = targetId;
	}
}
