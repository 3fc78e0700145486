package vkc.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import vkc.db.entities.VKCLanguage;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.misc.VKCLogManager;

/**
 * String utilities.
 *
 * @see java.lang.String
 */
public final class VKCStringUtils {


  /**
   * One KiloByte = 1024, the number of bytes
   */
  public static final long oneKB = 1024;
  /**
   * One MegaByte = one kb * kb
   */
  public static final long oneMB = oneKB * oneKB;
  /**
   * One GigaByte, mb * kb
   */
  public static final long oneGB = oneMB * oneKB;
  /**
   * One TeraByte, gb * kb
   */
  public static final long oneTB = oneGB * oneKB;
  /**
   * One PetaByte, tb * kb
   */
  public static final long onePB = oneTB * oneKB;
  /**
   * One ExaByte, pb * kb
   */
  public static final long oneEB = onePB * oneKB;
  /**
   * logs errors of replaceToken if set to true
   */
  public static boolean debug = false;

  /**
   * This method replaces all occurrences of variables in the "$x$" template.
   *
   * @param str   the string where the replacement is performed on.
   * @param token the pattern to replace
   * @param value the new value of the pattern.
   * @return String
   */
  public static String replaceVar(String str, String token, String value) {
    // A null str gives ""; a null or empty token, or one not in str, gives str unchanged.
    if (str == null) {
      return "";
    }

    if (token == null || token.length() == 0) {
      return str;
    }

    if (str.indexOf(token) < 0) {
      return str;
    }

    // When the token occurs but value is null or empty, the result is an empty string, not str
    // with the token removed.
    if (value == null || value.length() == 0) {
      return "";
    }

    int index = -1;
    int tokenLength = token.length();
    boolean found = false;

    try {
      while ((index = str.indexOf(token)) >= 0) {
        found = true;
        String head = str.substring(0, index);
        String tail = str.substring(index + tokenLength, str.length());
        str = head + value + tail;
      }

      if (found) {
        return str;
      } else {
        return "";
      }
    } catch (Exception e) {
      // Any exception is logged and gives "".
      VKCLogManager.errorLog(VKCStringUtils.class, "", e.getMessage(), e);
      return "";
    }
  }

  /**
   * This method replaces all occurrences of variables in the "$x$" template.
   *
   * @param tmp the string where the replacement is performed on.
   * @param var the pattern to replace.
   * @param value the new value of the pattern.
   * @return Stringthe replaced string.
   */
  public static String replaceWeb(String tmp, String var, String value) {
    int pos;
    String tail;

    // A null value is treated as empty, so every occurrence of var is removed.
    if (value == null) {
      value = "";
    }

    // A value wrapped in double quotes is inserted without them.
    if (value.startsWith("\"") && value.endsWith("\"")) {
      value = value.substring(1, value.length() - 1);
    }

    if (value.length() < 0) {
      return tmp;
    }

    pos = tmp.indexOf(var);

    while (pos >= 0) {
      tail = tmp.substring(pos + var.length());
      tmp = tmp.substring(0, pos) + value + tail;
      // Searching from after the inserted value keeps a value that contains var from being
      // replaced again. tmp and var must not be null.
      pos = tmp.indexOf(var, pos + value.length());
    }

    return tmp;
  }

  /**
   * This method replaces a substring of a string with another string.
   *
   * @param text the string where the replacement is performed on.
   * @param repl the pattern to replace.
   * @param with the new value of the pattern.
   * @return Stringthe replaced string.
   */
  public static String replace(String text, String repl, String with) {
    // An empty repl is returned early because indexOf("") matches at every position. Matches are
    // replaced left to right without overlap and the inserted text is not searched again, e.g.
    // "aaa" with "aa" to "b" gives "ba".
    if ((text == null) || (repl == null) || (with == null) || (repl.length() == 0))
      return text;


    StringBuffer buf = new StringBuffer(text.length());
    int start = 0, end = 0;

    while ((end = text.indexOf(repl, start)) != -1) {
      buf.append(text.substring(start, end)).append(with);
      start = end + repl.length();
    }

    buf.append(text.substring(start));

    return buf.toString();
  }

