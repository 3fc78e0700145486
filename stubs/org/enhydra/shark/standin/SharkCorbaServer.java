/*
 * Part of the in-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the
 * real engine's CORBA server. Runs a CORBA naming service (glassfish-corba's transient one) at
 * host:port, as VKC's vkc.workflow.host/port name it, and binds there, under the engine's name, a
 * CORBA object of the engine (repository id of WorkflowService.SharkInterface). Clients find it the
 * way CORBAWorkflowService does (ORB.init with -ORBInitialHost/-ORBInitialPort, NameService, the name,
 * SharkInterfaceHelper.narrow); the narrow asks the object for its engine key and hands out that
 * engine's in-process client objects, so the clients must run in the engine's JVM.
 */
package org.enhydra.shark.standin;

import java.util.Properties;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

import WorkflowService.SharkInterfaceHelper;

public final class SharkCorbaServer {

	/** the operation of the engine object that answers the engine key (used by SharkInterfaceHelper.narrow) */
	public static final String ENGINE_KEY_OPERATION = "_standin_engine_key";

	/** the engine object: it answers _is_a for SharkInterface and its engine's key */
	private static final class EngineServant extends Servant implements InvokeHandler {
		private final String key;

		EngineServant(String key) {
			this.key = key;
		}

		public String[] _all_interfaces(POA poa, byte[] objectId) {
			return new String[] {SharkInterfaceHelper.id()};
		}

		public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
			// Every operation but the key lookup is refused here, unlike the real engine's CORBA
			// server, which answers SharkInterface calls from remote clients.
			if (!ENGINE_KEY_OPERATION.equals(method)) {
				throw new BAD_OPERATION("the engine stand-in serves its clients in its own JVM only: " + method);
			}
			OutputStream out = handler.createReply();
			out.write_string(key);
			return out;
		}
	}

	private final ORB orb;
	private final NamingContext names;
	private final NameComponent[] name;

	private SharkCorbaServer(ORB orb, NamingContext names, NameComponent[] name) {
		this.orb = orb;
		this.names = names;
		this.name = name;
	}

	/** starts the naming service at host:port and binds the engine there under its name */
	public static SharkCorbaServer start(SharkEngine engine, String host, int port) throws Exception {
		// glassfish-corba's management layer stops at JDK 17's reflection data without it
		System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		Properties p = new Properties();
		p.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
		p.put("org.omg.CORBA.ORBServerId", "1000000");
		p.put("org.omg.CORBA.ORBInitialHost", host);
		p.put("org.omg.CORBA.ORBInitialPort", String.valueOf(port));
		p.put("com.sun.corba.ee.ORBServerHost", host);
		p.put("com.sun.corba.ee.POA.ORBPersistentServerPort", String.valueOf(port));
		ORB orb = ORB.init(new String[0], p);
		NamingContext names = NamingContextHelper.narrow(new com.sun.corba.ee.impl.naming.cosnaming.TransientNameService(
				(com.sun.corba.ee.spi.orb.ORB) orb).initialNamingContext());
		POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		root.the_POAManager().activate();
		org.omg.CORBA.Object ref = root.servant_to_reference(new EngineServant(engine.getKey()));
		NameComponent[] name = new NameComponent[] {new NameComponent(engine.getName(), "")};
		names.rebind(name, ref);
		return new SharkCorbaServer(orb, names, name);
	}

	/** unbinds the engine and ends the ORB with its naming service */
	public void stop() {
		try {
			names.unbind(name);
		} catch (Exception e) {
			// the ORB goes anyway
		}
		orb.shutdown(false);
		orb.destroy();
	}
}
