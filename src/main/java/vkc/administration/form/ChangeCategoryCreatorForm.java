package vkc.administration.form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.view.bean.UserInfo;
import vkc.exception.DBException;
import vkc.view.PageId;
import vkc.view.form.BasicActionForm;

/**
 * Struts form for handing a category's creator role to another user. The category is loaded from
 * categoryId on first use and cached on the form.
 */
public final class ChangeCategoryCreatorForm extends BasicActionForm {

	private Integer selectedNewPublisherId = null;
	private Integer categoryId = null;
	private VKCCategory category = null;
	
	private Integer selectedIndex = new Integer(-1);
	private Integer sourcePageId = PageId.CATEGORY_VIEW;
	private Integer subTargetId = null;
	private Integer targetId = null;

	/**
	 * Clears the chosen publisher and the cached category so a reused form instance never shows
	 * the previous category. selectedIndex, sourcePageId, subTargetId and targetId keep their
	 * values.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		selectedNewPublisherId = null;
		categoryId = null;
		category = null;
	}

	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		// Returns an empty ActionErrors, so Struts lets every submitted value through at this
		// stage.
		ActionErrors errors = new ActionErrors();

		return errors;
	}

	/**
	 * @return Returns the valid new publishers.
	 */
	public List getNewPublisherList() throws DBException {
		return VKCUserSerializer
				.retrieveValidNewPublisherInfos(getCategory().getCreatorId());
	}

	/**
	 * @return Returns the selectedNewPublisherId.
	 */
	public Integer getSelectedNewPublisherId() {
		return selectedNewPublisherId;
	}

	/**
	 * @param selectedPublisherId
	 *            The selectedNewPublisherId to set.
	 */
	public void setSelectedNewPublisherId(Integer selectedPublisherId) {
		this.selectedNewPublisherId = selectedPublisherId;
	}

	/**
	 * @return Returns the oldPublisherId.
	 */
	public Integer getOldPublisherId() throws DBException {
		return getCategory().getCreatorId();
	}

	/**
	 * @return Returns the oldPublisherLastnameLabel.
	 */
	public String getOldPublisherLastnameLabel() throws DBException {
		UserInfo ui = VKCUserSerializer.retrieveUserInfo(
				getCategory().getCreatorId());
		// A creator with no user record yields an empty label, not an exception.
		return ui == null ? "" : ui.getLastnameLabel();
	}

	/**
	 * @return Returns the categoryId.
	 */
	public Integer getCategoryId() {
		return categoryId;
	}

	/**
	 * @param categoryId
	 *            The categoryId to set.
	 */
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * @return Returns the selectedIndex.
	 */
	public Integer getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * @param selectedIndex
	 *            The selectedIndex to set.
	 */
	public void setSelectedIndex(Integer selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * @return Returns the sourcePageId.
	 */
	public Integer getSourcePageId() {
		return sourcePageId;
	}

	/**
	 * @param sourcePageId
	 *            The sourcePageId to set.
	 */
	public void setSourcePageId(Integer sourcePageId) {
		this.sourcePageId = sourcePageId;
	}

	/**
	 * @return Returns the subTargetId.
	 */
	public Integer getSubTargetId() {
		return subTargetId;
	}

	/**
	 * @param subTargetId
	 *            The subTargetId to set.
	 */
	public void setSubTargetId(Integer subTargetId) {
		this.subTargetId = subTargetId;
	}

	/**
	 * @return Returns the targetId.
	 */
	public Integer getTargetId() {
		return targetId;
	}

	/**
	 * @param targetId
	 *            The targetId to set.
	 */
	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}

	/**
	 * categoryId must be set before the first call. After that the cached category is returned
	 * even if categoryId changes, until reset. A null lookup result is not cached and is retried
	 * on the next call.
	 */
	public VKCCategory getCategory() throws DBException {
		if (category == null)
			category = VKCCategorySerializer.retrieveCategory(getCategoryId());
		return category;
	}
}