  /**
   * replaces a dubble dollar signs with a single one.
   *
   * @param tmp the string to replace in.
   * @return String the resulting string containing no more dubble dollar signs.
   */
  public static String replaceDubbleDollar(String tmp) {
    int ddi = -1;

    // Repeats until no "$$" is left, so any run of dollars shrinks to one: "$$$$" gives "$$" after
    // one pass and "$" after the next. tmp must not be null.
    ddi = tmp.indexOf("$$");

    if (ddi >= 0) {
      while (ddi >= 0) {
        tmp = replace(tmp, "$$", "$");
        ddi = tmp.indexOf("$$");
      }
    } else {
      return tmp;
    }

    return tmp;
  }

  /**
   * checks whether the string still contains a single dollar sign, skipping
   * over leading double dollar signs.
   *
   * @param tmp the string to check.
   * @return boolean <code>true</code> if nothing needs to replaced any more,
   *         <code>false</code> o.w.
   */
  public static boolean replaced(String tmp) {
    int sdi = tmp.indexOf("$");
    int ddi = tmp.indexOf("$$");

    if (sdi < 0) {
      return true;
    }

    // Skips each "$$" pair found at the first dollar position; the loop also stops when a pair
    // ends at the last character, which counts as replaced below. Examples: "a$$b" gives true,
    // "a$b" false, "$$x$" false.
    while ((ddi == sdi) && (sdi + 2 < tmp.length())) {
      tmp = tmp.substring(sdi + 2, tmp.length());
      sdi = tmp.indexOf("$");
      ddi = tmp.indexOf("$$");
    }

    // Both are -1 when no dollar sign is left, or equal when the remaining first dollar starts a
    // pair.
    if (ddi == sdi) {
      return true;
    }

    return false;
  }
  /**
   * This method replaces all occurrences of substrings in the "$x$" template.
   *
   * @param str   the string to replace in
   * @param token the pattern to be replaced
   * @param value the new value of the pattern
   * @return the replaced string or <code>null</code> if str is null
   */
  public static String replaceToken(String str, String token, String value) {
    if (str == null) return null;

    try {
      int index = -1;
      int tokenLength = token.length();
      int from = 0;

      while ((index = str.indexOf(token, from)) >= 0) {
        String head = str.substring(0, index);
        String tail = str.substring(index + tokenLength, str.length());
        str = head + value + tail;
        // Resumes the search just after the inserted value, so a value containing the token is not
        // scanned again: token "a", value "aa" on "aba" gives "aabaa". A null value is inserted as
        // the text "null".
        from = str.length() - tail.length();
      }

      return str;
    } catch (Exception e) {
      // A null token ends here through the caught exception and the method returns null; the error
      // is logged only when debug is true.
      if (debug) VKCLogManager.errorLog(VKCStringUtils.class, "", e.getMessage(), e);
    }

    return null;
  }

  /**
   * This method converts the given String into a byte array.
   *
   * @param s The given String
   * @return            byte[] The converted String converted into a byte
   *         array
   */
  public static byte[] getBytes(String s) {
    byte[] b = new byte[s.length()];
    char[] c = new char[s.length()];
    c = s.toCharArray();

    for (int i = 0; i < s.length(); i++) {
      // One byte per char, with the high byte ORed into the low one; chars up to 0xFF keep their
      // value, while 0x0141 gives 0x01 | 0x41 = 0x41.
      b[i] = (byte) ((c[i] >>> 8) | (c[i] & 0x00FF));
    }

    return b;
  }

