package vkc.administration.form;

import java.sql.Timestamp;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCDynUserAttribute;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCProxyUser;
import vkc.db.entities.VKCUser;
import vkc.db.helper.UserHelper;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCProxyUserSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.GroupInfo;
import vkc.view.bean.UserDynAttr;
import vkc.view.bean.UserInfo;
import vkc.view.bean.UserStatistics;
import vkc.view.bean.VKCQuotaInfo;
import vkc.view.form.DynaForm;

/**
 * Form bean holding all data of a user that can be edited.
 * Over this bean all data of a user can be changed.
 *
 */
public final class EditUserForm extends DynaForm {

  // Members
  private VKCUser    editUser                     = null;                         // The user bean
  private Integer    userId                       = null;                         // The user id

  /**
   * Holds the UserDynAttr rows, filled from the request by synchronizeDynaAttributes or from the
   * stored user by initializeForm.
   */
  private List dynaAttributes = new ArrayList();

  private List       languageLabels               = new ArrayList();              // Helper for the languages list
  private List       addGroupLabels               = new ArrayList();              // Helper for the add-groups list
  private List       removeGroupLabels            = new ArrayList();              // Helper for the remove-groups list
  private List       addProxyUserLabels           = new ArrayList();              // Helper for the add-proxy-user list
  private List       removeProxyUserLabels        = new ArrayList();              // Helper for the remove-proxy-user list

  private Integer[]  addGroupIds                  = new Integer[0];               // The (selected) add-group ids values
  private Integer[]  addProxyUserIds              = new Integer[0];               // The (selected) add-proxy-user ids values

  private Integer[]  selectedAddGroupIds          = new Integer[0];               // Helper for selected (add) ids values
  private Integer[]  selectedRemoveGroupIds       = new Integer[0];               // Helper for selected (remove) ids values
  private Integer[]  selectedAddProxyUserIds      = new Integer[0];               // Helper for selected (add) ids values
  private Integer[]  selectedRemoveProxyUserIds   = new Integer[0];               // Helper for selected (remove) ids values
  /**
   * The id of the assigned proxy whose values are held in proxyDescription, proxyValidFrom and
   * proxyValidUntil. It is null when no proxy is assigned.
   */
  private Integer    currentProxyUserId           = null;                         // Handles the current chosen proxy

  private Integer    selectedLanguageId           = null;                         // The selected language
  private Integer    selectedSessionTimeout       = null;                         // The selected session timeout
  private Integer    selectedSystemViewTypeId     = PageId.CATEGORY_VIEW;         // Handles the type of system view used by this user (category or modern view)
  private Integer    selectedIndex                = new Integer(-1);              // Handles the user defined attribute list index

  private String     selectedQuota                = null;                         // The selected user quota
  private String     proxyValidFrom               = "";                           // The proxy 'from' date
  private String     proxyValidUntil              = "";                           // The proxy 'until' date
  private String     proxyDescription             = "";                           // The proxy description
  private String     validFrom                    = "";                           // The 'from' date
  private String     validUntil                   = "";                           // The 'until' date
  private String     username                     = "";                           // The username
  private String     title                        = "";                           // The user's title
  private String     firstname                    = "";                           // The first name
  private String     lastname                     = "";                           // The last name
  private String     email                        = "";                           // The email address
  private String     company                      = "";                           // The company name
  private String     department                   = "";                           // The department name
  private String     street                       = "";                           // The street address
  private String     zip                          = "";                           // The zip code
  private String     city                         = "";                           // The city name
  private String     fax                          = "";                           // The fax number
  private String     phone                        = "";                           // The phone number
  private String     mobile                       = "";                           // The mobile number
  private String     contactURL                   = "";                           // The contact URL
  private String     homepageURL                  = "";                           // The homepage URL
  /**
   * This must stay numeric because getCategoryPath parses it and getHomeLinkParams sends it as
   * categoryId.
   */
  private String     selectedCategoryId           = String.valueOf(1);            // The selected home category
  private String     redirect                     = "";                           // The redirect page

  private boolean    adminPrivileges              = false;                        // The admin privileges
  private boolean    accountValid                 = false;                        // The valid state
  private boolean    manageOwnUsers               = false;                        // The manageown-users privileges
  private boolean    manageOwnUsersSystemViews     = false;                        // The user based category view privileges
  private boolean    manageOwnGroups              = false;                        // The manageown-groups privileges
  private boolean    manageOwnProxies             = false;                        // The manageown-proxies privileges
  private boolean    manageVirtualDocumentQueries = false;                        // The manage virtual document queries privileges
  private boolean    showEmail                    = false;                        // The showemail state
  private boolean    allowManageSystemViewType     = false;                        // Handles whether this user can choose the type of system view he/she wants to use (category or modern view)
  private boolean    showTree                     = false;                        // Handles whether the user wants the category tree to be shown or not (category type view)
  private boolean    languageChanged              = false;                        // Handles whether the language of the user was changed

  // Statistical data
  private UserStatistics userStatistics = null;                                    // The UserStatistics bean
  private VKCQuotaInfo            userQuota      = null;                                    // The VKCQuotaInfo bean

  /**
   * Method executed before filling the form bean.
   * @param mapping the current web request mapping instance
   * @param request the current http servlet request
   */
  public void reset( ActionMapping mapping, HttpServletRequest request ) {

    // Struts calls this before filling the form from the request. Every field returns to its
    // declared default, so a field missing from the request does not keep an older value.
    super.reset( mapping, request );
    editUser                     = null;
    userId                       = null;

    dynaAttributes = new ArrayList();

    languageLabels               = new ArrayList();
    addGroupLabels               = new ArrayList();
    removeGroupLabels            = new ArrayList();
    addProxyUserLabels           = new ArrayList();
    removeProxyUserLabels        = new ArrayList();

    addGroupIds                  = new Integer[0];
    addProxyUserIds              = new Integer[0];

    selectedAddGroupIds          = new Integer[0];
    selectedRemoveGroupIds       = new Integer[0];
    selectedAddProxyUserIds      = new Integer[0];
    selectedRemoveProxyUserIds   = new Integer[0];

    currentProxyUserId           = null;
    selectedLanguageId           = null;
    selectedSessionTimeout       = null;
    // These must match the field declarations, since both define the defaults.
    selectedSystemViewTypeId     = PageId.CATEGORY_VIEW;
    selectedQuota                = null;
    proxyValidFrom               = "";
    proxyValidUntil              = "";
    proxyDescription             = "";
    validFrom                    = "";
    validUntil                   = "";
    selectedIndex                = new Integer(-1);

    username                     = "";
    title                        = "";
    firstname                    = "";
    lastname                     = "";
    email                        = "";
    company                      = "";
    department                   = "";
    street                       = "";
    zip                          = "";
    city                         = "";
    fax                          = "";
    phone                        = "";
    mobile                       = "";
    contactURL                   = "";
    homepageURL                  = "";
    selectedCategoryId           = String.valueOf(1); // Initialize with root category
    redirect                     = "";

    adminPrivileges              = false;
    accountValid                 = false;
    manageOwnUsers               = false;
    manageOwnUsersSystemViews     = false;
    manageOwnGroups              = false;
    manageOwnProxies             = false;
    manageVirtualDocumentQueries = false;
    showEmail                    = false;
    allowManageSystemViewType     = false;
    showTree                     = false;
    languageChanged              = false;

    userStatistics               = null;
    userQuota                    = null;
  }

