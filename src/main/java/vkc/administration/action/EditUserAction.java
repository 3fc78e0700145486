package vkc.administration.action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.EditUserForm;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynUserAttribute;
import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCProxyUserSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.UserDynAttr;

/**
 * This is a <code>Struts</code> <code>Action</code>. It handles requests for editing
 * user properties.
 * It is associated with the form bean {@link vkc.administration.form.EditUserForm}.
 *
 * @see vkc.administration.form.EditUserForm
 */
public final class EditUserAction extends Action {

  private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/editUser.jsp");
  private ActionForward DEFAULT_FORWARD_ANCHORGROUP = new ActionForward("/templates/${template.name}/administration/editUser.jsp?anchor=groups");
  private ActionForward DEFAULT_FORWARD_ANCHORPROXY = new ActionForward("/templates/${template.name}/administration/editUser.jsp?anchor=proxys");
  private ActionForward DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES = new ActionForward("/templates/${template.name}/administration/editUser.jsp?anchor=dynaattributes");

  private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

  /**
   * Processes the specified HTTP request, and creates the corresponding HTTP
   * response (or forward to another web component that will create it).
   * Return an <code>ActionForward</code> instance describing where and how
   * control should be forwarded.
   * <p>
   * This method is called by the controller servlet of the application.
   *
   * @param mapping the ActionMapping used to select this instance
   * @param f       populated ActionForm
   * @param request the servlet request we are processing
   * @param response the servlet response we are creating
   *
   * @exception Exception if an error occurs
   *
   * @return  the action forward
   */
  public ActionForward execute(ActionMapping mapping, ActionForm f, HttpServletRequest request, HttpServletResponse response) throws Exception {
    // VKCForm
    EditUserForm form = (EditUserForm) f;

    // Security check ///////////////////
    VKCUser user = form.getUser();
    if (!user.hasAdminPrivileges() && !user.isDedicatedUsersAdmin() &&
      (form.getEditUser() == null || !user.getUserId().equals(form.getEditUser().getCreatorId()))) {
      request.setAttribute("vkcinfo", "vkc.info.access_denied");
      return INFO_FORWARD;
    }

    // Check if ldap support is enabled
    boolean useLdap = Integer.parseInt(WebShare.getSysParameterValue("LDAP", "EnableLdapSupport", "0")) != 0;
    if (useLdap) {
      synchronizeForm(form, request);
      VKCUser editUser = form.getEditUser();
      //If user is externally logged in then resetting some of field value
      if (editUser.isExternalUser()) {
        form.setUsername(editUser.getUser());
        form.setAccountValid(editUser.getAccountValid());
        form.setFirstname(editUser.getFirstname());
        form.setLastname(editUser.getLastname());
        form.setEmail(editUser.getEmail());
      }
    }

    // use pressed "back" button?
    if (request.getParameter("action.back") != null) {
      return new ActionForward(form.getRedirectPath());
    }

    // use pressed "change password" button?
    if (request.getParameter("action.change.password") != null) {
      return new ActionForward(form.getChangeUserPasswordPath(), true);
    }

    // use pressed "change publisherships" button?
    if (request.getParameter("action.change.publisher") != null) {
      return new ActionForward(form.getChangeCreatorPublishershipPath(), true);
    }

    // use pressed "copy rights" button?
    if (request.getParameter("action.copy.adminrights") != null) {
      return new ActionForward(form.getCopyAdminRightsPath(), true);
    }

    // use pressed "save profile" button
    if  (request.getParameter("action.save.profile")!= null) {
      return handleSaveProfileAction(form, request);
    }

    // user selected other user in select list
    if  (request.getParameter("action.proxy.remove.select.changed")!= null) {
      return handleChangeSelectedProxyUserAction(form, request);
    }

    // use pressed "add groups" button
    if  (request.getParameter("action.add.groupsToUser")!= null) {
      return handleAddGroupsToUserAction(form, request);
    }

    // use pressed "remove groups" button
    if  (request.getParameter("action.remove.groupsFromUser")!= null) {
      return handleRemoveGroupsFromUserAction(form, request);
    }

    // use pressed "add proxy users" button
    if  (request.getParameter("action.add.proxyUserToUser")!= null) {
      return handleAddProxyUsersToUserAction(form, request);
    }

    // use pressed "remove proxy users" button
    if  (request.getParameter("action.remove.proxyUserFromUser")!= null) {
      return handleRemoveProxyUsersFromUserAction(form, request);
    }

    // use pressed "add dynamic attribute" button?
    if (request.getParameter("action.add.dynaattribute") != null) {
      return handleAddUserDynAttribute(form, request);
    }

    // use pressed "delete dynamic attribute" button?
    if (request.getParameter("action.delete.dynaattribute.x") != null) {
      return handleDeleteDynAttributeAction(form, request);
    }

    return handleInitializeAction(form, request);
  }


