package vkc.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Miscellaneous static helpers: operating system detection, URL extraction
 * from dropped or pasted text, escaping of text inside TDF lines and folding
 * of words to a basic (ASCII) spelling.
 */
public final class VKCUtils {

  /**
   * Finds URLs in free text: explicit http/https/ftp/file URLs and
   * host names starting with "www.".
   */
  private static final Pattern URL_PATTERN = Pattern.compile(
    "((https?|ftp|file)://[^\\s<>\"']+)|(www\\.[^\\s<>\"']+)",
    Pattern.CASE_INSENSITIVE);

  /** Punctuation which usually ends a sentence rather than a URL. */
  private static final String URL_TRAILING_CHARS = ".,;:!?)]}";

  /** Marker which encloses the text of a TDF element. */
  private static final char TDF_MARK = '\u200E';

  private VKCUtils() {
  }

  /**
   * Returns the identifier of the operating system the VM runs on. The values
   * are those of the <code>OS_*</code> constants of
   * <code>vkc.retriever.RetrieverBean</code>, e.g. "win32", "linux" or
   * "solaris"; they are used as names of the directories holding the native
   * helper programs. Unknown systems yield "unsupported".
   *
   * @return String the operating system identifier.
   */
  public static final String getOSIdent() {
    String os = System.getProperty("os.name", "").toLowerCase();

    if (os.startsWith("windows")) return "win32";
    if (os.startsWith("linux")) return "linux";
    if (os.startsWith("sunos") || os.startsWith("solaris")) return "solaris";
    if (os.startsWith("os/2")) return "os2";
    if (os.startsWith("mac")) return "macos";
    if (os.startsWith("hp-ux")) return "hp-ux";
    if (os.startsWith("aix")) return "aix";
    if (os.startsWith("irix")) return "irix";
    if (os.startsWith("freebsd")) return "freebsd";
    if (os.startsWith("digital unix") || os.startsWith("osf1")) return "digital_unix";
    if (os.startsWith("unixware") || os.startsWith("unix_sv")) return "unix_sv";

    return "unsupported";
  }

  /**
   * Extracts all URLs contained in a text. Addresses starting with "www."
   * get the prefix "http://". Each URL appears once; the URLs are returned
   * in order of appearance, separated by newlines.
   *
   * @param text the text to search.
   * @return String the URLs separated by "\n", or an empty string.
   */
  public static final String getUrlsFromString(String text) {
    if (text == null) return "";

    ArrayList urls = new ArrayList();
    Matcher m = URL_PATTERN.matcher(text);
    while (m.find()) {
      String url = m.group();
      while (url.length() > 0
             && URL_TRAILING_CHARS.indexOf(url.charAt(url.length() - 1)) >= 0) {
        url = url.substring(0, url.length() - 1);
      }
      if (url.toLowerCase().startsWith("www.")) {
        url = "http://" + url;
      }
      try {
        new URL(url);
      }
      catch (MalformedURLException e) {
        continue;
      }
      if (!urls.contains(url)) {
        urls.add(url);
      }
    }

    StringBuffer result = new StringBuffer();
    for (int i = 0; i < urls.size(); i++) {
      if (i > 0) result.append('\n');
      result.append((String) urls.get(i));
    }
    return result.toString();
  }