  /**
   * This method changes certain characters like &, ", ' or < by replacing them
   * with their HTML character definition.
   *
   * @param value the string to replace in.
   * @return String the resulting string.
   */
  public static final String filterHTMLChars(String value) {
    if (value == null) return null;

    final char[] content = new char[value.length()];
    value.getChars(0, value.length(), content, 0);

    final StringBuffer result = new StringBuffer(content.length + 50);

    for (int i = 0; i < content.length; i++) {
      switch (content[i]) {
        case '&':
          // An "&" that already starts "&amp;" is kept, so filtering twice does not give
          // "&amp;amp;"; the i + 4 check keeps substring inside the string. Other entities such as
          // "&lt;" still get their "&" encoded.
          if (i + 4 < content.length && value.substring(i, i + 5).equals("&amp;")) {
            result.append(content[i]);
          } else {
            result.append("&amp;");
          }

          break;
        case '>':
          result.append("&gt;");
          break;
        case '<':
          result.append("&lt;");
          break;
        case '"':
          result.append("&quot;");
          break;
        case '\'':
          result.append("&#39;");
          break;
        // Only "\n" becomes a line break; "\r" is copied unchanged, so "\r\n" gives "\r<br/>".
        case '\n':
          result.append("<br/>");
          break;
        default:
          result.append(content[i]);
      }
    }

    return result.toString();
  }


  /**
   * This method changes the string using UNICODE characters to it HTML equivalent.
   * The unicode charset contains all characters as opposed to ISO-8859-1 which
   * contains only characters used in and appropriate for West European languages.
   *
   * @param value the string to replace in.
   * @return String the resulting string.
   */
  public static final String filterUnicodeChars(String value) {
    if (value == null) return null;

    // Every "&" becomes "&#38;" before the scan below, since the per-character switch has no case
    // for "&"; this step must stay first.
    value = replace(value, "&", "&#38;");

    StringBuffer newInput = new StringBuffer();
    Pattern p = Pattern.compile("&#38;#(\\d)+;");
    Matcher m = p.matcher(value);

    try {
      while (m.find()) {
        String property = m.group();
        // Drops the five characters "&#38;" and puts back a plain "&", so a numeric reference
        // already in the input, e.g. "&#228;", comes out unchanged instead of double-encoded.
        property = "&" + property.substring(5, property.length());
        m.appendReplacement(newInput, property);
      }
    }
    catch (Exception e) {
      // Any failure here returns the string with only the ampersands encoded.
      return value;
    }

    m.appendTail(newInput);
    String newValue = newInput.toString();

    final char[] content = new char[newValue.length()];
    newValue.getChars(0, newValue.length(), content, 0);

    final StringBuffer result = new StringBuffer(content.length + 50);

    for (int i = 0; i < content.length; i++) {
      int c = content[i];

      switch (c) {
        case '"':
          result.append("&#34;");
          break;

        case '\'':
          result.append("&#39;");
          break;

        case '<':
          result.append("&#60;");
          break;

        case '>':
          result.append("&#62;");
          break;
        // Chars 128 to 159 get the fixed numeric references below; 129, 141, 143, 144 and 157 have
        // no case and fall through to default, where they are copied as they are.
        case 128:
          result.append("&#8364;");
          break;
        case 130:
          result.append("&#8218;");
          break;
        case 131:
          result.append("&#402;");
          break;
        case 132:
          result.append("&#8222;");
          break;
        case 133:
          result.append("&#8230;");
          break;
        case 134:
          result.append("&#8224;");
          break;
        case 135:
          result.append("&#8225;");
          break;
        case 136:
          result.append("&#710;");
          break;
        case 137:
          result.append("&#8240;");
          break;
        case 138:
          result.append("&#352;");
          break;
        case 139:
          result.append("&#8249;");
          break;
        case 140:
          result.append("&#338;");
          break;
        case 142:
          result.append("&#381;");
          break;
        case 145:
          result.append("&#8216;");
          break;
        case 146:
          result.append("&#8217;");
          break;
        case 147:
          result.append("&#8220;");
          break;
        case 148:
          result.append("&#8221;");
          break;
        case 149:
          result.append("&#8226;");
          break;
        case 150:
          result.append("&#8211;");
          break;
        case 151:
          result.append("&#8212;");
          break;
        case 152:
          result.append("&#732;");
          break;
        case 153:
          result.append("&#8482;");
          break;
        case 154:
          result.append("&#353;");
          break;
        case 155:
          result.append("&#8250;");
          break;
        case 156:
          result.append("&#339;");
          break;
        case 158:
          result.append("&#382;");
          break;
        case 159:
          result.append("&#376;");
          break;
        default:
          // Chars up to 255 are copied as is; anything higher becomes a decimal reference, e.g.
          // char 8364 gives "&#8364;".
          if (c > 255) {
            result.append("&#" + c + ";");
          } else {
            result.append(content[i]);
          }
      }
    }

    return result.toString();
  }

