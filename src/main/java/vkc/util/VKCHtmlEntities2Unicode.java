package vkc.util;

import java.util.HashMap;

/**
 * Helper class for looking up the Unicode character of a named HTML
 * character entity; the inverse of {@link VKCUnicode2HtmlEntities}, whose
 * table is read once to build the reverse mapping.<br>
 *
 * Unknown entities yield <code>null</code>.
 */
public final class VKCHtmlEntities2Unicode {
  /** Maps an entity like "&amp;auml;" to its character as a String. */
  private static final HashMap entities = new HashMap();
  static {
    for (int c = 0; c <= Character.MAX_VALUE; c++) {
      String entity = VKCUnicode2HtmlEntities.getHtmlEntity((char) c);
      if (entity != null) {
        entities.put(entity, new String(new char[] { (char) c }));
      }
    }
  }

  private VKCHtmlEntities2Unicode() {
  }

  /**
   * Returns the character of a named entity.
   *
   * @param entity the entity, e.g. "&amp;auml;"; the leading '&amp;' and the
   *        trailing ';' may be omitted.
   * @return String the character, or <code>null</code> if unknown.
   */
  public static final String getUnicodeChar(String entity) {
    if (entity == null) return null;

    String key = entity.trim();
    if (!key.startsWith("&")) key = "&" + key;
    if (!key.endsWith(";")) key = key + ";";

    return (String) entities.get(key);
  }

  /**
   * Returns the character of a named entity only if the Swing HTML renderer
   * does not display this entity itself. Swing (HTML 3.2) handles the markup
   * entities &amp;amp;, &amp;lt;, &amp;gt;, &amp;quot; and the ISO Latin-1
   * entities (U+00A0 to U+00FF); for these <code>null</code> is returned, so
   * that they stay untouched and markup characters are not created before the
   * text is parsed.
   *
   * @param entity the entity, e.g. "&amp;euro;"; the leading '&amp;' and the
   *        trailing ';' may be omitted.
   * @return String the character, or <code>null</code> if unknown or
   *         displayed by Swing.
   */
  public static final String getUnicodeCharForSwing(String entity) {
    String c = getUnicodeChar(entity);
    if (c == null) return null;

    char ch = c.charAt(0);
    if (ch == '&' || ch == '<' || ch == '>' || ch == '"') return null;
    if (ch >= '\u00a0' && ch <= '\u00ff') return null;

    return c;
  }

}