  /**
   * This method is the main validation method of this form bean. The checkbox
   * values are always taken from the request. If the save button was pressed
   * (request parameter <em>'action.save.profile'</em>) then the form is
   * synchronized and the user data is validated.
   * @param mapping the current web request mapping instance
   * @param request the current http servlet request
   * @return the updated ActionErrors
   */
  public ActionErrors validate( ActionMapping mapping, HttpServletRequest request ) {

    ActionErrors errors = new ActionErrors();

    // An unchecked HTML checkbox sends no parameter at all, so the presence of the parameter is
    // the only signal. Reading the boxes here on every request lets a box the user cleared become
    // false.
    setAccountValid( request.getParameter( "accountValid" ) != null );

    // The privilege flags are taken from the request only when getUser() has admin privileges. For
    // other editors they keep whatever the form already holds.
    if ( getUser().hasAdminPrivileges() ) {
      setAdminPrivileges(            request.getParameter( "adminPrivileges"            ) != null );
      setManageOwnGroups(            request.getParameter( "manageOwnGroups"            ) != null );
      setManageOwnProxies(           request.getParameter( "manageOwnProxies"           ) != null );
      setManageOwnUsers(             request.getParameter( "manageOwnUsers"             ) != null );
      setManageOwnUsersSystemViews( request.getParameter( "manageOwnUsersSystemViews" ) != null );
      setManageVirtualDocumentQueries( request.getParameter( "manageVirtualDocumentQueries" ) != null );
    }
    setShowEmail( request.getParameter( "showEmail" ) != null );
    setShowTree( request.getParameter( "showTree" ) != null );
    setAllowManageSystemViewType( request.getParameter( "allowManageSystemViewType" ) != null );

    if ( request.getParameter( "action.save.profile" ) != null ) {
      synchronizeForm( request );
      // External users skip the account-date checks and the personal-data checks. The
      // dynamic-attribute checks still run, and so do the proxy checks for admins.
      if (!getEditUser().isExternalUser()) {
          validateAccountValid( errors );
          validateUser( errors );
      }
      // Proxy dates are checked only for admins and only when at least one proxy is assigned. This
      // matches synchronizeForm, which builds the proxy lists only for admins.
      if ( getUser().hasAdminPrivileges() && !getAddProxyUserLabels().isEmpty() ) {
          validateProxyUsers( errors );
      }
      validateDynaAttributes(errors);
    }
    
    return errors;
  }
  
  private void validateDynaAttributes(ActionErrors errors) {
      List dynaAttrList = getDynaAttributes();
      for (int i = 0; i < dynaAttrList.size(); i++) {
          UserDynAttr dynaAttr = (UserDynAttr)dynaAttrList.get(i);
          if (isEmpty(dynaAttr.getName())) {
              // The error key carries the 0-based row index so the page can place the message at
              // that row. The message argument is the 1-based row number, so row 0 is reported as
              // "1".
              errors.add("dynaAttributeName_"+i, new ActionError("error.document.dynaattribute.name", String.valueOf(i+1)));
          }
      }
  }  

  /**
   * Validates the date values of this form bean. If the date values are
   * correct entered then Date objects will be created and compared if the
   * <em>from</em> date is not after the <em>until</em> date.
   * @param errors the current ActionErrors instance where a new error message
   * should be set
   */
  private void validateAccountValid( ActionErrors errors ) {

    String from = getValidFrom();
    String until = getValidUntil();

    Date f = null;
    Date u = null;

    if ( !isEmpty( from ) ) {
        // The assignment inside the condition leaves f null when the text does not parse, so the
        // range check below is skipped instead of comparing a bad value.
        if ((f = DateUtils.parseDate(from)) == null) {
            errors.add( "validFrom",  new ActionError( "error.date"                 ) );
        }
    }

    if ( !isEmpty( until ) ) {
        if ((u = DateUtils.parseDate(until)) == null) {
        errors.add( "validUntil", new ActionError( "error.date"                 ) );
    }
    }

    // The range is checked only when both dates parsed. Date.after is strict, so equal from and
    // until dates are accepted.
    if ( f != null && u != null && f.after( u ) )
      errors.add( "date",       new ActionError( "error.date.range"           ) );
  }

  /**
   * Validates the username, the firstname, the lastname, the email and the
   * quota value and checks that no other user already has the entered
   * username.
   * @param errors the current ActionErrors instance where a new error message
   * should be set
   */
  private void validateUser( ActionErrors errors ) {

    if ( isEmpty( getUsername() ) )
      errors.add( "username",  new ActionError( "vkc.administration.error.username.required"  ) );

    if ( isEmpty( getFirstname() ) )
      errors.add( "firstname", new ActionError( "vkc.administration.error.firstname.required" ) );

    if ( isEmpty( getLastname() ) )
      errors.add( "lastname",  new ActionError( "vkc.administration.error.lastname.required"  ) );

    if ( isEmpty( getEmail() ) )
      errors.add( "email",     new ActionError( "vkc.administration.error.email.required"     ) );
    else if ( !StringUtils.isEmailValid( getEmail() ) )
      errors.add( "email",     new ActionError( "vkc.administration.error.email.invalid"      ) );

    // The quota is required only when the editor has admin privileges.
    if (  getUser().hasAdminPrivileges() && isEmpty( getSelectedQuota()    ) )
      errors.add( "quota",     new ActionError( "vkc.administration.error.quota.required"     ) );

    // Check if a user with the same name exists (except the current user...)

    try {

      // When the username is unchanged, the existence check is skipped so the user does not
      // collide with itself. The typed name is passed through filterUnicodeChars both for the
      // comparison and for the lookup. A DBException is only logged, so no "exists" error is added
      // when the lookup fails.
      if (  !getEditUser().getUser().equals( VKCStringUtils.filterUnicodeChars( getUsername() ) ) &&
            VKCUserSerializer.isUserExistent( VKCStringUtils.filterUnicodeChars( getUsername() ) ) )
        errors.add( "username.exist", new ActionError( "vkc.administration.error.username.exist" ) );
    }
    catch ( DBException e ) { VKCLogManager.errorLog( this, "", e.getMessage(), e ); }
  }
  
  private void synchronizeDynaAttributes(HttpServletRequest request) {
      // The list is rebuilt from scratch on every save, so rows removed on the page disappear.
      getDynaAttributes().clear();
      int i  = 0;
      // Rows are read from index 0 upward and reading stops at the first missing
      // dynaAttributeName_i. The page therefore has to number rows without gaps, and rows after a
      // gap are dropped.
      while (request.getParameter("dynaAttributeName_"+i) != null ) {
          String name = StringUtils.normalize(request.getParameter("dynaAttributeName_"+i));
          String value = StringUtils.normalize(request.getParameter("dynaAttributeValue_"+i));
          // The i-th "autorization" value belongs to row i, so the page must send exactly one per
          // row and in the same order. A missing value throws ArrayIndexOutOfBoundsException and a
          // non-numeric one throws NumberFormatException.
          int autorization = Integer.valueOf(request.getParameterValues("autorization")[i]);
          getDynaAttributes().add(new UserDynAttr(name, value, autorization));
          ++i;
      }
  }