  /**
   * This method changes a set of string replacing UNICODE special characters
   * to their HTML unicode equivalent.
   *
   * @param values the set of strings to replace in.
   * @return String the array of strings containing the resulting strings.
   */
  public static final String[] filterUnicodeChars(String[] values) {
    if (values == null) return null;

    String[] newValues = new String[values.length];

    for (int i = 0; i < newValues.length; i++) {
      newValues[i] = filterUnicodeChars(values[i]);
    }

    return newValues;
  }


  /**
   * This method escapes special characters and characters above 255 as
   * JavaScript unicode escapes (\\uXXXX).
   *
   * @param value the string to replace in.
   * @return String the resulting string.
   */
  public static final String filterJavascriptChars(String value) {
    if (value == null) return null;

    final String specialChars = "!@#$%^&*()+=-[];,./{}|\"':<>?";
    final char[] content = new char[value.length()];
    value.getChars(0, value.length(), content, 0);

    final StringBuffer result = new StringBuffer(content.length + 50);

    for (int i = 0; i < content.length; i++) {
      int c = content[i];
      if (c <= 255 && specialChars.indexOf(c) == -1) {
        result.append(content[i]);
      } else {
        String h = Integer.toHexString(c);
        switch (h.length()) {
          case 1:
            h = "000" + h;
            break;
          case 2:
            h = "00" + h;
            break;
          case 3:
            h = "0" + h;
            break;
          default:
        }
        result.append("\\u" + h);
      }
    }

    return result.toString();
  }

  /**
   * This method decodes named HTML entities into their characters, using the
   * mapping for entities that Swing does not display.
   *
   * @param value the string to transform.
   * @return Stringthe transformed string.
   */
  public static final String decodeNamedXmlEntitiesNotInSwing(String value) {
    if (value == null) return null;

    StringBuffer newInput = new StringBuffer(value.length());
    // Only names of 3 to 12 letters or digits match, so two-letter names such as "&lt;" and "&gt;"
    // stay as they are. Names the lookup does not know also stay, because the next
    // appendReplacement or appendTail copies the skipped text. Any exception in the loop returns
    // the input undecoded.
    Pattern p = Pattern.compile("&([a-zA-Z0-9]){3,12};");
    Matcher m = p.matcher(value);

    try {
      while (m.find()) {
        String entity = m.group();

        String c = VKCHtmlEntities2Unicode.getUnicodeCharForSwing(entity);
        if (c != null) m.appendReplacement(newInput, c);
      }
    }
    catch (Exception e) {
      return value;
    }

    m.appendTail(newInput);

    return newInput.toString();
  }

  /**
   * This method decodes named HTML entities like &amp;auml; into their
   * UNICODE characters.
   *
   * @param value the string to transform.
   * @return Stringthe transformed string.
   */
  public static final String decodeNamedXmlEntities(String value) {
    if (value == null) return null;

    StringBuffer newInput = new StringBuffer(value.length());
    // Same matching rules as decodeNamedXmlEntitiesNotInSwing, with the general lookup.
    Pattern p = Pattern.compile("&([a-zA-Z0-9]){3,12};");
    Matcher m = p.matcher(value);

    try {
      while (m.find()) {
        String entity = m.group();

        String c = VKCHtmlEntities2Unicode.getUnicodeChar(entity);
        if (c != null) m.appendReplacement(newInput, c);
      }
    }
    catch (Exception e) {
      return value;
    }

    m.appendTail(newInput);

    return newInput.toString();
  }


