package vkc.profile.form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCCategoryFavoritesSerializer;
import vkc.exception.DBException;
import vkc.view.form.BasicActionForm;

/**
 * VKC Document Manager, Form Bean for the show subscribed categories page.
 */
public class ShowCategoryFavoritesForm extends BasicActionForm {
   
	/**
	 * List of categories.
	 */
	private List favoriteCats = null;
	
	/**
	 * Ids of the selected categories.
	 */
	private Integer selectedIds[] = new Integer[0];

	/*
	 * @see vkc.view.form.BasicActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping map, HttpServletRequest req) {
		super.reset(map,req);
		selectedIds = new Integer[0];
		favoriteCats = null;
	}

	/**
	 * Getter for the property favorites.
	 * @returns the list with the favorite categories of the user.
	 * @throws DBException
	 */
	public List getFavoriteCats() throws DBException {
		if (favoriteCats == null) {
			favoriteCats = VKCCategoryFavoritesSerializer.retrieveCategoryFavorites(getUser().getUserId());
		}
		return favoriteCats;
	}
    
    /**
	 * Getter for the property selected.
	 * @returns list of selected category ids.
	 */
	public Integer[] getSelectedIds() {
		return selectedIds;
	}
    
    /**
     * Sets the property favorites.
     * @param favorites The favorites property.
     */
    public void setFavoriteCats( List favorites ) {
        this.favoriteCats = favorites;
    }

	/**
	 * Setter for the property selected.
	 * @param integers list of selected category ids.
	 */
	public void setSelectedIds(Integer[] integers) {
		this.selectedIds = integers;
	}

}
