package vkc.ws.axis.listener;

import javax.servlet.http.HttpSessionEvent;

/**
 * Extension to the original implementation of <code>org.apache.axis.transport.http.AxisHTTPSessionListener</code> 
 *
 * Catches the IllegalStateException thrown by the original implementation
 * when the session has already been invalidated.
 */
public class AxisHTTPSessionListener extends org.apache.axis.transport.http.AxisHTTPSessionListener
{
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpSessionListener#sessionDestroyed(javax.servlet.http.HttpSessionEvent)
	 */
	public void sessionDestroyed(HttpSessionEvent event)
	{
		try
		{
			super.sessionDestroyed(event);
		}
		catch (IllegalStateException illegalStateEx)
		{
			// session has already been invalidated
		}
	}
}
