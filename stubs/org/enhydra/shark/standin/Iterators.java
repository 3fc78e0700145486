/*
 * Part of the in-memory stand-in for the Enhydra Shark workflow engine (README: "Stand-ins"); not the
 * real engine. See SharkEngine.
 */
package org.enhydra.shark.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import WfBase.InvalidQuery;
import WorkflowModel.WfActivity;
import WorkflowModel.WfActivityIterator;
import WorkflowModel.WfProcess;
import WorkflowModel.WfProcessIterator;
import WorkflowModel.WfProcessMgr;
import WorkflowService.WfProcessMgrIterator;

/**
 * The iterators. Query expressions: field.equals("literal") or field.startsWith("literal"), the
 * literal escaped with backslashes; an empty expression matches everything.
 */
final class Iterators {

	private static final Pattern QUERY = Pattern
			.compile("\\s*(\\w+)\\.(equals|startsWith)\\(\"((?:[^\"\\\\]|\\\\.)*)\"\\)\\s*");

	private Iterators() {
	}

	/** the common part: a snapshot of the objects, a query, a position */
	abstract static class Base {
		private final List all;
		private String field;
		private boolean startsWith;
		private String literal;
		private int position = 0;

		Base(List all) {
			this.all = all;
		}

		/**
		 * Only the two forms field.equals("...") and field.startsWith("...") are understood here,
		 * and anything else throws InvalidQuery; the real engine evaluates the expression as a
		 * script.
		 */
		public void set_query_expression(String query) throws InvalidQuery {
			if (query == null || query.trim().length() == 0) {
				field = null;
				return;
			}
			Matcher m = QUERY.matcher(query);
			if (!m.matches()) {
				throw new InvalidQuery("the engine stand-in does not understand " + query);
			}
			String name = m.group(1);
			if (value(null, name) == null) {
				throw new InvalidQuery("no field " + name);
			}
			field = name;
			startsWith = m.group(2).equals("startsWith");
			literal = unescape(m.group(3));
			position = 0;
		}

		private static String unescape(String s) {
			StringBuffer sb = new StringBuffer(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\\' && i + 1 < s.length()) {
					c = s.charAt(++i);
					c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
				}
				sb.append(c);
			}
			return sb.toString();
		}

		public void goto_start() {
			position = 0;
		}

		List next(int n) {
			List result = new ArrayList();
			while (position < all.size() && (n <= 0 || result.size() < n)) {
				Object item = all.get(position++);
				String v = field == null ? null : value(item, field);
				if (field == null || (v != null && (startsWith ? v.startsWith(literal) : v.equals(literal)))) {
					result.add(item);
				}
			}
			return result;
		}

		/** the field of the object, null if it has none of that name */
		abstract String value(Object item, String name);
	}

	static final class Processes extends Base implements WfProcessIterator {
		Processes(List processes) {
			super(processes);
		}

		public WfProcess[] get_next_n_sequence(int n) {
			return (WfProcess[]) next(n).toArray(new WfProcess[0]);
		}

		String value(Object item, String name) {
			ProcessImpl p = (ProcessImpl) item;
			if (name.equals("state")) {
				return p == null ? "" : p.state();
			} else if (name.equals("key")) {
				return p == null ? "" : p.key;
			} else if (name.equals("name")) {
				return p == null ? "" : p.name();
			}
			return null;
		}
	}

	static final class Activities extends Base implements WfActivityIterator {
		Activities(List activities) {
			super(activities);
		}

		public WfActivity[] get_next_n_sequence(int n) {
			return (WfActivity[]) next(n).toArray(new WfActivity[0]);
		}

		String value(Object item, String name) {
			ActivityImpl a = (ActivityImpl) item;
			if (name.equals("state")) {
				return a == null ? "" : a.state();
			} else if (name.equals("key")) {
				return a == null ? "" : a.key;
			} else if (name.equals("name")) {
				return a == null ? "" : a.def.name;
			} else if (name.equals("definitionId")) {
				return a == null ? "" : a.def.id;
			}
			return null;
		}
	}

	static final class Managers extends Base implements WfProcessMgrIterator {
		Managers(List managers) {
			super(managers);
		}

		public WfProcessMgr[] get_next_n_sequence(int n) {
			return (WfProcessMgr[]) next(n).toArray(new WfProcessMgr[0]);
		}

		String value(Object item, String name) {
			ProcessMgrImpl m = (ProcessMgrImpl) item;
			if (name.equals("packageId")) {
				return m == null ? "" : m.file.pkg.id;
			} else if (name.equals("processDefinitionId")) {
				return m == null ? "" : m.def.id;
			} else if (name.equals("name")) {
				return m == null ? "" : m.name;
			}
			return null;
		}
	}
}
