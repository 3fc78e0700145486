/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module TimeBase), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package TimeBase;

/**
 * A point in time. VKC reads {@link #time} with new Date(time), so the stand-in keeps
 * milliseconds since 1970 there (not the 100 ns steps of the OMG time service).
 */
public final class UtcT {

	public long time;

	public UtcT() {
	}

	public UtcT(long time) {
		this.time = time;
	}
}
