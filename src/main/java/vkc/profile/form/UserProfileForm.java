/*
 * Struts form bean behind the user profile page, holding personal fields, view preferences, the
 * language choice, dynamic user attributes and the user's proxies (delegates). On a save
 * submission validate calls synchronizeForm, which reloads the user from the database, sorts the
 * languages, rebuilds the dynamic attributes from the request, and either rebuilds the proxy lists
 * from the submitted ids or, when an "initialize" parameter is present, fills every field from the
 * stored user through initializeForm. Each proxy's description and dates sit in dyna values keyed
 * "proxyDescription_<id>", "proxyValidFrom_<id>" and "proxyValidUntil_<id>". The one proxy
 * currently selected is edited through three plain fields instead. getProxyUsers later turns these
 * rows into VKCProxyUser entities, and reset restores the defaults between requests.
 */
package vkc.profile.form;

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
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCDynUserAttribute;
import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCProxyUser;
import vkc.db.entities.VKCUser;
import vkc.db.helper.UserHelper;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCProxyUserSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.ldap.VKCLdapUser;
import vkc.misc.VKCLogManager;
import vkc.util.DateUtils;
import vkc.util.ServletUtils;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.bean.UserDynAttr;
import vkc.view.bean.UserInfo;
import vkc.view.bean.UserStatistics;
import vkc.view.bean.VKCQuotaInfo;
import vkc.view.form.DynaForm;

public final class UserProfileForm extends DynaForm {

    /**
     * The user being edited, replaced by a fresh database copy in synchronizeForm;
     * getEditOwnProxys, the proxy queries and the caches all dereference it, so it must be loaded
     * (or set) before they are called.
     */
    private vkc.db.entities.VKCUser user = null;
    /**
     * UserDynAttr beans, rebuilt either from the request (synchronizeDynaAttributes) or from the
     * stored user (initializeForm).
     */
    private java.util.List dynaAttributes = new ArrayList();
    /**
     * VKCLanguage entities sorted by their collated display names.
     */
    private java.util.List languageLabels = new ArrayList();
    /**
     * UserInfo entries of the users who are proxies, sorted by last name; validateProxyUsers and
     * getProxyUsers walk this list.
     */
    private java.util.List addProxyUserLabels = new ArrayList();
    /**
     * UserInfo entries of all other users (neither the user nor a current proxy), i.e. candidates
     * still selectable.
     */
    private java.util.List removeProxyUserLabels = new ArrayList();
    /**
     * Ids of the current proxies as submitted by the page; synchronizeForm maps each to its
     * UserInfo in addProxyUserLabels.
     */
    private java.lang.Integer[] addProxyUserIds = new Integer[0];
    private java.lang.Integer[] selectedAddProxyUserIds = new Integer[0];
    /**
     * Holds a single id, the previously selected proxy, compared with currentProxyUserId to detect
     * a changed selection.
     */
    private java.lang.Integer[] selectedRemoveProxyUserIds = new Integer[0];
    /**
     * Proxy whose description and dates are edited through proxyDescription, proxyValidFrom and
     * proxyValidUntil; every other proxy keeps its values in dyna values.
     */
    private java.lang.Integer currentProxyUserId = null;
    private java.lang.Integer selectedLanguageId = null;
    private java.lang.Integer selectedSystemViewTypeId = PageId.CATEGORY_VIEW;
    /**
     * Values of the current proxy only; they take precedence over that proxy's dyna values in
     * validation and in getProxyUsers.
     */
    private java.lang.String proxyValidFrom = "";
    private java.lang.String proxyValidUntil = "";
    private java.lang.String proxyDescription = "";
    private java.lang.String title = "";
    private java.lang.String firstname = "";
    private java.lang.String lastname = "";
    private java.lang.String email = "";
    private java.lang.String company = "";
    private java.lang.String department = "";
    private java.lang.String street = "";
    private java.lang.String zip = "";
    private java.lang.String city = "";
    private java.lang.String fax = "";
    private java.lang.String phone = "";
    private java.lang.String mobile = "";
    private java.lang.String contactURL = "";
    private java.lang.String homepageURL = "";
    /**
     * Home category id as text; getCategoryPath parses it with Integer.valueOf, so it must always
     * hold an integer string.
     */
    private java.lang.String selectedCategoryId = String.valueOf(1);
    private boolean showEmail = false;
    private boolean showTree = false;
    private boolean languageChanged = false;

    /**
     * Defaults used when the stored user has no sort mode; initializeForm only overwrites a mode
     * whose stored value is non-null.
     */
    private Integer searchDocumentSortMode = new Integer(1);
    private Integer bestsellerDocumentSortMode = new Integer(12);
    private Integer latestAdditionsDocumentSortMode = new Integer(2);
    private Integer categoryViewDocumentSortMode = new Integer(2);

    /**
     * Lazily filled caches for getUserQuotaInfo and getUserStatistics, cleared by reset so each
     * request queries once.
     */
    private VKCQuotaInfo quotaInfo = null;
    private UserStatistics userStatistics = null;

