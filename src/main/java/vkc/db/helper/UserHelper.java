/*
 * Authenticates a login by first enforcing a configured cap on active users, then loading the
 * account, then comparing a Base64-encoded MD5 digest of username plus password with the stored
 * value. When locking is enabled, each mismatch raises a persisted counter. Past a threshold, the
 * account is either held back for a set number of hours or disabled, and the user is optionally
 * mailed through sendUserLockMail. The class also gathers per-user statistics with two COUNT
 * queries, either on a caller-supplied connection or on one it borrows from the shared database
 * and closes. Settings come from the system parameter store under the LOGIN and MAIL groups.
 */
package vkc.db.helper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.exception.DisabledUserAccountException;
import vkc.exception.MaxAllowedUsersExceededException;
import vkc.exception.PasswordMismatchException;
import vkc.exception.UnknownUserException;
import vkc.misc.MailUtils;
import vkc.misc.TemplateParser;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.ServletUtils;
import vkc.util.VKCCoder;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.ResourceInfo;
import vkc.view.bean.UserStatistics;

/*************************************************************************
 * Helper class for user db object.
 *************************************************************************/
public class UserHelper {

	/**
	 * Checks password and username against user data in db.
	 * 
	 * @param username
	 *            the username to authenticate
	 * @param password
	 *            his password
	 * @param request
	 *            the request of the login attempt
	 * @return the authenticated user
	 * @throws DisabledUserAccountException 
	 * @throws UnknownUserException 
	 * @throws PasswordMismatchException 
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchAlgorithmException 
	 * @throws DBException 
	 * @throws MaxAllowedUsersExceededException 
	 */
	public static VKCUser authenticate(String username, String password,
			HttpServletRequest request) 
			throws UnknownUserException, DisabledUserAccountException, 
			PasswordMismatchException, UnsupportedEncodingException, 
			NoSuchAlgorithmException, DBException, 
			MaxAllowedUsersExceededException  {
		
		//check if max number was reached:
		int maxAllowedUsers = 
			VKCSysParameterSerializer.retrieveIntValue( "LOGIN", "MaxAllowedUsers", 0 );
		
		int activeUsersCount = WebShare.getActiveUsers().length;
		
		// MaxAllowedUsers defaults to 0, which turns the cap off. With a cap of 10 and 10 active
		// users, the login is refused before the username is even looked up.
		if( maxAllowedUsers > 0 && activeUsersCount >= maxAllowedUsers) { 
			
			throw new MaxAllowedUsersExceededException(
					"The maximum number of allowed users in VKC exceeded");
		}
		
		//check if valid username and valid account.
		VKCUser user = (VKCUser)VKCUserSerializer.retrieveUser(username);
	
		if (user == null) {
			throw new UnknownUserException(username 
					+ " is unknown!");
			
		}
		
		// Validity is checked before the password, so a rejected account never increments its
		// mismatch counter.
		if( !user.isUserValid() ) {
			
			throw new DisabledUserAccountException("Account of " 
					+ username + " is disabled!");
		}

		//calculate the passwords fingerprint:
		byte[] md5Bytes =(username + password).getBytes("ISO-8859-1");
	    // The digest input is username concatenated with password, so the same password under two
	    // usernames gives different fingerprints; characters outside ISO-8859-1 are replaced by
	    // getBytes.
	    MessageDigest digest = MessageDigest.getInstance("MD5");		
	    digest.reset();
		digest.update( md5Bytes );
		byte[] fingerPrint = digest.digest();
		fingerPrint = VKCCoder.base64Encode( fingerPrint );
		// The Base64 bytes are turned back into a String so they can be compared with the trimmed
		// stored password.
		String md5Password = new String( fingerPrint, "ISO-8859-1");
		
		//check if passwords match:	
		
		if (md5Password == null
				|| !md5Password.equals( ((String)user.getPassword()).trim() ) ) {
			
			// UserLockEnabled defaults to 1, so counting and locking are on unless the parameter
			// is set to 0.
			if( VKCSysParameterSerializer.retrieveIntValue( "LOGIN", 
					"UserLockEnabled", 1) != 0 ) {
				
				// The new count is persisted before the threshold test, so it is kept even when
				// the attempt ends in an exception.
				int count = user.getPwdMismatchCount().intValue() + 1;
				int maxCount = VKCSysParameterSerializer.retrieveIntValue( "LOGIN", 
					"MaxPwdMismatchCount", 0);
				
				VKCUserSerializer.setUserPwdMismatchCount( user.getUserId(), 
						new Integer( count ) );
											
				// MaxPwdMismatchCount 3 means the fourth consecutive wrong password (count 4)
				// locks; the default 0 locks on the first mismatch.
				if( count > maxCount ) {
					
					// hours is a long, so the millisecond product is computed in long arithmetic;
					// 24 hours adds 86,400,000 ms to the current time.
					long hours = VKCSysParameterSerializer.retrieveIntValue( "LOGIN", 
							"UserLockTime", 0);
					long cms = System.currentTimeMillis();
					
					
					// A positive lock time pushes validFrom into the future for a temporary lock;
					// zero or a negative value disables the account instead.
					if( hours > 0 ) {
						//temporarely locked				
						VKCUserSerializer.setUserValidFrom( user.getUserId(), 
								new Timestamp( 
										cms + hours * 60 * 60 * 1000 ) );
						// The in-memory user is updated as well, so the mail template rendered
						// next sees the lock state.
						user.setValidFrom(  new Timestamp( 
								cms + hours * 60 * 60 * 1000 ) );
						
						
						if( VKCSysParameterSerializer.retrieveIntValue( "LOGIN", 
								"UserLockNotification", 0) != 0 ) {
							sendUserLockMail( "temporarily", user, 
									new Timestamp( cms ) );
						}
					} else {
						//permanently locked
						VKCUserSerializer.disableUser( user.getUserId() );
						user.setAccountValid( false );
						
						if( VKCSysParameterSerializer.retrieveIntValue( "LOGIN", 
								"UserLockNotification", 0) != 0 ) {
							sendUserLockMail( "permanently", user, 
									new Timestamp( cms ) );
						}
					}
					
					String log = user.getLastnameLabel();					
					log += " locked automaticlly ( userId = " + user.getUserId()
						+ " ) at " +	new Timestamp( cms );
					// request may be null, in which case the remote host details are left out of
					// the log line.
					if (request != null)
						log += " - Remotehost = " + request.getRemoteHost() 
							+ " - Remoteaddress = " + request.getRemoteAddr();
					VKCLogManager.infoLog( UserHelper.class,  log );
					
					// A lock ends with DisabledUserAccountException rather than
					// PasswordMismatchException, so callers can tell the two outcomes apart.
					throw new DisabledUserAccountException("Account of "
							+ username + " is disabled!");
				}
			}
			
			// Reached for a mismatch that did not lock, including every mismatch while locking is
			// disabled.
			throw new PasswordMismatchException("Passwords of " 
					+ username + " do not match!");
			
		} else {
			// On success the clear password is kept on the returned user object.
			user.setClearPassword( password );
			
			if( VKCSysParameterSerializer.retrieveIntValue( "LOGIN", 
					"UserLockEnabled", 1) != 0 ) {
												
				// Resetting the counter on success means only consecutive failures count toward a
				// lock.
				user.setPwdMismatchCount( new Integer( 0 ) );
				VKCUserSerializer.setUserPwdMismatchCount( user.getUserId(), 
						new Integer( 0 ) );				
			}
		}
				
		return user;
	}

