package vkc.db.common;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.Iterator;

import vkc.exception.DBException;

/**
 * This class stores information about the server.
 *
 */
public abstract class ServerInfo extends PersistentObject {
	
	private int loadFactor = 1;
	private int maxJobsCount = 1;
	private int port = -1;
	
	private String hostname;
	private String status = "down";
	
	private StringBuffer buffer = new StringBuffer(64);
	
	public ServerInfo(String table) {
		super(table, "ID");
	}

	/**
	 * Returns the hostname of the server.
	 * @return String
	 */
	public String getHostname() {
		return hostname;
	}
	
	/**
	 * Returns a factor indicating the relative server performance
	 * and capacity for performing jobs.
	 * 
	 * @return int
	 */
	public int getLoadFactor() {
		return this.loadFactor;
	}
	
	/**
	 * Returns the port, where the server is listening.
	 * 
	 * @return int
	 */
	public int getPort() {
		return this.port;		
	}
	
	/**
	 * Tries to connect to the server and if successful sets
	 * the service status to 'up', otherwise sets the server
	 * status to 'down'. 
	 */
	public void checkAndUpdateStatus() throws DBException {
		boolean connected = false;
		Socket s;
		try {
			s = openSocket(5000);
			connected=true;
			s.close();
			if (!status.equals("up")) {
				this.status = "up";
				makeStatusPersistent();
			}
		} catch (UnknownHostException e) {
			connected = false;
		} catch (IOException e) {
			connected = false;
		}
		
		if (!connected && !status.equals("down")) {
			this.status = "down";
			makeStatusPersistent();
		}
	}
	
	/**
	 * Returns the server's status. 
	 * @return String
	 */
	public String getStatus() {
		return this.status;
	}
	
	/**
	 * Sets the service's hostname. 
	 * @param hostname
	 */
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	
	/**
	 * Sets the server's loadFactor.
	 * @param loadFactor int
	 */
	public void setLoadFactor(int loadFactor) {
		this.loadFactor = loadFactor;
	}
	
	/**
	 * Sets the service's port.
	 * @param port int
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * Sets the service status. 
	 * @param status
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	
	public Socket openSocket(int timeout) throws UnknownHostException, IOException {
		Socket s = new Socket();
		s.connect( new InetSocketAddress( getHostname(), getPort()), timeout);
		return s;
	}
	
	public abstract void makeJobsCountPersistent() throws DBException;
	
	public void makeStatusPersistent() throws  DBException {
		//Update status in every database
		String ownDbUrl = getAssocDbUrl();
		Iterator it = pm.getDbUrls().iterator();
		while (it.hasNext()) {
			String assocDbUrl = (String) it.next();
			associateWithDbUrl(assocDbUrl);
			super.makePersistent(this.getTable(), "STATUS", getStatus(), this.getIdColumn(), getId());	
		}
		associateWithDbUrl(ownDbUrl);
		
		
	}
	
	public void makeStatusPersistent(Connection conn) throws  DBException {
		//Update status in database
		super.makePersistent(conn, getTable(), "STATUS", getStatus(), this.getIdColumn(), getId());
	}
	
	public abstract String getName();
	
	public abstract void incJobsCount(int count);
	
	public abstract int getJobsCount();
	
	public String toString() {
		buffer.delete(0, buffer.length() );
		buffer.append( getId() );
		buffer.append(" - ");
		buffer.append( getHostname() );
		buffer.append(":");
		buffer.append( getPort() );
		
		return buffer.toString();
		
	}
	
	public int getMaxJobsCount() {
		return maxJobsCount;
	}
	
	public boolean maxJobsCountExeeded() {
		if (getJobsCount() > getMaxJobsCount()) {
			return true;
		}
		return false;
	}

}