    /*
     * (non-Javadoc)
     *
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        // The defaults set below repeat the field initializers, so a changed default has to be
        // edited in both places to keep a new and a reset form alike.
        super.reset(mapping, request);

        user = null;
        dynaAttributes = new ArrayList();
        languageLabels = new ArrayList();
        addProxyUserLabels = new ArrayList();
        removeProxyUserLabels = new ArrayList();
        addProxyUserIds = new Integer[0];
        selectedAddProxyUserIds = new Integer[0];
        selectedRemoveProxyUserIds = new Integer[0];
        currentProxyUserId = null;
        selectedLanguageId = null;
        selectedSystemViewTypeId = PageId.CATEGORY_VIEW;
        searchDocumentSortMode = new Integer(1);
        bestsellerDocumentSortMode = new Integer(12);
        latestAdditionsDocumentSortMode = new Integer(2);
        categoryViewDocumentSortMode = new Integer(2);
        proxyValidFrom = "";
        proxyValidUntil = "";
        proxyDescription = "";
        title = "";
        firstname = "";
        lastname = "";
        email = "";
        company = "";
        department = "";
        street = "";
        zip = "";
        city = "";
        fax = "";
        phone = "";
        mobile = "";
        contactURL = "";
        homepageURL = "";
        selectedCategoryId = String.valueOf(1);
        showEmail = false;
        showTree = false;
        languageChanged = false;
        quotaInfo = null;
        userStatistics = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

        ActionErrors errors = new ActionErrors();

        // Browsers leave unchecked checkboxes out of the request, so mere presence of the
        // parameter means checked; this runs for every submission, not only for saves.
        setShowEmail(request.getParameter("showEmail") != null);
        setShowTree(request.getParameter("showTree") != null);

        // Only a save submission reloads and validates; any other submission returns an empty
        // error list.
        if (request.getParameter("action.save.profile") != null) {

            // Must come first: it reloads the user that the checks below dereference, and it
            // refreshes the proxy lists and current proxy fields they read.
            synchronizeForm(request);

            // Personal data of external users isn't validated
            if (!getUser().isExternalUser())  {
                validateUser(errors);
            }

            // Proxy dates are checked only when there are proxies and the user may edit them,
            // matching the cases in which synchronizeForm filled the lists.
            if (!getAddProxyUserLabels().isEmpty() && getEditOwnProxys()) {
                validateProxyUsers(errors);
            }
        }

        return errors;
    }

    /**
     * Adds at most one error per field, keyed by the property name so the page can show it beside
     * the input; an empty email yields only "required", and only a non-empty one is checked for
     * format.
     */
    private void validateUser(ActionErrors errors) {
        // First name, last name and email are required
        if (isEmpty(getFirstname())) {
            errors.add("firstname", new ActionError("vkc.profile.error.firstname.required"));
        }
        if (isEmpty(getLastname())) {
            errors.add("lastname", new ActionError("vkc.profile.error.lastname.required"));
        }
        if (isEmpty(getEmail())) {
            errors.add("email", new ActionError("vkc.profile.error.email.required"));
        } else if (!StringUtils.isEmailValid(getEmail())) {
            errors.add("email", new ActionError("vkc.profile.error.email.invalid"));
        }
    }

    /**
     * Checks each proxy row's start and end date; the current proxy's values come from the plain
     * fields because those hold the user's edits, the others from their dyna values. An unparsable
     * date adds an error keyed "validFrom_<id>" or "validUntil_<id>", and when both dates parse a
     * start later than the end adds "date_<id>". Empty dates are allowed and skip the range check.
     */
    private void validateProxyUsers(ActionErrors errors) {

        String from, until;
        Date f, u;

        for (int i = 0; i < getAddProxyUserLabels().size(); i++) {

            // Cleared per row so a date parsed for the previous proxy never takes part in this
            // row's range check.
            f = null;
            u = null;

            UserInfo userInfo = (UserInfo) getAddProxyUserLabels().get(i);

            from = null;
            until = null;

            if (!userInfo.getUserId().equals(getCurrentProxyUserId())) {
                from = (String) getDynaValue("proxyValidFrom_" + (userInfo.getUserId()).
                        toString());
                until = (String) getDynaValue("proxyValidUntil_" + (userInfo.getUserId()).
                        toString());
            } else {
                from = getProxyValidFrom();
                until = getProxyValidUntil();
            }

            if (!isEmpty(from)) {
                if (DateUtils.parseDate(from) == null) {
                    errors.add("validFrom_" + (userInfo.getUserId()).toString(),
                              new ActionError("error.proxy.startdate", userInfo.getLastnameLabel()));
                } else {
                    f = DateUtils.parseDate(from);
                }
            }

            if (!isEmpty(until)) {
                if (DateUtils.parseDate(until) == null) {
                    errors.add("validUntil_" + (userInfo.getUserId()).toString(),
                              new ActionError("error.proxy.enddate", userInfo.getLastnameLabel()));
                } else {
                    u = DateUtils.parseDate(until);
                }
            }

            // Range check only when both dates parsed; if either is empty or invalid, no range
            // error is added for this row.
            if (f != null && u != null) {
                if (f.after(u)) {
                    errors.add("date_" + (userInfo.getUserId()).toString(),
                               new ActionError("error.proxy.date.range", userInfo.getLastnameLabel()));
                }
            }
        }
    }