  /**
   * Validates the selected proxy users (<em>proxyValidFrom_..., proxyValidUntil_...</em>)
   * to add them as proxy user to the current user. The two <em>valid</em> dates will
   * be validated and compaired whether the from-date is not after the until-date.
   * @param errors the current ActionErrors instance where a new error message
   * should be set
   */
  private void validateProxyUsers( ActionErrors errors ) {

    for ( int i = 0; i < getAddProxyUserLabels().size(); i++ ) {

      UserInfo userInfo = (UserInfo)getAddProxyUserLabels().get( i );
      String   from     = null;
      String   until    = null;

      Date f = null;
      Date u = null;

      // The proxy shown in the detail fields is edited through proxyValidFrom and proxyValidUntil.
      // Every other assigned proxy keeps its values in the dyna values keyed by its user id.
      // getProxyUsers uses the same split.
      if ( !userInfo.getUserId().equals( getCurrentProxyUserId() ) ) {
        from  = (String)getDynaValue( "proxyValidFrom_" + userInfo.getUserId().toString() );
        until = (String)getDynaValue( "proxyValidUntil_" + userInfo.getUserId().toString() );
      }
      else {
        from  = getProxyValidFrom();
        until = getProxyValidUntil();
      }

      // Date errors are keyed by the proxy's user id and name the proxy by last name. A date that
      // fails to parse leaves f or u null, so the range check is skipped for that proxy.
      if ( !isEmpty( from ) ) {
          if (DateUtils.parseDate( from ) == null) {
              errors.add( "validFrom_" + userInfo.getUserId().toString(),
                    new ActionError( "error.proxy.startdate", userInfo.getLastnameLabel() ) );
          } else {
              f = DateUtils.parseDate(from);
      }
      }

      if ( !isEmpty( until ) ) {
        if (DateUtils.parseDate( until ) == null) {
            errors.add( "validUntil_" + userInfo.getUserId().toString(),
                new ActionError( "error.proxy.enddate", userInfo.getLastnameLabel() ) );
        } else {
            u = DateUtils.parseDate( until );
        }
      }

      if ( f != null && u != null && f.after( u ) )
        errors.add( "date_" + userInfo.getUserId().toString(),
                    new ActionError( "error.proxy.date.range", userInfo.getLastnameLabel() ) );
    }
  }

  /**
   * This is a most important method of this form bean. The edit user is loaded,
   * the language, group and proxy user lists are rebuilt and sorted. If the
   * request parameter <em>initialize</em> is set, all values are taken from
   * the edit user instead.
   * @param request the current http servlet request
   */
  public void synchronizeForm( HttpServletRequest request ) {

    try {

      // The edit user is reloaded from the database on every call, so getUserId() must already be
      // set from the request.
      setEditUser( VKCUserSerializer.retrieveUser( getUserId() ) );

      // All languages
      List languageLabels = VKCLanguageSerializer.getLanguages();

      // We need some data used in more than one comparator
      final Collator collator = Collator.getInstance( getUser().getLanguage().getLocale() );

      // Sorting of the languages
      Comparator language_c = new Comparator() {
        public int compare( Object o1, Object o2 ) {
          VKCLanguage l1   = (VKCLanguage)o1;
          VKCLanguage l2   = (VKCLanguage)o2;
          // Names are entity-decoded before building collation keys, so an entity-encoded
          // character sorts as that character and not as '&'.
          CollationKey key1 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( l1.getName() ) );
          CollationKey key2 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( l2.getName() ) );
          return key1.compareTo( key2 );
        }
      };
      Collections.sort( languageLabels, language_c );
      setLanguageLabels( languageLabels );

      // Dynamic attributes are read from the request here. On an initialize request,
      // initializeForm later replaces them with the stored ones.
      synchronizeDynaAttributes(request);
      
