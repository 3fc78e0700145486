/*
 * Language-neutral analyser with no stop words or abbreviations. It counts every word occurrence
 * with weight 1 and reports language pack id 0.
 */
package vkc.analyse;

import cern.colt.list.DoubleArrayList;

import java.util.ArrayList;
import java.util.HashMap;

public final class DefaultAnalyser extends Analyser {

  private BufferedString tmpWord = new BufferedString("");

  public void init_Analyser(ArrayList wordList, DoubleArrayList weights) {
    words = new HashMap(1000);
    sentences = new ArrayList();
    tokens = new ArrayList(1000);
    rebuildSentences(wordList, weights);
  }

  protected SummaryEntry setSentence(String sentence, ArrayList keywords) {
    SummaryEntry newEntry = new SummaryEntry(sentence, keywords);
    sentences.add(newEntry);
    return newEntry;
  }

  protected SummaryEntry setWord(String word, double relevance) {
    // The relevance passed in is discarded, so calls for "Haus", "haus" and "HAUS" fall on one
    // lowercase entry and add 3 to documentWeight.
    relevance = 1;
    word = word.toLowerCase();
    tmpWord.set(word);
    SummaryEntry tmpWeight = (SummaryEntry) words.get(tmpWord);
    if (tmpWeight != null)
      tmpWeight.inc(relevance);
    else {
      tmpWeight = new SummaryEntry(word, relevance);
      words.put(tmpWord, tmpWeight);
      // The buffer just stored as a key must not be reused, since set would change that key's
      // hash.
      tmpWord = new BufferedString("");
    }
    documentWeight += relevance;
    return tmpWeight;
  }

  boolean isAbbreviation(String word) {
    return false;
  }

  public Integer getLangPackId() {
    return new Integer(0);
  }
}
