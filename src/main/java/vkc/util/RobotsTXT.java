/*
 * Reads robots.txt text into Entry records, each a list of user agents with ordered allow/disallow
 * path prefixes, and answers whether an agent may fetch a path. parse runs a small line-by-line
 * state machine that collects agents, allow flags and paths into parallel Vectors. It closes a
 * stanza into an Entry on a blank line or at end of input, then wraps the entries in file order.
 * allowed scans every entry, letting an agent-specific match outrank a wildcard one, and a later
 * entry of equal or higher rank replace an earlier result.
 */
package vkc.util;

import java.util.Vector;

/**
 *  This is a robots.txt utility class. It simply lets one check if a <robots.txt>
 *  file allows a URL to be access by a particular user agent. Currently, no support
 *  is provided for the "Robot-version" token.
 *<p>
 */
public class RobotsTXT {

    /**
     * Order matters: allowed lets a later entry override an earlier one of the same match level.
     */
    protected Entry[] entries;

    //========================================================================
    public static class Entry {
        public String[] userAgents;
        /**
         * Computed once in the constructor, so later changes to userAgents do not update it.
         */
        boolean hasGlobalFlag;
        /**
         * allow[i] is the flag for the prefix in paths[i]; the two arrays are parallel.
         */
        public boolean[] allow;
        public String[] paths;

        public Entry(String[] userAgents, boolean[] allow, String[] paths) {
            if (allow.length != paths.length)
                throw new IllegalArgumentException(getClass().getName()
                        + " constructor: "
                        + "length of <allow> and <paths> "
                        + "argument must match");
            this.userAgents = userAgents;
            this.hasGlobalFlag = hasGlobal(userAgents);
            this.allow = allow;
            this.paths = paths;
        }

        /* See of the <userAgents> argument includes the global wildcard.
  */
        protected static boolean hasGlobal(String[] s) {
            // An empty name also counts as the wildcard, e.g. a bare "User-agent:" line, which
            // parse trims to "".
            for (int i = 0; i < s.length; i++)
                if (s[i].equals("*") || s[i].length() == 0)
                    return true;
            return false;
        }

        /* Does this entry have the global wildcard in its <userAgent> list?
  */
        public boolean hasGlobal() {
            return hasGlobalFlag;
        }

        /* Does this entry apply to the indicated user agent?
  */
        public boolean applies(String agent) {
            // Matching is a case-insensitive substring test, so agent "Mozilla/5.0 (compatible;
            // Googlebot/2.1)" matches an entry listing "googlebot".
            if (hasGlobal()) return true;
            for (int i = 0; i < userAgents.length; i++)
                if (agent.toLowerCase().indexOf(userAgents[i].toLowerCase()) >= 0)
                    return true;
            return false;
        }

        /* Is the <path> allowed by this entry?
  */
        public boolean allowed(String path) {
            // The first non-empty prefix that matches decides, so rule order matters: with paths
            // ["/a/b", "/a"] and allow [true, false], "/a/b/c" is allowed and "/a/x" is not. An
            // empty path (from "Disallow:") never matches, and no match means allowed.
            for (int i = 0; i < paths.length; i++)
                if (paths[i].length() > 0 && path.startsWith(paths[i])) return allow[i];
            return true;
        }

        /**
         * Writes agents first, then rules, in robots.txt syntax.
         */
        public String toString() {
            StringBuffer rval = new StringBuffer();
            int i;
            for (i = 0; i < userAgents.length; i++) {
                rval.append("User-agent: ");
                rval.append(userAgents[i]);
                rval.append("\n");
            }
            for (i = 0; i < allow.length; i++) {
                rval.append(allow[i] ? "Allow" : "Disallow");
                rval.append(": ");
                rval.append(paths[i]);
                rval.append("\n");
            }
            return rval.toString();
        }
    }

    //========================================================================

    /*  The <entries> must be in precedence order, high precedence toward the end
*  of the array. If there's a tie, the latest entry wins.
*/
    public RobotsTXT(Entry[] entries) {
        // Stores the caller's array itself; later changes to it affect this object.
        this.entries = entries;
    }

