package vkc.view.action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCAclType;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCPermission;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCAclTypeSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCPermissionSerializer;
import vkc.exception.AclException;
import vkc.exception.DBException;
import vkc.ldap.db.entities.VKCLdapGroup;
import vkc.ldap.db.serializer.VKCLdapGroupSerializer;
import vkc.misc.VKCLogManager;
import vkc.security.AccessorInfo;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.treeview.TreeViewManager;
import vkc.view.form.EditAclForm;

/**
 * Abstract template class for editing all sorts
 * of ACLs. Generic Versions of each ACL Related
 * Action.
 * 
 * @package         vkc.view.action
 * @extends         Action
 * 
**/
public abstract class EditAclAction
    extends Action
{
    /******************************************************************************** ATTRIBUTES */

    private ActionForward		INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    // specific member vars needed by sub classes
    protected char				requiredPermission = 'c';
    /**
     * Passed to VKCPermissionSerializer.getPermissions when adding an accessor; subclasses set it.
     */
    protected String			permissionsContext = null;

    /********************************************************************************** METHODS */

    /**
     * Retrieve corresponding category instance
     * for the given request.
     *
     * @param		request
     * @throws		DBException
     * @return		VKCCategory
     */
    protected abstract VKCCategory retrieveCategory(HttpServletRequest request)
    throws DBException;

    /**
     * Retrieve ACL from database for the
     * given request and category.
     *
     * @return  VKCAcl
     * @throws  DBException
     */
    protected abstract VKCAcl retrieveAcl(HttpServletRequest request, VKCCategory category)
    throws DBException;

    /**
     * Retrieve parent ACL from database for the
     * given request and category.
     *
     * @return  VKCAcl
     * @throws  DBException
     */
    protected abstract VKCAcl retrieveParentAcl(HttpServletRequest request, VKCCategory category)
    throws DBException;

    /**
     * Return forward to action, after exiting
     * the AclManager.
     *
     * @param		aclForm
     * @return		ActionForward
     */
    protected abstract ActionForward exitActionForward(EditAclForm aclForm);

    /**
     * Perform saving of ACL.
     *
     * @param			request
     * @param			aclForm
     * @param			acl
     * @throws			DBException
     */
    protected abstract void performSaveAcl(
        HttpServletRequest      request,
        EditAclForm             aclForm,
        VKCAcl                  acl)
    throws DBException;

    /**
     * Performed Actions.
     * Override to achieve different functionality.
     *
     */
    public ActionForward execute(
        ActionMapping           mapping,
        ActionForm              form,
        HttpServletRequest      request,
        HttpServletResponse     response)
        throws ServletException
    {
        try {

            // requested categoryId
            boolean             init = false;
            String              initParameter = request.getParameter("init");
            // A missing or non-numeric categoryId throws here, and the outer catch turns that into
            // a ServletException.
            Integer             categoryId = new Integer(
                request.getParameter("categoryId")
            );
            // Init only when the parameter equals "true", ignoring case; any other value continues
            // the editing session.
            if (initParameter != null && initParameter.toLowerCase().equals("true")) {
                init = true;
                VKCLogManager.infoLog(this, "Initializing ACL Manager");
            }

            // get form bean
            EditAclForm             aclForm = (EditAclForm) form;

            // variables
            int						ctrlAction = 0;
            String					accessorSelect = null;
            VKCAcl					acl = null;
            VKCCategory				category = null;
            AccessorInfo			previousAi = null;

            // params
            aclForm.setCategoryId(categoryId);
            category = retrieveCategory(request);

            aclForm.setCategory(category);

            // close
            if (request.getParameter("close_action") != null && !init) {
                request.getSession().removeAttribute("previousAccessor");
                request.getSession().removeAttribute("modifiedAcl");
                request.getSession().removeAttribute("EditCatAclForm");

                try {
                    // Cleanup errors are swallowed so leaving the editor never fails because of
                    // them.
                    VKCLdapGroupSerializer.deleteObsoleteEntries();
                } catch (Exception e) {}

                return exitActionForward(aclForm);
            }

            // aclsummary
            if (request.getParameter("show_aclsummary") != null && !init) {
                request.getSession().removeAttribute("previousAccessor");
                request.getSession().removeAttribute("modifiedAcl");
                request.getSession().removeAttribute("EditCatAclForm");

                try {
                    VKCLdapGroupSerializer.deleteObsoleteEntries();
                } catch (Exception e) {}

                return new ActionForward("/displayAclSummaryView.do");
            }

            // if init, retrieve acl from database
            if (init) {
                try {

                    VKCLogManager.infoLog(this, "Retrieving ACL (categoryId = " + category.getCategoryId() + ") from Database.");
                    aclForm.setActualAi(null);
                    aclForm.setActualTypeId(null);
                    aclForm.setAccessorSelect(null);

                    acl = retrieveAcl(request, category);
                    request.getSession().removeAttribute("modifiedAcl");
        			request.getSession().removeAttribute("previousAccessor");
        			request.getSession().setAttribute("modifiedAcl", acl);

                } catch (DBException e) {
                    VKCLogManager.errorLog(this, "1", "Error retrieving ACL from Database", e);
                    throw e;
                }

            // else, retv modified acl from session
            } else {
                try {
                    // A failed read from the session is only logged; acl then stays null and is
                    // replaced by an empty ACL below.
                    acl = (VKCAcl) request.getSession().getAttribute("modifiedAcl");
                    previousAi = (AccessorInfo) request.getSession().getAttribute("previousAccessor");
                } catch (Exception ex) {
                    VKCLogManager.errorLog(this, "", "Error retrieving modified ACL from session", ex);
                }
            }

            // check for permission
            boolean userHasPermission = false;
            VKCUser user = (VKCUser) request.getSession().getAttribute("bean.user");

            // Permission is checked against the category's stored ACL, not the one being edited.
            userHasPermission = PermissionManager.hasPermission(
				category.getAcl(),
				user,
				requiredPermission
			);

            // admin user?
            aclForm.setAdminUser(user.isAdmin());

            // guest user tries to access
            if (user.isGuestUser() || ! userHasPermission) {
				request.setAttribute("vkcinfo", "vkc.info.access_denied");
				return INFO_FORWARD;
			}

            // if acl couldn't be found, create new one
            if (acl == null) {
                // Covers an expired session or a first request without init.
                acl = new VKCAcl();
            }

            // initially set right acl id from category
            if (category.getAcl().getAclId() != null && ! category.getAcl().getAclId().equals(acl.getAclId())) {
                acl.setAclId(category.getAcl().getAclId());
            }

            // determine action
            if (init) {
                ctrlAction = 0;
            } else {
                accessorSelect = request.getParameter("accessorSelect");
                // A missing or non-numeric ctrlAction throws and ends as a ServletException.
                ctrlAction = Integer.parseInt(request.getParameter("ctrlAction"));
            }

            // update jsp components
            aclForm.setAcl(acl, request);

            // Without an explicit selection, the first accessor is used; this is null when the ACL
            // has no entries.
            if (accessorSelect == null) {
                accessorSelect = getFirstAccessorInList(aclForm);
            }

            aclForm.locateEntry(accessorSelect, false);

            // perform requested action
            switch (ctrlAction) {
                case 0 :		// INIT
                    // Init only fills the form; no session update beyond the one done during
                    // retrieval.
                    executeInit(request, aclForm, acl, accessorSelect);
                    break;

                case 1 :		// SAVE
                    // On save, the edits of the previously shown accessor are applied first;
                    // otherwise the last checkbox changes would be missing from the saved ACL.
                    executeChangeSelect(request, aclForm, acl, accessorSelect, previousAi);
                    executeSaveAcl(request, aclForm, category, acl, user);
                    break;

                case 2 :		// DELETE
                    executeDeleteAcl(request, aclForm, acl, accessorSelect);
                    break;

                case 3 :		// ADD ACCESSOR (USER, GROUP, ANONYMOUS, MASK)
                    executeAddAccessor(request, aclForm, acl, accessorSelect);
                    break;

                case 5 :		// INHERIT FROM PARENT
                    executeInheritFromParent(request, aclForm, category, acl, user, accessorSelect);
                    break;

                case -1 :		// NO ACTION
                    executeChangeSelect(request, aclForm, acl, accessorSelect, previousAi);
                    break;

                case 6 : 		// Add LDAP group
                    executeAddLdapAccessor(request, aclForm, acl, accessorSelect);
                    break;

                default :
                    VKCLogManager.errorLog(this, "", "Requested action is unknown");
                    break;
            }

            // save current state of aclCtrlForm and acl
            request.getSession().setAttribute("previousAccessor", aclForm.getActualAi());

            return mapping.getInputForward();

        } catch (Exception ex) {
            // Every failure, including the checked DBException, leaves as a ServletException.
            throw new ServletException(ex);
        }
    }


	/**
	 * Save the ACL and, depending on the selection mode,
	 * pass its entries on to the subcategories.
	 *
	 * @param		request
	 * @param		aclForm
	 * @param		category
	 * @param		acl
	 * @param		user
	 * @throws		AclException, Exception
	 */
	protected void executeSaveAcl(
		HttpServletRequest request,
		EditAclForm aclForm,
		VKCCategory category,
		VKCAcl acl,
		VKCUser user
	)
	throws AclException, Exception {

		// For the default-category subclass the ACL is saved under the category's own id, not the
		// id taken from the category's ACL.
		if (this instanceof EditDefaultCatAclAction) {
			acl.setAclId(category.getCategoryId());
		}

		this.performSaveAcl(request, aclForm, acl);

		// Mode 2 merges into subcategories and mode 3 overwrites them; any other value saves only
		// this ACL. Subcategory errors are logged, not thrown, because this ACL is already saved.
		switch (aclForm.getSelectionMode()) {
			case 2 :	// merge into subcategories
				try {
					mergeAclToSubcategories(category, acl, user);
				} catch (DBException e) {
					VKCLogManager.errorLog(this, "1", "Error inheriting ACL to all subcategories", e);
				}
				break;

			case 3 :	// overwrite subcategories
				try {
					saveAclToSubcategories(category, acl, user);
				} catch (DBException e) {
					VKCLogManager.errorLog(this, "1", "Error inheriting ACL to all subcategories", e);
				}
				break;
		}

		// The tree view timestamp is bumped even when propagation to subcategories failed.
		TreeViewManager.getInstance().getGlobalTreeView().setLastModified(
			System.currentTimeMillis()
		);
	}


    /**
     * Execute deleting of an ACL entry.
     *
     * @param		request
     * @param		aclForm
     * @param		acl
     * @param		accessorSelect
     */
    protected void executeDeleteAcl(
        HttpServletRequest request,
        EditAclForm aclForm,
        VKCAcl acl, String accessorSelect)
    {
        // Deleting clears every permission checkbox of the current entry and applies that via
        // updateAcl. The selection then moves to the first accessor left.
        aclForm.setAllCheckboxesToValue(false);
        performUpdateAcl(request, aclForm, acl);
        accessorSelect = getFirstAccessorInList(aclForm);
        aclForm.setAccessorSelect(accessorSelect);
        aclForm.locateEntry(accessorSelect, true);
    }

    /**
     * Execute adding of ACL entry.
     *
     * @param		request
     * @param		aclForm
     * @param		acl
     * @param		accessorSelect
     * @throws		DBException
     */
    protected void executeAddAccessor(
        HttpServletRequest      request,
        EditAclForm             aclForm,
        VKCAcl                  acl,
        String                  accessorSelect)
    	throws DBException
    {
        performAddAccessor(request, aclForm, acl);
        accessorSelect = aclForm.getAccessorSelect();
        aclForm.locateEntry(accessorSelect, true);
    }

    /**
     * Execute adding of LDAP group ACL entry.
     *
     * @param		request
     * @param		aclForm
     * @param		acl
     * @param		accessorSelect
     */
    protected void executeAddLdapAccessor(
        HttpServletRequest      request,
        EditAclForm             aclForm,
        VKCAcl                  acl,
        String                  accessorSelect)
    throws DBException {
        if (createNewLdapServerEntry(request, aclForm, acl)) {
            accessorSelect = aclForm.getAccessorSelect();
            aclForm.locateEntry(accessorSelect, true);
        }
    }

    /**
     * Execute changing of ACL select.
     *
     * @param aclForm
     * @param acl
     * @param accessorSelect
     * @param previousAi
     * @throws DBException
     */
    protected void executeChangeSelect(
        HttpServletRequest      request,
        EditAclForm             aclForm,
        VKCAcl                  acl,
        String                  accessorSelect,
        AccessorInfo            previousAi)
    throws DBException
    {
        // Before the selection changes, the checkbox state shown for the previously selected
        // accessor is written back into the ACL. actualAi is swapped to previousAi only for that
        // update and then restored.
        if (previousAi != null && aclForm.getAccessorSelect() != null && aclForm.getAccessorSelect() != "") {
            AccessorInfo actualAi = aclForm.getActualAi();
            aclForm.setActualAi(previousAi);
            this.performUpdateAcl(request, aclForm, acl);
            aclForm.setActualAi(actualAi);
        }
        if (accessorSelect == null) {
            accessorSelect = this.getFirstAccessorInList(aclForm);
        }
        aclForm.setAcl(acl, request);
        aclForm.locateEntry(accessorSelect, true);
    }

    /**
     * Execute Initing of acl form (fill data fields).
     *
     * @param aclForm
     * @param acl
     * @param accessorSelect
     * @throws DBException
     */
    protected void executeInit(
        HttpServletRequest      request,
        EditAclForm             aclForm,
        VKCAcl                  acl,
        String                  accessorSelect)
    throws DBException
    {
        if (accessorSelect == null) {
            accessorSelect = this.getFirstAccessorInList(aclForm);
        }
        aclForm.setAcl(acl, request);
        aclForm.locateEntry(accessorSelect, true);
    }

    /**
     * Execute inheriting of ACL from parent resource.
     *
     * @param request
     * @param aclForm
     * @param acl
     * @param accessorSelect
     */
    protected void executeInheritFromParent(
        HttpServletRequest      request,
        EditAclForm             aclForm,
        VKCCategory             category,
        VKCAcl                  acl,
        VKCUser                 user,
        String                  accessorSelect)
    {
        try {

            aclForm.setActualAi(null);
            aclForm.setActualTypeId(null);
            aclForm.setAccessorSelect(null);

            // The parent ACL replaces the modified ACL in the session; nothing is saved until a
            // later save action.
            acl = retrieveParentAcl(request, category);
            aclForm.setAcl(acl, request);
            accessorSelect = getFirstAccessorInList(aclForm);
            aclForm.locateEntry(accessorSelect, true);

            request.getSession().removeAttribute("modifiedAcl");
            request.getSession().removeAttribute("previousAccessor");
            request.getSession().setAttribute("modifiedAcl", acl);

        } catch (DBException e) {
            VKCLogManager.errorLog(this, "1", "Error retrieving ACL from Database", e);
        }
    }

    /**
     * Return the id string of the first accessor,
     * found in ACE lists.
     *
     * @param		aclForm
     * @return		String
     */
    private String getFirstAccessorInList(EditAclForm aclForm)
    {
        AccessorInfo ai = null;
        String accessorSelect = null;

        // Preference order is anyothers, users, groups, then LDAP groups. Returns null when all
        // lists are empty.
        if (aclForm.getAnyothers().size() != 0) {
            ai = (AccessorInfo) aclForm.getAnyothers().get(0);
        } else if (aclForm.getUsers().size() != 0) {
            ai = (AccessorInfo) aclForm.getUsers().get(0);
        } else if (aclForm.getGroups().size() != 0) {
            ai = (AccessorInfo) aclForm.getGroups().get(0);
        } else if (aclForm.getLdapGroups().size() != 0) {
            ai = (AccessorInfo) aclForm.getLdapGroups().get(0);
        }
        if (ai != null)
			accessorSelect = ai.getSelectIdString();

        return accessorSelect;
    }

    /**
     * Perform update of ACL access rights.
     *
     * @param request
     * @param aclForm
     * @param acl
     */
    private void performUpdateAcl(HttpServletRequest request, EditAclForm aclForm, VKCAcl acl)
    {
        // Errors are logged and swallowed; on failure the session keeps the earlier ACL reference.
        try {
            aclForm.updateAcl(request, acl);
            aclForm.setAcl(acl, request);
            request.getSession().setAttribute("modifiedAcl", acl);
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "1", "Error while updating ACL!", ex);
        }
    }

    /**
     * Check an ArrayList of Accessors for the existence of an Accessor with the given type ID.
     *
     * @param accessorTypeId
     * @param list of AccessorInfo Objects
     * @return boolean
     */
    private boolean containsAccessor(Integer accessorTypeId, ArrayList list) {
        AccessorInfo accessor;
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			accessor = (AccessorInfo) iterator.next();
			if (accessor.getAccessorTypeId().equals(accessorTypeId)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Perform saving/adding of ACL access rights.
     *
     * @param request
     * @param aclForm
     * @param acl
     * @throws DBException
     */
    private void performAddAccessor(
        HttpServletRequest      request,
        EditAclForm             aclForm,
        VKCAcl                  acl)
    throws DBException
    {
        VKCAclEntry newCatAcl = new VKCAclEntry();
        String type = "";
        boolean gefunden = false;

        Map permissions = null;
        Map aclTypes = null;
        VKCAclType aclt = null;
        VKCPermission newPermission;
        VKCUser aclCreator;

        boolean addAnyother = false;
        boolean addOwner = false;

        // accessor types: 3 = anyother, 5 = owner
        if (aclForm.getAddAccessorType() == 3) {
        	addAnyother = true;
        } else if (aclForm.getAddAccessorType() == 5) {
        	addOwner = true;
        }

        // Only one anyother (type 3) entry is allowed. A duplicate sets the failure message and
        // leaves the ACL unchanged.
        if (addAnyother &&
        	( this.containsAccessor(new Integer(3), aclForm.getAnyothers()) )
        ) {
        	request.setAttribute("vkc.acl.failed", "vkc.acl.contains_already_anyother");
        	return;
        }

        // Owner (type 5) entries are searched in the anyothers list as well, so only one owner
        // entry is allowed.
        if (addOwner &&
        	( this.containsAccessor(new Integer(5), aclForm.getAnyothers()) )
        ) {
        	request.setAttribute("vkc.acl.failed", "vkc.acl.contains_already_owner");
        	return;
        }

        // add accessor
        permissions = VKCPermissionSerializer.getPermissions(permissionsContext);
        aclTypes = VKCAclTypeSerializer.retrieveAclTypes();
        // A new entry always starts with the "r" permission from the context's permission map.
        newPermission = (VKCPermission) permissions.get("r");
        aclCreator = (VKCUser) request.getSession().getAttribute("bean.user");
        newCatAcl.setAccessorId(new Integer(aclForm.getAddAccessorId()));
        newCatAcl.setAclId(acl.getAclId());
        newCatAcl.setPermission(newPermission);
        newCatAcl.setCreated(new Timestamp(System.currentTimeMillis()));
        newCatAcl.setCreatorId(aclCreator.getUserId());

        // Linear search for the ACL type matching the requested accessor type. If none matches,
        // the error is logged and the entry is still added without a type.
        Iterator iter = aclTypes.values().iterator();
        while (iter.hasNext()) {
            aclt = (VKCAclType) iter.next();
            if (aclt.getAclTypeId().equals(new Integer(aclForm.getAddAccessorType()))) {
                gefunden = true;
                break;
            }
        }
        if (!gefunden) {
            VKCLogManager.errorLog(this, "1", "Error resolving ACL Type!");
        } else {
            newCatAcl.setAclType(aclt);
        }

        // add new created acl to acl
        try {
            // A failed add is only logged; the form and selection are still updated below.
            acl.addAclEntry(newCatAcl);
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "1", "Error adding new ACL Entry!", ex);
        }

        // set acl to form
        aclForm.setAcl(acl, request);

        // determine accessortyp
        type = "";

        if (aclForm.getAddAccessorType() == 3) {
            type = "anyother";
        }

        switch (aclForm.getAddAccessorType()) {
            case 1 :
                type = "user";
                break;
            case 2 :
                type = "group";
                break;
            case 3 :
                type = "anyother";
                break;
            case 4 :
                type = "mask";
                break;
            case 5 :
                type = "owner";
                break;
            case 7 :
                type = "ldap-group";
                break;
        }

        // Builds the selection id, e.g. type 1 with accessor 42 gives "user_42". An unlisted type
        // gives "_42".
        type += "_" + aclForm.getAddAccessorId();

        // update acl-ctrl-form
        aclForm.setAccessorSelect(type);

        // perform changes (save to this object, to database)
        performUpdateAcl(request, aclForm, acl);
    }

    /**
     * Create new LDAP group entry and add it as accessor.
     *
     * @param		request
     * @param aclForm
     * @param acl
     * @return        boolean
     * @throws DBException
     */
    private boolean createNewLdapServerEntry(
        HttpServletRequest      request,
        EditAclForm             aclForm,
        VKCAcl                  acl)
    throws DBException
    {
        // An empty or null group RDN is rejected before anything is stored.
        if (aclForm.getGroupRdn() == null || aclForm.getGroupRdn().equals("")) {
            request.setAttribute("vkc.acl.failed", "vkc.acl.groupRdnEmpty");
            return false;
        }
        int ldapServerId = aclForm.getLdapServerId();
        VKCLdapGroup ldapGroup = new VKCLdapGroup();
        ldapGroup.setLdapServerId(new Integer(ldapServerId));
        ldapGroup.setLdapGroupRDN(aclForm.getGroupRdn());
        // The group is saved first so that its generated id can serve as the accessor id. Type 7
        // is the ldap-group accessor type.
        VKCLdapGroupSerializer.saveLdapGroup(ldapGroup);
        aclForm.setAddAccessorId(ldapGroup.getLdapGroupId());
        aclForm.setAddAccessorType(7);
        // Reuses the normal add path, including its "r" default permission and selection id.
        performAddAccessor(request, aclForm, acl);
        return true;
    }

	/**
	 * Merge ACL to all subcategories (recursively).
	 * 
	 * @param category
	 * @param acl
	 * @param user
	 * @throws AclException, Exception
	 */
	private void mergeAclToSubcategories(
		VKCCategory category,
		VKCAcl acl,
		VKCUser user
	)
	throws AclException, Exception {

		VKCCategory c;
		VKCSubCategory sc;

		for (int i = 0; i < category.getSubCategories().size(); i++) {
			sc = (VKCSubCategory) category.getSubCategories().get(i);
			c = VKCCategorySerializer.retrieveCategory(sc.getSubCategoryId());

			if (PermissionManager.hasPermission(c.getAcl(), user, this.requiredPermission)) {

				// The edited entries are merged into the child's own ACL, and that child ACL is
				// saved, not the edited one.
				PermissionManager.mergeAcls(acl, c.getAcl());
				VKCAclSerializer.saveAcl(c.getAcl());

				VKCLogManager.infoLog(this, "Saving ACL also for Category ID = " + c.getCategoryId()  + " (" + c.getName() + ")");

			} else {
				VKCLogManager.infoLog(this, "No permission to edit ACL for Category ID = " + c.getCategoryId()  + " (" + c.getName() + ")");
			}

			// Descends whether or not this level was merged; every descendant gets its own
			// permission check.
			mergeAclToSubcategories(c, acl, user);
		}
	}

	/**
	 * Save ACL to all subcategories (recursively).
	 * 
	 * @param category
	 * @param acl
	 * @param user
	 * @throws DBException
	 */
	private void saveAclToSubcategories(
		VKCCategory category,
		VKCAcl acl,
		VKCUser user
	)
	throws DBException {

		VKCCategory c;
		VKCSubCategory sc;

		for (int i = 0; i < category.getSubCategories().size(); i++) {
			sc = (VKCSubCategory) category.getSubCategories().get(i);
			c = VKCCategorySerializer.retrieveCategory(sc.getSubCategoryId());

			if (PermissionManager.hasPermission(c.getAcl(), user, this.requiredPermission)) {

				// The shared ACL object is saved under each subcategory's ACL id by swapping its
				// id for the save and restoring it afterwards. Without the restore, the caller and
				// later siblings would carry the last subcategory's id.
				Integer aclId = acl.getAclId();
				acl.setAclId(c.getAcl().getAclId());
				VKCAclSerializer.saveAcl(acl);
				acl.setAclId(aclId);

				VKCLogManager.infoLog(this, "Saving ACL also for Category ID = " + c.getCategoryId()  + " (" + c.getName() + ")");

			} else {
				VKCLogManager.infoLog(this, "No permission to edit ACL for Category ID = " + c.getCategoryId()  + " (" + c.getName() + ")");
			}

			// Recursion goes on even where the user lacks permission on this subcategory, so
			// deeper categories are still checked one by one.
			saveAclToSubcategories(c, acl, user);
		}
	}

}