  /////////////////////////////////
  //  handle individual actions  //
  /////////////////////////////////

  private ActionForward handleAddUserDynAttribute(EditUserForm form, HttpServletRequest request) {
    form.synchronizeForm(request);
    form.getDynaAttributes().add(new UserDynAttr("", "", 0));

    return DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES;
  }

  /**
   * Save user profile (meta data)
   * @param form the accompanying form bean
   * @param request the request
   * @return ActionForward
   */
  private ActionForward handleSaveProfileAction(EditUserForm form, HttpServletRequest request) throws Exception {

    boolean languageChanged = false;

    VKCUser user = form.getEditUser();
    String oldFullName = VKCUserSerializer.retrieveUserInfo(form.getUserId()).getFullName();

    // set properties
    user.setUser(VKCStringUtils.filterUnicodeChars(form.getUsername()));
    user.setTitle(VKCStringUtils.filterUnicodeChars(form.getTitle()));

    user.setFirstname(VKCStringUtils.filterUnicodeChars(form.getFirstname()));
    user.setLastname(VKCStringUtils.filterUnicodeChars(form.getLastname()));
    user.setEmail(form.getEmail());
    user.setCompany(VKCStringUtils.filterUnicodeChars(form.getCompany()));
    user.setDepartment(VKCStringUtils.filterUnicodeChars(form.getDepartment()));
    user.setStreet(VKCStringUtils.filterUnicodeChars(form.getStreet()));
    user.setZip(form.getZip());
    user.setCity(VKCStringUtils.filterUnicodeChars(form.getCity()));
    user.setFax(form.getFax());
    user.setPhone(form.getPhone());
    user.setMobile(form.getMobile());
    user.setContactURL(form.getContactURL());
    user.setHomepageURL(form.getHomepageURL());

    user.setAccountValid(form.isAccountValid());
    user.setShowEmail(form.isShowEmail());

    // user configurations
    user.setShowTree(form.getShowTree());
    user.setAllowManageSystemViewType(form.isAllowManageSystemViewType());
    user.setSystemViewTypeId(form.getSelectedSystemViewTypeId());
    user.setHomeCategoryId(Integer.valueOf(form.getSelectedCategoryId()));

    // validity period and session timeout
    if (user.getAccountValid()) {
      String from = form.getValidFrom();
      String until = form.getValidUntil();

      if (!StringUtils.isEmpty(from)) {
        Date d = DateUtils.parseDate(from);
        user.setValidFrom(new Timestamp(d.getTime()));
      }
      else {
        user.setValidFrom(null);
      }

      if (!StringUtils.isEmpty(until)) {
        Date d = DateUtils.parseDate(until);

        // to end of day
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);

        user.setValidUntil(new Timestamp(c.getTimeInMillis()));
      }
      else {
        user.setValidUntil(null);
      }
    }
    else {
      user.setValidFrom(null);
      user.setValidUntil(null);
    }

    // Properties for administrator only
    if (form.getUser().hasAdminPrivileges()) {
      user.setAdminPrivileges(form.isAdminPrivileges());
      user.setManageOwnGroups(form.isManageOwnGroups());
      user.setManageOwnProxies(form.isManageOwnProxies());
      user.setManageOwnUsers(form.isManageOwnUsers());
      if(user.getManageOwnUsers()){
        user.setManageOwnUsersSystemViews(form.isManageOwnUsersSystemViews());
      }else{
        user.setManageOwnUsersSystemViews(false);
      }
      user.setManageVirtualDocumentQueries(form.isManageVirtualDocumentQueries());
      user.setSessionTimeout(form.getSelectedSessionTimeout());
      if ("null".equals(form.getSelectedQuota())) {
        user.setQuota(null);
      }
      else {
        user.setQuota(new Integer(form.getSelectedQuota()));
      }
    }

