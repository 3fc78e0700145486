package vkc.analyse;

/**
 * Hierhinein wird mit dem TdfConverter ein TDF-Eintrag umgewandelt
 */
public final class TdfToken {
  public String termText = null;
  public int startOffset;
  public double tdfWeight; //TDF Gewicht
  public int indexWeight; //interner Index Keywordweight
  public int tokenWeight = -1; //Term Frequenz im Dokument

  public TdfToken(String text, int start, double weight) {
    this.termText = text;
    this.startOffset = start;
    this.tdfWeight = weight;
  }
}