    /*  The <entries> must be in precedence order, high precedence toward the end
*  (BLEH).
*/
    public RobotsTXT(Vector v) {
        // Every element must be an Entry, or the cast throws ClassCastException.
        int n = v.size();
        Entry[] e = new Entry[n];
        for (int i = 0; i < n; i++)
            e[i] = (Entry) v.elementAt(i);
        entries = e;
    }

    /*  Return true if <path> is allowed by <agent> according to these
*  rules.
*/
    public boolean allowed(String agent, String path) {

        //  This implements robots.txt spec, but other robots may not. If so,
        //  their robots.txt files don't specify which path/agent combos they
        //  can access.

        int match = 0; // 0=default, 1=general, 2=user-agent
        // With no applicable entry the result stays true.
        boolean rval = true;
        for (int i = 0; i < entries.length; i++) {
            Entry x = entries[i];
            // Is this a general rule?
            int matchNew;
            // The wildcard test comes first, so an entry listing both "*" and a matching name
            // ranks only as general.
            if (x.hasGlobal())
                matchNew = 1;
            else if (x.applies(agent))
                matchNew = 2;
            else
                continue;
            // Using >= lets a later entry of equal rank win, while a general entry cannot override
            // a specific one: for agent "bot" with entries ["bot": Disallow /] then ["*": Allow
            // /], the first sets match 2 and false, the second (rank 1) is skipped, result false.
            if (matchNew >= match) {
                rval = x.allowed(path);
                match = matchNew;
            }
        }
        return rval;
    }

    public String toString() {
        StringBuffer rval = new StringBuffer();
        // Entries are separated by a blank line so the text parses back into the same stanzas.
        for (int i = 0; i < entries.length; i++) {
            rval.append(entries[i].toString());
            if (i + 1 < entries.length)
                rval.append("\n");
        }
        return rval.toString();
    }

    //========================================================================
    protected static String nukeComment(String str) {
        // Cuts at the first '#', including one inside a path.
        int off = str.indexOf('#');
        if (off < 0) return str;
        return str.substring(0, off);
    }

    protected static String[] toStringArray(Vector v) {
        int n = v.size();
        String[] rval = new String[n];
        for (int i = 0; i < n; i++)
            rval[i] = (String) v.elementAt(i);
        return rval;
    }

    protected static boolean[] tobooleanArray(Vector v) {
        int n = v.size();
        boolean[] rval = new boolean[n];
        for (int i = 0; i < n; i++)
            rval[i] = ((Boolean) v.elementAt(i)).booleanValue();
        return rval;
    }

    protected static Entry[] toEntryArray(Vector v) {
        int n = v.size();
        Entry[] rval = new Entry[n];
        for (int i = 0; i < n; i++)
            rval[i] = (Entry) v.elementAt(i);
        return rval;
    }

    /**
     * Decodes with the platform default charset.
     */
    public static RobotsTXT parse(java.io.InputStream r)
            throws java.text.ParseException, java.io.IOException {
        return parse(new java.io.InputStreamReader(r));
    }

    public static RobotsTXT parse(java.io.Reader r)
            throws java.text.ParseException, java.io.IOException {
        return parse(new java.io.BufferedReader(r));
    }

    public static RobotsTXT parse(String txt)
            throws java.text.ParseException, java.io.IOException {
        return parse(new java.io.BufferedReader(new java.io.StringReader(txt)));
    }