    // Language
    if (!user.getLanguageId().equals(form.getSelectedLanguageId())) {
      // change of Language -> relogin necessary?
      languageChanged = true;
    }

    //set the language as it would be if user relogged. Relogin not necessary
    for (int i=0; i<form.getLanguageLabels().size();i++) {
      VKCLanguage lang = (VKCLanguage) form.getLanguageLabels().get(i);
      if (lang.getLanguageId().equals(form.getSelectedLanguageId())) {
        user.setLanguageId(lang.getLanguageId());
        user.setLanguage (lang);
        break;
      }
    }

    // dynamic attributes
    List dynaAttributes = new ArrayList();
    for (int i=0; i<form.getDynaAttributes().size(); i++) {
      UserDynAttr bean = (UserDynAttr)form.getDynaAttributes().get(i);

      VKCDynUserAttribute dynaAttr = new VKCDynUserAttribute();
      dynaAttr.setName(VKCStringUtils.filterUnicodeChars(bean.getName()));
      dynaAttr.setValue(VKCStringUtils.filterUnicodeChars(bean.getValue()));
      dynaAttr.setAutorization(new Integer(bean.getAutorization()));
      dynaAttr.setUserId(user.getUserId());

      dynaAttributes.add(dynaAttr);
    }
    user.setDynaAttributes(dynaAttributes);

    // change group memberships
    user.setGroups(form.getGroups());

    try {
      // save
      user.setLastChangerId(form.getUser().getUserId());
      user.setLastChanged(new Timestamp(System.currentTimeMillis()));
      VKCUserSerializer.saveUser(user);

      // save proxy users
      if (form.getUser().hasAdminPrivileges()) {
        VKCProxyUserSerializer.saveProxyUsers(form.getProxyUsers(), user.getUserId());
      }

      //if the name of the creator or lastChanger change the name in the document
      //must also be changed and the document saved
      if(!user.getFullName().equals(oldFullName)){
        //change the creator and lastChanger in the documents
        List userDocuments = new ArrayList(VKCDocumentSerializer.getDocuments(user));
        for (int i = 0; i < userDocuments.size(); i++) {
          VKCDocument document = (VKCDocument)userDocuments.get(i);
          VKCDocumentSerializer.saveDocument(document, true, false);
        }
      }

      // edited own profile?
      if (user.getUserId().equals(form.getUser().getUserId())) {
        if (languageChanged) {
          // yes -> relogin will be necessary
          form.setLanguageChanged(true);
        }
        // update session data
        request.getSession().setAttribute("bean.user", user);        
        request.getSession().setAttribute("org.apache.struts.action.LOCALE",user.getLanguage().getLocale() );
      }

    }
    catch (DBException e) {
      VKCLogManager.errorLog(this, "", e.getMessage(), e);
      return INFO_FORWARD;
    }

