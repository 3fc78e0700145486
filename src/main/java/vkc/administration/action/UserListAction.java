/*
 * Handles the administration user list as a Struts action. It first refuses users who are neither
 * administrators nor allowed to manage their own users, then acts on whichever known button
 * parameter is present: sort mode, page index, page size, delete, lock, unlock or a search
 * redirect. The delete, lock and unlock handlers read the selected ids and cached user infos from
 * the form, change records through VKCUserSerializer, and put a localized summary into the
 * "vkcmessage" request attribute. They then drop the cached infos if anything changed and finish
 * through handleInitializeAction, which clears the selection and forwards to the list page.
 * Non-administrators can act only on ids found in the form's cached user infos, as checked by
 * mayManageUser.
 */
package vkc.administration.action;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

import vkc.administration.form.UserListForm;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.VKCStringUtils;
import vkc.view.bean.UserInfo;

public class UserListAction extends Action {

    /**
     * Returned by every path that shows the list again; the path keeps its ${template.name}
     * placeholder as written.
     */
    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/userList.jsp");
    /**
     * Used only for the access-denied case, with the message key passed in the "vkcinfo"
     * attribute.
     */
    private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

  /**
   * This is the main action called from the Struts framework.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm f,
                               HttpServletRequest request,
                               HttpServletResponse response)
                                                throws IOException, ServletException {
      // Any Throwable from the dispatch below is logged and rethrown as a ServletException, so
      // errors reach the container instead of rendering a page.
      try {

          UserListForm form = (UserListForm) f;
          // The form carries the logged-in user, whose rights decide everything that follows.
          VKCUser user = form.getUser();

          // make sure that the user may manage users
          if( (! user.hasAdminPrivileges()) && (!user.getManageOwnUsers()) ) {
            request.setAttribute("vkcinfo", "vkc.info.access_denied");
            return INFO_FORWARD;
          }

          // a new sort mode has been chosen
          if (request.getParameter("action.change.sortmode") != null) {
              // The parameter checks run in this order and the first one present wins; if a
              // request carried both the sort and delete parameters, only the sort change would
              // happen.
              return handleChangeSortMode(form,request);
          }

          // a new listIndex was chosen, so we reset the selected
          // Ids because they are maintained over ListIndices
         if (request.getParameter("action.change.listindex") != null) {
              form.setSelectedIds(new Integer[0]);
              return DEFAULT_FORWARD;
          }

          if (request.getParameter("action.change.usersperpage") != null) {
              // A new page size restarts paging at index 0 as well as clearing the selection.
              form.setSelectedIds(new Integer[0]);
              form.setListIndex(new Integer(0));
              return DEFAULT_FORWARD;
          }

          if (request.getParameter("action.delete.users") != null) {
              return handleDeleteUsersAction(form, request);
          }

          if (request.getParameter("action.lock.users") != null) {
              return handleLockUsersAction(form, request);
          }

          if (request.getParameter("action.unlock.users") != null) {
              return handleUnlockUsersAction(form, request);
          }

          if( request.getParameter("action.search.redirect") != null) {
              // On a search redirect the query held in the form is base64-decoded in place, and an
              // optional infoMessage parameter is decoded the same way and shown as the page
              // message.
              form.setSearchQuery(VKCStringUtils.base64Decode(form.getSearchQuery()));
              if( request.getParameter("infoMessage") != null ) {
                  request.setAttribute("vkcmessage", VKCStringUtils.base64Decode(request.getParameter("infoMessage")));
              }
              return handleInitializeAction(form, request);
          }

          // no known button was pressed
          return handleInitializeAction(form, request);

      } catch( Throwable e ) {
          VKCLogManager.errorLog(this,"", e.getMessage(), e);
          throw new ServletException( e );
      }
  }


  /**
   * Deletes the selected users the caller may manage, but a user who owns documents is locked
   * (account marked invalid, stamped with time and changer) instead of deleted, and the caller can
   * never delete themself. Deleted names come from the cached user infos because the record is
   * gone; locked names come from the retrieved record.
   */
  private ActionForward handleDeleteUsersAction(UserListForm form, HttpServletRequest request)
                                     throws ServletException {
      try {

          VKCUser user = form.getUser();
          Locale locale = user.getLanguage().getLocale();
          MessageResources mRes = form.getResources();
          String infoString = "";
          Integer[] selectedIds = form.getSelectedIds();
          String lockedUsers = null;
          String deletedUsers = null;
          HashMap userMap = new HashMap();
          VKCUser currUser = null;
          UserInfo[] users = form.getUserInfos();
          // The number of users visible on the current page, compared later with the delete count
          // to decide whether to step back a page.
          int visibleUsersCount = form.getVisibleUserInfoSizes();
          int lockedUsersCount = 0;
          int deletedUsersCount = 0;

          // get visible users map with user id/username as key/value
          for( int i = 0; i < users.length; i++ ) {
              // Maps id to username from the cached infos, which are read before
              // setUserInfos(null) at the end.
              userMap.put(users[i].getUserId(), users[i].getUsername());
          }

          for( int i = 0; i < selectedIds.length; i++ ) {
              // Ids the caller may not manage are skipped without any message.
              if( !mayManageUser(user, form, selectedIds[i]) ) continue;

              // Compares int values, because == on two Integer objects would compare references.
              if( selectedIds[i].intValue() == user.getUserId().intValue() ) {
                  // The literal "\\n" appends a backslash and the letter n, not a newline
                  // character.
                  infoString += mRes.getMessage(locale, "vkc.administration.userList.deleteUser.loggedUser") + "\\n";
                  continue;
              }

              // users owning documents are locked instead of deleted
              if(VKCDocumentSerializer.hasUserAnyDocuments(selectedIds[i])) {
                  currUser = VKCUserSerializer.retrieveUser(selectedIds[i]);
                  currUser.setAccountValid(false);
                  currUser.setLastChanged(new Timestamp( System.currentTimeMillis() ));
                  currUser.setLastChangerId(user.getUserId());
                  VKCUserSerializer.saveUser(currUser);

                  if( lockedUsers == null ) {
                      lockedUsers = currUser.getUser();
                  }
                  else {
                      lockedUsers += ", " + currUser.getUser();
                  }

                  lockedUsersCount++;
              }
              else {
                  VKCUserSerializer.deleteUser(selectedIds[i]);

                  if( deletedUsers == null ) {
                      deletedUsers = (String) userMap.get(selectedIds[i]);
                  }
                  else {
                      deletedUsers += ", " + (String) userMap.get(selectedIds[i]);
                  }

                  deletedUsersCount++;
              }
          }

          // With one selection, at most one message is added, depending on which counter reached
          // 1. With several, each counter picks the singular key at 1, the plural key above 1 and
          // nothing at 0. Example: three ids, one locked (u1) and two deleted (u2, u3) give "1
          // <deleteUser.failed> u1" followed by "2 <deleteUsers.done> u2, u3".
          if( selectedIds.length > 0 ) {
              if( selectedIds.length == 1) {

                  if( lockedUsersCount == 1 ) {
                      infoString += lockedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.deleteUser.failed") + " " + lockedUsers + "\\n";
                  }
                  else if( deletedUsersCount == 1 ) {
                      infoString += deletedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.deleteUser.done") + " " + deletedUsers + "\\n";
                  }
              }
              else {

                  if( lockedUsersCount == 1 ) {
                      infoString += lockedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.deleteUser.failed") + " " + lockedUsers + "\\n";
                  }
                  else if( lockedUsersCount > 1 ) {
                      infoString += lockedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.deleteUsers.failed") + " " + lockedUsers + "\\n";
                  }

                  if( deletedUsersCount == 1 ) {
                      infoString += deletedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.deleteUser.done") + " " + deletedUsers + "\\n";
                  }
                  else if( deletedUsersCount > 1 ) {
                      infoString += deletedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.deleteUsers.done") + " " + deletedUsers + "\\n";
                  }
              }
          }

          // if we've deleted all members on the current list page
          // then we want to jump back one list page
          if( deletedUsersCount >= visibleUsersCount ) {

              int listIndex = form.getListIndex();

              listIndex = listIndex - form.getUsersPerPage().intValue();

              if( listIndex <= 0 ) {
                  form.setListIndex(new Integer(0));
              }
              else {
                  form.setListIndex(new Integer(listIndex));
              }
          }

          // The cached infos no longer match the database after any change, so they are dropped.
          if( deletedUsersCount > 0 || lockedUsersCount > 0 ) {
              form.setUserInfos(null);
          }

          request.setAttribute("vkcmessage",infoString);
          // handleInitializeAction clears the selection, which is why the selected ids were read
          // first.
          return handleInitializeAction(form, request);

      } catch( Exception e ) {
          throw new ServletException ( e );
      }
  }