  /**
   * Escapes a text so that it can be written into a TDF line such as
   * <code>&lt;S:weight:text&gt;</code>: the characters &amp;, &lt;, &gt;,
   * line breaks and the enclosing marker U+200E are replaced by entities.
   *
   * @param text the text to encode.
   * @return String the encoded text, never <code>null</code>.
   * @see #tdfDecode(String)
   */
  public static final String tdfEncode(String text) {
    if (text == null) return "";

    StringBuffer result = new StringBuffer(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':
          result.append("&amp;");
          break;
        case '<':
          result.append("&lt;");
          break;
        case '>':
          result.append("&gt;");
          break;
        case '\n':
          result.append("&#10;");
          break;
        case '\r':
          result.append("&#13;");
          break;
        case TDF_MARK:
          result.append("&#8206;");
          break;
        default:
          result.append(c);
      }
    }
    return result.toString();
  }

  /**
   * Reverses {@link #tdfEncode(String)}. A leading and a trailing U+200E
   * marker, as written around the text of TDF elements, are removed first.
   *
   * @param text the encoded text.
   * @return String the decoded text, never <code>null</code>.
   */
  public static final String tdfDecode(String text) {
    if (text == null) return "";

    int start = 0;
    int end = text.length();
    if (end > start && text.charAt(start) == TDF_MARK) start++;
    if (end > start && text.charAt(end - 1) == TDF_MARK) end--;

    StringBuffer result = new StringBuffer(end - start);
    int i = start;
    while (i < end) {
      char c = text.charAt(i);
      int semicolon = (c == '&') ? text.indexOf(';', i) : -1;
      if (semicolon > i && semicolon < end) {
        String entity = text.substring(i + 1, semicolon);
        int decoded = -1;
        if (entity.equals("amp")) {
          decoded = '&';
        } else if (entity.equals("lt")) {
          decoded = '<';
        } else if (entity.equals("gt")) {
          decoded = '>';
        } else if (entity.length() > 1 && entity.length() < 7 && entity.charAt(0) == '#') {
          try {
            decoded = Integer.parseInt(entity.substring(1));
          }
          catch (NumberFormatException e) {
            decoded = -1;
          }
          if (decoded > 0xFFFF) decoded = -1;
        }
        if (decoded >= 0) {
          result.append((char) decoded);
          i = semicolon + 1;
          continue;
        }
      }
      result.append(c);
      i++;
    }
    return result.toString();
  }

  /**
   * Converts a text to lower case and folds German umlauts, sharp s and
   * accented Latin-1 letters to their basic spelling (e.g. "M\u00fcller" to
   * "mueller", "Caf\u00e9" to "cafe"), so that differently spelled words
   * compare equal.
   *
   * @param text the text to convert.
   * @return String the converted text, never <code>null</code>.
   */
  public static final String convertToBasicSpelling(String text) {
    if (text == null) return "";

    String lower = text.toLowerCase();
    StringBuffer result = new StringBuffer(lower.length() + 16);
    for (int i = 0; i < lower.length(); i++) {
      char c = lower.charAt(i);
      switch (c) {
        case '\u00e4': // a umlaut
        case '\u00e6': // ae ligature
          result.append("ae");
          break;
        case '\u00f6': // o umlaut
        case '\u0153': // oe ligature
          result.append("oe");
          break;
        case '\u00fc': // u umlaut
          result.append("ue");
          break;
        case '\u00df': // sharp s
          result.append("ss");
          break;
        case '\u00fe': // thorn
          result.append("th");
          break;
        case '\u00e0': case '\u00e1': case '\u00e2': case '\u00e3': case '\u00e5':
          result.append('a');
          break;
        case '\u00e7':
          result.append('c');
          break;
        case '\u00f0':
          result.append('d');
          break;
        case '\u00e8': case '\u00e9': case '\u00ea': case '\u00eb':
          result.append('e');
          break;
        case '\u00ec': case '\u00ed': case '\u00ee': case '\u00ef':
          result.append('i');
          break;
        case '\u00f1':
          result.append('n');
          break;
        case '\u00f2': case '\u00f3': case '\u00f4': case '\u00f5': case '\u00f8':
          result.append('o');
          break;
        case '\u0161':
          result.append('s');
          break;
        case '\u00f9': case '\u00fa': case '\u00fb':
          result.append('u');
          break;
        case '\u00fd': case '\u00ff':
          result.append('y');
          break;
        case '\u017e':
          result.append('z');
          break;
        default:
          result.append(c);
      }
    }
    return result.toString();
  }
}
