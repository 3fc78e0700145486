/*
 * Imports data exported from another system of the same kind, driven by a step number kept on the
 * form across requests. In step 1 the upload is unzipped and, unless names are generated
 * automatically, existing user and group names are collected as conflicts and the request stops at
 * step 2. Step 2 reads the serialized object file. Step 3 gives every group, user, category and
 * document a new id and records old-to-new id maps on the form. It then rewrites all cross
 * references through those maps and saves everything on one connection that is committed once or
 * rolled back as a whole.
 */
package vkc.administration.action;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

import vkc.administration.form.ImportMaintenanceForm;
import vkc.converter.common.ConversionResponse;
import vkc.db.common.ConversionStatus;
import vkc.db.entities.VKCAclEntry;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynUserAttribute;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCMigrationObjects;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCSubCategory;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentFormatSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCGroupSerializer;
import vkc.db.serializer.VKCUserRegSearchQuerySerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.security.VKCAcl;
import vkc.util.FileUtils;
import vkc.util.ObjectCloner;
import vkc.util.VKCCoder;
import vkc.util.VKCStringUtils;
import vkc.util.treeview.TreeViewManager;
import vkc.view.WebShare;

/**
 * This Action manages Import process. The admin user imports a zip which was exported from another
 * VKC-System and select the data to really import.
 */
public final class ImportMaintenanceAction extends SystemMaintenanceAction {

	/**
	 * Shared forward to the info page, used when the user is refused; the page reads its message
	 * key from the "vkcinfo" request attribute.
	 */
	private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