  /**
   * This method decodes numeric entities like &amp;#228; into their UNICODE
   * characters.
   *
   * @param value the string to transform.
   * @return Stringthe transformed string.
   */
  public static final String decodeXmlEntities(String value) {
    if (value == null) return null;

    StringBuffer newInput = new StringBuffer(value.length());
    Pattern p = Pattern.compile("&#(\\d)+;");
    Matcher m = p.matcher(value);

    try {
      while (m.find()) {
        String property = m.group();
        // The match is "&#" plus digits plus ";", so dropping two leading and one trailing
        // character leaves the decimal number, e.g. "&#228;" gives "228".
        property = property.substring(2, property.length() - 1);
        String s;
        try {
          // The int is cast to char, so numbers above 65535 keep only their low 16 bits: 65601
          // becomes 65, "A". Digits too long for an int throw NumberFormatException and the
          // reference stays as written.
          s = new String(new char[]{(char) Integer.parseInt(property)});
        } catch (NumberFormatException nfe) {
          s = m.group();
        }
        // quoteReplacement is needed because a decoded "$" (from "&#36;") or "\" would otherwise
        // be read as a group reference or escape by appendReplacement.
        m.appendReplacement(newInput, Matcher.quoteReplacement(s));
      }
    }
    catch (Exception e) {
      return value;
    }

    m.appendTail(newInput);

    return newInput.toString();
  }

  /**
   * decodes a set of strings replacing UNICODE formatted HTML characters with
   * their real UNICODE counterparts.
   *
   * @param values the set of strings.
   * @return String[] the set of decoded strings.
   */
  public static final String[] decodeXmlEntities(String[] values) {
    if (values == null) return null;

    String[] newValues = new String[values.length];

    for (int i = 0; i < newValues.length; i++) {
      newValues[i] = decodeXmlEntities(values[i]);
    }

    return newValues;
  }

  /**
   * replaces the newline patterns created by encodeNewLine with the real newlines.
   *
   * @param value the string to transform.
   * @return String the transformed string.
   */
  public static String decodeNewLine(String value) {
    if (value == null) return null;

    // Each marker goes back to the line break encodeNewLine made it from.
    value = StringUtils.replaceToken(value, "§$rishnun%#", "\r\n");
    value = StringUtils.replaceToken(value, "§$nunrish%#", "\n\r");
    value = StringUtils.replaceToken(value, "§$nun%#", "\n");
    value = StringUtils.replaceToken(value, "§$rish%#", "\r");

    return value;
  }

  /**
   * Rechnet Sonderzeichen um. Rechnet einfach alles um.
   *
   * @param value the value to encode.
   * @return String the resulting string.
   */
  public static final String encodeNamedXmlEntities(String value) {
    if (value == null) return null;

    char[] content = new char[value.length()];
    value.getChars(0, value.length(), content, 0);
    StringBuffer result = new StringBuffer(content.length + 50);

    for (int i = 0; i < content.length; i++) {
      String entity = VKCUnicode2HtmlEntities.getHtmlEntity(content[i]);
      if (entity == null) {
        int c = content[i];

        switch (c) {
          case 128:
            result.append("&#8364;");
            break;
          case 130:
            result.append("&#8218;");
            break;
          case 131:
            result.append("&#402;");
            break;
          case 132:
            result.append("&#8222;");
            break;
          case 133:
            result.append("&#8230;");
            break;
          case 134:
            result.append("&#8224;");
            break;
          case 135:
            result.append("&#8225;");
            break;
          case 136:
            result.append("&#710;");
            break;
          case 137:
            result.append("&#8240;");
            break;
          case 138:
            result.append("&#352;");
            break;
          case 139:
            result.append("&#8249;");
            break;
          case 140:
            result.append("&#338;");
            break;
          case 142:
            result.append("&#381;");
            break;
          case 145:
            result.append("&#8216;");
            break;
          case 146:
            result.append("&#8217;");
            break;
          case 147:
            result.append("&#8220;");
            break;
          case 148:
            result.append("&#8221;");
            break;
          case 149:
            result.append("&#8226;");
            break;
          case 150:
            result.append("&#8211;");
            break;
          case 151:
            result.append("&#8212;");
            break;
          case 152:
            result.append("&#732;");
            break;
          case 153:
            result.append("&#8482;");
            break;
          case 154:
            result.append("&#353;");
            break;
          case 155:
            result.append("&#8250;");
            break;
          case 156:
            result.append("&#339;");
            break;
          case 158:
            result.append("&#382;");
            break;
          case 159:
            result.append("&#376;");
            break;
          default:
            if (c > 255) {
              result.append("&#" + c + ";");
            } else {
              result.append(content[i]);
            }
        }

      } else {
        result.append(entity);
      }
    }

    return result.toString();
  }


