/*
 * Orders summary entries by descending weight so that keywords can be sorted. The constructor that
 * takes docWeight turns on normalization by that weight. The idfWeighting flag switches to IDF
 * weights, and for those the document count is read from Search once, at construction, so later
 * changes to the index are not seen.
 */
package vkc.analyse;

import java.util.Comparator;

import vkc.search.Search;

/**
 * Comparator um Objekte vom Typ SummaryEntry nach ihren (IDF-)Gewichten absteigend zu sortieren.
 */
final class KeyComparator implements Comparator {

  /**
   * Document weight passed to the normalizing getters; it is unused unless normalize is set.
   */
  double words;
  private boolean normalize = false;
  private boolean idfWeighting = false;
  private int langPackId = -1;
  private int docSize;

  public KeyComparator(boolean _idfWeighting, int languageID) {
    idfWeighting = _idfWeighting;
    langPackId = languageID;

    if (idfWeighting)
      docSize = Search.getNumDocs();
  }

  public KeyComparator(double docWeight, boolean _idfWeighting,
      int languageID) {
    words = docWeight;
    idfWeighting = _idfWeighting;
    langPackId = languageID;

    if (idfWeighting)
      docSize = Search.getNumDocs();
    normalize = true;
  }

  public int compare(Object o1, Object o2) {
    if (idfWeighting) {
      if (normalize) {
        double o1Val = ( (SummaryEntry) o1).getIDFWeight(words,langPackId,docSize);
        double o2Val = ( (SummaryEntry) o2).getIDFWeight(words,langPackId,docSize);
        // Returns -1 when o1 weighs more, so heavier entries sort first: o1Val 0.8 and o2Val 0.3
        // give -1.
        return (o2Val < o1Val ? -1 : (o2Val == o1Val ? 0 : 1));
      }
      else {
        double o1Val = ( (SummaryEntry) o1).getIDFWeight(langPackId,docSize);
        double o2Val = ( (SummaryEntry) o2).getIDFWeight(langPackId,docSize);
        return (o2Val < o1Val ? -1 : (o2Val == o1Val ? 0 : 1));
      }
    }
    else {
      if (normalize) {
        double o1Val = ( (SummaryEntry) o1).getWeight(words);
        double o2Val = ( (SummaryEntry) o2).getWeight(words);
        return (o2Val < o1Val ? -1 : (o2Val == o1Val ? 0 : 1));
      }
      else {
        double o1Val = ( (SummaryEntry) o1).getWeight();
        double o2Val = ( (SummaryEntry) o2).getWeight();
        return (o2Val < o1Val ? -1 : (o2Val == o1Val ? 0 : 1));
      }
    }
  }

  /**
   * Returns false for every argument, itself included, after writing a warning to standard error.
   */
  public boolean equals(Object obj) {
    System.err.println("Diese Methode sollte niemals aufgerufen werden!!!");
    return false;
  }
}
