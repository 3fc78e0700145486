/*
 * Creates a news entry from the input form. After the admin check, execute dispatches on three
 * buttons: save stores the entry and goes to the news list, back goes to the news list without
 * saving, and the editor toolbar toggle only redisplays the input page. Any other request shows
 * the empty input page. The save handler filters the headline and text, parses the validity dates,
 * stamps the creator and creation time, and stores the entry through VKCNewsSerializer.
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

import vkc.administration.form.CreateNewsForm;
import vkc.db.entities.VKCNews;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCNewsSerializer;
import vkc.exception.DBException;
import vkc.util.DateUtils;
import vkc.util.VKCStringUtils;

/**
 * Action für <code>News-Liste</code> 
 * -> <code>News anlegen</code>.
 */
public class CreateNewsAction extends Action {
    
    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/createNews.jsp");
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
    
    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping,
            ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        CreateNewsForm form = (CreateNewsForm)actionForm;
        
        VKCUser user = form.getUser();
        
        // Wenn User kein Adminrechte hat, dann wird nicht weitergemacht sondern die Infoseite wird angezeigt.
        if (!user.hasAdminPrivileges()) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
        }
        
        if (request.getParameter("action.save.news") != null) {
            return handleSaveNewsAction(form, request);
        }
        else if (request.getParameter("action.back") != null) {
            // A forward with the default redirect setting, so the news list is rendered within
            // this request.
            return new ActionForward("/newsList.do");
        }
        else if (request.getParameter("action.toggle.tinymcetoolbar") != null) {
            // The toolbar toggle saves nothing and redisplays the page with the form as submitted,
            // so typed text is kept.
            return DEFAULT_FORWARD;
        }
        
        return handleInitializeAction(form, request);
    }
    
    /**
     * Beim Aufruf wird die Eingabeseite angezeigt.
     * 
     * @param form
     * @param request
     * @return ActionForward
     */
    private ActionForward handleInitializeAction(CreateNewsForm form, HttpServletRequest request) {
        return DEFAULT_FORWARD;
    }
    
    /**
     * Speichern Nachricht in DB
     * 
     * @param form
     * @param request
     * @return ActionForward
     * @throws DBException
     */
    private ActionForward handleSaveNewsAction(CreateNewsForm form, HttpServletRequest request) throws DBException {
        VKCUser user = form.getUser();
        VKCNews news = new VKCNews();
        
        news.setHeadline(VKCStringUtils.filterUnicodeChars(form.getHeadline()));
                
        String newsText = VKCStringUtils.filterUnicodeChars(form.getNewsText());
        // For input not marked as editor-compatible, entities are decoded before encoding. Text
        // that already contains entities therefore reaches the encoder only as plain characters.
        if (!form.isTinyMCECompatible()) {
            newsText = VKCStringUtils.decodeXmlEntities(newsText);
            newsText = VKCStringUtils.encodeNamedXmlEntities(newsText);
        }
        news.setNewsText(newsText);
        
        news.setInfoUrl(form.getInfoUrl());
        
        // parseDate is called twice here. An empty or unparseable value yields null, and validFrom
        // then stays unset.
        if (DateUtils.parseDate(form.getValidFrom()) != null)
            news.setValidFrom(new Timestamp(DateUtils.parseDate(form.getValidFrom()).getTime()));
            
        // The end date is moved to 23:59:59 of that day in the default time zone, so the entry
        // stays valid through the whole last day. A date parsed as midnight becomes 23:59:59 on
        // the same day, and milliseconds keep the parsed value.
        if (DateUtils.parseDate(form.getValidUntil()) != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.parseDate(form.getValidUntil()));
            
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            
            news.setValidUntil(new Timestamp(c.getTimeInMillis()));
        }
        
        // The creator is the acting admin, and the creation time is the server's current time.
        news.setCreatorId(user.getUserId());
        news.setCreated(new Timestamp(System.currentTimeMillis()));
        
        // News in DB-Tabelle speichern
        VKCNewsSerializer.saveNews(news);
        
        // nach dem Speichern der Nachricht sollen wir auf NewsListe zurückspringen
        return new ActionForward("/newsList.do");
    }
}