    public static RobotsTXT parse(java.io.BufferedReader r)
            throws java.text.ParseException, java.io.IOException {
        // State 1 means user-agent lines seen but no rule yet; state 2 means rules have started,
        // so another user-agent line is an error until a blank line.
        int state = 0; // 0=looking for user-agent, 1==looking for directive
        // 2=looking for directive, stanza-in-progress
        String line;
        // agents being null means no stanza is open; allows and paths are created alongside it.
        Vector agents = null, allows = null, paths = null;
        String ua = "user-agent:", al = "allow:", da = "disallow:";
        int lineno = 0;
        Vector v = new Vector();
        while ((line = r.readLine()) != null) {
            lineno++;
            // remove "#..."
            if (line.length() > 0) {
                line = nukeComment(line);
                if (line.length() <= 0) continue;
            }
            // Directive names match case-insensitively but only at column 0; the value is the rest
            // of the line, trimmed.
            if (line.toLowerCase().startsWith(ua)) {
                if (agents == null) {
                    agents = new Vector();
                    allows = new Vector();
                    paths = new Vector();
                }
                if (state == 2)
                    throw new java.text.ParseException(RobotsTXT.class.getName()
                            + ": user-agent "
                            + "in the middle of rules",
                            lineno);
                // Consecutive user-agent lines accumulate into one stanza.
                agents.addElement(line.substring(ua.length()).trim());
                state = 1;
            } else if (line.toLowerCase().startsWith(al)) {
                // State 0 means no stanza is open, so a rule here has no agent to belong to.
                if (state == 0)
                    throw new java.text.ParseException(RobotsTXT.class.getName()
                            + ": allow "
                            + "without any user-agents",
                            lineno);
                if (allows != null) allows.addElement(Boolean.TRUE);
                if (paths != null)
                    paths.addElement(line.substring(al.length()).trim());
                state = 2;
            } else if (line.toLowerCase().startsWith(da)) {
                if (state == 0)
                    throw new java.text.ParseException(RobotsTXT.class.getName()
                            + ": disallow "
                            + "without any user-agents",
                            lineno);
                if (allows != null) allows.addElement(Boolean.FALSE);
                if (paths != null)
                    paths.addElement(line.substring(da.length()).trim());
                state = 2;
            } else {
                // Will probably see some blank lines, but nothing else should be
                // empty.
                if (line.trim().length() == 0) {
                    // A blank line directly after user-agent lines, with no rule yet, is rejected.
                    if (state == 1)
                        throw new java.text.ParseException(RobotsTXT.class.getName()
                                + ": no paths "
                                + "in stanza",
                                lineno);
                    // Blank lines between stanzas find agents null and only reset the state.
                    if (agents != null && agents.size() > 0) {
                        v.addElement(new Entry(toStringArray(agents),
                                tobooleanArray(allows),
                                toStringArray(paths)));
                        // Only agents is cleared; the next user-agent line starts fresh Vectors
                        // for all three.
                        agents = null;
                    }
                    state = 0;
                } else {
                    // Other directives such as "Crawl-delay: 10" are accepted and ignored,
                    // provided a colon is present and no space precedes it; "Crawl delay: 10"
                    // throws.
                    int colon = line.indexOf(':');
                    if (colon < 0)
                        throw new java.text.ParseException(RobotsTXT.class.getName()
                                + ": bad line in robots.txt '"
                                + line + "'",
                                lineno);
                    int space = line.indexOf(' ');
                    if (space >= 0 && space < colon)
                        throw new java.text.ParseException(RobotsTXT.class.getName()
                                + ": space in "
                                + "directive name in robots.txt '"
                                + line + "'",
                                lineno);
                }
            }
        }
        // Pickup the last, possibly continued stanza from EOF. BLEH!
        if (agents != null && agents.size() > 0) {
            v.addElement(new Entry(toStringArray(agents),
                    tobooleanArray(allows), toStringArray(paths)));
            agents = null;
        }
        // Entries keep file order, which allowed relies on for tie-breaking.
        return new RobotsTXT(toEntryArray(v));
    }

    public static void main(String[] argv)
            throws java.text.ParseException, java.io.IOException {
        // Turns on console logging before parsing.
        vkc.misc.VKCLogManager.init("c:/temp/test_", ".log");
        vkc.misc.VKCLogManager.setEnableLogging(true);
        vkc.misc.VKCLogManager.setLogToConsole(true);

        // The file named by the first argument holds the rules.
        RobotsTXT robot = parse(new java.io.FileReader(argv[0]));
        java.io.BufferedReader r = new java.io.BufferedReader(new java.io.
                InputStreamReader(System.in));
        // The first standard-input line is the agent; each later line is a path, answered with
        // true or false.
        String agent = r.readLine().trim();
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            System.out.println(robot.allowed(agent, line));
        }
    }

}
