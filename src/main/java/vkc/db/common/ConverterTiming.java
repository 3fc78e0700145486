package vkc.db.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.util.Calendar;

import vkc.db.helper.DBHelper;
import vkc.exception.DBException;

/**
 * Polling period and time frame of a converter, stored in table CONVERTERTIMING.
 *
 */
public class ConverterTiming extends PersistentObject {
	
	private long pollingPeriodMillis;
	private Calendar calendar = Calendar.getInstance();
	private Time timeFrameStart;
	private Time timeFrameEnd;
	
	public ConverterTiming() {
		super("CONVERTERTIMING", "ID");
	}
	
	/**
	 * Returns the pollingPeriodMillis.
	 * @return long
	 */
	public long getPollingPeriodMillis() {
		return pollingPeriodMillis;
	}


	/**
	 * Returns the timeFrameEnd.
	 * @return Time
	 */
	public Time getTimeFrameEnd() {
		return timeFrameEnd;
	}

	/**
	 * Returns the timeFrameStart.
	 * @return Time
	 */
	public Time getTimeFrameStart() {
		return timeFrameStart;
	}

	/**
	 * Sets the pollingPeriodMinutes. 
	 * @param pollingPeriodMinutes The pollingPeriodMinutes to set
	 */
	public void setPollingPeriodMinutes(long pollingPeriodMinutes) {
		this.pollingPeriodMillis = pollingPeriodMinutes * 60 * 1000;
	}

	/**
	 * Sets the timeFrameEnd.
	 * @param timeFrameEnd The timeFrameEnd to set
	 */
	public void setTimeFrameEnd(String timeFrameEnd) {
		this.timeFrameEnd = getTime(timeFrameEnd);
	}

	/**
	 * Sets the timeFrameStart.
	 * @param timeFrameStart The timeFrameStart to set
	 */
	public void setTimeFrameStart(String timeFrameStart) {
		this.timeFrameStart = getTime(timeFrameStart);
	}
	
	/**
	 * Returns if the current time lies within the defined timeframe. 
	 * @return boolean
	 */
	public boolean inTimeFrame() {
		int time = getSecondsOfDay(System.currentTimeMillis());
		int timeFrameStart = getSecondsOfDay(this.timeFrameStart.getTime()); 
		int timeFrameEnd = getSecondsOfDay(this.timeFrameEnd.getTime());
		
		
		if (timeFrameEnd < timeFrameStart) {
			int offset = timeFrameEnd + 1;
			 
			timeFrameEnd = 24 * 60 * 60 - 1; //23:59:59 h in s
			timeFrameStart -= offset;
			 
			time -= offset;
			if (time < 0 ) {
				time += 24 * 60 * 60;
			}
		 
		 }
		 
		if (time > timeFrameStart && time < timeFrameEnd) {

			return true; 
		}

		return false;
	}
	
	/**
	 * 
	 * @param time may be HH:MM or H:MM or H:M or HH:M
	 * @return java.sql.Time Object
	 */
	private Time getTime(String time) {
		String []hm = time.split(":");
		for (int i = 0; i < hm.length; i++) {
			if (hm[i].charAt(0) == '0' && hm[i].length() == 2 && (hm[i].charAt(1) != '0')) hm[i] = hm[i].substring(1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return new Time( calendar.getTimeInMillis() );
	}
	
	private int getSecondsOfDay(long timeInMillis) {
		calendar.setTimeInMillis(timeInMillis);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 +
			   calendar.get(Calendar.MINUTE) * 60 +
		       calendar.get(Calendar.SECOND);
	}
	
	public String toString() {
		return timeFrameStart + "-" + timeFrameEnd;
	}

	/**
	 * Initializes the object. 
	 * @param id Integer
	 * @param conn Connection
	 * @throws DBException
	 */
	public void initialize(Integer id, Connection conn) throws DBException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			pStmt = conn.prepareStatement("SELECT * FROM CONVERTERTIMING WHERE ID = ?");
			pStmt.setInt(1, id.intValue());
			rs = pStmt.executeQuery();

			if (rs.next()) {
				super.setId(id);
				this.setPollingPeriodMinutes(rs.getInt("POLLING_PERIOD_MINUTES"));
				this.setTimeFrameStart(rs.getString("TIME_FRAME_START"));
				this.setTimeFrameEnd(rs.getString("TIME_FRAME_END"));
			} else {
				throw new DBException("CONVERTERTIMING for id = " + id + " not found!");
			}
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			DBHelper.close(rs);
			DBHelper.close(pStmt);
		}
	}


}
