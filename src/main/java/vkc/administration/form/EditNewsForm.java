/*
 * Holds the edit fields for one news item, chosen by newsId. On save, validate calls
 * synchronizeForm, which reloads the item. When the request carries "initialize", it also
 * overwrites the fields with the stored values. Validation then requires a headline and text,
 * checks that a non-empty info URL parses as java.net.URL, and checks both dates and their order.
 */
package vkc.administration.form;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.swing.text.BadLocationException;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCNews;
import vkc.db.serializer.VKCNewsSerializer;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.form.BasicActionForm;

public class EditNewsForm extends BasicActionForm {

	private Integer newsId = null;
	private String headline = "";
	private String newsText = "";
	private String infoUrl = "";
	private String validFrom = "";
	private String validUntil = "";
	
	private VKCNews news = null;

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);

		this.newsId = null;
		this.headline = "";
		this.newsText = "";
		this.infoUrl = "";
		this.validFrom = "";
		this.validUntil = "";
		this.news = null;
	}
	
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

		ActionErrors errors = new ActionErrors();
		
		if(request.getParameter("action.save.news") != null) {
			
			// Runs before the checks so that, on an initialize save, the checks see the stored
			// values rather than the submitted ones.
			synchronizeForm(request);
			
			if(isEmpty(getHeadline()))
				errors.add("headline", new ActionError("vkc.administration.news.errors.headline"));

			if(isEmpty(getNewsText()))
				errors.add("newstext", new ActionError("vkc.administration.news.errors.newstext"));

			if(!isEmpty(getInfoUrl())) {
				try {
					// Only the URL syntax is checked; the URL constructor makes no connection, and
					// an unknown protocol also raises MalformedURLException.
					new URL(getInfoUrl());
				} catch (MalformedURLException e) {
					errors.add("url", new ActionError("vkc.administration.news.errors.url"));
				}
			}
			
			// Both dates are parsed unconditionally. The isEmpty guards below ensure a blank field
			// is never reported, whatever parseDate returns for it.
			Date f = DateUtils.parseDate(getValidFrom());
			Date u = DateUtils.parseDate(getValidUntil());
			
			if(!isEmpty(getValidFrom()) && f == null)
				errors.add("validfrom", new ActionError("vkc.administration.news.errors.validfrom"));
			
			if(!isEmpty(getValidUntil()) && u == null)
				errors.add("validuntil", new ActionError("vkc.administration.news.errors.validuntil"));
			
			// Needs both dates parsed; equal dates pass because after is strict.
			if(f != null && u != null && f.after(u))
				errors.add("daterange", new ActionError("error.date.range"));
		}
		return errors;
	}
	
	/**
	 * Catches every Exception, including BadLocationException from initializeForm, and only logs
	 * it, so a failed load adds no validation error.
	 */
	public void synchronizeForm(HttpServletRequest request) {
		
		try {
		
			setNews(VKCNewsSerializer.retrieveNews(getNewsId()));
			if(init(request))
				initializeForm(request);
			
		} catch (Exception e) {
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
		}
	}
	
	private boolean init(HttpServletRequest request) {
		return request.getParameter("initialize") != null;
	}
	
	/**
	 * Picks one of two text paths. When isTinyMCECompatible() is false, the stored text goes
	 * through the filtering chain. Within that chain, encodeNewLine runs before removeHtmlTags and
	 * decodeNewLine after it, so line breaks reach removeHtmlTags only in encoded form. Otherwise
	 * only convertNewLineInHTML is applied.
	 */
	private void initializeForm(HttpServletRequest request) throws BadLocationException {

		setHeadline(getNews().getHeadline());

		String text = getNews().getNewsText();
		
		if(!isTinyMCECompatible()) {
			
			text = VKCStringUtils.filterUnicodeChars(text);
			text = VKCStringUtils.htmlFormatedText(text);
			text = VKCStringUtils.decodeXmlEntities(text);
			text = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing(text);
			text = VKCStringUtils.encodeNewLine(text);
			text = VKCStringUtils.removeHtmlTags(text);
			text = VKCStringUtils.decodeNewLine(text);

		} else
			text = VKCStringUtils.convertNewLineInHTML(text);
		
		setNewsText(text);
		setInfoUrl(getNews().getInfoUrl());
		
		// The stored value is copied into a plain Date and formatted by getDD_MM_YYYY; a null
		// value gives an empty field.
		if(getNews().getValidFrom() != null) {
			Date from = new Date(getNews().getValidFrom().getTime());
			setValidFrom(DateUtils.getDD_MM_YYYY(from));
		} else setValidFrom("");
		
		if(getNews().getValidUntil() != null) {
			Date until = new Date(getNews().getValidUntil().getTime());
			setValidUntil(DateUtils.getDD_MM_YYYY(until));
		} else setValidUntil("");
	}

	public String getHeadline() {
		return headline;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public VKCNews getNews() {
		return news;
	}

	public Integer getNewsId() {
		return newsId;
	}

	public String getNewsText() {
		return newsText;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public String getValidUntil() {
		return validUntil;
	}

	public void setHeadline(String value) {
		this.headline = StringUtils.normalize(value);
	}

	public void setInfoUrl(String value) {
		this.infoUrl = StringUtils.normalize(value);
	}

	public void setNews(VKCNews news) {
		this.news = news;
	}

	public void setNewsId(Integer newsId) {
		this.newsId = newsId;
	}

	public void setNewsText(String value) {
		this.newsText = StringUtils.normalize(value);
	}
	
	public void setValidFrom(String value) {
		this.validFrom = StringUtils.normalize(value);
	}

	public void setValidUntil(String value) {
		this.validUntil = StringUtils.normalize(value);
	}
}
