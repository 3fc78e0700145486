/*
 * Axis handler that authenticates each SOAP call from the username and password in the message
 * context. It stores the resulting user under the "authenticatedUser" property, where
 * DocumentService reads it, and turns every failure into an AxisFault.
 */
package vkc.ws.axis.handler;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

import vkc.db.entities.VKCUser;
import vkc.db.helper.UserHelper;
import vkc.exception.DBException;
import vkc.exception.DisabledUserAccountException;
import vkc.exception.PasswordMismatchException;
import vkc.exception.UnknownUserException;
import vkc.util.StringUtils;

public class AuthenticationHandler extends BasicHandler 
{
	/* (non-Javadoc)
	 * @see org.apache.axis.Handler#invoke(org.apache.axis.MessageContext)
	 */
	public void invoke(MessageContext msgContext) throws AxisFault 
	{
		try
		{
			String username = StringUtils.normalize(msgContext.getUsername());
			String password = StringUtils.normalize(msgContext.getPassword());
			
			// A failed login throws before the next line, so this handler sets no property for
			// that call.
			VKCUser user = UserHelper.authenticate(username, password, null);
			
			msgContext.setProperty("authenticatedUser", user);
		}
		catch (UnknownUserException e)
		{
			// Unknown user and wrong password both yield the same "Unauthorized" text, so a client
			// cannot tell which check failed; only a disabled account gets its own message.
			throw new AxisFault("Server.Unauthorized", "Unauthorized", null, null);
		}
		catch (DisabledUserAccountException e)
		{
			throw new AxisFault("Server.Unauthorized", "Account is currently disabled", null, null);
		}
		catch (PasswordMismatchException e)
		{
			throw new AxisFault("Server.Unauthorized", "Unauthorized", null, null);
		}
		catch (DBException e)
		{
			throw new AxisFault("Server.Failure", "Database access error", null, null);
		}
		catch (Exception e)
		{
			// Catch-all placed last so the specific exceptions above are matched first; any other
			// error becomes a Server.Failure fault.
			throw new AxisFault("Server.Failure", "General error", null, null);
		}
	}
}
