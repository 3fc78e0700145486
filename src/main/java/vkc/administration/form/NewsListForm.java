package vkc.administration.form;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCNewsSerializer;
import vkc.exception.DBException;
import vkc.view.form.BasicActionForm;

/**
 * 
 *         Class represents the actionform of the news list.
 *         It contains the list of news and the ids selected for editing or deleting.
 */
public class NewsListForm extends BasicActionForm {
    /** The list of selected ids of news to delete. */
    Integer[] selectedIds = new Integer[0];

    /** The selected id of news to edit. */
    Integer selectedId = null;

    /** The list of news. */
    List news = null;

    /**
     * 
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        news = null;
        selectedIds = new Integer[0];
        selectedId = null;
    }

    public List getNews() throws DBException {
        if (news == null) {
            news = VKCNewsSerializer.retrieveNews();
        }
        return news;
    }

    public Integer getSelectedId() {
        return selectedId;
    }

    public Integer[] getSelectedIds() {
        return selectedIds;
    }

    public void setNews(List news) {
        this.news = news;
    }

    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }

    public void setSelectedIds(Integer[] selectedIds) {
        this.selectedIds = selectedIds;
    }
}
