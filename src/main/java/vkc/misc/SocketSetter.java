/*
 * Callback contract that applies settings to a given socket.
 */
package vkc.misc;

import java.net.Socket;

public interface SocketSetter {

	public void setProperties(Socket s);
	
}
