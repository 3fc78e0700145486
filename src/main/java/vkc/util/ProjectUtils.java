/*
 * Static helpers that turn ordinary categories into projects and project subfolders, list the
 * projects a user may read, and store, read and delete project messages kept per recipient. A
 * category is retyped by setting CATEGORYTYPE (1 for a project, 2 for a subfolder) and by
 * replacing its row in PROJECTS or PROJECTSUBFOLDERS. Methods that take a Connection neither
 * commit nor close it; methods without one open a connection from WebShare.database, commit their
 * writes on success, roll back on failure and close it. createProjectByTemplate chains these: it
 * copies a template, converts the copy, then reloads it as a VKCProject to store the steps.
 */
package vkc.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.struts.util.MessageResources;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCNoteSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.ProjectViewForm;
import vkc.procoba.project.entities.VKCProject;
import vkc.procoba.project.entities.VKCProjectMessage;
import vkc.procoba.project.entities.VKCProjectSubfolder;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.view.WebShare;
import vkc.view.bean.ProjectInfo;
import vkc.view.bean.UserInfo;

public class ProjectUtils {
	/**
	 * Only static members are offered, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private ProjectUtils() {
	}

	/**
	 * Copies the fields shared by every category onto target; the category id, parent id and ACL
	 * are not copied, so callers must set those themselves if they need them.
	 */
	private static final void copyCategoryProperties(VKCCategory source,
			VKCCategory target) {
		target.setAddAttributes(source.getAddAttributes());
		target.setAllowedDocumentTypes(source.getAllowedDocumentTypes());
		target.setCreated(source.getCreated());
		target.setCreatorId(source.getCreatorId());
		target.setDescription(source.getDescription());
		target.setKeywordsByString(source.getKeywordsAsString());
		target.setLastAccessed(source.getLastAccessed());
		target.setLastAccessorId(source.getLastAccessorId());
		target.setLastChanged(source.getLastChanged());
		target.setLastChangerId(source.getLastChangerId());
		target.setName(source.getName());
		target.setShowDescription(source.getShowDescription());
		target.setStatus(source.getStatus());
		target.setFlag(source.getFlag());
	}

	/**
	 * Builds an in-memory VKCProject only; unlike convertToProject(Integer, Connection) it writes
	 * nothing to the database.
	 */
	public static final VKCProject convertToProject(VKCCategory source) {
		VKCProject target = new VKCProject();
		copyCategoryProperties(source, target);
		return target;
	}

	public static final VKCProjectSubfolder convertToProjectSubfolder(
			VKCCategory source) {
		VKCProjectSubfolder target = new VKCProjectSubfolder();
		copyCategoryProperties(source, target);
		return target;
	}

	/**
	 * All steps use one connection and a single commit at the end, and any exception rolls back
	 * the whole sequence and is rethrown wrapped in DBException. It returns the id of the new
	 * project category.
	 */
	public static final Integer createProjectByTemplate(String name,
			String keywords, String description, List projectSteps,
			Integer targetCategoryId, Integer templateCategoryId, VKCAcl acl,
			VKCUser creator) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();

			VKCCategory targetCategory = VKCCategorySerializer
					.retrieveCategory(targetCategoryId, conn);

			VKCCategory projectCategory = WebShare.database.copyCategory(conn,
					targetCategory, templateCategoryId, name, true, creator);

			projectCategory.setName(name);
			projectCategory.setKeywordsByString(keywords);
			projectCategory.setDescription(description);
			projectCategory.setParentCategoryId(targetCategoryId);

			// The caller's ACL object is changed here: its id is set to null before it is
			// attached, while a null acl leaves whatever ACL the copied category already carries.
			if (acl != null) {
				acl.setAclId(null);
				projectCategory.setAcl(acl);
			}

			VKCCategorySerializer.saveCategory(projectCategory, conn);

