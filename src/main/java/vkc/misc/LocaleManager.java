package vkc.misc;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Provides a single point of access to locale.
 * This class is intended to get the locale for the whole application.
 * 
 */
public class LocaleManager implements LocaleChangeListener {

	/** the current locale */
	private static Locale locale = Locale.getDefault();


    /**
     * The locale manager instance used by this library
     */
    private static LocaleManager localeManager = null;

	/**
	 * A list for the listeners, which want be informed
	 * about locale changes
	 */
	HashSet localeChangeListeners
			= new HashSet();


	/**
	 * Protected constructor, because this is a singleton
	 * implementation
	 *
	 */
	protected LocaleManager() {
	}


    /**
	 * Gets the LocaleManager instance, that are used at
	 * the library. If the instance is inactive, it will
     * be created and active.
	 */
	public static LocaleManager getLocaleManager() {
		if (localeManager == null) {
			localeManager = new LocaleManager();
		}
		return localeManager;
	}


    /**
     * Set the new locale to the application.
     *
     * @param l the new locale
     */
    public static void setLocale(Locale l) {
    	locale = l;
    	Locale.setDefault(l);
    	// inform the listeners, because the locale changed
    	LocaleChangeEvent e
				= new LocaleChangeEvent(
						getLocaleManager(),
						l);
		((LocaleChangeListener)getLocaleManager()).localeChanged (e);
    }


    /**
	 * Get the locale, that is set on this application.
	 *
	 * @return the current locale
	 */
	public static Locale getLocale() {
		return locale;
	}


	/**
	 * Add a listener to the list, which has to be informed
     * if the locale changed.
	 *
	 * @param listener the listener to add
	 */
	public synchronized void addLocaleChangeListener(
			LocaleChangeListener listener) {
		localeChangeListeners.add(listener);
	}


	/**
	 * Remove a listener from the list, which has to be informed
	 * if the locale changed.
	 *
	 * @param listener the listener to remove
	 */
	public synchronized void removeLocaleChangeListener(
			LocaleChangeListener listener) {
		localeChangeListeners.remove(listener);
	}


	/**
	 * Called if the locale has changed.
	 * This instance is additionaly a listener itself, so that
     * this method can informs the listeners, that are
     * interested on locale changes.
	 *
     * @param e the locale change event
     */
	public void localeChanged(LocaleChangeEvent e) {
		locale = e.getLocale();

		HashSet listeners;
		synchronized (this) {
			listeners = (HashSet) localeChangeListeners.clone();
		}

		// informs the interested listeners
		Iterator it = listeners.iterator();
		LocaleChangeListener listener = null;
		while (it.hasNext()) {
			listener = (LocaleChangeListener)it.next();
			try {
				listener.localeChanged(e);
			}
			catch (Exception ex) {
				// obviously the listener no longer exists -> remove it
				// from the list
				localeChangeListeners.remove(listener);
			}
		}
	}
}
