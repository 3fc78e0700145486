/*
 * Pairs a Struts MessageResources bundle with a Locale so that view code can fetch localized
 * messages by key, with up to three arguments or padded to a length. Every getMessage overload
 * reads the bundle through getResource, so an instance made with the no-argument constructor needs
 * setResource before any lookup.
 */
package vkc.view.bean;

import java.util.Locale;

import org.apache.struts.util.MessageResources;

import vkc.util.StringUtils;

public final class ResourceInfo {
	
	private MessageResources resource;
	private Locale locale;
	
	public ResourceInfo() {
	}
	
	public ResourceInfo(MessageResources resource, Locale locale) {
		this.resource = resource;
		this.locale = locale;
	}
	
	public MessageResources getResource() {
		return this.resource;
	}

	public Locale getLocale() {
		return this.locale;
	}

	public void setResource(MessageResources resource) {
		this.resource = resource;
	}

	
	
	public void setLocale(Locale locale) {
		this.locale = locale;
	}


	public String getMessage(String key) {
		return getResource().getMessage(getLocale(), key);
	}
	
	public String getMessage(String key, int stringLength) {
		return getMessage(key, "", stringLength);
	}
	

	/**
	 * The suffix is added before padding, so it counts toward stringLength; the joined text is
	 * passed to StringUtils.fillUp with a space as the fill character.
	 */
	public String getMessage(String key, String suffix, int stringLength) {
		String message = getResource().getMessage(getLocale(), key) + suffix;   
		String filledMessage = StringUtils.fillUp(message, ' ', stringLength);
		return filledMessage;
	}
	

	
	public String getMessage(String key, Object arg0) {
		return getResource().getMessage(getLocale(), key, arg0);
	}


	public String getMessage(String key, Object arg0, Object arg1) {
		return getResource().getMessage(getLocale(), key, arg0, arg1);
	}
	
	
	public String getMessage(String key, Object arg0, Object arg1, Object arg2) {
		return getResource().getMessage(getLocale(), key, arg0, arg1, arg2);
	}
	
}
