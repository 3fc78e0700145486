/*
 * Struts action for the recent-news frameset, guarded the same way as the other news actions. When
 * the NEWS/EnableNews parameter reads as 0 it shows the info page with a "not allowed" key. A form
 * without a user is redirected to the login page. Otherwise it applies the user's language locale
 * and forwards to the frameset JSP.
 */
package vkc.news.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.news.form.ShowRecentNewsFramesetForm;
import vkc.view.WebShare;

public final class ShowRecentNewsFramesetAction extends Action {	

	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/news/showRecentNewsFrameset.jsp");
	private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

	public ActionForward execute(ActionMapping mapping, ActionForm f,
			HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		// Checked before the form is even cast, so a disabled news feature wins over a missing
		// user.
		if(VKCSysParameterSerializer.retrieveIntValue("NEWS",  "EnableNews", 0) == 0) {
			request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
			return INFO_FORWARD;
		}
		ShowRecentNewsFramesetForm form = (ShowRecentNewsFramesetForm) f;
		VKCUser user = form.getUser(); 
		if (user == null) {
			return new ActionForward(WebShare.getLoginPage(), true); 
		}
		// Sets the Struts locale so the frameset renders in the user's language.
		setLocale(request, user.getLanguage().getLocale()); 
		return DEFAULT_FORWARD;
	}
}
