package vkc.administration.form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;

/**
 * 
 *         Class represents the actionform of the lost folders page.
 *         It just generates the lost folder list.
 */
public class LostFoldersForm extends SystemMaintenanceForm {
    /** The list of lost folder categories from the database. */
    List lostFolders = null;

    /**
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        lostFolders = null;
        setSelectedContext("LOSTFOLDERS");
    }

    /**
     * Returns all lost folders
     * 
     * @return the lost folders
     * @throws DBException
     */
    public List getLostFolders() throws DBException {
        if (lostFolders == null) {
            lostFolders = VKCCategorySerializer.retrieveLostFolders();
        }
        return lostFolders;
    }

}
