/*
 * Part of the in-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the
 * real engine. Process variables as CORBA Anys: STRING (and every other XPDL type but the three below)
 * as wstring, BOOLEAN as boolean, INTEGER as longlong, FLOAT as double.
 */
package org.enhydra.shark.standin;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;

/** the variables' values */
final class Values {

	/** the singleton ORB, enough to make Anys */
	static final ORB ORB_FOR_ANYS = ORB.init();

	private Values() {
	}

	static Any wstring(String s) {
		Any any = ORB_FOR_ANYS.create_any();
		any.insert_wstring(s == null ? "" : s);
		return any;
	}

	/** the initial value of a variable of the XPDL basic type */
	static Any initial(String type, String value) {
		Any any = ORB_FOR_ANYS.create_any();
		String v = value == null ? "" : value.trim();
		if ("BOOLEAN".equals(type)) {
			any.insert_boolean("true".equalsIgnoreCase(v));
		} else if ("INTEGER".equals(type)) {
			long l = 0;
			try {
				l = v.length() == 0 ? 0 : Long.parseLong(v);
			} catch (NumberFormatException e) {
				// stays 0
			}
			any.insert_longlong(l);
		} else if ("FLOAT".equals(type)) {
			double d = 0;
			try {
				d = v.length() == 0 ? 0 : Double.parseDouble(v);
			} catch (NumberFormatException e) {
				// stays 0
			}
			any.insert_double(d);
		} else {
			any.insert_wstring(value == null ? "" : value);
		}
		return any;
	}

	/** the Java class VKC asks for (AdminMisc.getVariableJavaClassName) */
	static String javaClass(String type) {
		if ("BOOLEAN".equals(type)) {
			return "java.lang.Boolean";
		} else if ("INTEGER".equals(type)) {
			return "java.lang.Long";
		} else if ("FLOAT".equals(type)) {
			return "java.lang.Double";
		}
		return "java.lang.String";
	}

	/** a copy: the engine hands out and takes in variables by value, as over CORBA */
	static Any copy(Any a) {
		Any c = ORB_FOR_ANYS.create_any();
		if (a == null) {
			return c;
		}
		switch (a.type().kind().value()) {
		case TCKind._tk_null:
		case TCKind._tk_void:
			break;
		case TCKind._tk_boolean:
			c.insert_boolean(a.extract_boolean());
			break;
		case TCKind._tk_wstring:
			c.insert_wstring(a.extract_wstring());
			break;
		case TCKind._tk_string:
			c.insert_string(a.extract_string());
			break;
		case TCKind._tk_longlong:
			c.insert_longlong(a.extract_longlong());
			break;
		case TCKind._tk_long:
			c.insert_long(a.extract_long());
			break;
		case TCKind._tk_short:
			c.insert_short(a.extract_short());
			break;
		case TCKind._tk_double:
			c.insert_double(a.extract_double());
			break;
		case TCKind._tk_float:
			c.insert_float(a.extract_float());
			break;
		default:
			c.read_value(a.create_input_stream(), a.type());
		}
		return c;
	}
}
