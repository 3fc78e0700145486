/*
 * Mutable map key that matches text regardless of case. The lowercase text and its hash are
 * recomputed on each set, so "Casa" and "casa" are equal keys, while get still returns the
 * original spelling.
 */
package vkc.analyse;

final class BufferedString {

  private String text, lowerText;
  private int hashCode;

  public BufferedString(String text) {
    this.text = text;
    lowerText = text.toLowerCase();
    hashCode = lowerText.hashCode();
  }

  public final int hashCode() {
    return hashCode;
  }
  
  public final boolean equals(Object test) {
    return lowerText.equals(((BufferedString) test).getLowerText());
  }

  public final void set(String text) {
    this.text = text;
    lowerText = text.toLowerCase();
    hashCode = lowerText.hashCode();
  }

  public final String get() {
    return text;
  }

  public final String getLowerText() {
    return lowerText;
  }
}