	/********************************************************************
	 * @param type		the type can be "permanently" or "temporarily"
	 * @param user		the user object		
	 *******************************************************************/
	private static void sendUserLockMail(String type, VKCUser user, 
			Timestamp loginAttempt ) {
		
		// Every exception is logged and swallowed, so a mail failure never changes the outcome of
		// authenticate.
		try {
			String senderAddr = VKCSysParameterSerializer.retrieveValue( 
					"MAIL", "AdminEmail", "");
			
			String smtpServer = VKCSysParameterSerializer.retrieveValue( 
					"MAIL", "MailServer", "");
			String smtpUsername = VKCSysParameterSerializer.retrieveValue( 
					"MAIL", "MailUsername", "");
			String smtpPassword = VKCSysParameterSerializer.retrieveValue(
					"MAIL", "MailPassword","");
			// The homepage link sent to the template is the root URL joined with the servlet
			// context path.
			String vkc_rootURL = WebShare.getRootURL() + WebShare.getContextPath();
	   		
			String subject = WebShare.resources.getMessage(
					user.getLanguage().getLocale(), "vkc.lockuser");									
			String recepient = VKCStringUtils.decodeXmlEntities( 
					(String)user.getEmail());
			// Two parser instances receive the same context map, one for the plain body and one
			// for the HTML body.
			TemplateParser asciiTemplate = TemplateParser.getTemplateParser();
			TemplateParser htmlTemplate = TemplateParser.getTemplateParser();					
			
			// These keys are the names the mail templates can reference.
			HashMap context = new HashMap();
			context.put( "adminEmail", senderAddr );
			context.put( "homepage", vkc_rootURL );
			context.put( "lockuser", user );
			context.put( "fullname", VKCStringUtils.filterUnicodeChars(
					user.getFirstname() + " " + user.getLastname() ) );
			context.put( "loginAttempt", loginAttempt );
			context.put( "dateutils", new DateUtils() );
			context.put( "resources", new ResourceInfo( WebShare.resources, 
					user.getLanguage().getLocale() ) );
			context.put( "vkcstringutils", new VKCStringUtils() );
			context.put( "template", user.getTemplate().getName() );
			
			asciiTemplate.setContextData( context );
			htmlTemplate.setContextData( context );
			String asciiText = "";
			String htmlText = "";
			String asciiPath = "";
			String htmlPath = "";
			
			// The type string selects the template pair; any other value leaves both paths empty.
			if( "permanently".equals( type ) ) {
				
				asciiPath = "templates/${template.name}/velocitytemplates/mail/" 
					+ "lockuser_permanently_notification.plain";
				htmlPath = "templates/${template.name}/velocitytemplates/mail/"
					+ "lockuser_permanently_notification.html";					
				
			} else if( "temporarily".equals( type ) ) {
				
				asciiPath = "templates/${template.name}/velocitytemplates/mail/" 
					+ "lockuser_temporarily_notification.plain";
				htmlPath = "templates/${template.name}/velocitytemplates/mail/"
					+ "lockuser_temporarily_notification.html";
				
			}

			// The ${template.name} placeholder in the path is resolved against the user by
			// ServletUtils.replacePathVars before rendering.
			asciiText = asciiTemplate.createString(
					ServletUtils.replacePathVars( asciiPath, user ) );
			htmlText = htmlTemplate.createString(
					ServletUtils.replacePathVars( htmlPath, user ) );
			
			MailUtils m = new MailUtils( (VKCUser)user );
			
			// Both the plain and the HTML body are sent, from the AdminEmail address to the user's
			// decoded email.
			m.sendSMTPMailWithVKCLogo( senderAddr, recepient, subject,
				asciiText, htmlText, null, null, smtpServer, smtpUsername, 
				smtpPassword );
			
		} catch (Exception e) {
			
			VKCLogManager.errorLog( UserHelper.class, "1", 
				(" - email sending failes: " + e.getMessage()) , e); 				
		}
	}
	
	
	/*************************************************************************
	 * Gets statistical values for a user.
	 * 
	 * @param userId -
	 * @return a UserStatistics object
	 * @throws DBException 
	 *************************************************************************/
	public static final UserStatistics getUserStatistics( Integer userId)
			throws DBException {

		Connection conn = null;
		
		try {			
			// The connection is borrowed here and closed in the finally block on both success and
			// failure.
			conn = WebShare.database.getConnection();						
			return UserHelper.getUserStatistics( userId , conn );

		} catch (Exception e) {
			
			e.printStackTrace();
			// Any failure, including failure to get a connection, surfaces as DBException after
			// the stack trace is printed.
			throw new DBException(e);
			
		} finally {
			
			DBHelper.close(conn);
			
		}
	}

