/*
 * Stand-in for the Enhydra Shark 1.x CORBA client's WorkflowUtilities, written from the call sites in
 * vkc.workflow.service.corba; not the real library. The type keys it works with: StringKey,
 * BooleanKey, IntegerKey, FloatKey, DateKey, EnumerationKey, UnknownKey.
 */
package org.enhydra.shark.corbaclient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;

import WfBase.NameValue;

/** variables as CORBA Anys: their type keys, values as text, and back */
public final class WorkflowUtilities {

	private WorkflowUtilities() {
	}

	/** name to value, in order */
	public static Map makeLinkedHashMap(NameValue[] values) {
		Map map = new LinkedHashMap();
		for (int i = 0; values != null && i < values.length; i++) {
			map.put(values[i].the_name, values[i].the_value);
		}
		return map;
	}

	/** the entry of the name (the same object), or null */
	public static NameValue getNameValue(NameValue[] values, String name) {
		for (int i = 0; values != null && i < values.length; i++) {
			if (values[i].the_name.equals(name)) {
				return values[i];
			}
		}
		return null;
	}

	/** the type key of the Any's value; UnknownKey for an empty Any or another type */
	public static String getTypeKeyOfAnyObject(Any any) {
		if (any == null) {
			return "UnknownKey";
		}
		switch (any.type().kind().value()) {
		case TCKind._tk_wstring:
		case TCKind._tk_string:
			return "StringKey";
		case TCKind._tk_boolean:
			return "BooleanKey";
		case TCKind._tk_longlong:
		case TCKind._tk_long:
		case TCKind._tk_short:
			return "IntegerKey";
		case TCKind._tk_double:
		case TCKind._tk_float:
			return "FloatKey";
		case TCKind._tk_enum:
			return "EnumerationKey";
		default:
			return "UnknownKey";
		}
	}

	/** the type key of a variable's Java class */
	public static String getTypeKeyOfAnyObject(String javaClassName) {
		if ("java.lang.String".equals(javaClassName)) {
			return "StringKey";
		} else if ("java.lang.Boolean".equals(javaClassName)) {
			return "BooleanKey";
		} else if ("java.lang.Long".equals(javaClassName) || "java.lang.Integer".equals(javaClassName)
				|| "java.lang.Short".equals(javaClassName)) {
			return "IntegerKey";
		} else if ("java.lang.Double".equals(javaClassName) || "java.lang.Float".equals(javaClassName)) {
			return "FloatKey";
		} else if ("java.util.Date".equals(javaClassName)) {
			return "DateKey";
		}
		return "UnknownKey";
	}

	/** the value (String, Boolean, Long, Double); "" for an empty Any */
	public static Object exstractValueOfAnyObject(Any any, String typeKey) {
		if (any == null) {
			return "";
		}
		switch (any.type().kind().value()) {
		case TCKind._tk_wstring:
			return any.extract_wstring();
		case TCKind._tk_string:
			return any.extract_string();
		case TCKind._tk_boolean:
			return Boolean.valueOf(any.extract_boolean());
		case TCKind._tk_longlong:
			return Long.valueOf(any.extract_longlong());
		case TCKind._tk_long:
			return Long.valueOf(any.extract_long());
		case TCKind._tk_short:
			return Long.valueOf(any.extract_short());
		case TCKind._tk_double:
			return Double.valueOf(any.extract_double());
		case TCKind._tk_float:
			return Double.valueOf(any.extract_float());
		default:
			return "";
		}
	}

	/**
	 * Puts the text, read as the type key says, into the Any (of the same kind as before, if it had
	 * one) and returns it; null if the text is no such value.
	 */
	public static Any insertValueIntoAnyObject(Any any, String value, String typeKey) {
		if (any == null) {
			return null;
		}
		int kind = any.type().kind().value();
		try {
			if ("BooleanKey".equals(typeKey)) {
				any.insert_boolean("true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value));
			} else if ("IntegerKey".equals(typeKey)) {
				long l = Long.parseLong(value.trim());
				if (kind == TCKind._tk_long) {
					any.insert_long((int) l);
				} else if (kind == TCKind._tk_short) {
					any.insert_short((short) l);
				} else {
					any.insert_longlong(l);
				}
			} else if ("FloatKey".equals(typeKey)) {
				double d = Double.parseDouble(value.trim());
				if (kind == TCKind._tk_float) {
					any.insert_float((float) d);
				} else {
					any.insert_double(d);
				}
			} else if ("StringKey".equals(typeKey) || "DateKey".equals(typeKey)) {
				if (kind == TCKind._tk_string) {
					any.insert_string(value);
				} else {
					any.insert_wstring(value);
				}
			} else {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return any;
	}

	/** the names of the enumeration's members */
	public static Object extractChoicesFromDynEnum(Any any) {
		List choices = new ArrayList();
		try {
			TypeCode type = any.type();
			for (int i = 0; i < type.member_count(); i++) {
				choices.add(type.member_name(i));
			}
		} catch (Exception e) {
			// no enumeration: no choices
		}
		return choices;
	}
}