  /**
   * Rechnet Sonderzeichen um. Rechnet einfach alles um.
   *
   * @param value the value to encode.
   * @return String the resulting string.
   */
  public static final String encodeXmlEntities(String value) {
    if (value == null) return null;

    char[] content = new char[value.length()];
    value.getChars(0, value.length(), content, 0);
    StringBuffer result = new StringBuffer(content.length + 50);

    for (int i = 0; i < content.length; i++) {
      int c = content[i];
      result.append("&#" + c + ";");
    }
    String s = result.toString();
    // line breaks stay plain newlines
    s = replace(s, "&#13;&#10;", "\n");
    s = replace(s, "&#10;&#13;", "\n");
    s = replace(s, "&#10;", "\n");
    s = replace(s, "&#13;", "\n");
    return s;
  }

  /**
   * encodes a newline representation into a recognizable pattern in the string.
   *
   * @param value the string to encode.
   * @return String the resulting string.
   */
  public static String encodeNewLine(String value) {
    if (value == null) return null;

    // "\r\n" and "\n\r" are replaced before the single characters so each pair becomes one marker,
    // which decodeNewLine turns back into the same pair.
    value = StringUtils.replaceToken(value, "\r\n", "§$rishnun%#");
    value = StringUtils.replaceToken(value, "\n\r", "§$nunrish%#");
    value = StringUtils.replaceToken(value, "\n", "§$nun%#");
    value = StringUtils.replaceToken(value, "\r", "§$rish%#");
    // All three br spellings map to the "\n" marker, so after decodeNewLine they come back as
    // "\n", not as tags.
    value = StringUtils.replaceToken(value, "<br>", "§$nun%#");
    value = StringUtils.replaceToken(value, "<br/>", "§$nun%#");
    value = StringUtils.replaceToken(value, "<br />", "§$nun%#");

    return value;
  }

  /**
   * Format a long value to a value string like "170,36 KB".
   *
   * @param bytes the amount of bytes to format.
   * @param languageId the id of the language whose locale is used for formatting.
   * @return String the resulting string.
   */
  public static final String formatBytes(long bytes, String languageId) {
    // languageId must hold an int; otherwise Integer.valueOf throws NumberFormatException.
    VKCLanguage language = VKCLanguageSerializer.getLanguage(Integer.valueOf(languageId));
    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(language.getLocale());
    formatter.setMaximumFractionDigits(2);

    // Example with a comma-decimal locale: 174448 bytes is 174448 / 1024 = 170.359375, shown as
    // "170,36 KB". Negative values fall into this first branch.
    if (bytes < oneKB) {
      return (bytes) + " Byte";
    } else if (bytes < oneMB) {
      return (formatter.format((bytes / (oneKB * 1.0)))) + " KB";
    } else if (bytes < oneGB) {
      return (formatter.format((bytes / (oneMB * 1.0)))) + " MB";
    } else if (bytes < oneTB) {
      return (formatter.format((bytes / (oneGB * 1.0)))) + " GB";
    } else if (bytes < onePB) {
      return (formatter.format((bytes / (oneTB * 1.0)))) + " TB";
    } else if (bytes < oneEB) {
      return (formatter.format((bytes / (onePB * 1.0)))) + " PB";
    } else {
      return (formatter.format((bytes / (oneEB * 1.0)))) + " EB";
    }
  }

