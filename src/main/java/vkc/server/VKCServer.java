package vkc.server;

import java.net.Socket;
import java.util.Properties;

import vkc.db.PersistenceManager;
import vkc.db.common.VKCServerInfo;
import vkc.view.WebShare;

/**
 * The VKC Server waits for and processes connections from VKC clients.
 *
 * <p>Calling {@link #VKCServer(Properties)} constructs and initializes a
 * new {@link VKCServerInfo} object, which holds the server configuration and is persistent.
 * All configuration of the server is supplied in the {@link Properties} object.
 *
 * <p>The {@link VKCServer} is listening on port
 * {@linkplain VKCServerInfo#getPort()}, accepts connections and starts
 * a thread to handle the requests.
 */
public class VKCServer extends ServerSupport {

	public VKCServer(Properties props) throws Exception {
	 	/* Initialize Converter Configuration Record */
		conf = new VKCServerInfo();
		String port = props.getProperty("vkc.server.port");
		if (port == null) {
			/*
			 * An IllegalArgumentException is thrown below if
			 * port == -1.
			 */
			port = "-1";
		}
		try {
			conf.setPort(Integer.parseInt(port));
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException(
					"Specified port ('vkc.server.port') must be a numeric value!");
		}
		
		PersistenceManager.getInstance().init(WebShare.database);
		
		VKCServerInfo.register(props);
		conf.initialize(new Integer(props.getProperty("vkc.server.id")));
		if (conf.getPort() == -1) {
			throw new IllegalArgumentException(
					"The Converter port ('vkc.server.port') was not set!");
		}
	}
	
	/**
     * Will be called as soon as a new client connects to this server.
	 * It starts a thread that waits for the client request and processes it.
	 */
	@Override
	protected void process(Socket client) throws Exception
	{
        Thread thread = new Thread(new RequestProcessor(this, client));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
	}
}