    return handleInitializeAction(form, request);
  }


  /**
   * Initialize fields
   * @param form the accompanying form bean
   * @param request the request
   * @return ActionForward
   */
  private ActionForward handleInitializeAction(EditUserForm form, HttpServletRequest request) {
    synchronizeForm(form, request);
    return DEFAULT_FORWARD;
  }

  /**
   * Store the proxy data of the current proxy user and load the data of the newly selected one
   * @param form the accompanying form bean
   * @param request the request
   * @return ActionForward
   */
  private ActionForward handleChangeSelectedProxyUserAction(EditUserForm form, HttpServletRequest request) {
    Integer id = form.getCurrentProxyUserId();
    form.setDynaValue("proxyDescription_" + id.toString(), form.getProxyDescription());
    form.setDynaValue("proxyValidFrom_" + id.toString(), form.getProxyValidFrom());
    form.setDynaValue("proxyValidUntil_" + id.toString(), form.getProxyValidUntil());
    form.setCurrentProxyUserId(form.getSelectedRemoveProxyUserIds()[0]);
    form.setProxyDescription((String)form.getDynaValue("proxyDescription_" + form.getCurrentProxyUserId().toString()));
    form.setProxyValidFrom((String)form.getDynaValue("proxyValidFrom_" + form.getCurrentProxyUserId().toString()));
    form.setProxyValidUntil((String)form.getDynaValue("proxyValidUntil_" + form.getCurrentProxyUserId().toString()));

    synchronizeForm(form, request);
    return DEFAULT_FORWARD_ANCHORPROXY;
  }

  /**
   * Add a group to the 'member of' list
   * @param form the accompanying form bean
   * @param request the request
   * @return ActionForward
   */
  private ActionForward handleAddGroupsToUserAction(EditUserForm form, HttpServletRequest request) throws Exception{

    Integer[] addIds = form.getSelectedAddGroupIds();
    List addGroupIds = new ArrayList((Collection) Arrays.asList(form.getAddGroupIds()));
    for (int i=0; i<addIds.length; i++) {
        if(!addGroupIds.contains(addIds[i])){
            addGroupIds.add(addIds[i]);
        }
    }
    form.setAddGroupIds((Integer[]) addGroupIds.toArray(new Integer[0]));
    synchronizeForm(form, request);
    return DEFAULT_FORWARD_ANCHORGROUP;
  }

  /**
   * Remove a group from the 'member of' list
   * @param form the accompanying form bean
   * @param request the request
   * @return ActionForward
   */
  private ActionForward handleRemoveGroupsFromUserAction(EditUserForm form, HttpServletRequest request) throws Exception{

    Integer[] removeIds = form.getSelectedRemoveGroupIds();
    List addGroupIds = new ArrayList((Collection) Arrays.asList(form.getAddGroupIds()));
    for (int i=0; i<removeIds.length; i++) {
        if(addGroupIds.contains(removeIds[i])){
            addGroupIds.remove(removeIds[i]);
        }
    }
    form.setAddGroupIds((Integer[]) addGroupIds.toArray(new Integer[0]));
    synchronizeForm(form, request);
    return DEFAULT_FORWARD_ANCHORGROUP;
  }

  /**
   * Add a proxyUser to the list of proxy User of the User
   * @param form the accompanying form bean
   * @param request the request
   * @return ActionForward
   */
  private ActionForward handleAddProxyUsersToUserAction(EditUserForm form, HttpServletRequest request) throws Exception{

    Integer[] addIds = form.getSelectedAddProxyUserIds();
    List addProxyUserIds = new ArrayList((Collection) Arrays.asList(form.getAddProxyUserIds()));
    for (int i=0; i<addIds.length; i++) {
        if(!addProxyUserIds.contains(addIds[i])){
            addProxyUserIds.add(addIds[i]);
        }
    }
    form.setAddProxyUserIds((Integer[]) addProxyUserIds.toArray(new Integer[0]));
    synchronizeForm(form, request);
    return DEFAULT_FORWARD_ANCHORPROXY;
  }

  /**
   * Remove a proxyUser from the list of proxy User of the User
   * @param form the accompanying form bean
   * @param request the request
   * @return ActionForward
   */
  private ActionForward handleRemoveProxyUsersFromUserAction(EditUserForm form, HttpServletRequest request) throws Exception{

    Integer[] removeIds = form.getSelectedRemoveProxyUserIds();
    List addProxyUserIds = new ArrayList((Collection) Arrays.asList(form.getAddProxyUserIds()));
    for (int i=0; i<removeIds.length; i++) {
        if(addProxyUserIds.contains(removeIds[i])){
            addProxyUserIds.remove(removeIds[i]);
        }
    }
    form.setAddProxyUserIds((Integer[]) addProxyUserIds.toArray(new Integer[0]));
    synchronizeForm(form, request);
    return DEFAULT_FORWARD_ANCHORPROXY;
  }

  /**
   * Delete a user dynamic attribute
   * @param form the accompanying form bean
   * @param request the request
   * @return ActionForward
   */
  private ActionForward handleDeleteDynAttributeAction(EditUserForm form, HttpServletRequest request) {
    form.synchronizeForm(request);

    int index = form.getSelectedIndex();
    if (index >= 0 && index < form.getDynaAttributes().size()) {
      form.getDynaAttributes().remove(index);
    }
    return DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES;
  }

  /**
   * Reset properties to new values.
   * @param form the accompanying form bean
   * @param request the request
   */
  private void synchronizeForm(EditUserForm form, HttpServletRequest request) {

    form.synchronizeForm(request);
  }
}