  /**
   * Splits a given String into a Vector by unique seperator.
   *
   * @param str       the string splitted into its peaces.
   * @param delimiter the seperator on where to split.
   * @return Vector the resulting vector.
   */
  public static final Vector stringToVector(String str, String delimiter) {
    Vector v = new Vector();

    if (str == null)
      return v;

    // Empty pieces between delimiters are kept, kept pieces are not trimmed, and a trailing piece
    // that is blank after trimming is dropped: "a,,b, " with "," gives [a, "", b].
    while (str.indexOf(delimiter) >= 0) {
      v.add(str.substring(0, str.indexOf(delimiter)));
      str = str.substring(str.indexOf(delimiter) + delimiter.length(), str.length());
    }

    if (str.trim().length() > 0)
      v.add(str);

    return v;
  }

  /**
   * Splits a String by "-/#VECTORSEPERATOR#/-" into a Vector.
   *
   * @param str the string to split.
   * @return Vector the vector containing the splitted string.
   */
  public static Vector stringToVector(String str) {
    return stringToVector(str, "-/#VECTORSEPERATOR#/-");
  }

  /**
   * Rechnet einen Vector in einen String um. Sollten die Objekte im Vector
   * mit dem toString() Kommando nur einen Leerstring liefern, bekommt man
   * keinen Vector aus dem String zurück.
   *
   * @param v the Vector as String
   * @param delimiter the seperator between the elements of the Vector.
   * @return String the resulting string.
   */
  public static String vectorToString(Vector v, String delimiter) {
    StringBuffer strbuf = new StringBuffer();

    try {
      // Null elements append as "null"; the delimiter goes only between elements. Any exception is
      // printed and the text built so far is returned. A last element whose text is blank is lost
      // when stringToVector splits the result again.
      for (int i = 0; i < v.size(); i++) {
        strbuf.append(v.get(i));

        if (i != (v.size() - 1)) {
          strbuf.append(delimiter);
        }
      }
    } catch (Exception e) {
      System.out.println(e);
    }

    return strbuf.toString();
  }

  /**
   * Rechnet einen Vector in einen String um. Sollten die Objekte im Vector
   * mit dem toString() Kommando nur einen Leerstring liefern, bekommt man
   * keinen Vector aus dem String zurück.
   *
   * @param v the Vector as String
   * @return String the resulting string.
   */
  public static String vectorToString(Vector v) {
    return vectorToString(v, "-/#VECTORSEPERATOR#/-");
  }

  /**
   * normalizes URLs.
   *
   * @param urlString   the url to normalize.
   * @return String the normalized url.
   */
  public static final String normalizeURL(String urlString) {
    // "a/b/index.html" becomes "a/b/"; any other value gets a trailing "/" if it lacks one. With
    // no "/", "index.html" gives "". urlString must not be null.
    if (urlString.endsWith("index.html")) {
      urlString = urlString.substring(0, urlString.lastIndexOf("/") + 1);
    } else if (!urlString.endsWith("/")) {
      urlString = urlString + "/";
    }

    return urlString;
  }

  /**
   * normalizes the file paths.
   *
   * @param path the path to modify.
   * @return String the modified path.
   */
  public static final String normalizeFilePath(String path) {
    // Same rule with File.separator; a path that is just "index.html" gives "".
    if (path.endsWith("index.html")) {
      path = path.substring(0, path.lastIndexOf(File.separator) + 1);
    } else if (!path.endsWith(File.separator)) {
      path = path + File.separator;
    }

    return path;
  }

  /**
   * splits a string a the chosen delimiter into a ArrayList containing the elements.
   *
   * @param toSplit the string to split.
   * @param token   the delimiter on where to split , as string.
   * @return ArrayList the created ArrayList.
   */
  public static final ArrayList split(String toSplit, String token) {
    // Only the ends of the whole input are trimmed; empty pieces are dropped and kept pieces keep
    // inner spaces: " a,,b ,c" with "," gives [a, "b ", c].
    toSplit = toSplit.trim();

    int start = 0, index = -1;
    String resultString = null;
    ArrayList result = new ArrayList();

    while ((toSplit.indexOf(token, start) != -1) || (toSplit.length() > 0)) {
      index = toSplit.indexOf(token, start);

      if (index != -1) {
        resultString = toSplit.substring(0, index);
        toSplit = toSplit.substring(index + token.length(), toSplit.length());

        if (resultString.length() > 0)
          result.add(resultString);
      } else {
        result.add(toSplit);
        toSplit = "";
      }
    }

    return result;
  }

