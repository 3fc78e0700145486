package vkc.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import vkc.db.PersistenceManager;
import vkc.db.common.ServerInfo;
import vkc.exception.DBException;
import vkc.misc.SocketSetter;
import vkc.misc.VKCLogManager;

/**
 * Superclass for all server initiated by the converter.
 * <p>
 * Descendant classes must implement the {@linkplain #process(Socket)}
 * method, which determines the functionality of subclasses.
 *
 * <p>This class places a {@link ServerSocket} with port = {@link ServerInfo#getPort()}
 * on listen.
 * It implements {@link java.lang.Runnable} and if started accepts connections on the
 * port until shutdown.
 * The accepted client connection is dispatched to method {@link #process(Socket)}
 * for processing.
 */
public abstract class ServerSupport implements Runnable
{
	/**
	 * The socket.
	 */
	protected ServerSocket server = null;
	
	/**
	 * The server configuration.
	 */
	protected ServerInfo conf = null;
	
	/**
	 * Global lock object for synchronizing increments or decrements
	 * of the server job count, stored in the {@link ServerInfo} object.
	 */
	protected Object jobsCountLock = new Object();
	protected PersistenceManager pm = PersistenceManager.getInstance();
	
	/* If this member variable != null, then the objects implementing this
	 * interface will apply their settings to all created sockets.
	 */
	private SocketSetter socketSetter = null;
	
	/**
	 * Creates a new server.
	 */
	public ServerSupport() {
	}

    /**
     * Creates the socket listening on port {@link ServerInfo#getPort()}.
     */
    protected ServerSocket getServerSocket() throws IOException {
		VKCLogManager.infoLog(this, "Opening socket on port " + conf.getPort());
		return new ServerSocket(conf.getPort());
    }
    
	/**
	 * Gets the configuration of this server, refreshed from the database.
	 * 
	 * @return the server configuration.
	 */
	public ServerInfo getConfiguration() {
		try {
			conf.refresh();
		} catch (DBException ex) {
	    	VKCLogManager.errorLog(this, "", "Refresh of info " + conf.getName() + ", ID=" + conf.getId() + " failed!", ex);
		}
		return conf;
	}
	
	/**
	 * Starts processing for the specified socket.
	 */
	protected abstract void process(Socket client) throws Exception;
	
    /**
     * Run method which loops while the listening socket is valid.
     */
    public void run() {
    	try {
    		server = getServerSocket();
    		VKCLogManager.infoLog(this, conf.getName() + " started on " + server.getInetAddress().getCanonicalHostName() + ":" + server.getLocalPort());
    		conf.setStatus("up");
    		conf.makeStatusPersistent();
    		while(true)
    		{
    			Socket client = server.accept();
    			if (client != null)
    			{
    				/* Apply the configured socket options to this socket. */
    				if (this.socketSetter != null) {
    					this.socketSetter.setProperties(client);
    				}
    				process(client);
    				client = null;
    			}
    		}    		
    	}
    	catch(Exception ex)
    	{
    		VKCLogManager.infoLog(this, conf.getName() + " shutdown: " + ex.getMessage());    		
    	}
    	finally
    	{
    		shutdown();    		
    	}
    }
    
    /**
     * Niceley shutdowns this server.
     * <p>
     * Call this method instead of the original {@link ServerSocket#close()}.
     */
    public void shutdown() {
    	try
    	{
    		if (server != null)
    		{
    			server.close();
    		}    		
    	}
    	catch(IOException ex)
    	{
    	}
    	finally
    	{
    		server = null;    		
    	}

    	try
    	{
			conf.setStatus("down");
			conf.makeStatusPersistent();
    	}
    	catch(DBException ex)
    	{
    		VKCLogManager.errorLog(this, "", "Exception occured while setting serverstatus to 'down'", ex);
    	}

    	pm.shutdown();
    }
    
	/**
	 * Increments the job count of this server by the given amount.
	 * Therefore this method and {@link #decJobsCount()} must be called to inform this
	 * object about processing state changes.
	 * Finally this method is responsible to write the new
	 * job count to the database.
	 */
	public void incJobsCount(int amount) {
		synchronized (jobsCountLock) {
			conf.incJobsCount(amount);
			try {
				conf.makeJobsCountPersistent();
			} catch (DBException ex) {
				/* Not a big Problem */
				VKCLogManager.errorLog(this, "", "Job count could not be updated due to DB-Exception!", ex);
			}
		}
	}
	
	/**
	 * Decrements the job count of this server by 1.
	 * @see #incJobsCount(int)
	 */
	public void decJobsCount() {
		this.incJobsCount(-1);
	}
	
    /**
     * Points this object to an implementation of the {@link SocketSetter} interface.
     *
     * <p>If <code>setter != null</code>, then <code>setter.setProperties(socket)</code>
     * is called all newly created sockets.
     */
    public void setSocketSetter(SocketSetter setter) {
    	this.socketSetter = setter;
    }
}
