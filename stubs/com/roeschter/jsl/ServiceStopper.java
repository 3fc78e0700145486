/*
 * Stand-in for the Java Service Launcher (com.roeschter.jsl), the Windows
 * service wrapper the converter server was run under. Not the real library:
 * only what ConverterServer calls.
 */
package com.roeschter.jsl;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stops a program when a connection comes in on the loopback port named by the
 * system property "service.stop.port".
 */
public class ServiceStopper {

	public static void stop(final Stopable stopable) {
		final int port = Integer.parseInt(System.getProperty("service.stop.port", "0"));
		if (port <= 0) {
			return;
		}
		Thread listener = new Thread("ServiceStopper") {
			public void run() {
				try {
					ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
					Socket socket = server.accept();
					socket.close();
					server.close();
					stopable.onServiceStop();
				} catch (Exception e) {
					System.err.println("ServiceStopper: " + e);
				}
			}
		};
		listener.setDaemon(true);
		listener.start();
	}
}
