package vkc.analyse;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

/**
 * Der eigene Analyzer wird benötigt, um Satzzeichen am Wortende zu ignorieren
 * und den Tokenstream in Kleinbuchstaben zu übertragen.
 */
public final class SearchAnalyzer extends Analyzer {

  public TokenStream tokenStream(String fieldName, Reader reader) {
    return new SearchTokenizer(reader);
  }
}
