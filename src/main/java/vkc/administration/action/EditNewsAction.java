/*
 * Admin-only Struts action that edits a single news item. execute rejects non-admins, then picks a
 * branch by request parameter. Save copies the form into the VKCNews entity, stores it and returns
 * to the news list. Back also returns to the list, and the editor-toolbar toggle redisplays the
 * page. Any other request first synchronizes the form and then shows the edit page.
 */
package vkc.administration.action;

import java.sql.Timestamp;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.EditNewsForm;
import vkc.db.entities.VKCNews;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCNewsSerializer;
import vkc.exception.DBException;
import vkc.util.DateUtils;
import vkc.util.VKCStringUtils;

public class EditNewsAction extends Action 
{
	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/editNews.jsp");
	private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
	
	public ActionForward execute(	ActionMapping mapping, 
									ActionForm actionForm, 
									HttpServletRequest request,
									HttpServletResponse response ) throws Exception
	{
		EditNewsForm editNewsForm = (EditNewsForm) actionForm;
		VKCUser user = editNewsForm.getUser();
		if(!user.hasAdminPrivileges())
		{
			request.setAttribute("vkcinfo", "vkc.info.access_denied");
			return INFO_FORWARD;
		}
		if(request.getParameter("action.save.news") != null)
		{
			return handleSaveNewsAction(editNewsForm, request);
		}
		if(request.getParameter("action.back") != null)
		{
			return new ActionForward("/newsList.do");
		}
		// The toolbar toggle redisplays the page without synchronizeForm, so the posted values
		// stay in the form as they are.
		if(request.getParameter("action.toggle.tinymcetoolbar") != null)
		{
			return DEFAULT_FORWARD;
		}
		return handleInitializeAction(editNewsForm, request);
	}	
	
	private ActionForward handleInitializeAction( EditNewsForm form, HttpServletRequest request ) 		
	{
		form.synchronizeForm(request);
		return DEFAULT_FORWARD;
	}
	
	private ActionForward handleSaveNewsAction( EditNewsForm form, HttpServletRequest request) throws DBException
	{
		VKCUser user = form.getUser();
		VKCNews news = form.getNews();
		
		news.setHeadline(VKCStringUtils.filterUnicodeChars(form.getHeadline()));
		String newstext = VKCStringUtils.filterUnicodeChars(form.getNewsText());
		// Text that is not marked TinyMCE-compatible is first decoded and then re-encoded with
		// named entities before it is stored.
		if(!form.isTinyMCECompatible())
		{
			newstext = VKCStringUtils.decodeXmlEntities(newstext);
			newstext = VKCStringUtils.encodeNamedXmlEntities(newstext);
		}
		news.setNewsText(newstext);
		news.setInfoUrl(form.getInfoUrl());
		// parseDate is called again for the value. A null result, for an empty or unparsable
		// field, clears the bound.
		if(DateUtils.parseDate(form.getValidFrom())!=null)
			news.setValidFrom(new Timestamp(DateUtils.parseDate(form.getValidFrom()).getTime()));
		else 
			news.setValidFrom(null);
		
		if(DateUtils.parseDate(form.getValidUntil())!=null)
		{
			// valid until the end of the given day
			Calendar calendar = Calendar.getInstance();
			// The until day is stretched to 23:59:59 so that the news stays valid through that
			// whole day.
			calendar.setTime(DateUtils.parseDate(form.getValidUntil()));
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			news.setValidUntil(new Timestamp(calendar.getTimeInMillis()));
		}
		else
			news.setValidUntil(null);
		
		// Creator and creation time are set to the current user and time on every save, including
		// edits of existing news.
		news.setCreatorId(user.getUserId());
		news.setCreated(new Timestamp(System.currentTimeMillis()));
		
		VKCNewsSerializer.saveNews(news);
		
		return new ActionForward("/newsList.do");
		
	}
	
	

}
