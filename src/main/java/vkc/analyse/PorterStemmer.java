package vkc.analyse;

/**
 * Stemmer for English words. It follows the suffix stripping algorithm
 * of M.F. Porter ("An algorithm for suffix stripping", 1980), steps 1a
 * to 5b. The word is expected in lower case. The stemmer keeps no state
 * between calls, so one instance may be shared.
 */
public class PorterStemmer {

    /** step 2: suffix and its replacement, condition m > 0 */
    private static final String[][] STEP2_RULES = {
        {"ational", "ate"}, {"tional", "tion"}, {"enci", "ence"},
        {"anci", "ance"}, {"izer", "ize"}, {"abli", "able"},
        {"alli", "al"}, {"entli", "ent"}, {"eli", "e"},
        {"ousli", "ous"}, {"ization", "ize"}, {"ation", "ate"},
        {"ator", "ate"}, {"alism", "al"}, {"iveness", "ive"},
        {"fulness", "ful"}, {"ousness", "ous"}, {"aliti", "al"},
        {"iviti", "ive"}, {"biliti", "ble"}
    };

    /** step 3: suffix and its replacement, condition m > 0 */
    private static final String[][] STEP3_RULES = {
        {"icate", "ic"}, {"ative", ""}, {"alize", "al"},
        {"iciti", "ic"}, {"ical", "ic"}, {"ful", ""}, {"ness", ""}
    };

    /** step 4: suffixes removed when m > 1 */
    private static final String[] STEP4_SUFFIXES = {
        "al", "ance", "ence", "er", "ic", "able", "ible", "ant", "ement",
        "ment", "ent", "ion", "ou", "ism", "ate", "iti", "ous", "ive", "ize"
    };

    public PorterStemmer() {
        super();
    }

    /**
     * Returns the stem of the given lower-case word. Words of one or two
     * letters are returned unchanged.
     */
    public String stem(String word) {
        if (word == null || word.length() <= 2) {
            return word;
        }
        String result = step1a(word);
        result = step1b(result);
        result = step1c(result);
        result = step2(result);
        result = step3(result);
        result = step4(result);
        result = step5a(result);
        result = step5b(result);
        return result;
    }

    /* ---------------------------------------------------------------
     * the steps
     * --------------------------------------------------------------- */

    /** sses -> ss, ies -> i, ss -> ss, s -> "" */
    private String step1a(String w) {
        if (w.endsWith("sses") || w.endsWith("ies")) {
            return w.substring(0, w.length() - 2);
        }
        if (w.endsWith("ss")) {
            return w;
        }
        if (w.endsWith("s")) {
            return w.substring(0, w.length() - 1);
        }
        return w;
    }

    /** (m>0) eed -> ee; (*v*) ed -> ""; (*v*) ing -> "", then tidy up */
    private String step1b(String w) {
        int len = w.length();
        if (w.endsWith("eed")) {
            if (measure(w, len - 3) > 0) {
                return w.substring(0, len - 1);
            }
            return w;
        }
        String suffix = null;
        if (w.endsWith("ed")) {
            suffix = "ed";
        } else if (w.endsWith("ing")) {
            suffix = "ing";
        }
        if (suffix == null || !containsVowel(w, len - suffix.length())) {
            return w;
        }
        String s = w.substring(0, len - suffix.length());
        len = s.length();
        if (s.endsWith("at") || s.endsWith("bl") || s.endsWith("iz")) {
            return s + "e";
        }
        if (endsWithDoubleConsonant(s, len)) {
            char last = s.charAt(len - 1);
            if (last != 'l' && last != 's' && last != 'z') {
                return s.substring(0, len - 1);
            }
            return s;
        }
        if (measure(s, len) == 1 && endsWithCvc(s, len)) {
            return s + "e";
        }
        return s;
    }

    /** (*v*) y -> i */
    private String step1c(String w) {
        int len = w.length();
        if (w.endsWith("y") && containsVowel(w, len - 1)) {
            return w.substring(0, len - 1) + "i";
        }
        return w;
    }

    private String step2(String w) {
        return replaceSuffix(w, STEP2_RULES);
    }

    private String step3(String w) {
        return replaceSuffix(w, STEP3_RULES);
    }

