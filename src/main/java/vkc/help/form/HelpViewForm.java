package vkc.help.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.view.form.BasicActionForm;

/**
 * Help view form
 */
public final class HelpViewForm extends BasicActionForm {

    /** Default view (id = 0) */
    public static final Integer VKC_VIEW = new Integer(0);

    /** Procoba view (id = 1) */
    public static final Integer PROCOBA_VIEW = new Integer(1);

    /** Admin view (id = 2) */
    public static final Integer ADMIN_VIEW = new Integer(2);

    /** view Id */
    private Integer viewId;

    /**
     * Constructor for HelpViewForm.
     */
    public HelpViewForm() {
        super();
        viewId = VKC_VIEW;
    }

    /**
     * @see org.apache.struts.action.ActionForm#reset(ActionMapping,
     *      HttpServletRequest)
     */
    public void reset(
            ActionMapping mapping,
            HttpServletRequest request) {
        super.reset(mapping, request);
        this.viewId = VKC_VIEW;
    }

    /**
     * @see org.apache.struts.action.ActionForm#validate(ActionMapping,
     *      HttpServletRequest)
     */
    public ActionErrors validate(
            ActionMapping mapping,
            HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        return errors;
    }

    /**
     * Returns the viewId.
     * 
     * @return Integer
     */
    public Integer getViewId() {
        return viewId;
    }

    /**
     * Sets the viewId.
     * 
     * @param viewId
     *            The viewId to set
     */
    public void setViewId(Integer viewId) {
        this.viewId = viewId;
    }

}