      // Without "initialize", the group lists are rebuilt from the posted addGroupIds, so choices
      // made on the page survive a round trip.
      if ( !init( request ) ) {

        List addGroupLabels    = new ArrayList();
        List removeGroupLabels = new ArrayList();
        List groupInfos    = new ArrayList();
        Integer[] addGroupIds    = getAddGroupIds();

        // All groups
        if (getUser().hasAdminPrivileges()) {
          // Admins choose from all groups, and dedicated user admins only from the groups they
          // created. Any other editor gets an empty list, so both group lists stay empty.
          groupInfos = VKCGroupSerializer.retrieveGroupInfos();
        } else if (getUser().isDedicatedUsersAdmin()) {
          groupInfos = getDedicatedAdminGroups();
        }

        // Moves the GroupInfo of each posted id from groupInfos into addGroupLabels, and whatever
        // stays behind becomes the remove list. The break after remove(j) is needed because going
        // on would skip the element that shifted into slot j. Ids not among the visible groups are
        // dropped, and a repeated id matches only once because its entry is already gone. Example:
        // visible groups 1, 2, 3 with posted ids [3, 3, 9] give add list [3] and remove list [1,
        // 2].
        for ( int i = 0; i < addGroupIds.length; i++ )
          for ( int j = 0; j < groupInfos.size(); j++ ) {
            GroupInfo g = (GroupInfo)groupInfos.get( j );
            if ( addGroupIds[ i ].equals( g.getGroupId() ) ) {
              addGroupLabels.add( g );
              groupInfos.remove( j );
              break;
            }
          }

        // The remove list is the same list object as groupInfos and holds every visible group that
        // is not assigned.
        removeGroupLabels = groupInfos;

        Comparator name_c = new Comparator() {
          public int compare( Object o1, Object o2 ) {
            GroupInfo g1   = (GroupInfo)o1;
            GroupInfo g2   = (GroupInfo)o2;
            CollationKey key1 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( g1.getName() ) );
            CollationKey key2 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( g2.getName() ) );
            return key1.compareTo( key2 );
          }
        };
        Collections.sort( addGroupLabels,    name_c );
        Collections.sort( removeGroupLabels, name_c );

        setAddGroupLabels(    addGroupLabels );
        setRemoveGroupLabels( removeGroupLabels );
      }

      // Proxy lists are built only for admins. For other editors they are left as they are.
      if ( !init( request ) && getUser().hasAdminPrivileges() ) {

        UserInfo userInfo = VKCUserSerializer.retrieveUserInfo( getEditUser().getUserId() );
        List addProxyUserLabels    = new ArrayList();
        List removeProxyUserLabels = new ArrayList();

        // All users
        List userInfos       = VKCUserSerializer.retrieveUserInfos();
        Integer[] addProxyUserIds = getAddProxyUserIds();

        // Remove the current user
        userInfos.remove( userInfo );

        // This is the same move as for groups: matched users go to the add list, and the rest
        // become the remove list.
        for ( int i = 0; i < addProxyUserIds.length; i++ )
          for ( int j = 0; j < userInfos.size(); j++ ) {
            UserInfo u = (UserInfo)userInfos.get( j );
            if ( addProxyUserIds[ i ].equals( u.getUserId() ) ) {
              addProxyUserLabels.add( u );
              userInfos.remove( j );
              break;
            }
          }

        removeProxyUserLabels = userInfos;

        Comparator lastname_c = new Comparator() {
          public int compare( Object o1, Object o2 ) {
            UserInfo u1   = (UserInfo)o1;
            UserInfo u2   = (UserInfo)o2;
            CollationKey key1 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( u1.getLastname() ) );
            CollationKey key2 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( u2.getLastname() ) );
            return key1.compareTo( key2 );
          }
        };
        Collections.sort( addProxyUserLabels,    lastname_c );
        Collections.sort( removeProxyUserLabels, lastname_c );

        setAddProxyUserLabels(    addProxyUserLabels );
        setRemoveProxyUserLabels( removeProxyUserLabels );

        // A fixed-size view over the posted ids, used only for the emptiness and membership tests.
        List list = Arrays.asList( getAddProxyUserIds() );

        // When the proxy shown in the detail fields is no longer assigned, or none was chosen yet,
        // the first assigned proxy in last-name order becomes current. Its description and dates
        // are then loaded from its dyna values.
        if ( !list.isEmpty() && !list.contains( getCurrentProxyUserId() ) ) {
          setCurrentProxyUserId( ((UserInfo)addProxyUserLabels.get( 0 )).getUserId() );
          Integer[] ids = { getCurrentProxyUserId() };
          setSelectedRemoveProxyUserIds( ids );
          setProxyDescription( (String)getDynaValue( "proxyDescription_" + getCurrentProxyUserId().toString() ) );
          setProxyValidFrom(   (String)getDynaValue( "proxyValidFrom_"   + getCurrentProxyUserId().toString() ) );
          setProxyValidUntil(  (String)getDynaValue( "proxyValidUntil_"  + getCurrentProxyUserId().toString() ) );
        }
        else if ( !list.isEmpty() ) {

          // The current proxy is still assigned. If the remove-list selection points to another
          // user, the selection is reset and the detail fields are reloaded for the current proxy.
          // An empty selection is only filled in, which keeps the values just edited.
          Integer[] ids = { getCurrentProxyUserId() };

          if ( getSelectedRemoveProxyUserIds().length == 0 ) {
            setSelectedRemoveProxyUserIds( ids );
          }
          else if ( !getSelectedRemoveProxyUserIds()[ 0 ].equals( ids[ 0 ] ) ) {
            setSelectedRemoveProxyUserIds( ids );
            setProxyDescription( (String)getDynaValue( "proxyDescription_" + getCurrentProxyUserId().toString() ) );
            setProxyValidFrom(   (String)getDynaValue( "proxyValidFrom_"   + getCurrentProxyUserId().toString() ) );
            setProxyValidUntil(  (String)getDynaValue( "proxyValidUntil_"  + getCurrentProxyUserId().toString() ) );
          }
        }
        else {
          setCurrentProxyUserId( null );
          setProxyDescription( "" );
          setProxyValidFrom( "" );
          setProxyValidUntil( "" );
        }
      }

      // We have to set all values into the form again
      if ( init( request ) )
        initializeForm(request);
    }
    catch ( DBException e ) { VKCLogManager.errorLog( this, "", e.getMessage(), e ); }
  }

  /**
   * Checks for the parameter "initialize" if the inital values of this form
   * must be set.
   * @param request the current http servlet request
   * @return returns true if the "initialize" parameter was set otherwise false
   */
  private boolean init( HttpServletRequest request ) {
    // Only the presence of the parameter counts, so any value, even an empty one, triggers
    // initialization.
    return request.getParameter( "initialize" ) != null;
  }

  /**
   * Sets all the values into the form bean in order to display them.
   * @throws DBException
   */
  private void initializeForm( HttpServletRequest request ) throws DBException {

    // Stored values go through the same normalizing setters as request input.
    setUsername(            getEditUser().getUser()                       );
    setTitle(               getEditUser().getTitle()                      );
    setFirstname(           getEditUser().getFirstname()                  );
    setLastname(            getEditUser().getLastname()                   );
    setEmail(               getEditUser().getEmail()                      );
    setCompany(             getEditUser().getCompany()                    );
    setDepartment(          getEditUser().getDepartment()                 );
    setStreet(              getEditUser().getStreet()                     );
    setZip(                 getEditUser().getZip()                        );
    setCity(                getEditUser().getCity()                       );
    setFax(                 getEditUser().getFax()                        );
    setPhone(               getEditUser().getPhone()                      );
    setMobile(              getEditUser().getMobile()                     );
    setContactURL(          getEditUser().getContactURL()                 );
    setHomepageURL(         getEditUser().getHomepageURL()                );
    setShowEmail(           getEditUser().getShowEmail()                  );
    setShowTree(            getEditUser().getShowTree()                   );
    setAccountValid(        getEditUser().getAccountValid()               );
    setAllowManageSystemViewType(getEditUser().isAllowManageSystemViewType() );

    Integer homeCategoryId = getEditUser().getHomeCategoryId();
    // Only a positive home category replaces the selection. Null or 0 keeps the current value,
    // which reset sets to the root category "1".
    if (homeCategoryId != null && homeCategoryId.intValue() > 0) {
      setSelectedCategoryId( homeCategoryId.toString() );
    } // if

    // NOTE: !!! Timestamp is a subclass of Date !!!
    if ( getEditUser().getValidFrom() != null ) {
      Date from = new Date(getEditUser().getValidFrom().getTime());
      setValidFrom(  DateUtils.getDD_MM_YYYY(from) );
    }
    else
      setValidFrom( "" );

    if ( getEditUser().getValidUntil() != null ) {
      // Both branches assign a value, so a date cleared in the database does not leave the
      // previous text in the form.
      Date until = new Date(getEditUser().getValidUntil().getTime());
      setValidUntil(  DateUtils.getDD_MM_YYYY(until) );
    }
    else
      setValidUntil( "" );

    // Relies on VKCLanguage equality to find the user's language among the loaded ones. A language
    // missing from the list falls back to the default language.
    if ( getLanguageLabels().contains( getEditUser().getLanguage() ) ) {
      int index = getLanguageLabels().indexOf( getEditUser().getLanguage() );
      VKCLanguage l = (VKCLanguage)getLanguageLabels().get( index );
      setSelectedLanguageId( l.getLanguageId() );
    }
    else
      setSelectedLanguageId( VKCLanguageSerializer.getDefaultLanguage().getLanguageId() );

    // A missing quota is stored as the literal text "null", not as an empty string, so the
    // admin-only "quota required" check in validateUser passes for a user without a quota.
    // Anything that parses selectedQuota has to expect this text.
    setSelectedQuota( getEditUser().getQuota() == null ? "null"
                                                         : getEditUser().getQuota().toString() );

    setSelectedSessionTimeout( getEditUser().getSessionTimeout() );
    setSelectedSystemViewTypeId( getEditUser().getSystemViewTypeId() );

    List addGroupLabels    = new ArrayList();
    List removeGroupLabels = new ArrayList();
    List groupInfos    = new ArrayList();
    // This is a copy, so the loop below never touches the edit user's own group collection.
    List userGroups    = new ArrayList( getEditUser().getGroups() );
    List addGroupIds       = new ArrayList();

    // All groups
    if (getUser().hasAdminPrivileges()) {
      groupInfos = VKCGroupSerializer.retrieveGroupInfos();
    } else if (getUser().isDedicatedUsersAdmin()) {
      groupInfos = getDedicatedAdminGroups();
    }

    GroupInfo g;

    // Groups the user belongs to that are not visible to the acting user appear neither in
    // addGroupIds nor in either list, so they cannot be changed here.
    for ( int i = 0; i < userGroups.size(); i++ ) {

      VKCGroup group = (VKCGroup)userGroups.get( i );

      for ( int j = 0; j < groupInfos.size(); j++ ) {
        g = (GroupInfo)groupInfos.get( j );
        if ( group.getGroupId().equals( g.getGroupId() ) ) {
          addGroupIds.add( g.getGroupId() );
          addGroupLabels.add( g );
          groupInfos.remove( j );
          break;
        }
      }
    }

    removeGroupLabels = groupInfos;

    final Collator collator = Collator.getInstance( getUser().getLanguage().getLocale() );

    Comparator name_c = new Comparator() {
      public int compare( Object o1, Object o2 ) {
        GroupInfo g1   = (GroupInfo)o1;
        GroupInfo g2   = (GroupInfo)o2;
        CollationKey key1 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( g1.getName() ) );
        CollationKey key2 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( g2.getName() ) );
        return key1.compareTo( key2 );
      }
    };
    Collections.sort( addGroupLabels,    name_c );
    Collections.sort( removeGroupLabels, name_c );

    setAddGroupLabels(    addGroupLabels );
    setRemoveGroupLabels( removeGroupLabels );
    // addGroupIds mirrors the add list, so the next non-initialize post rebuilds the same lists.
    setAddGroupIds( (Integer[])addGroupIds.toArray( new Integer[0] ) );

    // Depends on the user privileges (admin)
    if ( getUser().hasAdminPrivileges() ) {

      setAdminPrivileges(            getEditUser().getAdminPrivileges()            );
      setManageOwnGroups(            getEditUser().getManageOwnGroups()            );
      setManageOwnProxies(           getEditUser().getManageOwnProxies()           );
      setManageOwnUsers(             getEditUser().getManageOwnUsers()             );
      setManageOwnUsersSystemViews( getEditUser().isManageOwnUsersSystemViews()     );
      setManageVirtualDocumentQueries( getEditUser().isManageVirtualDocumentQueries() );

      UserInfo userInfo = VKCUserSerializer.retrieveUserInfo( getEditUser().getUserId() );

      // Each entry's getUserId() is a user the edit user acts for, and these users become the
      // assigned proxy list.
      List proxyUsers             = new ArrayList( VKCProxyUserSerializer.getUsersForProxy( getEditUser().getUserId(), false ) );
      List addProxyUserLabels     = new ArrayList();
      List removeProxyUserLabels  = new ArrayList();
      List userInfos              = VKCUserSerializer.retrieveUserInfos();
      List addProxyUserIds        = new ArrayList();

      // Remove the current user
      userInfos.remove( userInfo );

      int index;
      VKCProxyUser pu;
      UserInfo     u;

      for ( int i = 0; i < proxyUsers.size(); i++ ) {

        pu = (VKCProxyUser)proxyUsers.get( i );
        addProxyUserIds.add( pu.getUserId() );

        // Each represented user must be present in userInfos, and the lookup relies on UserInfo
        // equality with new UserInfo(id). An id that is not found gives index -1, and get(-1)
        // throws IndexOutOfBoundsException.
        index = userInfos.indexOf( new UserInfo( pu.getUserId() ) );
        u     = (UserInfo)userInfos.get( index );

        addProxyUserLabels.add( u );
        userInfos.remove( index );

        // The description and dates of every assigned proxy are kept as dyna values keyed by user
        // id. This lets validateProxyUsers and getProxyUsers read them for proxies that are not
        // shown in the detail fields.
        setDynaValue( "proxyDescription_" + pu.getUserId().toString(), pu.getDescription()  );
        setDynaValue( "proxyValidFrom_"   + pu.getUserId().toString(), pu.getValidFromLabel()  );
        setDynaValue( "proxyValidUntil_"  + pu.getUserId().toString(), pu.getValidUntilLabel() );
      }

      removeProxyUserLabels = userInfos;

      Comparator lastname_c = new Comparator() {
        public int compare( Object o1, Object o2 ) {
          UserInfo u1   = (UserInfo)o1;
          UserInfo u2   = (UserInfo)o2;
          CollationKey key1 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( u1.getLastname() ) );
          CollationKey key2 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( u2.getLastname() ) );
          return key1.compareTo( key2 );
        }
      };
      Collections.sort( addProxyUserLabels,    lastname_c );
      Collections.sort( removeProxyUserLabels, lastname_c );

      setAddProxyUserLabels(    addProxyUserLabels );
      setRemoveProxyUserLabels( removeProxyUserLabels );
      setAddProxyUserIds( (Integer[])addProxyUserIds.toArray( new Integer[0] ) );

      // The first proxy in last-name order is shown in the detail fields and selected in the list.
      if ( !addProxyUserLabels.isEmpty() ) {
        setCurrentProxyUserId( ((UserInfo)addProxyUserLabels.get( 0 )).getUserId() );
        Integer[] ids = { getCurrentProxyUserId() };
        setSelectedRemoveProxyUserIds( ids );
        setProxyDescription( (String)getDynaValue( "proxyDescription_" + getCurrentProxyUserId().toString() ) );
        setProxyValidFrom(   (String)getDynaValue( "proxyValidFrom_"   + getCurrentProxyUserId().toString() ) );
        setProxyValidUntil(  (String)getDynaValue( "proxyValidUntil_"  + getCurrentProxyUserId().toString() ) );
      }
    }
    
    // The stored attributes replace whatever synchronizeDynaAttributes read from the request.
    List userDynAttr = new ArrayList(getEditUser().getDynaAttributes());
    getDynaAttributes().clear();
    for (int i=0; i<userDynAttr.size(); ++i) {
        VKCDynUserAttribute dynaAttr = (VKCDynUserAttribute)userDynAttr.get(i);
        UserDynAttr bean = new UserDynAttr(dynaAttr.getName(), dynaAttr.getValue(), dynaAttr.getAutorization());
        getDynaAttributes().add(bean);
    }

  }

  /**
   * Returns the list of groups which the current user (dedicated admin)
   * has created and can manage.
   * @return all retrieved groups
   * @throws DBException.
   */
  private List getDedicatedAdminGroups() throws DBException {

      // Retrieve all groups
      List groupInfos = VKCGroupSerializer.retrieveGroupInfos();

      // Get all groups which this user has created (and can manage)
      List groups = new ArrayList();
      int creatorId = getUser().getUserId();
      for (int i=0; i<groupInfos.size(); ++i) {
          GroupInfo g = (GroupInfo)groupInfos.get( i );
          // Ownership is decided by creator id alone. The comparison unboxes getCreatorId(), so
          // every group needs a creator id.
          if (creatorId == g.getCreatorId().intValue()) {
            groups.add(g);
          }
      } // for

      return groups;
  }

  /**
   * Returns all selected row identifiers of the list <em>addGroupLabels</em>.
   * @return the allocated group identifiers
   */
  public Integer[] getAddGroupIds() { return addGroupIds; }

  /**
   * Returns a list of {@link vkc.view.bean.GroupInfo} bean objects.
   * This is helpful for displaying lists.
   * @return the add group labels list
   */
  public List getAddGroupLabels() { return addGroupLabels; }

  /**
   * Returns all selected row identifiers of the list <em>addProxyUserLabels</em>.
   * @return the allocated proxy-user identifiers
   */
  public Integer[] getAddProxyUserIds() { return addProxyUserIds; }

  /**
   * Returns a list of {@link vkc.view.bean.UserInfo} bean objects.
   * This is helpful for displaying lists.
   * @return the add proxy-user labels list
   */
  public List getAddProxyUserLabels() { return addProxyUserLabels; }
  
  public String getCategoryPath() {
    VKCCategoryAbsPath cap = null;
    Integer categoryId = null;
    
    // selectedCategoryId must be numeric, because other text throws NumberFormatException here. A
    // database error or an unknown category gives the localized home-category error text instead
    // of a path.
    categoryId = Integer.valueOf( getSelectedCategoryId() );
    
    try {
      cap = VKCCategorySerializer.getCategoryAbsPath( categoryId );
    }
    catch ( DBException e ) { cap = null; }
    
    if ( cap == null )
      return getResources().getMessage( getLocale(), "vkc.profile.error.homecategory" );
    
    return cap.getAbsolutePathString();
  }

  public String getCity() { return city; }

  public String getCompany() { return company; }

  public String getContactURL() { return contactURL; }

  public Integer getCurrentProxyUserId() { return currentProxyUserId; }

  public String getDepartment() { return department; }

  /**
   * Returns the current edit user object.
   * @return the current edit user object
   */
  public VKCUser getEditUser() { return editUser; }

  public String getEmail() { return email; }

  public String getFax() { return fax; }

  public String getFirstname() { return firstname; }

  /**
   * Returns a hashset with the groups of the edit user. The result depends on
   * the privileges of the current user.
   * @return the current group hashset
   * @throws DBException
   * @see vkc.db.serializer.VKCUserSerializer
   */
  public HashSet getGroups() throws DBException {

    HashSet groups = new HashSet();

    if ( getUser().hasAdminPrivileges() ) {
      GroupInfo groupInfo;
      VKCGroup  group;
      // For admins the groups have to be recalculated because the unassociated groups
      // are always shown at all times.
      for ( int i = 0; i < getAddGroupLabels().size(); i++ ) {
        // For admins the result is exactly the add list, with each group reloaded from the
        // database. Assigned groups missing from the add list are dropped.
        groupInfo = (GroupInfo)getAddGroupLabels().get( i );
        group     = VKCGroupSerializer.retrieveGroup( groupInfo.getGroupId() );
        groups.add( group );
      }
      return groups;
    }
    else if (getUser().isDedicatedUsersAdmin()) {

        // Get all managed group infos
        List groupInfos = getDedicatedAdminGroups();

        // get the groups to be added and removed
        // and the groups associated with this user
        List addGroupInfos    = new ArrayList();
        List removeGroupInfos = new ArrayList();
        List userGroupIds     = getEditUser().getGroupIds();
        // For dedicated admins, the edit user's current groups are the base. Only groups this
        // admin created are added or removed, and all other groups stay as they are.
        Set  userGroups       = getEditUser().getGroups();

        for ( int i = 0; i < getAddGroupIds().length; i++ ) {
            for ( int j = 0; j < groupInfos.size(); j++ ) {
              GroupInfo g = (GroupInfo)groupInfos.get( j );
              if ( getAddGroupIds()[ i ].equals( g.getGroupId() ) ) {
                addGroupInfos.add( g );
                groupInfos.remove( j );
                break;
            }
          }
        }
        removeGroupInfos = groupInfos;

        // Add on demand the associated group
        for (int i=0; i<addGroupInfos.size(); ++i) {
          GroupInfo g = (GroupInfo)addGroupInfos.get( i );
          // Only groups not yet assigned are loaded and added. Removal below relies on VKCGroup
          // equality with the freshly loaded object.
          if (!userGroupIds.contains(g.getGroupId())) {
              VKCGroup group = VKCGroupSerializer.retrieveGroup( g.getGroupId() );
              userGroups.add(group);
          }
        } // for

        // Remove on demand the associated group
        for (int i=0; i<removeGroupInfos.size(); ++i) {
          GroupInfo g = (GroupInfo)removeGroupInfos.get( i );
          if (userGroupIds.contains(g.getGroupId())) {
              VKCGroup group = VKCGroupSerializer.retrieveGroup( g.getGroupId() );
              userGroups.remove(group);
          }
        } // for

        // The changes are made on the set returned by getEditUser().getGroups(), and the returned
        // HashSet is a separate copy of it.
        groups = new HashSet( userGroups );
        return groups;
    }

    // Any other editor cannot change groups, so the stored groups are returned.
    groups = new HashSet( getEditUser().getGroups() );
    return groups;
  }

  public String getSelectedCategoryId() { return selectedCategoryId; }

  public HashMap getHomeLinkParams() {
    HashMap params = new HashMap();
    params.put( "categoryId", getSelectedCategoryId() );
    return params;
  }

  public String getHomepageURL() { return homepageURL; }

  public List getLanguageLabels() { return languageLabels; }

  public String getLastname() { return lastname; }

  public String getMobile() { return mobile; }

  public String getPhone() { return phone; }

  public String getProxyDescription() { return proxyDescription; }

  /**
   * Returns a list of {@link vkc.view.bean.UserInfo} objects. If a user has no proxy
   * represent this method returns an empty list otherwise a list of proxy user
   * objects.
   * @return the sorted proxy list
   * @throws DBException
   */
  public List getOwnProxiesAsUserInfoSortedByLastname() throws DBException {

    // Lists the users the edit user acts for. getProxiesAsUserInfoSortedByLastname lists the users
    // who act for the edit user.
    List proxyUsers = new ArrayList( VKCProxyUserSerializer.getUsersForProxy( getEditUser().getUserId(), false ) );
    List userInfos  = new ArrayList();

    // Returns early with an empty list before any collator is created.
    if ( proxyUsers.isEmpty() )
      return userInfos;

    final Collator collator = Collator.getInstance( getUser().getLanguage().getLocale() );
    Comparator lastname_c = new Comparator() {
      public int compare( Object o1, Object o2 ) {
        UserInfo u1   = (UserInfo)o1;
        UserInfo u2   = (UserInfo)o2;
        CollationKey key1 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( u1.getLastname() ) );
        CollationKey key2 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( u2.getLastname() ) );
        return key1.compareTo( key2 );
      }
    };

    VKCProxyUser pu;

    for ( int i = 0; i < proxyUsers.size(); i++ ) {
      pu = (VKCProxyUser)proxyUsers.get( i );
      userInfos.add( VKCUserSerializer.retrieveUserInfo( pu.getUserId() ) );
    }

    Collections.sort( userInfos, lastname_c );
    return userInfos;
  }

  /**
   * Returns a list of {@link vkc.view.bean.UserInfo} objects. If no user has a proxy
   * represent this method returns an empty list otherwise a list of user objects.
   * This is helpful for displaying lists.
   * @return the sorted proxy list
   * @throws DBException
   */
  public List getProxiesAsUserInfoSortedByLastname() throws DBException {

    List proxyUsers = new ArrayList( VKCProxyUserSerializer.getProxyUsersForUser( getEditUser().getUserId(), false ) );
    List userInfos  = new ArrayList();

    if ( proxyUsers.isEmpty() )
      return userInfos;

    final Collator collator = Collator.getInstance( getUser().getLanguage().getLocale() );
    Comparator lastname_c = new Comparator() {
      public int compare( Object o1, Object o2 ) {
        UserInfo u1   = (UserInfo)o1;
        UserInfo u2   = (UserInfo)o2;
        CollationKey key1 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( u1.getLastname() ) );
        CollationKey key2 = collator.getCollationKey( VKCStringUtils.decodeXmlEntities( u2.getLastname() ) );
        return key1.compareTo( key2 );
      }
    };

    VKCProxyUser pu;

    for ( int i = 0; i < proxyUsers.size(); i++ ) {
      pu = (VKCProxyUser)proxyUsers.get( i );
      userInfos.add( VKCUserSerializer.retrieveUserInfo( pu.getProxyUserId() ) );
    }

    Collections.sort( userInfos, lastname_c );
    return userInfos;
  }

  /**
   * Returns a list of proxy objects (initialized as VKCProxyUser objects).
   * These proxy user objects represents the current user. So a user can act as a
   * proxy for all these users in this list. The values of the VKCProxyUser object
   * will be refilled.
   * @return the recalculated proxy user list.
   */
  public List getProxyUsers() {

    List proxyUsers = new ArrayList();
    UserInfo u;
    VKCProxyUser pu;
    String description;
    String from;
    String until;

    // Builds one VKCProxyUser per assigned user. getUserId() is the represented user and
    // getProxyUserId() is the edit user, so the edit user acts for every listed user. The creator
    // is the acting user, and the created time is the current time.
    for ( int i = 0; i < getAddProxyUserLabels().size(); i++ ) {

      u    = (UserInfo)getAddProxyUserLabels().get( i );
      pu   = new VKCProxyUser();
      description = null;
      from  = null;
      until = null;

      if ( !u.getUserId().equals( getCurrentProxyUserId() ) ) {
        description = (String)getDynaValue( "proxyDescription_" + u.getUserId().toString() );
        from  = (String)getDynaValue( "proxyValidFrom_"   + u.getUserId().toString() );
        until = (String)getDynaValue( "proxyValidUntil_"  + u.getUserId().toString() );
      }
      else {
        description = getProxyDescription();
        from        = getProxyValidFrom();
        until       = getProxyValidUntil();
      }

      if ( !isEmpty( from ) )
          pu.setValidFrom( new Timestamp(DateUtils.parseDate( from ).getTime()) );
      else
          pu.setValidFrom( null );

      // The until date is moved to 23:59:59 of that day so the proxy stays valid through the whole
      // last day. Milliseconds are left as parseDate returned them. The from date keeps whatever
      // time parseDate gives. Neither date is null-checked here, so this relies on
      // validateProxyUsers having rejected unreadable dates first.
      if ( !isEmpty( until ) ) {
        Calendar c = Calendar.getInstance();
        c.setTime(DateUtils.parseDate(until));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE,      59);
        c.set(Calendar.SECOND,      59);
        pu.setValidUntil( new Timestamp(c.getTimeInMillis()) );
      }
      else
        pu.setValidUntil( null );

      pu.setUserId( u.getUserId() );
      pu.setProxyUserId( getEditUser().getUserId() );
      pu.setCreatorId( getUser().getUserId() );
      pu.setDescription( VKCStringUtils.filterUnicodeChars( description ) );
      pu.setCreated( new Timestamp( System.currentTimeMillis() ) );

      proxyUsers.add( pu );
    }

    return proxyUsers;
  }

  /**
   * Searches an user of the own-proxy list with a given user identifier
   * and returns the user object if it was found.
   * @param id the id that will be searched
   * @return the founded user and null if no such user exists
   * @throws DBException
   */
  public Object getOwnProxyUser( int id ) throws DBException {

    List proxyUsers = new ArrayList( VKCProxyUserSerializer.getUsersForProxy( getEditUser().getUserId(), false ) );
    VKCProxyUser pu;

    for ( int i = 0; i < proxyUsers.size(); i++ ) {
      pu = (VKCProxyUser)proxyUsers.get( i );
      // Matches the represented user. getProxyUser below matches on the proxy side instead.
      if ( pu.getUserId().intValue() == id )
        return proxyUsers.get( i );
    }

    return null;
  }

  /**
   * Searches a proxy user with a given user identifier and returns
   * the user object if it was found.
   * @param id the id that will be searched
   * @return the founded proxy user and null if no such proxy user
   * exists
   * @throws DBException
   */
  public Object getProxyUser( int id ) throws DBException {

    List proxyUsers = new ArrayList( VKCProxyUserSerializer.getProxyUsersForUser( getEditUser().getUserId(), false ) );
    VKCProxyUser pu;

    for ( int i = 0; i < proxyUsers.size(); i++ ) {
      pu = (VKCProxyUser)proxyUsers.get( i );
      if ( pu.getProxyUserId().intValue() == id )
        return proxyUsers.get( i );
    }

    return null;
  }

  public String getProxyValidFrom() { return proxyValidFrom; }

  public String getProxyValidUntil() { return proxyValidUntil; }

  public List getRemoveGroupLabels() { return removeGroupLabels; }

  public List getRemoveProxyUserLabels() { return removeProxyUserLabels; }

  /**
   * Returns the target redirect page path.
   * @return the redirect page
   */
  public String getRedirect() { return redirect; }

  /**
   * Decodes the base64 encoded redirect page path.
   * @return the redirect page path (the user list page if no redirect page is set
   * or the decoded value is not a path within the application)
   */
  public String getRedirectPath() {
    // redirect holds a base64 value. An empty value, a null decode result or a decoded value that
    // is not an application path all fall back to the user list.
    if ( !isEmpty( getRedirect() ) ) {
      String path = VKCStringUtils.base64Decode( getRedirect() );
      if ( isApplicationPath( path ) )
        return path;
    }
    return "/userList.do"; // Default
  }

  /**
   * Checks whether the given path is a path relative to this application
   * (starting with a single slash and without scheme or host part).
   * @param path the path to check
   * @return true if the path points into this application
   */
  private static boolean isApplicationPath( String path ) {
    // The path must start with exactly one slash. "//host" and "/\host" are rejected because
    // browsers read them as references to another host, so only paths inside this application
    // pass. Null also fails.
    return path != null
        && path.startsWith( "/" )
        && !path.startsWith( "//" )
        && !path.startsWith( "/\\" );
  }

  /**
   * Returns the path to the change user password page with added
   * parameter (user identifier and redirect page).
   * @return the path to the change user password page
   */
  public String getChangeUserPasswordPath() {
    // The redirect value is passed on as stored, base64-encoded and not decoded.
    return new StringBuilder( "/changeUserPassword.do"   )
           .append( "?userId="   ).append( getUserId()   )
           .append( "&redirect=" ).append( getRedirect() ).toString();
  }

  /**
   * Returns the path to the change creator publishership page with added
   * parameter (user identifier and redirect page).
   * @return the path to the change creator publishership page
   */
  public String getChangeCreatorPublishershipPath() {
    return new StringBuilder( "/changeCreatorPublishership.do" )
           .append( "?userId="   ).append( getUserId()          )
           .append( "&redirect=" ).append( getRedirect()        ).toString();
  }
  
  /**
   * Returns the path to the copy administration rights page with added
   * parameter (user identifier and redirect page).
   * @return the path to the copy administration rights page
   */
  public String getCopyAdminRightsPath() {
    return new StringBuilder( "/copyAdminRights.do" )
           .append( "?userId="   ).append( getUserId()          )
           .append( "&redirect=" ).append( getRedirect()        ).toString();
  }
  
  /**
   * Returns the in the add group list
   * selected (and allocated) group identifiers.
   * @return the selected add group identifiers
   */
  public Integer[] getSelectedAddGroupIds() { return selectedAddGroupIds; }

  /**
   * Returns the in the remove group list
   * selected (and allocated) group identifiers.
   * @return the selected remove group identifiers
   */
  public Integer[] getSelectedRemoveGroupIds() { return selectedRemoveGroupIds; }

  /**
   * Returns the in the add proxy-user list
   * selected (and allocated) proxy user identifiers.
   * @return the selected add proxy user identifiers
   */
  public Integer[] getSelectedAddProxyUserIds() { return selectedAddProxyUserIds; }

  public Integer getSelectedLanguageId() { return selectedLanguageId; }

  /**
   * @return the selectedQuota
   */
  public String getSelectedQuota() {
      return selectedQuota;
  }

  /**
   * Returns the in the remove proxy-user list
   * selected (and allocated) proxy user identifiers.
   * @return the selected remove proxy user identifiers
   */
  public Integer[] getSelectedRemoveProxyUserIds() { return selectedRemoveProxyUserIds; }

  public Integer getSelectedSessionTimeout() { return selectedSessionTimeout; }

  public String getStreet() { return street; }

  public String getTitle() { return title; }

  /**
   * Returns the allocated to the current edit user
   * user identifier.
   * @return the user identifier of the edit user
   */
  public Integer getUserId() { return userId; }

  public String getValidFrom() { return validFrom; }

  public String getValidUntil() { return validUntil; }

  public String getZip() { return zip; }

  public boolean isAccountValid() { return accountValid; }

  public boolean isAdminPrivileges() { return adminPrivileges; }

  public boolean isManageOwnGroups() { return manageOwnGroups; }

  public boolean isManageOwnProxies() { return manageOwnProxies; }

  public boolean isManageOwnUsers() { return manageOwnUsers; }

  public boolean isShowEmail() { return showEmail; }

  public void setAccountValid( boolean b ) { accountValid = b; }

  /**
   * Sets the identifiers of all selected rows of the list
   * <em>addGroupLabels</em>.
   * @param integers the add-group identifier array
   */
  public void setAddGroupIds( Integer[] integers ) { addGroupIds = integers; }

  /**
   * Sets a list of objects used by the group labels tag.
   * This is helpful for displaying lists.
   * @param list a list of {@link vkc.view.bean.GroupInfo} objects which provides data
   * for labels
   */
  public void setAddGroupLabels( List list ) { addGroupLabels = list; }

  /**
   * Sets the identifiers of all selected rows of the list
   * <em>addProxyUserLabels</em>.
   * @param integers the add-proxy-user identifier array
   */
  public void setAddProxyUserIds( Integer[] integers ) { addProxyUserIds = integers; }

  /**
   * Sets a list of objects used by the proxy-user labels tag.
   * This is helpful for displaying lists.
   * @param list a list of {@link vkc.view.bean.UserInfo} objects which provides data
   * for labels
   */
  public void setAddProxyUserLabels( List list ) { addProxyUserLabels = list; }

  public void setAdminPrivileges( boolean b ) { adminPrivileges = b; }

  public void setCity( String string ) { city = StringUtils.normalize(string ); }

  public void setCompany( String string ) { company = StringUtils.normalize(string ); }

  public void setContactURL( String string ) { contactURL = StringUtils.normalize(string ); }

  public void setCurrentProxyUserId( Integer integer ) { currentProxyUserId = integer; }

  public void setDepartment( String string ) { department = StringUtils.normalize(string ); }

  /**
   * Sets the current edit user object.
   * @param user the current edit user object
   */
  public void setEditUser( VKCUser user ) { editUser = user; }

  public void setEmail( String string ) { email = StringUtils.normalize(string ); }

  public void setFax( String string ) { fax = StringUtils.normalize(string ); }

  public void setFirstname( String string ) { firstname = StringUtils.normalize(string ); }

  public void setSelectedCategoryId( String selectedCats ) { selectedCategoryId = StringUtils.normalize(selectedCats ); }

  public void setHomepageURL( String string ) { homepageURL = StringUtils.normalize(string ); }

  /**
   * Sets a list of objects used by the languages tag. This is helpful
   * for displaying lists.
   * @param list a list of {@link vkc.db.entities.VKCLanguage} objects which provides data
   * for labels
   */
  public void setLanguageLabels( List list ) { languageLabels = list; }

  public void setLastname( String string ) { lastname = StringUtils.normalize(string ); }

  public void setManageOwnGroups( boolean b ) { manageOwnGroups = b; }

  public void setManageOwnProxies( boolean b ) { manageOwnProxies = b; }

  public void setManageOwnUsers( boolean b ) { manageOwnUsers = b; }

  public void setMobile( String string ) { mobile = StringUtils.normalize(string ); }

  public void setPhone( String string ) { phone = StringUtils.normalize(string ); }

  public void setProxyDescription( String string ) { proxyDescription = StringUtils.normalize(string ); }

  public void setProxyValidFrom( String string ) { proxyValidFrom = StringUtils.normalize(string ); }

  public void setProxyValidUntil( String string ) { proxyValidUntil = StringUtils.normalize(string ); }

  /**
   * Sets a list of objects used by the group labels tag.
   * This is helpful for displaying lists.
   * @param list a list of {@link vkc.view.bean.GroupInfo} objects which provides data
   * for labels
   */
  public void setRemoveGroupLabels( List list ) { removeGroupLabels = list; }

  /**
   * Sets a list of objects used by the proxy-user labels tag.
   * This is helpful for displaying lists.
   * @param list a list of {@link vkc.view.bean.UserInfo} objects which provides data
   * for labels
   */
  public void setRemoveProxyUserLabels( List list ) { removeProxyUserLabels = list; }

  public void setRedirect( String string ) { redirect = StringUtils.normalize(string ); }

  /**
   * Sets all selected add group ids.
   * @param integers all selected add group ids
   */
  public void setSelectedAddGroupIds( Integer[] integers ) { selectedAddGroupIds = integers; }

  /**
   * Sets all selected remove group ids.
   * @param integers all selected remove group ids
   */
  public void setSelectedRemoveGroupIds( Integer[] integers ) { selectedRemoveGroupIds = integers; }

  /**
   * @param integers the field to set
   */
  public void setSelectedAddProxyUserIds( Integer[] integers ) { selectedAddProxyUserIds = integers; }

  public void setSelectedLanguageId( Integer integer ) { selectedLanguageId = integer; }

  public void setSelectedQuota( String string ) { selectedQuota = StringUtils.normalize(string ); }

  public void setSelectedRemoveProxyUserIds( Integer[] integers ) { selectedRemoveProxyUserIds = integers; }

  public void setSelectedSessionTimeout( Integer integer ) { selectedSessionTimeout = integer; }

  public void setShowEmail( boolean b ) { showEmail = b; }

  public void setStreet( String string ) { street = StringUtils.normalize(string ); }

  public void setTitle( String string ) { title = StringUtils.normalize(string ); }

  /**
   * Sets the user identifier from the edit user object.
   * @param user the user identifier of the edit user
   */
  public void setUserId( Integer user ) { userId = user; }

  public void setValidFrom( String string ) { validFrom = StringUtils.normalize(string ); }

  public void setValidUntil( String string ) { validUntil = StringUtils.normalize(string ); }

  public void setZip( String string ) { zip = StringUtils.normalize(string ); }

  /**
   * Returns the username.
   * @return Returns the username.
   */
  public String getUsername() {
    return username;
  }

  /**
   * Sets the username.
   * @param username The username to set.
   */
  public void setUsername(String username) {
    this.username = StringUtils.normalize(username);
  }

  public VKCQuotaInfo getUserQuota() throws DBException {
    // Loaded on the first call and cached until reset clears it. Changing userId later in the same
    // request does not reload it.
    if (userQuota == null)
      userQuota = WebShare.database.getQuotaInfo(getUserId(), true);
    return userQuota;
  }

  public UserStatistics getUserStatistics() throws DBException {
    if (userStatistics == null) {
      // Cached like the quota, so statistics are read at most once per request.
      userStatistics = UserHelper.getUserStatistics(getUserId());
    }
    return userStatistics;
  }

  /**
   * Returns true if this user is allowed to choose between the category view and the
   * modern view
   * @return true if this user is allowed to choose among several system views
   */
  public boolean isAllowManageSystemViewType() {
    return allowManageSystemViewType;
  }

  public void setAllowManageSystemViewType(boolean allowManageSystemViewType) {
        this.allowManageSystemViewType = allowManageSystemViewType;
      }

  /**
   * Returns the selected type id of the system view (category view or modern view)
   * @return the selected type id of the system view
   */
  public Integer getSelectedSystemViewTypeId() {
    return selectedSystemViewTypeId;
  }

  public void setSelectedSystemViewTypeId(Integer selectedSystemViewTypeId) {
      this.selectedSystemViewTypeId = selectedSystemViewTypeId;
  }

  public boolean isManageOwnUsersSystemViews() {
        return manageOwnUsersSystemViews;
      }

  public void setManageOwnUsersSystemViews(boolean manageOwnUsersSystemViews) {
        this.manageOwnUsersSystemViews = manageOwnUsersSystemViews;
      }

  /**
   * @return the manageVirtualDocumentQueries
   */
  public boolean isManageVirtualDocumentQueries() {
      return manageVirtualDocumentQueries;
  }

  /**
   * @param manageVirtualDocumentQueries the manageVirtualDocumentQueries to set
   */
  public void setManageVirtualDocumentQueries(boolean manageVirtualDocumentQueries) {
      this.manageVirtualDocumentQueries = manageVirtualDocumentQueries;
  }

  public boolean getShowTree() {
    return showTree;
  }

  public void setShowTree( boolean b ) {
    showTree = b;
  }

  /**
   * Returns true if the language was changed by a user
   * @return true if the language was changed
   */
  public boolean isLanguageChanged() {
    return languageChanged;
  }

  /**
   * Sets the flag indicating whether the user has selected another language
   * @param languageChanged true if the language was changed
   */
  public void setLanguageChanged(boolean languageChanged) {
    this.languageChanged = languageChanged;
  }

  public List getDynaAttributes() {
    return dynaAttributes;
  }

  public void setDynaAttributes(List userDynAttr) {
    this.dynaAttributes = userDynAttr;
  }

  public Integer getSelectedIndex() {
    return selectedIndex;
  }

  public void setSelectedIndex(Integer i) {
    this.selectedIndex = i;
  }
}