  /**
   * Sorts the selected ids the caller may manage into sets of users to lock (owning documents) and
   * users to delete, while building a query string with one parameter per id. If any user needs
   * locking, nothing is deleted here and the whole selection is sent by redirect; otherwise the
   * deletable users except the caller are deleted and the list is shown again.
   */
  protected ActionForward handleDeleteUsersNewAction(UserListForm form, HttpServletRequest request)
                                     throws ServletException {
      try {

          VKCUser user = form.getUser();
          Locale locale = user.getLanguage().getLocale();
          MessageResources mRes = form.getResources();
          String infoString = "";
          Integer[] selectedIds = form.getSelectedIds();
          String deletedUsers = null;
          HashMap userMap = new HashMap();
          UserInfo[] users = form.getUserInfos();
          int visibleUsersCount = form.getVisibleUserInfoSizes();
          int deletedUsersCount = 0;
          HashSet lockedUserIds = new HashSet();
          HashSet deletedUserIds = new HashSet();
          Integer id;
          String params = "";

          for( int i = 0; i < selectedIds.length; i++ ) {
              if( !mayManageUser(user, form, selectedIds[i]) ) continue;

              if( VKCDocumentSerializer.hasUserAnyDocuments( selectedIds[i] ) ) {
                  lockedUserIds.add(selectedIds[i]);

                  // Example: ids 7 (has documents) and 9 (has none) give
                  // "&lockedUserIds=7&deletedUserIds=9".
                  params += "&lockedUserIds=" + selectedIds[i];
              }
              else {
                  deletedUserIds.add(selectedIds[i]);

                  params += "&deletedUserIds=" + selectedIds[i];
              }
          }

          if( !lockedUserIds.isEmpty() ) {
              // The second constructor argument makes Struts send a redirect to the form's delete
              // link with the query string appended.
              return new ActionForward( form.getDeleteUsersLink() + params, true );
          }

          // get visible users map with user id/username as key/value
          for( int i = 0; i < users.length; i++ ) {
              userMap.put(users[i].getUserId(), users[i].getUsername());
          }

          // The self check runs only on this path, so the caller's own id can still reach the
          // redirect above if they own documents.
          if( deletedUserIds.contains( user.getUserId() ) ) {
              // the logged user wants to delete himself, of course we do
              // not allow him to do so
              infoString += mRes.getMessage(locale, "vkc.administration.userList.deleteUser.loggedUser") + "\\n";

              deletedUserIds.remove(user.getUserId());
          }

          for( Iterator iter = deletedUserIds.iterator();
               iter.hasNext(); ) {

              // The sets drop duplicate ids, and HashSet iteration order is unspecified, so names
              // may be listed in a different order than selected.
              id = (Integer) iter.next();

              VKCUserSerializer.deleteUser( id );

              if( deletedUsers == null ) {
                  deletedUsers = (String) userMap.get(id);
              }
              else {
                  deletedUsers += ", " + (String) userMap.get(id);
              }

              deletedUsersCount++;
          }

          // Message selection depends on the number of ids selected, not the size of the sets.
          if( selectedIds.length > 0 ) {
              if( selectedIds.length == 1 ) {

                  if( deletedUsersCount == 1 ) {
                      infoString += deletedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.deleteUser.done") + " " + deletedUsers + "\\n";
                  }
              }
              else {

                  if( deletedUsersCount == 1 ) {
                      infoString += deletedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.deleteUser.done") + " " + deletedUsers + "\\n";
                  }
                  else if( deletedUsersCount > 1 ) {
                      infoString += deletedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.deleteUsers.done") + " " + deletedUsers + "\\n";
                  }
              }
          }

          // if we've deleted all members on the current list page
          // then we want to jump back one list page
          if( deletedUsersCount >= visibleUsersCount ) {

              int listIndex = form.getListIndex();

              listIndex = listIndex - form.getUsersPerPage().intValue();

              if( listIndex <= 0 ) {
                  form.setListIndex(new Integer(0));
              }
              else {
                  form.setListIndex(new Integer(listIndex));
              }
          }

          // Drops the cached infos only when something was actually deleted.
          if( deletedUsersCount > 0 ) {
              form.setUserInfos(null);
          }

          request.setAttribute("vkcmessage",infoString);

          return handleInitializeAction(form, request);

      } catch( Exception e ) {
          throw new ServletException ( e );
      }
  }

