/*
 * Builds a fixed table, once when the class is initialized, that maps single-character strings to
 * named HTML entity references such as "&lt;", and answers lookups against that table. The static
 * block is the only code that writes to the table, and both getHtmlEntity overloads only read it,
 * so every lookup sees the full set. A caller converting text looks up one character at a time and
 * keeps the character itself when null comes back. The String overload matches the whole argument,
 * so any input longer than one char finds no entry.
 */
package vkc.util;

import java.util.HashMap;

/**
 * Helper class for looking up the named HTML character entity
 * of a Unicode character.<br>
 *
 * Characters without a known entity yield <code>null</code>.
 */
public final class VKCUnicode2HtmlEntities {
  /**
   * Raw HashMap keyed by one-char Strings, with every value starting with '&' and ending with ';'.
   * Because the map is raw, get returns Object, so each overload casts the result to String. Keys
   * are compared with String.equals, so it makes no difference whether a key came from a literal,
   * an escape or a char array.
   */
  private static final HashMap unicodeChars = new HashMap();
  static {
    /** <b><big>A</big></b> */
    unicodeChars.put("Â", "&Acirc;");
    // Upper and lower case letters are separate keys, and the entity names keep that case: "Â"
    // yields "&Acirc;" while "â" yields "&acirc;".
    unicodeChars.put("â", "&acirc;");
    /** Acute accent */
    unicodeChars.put("´", "&acute;");
    /** capital AE diphthong (ligature) */
    unicodeChars.put("Æ", "&AElig;");
    unicodeChars.put("æ", "&aelig;");
    unicodeChars.put("À", "&Agrave;");
    unicodeChars.put("à", "&agrave;");
    unicodeChars.put("ℵ", "&alefsym;");
    /** Greek letters */
    unicodeChars.put("Α", "&Alpha;");
    unicodeChars.put("α", "&alpha;");
    // The ampersand has an entry of its own. Every value begins with '&', so running already
    // converted text through a per-character lookup again turns "&lt;" into "&amp;lt;". Convert
    // only the original text, and only once.
    unicodeChars.put("&", "&amp;");
    unicodeChars.put("∧", "&and;");
    /** Angle */
    unicodeChars.put("∠", "&ang;");
    /** Apostrophe mark */
    unicodeChars.put(new String(new char[] { '\'' }), "&apos;");
    /** A with ring above */
    unicodeChars.put("Å", "&Aring;");
    unicodeChars.put("å", "&aring;");
    /**Almost equal to */
    unicodeChars.put("≈", "&asymp;");
    unicodeChars.put("Ã", "&Atilde;");
    unicodeChars.put("ã", "&atilde;");
    unicodeChars.put("Ä", "&Auml;");
    unicodeChars.put("ä", "&auml;");
    /** Double low-9 quotation mark */
    unicodeChars.put("„", "&bdquo;");
    unicodeChars.put("Β", "&Beta;");
    unicodeChars.put("β", "&beta;");
    /** Broken vertical bar */
    unicodeChars.put("¦", "&brvbar;");
    /** Bullet */
    unicodeChars.put("•", "&bull;");
    /** C */
    unicodeChars.put("∩", "&cap;");
    unicodeChars.put("Ç", "&Ccedil;");
    unicodeChars.put("ç", "&ccedil;");
    unicodeChars.put("¸", "&cedil;");
    unicodeChars.put("¢", "&cent;");
    unicodeChars.put("Χ", "&Chi;");
    unicodeChars.put("χ", "&chi;");
    /** modifier letter circumflex accent */
    unicodeChars.put("ˆ", "&circ;");
    // HashMap.put replaces any value already stored under a key. If a character were added twice,
    // only the later entity would remain.
    unicodeChars.put("♣", "&clubs;");
    unicodeChars.put("≅", "&cong;");
    unicodeChars.put("©", "&copy;");
    unicodeChars.put("↵", "&crarr;");
    unicodeChars.put("∪", "&cup;");
    unicodeChars.put("¤", "&curren;");
    /** Dagger */
    unicodeChars.put("‡", "&Dagger;");
    unicodeChars.put("†", "&dagger;");
    // downwards double arrow
    unicodeChars.put("⇓", "&dArr;");
    unicodeChars.put("↓", "&darr;");
    // degree sign
    unicodeChars.put("°", "&deg;");
    unicodeChars.put("Δ", "&Delta;");
    unicodeChars.put("δ", "&delta;");
    unicodeChars.put("♦", "&diams;");
    // division sign
    unicodeChars.put("÷", "&divide;");
    unicodeChars.put("É", "&Eacute;");
    unicodeChars.put("é", "&eacute;");
    unicodeChars.put("Ê", "&Ecirc;");
    unicodeChars.put("ê", "&ecirc;");
    unicodeChars.put("È", "&Egrave;");
    unicodeChars.put("è", "&egrave;");
    unicodeChars.put("∅", "&empty;");
    // Java resolves Unicode escapes before parsing, so keys written this way are still single
    // characters. They match text that contains the actual character, not text that contains the
    // six-character escape spelling.
    unicodeChars.put("\u2003", "&emsp;");
    unicodeChars.put("\u2002", "&ensp;");
    unicodeChars.put("Ε", "&Epsilon;");
    unicodeChars.put("ε", "&epsilon;");
    unicodeChars.put("\u2261", "&equiv;");
    unicodeChars.put("Η", "&Eta;");
    unicodeChars.put("η", "&eta;");
    unicodeChars.put("Ð", "&ETH;");
    unicodeChars.put("ð", "&eth;");
    unicodeChars.put("Ë", "&Euml;");
    unicodeChars.put("ë", "&euml;");
    unicodeChars.put("\u20AC", "&euro;");
    unicodeChars.put("∃", "&exist;");
    unicodeChars.put("ƒ", "&fnof;");
    unicodeChars.put("∀", "&forall;");
    unicodeChars.put("½", "&frac12;");
    unicodeChars.put("¼", "&frac14;");
    unicodeChars.put("¾", "&frac34;");
    unicodeChars.put("\u2044", "&frasl;");
    unicodeChars.put("Γ", "&Gamma;");
    unicodeChars.put("γ", "&gamma;");
    unicodeChars.put("≥", "&ge;");
    // For example, getHtmlEntity(">") returns "&gt;", but getHtmlEntity(">>") returns null because
    // the two-character string is not a key.
    unicodeChars.put(">", "&gt;");
    unicodeChars.put("\u21D4", "&hArr;");
    unicodeChars.put("\u2194", "&harr;");
    unicodeChars.put("♥", "&hearts;");
    unicodeChars.put("…", "&hellip;");
    unicodeChars.put("Í", "&Iacute;");
    unicodeChars.put("í", "&iacute;");
    unicodeChars.put("Î", "&Icirc;");
    unicodeChars.put("î", "&icirc;");
    unicodeChars.put("¡", "&iexcl;");
    unicodeChars.put("Ì", "&Igrave;");
    unicodeChars.put("ì", "&igrave;");
    unicodeChars.put("ℑ", "&image;");
    unicodeChars.put("∞", "&infin;");
    unicodeChars.put("∫", "&int;");
    unicodeChars.put("Ι", "&Iota;");
    unicodeChars.put("ι", "&iota;");
    unicodeChars.put("¿", "&iquest;");
    unicodeChars.put("∈", "&isin;");
    unicodeChars.put("Ï", "&Iuml;");
    unicodeChars.put("ï", "&iuml;");
    unicodeChars.put("Κ", "&Kappa;");
    unicodeChars.put("κ", "&kappa;");
    unicodeChars.put("Λ", "&Lambda;");
    unicodeChars.put("λ", "&lambda;");
    unicodeChars.put("\u2329", "&lang;");
    unicodeChars.put("«", "&laquo;");
    // leftwards double arrow
    unicodeChars.put("⇐", "&lArr;");
    unicodeChars.put("←", "&larr;");
    unicodeChars.put("⌈", "&lceil;");
    unicodeChars.put("“", "&ldquo;");
    unicodeChars.put("≤", "&le;");
    unicodeChars.put("⌊", "&lfloor;");
    unicodeChars.put("∗", "&lowast;");
    unicodeChars.put("◊", "&loz;");
    // Characters that print no glyph, such as the direction marks here and the joiners at the end,
    // still have entries. A caller that replaces every non-null result therefore also replaces
    // these invisible characters.
    unicodeChars.put("\u200E", "&lrm;");
    unicodeChars.put("‹", "&lsaquo;");
    unicodeChars.put("‘", "&lsquo;");
    unicodeChars.put("<", "&lt;");
    unicodeChars.put("\u00AF", "&macr;");
    unicodeChars.put("\u2014", "&mdash;");
    unicodeChars.put("\u00B5", "&micro;");
    unicodeChars.put("\u00B7", "&middot;");
    unicodeChars.put("\u2212", "&minus;");
    unicodeChars.put("\u039C", "&Mu;");
    unicodeChars.put("\u03BC", "&mu;");
    unicodeChars.put("\u2207", "&nabla;");
    // The no-break space is a separate key from the ordinary space, which has no entry. A plain
    // space therefore yields null and stays as it is.
    unicodeChars.put("\u00A0", "&nbsp;");
    unicodeChars.put("\u2013", "&ndash;");
    unicodeChars.put("\u2260", "&ne;");
    unicodeChars.put("\u220B", "&ni;");
    unicodeChars.put("\u00AC", "&not;");
    unicodeChars.put("\u2209", "&notin;");
    unicodeChars.put("\u2284", "&nsub;");
    unicodeChars.put("Ñ", "&Ntilde;");
    unicodeChars.put("ñ", "&ntilde;");
    unicodeChars.put("Ν", "&Nu;");
    unicodeChars.put("ν", "&nu;");
    unicodeChars.put("Ó", "&Oacute;");
    unicodeChars.put("ó", "&oacute;");
    unicodeChars.put("Ô", "&Ocirc;");
    unicodeChars.put("ô", "&ocirc;");
    unicodeChars.put("Œ", "&OElig;");
    unicodeChars.put("œ", "&oelig;");
    unicodeChars.put("Ò", "&Ograve;");
    unicodeChars.put("ò", "&ograve;");
    unicodeChars.put("‾", "&oline;");
    unicodeChars.put("Ω", "&Omega;");
    unicodeChars.put("ω", "&omega;");
    unicodeChars.put("Ο", "&Omicron;");
    unicodeChars.put("ο", "&omicron;");
    unicodeChars.put("⊕", "&oplus;");
    unicodeChars.put("∨", "&or;");
    unicodeChars.put("ª", "&ordf;");
    unicodeChars.put("º", "&ordm;");
    // Latin capital letter O with stroke
    unicodeChars.put("Ø", "&Oslash;");
    // Latin small letter o with stroke
    unicodeChars.put("ø", "&oslash;");
    unicodeChars.put("Õ", "&Otilde;");
    unicodeChars.put("õ", "&otilde;");
    unicodeChars.put("⊗", "&otimes;");
    unicodeChars.put("Ö", "&Ouml;");
    unicodeChars.put("ö", "&ouml;");
    unicodeChars.put("¶", "&para;");
    unicodeChars.put("∂", "&part;");
    unicodeChars.put("‰", "&permil;");
    unicodeChars.put("⊥", "&perp;");
    unicodeChars.put("Φ", "&Phi;");
    unicodeChars.put("φ", "&phi;");
    unicodeChars.put("Π", "&Pi;");
    unicodeChars.put("π", "&pi;");
    unicodeChars.put("ϖ", "&piv;");
    unicodeChars.put("±", "&plusmn;");
    unicodeChars.put("£", "&pound;");
    // These are two different characters whose entity names differ only in the case of the first
    // letter: "&Prime;" and "&prime;".
    unicodeChars.put("″", "&Prime;");
    unicodeChars.put("′", "&prime;");
    unicodeChars.put("∏", "&prod;");
    unicodeChars.put("∝", "&prop;");
    unicodeChars.put("Ψ", "&Psi;");
    unicodeChars.put("ψ", "&psi;");
    // Wrapping a one-char array in a String gives the same key as the literal "\"". Both
    // getHtmlEntity('"') and getHtmlEntity("\"") return "&quot;".
    unicodeChars.put(new String(new char[] { '"' }), "&quot;");
    unicodeChars.put("√", "&radic;");
    unicodeChars.put("\u232A", "&rang;");
    unicodeChars.put("»", "&raquo;");
    // rightwards double arrow
    unicodeChars.put("⇒", "&rArr;");
    unicodeChars.put("→", "&rarr;");
    unicodeChars.put("⌉", "&rceil;");
    unicodeChars.put("”", "&rdquo;");
    unicodeChars.put("ℜ", "&real;");
    unicodeChars.put("®", "&reg;");
    unicodeChars.put("⌋", "&rfloor;");
    unicodeChars.put("Ρ", "&Rho;");
    unicodeChars.put("ρ", "&rho;");
    unicodeChars.put("\u200F", "&rlm;");
    unicodeChars.put("›", "&rsaquo;");
    unicodeChars.put("’", "&rsquo;");
    unicodeChars.put("‚", "&sbquo;");
    unicodeChars.put("Š", "&Scaron;");
    unicodeChars.put("š", "&scaron;");
    unicodeChars.put("\u22C5", "&sdot;");
    unicodeChars.put("§", "&sect;");
    unicodeChars.put("\u00AD", "&shy;");
    unicodeChars.put("Σ", "&Sigma;");
    unicodeChars.put("σ", "&sigma;");
    // The final form of sigma is a character of its own, distinct from "σ", so it maps to
    // "&sigmaf;" rather than "&sigma;".
    unicodeChars.put("ς", "&sigmaf;");
    // tilde operator (variant of tilde)
    unicodeChars.put("\u223C", "&sim;");
    unicodeChars.put("♠", "&spades;");
    unicodeChars.put("⊂", "&sub;");
    unicodeChars.put("⊆", "&sube;");
    unicodeChars.put("∑", "&sum;");
    unicodeChars.put("⊃", "&sup;");
    unicodeChars.put("¹", "&sup1;");
    unicodeChars.put("²", "&sup2;");
    unicodeChars.put("³", "&sup3;");
    unicodeChars.put("⊇", "&supe;");
    unicodeChars.put("ß", "&szlig;");
    unicodeChars.put("Τ", "&Tau;");
    unicodeChars.put("τ", "&tau;");
    unicodeChars.put("∴", "&there4;");
    unicodeChars.put("Θ", "&Theta;");
    unicodeChars.put("θ", "&theta;");
    unicodeChars.put("ϑ", "&thetasym;");
    unicodeChars.put("\u2009", "&thinsp;");
    unicodeChars.put("Þ", "&THORN;");
    unicodeChars.put("þ", "&thorn;");
    unicodeChars.put("˜", "&tilde;");
    unicodeChars.put("×", "&times;");
    unicodeChars.put("™", "&trade;");
    unicodeChars.put("Ú", "&Uacute;");
    unicodeChars.put("ú", "&uacute;");
    unicodeChars.put("⇑", "&uArr;");
    unicodeChars.put("↑", "&uarr;");
    unicodeChars.put("Û", "&Ucirc;");
    unicodeChars.put("û", "&ucirc;");
    unicodeChars.put("Ù", "&Ugrave;");
    unicodeChars.put("ù", "&ugrave;");
    unicodeChars.put("¨", "&uml;");
    unicodeChars.put("ϒ", "&upsih;");
    unicodeChars.put("Υ", "&Upsilon;");
    unicodeChars.put("υ", "&upsilon;");
    unicodeChars.put("Ü", "&Uuml;");
    unicodeChars.put("ü", "&uuml;");
    unicodeChars.put("℘", "&weierp;");
    unicodeChars.put("Ξ", "&Xi;");
    unicodeChars.put("ξ", "&xi;");
    unicodeChars.put("Ý", "&Yacute;");
    unicodeChars.put("ý", "&yacute;");
    unicodeChars.put("¥", "&yen;");
    unicodeChars.put("Ÿ", "&Yuml;");
    unicodeChars.put("ÿ", "&yuml;");
    unicodeChars.put("Ζ", "&Zeta;");
    unicodeChars.put("ζ", "&zeta;");
    unicodeChars.put("\u200D", "&zwj;");
    unicodeChars.put("\u200C", "&zwnj;");
  }

  /**
   * Returns the entity for a string made of exactly one mapped character, and null in every other
   * case. That includes the empty string, strings of two or more chars, and null, because
   * HashMap.get(null) finds nothing when no null key was stored. For example, "é" gives "&eacute;"
   * and "e" gives null. A character outside the Basic Multilingual Plane takes two chars and so
   * never matches.
   */
  public static final String getHtmlEntity(String character) {
    return (String) VKCUnicode2HtmlEntities.unicodeChars.get(character);
  }

  /**
   * Wraps the char in a one-char String and looks up the same key the String overload would.
   * getHtmlEntity('<') gives "&lt;" and getHtmlEntity('a') gives null. A lone surrogate half never
   * matches, because no key is a surrogate.
   */
  public static final String getHtmlEntity(char character) {
    return (String) VKCUnicode2HtmlEntities.unicodeChars.get(new String(new char[] { character }));
  }

}
