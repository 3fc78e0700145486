/*
 * Stand-in for the Enhydra Shark 1.x CORBA client interface (IDL module WfBase), written from
 * the call sites in vkc.workflow; not the real library. The objects behind these types are the
 * in-process engine stand-in of org.enhydra.shark.standin (README: "Stand-ins").
 */
package WfBase;

import org.omg.CORBA.Any;

/** a named value: a process variable, an extended attribute, a path and its package id */
public final class NameValue {

	public String the_name;

	public Any the_value;

	public NameValue() {
	}

	public NameValue(String the_name, Any the_value) {
		this.the_name = the_name;
		this.the_value = the_value;
	}
}
