package vkc.db.serializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import vkc.db.entities.VKC404;
import vkc.db.helper.DBHelper;
import vkc.exception.DBException;
import vkc.view.WebShare;

/***************************************************************************
 * Serializer for VKC404 entities available in db. A VKC404 object represents
 * the uptime or downtime of the server. In this way it is documented how many
 * times and when end users encountered real downtimes.
 * 
 * The serializer provides functions to retrive all available entries in db or
 * to store a new vkc availability object.
 **************************************************************************/
public class VKC404Serializer {

	/**
	 * Saves the current vkc uptime id. This id needs to be set when the
	 * setServerIsDown methos is called.
	 */
	private static Integer currentVkc404Id = new Integer( 0 );

	/***************************************************************************
	 * Private constructor to avoid instantiations.
	 **************************************************************************/
	private VKC404Serializer() {
		;
	}

	/***************************************************************************
	 * @return a list of all stored availability entities.
	 * @throws DBException
	 **************************************************************************/
	public final static List retrieveAvailabilities() throws DBException {
		Connection conn = null;

		try {
			conn = WebShare.database.getConnection();
			return VKC404Serializer.retrieveAvailabilities( conn );

		} catch (Exception e) {

			throw new DBException(e);

		} finally {

			DBHelper.close(conn);
		}
	}

	/***************************************************************************
	 * @param conn -
	 *            a db connection
	 * @return a list of all stored availability entities.
	 * @throws DBException
	 **************************************************************************/
	public static final List retrieveAvailabilities(Connection conn)
			throws DBException {

		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {
			pStmt = conn
					.prepareStatement("SELECT * FROM vkc_avails ORDER BY uptime DESC");
			rs = pStmt.executeQuery();
			ArrayList allEntries = new ArrayList();

			while (rs.next()) {
				VKC404 vkc404 = new VKC404();
				vkc404.setVkc404Id(new Integer(rs.getInt("vkc404Id")));
				vkc404.setUptime(rs.getTimestamp("uptime"));
				vkc404.setUptimeDescription(rs.getString("uptime_descr"));
				vkc404.setDowntime(rs.getTimestamp("downtime"));
				vkc404.setDowntimeDescription(rs.getString("downtime_descr"));
				allEntries.add(vkc404);
			}

			return allEntries;

		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}

	/***************************************************************************
	 * Saves a new availaibilty entity with no further description.
	 * 
	 * @throws DBException
	 **************************************************************************/
	public static final void setServerIsUp() throws DBException {

		VKC404Serializer.setServerIsUp(null);
	}

	/***************************************************************************
	 * Saves a new availaibilty entity with the given further description.
	 * 
	 * @param comment
	 *            an further comment to this entity
	 * @throws DBException
	 **************************************************************************/
	public static final void setServerIsUp(String comment) throws DBException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		String reason = "("
				+ WebShare.getProperties().getProperty("vkc.version") + ") ";

		if (comment != null) {
			reason += comment;
		}

		try {
			conn = WebShare.database.getConnection();
			pStmt = conn
					.prepareStatement("INSERT INTO vkc_avails ( vkc404Id, uptime, uptime_descr ) VALUES ( ?, ?, ? )");
			currentVkc404Id = DBHelper.getNewId(conn, "VKC_AVAILS", "vkc404Id");
			pStmt.setInt(1, currentVkc404Id.intValue());
			pStmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			pStmt.setString(3, reason);
			pStmt.execute();
			conn.commit();

		} catch (Exception e) {

			throw new DBException(e);

		} finally {

			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
	}

	/***************************************************************************
	 * Assigns a downtime and no further description to the current uptime
	 * object. Attention: An uptime object must have been set before this method
	 * can be called!
	 * 
	 * @throws DBException
	 **************************************************************************/
	public static final void setServerIsDown() throws DBException {

		VKC404Serializer.setServerIsDown(null);
	}

	/***************************************************************************
	 * Assigns a downtime to the current uptime object with the given further
	 * description Attention: An uptime object must have been set before this
	 * method can be called!
	 * 
	 * @param comment
	 *            an further comment to this entity
	 * @throws DBException
	 **************************************************************************/
	public static final void setServerIsDown(String comment) throws DBException {

		Connection conn = null;
		PreparedStatement pStmt = null;
		String reason = "("
				+ WebShare.getProperties().getProperty("vkc.version") + ") ";

		if (comment != null) {
			reason += comment;
		}

		try {
			conn = WebShare.database.getConnection();
			// add downtime to correct availability object:
			pStmt = conn
					.prepareStatement("UPDATE vkc_avails SET downtime = ?, downtime_descr = ? WHERE vkc404Id = ?");
			pStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pStmt.setString(2, reason);
			pStmt.setInt(3, currentVkc404Id.intValue());
			pStmt.execute();
			conn.commit();

		} catch (Exception e) {

			throw new DBException(e);

		} finally {

			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
	}

}
