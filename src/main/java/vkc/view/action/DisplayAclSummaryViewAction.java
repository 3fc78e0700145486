package vkc.view.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.view.form.DisplayAclSummaryViewForm;

/** Displays the ACL summary view and handles going back to the category ACL editor. */
public class DisplayAclSummaryViewAction extends Action {
	
	private ActionForward defaultInputForward;

	/** Constructor. */
	public DisplayAclSummaryViewAction() {
		this.defaultInputForward = null;
	}

	/** The entry point to the action class which takes care that the action is forwarded to the
	 * correct Action-method.
	 * 
	 * @param mapping 
	 * @param actionForm 
	 * @param request 
	 * @param response 
	 * @return The forward to the next action.
	 * @throws ServletException */
	@Override
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {

		DisplayAclSummaryViewForm form = (DisplayAclSummaryViewForm) actionForm;
		defaultInputForward = mapping.getInputForward();
				
		if (request.getParameter("back_action") != null) { //$NON-NLS-1$
			request.getSession().removeAttribute("previousAccessor"); //$NON-NLS-1$
			request.getSession().removeAttribute("modifiedAcl"); //$NON-NLS-1$
			request.getSession().removeAttribute("EditCatAclForm"); //$NON-NLS-1$
			return handleBackAction(form);
		}
		
		return defaultInputForward;
	}
	
	/**
	 * Assembles and returns the forward to the category ACL editor.
	 * @param form
	 * @return ActionForward
	 */
	protected ActionForward handleBackAction(DisplayAclSummaryViewForm form) {
		Integer targetId = form.getTargetId();
		Integer subTargetId = form.getSubTargetId();
		
		if (targetId == null && subTargetId == null) {
			return new ActionForward("/editCategoryAcl.do?categoryId=" + form.getCategoryId() 
					+ "&init=true"
					+ "&sourcePageId=" + form.getSourcePageId());
		}
		else if (targetId != null && subTargetId != null) {
			return new ActionForward("/editCategoryAcl.do?categoryId=" + form.getCategoryId() 
					+ "&init=true"
					+ "&targetId=" + targetId
					+ "&subTargetId=" + subTargetId
					+ "&sourcePageId=" + form.getSourcePageId());
		} else if (targetId != null && subTargetId == null) {
			return new ActionForward("/editCategoryAcl.do?categoryId=" + form.getCategoryId() 
					+ "&init=true"
					+ "&targetId=" + targetId
					+ "&sourcePageId=" + form.getSourcePageId());
		} else if (targetId == null && subTargetId != null) {
			return new ActionForward("/editCategoryAcl.do?categoryId=" + form.getCategoryId() 
					+ "&init=true"
					+ "&subTargetId=" + subTargetId
					+ "&sourcePageId=" + form.getSourcePageId());
		}
		
		return new ActionForward("/editCategoryAcl.do?categoryId=" + form.getCategoryId() 
				+ "&init=true"
				+ "&sourcePageId=" + form.getSourcePageId());
	}
	
}
