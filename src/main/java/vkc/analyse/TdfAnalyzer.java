/*
 * Lucene analyzer for TDF input. For the "contents" field read through a plain BufferedReader, it
 * parses the input, builds an Analyser for the language set by setLanguage, and streams that
 * Analyser's tokens with the converter's weight bounds. Any other field or reader type is passed
 * to SearchAnalyzer. The Analyser built last is kept for getAnalyser, so setLanguage must be
 * called before tokenStream and getAnalyser after it.
 */
package vkc.analyse;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

import vkc.converter.TdfDocConverter;

/**
 * Analyzer der mit den tokens arbeitet, die bereits in einem TDF-Dokument enthalten sind
 */
public final class TdfAnalyzer extends Analyzer {

  private Analyser analyser = null;
  private int language = -1;

  public TokenStream tokenStream(String fieldName, Reader reader) {
    // The class name must match exactly, so a BufferedReader subclass is tokenized as plain search
    // text.
    if (fieldName.equals("contents") &&
        reader.getClass().getName().equals("java.io.BufferedReader")) {
      TdfDocConverter converter = new TdfDocConverter();
      converter.convert(reader, null);
      Collection tdfElements = converter.getElements();
      analyser = Analyser.createAnalyser(tdfElements, language,
                                         converter.mostUsedWeight,
                                         converter.minWeight,
                                         Analyser.globalStemming);
      List tokens = null;
      // A null analyser yields an empty token stream instead of failing.
      if (analyser != null)
        tokens = analyser.getTokens();
      else
        tokens = new ArrayList();
      return new TdfTokenStream(tokens, converter.mostUsedWeight,
                                converter.minWeight);
    }
    return new SearchAnalyzer().tokenStream(fieldName, reader);
  }

  public Analyser getAnalyser() {
    return analyser;
  }

  public void setAnalyser(Analyser analyser) {
    this.analyser = analyser;
  }

  public void setLanguage(int language) {
    this.language = language;
  }
}
