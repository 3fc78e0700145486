package vkc.administration.form;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.view.form.BasicActionForm;

public class CreateNewsForm extends BasicActionForm {

	private String headline = "";
	private String newsText = "";
	private String infoUrl = "";
	private String validFrom = "";
	private String validUntil = "";

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		this.headline = "";
		this.newsText = "";
		this.infoUrl = "";
		this.validFrom = "";
		this.validUntil = "";
	}

	/**
	 *  Validates inserted data for consistency.
	 *  @return Possible error messages
	 */
	@Override
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		if (request.getParameter("action.save.news") != null) {
			if (this.isEmpty(this.getHeadline())) {
				errors.add("headline",
						new ActionError(
						"vkc.administration.news.errors.headline"));
			}
			if (this.isEmpty(this.getNewsText())) {
				errors.add("newstext",
						new ActionError(
						"vkc.administration.news.errors.newstext"));
			}
			if (!this.isEmpty(this.getInfoUrl())) {
				try {
					new URL(this.getInfoUrl());
				} catch (MalformedURLException e) {
					errors.add("url",
							new ActionError(
							"vkc.administration.news.errors.url"));
				}
			}
			Date f = DateUtils.parseDate(this.getValidFrom());
			Date u = DateUtils.parseDate(this.getValidUntil());
			if (!this.isEmpty(this.getValidFrom()) && f == null) {
				errors.add("validfrom",
						new ActionError(
						"vkc.administration.news.errors.validfrom"));
			}
			if (!this.isEmpty(this.getValidUntil()) && u == null) {
				errors.add("validuntil",
						new ActionError(
						"vkc.administration.news.errors.validuntil"));
			}
			if (f != null && u != null && f.after(u)) {
				errors.add("daterange",
						new ActionError("error.date.range"));
			}
		}
		return errors;
	}

	public String getHeadline() {
		return headline;
	}

	public String getInfoUrl() {
		return infoUrl;
	}

	public String getNewsText() {
		return newsText;
	}

	/**
	 *  Returns the date the news will be valid from as String.
	 *  @return the date the news will be valid from as String
	 */
	public String getValidFrom() {
		return validFrom;
	}

	/**
	 *  Returns the date the news will be valid until as String.
	 *  @return the date the news will be valid until as String
	 */
	public String getValidUntil() {
		return validUntil;
	}

	public void setHeadline(String headline) {
		this.headline = StringUtils.normalize(headline);
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = StringUtils.normalize(infoUrl);
	}

	public void setNewsText(String newsText) {
		this.newsText = StringUtils.normalize(newsText);
	}

	/**
	 *  Sets the date the news will be valid from as String.
	 *  @param validFrom the date the news will be valid from as String
	 */
	public void setValidFrom(String validFrom) {
		this.validFrom = StringUtils.normalize(validFrom);
	}

	/**
	 *  Sets the date the news will be valid until as String.
	 *  @param validUntil the date the news will be valid until as String
	 */
	public void setValidUntil(String validUntil) {
		this.validUntil = StringUtils.normalize(validUntil);
	}

}
