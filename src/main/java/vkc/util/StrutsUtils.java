/*
 * Adds Struts messages to the current request. Info messages collect in an ActionMessages stored
 * under the request attribute "org.apache.struts.action.ACTION_MESSAGE", and errors in an
 * ActionErrors stored under "org.apache.struts.action.ERROR". Each container is created and stored
 * on first use, so later calls within the same request append to it. The shorter overloads funnel
 * into the Object[] versions, which add message arguments only when the array is non-empty.
 */
package vkc.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public final class StrutsUtils {

	private StrutsUtils() {}
	

	/**
	 * Unlike the other info overloads, this one files the message under the caller's property
	 * instead of "info".
	 */
	public static final void addInfoMessage( HttpServletRequest request, String property, String key, Object[] options ) {
		ActionMessages messages = (ActionMessages)request.getAttribute( "org.apache.struts.action.ACTION_MESSAGE" );

		if ( messages == null ) {
			messages = new ActionMessages();
			request.setAttribute( "org.apache.struts.action.ACTION_MESSAGE", messages );
		}

		ActionMessage msg = ((options != null) && (options.length > 0)) ? new ActionMessage(key, options) : new ActionMessage(key);
		messages.add( property, msg );
	}	
	

	public static final void addInfoMessage( HttpServletRequest request, String key, Object[] options ) {
		ActionMessages messages = (ActionMessages)request.getAttribute( "org.apache.struts.action.ACTION_MESSAGE" );

		if ( messages == null ) {
			messages = new ActionMessages();
			request.setAttribute( "org.apache.struts.action.ACTION_MESSAGE", messages );
		}

		ActionMessage msg = ((options != null) && (options.length > 0)) ? new ActionMessage(key, options) : new ActionMessage(key);
		messages.add( "info", msg );
	}


	/**
	 * A null literal as third argument resolves to the Object[] overload, the more specific type.
	 * The null branch therefore delegates instead of recursing, and it yields a message without
	 * arguments.
	 */
	public static final void addInfoMessage( HttpServletRequest request, String key, Object option ) {
		if ( option == null )
			StrutsUtils.addInfoMessage( request, key, null );
		else
			StrutsUtils.addInfoMessage( request, key, new Object[] { option } );
	}
	
	
	public static final void addInfoMessage( HttpServletRequest request, String key ) {
		StrutsUtils.addInfoMessage( request, key, null );
	}
			

	public static final void addErrorMessage( HttpServletRequest request, String key, Object[] options ) {
		ActionErrors errors = (ActionErrors)request.getAttribute( "org.apache.struts.action.ERROR" );

		if ( errors == null ) {
			errors = new ActionErrors();
			request.setAttribute( "org.apache.struts.action.ERROR", errors );
		}

		// Errors are always filed under the property "error".
		ActionError err = ((options != null) && (options.length > 0)) ? new ActionError(key, options) : new ActionError(key);
		errors.add( "error", err );
	}	
	
	public static final void addErrorMessage( HttpServletRequest request, String key ) {
		StrutsUtils.addErrorMessage( request, key, null );
	}	
	
	public static final void addErrorMessage( HttpServletRequest request, String key, Object option ) {
		if ( option == null )
			StrutsUtils.addErrorMessage( request, key, null );
		else
			StrutsUtils.addErrorMessage( request, key, new Object[] { option } );
	}	
	
}
