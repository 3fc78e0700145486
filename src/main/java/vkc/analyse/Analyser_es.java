/*
 * Spanish analyser that counts weighted occurrences of each non-stop word, matching words
 * regardless of case, and records sentences as summary entries. The abbreviation and stop-word
 * tables are static, so every instance shares them. getStopWords loads both tables from a language
 * directory on its first call, and isStopWord, isAbbreviation and setWord depend on that load
 * having happened. setLangPackId likewise stores a single id for the whole class.
 */
package vkc.analyse;

import cern.colt.list.DoubleArrayList;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import vkc.misc.VKCLogManager;

/**
 * Analyzer fuer spanische Texte
 **/
public final class Analyser_es extends Analyser {

  /**
   * Holds the trimmed, lowercased lines of abbreviations_es.lst and stays null until loadTables
   * runs.
   */
  static HashSet abbreviations = null;
  static HashSet stopWords = null;
  private static Integer langPackId;

  private BufferedString tmpWord = new BufferedString("");

  public void init_Analyser(ArrayList wordList, DoubleArrayList weights) {
    words = new HashMap(1000);
    sentences = new ArrayList();
    tokens = new ArrayList(1000);
    rebuildSentences(wordList, weights);
  }

  /**
   * Replaces both tables. If the inherited stopwords flag is off, or stopwords_es.lst cannot be
   * read, the stop-word set stays empty and no word is filtered. A read failure is logged rather
   * than thrown.
   */
  private static void loadTables(String languageDir) {
    try {
      abbreviations = new HashSet();
      String line;
      BufferedReader f = new BufferedReader(new FileReader(languageDir +
          "/abbreviations_es.lst"));
      while ((line = f.readLine()) != null)
        abbreviations.add(line.trim().toLowerCase());
      f.close();
    }
    catch (IOException ioe) {
      VKCLogManager.errorLog("vkc.analyse.Analyser_es", "1",
          "Can't find file: " + languageDir + "/abbreviations_es.lst", ioe);
    }

    stopWords = new HashSet();
    if (stopwords) {
      try {
        String line;
        BufferedReader f = new BufferedReader(new FileReader(languageDir +
            "/stopwords_es.lst"));
        while ((line = f.readLine()) != null)
          stopWords.add(line.trim().toLowerCase());
        f.close();
      }
      catch (IOException ioe) {
        VKCLogManager.errorLog("vkc.analyse.Analyser_es", "2",
            "Can't find file: " + languageDir + "/stopwords_es.lst", ioe);
      }
    }
  }

  protected SummaryEntry setSentence(String sentence, ArrayList keywords) {
    SummaryEntry newEntry = new SummaryEntry(sentence, keywords);
    sentences.add(newEntry);
    return newEntry;
  }

  protected SummaryEntry setWord(String word, double relevance) {
    SummaryEntry tmpWeight = null;
    String lowerWord = word.toLowerCase();
    // The check uses the lowercase form because the table holds lowercased lines. A stop word adds
    // nothing to documentWeight, and the method returns null for it.
    if (! isStopWord(lowerWord)) {
      tmpWord.set(word);
      tmpWeight = (SummaryEntry) words.get(tmpWord);
      if (tmpWeight != null)
        tmpWeight.inc(relevance);
      else {
        tmpWeight = new SummaryEntry(word, relevance);
        words.put(tmpWord, tmpWeight);
        // The buffer just stored is now a map key, so a fresh one is needed; calling set on it
        // later would change the hash of a stored key.
        tmpWord = new BufferedString("");
      }
      documentWeight += relevance;
    }
    return tmpWeight;
  }

  boolean isAbbreviation(String word) {
    return abbreviations.contains(word);
  }

  static public boolean isStopWord(String word) {
    return stopWords.contains(word);
  }

  static public HashSet getStopWords(String languageDir) {
    if (stopWords == null)
      loadTables(languageDir);
    return stopWords;
  }

  static public void setLangPackId(Integer id) {
    langPackId = id;
  }

  public Integer getLangPackId() {
    return langPackId;
  }
}