	/**
	 * The main program for the ImportMaintenanceAction class.
	 * 
	 * @param mapping The ActionMapping used to select this instance.
	 * @param actionForm The optional ActionForm bean for this request (if any).
	 * @param request The HTTP request we are processing.
	 * @param response The new HTTP response.
	 * @return Used ActionForward instance telling the controller where to forward this request to.
	 * @exception ServletException occurs if something goes wrong by dispatching the request.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws ServletException {

		// cast the FormBean into the right type
		ImportMaintenanceForm form = (ImportMaintenanceForm) actionForm;

		// Fetch the user attribute from the form.
		VKCUser user = form.getUser();

		// user unauthorized?
		if (!user.hasAdminPrivileges() && !user.getManageOwnUsers()) {
			// Only admins or users allowed to manage their own users may import; anyone else gets
			// the access-denied message and no import step runs.
			request.setAttribute("vkcinfo", "vkc.info.access_denied");
			return INFO_FORWARD;
		}

		// The import step runs only when the submit carries the "action.import" parameter;
		// otherwise the request just re-initializes the page.
		if (request.getParameter("action.import") != null) {
			try {
                handleImportAction(form, request);
            } catch (DBException e) {
				// A database failure is only logged here, so the page is still rebuilt below and
				// the form keeps whatever step it had reached.
				VKCLogManager.errorLog(this,"3", "The import failed!", e);
				e.printStackTrace();
            }
        }
		// Reached after every import attempt, successful or not, so the page always reflects the
		// form's current state.
		return handleInitializeAction(form, request);
	}

	/**
	 * Runs the current step of the import: unzipping and collecting name conflicts, reading the
	 * exported objects, and finally writing groups, users, categories, documents and queries.
	 * 
	 * @param form
	 * @param request
	 * @throws ServletException
	 * @throws DBException
	 */
	private void handleImportAction(ImportMaintenanceForm form, HttpServletRequest request) throws ServletException,
			DBException {

		// Reused as the loop variable in both the conflict scan and the user pass of step 3.
		VKCUser tempUser;
		// Set in the second category pass to the category whose parent is not among the imported
		// ones; step 6 renames it and uses it as the start of the save order.
		VKCCategory root = null;
		// Remains empty until a root is found; the finally block deletes the extracted directory
		// only when it is non-empty.
		String rootName = "";

		VKCGroup group;

		// One connection serves id allocation and every save in step 3, so a single commit or
		// rollback covers the whole import.
		Connection conn = null;

		// Without automatic naming, step 1 stops at step 2 so the user can choose what to do with
		// each clashing name before anything is written.
		if (form.getStep() == 1 && !form.isSelfNameGen()) {
			// The form unpacks the archive and fills the import collections; its errors are stored
			// on the request even when the import continues.
			ActionErrors errors = form.unzip();
			saveErrors(request, errors);
			// A null user or group collection means unpacking did not produce usable data, so the
			// method leaves the step unchanged.
			if (form.getImportUser() == null || form.getImportGroups() == null) {
				return;
			}

			LabelValueBean conflictName = null;
			Iterator iterUser = form.getImportUser().iterator();
			while (iterUser.hasNext()) {

				tempUser = (VKCUser) iterUser.next();
				// Each imported login that already exists here becomes a conflict entry whose
				// label and value are both the login name.
				if (VKCUserSerializer.isUserExistent(tempUser.getUser())) {
					conflictName = new LabelValueBean(tempUser.getUser(), tempUser.getUser());
					form.getUserConflictNames().add(conflictName);
				}
			}

			Iterator itergroup = form.getImportGroups().iterator();
			while (itergroup.hasNext()) {
				group = (VKCGroup) itergroup.next();
				// Groups are checked by name the same way and listed separately, so users and
				// groups get their own conflict choices.
				if (VKCGroupSerializer.isGroupExistent(group.getName())) {
					conflictName = new LabelValueBean(group.getName(), group.getName());
					form.getGroupConflictNames().add(conflictName);
				}
			}

			// The step 3 block below does not run for this request because the step is now 2.
			form.setStep(2);

		} else if(form.getStep() == 1 && form.isSelfNameGen()) {
			// With automatic naming there is nothing to ask the user, so the step jumps to 3 and
			// the import runs in this same request.
			ActionErrors errors = form.unzip();
			saveErrors(request, errors);
			if (form.getImportUser() == null || form.getImportGroups() == null) {
				return;
			}
			form.setStep(3);
		}
		else if (form.getStep() == 2) {

			// The object file path comes from the form; the file holds the serialized object graph
			// written by the export.
			File objects = new File(form.getPathForObjects());

			try {
				FileInputStream fis = new FileInputStream(objects);
				XStream xstream = new XStream();
				// XStream is restricted to its default security setup and then allowed only types
				// in the vkc package tree, so the file cannot create objects of other classes.
				XStream.setupDefaultSecurity(xstream);
				xstream.allowTypesByWildcard(new String[] { "vkc.**" });
				// The root object bundles every collection; each one replaces the matching
				// collection on the form, including those set during step 1.
				VKCMigrationObjects importObjects = (VKCMigrationObjects) xstream.fromXML(fis);
				form.setImportCategories(importObjects.getMigrationCategories());
				form.setImportDocuments(importObjects.getMigrationDocuments());
				form.setImportGroups(importObjects.getMigrationGroups());
				form.setImportUser(importObjects.getMigrationUsers());
				form.setImportQueries(importObjects.getMigrationCategoryQueries());
				form.setImportUserQueries(importObjects.getMigrationUserQueries());
				// The stream is closed only on success; the finally block deletes the object file
				// either way.
				fis.close();
			} catch (FileNotFoundException e) {
				VKCLogManager.errorLog(this,"1", "Can't find the importfile!", e);
			} catch (IOException e) {
				VKCLogManager.errorLog(this,"2", "Exception by read importfile!", e);
			}
			finally {
				// The file is deleted whether or not reading succeeded, so a failed read cannot be
				// retried from it.
				objects.delete();
			}

			// Moving to step 3 lets the block below run in this same request with the objects just
			// read.
			form.setStep(3);
		}

		if (form.getStep() == 3) {

			try {
				// Step 3 is a separate if, not an else branch, so it follows straight after step 2
				// or automatic naming within one request.
				conn = WebShare.database.getConnection();

				// the ids of an earlier import in this session are not this import's
				form.getCategoryIds().clear();
				// Each map goes from an id in the export to the id used in this database and is
				// read by every later pass to rewrite references.
				form.getUserIds().clear();
				// Group mappings must be complete before users are handled, because user group
				// lists are rewritten through this map.
				form.getGroupIds().clear();
				// Document mappings are filled in the document pass and read again when
				// predecessor links are rewritten.
				form.getDocumentIds().clear();

				/** 1. step: start import, collecting all groups */
				Iterator iterGroups = form.getImportGroups().iterator();
				// First pass: each imported group is either mapped onto an existing group or given
				// a fresh id and possibly a new name.
				while (iterGroups.hasNext()) {

					group = (VKCGroup) iterGroups.next();
					// Merging needs three things: the imported name already exists, the user
					// picked a target for it, and that target group exists.
					if (VKCGroupSerializer.isGroupExistent(group.getName())
							&& form.getConflictNames().containsKey(group.getName())
							&& VKCGroupSerializer.isGroupExistent((String) form.getConflictNames().get(
									group.getName()))) {

						// When merging, the old id maps to the existing group's id, so later
						// references land on the existing group, which is left unchanged here.
						VKCGroup alterGroup = VKCGroupSerializer.retrieveGroup((String) form.getConflictNames().get(
								group.getName()));
						form.getGroupIds().put(group.getGroupId(), alterGroup.getGroupId());
						// TODO:: Notifikation, dass an diesem Gruppe nichts geändert wurde
						continue;
					}

					// write import information in groups
					group.setAdminPrivileges(false);
					// Imported groups never carry admin rights, and the importing user is recorded
					// as their last changer.
					group.setLastChangerId(form.getUser().getUserId());

					// if group isExistent, rename this
					if (VKCGroupSerializer.isGroupExistent(group.getName())) {
						// A name still in use here, with no merge chosen, gets a fresh name from
						// the form, which is also recorded as an import name.
						group.setName(form.getNewGroupName(group.getName()));
						form.addImportName(form.getImportGroupName(), group.getName());
					}

					// fill the importGroupIds and the groupIds
					Integer alteGroupId = group.getGroupId();
					// The export's id is replaced with a newly allocated one, and the old-to-new
					// pair goes into the group map.
					group.setGroupId(DBHelper.getNewId(conn, "Groups", "groupId"));
					form.getGroupIds().put(alteGroupId, group.getGroupId());
				}

				/** 2. step: going through all users */
				Set<VKCUser> changedUsers = new HashSet<VKCUser>();
				// Second pass over users: a user is either merged into an existing account or
				// created anew with remapped references.
				Iterator iterUser = form.getImportUser().iterator();
				while (iterUser.hasNext()) {

					tempUser = (VKCUser) iterUser.next();

					// check if user exist and the user do not merge
					if (VKCUserSerializer.isUserExistent(tempUser.getUser())
							&& form.getConflictNames().containsKey(tempUser.getUser())
							&& VKCUserSerializer.isUserExistent((String) form.getConflictNames()
									.get(tempUser.getUser()))) {

						// if user merge correct group-references, task lack:
						// Category-reference
						VKCUser alterUser = VKCUserSerializer.retrieveUser((String) form.getConflictNames().get(
								tempUser.getUser()));
						// As with groups, a merge needs an existing login, a chosen target and an
						// existing target account; the old id then maps to the target's id.
						form.getUserIds().put(tempUser.getUserId(), alterUser.getUserId());

						// Add all UserAttributes (alte UserId etc.)
						Iterator iterDynUserAttr = tempUser.getDynaAttributes().iterator();
						while (iterDynUserAttr.hasNext()) {
							VKCDynUserAttribute attr = (VKCDynUserAttribute) iterDynUserAttr.next();
							// Dynamic attributes of the imported user are moved onto the existing
							// account and re-keyed to its id.
							attr.setUserId(alterUser.getUserId());
							alterUser.addDynaAttribute(attr);
						}

						// collect correct group-references
						Set<VKCGroup> newUserGroups = new HashSet<VKCGroup>();
						Iterator iterUserGroups = tempUser.getGroups().iterator();
						while (iterUserGroups.hasNext()) {
							group = (VKCGroup) iterUserGroups.next();
							// Only groups that are in the group map are kept; a group the user
							// belonged to but which was not exported is dropped.
							if (form.getGroupIds().containsKey(group.getGroupId())) {
								Integer groupNewId = (Integer) form.getGroupIds().get(group.getGroupId());
								VKCGroup userGroup = VKCGroupSerializer.retrieveGroup(groupNewId);
								// A group loaded from the database under the new id is added
								// unless the account already has it; otherwise the imported group
								// object is reused with its id rewritten, as when the group is
								// only created by this import.
								if (userGroup != null && !alterUser.getGroups().contains(userGroup)) {
									newUserGroups.add(userGroup);
								} else {
									group.setGroupId(groupNewId);
									newUserGroups.add(group);
								}
							}
						}
						// Groups are collected first and added in one step so the account's group
						// set is not changed while being iterated.
						alterUser.getGroups().addAll(newUserGroups);

						// keep the merged existing user for saving
						changedUsers.add(alterUser);

						// remove this user from importUser
						iterUser.remove();

					}// create a new User but respect the groupReference
					else {
						// fill the importUserIds and the userIds
						Integer alteUserId = tempUser.getUserId();
						// A new user gets a freshly allocated id, and the old-to-new pair is
						// recorded so groups, categories and documents can follow it.
						tempUser.setUserId(DBHelper.getNewId(conn, "Users", "userId"));
						form.getUserIds().put(alteUserId, tempUser.getUserId());

						// remains old alterUserId in DynUserAttrib
						VKCDynUserAttribute alteId = new VKCDynUserAttribute();
						// The old id is kept as a dynamic attribute, so the mapping stays visible
						// after import; the loop below re-keys it to the new id.
						alteId.setName("UserId befor migration");
						alteId.setValue(alteUserId.toString());
						alteId.setUserId(alteUserId);
						alteId.setAutorization(1);
						tempUser.addDynaAttribute(alteId);

						if (VKCUserSerializer.isUserExistent(tempUser.getUser())) {
							// When the login is taken, the original login is kept as an attribute
							// before the form generates a replacement name.
							VKCDynUserAttribute alterUserName = new VKCDynUserAttribute();
							alterUserName.setName("Username before migration");
							alterUserName.setValue(tempUser.getUser());
							alterUserName.setUserId(alteUserId);
							alterUserName.setAutorization(1);
							tempUser.addDynaAttribute(alterUserName);

							// if user isExistent, rename this
							tempUser.setUser(form.getNewUserName(tempUser.getUser()));
							form.addImportName(form.getImportUserName(), tempUser.getUser());
						}

						// Creation time and creator become the import moment and the importing
						// user; admin rights and registrations from the source are cleared.
						tempUser.setCreated(new Timestamp(System.currentTimeMillis()));
						tempUser.setCreatorId(form.getUser().getUserId());
						tempUser.setAdminPrivileges(false);
						tempUser.setRegisteredCategories(null);
						tempUser.setRegisteredDocuments(null);
						tempUser.setRegisteredQueries(null);
						// The password change time is cleared here, and the flag below is set to
						// false, because a new password is generated further down.
						tempUser.setPasswordChangedTs(null);

						// Add correct group-references
						Set<VKCGroup> newUserGroups = new HashSet<VKCGroup>();
						Iterator iterUserGroups = tempUser.getGroups().iterator();
						while (iterUserGroups.hasNext()) {
							group = (VKCGroup) iterUserGroups.next();
							// Group references go through the map, so merged groups point at
							// existing ids and newly created groups at their new ids.
							if (form.getGroupIds().containsKey(group.getGroupId())) {
								Integer groupNewId = (Integer) form.getGroupIds().get(group.getGroupId());
								VKCGroup newGroup = VKCGroupSerializer.retrieveGroup(groupNewId);
								if (newGroup != null) {
									newUserGroups.add(newGroup);
								} else {
									group.setGroupId(groupNewId);
									newUserGroups.add(group);
								}
							}
						}
						// An empty set is replaced by null, so a user without mapped groups is
						// saved with no group set at all.
						if (newUserGroups.isEmpty()) {
							newUserGroups = null;
						}
						tempUser.setGroups(newUserGroups);

						// Every dynamic attribute, including the two added above with the old id,
						// is re-keyed to the new user id.
						Iterator iterDynUserAttr = tempUser.getDynaAttributes().iterator();
						while (iterDynUserAttr.hasNext()) {
							VKCDynUserAttribute attr = (VKCDynUserAttribute) iterDynUserAttr.next();
							attr.setUserId(tempUser.getUserId());
						}

						// new password for the user
						String password = RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom());
						// The hashed input is the first name followed by the password, encoded as
						// ISO-8859-1 bytes.
						byte[] md5Bytes = (tempUser.getFirstname() + password).getBytes("ISO-8859-1");
						MessageDigest digest = MessageDigest.getInstance("MD5");
						digest.reset();
						digest.update(md5Bytes);
						byte[] fingerPrint = digest.digest();
						// The MD5 digest is Base64-encoded and turned back into a string with the
						// same charset for storage.
						fingerPrint = VKCCoder.base64Encode(fingerPrint);

						String md5Password = new String(fingerPrint, "ISO-8859-1");

						// The stored password differs from the source system's, and the flag for a
						// changed password is set to false.
						tempUser.setPasswordChanged(false);
						tempUser.setPassword(md5Password);

					}
				}

				// Merged existing accounts rejoin the import set, so the user save below writes
				// both new and merged users.
				form.getImportUser().addAll(changedUsers);

				/** 3. step: go through all groups and fill userIds */
				iterGroups = form.getImportGroups().iterator();
				// Third pass: group creators are remapped and conflicting group names are resolved
				// using the now complete user map.
				Set<Integer> userIds = new HashSet<Integer>();
				Set<VKCGroup> changedGroups = new HashSet<VKCGroup>();

				while (iterGroups.hasNext()) {
					group = (VKCGroup) iterGroups.next();

					// go through all userIds and replace it
					Iterator iterUserIds = group.getGroupUserIds().iterator();

					while (iterUserIds.hasNext()) {
						Object userId = iterUserIds.next();
						// Member ids found in the user map are collected through their new ids;
						// ids without a mapping are left out.
						if (form.getUserIds().containsKey(userId)) {
							userIds.add((Integer) form.getUserIds().get(userId));
						}
					}

					// A creator who was imported keeps authorship under the new id; otherwise the
					// importing user becomes creator and the creation time is reset.
					if (form.getUserIds().containsKey(group.getCreatorId())) {
						group.setCreatorId((Integer) form.getUserIds().get(group.getCreatorId()));
					} else {
						group.setCreatorId(form.getUser().getUserId());
						group.setCreated(new Timestamp(System.currentTimeMillis()));
					}

					// A group whose name exists and has a conflict choice is either merged or
					// renamed to the chosen name.
					if (VKCGroupSerializer.isGroupExistent(group.getName())
							&& form.getConflictNames().containsKey(group.getName())) {
						// If the chosen target exists, its member list gets the imported group's
						// member ids, and it replaces the imported group in the set.
						if (VKCGroupSerializer.isGroupExistent((String) form.getConflictNames().get(group.getName()))) {
							VKCGroup alterGroup = VKCGroupSerializer.retrieveGroup((String) form.getConflictNames()
									.get(group.getName()));
							alterGroup.getGroupUserIds().addAll(group.getGroupUserIds());
							changedGroups.add(alterGroup);
							// Removal goes through the iterator; the changed existing groups are
							// added back after the loop to avoid changing the set during
							// iteration.
							iterGroups.remove();
						} else {
							// If the chosen name does not exist yet, the imported group is simply
							// saved under that name.
							group.setName((String) form.getConflictNames().get(group.getName()));
						}
					}
				}

				// merge groups with changed alterGroups
				form.getImportGroups().addAll(changedGroups);

				/** 4. step: go through all categories, init the newId, adapt categories, acl, documents */
				Iterator iterCategories = form.getImportCategories().iterator();
				// Fourth pass: each category gets a new id; its old id is kept as a dynamic
				// attribute and entered in the category map.
				while (iterCategories.hasNext()) {
					VKCCategory category = (VKCCategory) iterCategories.next();

					// remains old id in DynaAttrib
					VKCDynaAttribute alteId = new VKCDynaAttribute();
					alteId.setName("Id before migration");
					// The old id is read before the new id replaces it, since the attribute and
					// the map entry both need the export's value.
					alteId.setValue(category.getCategoryId().toString());

					Integer newId = DBHelper.getNewId(conn, "Categories", "categoryId");
					// AnpassungDynaAttributes
					category.getDynaAttributes().add(alteId);

					// fill the AlteIdsSet
					form.getCategoryIds().put(category.getCategoryId(), newId);

					// replace oldId befor it was replaced by newId
					category.setCategoryId(newId);

					// adapt lastAccessorId
					if (category.getLastAccessorId() != null && form.getUserIds().containsKey(category.getLastAccessorId()))
						category.setLastAccessorId((Integer) form.getUserIds().get(category.getLastAccessorId()));
					else {
						// An accessor who was not imported is cleared together with the access
						// time, so no reference points at an unknown user.
						category.setLastAccessorId(null);
						category.setLastAccessed(null);
					}

					// adapt lastChanger
					if (category.getLastChangerId() != null && form.getUserIds().containsKey(category.getLastChangerId()))
						category.setLastChangerId((Integer) form.getUserIds().get(category.getLastChangerId()));
					// otherwise lastChanger is reset to null
					else {
						// The last change is handled the same way: mapped if the changer was
						// imported, otherwise both fields are cleared.
						category.setLastChanged(null);
						category.setLastChangerId(null);
					}

					// adapt aclReference
					VKCAcl acl = category.getAcl();
					// new Acl must be generated
					acl.setAclId(null);
					// Setting the ACL id to null makes the save create a new ACL; each entry is
					// then rewritten or removed according to its type.
					Iterator iterAclEntries = acl.getAclEntries().iterator();
					while (iterAclEntries.hasNext()) {
						VKCAclEntry entry = (VKCAclEntry) iterAclEntries.next();
						// Group entries whose group is not in the map are removed, so the new ACL
						// only grants rights to groups present here.
						if (entry.getAclType().getName().equals("group")) {
							if (form.getGroupIds().containsKey(entry.getAccessorId())) {
								entry.setAccessorId((Integer) form.getGroupIds().get(entry.getAccessorId()));
							} else {
								// group is not exist more in the system remove AclEntry
								iterAclEntries.remove();
							}
						}
						// User entries follow the same rule through the user map.
						if (entry.getAclType().getName().equals("user")) {
							if (form.getUserIds().containsKey(entry.getAccessorId())) {
								entry.setAccessorId((Integer) form.getUserIds().get(entry.getAccessorId()));
							} else {
								// user is not exist more in the system remove AclEntry
								iterAclEntries.remove();
							}
						}
						// Owner entries also refer to users and are remapped the same way or
						// removed.
						if (entry.getAclType().getName().equals("owner")) {
							if (form.getUserIds().containsKey(entry.getAccessorId())) {
								entry.setAccessorId((Integer) form.getUserIds().get(entry.getAccessorId()));
							} else {
								// user is not exist more in the system remove AclEntry
								iterAclEntries.remove();
							}
						}
						// LDAP group entries are always removed, since they name directory entries
						// rather than imported ids.
						if (entry.getAclType().getName().equals("ldap-group")) {
							// remove all LDAP-Entries
							iterAclEntries.remove();
						}
						// LDAP user entries are removed for the same reason.
						if (entry.getAclType().getName().equals("ldap-user")) {
							// remove all LDAP-Entries
							iterAclEntries.remove();
						}
					}

					// creator is not set -> set it as default
					if (category.getCreatorId() != null && form.getUserIds().containsKey(category.getCreatorId())) {
						// A mapped creator is rewritten; a missing or unmapped one is replaced by
						// the importing user with the current time.
						category.setCreatorId((Integer) form.getUserIds().get(category.getCreatorId()));
					} else {
						category.setCreatorId(form.getUser().getUserId());
						category.setCreated(new Date());
					}
				}

				// A second pass is needed because parent and child ids can only be rewritten once
				// every category has its new id.
				iterCategories = form.getImportCategories().iterator();
				while (iterCategories.hasNext()) {
					VKCCategory cat = (VKCCategory) iterCategories.next();

					// adapt ParentCategory
					if (cat.getParentCategoryId() != null && form.getCategoryIds().containsKey(cat.getParentCategoryId()))
						cat.setParentCategoryId((Integer) form.getCategoryIds().get(cat.getParentCategoryId()));
					// rootCategory
					else {
						// A category whose parent was not exported becomes the root and is
						// attached below the category chosen on the form; for example, with 10
						// (parent 3, not exported) mapped to 500 and 11 (parent 10) mapped to 501,
						// 11 gets parent 500 and 10 becomes the root.
						root = cat;
						// attach root below the selected category
						cat.setParentCategoryId(form.getCategoryId());
						// The root's original name is kept so the finally block can delete the
						// extracted directory named after it.
						rootName = root.getName();
					}

					// adapt subCategories
					Iterator iterSubCat = cat.getSubCategories().iterator();
					while (iterSubCat.hasNext()) {
						VKCSubCategory subCat = (VKCSubCategory) iterSubCat.next();
						// a subcategory left out of the export is left out here too
						if (!form.getCategoryIds().containsKey(subCat.getSubCategoryId())) {
							// Removal goes through the iterator, so the sub-category list can be
							// changed while it is walked.
							iterSubCat.remove();
							continue;
						}
						// Kept sub-categories point at the new ids of their children.
						subCat.setSubCategoryId((Integer) form.getCategoryIds().get(subCat.getSubCategoryId()));
					}

					// remove all Documents Information
					cat.setDocuments(new ArrayList<VKCDocument>());
				}

				/** 5. step: init documents with newId */
				Iterator iterDocuments = form.getImportDocuments().iterator();
				// Fifth pass: documents get new ids, their references are remapped, and file
				// contents go into the archive.
				while (iterDocuments.hasNext()) {
					VKCDocument doc = (VKCDocument) iterDocuments.next();
					// The old id is kept apart for the migration attribute added further down,
					// because the document's own id is replaced next.
					Integer newId = DBHelper.getNewId(conn, "Documents", "DocumentId");
					Integer alteDocumentId = doc.getDocumentId();

					form.getDocumentIds().put(doc.getDocumentId(), newId);
					doc.setDocumentId(newId);
					// delete Document-Format-Information
					doc.setAdditionalDocumentFormats(new ArrayList<>());

					// adapt lastAccessorId
					if (doc.getLastAccessorId() != null && form.getUserIds().containsKey(doc.getLastAccessorId()))
						doc.setLastAccessorId((Integer) form.getUserIds().get(doc.getLastAccessorId()));
					else {
						// Accessor and last changer follow the same rule as for categories: mapped
						// if imported, otherwise cleared along with their times.
						doc.setLastAccessorId(null);
						doc.setLastAccessed(null);
					}

					// adapt lastChangerId
					if (doc.getLastChangerId() != null && form.getUserIds().containsKey(doc.getLastChangerId()))
						doc.setLastChangerId((Integer) form.getUserIds().get(doc.getLastChangerId()));
					// otherwise lastChanger is reset to null
					else {
						doc.setLastChanged(null);
						doc.setLastChangerId(null);
					}

					// adapt published (creatorId)
					if (doc.getPublisherId() != null && form.getUserIds().containsKey(doc.getPublisherId())) {
						// adapt creator
						doc.setPublisherId((Integer) form.getUserIds().get(doc.getPublisherId()));
					} else {
						// fill creator, if null was
						doc.setPublished(new Date());
						// A publisher who was not imported is replaced by the importing user, and
						// the publish time is set to now.
						doc.setPublisherId(form.getUser().getUserId());
					}

					// adapt categoryId
					if (doc.getCategoryId() != null)
						doc.setCategoryId((Integer) form.getCategoryIds().get(doc.getCategoryId()));

					// handle File, archive
					String docTypeExtension = doc.getDocumentType().getExtension();
					// Only file documents have content to archive; their files were unpacked into
					// a directory per category.
					if (doc.isFile()) {
						String pfad = null;

						if (doc.getCategoryId() != null) {
							// With a category, the file path comes from the form for the
							// document's new category id.
							pfad = form.getPath(doc.getCategoryId());
						} else {
							VKCDynaAttribute attr = doc.getDynaAttribute("CategoryId");
							if (attr != null) {
								// Without one, a "CategoryId" attribute holding the old id is
								// mapped to the new category to find the path, and the attribute
								// is removed.
								pfad = form.getPath((Integer) form.getCategoryIds().get(new Integer(attr.getValue())));
								doc.getDynaAttributes().remove(attr);
							} else {
								System.out.println("Dokument " + doc.getName() + " konnte nicht gefunden werden");
							}
						}

						VKCDynaAttribute alteId = new VKCDynaAttribute();
						alteId.setName("Id before migration");
						alteId.setValue(alteDocumentId.toString());
						doc.addDynaAttribute(alteId);

						File tempFile = null;
						// The unpacked file name is the path-form name with "-Version-N" inserted
						// before the extension. For "report.pdf", version 3 and type extension
						// "pdf" it is "report-Version-3.pdf"; with extension "?" the name's own
						// extension is kept. "notes" becomes "notes-Version-3" and "a." becomes
						// "a.-Version-3".
						String fileName = form.docName2PathName(doc.getName());
						// extract fileName
						int i = fileName.lastIndexOf('.');
						if (i > -1) {
							if (fileName.endsWith(".")) {
								fileName = fileName + "-Version-" + doc.getVersionNo();
							} else {
								fileName = fileName.substring(0, i) + "-Version-" + doc.getVersionNo() + "."
										+ (docTypeExtension.equals("?") ? fileName.substring(i + 1, fileName.length()) : docTypeExtension);
							}
						} else {
							fileName = fileName + "-Version-" + doc.getVersionNo();
						}

						tempFile = new File(pfad, fileName);
						FileInputStream is = new FileInputStream(tempFile);
						// read the file and store it in the archive
						doc.setArchiveId(WebShare.archive.store(is));
						is.close();
						tempFile.delete();
					}

				}

				// go throught all Documents again and replace preDocId
				iterDocuments = form.getImportDocuments().iterator();
				// Predecessor links are rewritten only after all documents are mapped, because an
				// earlier version can come later in the set.
				while (iterDocuments.hasNext()) {
					VKCDocument doc = (VKCDocument) iterDocuments.next();
					// A predecessor that was not exported is cleared, so the document starts a new
					// version chain.
					if (doc.getPreDocId() != null && form.getDocumentIds().containsKey(doc.getPreDocId()))
						doc.setPreDocId((Integer) form.getDocumentIds().get(doc.getPreDocId()));
					// an older version left out of the export
					else
						doc.setPreDocId(null);
				}

				/** 6. step: rename rootCategory and save Categories, Documents and Groups */

				// Datum for Rename
				SimpleDateFormat sdf = new SimpleDateFormat("-yyyy-MM-dd-kk-mm-ss");
				// The pattern uses kk, so hours run from 1 to 24, and the leading dash separates
				// the time from "_migration_von".
				String dateString = sdf.format(new Date());
				// The root gets a time-stamped name so it cannot clash with an earlier import of
				// the same tree; its old name is kept as an attribute.
				String name = root.getName() + "_migration_von" + dateString;
				VKCDynaAttribute alterName = new VKCDynaAttribute();
				alterName.setName("Name before migration");
				alterName.setValue(root.getName());
				root.getDynaAttributes().add(alterName);
				root.setName(name);

				// Saving follows dependency order: groups, then users, then categories, then
				// documents, all on the same connection.
				if (form.getImportGroups() != null)
					VKCGroupSerializer.importGroup(form.getImportGroups(), conn);

				if (form.getImportUser() != null)
					VKCUserSerializer.importUser(form.getImportUser(), conn);

				ArrayList<VKCCategory> list = new ArrayList<VKCCategory>();
				// The form fills the list starting from the root; that list, not the import set,
				// decides which categories are saved.
				form.sortSet(root, list);
				if (list != null)
					VKCCategorySerializer.importCategory(list, conn);

				if (form.getImportDocuments() != null)
					VKCDocumentSerializer.importDocument(form.getImportDocuments(), conn);

				Integer id;
				// Category queries are keyed by old category id; only those whose key is positive
				// and in the category map are saved.
				Iterator iterQuery = form.getImportQueries().keySet().iterator();
				while (iterQuery.hasNext()) {
					id = (Integer) iterQuery.next();
					VKCSearchQuery query = (VKCSearchQuery) form.getImportQueries().get(id);
					// root Category
					if (id != null && id.intValue() > 0 && form.getCategoryIds().containsKey(id)) {

						// The selected category inside the query is mapped too; if it was not
						// exported, it falls back to the string "1".
						Integer selectedId = new Integer(query.getSelectedCategoryId());
						if (form.getCategoryIds().containsKey(selectedId)) {
							Integer selectedCategoryId = (Integer) form.getCategoryIds().get(selectedId);
							query.setSelectedCategoryId(selectedCategoryId.toString());
						} else
							query.setSelectedCategoryId(new Integer(1).toString());
						Integer newId = (Integer) form.getCategoryIds().get(id);
						VKCCategorySerializer.saveSearchQuery(query, newId, conn);
					}
				}

				iterQuery = form.getImportUserQueries().iterator();
				while (iterQuery.hasNext()) {
					VKCSearchQuery query = (VKCSearchQuery) iterQuery.next();
					// User queries are saved only for users in the user map, under the new user
					// id.
					if (form.getUserIds().containsKey(query.getUserId())) {
						query.setUserId((Integer) form.getUserIds().get(query.getUserId()));
						VKCUserRegSearchQuerySerializer.saveSearchQuery(query, query.getUserId(), conn);
					}
				}

				// The success message is set just before the commit; if the commit throws, the
				// catch below rolls back the whole import.
				request.setAttribute("succeeded", form.getResources().getMessage(form.getLocale(),
						"vkc.administration.systemmaintenance.import.importSucceded"));
				conn.commit();

			} catch (Exception e) {
				// Any failure in step 3 is logged and rolled back, and the tree view is asked to
				// refresh.
				VKCLogManager.errorLog(VKCCategorySerializer.class,"", e.getMessage(), e);
				DBHelper.rollBack(conn);
				TreeViewManager.getInstance().requestUpdate();
			} finally {
				// The unpacked directory is found by the root's original name, with XML entities
				// decoded and turned into a path name.
				if (rootName != null && !rootName.equals(""))
					FileUtils.deleteDirectory(new File(form.getArchiveDirectoryPath() + File.separator + form.docName2PathName(VKCStringUtils.decodeXmlEntities(rootName))));
				// The object file is deleted whether the import succeeded or not.
				if (form.getPathForObjects() != null)
					new File(form.getPathForObjects()).delete();
			}

			// The connection is closed after the commit or rollback, so the conversion work below
			// uses no shared transaction.
			DBHelper.close(conn);
			
			// do thumbnail handle
			Iterator iterDoc = form.getImportDocuments().iterator();
			while (iterDoc.hasNext()) {
				VKCDocument doc = (VKCDocument) iterDoc.next();
				
				// handle Thumbnail is required
				String convRespString = null;
				ConversionResponse response = null;
				if (doc.getDocumentType().isConvertible() && convRespString != null) {
					try {
						response = (ConversionResponse) ObjectCloner.toObject(convRespString);						
						if (response != null) {
							VKCDocumentFormatSerializer.saveAdditionalDocumentFormats(doc.getDocumentId(), response.getAdditionalDocFormats());
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					doc.setAdditionalDocumentFormats(response.getAdditionalDocFormats());
				}

				// call convert
				if (doc.getDocumentType().isConvertible() && convRespString == null) {
					// Convertible documents get a conversion status record with mail notification
					// off, keyed by the new document id, so formats are produced again after
					// import.
					ConversionStatus s = new ConversionStatus();
					s.setDocumentId(doc.getDocumentId());
					s.setSendmail(false);
					s.makePersistent();
				}
			}
		}
	}	
}