  /**
   * replaces a \n, \r, or \r\n through a HTML pendant <br/>.
   *
   * @param value String the value as String where the occurrences shall be replaced in.
   * @return String the replaced string.
   */
  public static String convertNewLineInHTML(String value) {
    if (value == null) return null;

    // "\r\n" and "\n\r" go first so each pair gives one <br/> rather than two.
    value = StringUtils.replaceToken(value, "\r\n", "<br/>");
    value = StringUtils.replaceToken(value, "\n\r", "<br/>");
    value = StringUtils.replaceToken(value, "\n", "<br/>");
    value = StringUtils.replaceToken(value, "\r", "<br/>");

    return value;
  }

  /**
   * converts HTML representation of characters to normal, plain text.
   *
   * @param value String the string to convert.
   * @return String the converted string.
   */
  public static String htmlFormatedText(String value) {
    if (value == null) return null;

    // Only these four references are turned back; others, such as "&#39;" written by
    // filterUnicodeChars, stay encoded.
    value = StringUtils.replaceToken(value, "&#38;", "&");
    value = StringUtils.replaceToken(value, "&#34;", "\"");
    value = StringUtils.replaceToken(value, "&#60;", "<");
    value = StringUtils.replaceToken(value, "&#62;", ">");

    return value;
  }

  /**
   * removes all html <..> tags from a text.
   *
   * @param value   the text to parse.
   * @return String the parsed text without tags.
   * @throws BadLocationException if the text of the parsed document cannot be read.
   */
  public static final String removeHtmlTags(String value) throws BadLocationException {
    if (value == null) return null;

    StringBuffer newInput = new StringBuffer(value.length());
    Pattern p = Pattern.compile("(<.+?>)");
    Matcher m = p.matcher(value);

    try {
      while (m.find()) {
        String tag = m.group();
        tag = tag.substring(1, tag.length() - 1).trim();
        // Only the self-closing br forms are rewritten to "<br>" so the HTML parser below reads
        // them as line breaks; other tags are left for the parser to drop. Any exception here
        // returns the input with its tags.
        if ("br /".equalsIgnoreCase(tag) || "br/".equalsIgnoreCase(tag))
          m.appendReplacement(newInput, "<br>");
      }
    }
    catch (Exception e) {
      return value;
    }

    m.appendTail(newInput);

    // The text/html editor pane parses the markup, so the document text holds only the rendered
    // characters.
    JEditorPane pane = new JEditorPane("text/html", newInput.toString());
    Document doc = pane.getDocument();
    String content = doc.getText(doc.getStartPosition().getOffset(),
                                 doc.getEndPosition().getOffset());

    return content;
  }

  public static final String base64Encode(String value) {
    if (value == null) return null;
    try {
      // ISO-8859-1 gives one byte per char; chars above 255 cannot be encoded and become "?".
      byte[] bs = VKCCoder.base64Encode(value.getBytes("ISO-8859-1"));
      String s = new String(bs, "ISO-8859-1");
      // "+" is escaped as "%2B" so it survives in a URL query, where a plain "+" reads as a space;
      // "/" and "=" are left as they are. base64Decode does not undo this itself before handing
      // the value to VKCCoder.
      s = replaceToken(s, "+", "%2B");
      return s;
    }
    catch (UnsupportedEncodingException e) {
      byte[] bs = VKCCoder.base64Encode(value.getBytes());
      String s = new String(bs);
      s = replaceToken(s, "+", "%2B");
      return s;
    }
  }

  public static final String base64Decode(String value) {
    return VKCCoder.base64Decode(value);
  }
}
