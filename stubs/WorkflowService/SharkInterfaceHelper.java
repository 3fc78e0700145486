/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WorkflowService), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WorkflowService;

import org.enhydra.shark.standin.SharkCorbaServer;
import org.enhydra.shark.standin.SharkEngine;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Repository id and narrowing of SharkInterface. The narrow checks the object found in the naming
 * service (_is_a, over IIOP), asks it for its engine's key and returns the client interface of that
 * engine of the stand-in, which must run in this JVM.
 */
public final class SharkInterfaceHelper {

	private SharkInterfaceHelper() {
	}

	public static String id() {
		return "IDL:WorkflowService/SharkInterface:1.0";
	}

	public static SharkInterface narrow(org.omg.CORBA.Object obj) {
		if (obj == null) {
			return null;
		}
		if (!obj._is_a(id())) {
			throw new BAD_PARAM("not a SharkInterface");
		}
		ObjectImpl ref = (ObjectImpl) obj;
		String key = null;
		while (key == null) {
			InputStream in = null;
			try {
				in = ref._invoke(ref._request(SharkCorbaServer.ENGINE_KEY_OPERATION, true));
				key = in.read_string();
			} catch (RemarshalException e) {
				// asked again
			} catch (ApplicationException e) {
				throw new BAD_PARAM("no engine key: " + e.getId());
			} finally {
				ref._releaseReply(in);
			}
		}
		SharkInterface shark = SharkEngine.forKey(key);
		if (shark == null) {
			throw new OBJECT_NOT_EXIST("the engine " + key + " does not run in this JVM (the stand-in serves no remote clients)");
		}
		return shark;
	}
}
