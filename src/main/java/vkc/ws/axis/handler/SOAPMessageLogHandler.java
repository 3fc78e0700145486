/*
 * Axis handler that prints the SOAP envelope of requests and responses to standard output while
 * monitoring is switched on. The switch, stream and properties are static, so one configure call
 * affects every instance, and invoke returns at once while the switch is off.
 */
package vkc.ws.axis.handler;

import java.io.PrintStream;
import java.util.Properties;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.SOAPPart;
import org.apache.axis.handlers.BasicHandler;

/**
 * Handler reports all incoming and outgoing messages on <tt>System.out</tt> and
 * can be enabled and disabled via configuration
 * 
 */
public class SOAPMessageLogHandler extends BasicHandler 
{
	private static boolean monitorEnabled = false;
	private static PrintStream out = System.out;
	private static Properties properties = new Properties();

	/**
	 * Configure handler`s properties.
	 * 
	 * @param properties handler configuration, may be <code>null</code>
	 */
	public final static synchronized void configure(Properties properties) 
	{
		SOAPMessageLogHandler.properties = properties == null ? new Properties() : properties;
		// Only the exact lowercase string "true" enables logging; a missing key, "TRUE" or a null
		// properties object leaves it disabled.
		monitorEnabled = "true".equals(SOAPMessageLogHandler.properties.getProperty("axis.soapmonitor.enabled", ""));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.axis.Handler#invoke(org.apache.axis.MessageContext)
	 */
	public void invoke(MessageContext messageContext) throws AxisFault 
	{
		if (monitorEnabled == false) return;

		// getPastPivot is false while the request is still being processed, so the request message
		// is logged; otherwise the response is logged.
		if (messageContext.getPastPivot() == false) 
		{
			Message message = messageContext.getRequestMessage();
			if (message != null) {
				out.println("\nSOAP request:");
				out.println("-----------------------------------------------");
				out.println(((SOAPPart) message.getSOAPPart()).getAsString());
			}
		}
		else 
		{
			Message message = messageContext.getResponseMessage();
			if (message != null) {
				out.println("\nSOAP response:");
				out.println("-----------------------------------------------");
				out.println(((SOAPPart) message.getSOAPPart()).getAsString());
			}
		}
	}
}