  /**
   * Locks each selected user the caller may manage by marking the account invalid and recording
   * the change time and changer, refusing to lock the caller. It then builds the summary message.
   */
  private ActionForward handleLockUsersAction(UserListForm form, HttpServletRequest request)
                                     throws ServletException {
      try {

          VKCUser user = form.getUser();
          Locale locale = user.getLanguage().getLocale();
          MessageResources mRes = form.getResources();
          String infoString = "";
          Integer[] selectedIds = form.getSelectedIds();
          String lockedUsers = null;
          VKCUser currUser = null;
          int lockedUsersCount = 0;

          // mayManageUser reads the cached infos in each pass, so they are cleared only after this
          // loop.
          for( int i = 0; i < selectedIds.length; i++ ) {
              if( !mayManageUser(user, form, selectedIds[i]) ) continue;

              if( selectedIds[i].intValue() == user.getUserId().intValue() ) {
                  infoString += mRes.getMessage(locale, "vkc.administration.userList.lockUser.loggedUser") + "\\n";
                  continue;
              }

              currUser = VKCUserSerializer.retrieveUser(selectedIds[i]);
              currUser.setAccountValid(false);
              currUser.setLastChanged(new Timestamp( System.currentTimeMillis() ));
              currUser.setLastChangerId(user.getUserId());
              VKCUserSerializer.saveUser(currUser);

              if( lockedUsers == null ) {
                  lockedUsers = currUser.getUser();
              }
              else {
                  lockedUsers += ", " + currUser.getUser();
              }

              lockedUsersCount++;
          }

          if( selectedIds.length > 0 ) {
              if( selectedIds.length == 1) {

                  if( lockedUsersCount == 1) {
                      infoString += lockedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.lockUser.done") + " " + lockedUsers + "\\n";
                  }
              }
              else {

                  // With more than one selection, any count other than 1, zero included, takes the
                  // plural key.
                  if( lockedUsersCount == 1) {
                      infoString += lockedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.lockUser.done") + " " + lockedUsers + "\\n";
                  }
                  else {
                      infoString += lockedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.lockUsers.done") + " " + lockedUsers + "\\n";
                  }
              }
          }

          if( lockedUsersCount > 0 ) {
              form.setUserInfos(null);
          }

          request.setAttribute("vkcmessage",infoString);

          return handleInitializeAction(form, request);

      } catch( Exception e ) {
          throw new ServletException ( e );
      }
  }

