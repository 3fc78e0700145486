/*
 * Checks a username and password for the Shark workflow engine by calling UserHelper.authenticate,
 * and remembers each accepted pair for 30 seconds so repeat checks skip that call. configure must
 * run first: it stores the CallbackUtilities that validateUser logs through on failure. Encoding
 * and algorithm errors are rethrown as RootException; other listed failures are logged and give
 * false.
 */
package vkc.workflow.shark;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.internal.authentication.AuthenticationManager;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

import vkc.db.helper.UserHelper;
import vkc.exception.DBException;
import vkc.exception.DisabledUserAccountException;
import vkc.exception.MaxAllowedUsersExceededException;
import vkc.exception.PasswordMismatchException;
import vkc.exception.UnknownUserException;
import vkc.workflow.util.SharkUtils;

public class VKCAuthenticationManager implements AuthenticationManager {


    public final static String INTERNAL_USER = "~#$internal.user$#~";
    public final static String INTERNAL_PWD = "~#$internal.pwd$#~";

    /**
     * Keys are two-element lists of username and password, so lookups match by element equality;
     * values are the time of the last accepted check.
     */
    private Map logins = new HashMap();
    private int cacheMillis = 30000;
    protected CallbackUtilities cus;

    public void configure(CallbackUtilities cus) throws RootException {
        this.cus = cus;
        SharkUtils.initVKC(cus);
    }

    public boolean validateUser(UserTransaction aut, String username,
            String password) throws RootException {
        try {
            Date lastLoginDate = (Date) logins.get(Arrays.asList(username, password));
            // Entry stored at 1000 ms, checked at 25000 ms: 24000 < 30000, so true with no
            // authentication call; at 31000 ms the gap equals 30000 and authentication runs again.
            if (lastLoginDate != null
                    && System.currentTimeMillis() - lastLoginDate.getTime() < this.cacheMillis) {
                return true;
            }
            // Failure comes back only as an exception, so reaching the next line means the pair
            // was accepted.
            UserHelper.authenticate(username, password, null);
            logins.put(Arrays.asList(username, password), new Date());
            return true;
        }
        catch (DBException e) {
            // A database error counts as a failed login rather than an error, and falls through to
            // return false.
            cus.info("DBException occured! ", new RootException(e));
        }
        catch (UnsupportedEncodingException e) {
            cus.info("UnsupportedEncoding! ", new RootException(e));
            throw new RootException(e);
        }
        catch (NoSuchAlgorithmException e) {
            cus.info("NoSuchAlgorithm! ", new RootException(e));
            throw new RootException(e);
        }
        catch (UnknownUserException e) {
            cus.info("UnknownUser! ", new RootException(e));
        }
        catch (DisabledUserAccountException e) {
            cus.info("Account disabled! ", new RootException(e));
        }
        catch (PasswordMismatchException e) {
            cus.info("PasswordMismatch! ", new RootException(e));
        }
        catch (MaxAllowedUsersExceededException e) {
            cus.info("MaxAllowedUsers exceeded!! ", new RootException(e));
        }
        // Reached only after a caught exception that was not rethrown.
        cus
                .info("Authentication of user " + username
                        + " failed!");

        return false;
    }
}