	/*************************************************************************
	 * Gets statistical values for a user.
	 * 
	 * @param userId -
	 * @param c -
	 * @return a UserStatistics object
	 * @throws DBException 
	 *************************************************************************/
	public static final UserStatistics getUserStatistics(Integer userId, Connection c) 
		throws DBException {

		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		// userId is set before querying, so the returned object always carries it.
		UserStatistics statistics = new UserStatistics();
		statistics.setUserId(userId);

		try {

			// Only documents with the published flag are counted; the flag constant is
			// concatenated into the SQL, while userId is bound as a parameter.
			String sqlStmt = "SELECT COUNT(publisherId) AS COUNT_PUB_DOCS "
					+ "  FROM documents " + " WHERE publisherId = ? "
					+ "   AND documents.flag = " + VKCDocument.FLAG_PUBLISHED;
			
			stmt1 = c.prepareStatement(sqlStmt);
			stmt1.setInt(1, userId.intValue());
			rs1 = stmt1.executeQuery();
			// COUNT without GROUP BY always returns exactly one row, so the result of next() is
			// not checked.
			rs1.next();			
			statistics.setNumPublishedDocuments(rs1.getInt("COUNT_PUB_DOCS"));
									
			// A category counts when its flag is either created or active.
			sqlStmt = "SELECT COUNT(creatorId) AS COUNT_CREATED_CATS "
					+ "  FROM categories " + " WHERE creatorId = ? "
					+ "   AND (categories.flag = " + VKCCategory.FLAG_CREATED
					+ " OR categories.flag = " + VKCCategory.FLAG_ACTIVE + ")";
			stmt2 = c.prepareStatement(sqlStmt);
			stmt2.setInt(1, userId.intValue());
			rs2 = stmt2.executeQuery();
			rs2.next();
			statistics.setNumCreatedCategories(rs2
					.getInt("COUNT_CREATED_CATS"));
									
			return statistics;

		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			// All four resources are closed in the finally block, so statements opened before a
			// failure are still released.
			DBHelper.close(rs1);
			DBHelper.close(rs2);
			DBHelper.close(stmt1);
			DBHelper.close(stmt2);
		}
	}
}