  /**
   * Re-validates each selected user the caller may manage. There is no self check here, since the
   * caller's own account is the one in use.
   */
  private ActionForward handleUnlockUsersAction(UserListForm form, HttpServletRequest request)
                                     throws ServletException {
      try {

          VKCUser user = form.getUser();
          Locale locale = user.getLanguage().getLocale();
          MessageResources mRes = form.getResources();
          String infoString = "";
          Integer[] selectedIds = form.getSelectedIds();
          String unlockedUsers = null;
          VKCUser currUser = null;
          int unlockedUsersCount = 0;

          for( int i = 0; i < selectedIds.length; i++ ) {
              if( !mayManageUser(user, form, selectedIds[i]) ) continue;

              currUser = VKCUserSerializer.retrieveUser(selectedIds[i]);
              currUser.setAccountValid(true);
              currUser.setLastChanged(new Timestamp( System.currentTimeMillis() ));
              currUser.setLastChangerId(user.getUserId());
              VKCUserSerializer.saveUser(currUser);

              if( unlockedUsers == null ) {
                  unlockedUsers = currUser.getUser();
              }
              else {
                  unlockedUsers += ", " + currUser.getUser();
              }

              unlockedUsersCount++;
          }

          // The singular or plural key follows the number of ids selected, not the number
          // unlocked, and a message is added whenever the selection is non-empty.
          if( selectedIds.length > 0 ) {
              if( selectedIds.length == 1) {
                  infoString += unlockedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.unlockUser.done") + " " + unlockedUsers + "\\n";
              }
              else {
                  infoString += unlockedUsersCount + " " + mRes.getMessage(locale, "vkc.administration.userList.unlockUsers.done") + " " + unlockedUsers + "\\n";
              }
          }

          if( unlockedUsersCount > 0 ) {
              form.setUserInfos(null);
          }

          request.setAttribute("vkcmessage",infoString);

          return handleInitializeAction(form, request);

      } catch( Exception e ) {
          throw new ServletException ( e );
      }
  }

  /**
   * Common end point: empties the selection so no checkbox stays ticked after an action, then
   * forwards to the list page; the request is not used.
   */
  private ActionForward handleInitializeAction(UserListForm form,
                                               HttpServletRequest request) throws ServletException {

      try {

          form.setSelectedIds(new Integer[0]);
          return DEFAULT_FORWARD;
      }
      catch (Exception e) {
          throw new ServletException (e);
      }
  }

  /**
   * Administrators may manage any id; everyone else only ids present in the user infos cached on
   * the form, matched with equals.
   */
  private boolean mayManageUser(VKCUser user, UserListForm form, Integer userId) throws DBException {
      if( user.hasAdminPrivileges() ) {
          return true;
      }
      UserInfo[] users = form.getUserInfos();
      for( int i = 0; i < users.length; i++ ) {
          if( users[i].getUserId().equals(userId) ) {
              return true;
          }
      }
      return false;
  }

  /**
   * A new sort order makes the old page position and selection meaningless, so both are reset to
   * the start.
   */
  private ActionForward handleChangeSortMode(UserListForm form, HttpServletRequest request) {
      form.setSelectedIds(new Integer[0]);
      form.setListIndex(new Integer( 0 ));
      return DEFAULT_FORWARD;
  }
}