    /**
     * Synchronizes the UserDynAttr List which represents the dynamic UserAttributes
     * @param request HttpServletRequest
     */
    private void synchronizeDynaAttributes(HttpServletRequest request) {
        // A copy of the stored attributes supplies name and authorization, while the value comes
        // from the request parameter with the same index.
        List userDynAttrs = new ArrayList(getUser().getDynaAttributes());
        getDynaAttributes().clear();

        String value = "";
        int i = 0;
        String name = "";
        int authorization = 0;

        // Values are read from "dynaAttributeValue_0" upward and stop at the first missing index,
        // so the page must post them with consecutive indexes in the same order as the stored
        // attributes, and no more of them than the user has.
        while (request.getParameter("dynaAttributeValue_" + i) != null) {
            value = StringUtils.normalize(request.getParameter("dynaAttributeValue_" + i));
            name = ((VKCDynUserAttribute) userDynAttrs.get(i)).getName();
            authorization = ((VKCDynUserAttribute) userDynAttrs.get(i)).getAutorization();
            getDynaAttributes().add(new UserDynAttr(name, value, authorization));
            i = i + 1;
        }
    }

    /**
     * Reloads the user and synchronizes the language, dynamic attribute and
     * proxy user lists with the request.
     * @param request HttpServletRequest
     */
    public void synchronizeForm(HttpServletRequest request) {

        // A DBException from any step is only logged, leaving the form with whatever was updated
        // before it.
        try {

            // Retrieve user object from the database
            VKCUser user = VKCUserSerializer.retrieveUser(super.getUser().getUserId());

            VKCUser sessionUser = ServletUtils.getUser(request);

            // The reloaded LDAP user has no context of its own, so the one held by the session
            // user is carried over; the cast expects the session user to be an LDAP user too.
            if (user instanceof vkc.ldap.VKCLdapUser) {
                // Take the LDAP context over from the session user
                ((VKCLdapUser)user).setLdapContext(((VKCLdapUser)sessionUser).getLdapContext());
            }

            setUser(user);

            // Retrieve all available languages and sort them by the language names
            // using a collator for the user's locale
            List languageLabels = VKCLanguageSerializer.getLanguages();
            // Collation follows the user's language locale, and names are entity-decoded first so
            // an encoded name sorts by its real characters rather than by the entity text.
            Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
            Comparator language_c = (Comparator) new Comparator() {
                public int compare(Object o1, Object o2) {
                    VKCLanguage l1 = (VKCLanguage) o1;
                    VKCLanguage l2 = (VKCLanguage) o2;
                    CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(l1.getName()));
                    CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(l2.getName()));
                    return key1.compareTo(key2);
                }
            };
            Collections.sort(languageLabels, language_c);
            setLanguageLabels(languageLabels);

            //Synchronizes the dynamic UserAttributes
            this.synchronizeDynaAttributes(request);

