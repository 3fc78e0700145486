package vkc.misc;

import java.util.EventObject;
import java.util.Locale;

/**
 * Event sent to the LocaleChangeListeners when the locale
 * of the application has changed.
 *
 */
public class LocaleChangeEvent extends EventObject {

	/** the new locale */
	private Locale locale = null;


	/**
	 * Creates the event.
	 *
	 * @param source the locale manager that changed the locale
	 * @param locale the new locale
	 */
	public LocaleChangeEvent(LocaleManager source, Locale locale) {
		super(source);
		this.locale = locale;
	}


	/**
	 * Get the new locale.
	 *
	 * @return the new locale
	 */
	public Locale getLocale() {
		return locale;
	}
}
