/*
 * Struts action that decides whether the news page may be shown. It first checks the
 * NEWS/EnableNews system parameter. When that reads as 0 it forwards to the common info page with
 * a "not allowed" message key. Guest users get the same page with an "access denied" key. Everyone
 * else is forwarded to the news template.
 */
package vkc.news.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.news.form.ShowNewsForm;

/**
 * this struts action displays the current infos for announcements
 * 
 */

public class ShowNewsAction extends Action {	

	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/news/showNews.jsp");
	private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

	public ActionForward execute(ActionMapping mapping, ActionForm f,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		ShowNewsForm form = (ShowNewsForm) f;
		
		// The system switch is tested before the user, so while news is off even guests see "not
		// allowed" rather than "access denied".
		if(VKCSysParameterSerializer.retrieveIntValue("NEWS",  "EnableNews", 0) == 0) {
			request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
			return INFO_FORWARD;
		}
		if (form.getUser().isGuestUser()){
			request.setAttribute("vkcinfo", "vkc.info.access_denied");
			return INFO_FORWARD;
		}
		return handleInitializeAction(form, request);
	}

	/**
	 * Just returns the news JSP forward; the form and request are not read.
	 */
	private ActionForward handleInitializeAction(ShowNewsForm form, HttpServletRequest request) {
		return DEFAULT_FORWARD;
	}
}