			// The category must be saved before conversion so its row exists under this id; the
			// cast below relies on retrieveCategory returning a VKCProject for a row just retyped
			// to 1.
			convertToProject(projectCategory.getCategoryId(), conn);

			VKCProject project = (VKCProject) VKCCategorySerializer
					.retrieveCategory(projectCategory.getCategoryId(), conn);
			project.setProjectSteps(projectSteps);

			VKCCategorySerializer.saveCategory(project, conn);

			conn.commit();
			return project.getCategoryId();
		} catch (Exception e) {
			e.printStackTrace();
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}

	/**
	 * Marks the category as a project, replaces its PROJECTS row with one holding empty
	 * EXTERNALCONTACTS, then marks each recursive subcategory as a subfolder linked to this
	 * project. Each row is deleted before it is inserted, so calling this again leaves one row per
	 * category. The subcategory ids are read before any update, and the caller owns the
	 * transaction.
	 */
	public static final void convertToProject(Integer categoryId,
			Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		PreparedStatement pStmt2 = null;
		PreparedStatement pStmt3 = null;

		try {
			Set subcategoryIds = CategoryUtils.getAllSubCategoryIdsRecursiv(
					categoryId, conn);

			pStmt = conn
					.prepareStatement("UPDATE CATEGORIES SET CATEGORYTYPE = 1 WHERE CATEGORYID = ?");
			pStmt.setInt(1, categoryId.intValue());
			pStmt.execute();

			pStmt2 = conn
					.prepareStatement("DELETE FROM PROJECTS WHERE CATEGORYID = ?");
			pStmt2.setInt(1, categoryId.intValue());
			pStmt2.execute();

			pStmt3 = conn
					.prepareStatement("INSERT INTO PROJECTS ( EXTERNALCONTACTS, CATEGORYID ) values ( '', ? )");
			pStmt3.setInt(1, categoryId.intValue());
			pStmt3.execute();

			// These statements are closed before the variables are reused, because the finally
			// block only sees the second set.
			DBHelper.close(pStmt);
			DBHelper.close(pStmt2);
			DBHelper.close(pStmt3);

			pStmt = conn
					.prepareStatement("UPDATE CATEGORIES SET CATEGORYTYPE = 2 WHERE CATEGORYID = ?");
			pStmt2 = conn
					.prepareStatement("DELETE FROM PROJECTSUBFOLDERS WHERE CATEGORYID = ?");
			pStmt3 = conn
					.prepareStatement("INSERT INTO PROJECTSUBFOLDERS ( PROJECTID, CATEGORYID ) values ( ?, ? )");

			// The same three prepared statements are rebound for each subcategory; an empty set
			// leaves only the project row changed.
			for (Iterator iter = subcategoryIds.iterator(); iter.hasNext();) {
				Integer id = (Integer) iter.next();
				pStmt.setInt(1, id.intValue());
				pStmt.execute();

				pStmt2.setInt(1, id.intValue());
				pStmt2.execute();

				pStmt3.setInt(1, categoryId.intValue());
				pStmt3.setInt(2, id.intValue());
				pStmt3.execute();
			}
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(pStmt);
			DBHelper.close(pStmt2);
			DBHelper.close(pStmt3);
		}
	}

	/**
	 * Returns projects that sit directly under the projects root category from the system
	 * parameters, are of type 1 and are not flagged deleted, and keeps only those whose ACL grants
	 * the user 'r'. Projects nested deeper are not listed, and no match gives an empty list.
	 */
	public static final List getProjectInfos(VKCUser user) throws DBException {
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List infos = new ArrayList();

		try {
			conn = WebShare.database.getConnection();
			pStmt = conn
					.prepareStatement("SELECT name, categoryId, aclid, noteid, status, flag, creatorid, created from CATEGORIES WHERE CATEGORYTYPE = 1 AND flag <> ? AND parentCategoryId = ?");
			pStmt.setInt(1, VKCCategory.FLAG_DELETED);
			pStmt.setInt(2, VKCSysParameterSerializer
					.getProjectsRootCategoryId());
			rs = pStmt.executeQuery();

			while (rs.next()) {
				VKCAcl catAcl = VKCAclSerializer.retrieveAcl(new Integer(rs
						.getInt("aclId")), conn);

				if (PermissionManager.hasPermission(catAcl, user, 'r')) {
					ProjectInfo info = new ProjectInfo();
					info.setId(new Integer(rs.getInt("categoryId")));
					info.setName(rs.getString("name"));

					int noteId = rs.getInt("noteId");
					// getInt returns 0 for NULL, so wasNull is what tells a missing note apart
					// from note id 0.
					if (rs.wasNull()) {
						info.setDescription("");
					} else {
						info.setDescription(VKCNoteSerializer.retrieveNote(
								new Integer(noteId), conn));
					}
					info.setProjectstatus(new Integer(rs.getInt("status")));
					info.setProjectflag(new Integer(rs.getInt("flag")));

					UserInfo userInfo = VKCUserSerializer.retrieveUserInfo(
							new Integer(rs.getInt("creatorid")), conn);
					info.setCreator(userInfo.getFullName());
					info.setCreated(rs.getTimestamp("created").toString());

					infos.add(info);
				}
			}
			return infos;
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
	}

	/**
	 * Queues one message on the given connection for every user with read access except the
	 * publisher, without committing. For a project the project id is the category's own id, for a
	 * subfolder it is the id of its owning project. Any exception is only logged, so messages
	 * already saved stay on the connection.
	 */
	public static final void populateNewDocumentPublishedMessages(
			VKCCategory category, VKCDocument doc, Connection conn) {
		try {
			if (category.isProjectCategory() || category.isProjectSubfolder()) {
				Set userIds = CategoryUtils.getUserIdsWithReadAccess(category,
						conn);
				Integer projectId = category.isProjectCategory() ? ((VKCProject) category)
						.getCategoryId()
						: ((VKCProjectSubfolder) category).getProjectId();
				Integer publisherId = doc.getPublisherId();
				VKCUser publisher = VKCUserSerializer
						.retrieveUser(publisherId);
				// Joins first and last name with a space, e.g. "Ann" and "Lee" give "Ann Lee";
				// String.valueOf turns a null first name into the text "null".
				String publisherName = new StringBuilder(String.valueOf(publisher
						.getFirstname())).append(" ").append(
						publisher.getLastname()).toString();

				for (Iterator iter = userIds.iterator(); iter.hasNext();) {
					Integer recepientId = (Integer) iter.next();
					VKCUser recepient = VKCUserSerializer
							.retrieveUser(recepientId);

					// Recipients without a user record and the publisher are skipped.
					if (recepient != null
							&& recepient.getUserId().intValue() != publisherId
									.intValue()) {
						VKCProjectMessage msg = new VKCProjectMessage();
						msg.setProjectId(projectId);
						msg.setCreationDate(new Date());
						// A null creator is stored as NULL in CREATORID by saveProjectMessage.
						msg.setCreatorId(null);
						msg.setRecepientId(recepientId);

						Locale locale = recepient.getLanguage().getLocale();
						MessageResources res = MessageResources
								.getMessageResources("vkc.resources.application");

						// Link and file texts take the document name and the publisher; a note
						// text takes only the publisher. A document that is none of the three gets
						// no text set.
						if (doc.isLink()) {
							msg.setText(res.getMessage(locale,
									"project.message.new.link", new String[] {
											doc.getName(), publisherName }));
						} else if (doc.isNote()) {
							msg.setText(res.getMessage(locale,
									"project.message.new.note", publisherName));
						} else if (doc.isFile()) {
							msg.setText(res.getMessage(locale,
									"project.message.new.document",
									new String[] { doc.getName(),
											publisherName }));
						}
						// For project 5, subfolder 12 and document 40 this gives
						// "/projectView.do?projectId=5&subfolderId=12&viewMode=" followed by
						// VIEW_MODE_FOLDER and "&anchor=doc40".
						msg.setLink(new StringBuilder("/projectView.do?projectId=")
								.append(projectId).append("&subfolderId=")
								.append(category.getCategoryId()).append(
										"&viewMode=").append(
										ProjectViewForm.VIEW_MODE_FOLDER)
										.append("&anchor=doc").append(
												doc.getDocumentId()).toString());
						msg
								.setLinkKey("project.message.link.document.category");
						saveProjectMessage(msg, conn);
					}
				}
			}
		} catch (Exception e) {
			VKCLogManager.errorLog(ProjectUtils.class, "", e.getMessage(), e);
		}
	}

	/**
	 * Opens its own connection only to read, so there is nothing to commit.
	 */
	public static final List retrieveProjectMessages(Integer projectId,
			Integer userId) throws DBException {
		Connection conn = null;

		try {
			conn = WebShare.database.getConnection();
			return retrieveProjectMessages(projectId, userId, conn);
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}

	/**
	 * Null or non-positive ids return an empty list without querying. A NULL recipient stays null,
	 * but a NULL CREATORID comes back as 0 because no wasNull check follows that getInt.
	 * SQLException is passed through unwrapped, and the connection is left open.
	 */
	public static List retrieveProjectMessages(Integer projectId,
			Integer userId, Connection conn) throws SQLException {
		List messages = new ArrayList();

		if (projectId == null || projectId.intValue() <= 0 || userId == null
				|| userId.intValue() <= 0) {
			return messages;
		} else {
			PreparedStatement pStmt = null;
			ResultSet rs = null;

			try {
				pStmt = conn
						.prepareStatement("SELECT * FROM PROJECTMESSAGES WHERE PROJECTID = ? AND RECEPIENTID = ?");
				pStmt.setInt(1, projectId.intValue());
				pStmt.setInt(2, userId.intValue());
				rs = pStmt.executeQuery();

				while (rs.next()) {
					VKCProjectMessage m = new VKCProjectMessage();
					m.setMessageId(new Integer(rs.getInt("messageId")));
					m.setProjectId(new Integer(rs.getInt("projectId")));
					m.setText(rs.getString("messageText"));
					m.setLink(rs.getString("link"));
					m.setLinkKey(rs.getString("linkKey"));
					m.setCreatorId(new Integer(rs.getInt("creatorId")));
					m.setCreationDate(rs.getTimestamp("created"));

					int recepientId = rs.getInt("recepientId");
					if (rs.wasNull()) {
						m.setRecepientId(null);
					} else {
						m.setRecepientId(new Integer(recepientId));
					}

					messages.add(m);
				}
			} finally {
				DBHelper.close(rs);
				DBHelper.close(pStmt);
			}
		}
		return messages;
	}

	public static final void saveProjectMessage(VKCProjectMessage msg)
			throws DBException {
		Connection conn = null;

		try {
			conn = WebShare.database.getConnection();
			saveProjectMessage(msg, conn);
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}

	/**
	 * Saving replaces rather than updates: a row with the message's current id is deleted and the
	 * message gets a fresh id from DBHelper.getNewId, which is written back into msg. Project id,
	 * recipient id and creation date must be set, since a null one throws and is wrapped in
	 * DBException. Nothing is committed.
	 */
	public static final void saveProjectMessage(VKCProjectMessage msg,
			Connection conn) throws DBException {
		PreparedStatement pStmt = null;

		try {
			if (msg.getMessageId() != null) {
				DBHelper.deleteEntry(conn, "PROJECTMESSAGES", "MESSAGEID", msg
						.getMessageId());
			}
			msg.setMessageId(DBHelper.getNewId(conn, "PROJECTMESSAGES",
					"MESSAGEID"));

			String sqlStatement = "INSERT INTO PROJECTMESSAGES ( MESSAGEID, PROJECTID, RECEPIENTID, MESSAGETEXT, LINK, LINKKEY, CREATED, CREATORID ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )";
			pStmt = conn.prepareStatement(sqlStatement);
			pStmt.setInt(1, msg.getMessageId().intValue());
			pStmt.setInt(2, msg.getProjectId().intValue());
			pStmt.setInt(3, msg.getRecepientId().intValue());
			pStmt.setString(4, msg.getText());

			// An empty link or link key is stored as NULL, just like a null one.
			if (msg.getLink() == null || msg.getLink().length() == 0) {
				pStmt.setNull(5, Types.VARCHAR);
			} else {
				pStmt.setString(5, msg.getLink());
			}

			if (msg.getLinkKey() == null || msg.getLinkKey().length() == 0) {
				pStmt.setNull(6, Types.VARCHAR);
			} else {
				pStmt.setString(6, msg.getLinkKey());
			}
			pStmt.setTimestamp(7, new Timestamp(msg.getCreationDate()
					.getTime()));

			if (msg.getCreatorId() == null) {
				pStmt.setNull(8, Types.INTEGER);
			} else {
				pStmt.setInt(8, msg.getCreatorId().intValue());
			}
			pStmt.execute();
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(pStmt);
		}
	}

	/**
	 * Null or non-positive ids return without touching the database; otherwise the row is deleted
	 * and committed on a connection of its own.
	 */
	public static final void deleteProjectMessage(Integer id) throws DBException {
		if (id == null || id.intValue() <= 0) {
			return;
		}
		Connection conn = null;
		PreparedStatement pStmt = null;

		try {
			conn = WebShare.database.getConnection();
			pStmt = conn
					.prepareStatement("DELETE FROM PROJECTMESSAGES WHERE MESSAGEID = ?");
			pStmt.setInt(1, id.intValue());
			pStmt.execute();
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
	}

	/**
	 * Only the ids returned by getAllSubCategoryIdsRecursiv are changed; categoryId itself gets no
	 * statement here. Each one is set to type 2, loses any PROJECTS row, which demotes a nested
	 * project, and has its PROJECTSUBFOLDERS row replaced with one pointing at projectId. The
	 * caller owns the transaction.
	 */
	public static void convertToProjectSubfolder(Integer categoryId,
			Integer projectId, Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		PreparedStatement pStmt1 = null;
		PreparedStatement pStmt2 = null;
		PreparedStatement pStmt3 = null;

		try {
			Set subcategoryIds = CategoryUtils.getAllSubCategoryIdsRecursiv(
					categoryId, conn);

			pStmt = conn
					.prepareStatement("UPDATE CATEGORIES SET CATEGORYTYPE = 2 WHERE CATEGORYID = ?");
			pStmt1 = conn
					.prepareStatement("DELETE FROM PROJECTS WHERE CATEGORYID = ?");
			pStmt2 = conn
					.prepareStatement("DELETE FROM PROJECTSUBFOLDERS WHERE CATEGORYID = ?");
			pStmt3 = conn
					.prepareStatement("INSERT INTO PROJECTSUBFOLDERS ( PROJECTID, CATEGORYID ) values ( ?, ? )");

			for (Iterator iter = subcategoryIds.iterator(); iter.hasNext();) {

				Integer id = (Integer) iter.next();
				pStmt.setInt(1, id.intValue());
				pStmt.execute();

				pStmt1.setInt(1, id.intValue());
				pStmt1.execute();

				pStmt2.setInt(1, id.intValue());
				pStmt2.execute();

				pStmt3.setInt(1, projectId.intValue());
				pStmt3.setInt(2, id.intValue());
				pStmt3.execute();
			}
		} catch (Exception ex) {
			throw new DBException(ex);
		} finally {
			DBHelper.close(pStmt);
			DBHelper.close(pStmt1);
			DBHelper.close(pStmt2);
			DBHelper.close(pStmt3);
		}
	}
}