    /** removes the longest matching suffix of step 4 if m > 1 */
    private String step4(String w) {
        String suffix = null;
        for (int i = 0; i < STEP4_SUFFIXES.length; i++) {
            if (w.endsWith(STEP4_SUFFIXES[i])
                    && (suffix == null || STEP4_SUFFIXES[i].length() > suffix.length())) {
                suffix = STEP4_SUFFIXES[i];
            }
        }
        if (suffix == null) {
            return w;
        }
        int stemLen = w.length() - suffix.length();
        if (measure(w, stemLen) <= 1) {
            return w;
        }
        if (suffix.equals("ion")) {
            // (m>1 and (*S or *T)) ion -> ""
            if (stemLen == 0) {
                return w;
            }
            char c = w.charAt(stemLen - 1);
            if (c != 's' && c != 't') {
                return w;
            }
        }
        return w.substring(0, stemLen);
    }

    /** (m>1) e -> ""; (m=1 and not *o) e -> "" */
    private String step5a(String w) {
        if (!w.endsWith("e")) {
            return w;
        }
        int stemLen = w.length() - 1;
        int m = measure(w, stemLen);
        if (m > 1 || (m == 1 && !endsWithCvc(w, stemLen))) {
            return w.substring(0, stemLen);
        }
        return w;
    }

    /** (m>1 and *d and *L) -> single letter */
    private String step5b(String w) {
        int len = w.length();
        if (w.endsWith("l") && endsWithDoubleConsonant(w, len) && measure(w, len) > 1) {
            return w.substring(0, len - 1);
        }
        return w;
    }

    /* ---------------------------------------------------------------
     * helpers
     * --------------------------------------------------------------- */

    /**
     * Looks for the longest suffix of the rule table the word ends with;
     * replaces it if the remaining stem has a measure greater than 0.
     */
    private String replaceSuffix(String w, String[][] rules) {
        int found = -1;
        for (int i = 0; i < rules.length; i++) {
            if (w.endsWith(rules[i][0])
                    && (found < 0 || rules[i][0].length() > rules[found][0].length())) {
                found = i;
            }
        }
        if (found < 0) {
            return w;
        }
        int stemLen = w.length() - rules[found][0].length();
        if (measure(w, stemLen) > 0) {
            return w.substring(0, stemLen) + rules[found][1];
        }
        return w;
    }

    /**
     * A consonant is a letter other than a, e, i, o, u, and other than
     * y preceded by a consonant.
     */
    private boolean isConsonant(String w, int i) {
        switch (w.charAt(i)) {
        case 'a':
        case 'e':
        case 'i':
        case 'o':
        case 'u':
            return false;
        case 'y':
            return (i == 0) ? true : !isConsonant(w, i - 1);
        default:
            return true;
        }
    }

    /**
     * The measure m of the first len letters of w: the number of
     * vowel-consonant sequences in [C](VC){m}[V].
     */
    private int measure(String w, int len) {
        int m = 0;
        int i = 0;
        while (i < len && isConsonant(w, i)) {
            i++;
        }
        while (i < len) {
            while (i < len && !isConsonant(w, i)) {
                i++;
            }
            if (i >= len) {
                break;
            }
            m++;
            while (i < len && isConsonant(w, i)) {
                i++;
            }
        }
        return m;
    }

    /** *v*: the first len letters of w contain a vowel */
    private boolean containsVowel(String w, int len) {
        for (int i = 0; i < len; i++) {
            if (!isConsonant(w, i)) {
                return true;
            }
        }
        return false;
    }

    /** *d: the first len letters of w end with a double consonant */
    private boolean endsWithDoubleConsonant(String w, int len) {
        return len >= 2 && w.charAt(len - 1) == w.charAt(len - 2)
                && isConsonant(w, len - 1);
    }

    /**
     * *o: the first len letters of w end with consonant-vowel-consonant,
     * where the last consonant is not w, x or y.
     */
    private boolean endsWithCvc(String w, int len) {
        if (len < 3 || !isConsonant(w, len - 3) || isConsonant(w, len - 2)
                || !isConsonant(w, len - 1)) {
            return false;
        }
        char c = w.charAt(len - 1);
        return c != 'w' && c != 'x' && c != 'y';
    }
}
