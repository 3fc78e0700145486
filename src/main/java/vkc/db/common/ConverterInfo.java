package vkc.db.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import vkc.db.PersistenceManager;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.VKCStringUtils;

/**
 * This class stores information about the converter server.
 *
 */
public class ConverterInfo extends ServerInfo {

	private int jobsInExecution = 0;
	private int maxReiterations = 1;
	private ConverterTiming timing = new ConverterTiming();
	private Integer timingId = new Integer(0);

	private String documentTypes;

	public ConverterInfo() {
		super("CONVERTER");
	}

	/**
	 * Returns the documenttypes that can be converted by this converter in
	 * lower case.
	 * 
	 * @return String
	 */
	public String getDocumentTypes() {
		return documentTypes.toLowerCase();
	}

	/**
	 * Returns the document types, looked up by the file extensions that the
	 * converter will handle.
	 * 
	 * @return Collection
	 */
	public Collection getDocumentTypesAsList() {
		Collection dTypes = new ArrayList();
		Collection exts =
			VKCStringUtils.stringToVector(documentTypes, ";");
		Iterator iter = exts.iterator();
		while (iter.hasNext()) {
			String ext = (String) iter.next();
			dTypes.add(VKCDocumentTypeSerializer.getDocumentTypeByExtension(ext.trim().toUpperCase()));
		}

		return dTypes;
	}

	/**
	 * Returns the number of jobs that are currently in execution on the server.
	 * 
	 * @return int
	 */
	public int getJobsInExecution() {
		return this.jobsInExecution;
	}

	/**
	 * Returns how often this converter should try to convert a document before
	 * the document state in VKC is marked as failed.
	 * 
	 * @return int
	 */
	public int getMaxReiterations() {
		return maxReiterations;
	}

	/**
	 * Sets the documenttypes this converter will be responsible for.
	 * 
	 * @param types String
	 */
	public void setDocumentTypes(String types) {
		documentTypes = types;
	}

	/**
	 * Sets the reiterations for this converter server.
	 * 
	 * @param count int
	 */
	public void setMaxReiterations(int count) {
		maxReiterations = count;
	}

	/**
	 * Increments the job count in a non-persistent way.
	 * 
	 * @param jobCount int
	 */
	public void incJobsCount(int jobCount) {
		//increment jobCount
		jobsInExecution += jobCount;
	}

	/**
	 * @return timing
	 */
	public ConverterTiming getTiming() throws DBException {
		timing.associateWithDbUrl(getAssocDbUrl());
		timing.initialize(this.timingId);
		return timing;
	}

	public void makeJobsCountPersistent() throws DBException {
		//Update jobs count in database
		String ownDbUrl = getAssocDbUrl();
		Iterator it = pm.getDbUrls().iterator();
		while (it.hasNext()) {
			String assocDbUrl = (String) it.next();
			associateWithDbUrl(assocDbUrl);
			super.makePersistent(this.getTable(), "JOBS_IN_EXECUTION", new Integer(jobsInExecution), "ID", getId());
		}
		associateWithDbUrl(ownDbUrl);

	}

	public void makeJobsCountPersistent(Connection conn) throws DBException {
		//Update jobs count in database
		super.makePersistent(conn, getTable(), "JOBS_IN_EXECUTION", new Integer(jobsInExecution), "ID", getId());
	}

