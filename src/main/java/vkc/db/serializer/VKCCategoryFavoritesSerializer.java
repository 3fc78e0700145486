package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import vkc.db.entities.VKCUserCatFavorite;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

public class VKCCategoryFavoritesSerializer {
	
	// ||
	// retrieve users favorite categories
	// ||
	public static final ArrayList retrieveCategoryFavorites ( Integer userId ) throws DBException {
		if (userId == null) { return null; }
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			return retrieveCategoryFavorites(userId, conn);
		} catch(Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// util method to retrieve users favorite categories
	// ||
	public static final ArrayList retrieveCategoryFavorites ( Integer userId, Connection conn ) throws DBException {
		if (userId == null || userId.intValue() <= 0) {
			return null;
		}
		else {
			PreparedStatement pStmt = null;
			ResultSet rs = null;
			ArrayList favoritesList = new ArrayList();
			try {
				pStmt = conn.prepareStatement("SELECT userId, categoryId, created FROM userCatFavorites WHERE userid = ? ORDER BY created DESC");
				pStmt.setInt(1, userId.intValue());
				rs = pStmt.executeQuery();
				while (rs.next()) {
					VKCUserCatFavorite ucf = new VKCUserCatFavorite();
					ucf.setUserId(new Integer(rs.getInt("userId")));
					ucf.setCategoryId(new Integer(rs.getInt("categoryId")));
					ucf.setCreated(rs.getTimestamp("created"));
					favoritesList.add(ucf);
				}
				return favoritesList;
			} catch (Exception e) {
				// || rethrow exception
				throw new DBException(e);
			} finally {
				DBHelper.close(rs);
				DBHelper.close(pStmt);
			}
		}
	}
	
	// ||
	// deletes a list of catecory favorites for a user
	// ||
	public static final void deleteCategoryFavorites ( Integer userId, ArrayList cats ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			deleteCategoryFavorites(userId, cats, conn);
			conn.commit();
		} catch(Exception e) {
			// || rethrow exception
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// util method to delete categories from users favorite category list
	// ||
	public static final void deleteCategoryFavorites ( Integer userId, ArrayList cats, Connection conn ) throws DBException {
		// sort out nonsense request
		if ((userId == null || userId.intValue() <= 0) && (cats == null || cats.isEmpty())) {
			return;
		}
		// perform operation
		else {
			PreparedStatement pStmt = null;
			try {
				// || delete the given categories for a certain user, or for all users
				if (cats != null && !cats.isEmpty()) {
					if (userId != null && userId.intValue() > 0) {
						pStmt = conn.prepareStatement("DELETE FROM usercatfavorites WHERE userid = ? AND categoryid = ?");
						for (int i=0; i < cats.size(); i++) {
							Integer categoryId = (Integer)cats.get(i);
							pStmt.setInt(1, userId.intValue());
							pStmt.setInt(2, categoryId.intValue());
							pStmt.execute();
						}
					} else {
						pStmt = conn.prepareStatement("DELETE FROM usercatfavorites WHERE categoryid = ?");
						for (int i=0; i < cats.size(); i++) {
							Integer categoryId = (Integer)cats.get(i);
							pStmt.setInt(1, categoryId.intValue());
							pStmt.execute();
						}
					}
				}
				// || no categories given: delete all favorites of the user
				else {
					pStmt = conn.prepareStatement("DELETE FROM usercatfavorites WHERE userid = ?");
					pStmt.setInt(1, userId.intValue());
					pStmt.execute();
				}
			} catch (Exception e) {
				// || rethrow exception
				throw new DBException(e);
			} finally {
				DBHelper.close(pStmt);
			}
		}
	}
	
	// ||
	// delete a single entry from a users category favorite list
	// ||
	public static final void deleteCategoryFavorite ( Integer userId, Integer categoryId ) throws DBException {
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			deleteCategoryFavorite(userId, categoryId, conn);
			conn.commit();
		} catch(Exception e) {
			// || rethrow exception
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// util method to delete a single entry from a users category favorite list
	// ||
	public static final void deleteCategoryFavorite ( Integer userId, Integer categoryId, Connection conn) throws DBException {
		if ((userId == null || userId.intValue() <= 0) && (categoryId == null || categoryId.intValue() <= 0) ) {
			return;
		}
		else {
			PreparedStatement pStmt = null;
			try {
				if (userId != null && categoryId == null) {
					// || delete all entries for a certain user
					pStmt = conn.prepareStatement("DELETE FROM usercatfavorites WHERE userid = ?");
					pStmt.setInt(1, userId.intValue());
					pStmt.execute();
				}
				else if (userId == null && categoryId != null) {
					// || delete all entries of a specified category for all users
					pStmt = conn.prepareStatement("DELETE FROM usercatfavorites WHERE categoryId = ?");
					pStmt.setInt(1, categoryId.intValue());
					pStmt.execute();
				}
				else if (userId != null && categoryId != null) {
					// || delete only entry of a certain category defined for a certain user
					pStmt = conn.prepareStatement("DELETE FROM usercatfavorites WHERE categoryId = ? AND userId = ?");
					pStmt.setInt(1, categoryId.intValue());
					pStmt.setInt(2, userId.intValue());
					pStmt.execute();
				}
			} catch (Exception e) {
				// || rethrow exception
				throw new DBException(e);
			} finally {
				DBHelper.close(pStmt);
			}
		}
	} // end deleteCategoryFavorite
	
	// ||
	// adds a category favorite for a certain user
	// ||
	public static final void addCategoryFavorites ( Integer userId, Integer categoryId ) throws DBException {
		// sort out nonsense request
		if (userId == null) {
			return;
		}
		Connection conn = null;
		try {
			conn = WebShare.database.getConnection();
			addCategoryFavorites(userId, categoryId, conn);
			conn.commit();
		} catch (Exception e) {
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(conn);
		}
	}
	
	// ||
	// adds a category favorite for a certain user
	// ||
	public static final void addCategoryFavorites ( Integer userId, Integer categoryId, Connection conn ) throws DBException {
		// sort out nonsense request
		if (userId == null || userId.intValue() <= 0 || categoryId == null || categoryId.intValue() <= 0) {
			return;
		}
		PreparedStatement pStmt2 = null;
		PreparedStatement pStmt3 = null;
		try {
			// || make sure entry doesn't already exists
			pStmt2 = conn.prepareStatement("DELETE FROM usercatfavorites WHERE userid = ? AND categoryid = ?");
			pStmt2.setInt(1, userId.intValue());
			pStmt2.setInt(2, categoryId.intValue());
			pStmt2.execute();
			// || insert new entry for a certain user
			pStmt3 = conn.prepareStatement("INSERT INTO usercatfavorites ( userId, categoryId, created ) VALUES ( ?, ?, ? )");
			pStmt3.setInt(1, userId.intValue());
			pStmt3.setInt(2, categoryId.intValue());
			pStmt3.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			pStmt3.execute();
		} catch (Exception e) {
			// || rethrow exception
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt2);
			DBHelper.close(pStmt3);
		}
	} // end addCategoryFavorites
} // end Class