            // Without "initialize", the proxy lists are rebuilt from the ids the page submitted,
            // keeping unsaved additions and removals; with it, initializeForm below reloads
            // everything from the database instead.
            if (!init(request)) {

                // Retrieve own proxy users if user may edit them
                if (getEditOwnProxys()) {

                    UserInfo userInfo = VKCUserSerializer.retrieveUserInfo(getUser().getUserId());
                    List addProxyUserLabels = new ArrayList();
                    List removeProxyUserLabels = new ArrayList();
                    List userInfos = VKCUserSerializer.retrieveUserInfos();
                    Integer[] addProxyUserIds = getAddProxyUserIds();

                    // First, remove user himself from the list
                    userInfos.remove(userInfo);

                    // Then, remove from the list all users already proxies and fill
                    // with them the list of added Proxy-Users
                    for (int i = 0; i < addProxyUserIds.length; i++) {
                        for (int j = 0; j < userInfos.size(); j++) {
                            UserInfo u = (UserInfo) userInfos.get(j);
                            if (addProxyUserIds[i].equals(u.getUserId())) {
                                addProxyUserLabels.add(u);
                                userInfos.remove(j);
                                break;
                            }
                        }
                    }

                    // What remains after the moves is exactly the set of non-proxy candidates.
                    removeProxyUserLabels = userInfos;

                    // Finally, sort the two lists by lastname using the same
                    // locale sensitive collator
                    Comparator lastname_c = (Comparator) new Comparator() {
                        public int compare(Object o1, Object o2) {
                            UserInfo u1 = (UserInfo) o1;
                            UserInfo u2 = (UserInfo) o2;
                            CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
                            CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
                            return key1.compareTo(key2);
                        }
                    };

                    Collections.sort(addProxyUserLabels, lastname_c);
                    Collections.sort(removeProxyUserLabels, lastname_c);

                    setAddProxyUserLabels(addProxyUserLabels);
                    setRemoveProxyUserLabels(removeProxyUserLabels);

                    // Select the first added proxy user if the current one is not
                    // among the added proxy users
                    List list = Arrays.asList(getAddProxyUserIds());
                    if (!list.isEmpty() && !list.contains(getCurrentProxyUserId())) {
                        setCurrentProxyUserId(((UserInfo) addProxyUserLabels.get(0)).getUserId());
                        Integer[] ids = {getCurrentProxyUserId()};
                        setSelectedRemoveProxyUserIds(ids);
                        setProxyDescription((String) getDynaValue("proxyDescription_" + (getCurrentProxyUserId()).toString()));
                        setProxyValidFrom((String) getDynaValue("proxyValidFrom_" + (getCurrentProxyUserId()).toString()));
                        setProxyValidUntil((String) getDynaValue("proxyValidUntil_" + (getCurrentProxyUserId()).toString()));
                    } else if (!list.isEmpty()) {
                        Integer[] ids = {getCurrentProxyUserId()};
                        // An empty previous selection just records the current proxy, without
                        // touching the fields.
                        if (getSelectedRemoveProxyUserIds().length == 0) {
                            setSelectedRemoveProxyUserIds(ids);
                        } else if (!((getSelectedRemoveProxyUserIds())[0]).equals(ids[0])) {
                            setSelectedRemoveProxyUserIds(ids);
                            setProxyDescription((String) getDynaValue("proxyDescription_" + (getCurrentProxyUserId()).toString()));
                            setProxyValidFrom((String) getDynaValue("proxyValidFrom_" + (getCurrentProxyUserId()).toString()));
                            setProxyValidUntil((String) getDynaValue("proxyValidUntil_" + (getCurrentProxyUserId()).toString()));
                        }
                    } else {
                        setCurrentProxyUserId(null);
                        setProxyDescription("");
                        setProxyValidFrom("");
                        setProxyValidUntil("");
                    }
                }
            }
            // Runs after the dyna attributes and languages are ready, since initializeForm looks
            // up the user's language in the sorted list.
            if (init(request)) {
                initializeForm(request);
            }
        } catch (DBException e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
        }
    }

    /**
     * True whenever an "initialize" parameter is present, whatever its value.
     */
    private boolean init(HttpServletRequest request) {
        if (request.getParameter("initialize") != null) {
            return true;
        }
        return false;
    }

    /**
     * Fills the UI components with the based information of the user object.
     * @param request HttpServletRequest
     * @throws DBException
     */
    private void initializeForm(HttpServletRequest request) throws DBException {

        // Initialize general part with user values
        setTitle(getUser().getTitle());
        setFirstname(getUser().getFirstname());
        setLastname(getUser().getLastname());
        setEmail(getUser().getEmail());
        setCompany(getUser().getCompany());
        setDepartment(getUser().getDepartment());
        setStreet(getUser().getStreet());
        setZip(getUser().getZip());
        setCity(getUser().getCity());
        setFax(getUser().getFax());
        setPhone(getUser().getPhone());
        setMobile(getUser().getMobile());
        setContactURL(getUser().getContactURL());
        setHomepageURL(getUser().getHomepageURL());
        setShowEmail(getUser().getShowEmail());
        setSelectedSystemViewTypeId(getUser().getSystemViewTypeId());
        setShowTree(getUser().getShowTree());

        // Initialize category name part with user values
        Integer homeCategoryId = getUser().getHomeCategoryId();
        // A null or non-positive home category leaves selectedCategoryId at its current value, "1"
        // after reset.
        if (homeCategoryId != null && homeCategoryId.intValue() > 0) {
            setSelectedCategoryId(homeCategoryId.toString());
        }

        // Initialize document sort modes
        if (getUser().getSearchDocumentSortMode() != null) {
            setSearchDocumentSortMode(getUser().getSearchDocumentSortMode());
        }
        if (getUser().getBestsellerDocumentSortMode() != null) {
            setBestsellerDocumentSortMode(getUser().getBestsellerDocumentSortMode());
        }
        if (getUser().getLatestAdditionsDocumentSortMode() != null) {
            setLatestAdditionsDocumentSortMode(getUser().getLatestAdditionsDocumentSortMode());
        }
        if (getUser().getCategoryViewDocumentSortMode() != null) {
            setCategoryViewDocumentSortMode(getUser().getCategoryViewDocumentSortMode());
        }

        // Initialize Language part with user values
        if (getLanguageLabels().contains(getUser().getLanguage())) {
            int index = getLanguageLabels().indexOf(getUser().getLanguage());
            VKCLanguage l = (VKCLanguage) getLanguageLabels().get(index);
            setSelectedLanguageId(l.getLanguageId());
        } else {
            setSelectedLanguageId((VKCLanguageSerializer.getDefaultLanguage()).getLanguageId());
        }

        // Retrieve own proxy users if user may edit them
        if (getEditOwnProxys()) {

            UserInfo userInfo = VKCUserSerializer.retrieveUserInfo(getUser().getUserId());
            // Proxies stored for this user; on each entry getUserId is the delegate, the same id
            // getProxyUsers writes with setUserId.
            List proxyUsers = new ArrayList(VKCProxyUserSerializer.getUsersForProxy(getUser().getUserId(), false));
            List addProxyUserLabels = new ArrayList();
            List removeProxyUserLabels = new ArrayList();
            List userInfos = VKCUserSerializer.retrieveUserInfos();
            List addProxyUserIds = new ArrayList();

            // First remove user himself from the list
            userInfos.remove(userInfo);

            // Then fill the list of added proxy users
            for (int i = 0; i < proxyUsers.size(); i++) {

                VKCProxyUser pu = (VKCProxyUser) proxyUsers.get(i);
                addProxyUserIds.add(pu.getUserId());

                // Finds the candidate equal to a UserInfo built from just the proxy's id, moves it
                // to the proxy list and removes it from the candidates.
                int index = userInfos.indexOf(new UserInfo(pu.getUserId()));
                UserInfo u = (UserInfo) userInfos.get(index);
                addProxyUserLabels.add(u);

                userInfos.remove(index);

                // Seeds the dyna values under the id-suffixed keys that validateProxyUsers,
                // getProxyUsers and synchronizeForm read back, using the entity's formatted date
                // labels.
                setDynaValue("proxyDescription_" + (pu.getUserId()).toString(),
                             pu.getDescription());
                setDynaValue("proxyValidFrom_" + (pu.getUserId()).toString(),
                             pu.getValidFromLabel());
                setDynaValue("proxyValidUntil_" + (pu.getUserId()).toString(),
                             pu.getValidUntilLabel());
            }

            removeProxyUserLabels = userInfos;

            // Finally, sort the two lists by lastname using a collator for
            // the user's locale
            Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
            Comparator lastname_c = (Comparator) new Comparator() {
                public int compare(Object o1, Object o2) {
                    UserInfo u1 = (UserInfo) o1;
                    UserInfo u2 = (UserInfo) o2;
                    CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
                    CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
                    return key1.compareTo(key2);
                }
            };

            Collections.sort(addProxyUserLabels, lastname_c);
            Collections.sort(removeProxyUserLabels, lastname_c);

            setAddProxyUserLabels(addProxyUserLabels);
            setRemoveProxyUserLabels(removeProxyUserLabels);
            // The id array keeps database order, while the label lists are sorted by last name.
            setAddProxyUserIds((Integer[]) addProxyUserIds.toArray(new Integer[0]));

            // Select the first added proxy user
            if (!addProxyUserLabels.isEmpty()) {
                setCurrentProxyUserId(((UserInfo) addProxyUserLabels.get(0)).getUserId());
                Integer[] ids = {getCurrentProxyUserId()};
                setSelectedRemoveProxyUserIds(ids);
                setProxyDescription((String) getDynaValue("proxyDescription_" + (getCurrentProxyUserId()).toString()));
                setProxyValidFrom((String) getDynaValue("proxyValidFrom_" + (getCurrentProxyUserId()).toString()));
                setProxyValidUntil((String) getDynaValue("proxyValidUntil_" + (getCurrentProxyUserId()).toString()));
            }
        }

        //Create the dynamic UserAttribute Bean Objects
        List userDynAttr = new ArrayList(getUser().getDynaAttributes());
        getDynaAttributes().clear();
        VKCDynUserAttribute dynaAttr;
        UserDynAttr bean;
        for (int i = 0; i < userDynAttr.size(); i++) {
            dynaAttr = (VKCDynUserAttribute) userDynAttr.get(i);
            bean = new UserDynAttr(dynaAttr.getName(), dynaAttr.getValue(),
                    dynaAttr.getAutorization().intValue());
            getDynaAttributes().add(bean);
        }
    }


    public java.lang.Integer[] getAddProxyUserIds() {
        return addProxyUserIds;
    }
    public java.util.List getAddProxyUserLabels() {
        return addProxyUserLabels;
    }
    /**
     * Returns the absolute path of the selected home category, or a localized error text when the
     * lookup throws DBException or finds no path; a non-numeric selectedCategoryId makes
     * Integer.valueOf throw NumberFormatException.
     */
    public String getCategoryPath() {

        VKCCategoryAbsPath cap = null;
        Integer categoryId = null;

        categoryId = Integer.valueOf(getSelectedCategoryId());
        try {
            cap = VKCCategorySerializer.getCategoryAbsPath(categoryId);
        } catch (DBException e) {
            cap = null;
        }
        if (cap == null) {
            return getResources().getMessage(getLocale(), "vkc.profile.error.homecategory");
        } else {
            return cap.getAbsolutePathString();
        }
    }


    public java.lang.String getCity() {
        return city;
    }
    public java.lang.String getCompany() {
        return company;
    }
    public java.lang.String getContactURL() {
        return contactURL;
    }
    public java.lang.Integer getCurrentProxyUserId() {
        return currentProxyUserId;
    }
    public java.lang.String getDepartment() {
        return department;
    }

    /**
     * Checks whether the user may edit his own proxy users.
     * @return true if user has admin rights or if has manageOwnProxies set to true
     */
    public boolean getEditOwnProxys() {
        // Admins, and users whose stored flag allows managing their own proxies, get the proxy
        // editor; every synchronizeForm and validate branch about proxies keys off this.
        if (getUser().hasAdminPrivileges() || (getUser()).getManageOwnProxies()) {
            return true;
        }
        return false;
    }


    public java.lang.String getEmail() {
        return email;
    }
    public java.lang.String getFax() {
        return fax;
    }
    public java.lang.String getFirstname() {
        return firstname;
    }
    public java.lang.String getSelectedCategoryId() {
        return selectedCategoryId;
    }
    public java.lang.String getHomepageURL() {
        return homepageURL;
    }
    /**
     * Link parameters built from the category chosen in the form, as text.
     */
    public HashMap getHomeLinkParams() {
        HashMap params = new HashMap();
        params.put("categoryId", getSelectedCategoryId());
        return params;
    }
    /**
     * Link parameters built from the stored home category, which may differ from the form's
     * unsaved choice and may be null.
     */
    public HashMap getHomeSysLinkParams() {
        HashMap params = new HashMap();
        params.put("linkType", "categoryLink");
        params.put("objectId", getUser().getHomeCategoryId());
        return params;
    }
    public java.util.List getLanguageLabels() {
        return languageLabels;
    }
    public java.lang.String getLastname() {
        return lastname;
    }
    public java.lang.String getMobile() {
        return mobile;
    }
    public java.lang.String getPhone() {
        return phone;
    }
    public java.lang.String getProxyDescription() {
        return proxyDescription;
    }

    /**
     * Get the proxies of the current user (or "my delegates").
     * @return List<UserInfo>.
     * @throws DBException
     */
    public List getOwnProxiesAsUserInfoSortedByLastname() throws DBException {

        // Queried afresh on every call; one retrieveUserInfo lookup runs per proxy, and an empty
        // result returns before any collator is built.
        List proxyUsers = new
                ArrayList(VKCProxyUserSerializer.getUsersForProxy(getUser().getUserId(), false));
        List userInfos = new ArrayList();

        if (proxyUsers.isEmpty()) {
            return userInfos;
        }

        // Sort by lastname using a collator for the user's locale
        Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
        Comparator lastname_c = (Comparator) new Comparator() {
            public int compare(Object o1, Object o2) {
                UserInfo u1 = (UserInfo) o1;
                UserInfo u2 = (UserInfo) o2;
                CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
                CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
                return key1.compareTo(key2);
            }
        };

        for (int i = 0; i < proxyUsers.size(); i++) {
            VKCProxyUser pu = (VKCProxyUser) proxyUsers.get(i);
            userInfos.add(VKCUserSerializer.retrieveUserInfo(pu.getUserId()));
        }

        Collections.sort(userInfos, lastname_c);

        return userInfos;
    }
    /**
     * Get the delegators of the current user (or "for whom I'm a delegate").
     * @return List<UserInfo>.
     * @throws DBException
     */
    public List getProxiesAsUserInfoSortedByLastname() throws DBException {

        // The reverse relation: entries where this user is the delegate, so the other party is
        // read with getProxyUserId instead of getUserId.
        List proxyUsers = new
                ArrayList(VKCProxyUserSerializer.getProxyUsersForUser(getUser().getUserId(), false));
        List userInfos = new ArrayList();

        if (proxyUsers.isEmpty()) {
            return userInfos;
        }

        // Sort by lastname using a collator for the user's locale
        Collator collator = Collator.getInstance(getUser().getLanguage().getLocale());
        Comparator lastname_c = (Comparator) new Comparator() {
            public int compare(Object o1, Object o2) {
                UserInfo u1 = (UserInfo) o1;
                UserInfo u2 = (UserInfo) o2;
                CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
                CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
                return key1.compareTo(key2);
            }
        };

        for (int i = 0; i < proxyUsers.size(); i++) {
            VKCProxyUser pu = (VKCProxyUser) proxyUsers.get(i);
            userInfos.add(VKCUserSerializer.retrieveUserInfo(pu.getProxyUserId()));
        }

        Collections.sort(userInfos, lastname_c);

        return userInfos;
    }
    /**
     * Builds one unsaved VKCProxyUser per proxy row, taking the current proxy's values from the
     * plain fields and the rest from dyna values. Dates are parsed without a null check, so this
     * expects validate to have passed; an empty date gives a null bound.
     */
    public java.util.List getProxyUsers() {

        List proxyUsers = new ArrayList();

        for (int i = 0; i < getAddProxyUserLabels().size(); i++) {

           UserInfo u = (UserInfo) getAddProxyUserLabels().get(i);
           VKCProxyUser pu = new VKCProxyUser();

           String description = null;
           String from = null;
           String until = null;

           if (!u.getUserId().equals(getCurrentProxyUserId())) {
               description = (String) getDynaValue("proxyDescription_" + (u.getUserId()).toString());
               from = (String) getDynaValue("proxyValidFrom_" + (u.getUserId()).toString());
               until = (String) getDynaValue("proxyValidUntil_" + (u.getUserId()).toString());
           } else {
               description = getProxyDescription();
               from = getProxyValidFrom();
               until = getProxyValidUntil();
           }

           if (!isEmpty(from)) {
               pu.setValidFrom(new Timestamp((DateUtils.parseDate(from)).getTime()));
           } else {
               pu.setValidFrom(null);
           }

           if (!isEmpty(until)) {
               // The end date is moved to 23:59:59 of its day, so a proxy ending on a given day
               // stays valid throughout that day.
               Calendar c = Calendar.getInstance();
               c.setTime(DateUtils.parseDate(until));
               c.set(Calendar.HOUR_OF_DAY, 23);
               c.set(Calendar.MINUTE, 59);
               c.set(Calendar.SECOND,59);
               pu.setValidUntil(new Timestamp(c.getTimeInMillis()));
           } else {
               pu.setValidUntil(null);
           }

           pu.setUserId(u.getUserId());
           // userId is the chosen delegate while proxyUserId and creatorId are both the form's
           // user, matching how getUsersForProxy entries are read in initializeForm.
           pu.setProxyUserId(getUser().getUserId());
           pu.setCreatorId(getUser().getUserId());
           pu.setDescription(VKCStringUtils.filterUnicodeChars(description));
           pu.setCreated(new Timestamp(System.currentTimeMillis()));

           proxyUsers.add(pu);
        }
        return proxyUsers;
    }

    /**
     * Linear search over a fresh query of this user's proxies by delegate id; null when none
     * matches.
     */
    public Object getOwnProxyUser(int id) throws DBException {

        List proxyUsers = new
                ArrayList(VKCProxyUserSerializer.getUsersForProxy(getUser().getUserId(), false));

        for (int i = 0; i < proxyUsers.size(); i++) {
            VKCProxyUser pu = (VKCProxyUser) proxyUsers.get(i);
            if (pu.getUserId().intValue() == id) {
                return proxyUsers.get(i);
            }
        }
        return null;
    }

    /**
     * Same search over the reverse relation, matching on getProxyUserId; null when none matches.
     */
    public Object getProxyUser(int id) throws DBException {

        List proxyUsers = new
                ArrayList(VKCProxyUserSerializer.getProxyUsersForUser(getUser().getUserId(), false));

        for (int i = 0; i < proxyUsers.size(); i++) {
            VKCProxyUser pu = (VKCProxyUser) proxyUsers.get(i);
            if (pu.getProxyUserId().intValue() == id) {
                return proxyUsers.get(i);
            }
        }
        return null;
    }

    public java.lang.String getProxyValidFrom() {
        return proxyValidFrom;
    }
    public java.lang.String getProxyValidUntil() {
        return proxyValidUntil;
    }

    public boolean isQuotaCheckingEnabled() {
        return VKCSysParameterSerializer.isQuotaCheckingEnabled();
    }

    /**
     * Provides cached quota information entity for the current user.
     */
    public VKCQuotaInfo getUserQuotaInfo() throws DBException {
        // Loaded once per form lifetime; later calls return the cached entity until reset clears
        // it.
        if (this.quotaInfo==null) {
            this.quotaInfo = WebShare.database.getQuotaInfo(getUser().getUserId(), true);
        }
        return this.quotaInfo;
    }

    /**
     * Provides cached user statistics entity for the current user.
     */
    public UserStatistics getUserStatistics() throws DBException {
        // Same lazy caching as getUserQuotaInfo, cleared by reset.
        if (this.userStatistics==null) {
            this.userStatistics = UserHelper.getUserStatistics(getUser().getUserId());
        }
        return this.userStatistics;
    }

    public java.util.List getRemoveProxyUserLabels() {
        return removeProxyUserLabels;
    }
    public java.lang.Integer[] getSelectedAddProxyUserIds() {
        return selectedAddProxyUserIds;
    }
    public java.lang.Integer getSelectedLanguageId() {
        return selectedLanguageId;
    }
    public java.lang.Integer[] getSelectedRemoveProxyUserIds() {
        return selectedRemoveProxyUserIds;
    }
    public boolean isShowEmail() {
        return showEmail;
    }
    public java.lang.String getStreet() {
        return street;
    }
    public java.lang.String getTitle() {
        return title;
    }
    public VKCUser getUser() {
        return user;
    }
    public java.lang.String getZip() {
        return zip;
    }
    public void setAddProxyUserIds(java.lang.Integer[] integers) {
        addProxyUserIds = integers;
    }
    public void setAddProxyUserLabels(java.util.List list) {
        addProxyUserLabels = list;
    }
    public void setCity(java.lang.String string) {
        // Like the other string setters, stores the StringUtils.normalize result, so values copied
        // in by initializeForm are normalized too.
        city = StringUtils.normalize(string);
    }
    public void setCompany(java.lang.String string) {
        company = StringUtils.normalize(string);
    }
    public void setContactURL(java.lang.String string) {
        contactURL = StringUtils.normalize(string);
    }
    public void setCurrentProxyUserId(java.lang.Integer integer) {
        currentProxyUserId = integer;
    }
    public void setDepartment(java.lang.String string) {
        department = StringUtils.normalize(string);
    }
    public void setEmail(java.lang.String string) {
        email = StringUtils.normalize(string);
    }
    public void setFax(java.lang.String string) {
        fax = StringUtils.normalize(string);
    }
    public void setFirstname(java.lang.String string) {
        firstname = StringUtils.normalize(string);
    }
    public void setSelectedCategoryId(java.lang.String string) {
        selectedCategoryId = StringUtils.normalize(string);
    }
    public void setHomepageURL(java.lang.String string) {
        homepageURL = StringUtils.normalize(string);
    }
    public void setLanguageLabels(java.util.List list) {
        // Stores the given list itself without copying, so the sorted list built in
        // synchronizeForm becomes the form's list.
        languageLabels = list;
    }
    public void setLastname(java.lang.String string) {
        lastname = StringUtils.normalize(string);
    }
    public void setMobile(java.lang.String string) {
        mobile = StringUtils.normalize(string);
    }
    public void setPhone(java.lang.String string) {
        phone = StringUtils.normalize(string);
    }
    public void setProxyDescription(java.lang.String string) {
        proxyDescription = StringUtils.normalize(string);
    }
    public void setProxyValidFrom(java.lang.String string) {
        proxyValidFrom = StringUtils.normalize(string);
    }
    public void setProxyValidUntil(java.lang.String string) {
        proxyValidUntil = StringUtils.normalize(string);
    }
    public void setRemoveProxyUserLabels(java.util.List list) {
        removeProxyUserLabels = list;
    }
    public void setSelectedAddProxyUserIds(java.lang.Integer[] integers) {
        selectedAddProxyUserIds = integers;
    }
    public void setSelectedLanguageId(java.lang.Integer integer) {
        selectedLanguageId = integer;
    }
    public void setSelectedRemoveProxyUserIds(java.lang.Integer[] integers) {
        selectedRemoveProxyUserIds = integers;
    }
    public void setShowEmail(boolean b) {
        showEmail = b;
    }
    public void setStreet(java.lang.String string) {
        street = StringUtils.normalize(string);
    }
    public void setTitle(java.lang.String string) {
        title = StringUtils.normalize(string);
    }
    public void setUser(VKCUser vkcuser) {
        user = vkcuser;
    }
    public void setZip(java.lang.String string) {
        zip = StringUtils.normalize(string);
    }


    /**
     * Gets the bestsellerDocumentSortMode
     * @return Returns a Integer
     */
    public Integer getBestsellerDocumentSortMode() {
        return bestsellerDocumentSortMode;
    }
    /**
     * Sets the bestsellerDocumentSortMode
     * @param bestsellerDocumentSortMode The bestsellerDocumentSortMode to set
     */
    public void setBestsellerDocumentSortMode(Integer bestsellerDocumentSortMode) {
        this.bestsellerDocumentSortMode = bestsellerDocumentSortMode;
    }
    /**
     * Gets the categoryViewDocumentSortMode
     * @return Returns a Integer
     */
    public Integer getCategoryViewDocumentSortMode() {
        return categoryViewDocumentSortMode;
    }
    /**
     * Sets the categoryViewDocumentSortMode
     * @param categoryViewDocumentSortMode The categoryViewDocumentSortMode to set
     */
    public void setCategoryViewDocumentSortMode(Integer categoryViewDocumentSortMode) {
        this.categoryViewDocumentSortMode = categoryViewDocumentSortMode;
    }


    /**
     * Gets the latestAdditionsDocumentSortMode
     * @return Returns a Integer
     */
    public Integer getLatestAdditionsDocumentSortMode() {
        return latestAdditionsDocumentSortMode;
    }
    /**
     * Sets the latestAdditionsDocumentSortMode
     * @param latestAdditionsDocumentSortMode The latestAdditionsDocumentSortMode to set
     */
    public void setLatestAdditionsDocumentSortMode(Integer latestAdditionsDocumentSortMode) {
        this.latestAdditionsDocumentSortMode = latestAdditionsDocumentSortMode;
    }
    /**
     * Gets the searchDocumentSortMode
     * @return Returns a Integer
     */
    public Integer getSearchDocumentSortMode() {
        return searchDocumentSortMode;
    }
    /**
     * Sets the searchDocumentSortMode
     * @param searchDocumentSortMode The searchDocumentSortMode to set
     */
    public void setSearchDocumentSortMode(Integer searchDocumentSortMode) {
        this.searchDocumentSortMode = searchDocumentSortMode;
    }

    /**
     * @return the selectedSystemViewTypeId
     */
    public Integer getSelectedSystemViewTypeId() {
        return selectedSystemViewTypeId;
    }
    /**
     * @param selectedSystemViewTypeId the selectedSystemViewTypeId to set
     */
    public void setSelectedSystemViewTypeId(Integer selectedSystemViewTypeId) {
        this.selectedSystemViewTypeId = selectedSystemViewTypeId;
    }
    /**
     * @return the showTree
     */
    public boolean getShowTree() {
        return showTree;
    }
    /**
     * @param showTree the showTree to set
     */
    public void setShowTree(boolean showTree) {
        this.showTree = showTree;
    }
    public boolean isLanguageChanged() {
        return languageChanged;
    }

    /**
     * Sets an indicator that the language of user changed.
     */
    public void setLanguageChanged(boolean languageChanged) {
        this.languageChanged = languageChanged;
    }

    /**
     * Returns the DynaAttribute
     */
    public List getDynaAttributes() {
        return dynaAttributes;
    }

    /**
     * Sets the dynaAttribute
     */
    public void setDynaAttributes(List dynaAttribute) {
        dynaAttributes = dynaAttribute;
    }

    /**
     * Determines if the current user has the rights to read any dyn. attributes
     * @return true if there are readable dyn attr. or user is admin
     */
    public boolean getReadableDynAttr() {
        // True as soon as any attribute has a non-zero authorization or the user is an admin. With
        // an empty list the loop never runs, so even an admin gets false; with a non-empty list
        // the user field must already be loaded.
        if(getDynaAttributes() != null) {
            for(int i = 0; i < getDynaAttributes().size(); i++) {
                if(((UserDynAttr)getDynaAttributes().get(i)).getAutorization() != 0 || user.isAdmin()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
