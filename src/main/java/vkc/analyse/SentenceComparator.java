/*
 * Sorts summary entries by descending sentence weight. Each weight is computed from the document
 * weight, the language pack id and the document count read from Search once, at construction.
 */
package vkc.analyse;

import java.util.Comparator;

import vkc.search.Search;

/**
 * Comparator um Objekte vom Typ SummaryEntry nach ihren IDF-Satz-Gewichten zu sortieren.
 */
final class SentenceComparator implements Comparator {

  double sentences;
  int langPackId = -1;
  int probSize;

  public SentenceComparator(double docWeight, int languageID) {
    sentences = docWeight;
    langPackId = languageID;
    probSize = Search.getNumDocs();
  }

  public int compare(Object o1, Object o2) {
    double o1Val = ( (SummaryEntry) o1).getSentenceWeight(sentences,langPackId,probSize);
    double o2Val = ( (SummaryEntry) o2).getSentenceWeight(sentences,langPackId,probSize);
    // -1 means o1 has the larger weight and comes first.
    return (o2Val < o1Val ? -1 : (o2Val == o1Val ? 0 : 1));
  }

  public boolean equals(Object obj) {
    System.err.println("Diese Methode sollte niemals aufgerufen werden!!!");
    return false;
  }
}