	/**
	 * Inserts a new ConverterInfo object into the database.
	 * @param props Properties
	 * @throws DBException
	 */
	public static final void register(Properties props, String dbUrl) throws DBException {
		PersistenceManager pm = PersistenceManager.getInstance();

		Connection conn = pm.getConnection(dbUrl);
		PreparedStatement pStmt = null;

		try {
			int converterId = Integer.parseInt(props.getProperty("vkc.converter.id"));
			boolean exists = DBHelper.existsEntry(conn, "CONVERTER", "ID", new Integer(converterId));

			if (exists) {
				pStmt =
					conn.prepareStatement(
						"UPDATE CONVERTER SET HOSTNAME = ?, PORT = ?, STATUS = ?, DOCUMENTTYPES = ?, LOADFACTOR = ?, JOBS_IN_EXECUTION = 0, MAX_REITERATIONS = ? WHERE ID = ?");
			} else {
				pStmt =
					conn.prepareStatement(
						"INSERT INTO CONVERTER ( HOSTNAME, PORT, STATUS, DOCUMENTTYPES, LOADFACTOR, MAX_REITERATIONS, ID ) VALUES ( ?, ?, ?, ?, ?, ?, ? )");
			}

			pStmt.setString(1, props.getProperty("vkc.converter.hostname"));
			pStmt.setInt(2, Integer.parseInt(props.getProperty("vkc.converter.port")));
			pStmt.setString(3, "down");
			pStmt.setString(4, props.getProperty("vkc.converter.doctypes").toLowerCase());
			pStmt.setInt(5, Integer.parseInt(props.getProperty("vkc.converter.loadfactor", "1")));
			pStmt.setInt(6, Integer.parseInt(props.getProperty("vkc.converter.reiterations", "3")));
			pStmt.setInt(7, converterId);

			pStmt.execute();

			conn.commit();
		} catch (Exception e) {
			VKCLogManager.errorLog(ConverterInfo.class, "", e.getMessage(), e);
			DBHelper.rollBack(conn);
			throw new DBException(e);
		} finally {
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
	}

	/**
	 * Initializes this object.
	 * @param id Integer
	 * @param conn Connection
	 * @throws DBException
	 */
	public void initialize(Integer id, Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			pStmt = conn.prepareStatement("SELECT * FROM CONVERTER WHERE ID = ?");
			pStmt.setInt(1, id.intValue());
			rs = pStmt.executeQuery();

			if (rs.next()) {
				super.setId(id);
				super.setHostname(rs.getString("hostname"));
				super.setPort(rs.getInt("port"));
				this.setDocumentTypes(rs.getString("documenttypes"));
				this.setStatus(rs.getString("STATUS"));
				super.setLoadFactor(rs.getInt("LOADFACTOR"));
				this.jobsInExecution = rs.getInt("JOBS_IN_EXECUTION");
				this.maxReiterations = rs.getInt("MAX_REITERATIONS");
				this.timingId = new Integer(rs.getInt("TIMINGID"));
			} else {
				throw new DBException("CONVERTERINFO for id = " + id + " not found!");
			}
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}

	/**
	 * Returns a list of ConverterInfo objects, one for each registered server,
	 * after checking and updating each server's status.
	 * 
	 * @return List
	 * @throws DBException
	 */
	public static final List getAllRegisteredServers() throws DBException {
		PersistenceManager pm = PersistenceManager.getInstance();

		Connection conn = pm.getConnection();
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List serverConfigurations = new ArrayList();

		try {
			pStmt = conn.prepareStatement("SELECT ID FROM CONVERTER");
			rs = pStmt.executeQuery();

			while (rs.next()) {
				ConverterInfo c = new ConverterInfo();
				c.initialize(new Integer(rs.getInt("ID")), conn);
				c.checkAndUpdateStatus();
				serverConfigurations.add(c);
			}

			return serverConfigurations;
		} catch (Exception e) {
			VKCLogManager.errorLog(ConverterInfo.class, "", e.getMessage(), e);
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
	}

	/**
	 * Returns the most underworked 'up'-status ConverterServer for a given
	 * DocType Id.
	 * 
	 * @param docTypeId int
	 * @return ConverterInfo object or null
	 * @throws DBException
	 */
	public static final ConverterInfo getMostUnderWorkedServer(int docTypeId) throws DBException {
		PersistenceManager pm = PersistenceManager.getInstance();

		Connection conn = pm.getConnection();
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {
			pStmt = conn.prepareStatement("SELECT EXTENSION FROM DOCUMENTTYPES WHERE DOCTYPEID = ?");
			pStmt.setInt(1, docTypeId);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				return getMostUnderWorkedServer(rs.getString("EXTENSION"), conn);
			} else {
				return null;
			}

		} catch (Exception e) {
			VKCLogManager.errorLog(ConverterInfo.class, "", e.getMessage(), e);
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
			DBHelper.close(conn);
		}
	}

	private static final ConverterInfo getMostUnderWorkedServer(String docType, Connection conn)
		throws DBException {

		PreparedStatement pStmt = null;
		ResultSet rs = null;

		ConverterInfo s = null;
		try {

			pStmt =
				conn.prepareStatement(
					"SELECT * FROM CONVERTER WHERE STATUS = ? AND DOCUMENTTYPES LIKE ? ORDER BY JOBS_IN_EXECUTION ASC, LOADFACTOR DESC");
			pStmt.setString(1, "up");
			pStmt.setString(2, "%" + docType.toLowerCase() + "%");

			rs = pStmt.executeQuery();

			while (rs.next()) {
				if (!handlesDocType(rs.getString("DOCUMENTTYPES"), docType)) {
					continue;
				}
				s = new ConverterInfo();
				s.setId(new Integer(rs.getInt("ID")));
				s.setHostname(rs.getString("HOSTNAME"));
				s.setLoadFactor(rs.getInt("LOADFACTOR"));
				s.setPort(rs.getInt("PORT"));
				s.setStatus(rs.getString("STATUS"));
				s.setDocumentTypes(rs.getString("DOCUMENTTYPES"));
				s.jobsInExecution = rs.getInt("JOBS_IN_EXECUTION");
				s.setStatus(rs.getString("STATUS"));
				s.maxReiterations = rs.getInt("MAX_REITERATIONS");
				s.timingId = new Integer(rs.getInt("TIMINGID"));
				break;
			}

			return s;
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}

	}

	static boolean handlesDocType(String types, String docType) {
		if (types == null) {
			return false;
		}
		Iterator iter = VKCStringUtils.stringToVector(types, ";").iterator();
		while (iter.hasNext()) {
			if (((String) iter.next()).trim().equalsIgnoreCase(docType.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns String "Converter Server"
	 * 
	 * @return String
	 */
	public String getName() {
		return "Converter Server";
	}

	/**
	 * @see vkc.db.common.ServerInfo#getJobsCount()
	 */
	public int getJobsCount() {
		return getJobsInExecution();
	}

	/**
	 * Sets the jobsInExecution
	 * @param jobsInExecution The jobsInExecution to set
	 */
	public void setJobsInExecution(int jobsInExecution) {
		this.jobsInExecution = jobsInExecution;
	}

}
