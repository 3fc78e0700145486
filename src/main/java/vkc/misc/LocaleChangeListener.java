package vkc.misc;

import java.util.EventListener;

/**
 * This interface allows anyone to
 * listen locale changes.
 *
 */
public interface LocaleChangeListener extends EventListener {
	/**
	 * This method is called, when the locale of the application
	 * has changed
	 *
	 * @param event the event occured
	 */
	void localeChanged(LocaleChangeEvent event);	
}
