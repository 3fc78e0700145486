package vkc.analyse;

import java.io.Serializable;
import java.util.ArrayList;

import vkc.search.Search;

/**
 * Ein Eintrag in einer der internen Listen des Analyser-Objekts. Jedes Element der Liste 'words'
 * benötigt ein Gewicht (Haeufigkeit), Elemente der Liste 'sentences' benoetigen eine Liste von
 * Wortelementen, daraus wird dann durch Mittelwertbildung ein IDF-Gewicht bestimmt.
 */
public final class SummaryEntry implements Serializable {
  // Ob das Maximum der IDF-Gewichte aller einem Term zugeordneten Keywords als Term-IDF-Gewicht
  // verwendet werden soll (true), oder aber der Mittelwert (false).
  private final static boolean useMaxWeightOnly = false;
  // Ob Terme, die mit verschiedenen Gewichten belegt werden, eine weitere Priorisierung
  // erhalten sollen.
  private final static boolean prioMultipleTypos = false;
  // Zum Umrechnen von IDF-Gewichten auf Grundlage von log_2(N/df_i)
  // anstelle von ln(N/df_i).
  final static double log2 = Math.log(2);

  private String text;
  private boolean weightNormalized = false, multipleWeights = false;
  private double maxWeight = -1, weight = -1;

  /** Liste von zum Satz gehoerenden SummaryEntries. Aus dieser Liste wird das Term-IDF-Gewicht
   * (Satzgewicht) des Summaryeintrages abgeleitet. **/
  private ArrayList wordList;

  /** Haeufigkeit eines Terms innerhalb eines Dokumentes **/
  private int tf;

  /**
   * Konstruktor für komplette Elemente.
   * @param text String    Text der Stringklasse, z.B. Wörter oder Sätze
   * @param weight double  Gewicht des Elements
   */
  public SummaryEntry(String text, double weight) {
    this.text = text;
    this.weight = weight;
  }

  public SummaryEntry(String text, ArrayList wordList) {
    this.text = text;
    this.wordList = wordList;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * Inkrementiert das Gewicht des Elements um einen Eingabewert.
   * @param weight double
   */
  public void inc(double weight) {
    this.weight += weight;
    if (weight != maxWeight)
      multipleWeights = true;
  }

  /**
   * Berechnet das aktuelle (normalisierte) Gewicht.
   * @param normFactor double    normalisierungsfaktor (vgl. Analyser documentWeight)
   * @return double    das aktuelle Gewicht
   */
  public double getWeight(double normFactor) {
    if (! weightNormalized) {
      weight /= normFactor;
      weightNormalized = true;
    }
    return weight;
  }

  public double getIDFWeight(double normFactor, int currDocLangId, int probSize) {
    double weight = getWeight(normFactor);
    int keyId = Search.getKeyIndex(text, currDocLangId, false, 0);
    if (keyId != 0) {
      double df = Search.idFreqBase.get(keyId); // int an double wandeln
      return weight * (Math.log(probSize / df) / log2);
    }
    else
      return 0;
  }

  /**
   * Berechnet das aktuelle (normalisierte) IDF-Gewicht fuer einen Satz
   * durch Mittelwertbildung ueber die IDF-Gewichte aller Terme des Satzes.
   * @param normFactor double    normalisierungsfaktor (vgl. Analyser documentWeight)
   * @return double    das aktuelle Gewicht
   */
  public double getSentenceWeight(double normFactor, int langPackId, int probSize) {
    if (! weightNormalized) {
      if (wordList.size() > 1) {
        double weightSum = 0;
        for (int i = wordList.size() - 1; i >= 0; i--)
          // Holen der IDF-Gewichte der dem Satz zugehoerenden Terme
          weightSum += ( (SummaryEntry) wordList.get(i)).getIDFWeight(normFactor,langPackId,probSize);
        weight = weightSum / wordList.size(); // Mittelwertbildung
      }
      else
        weight = 0;
      weightNormalized = true;
    }
    return weight;
  }

  /**
   * Berechnet das aktuelle Gewicht (nicht normalisiert). Ist kein Gewicht gesetzt (negativ),
   * wird maxWeight * tf geliefert.
   * @return double    das aktuelle Gewicht
   */
  public double getWeight() {
    if (weight >= 0)
      return weight;
    return maxWeight * tf;
  }

  public double getIDFWeight(int currDocLangId, int probSize) {
    double weight = getWeight(); //normalisierungsfaktor wird nicht gebraucht
    int keyId = Search.getKeyIndex(text, currDocLangId, false, 0);
    if (keyId != 0) {
      double df = Search.idFreqBase.get(keyId); // int an double wandeln
      return weight * (Math.log(probSize / df) / log2);
    }
    else
      return 0;
  }

  /**
   * Ueberschreibt das existierende Gewicht.
   */
  public void setWeight(double weight) {
    this.weight = weight;
  }
}
