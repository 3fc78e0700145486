/*
 * Splits text on whitespace, lowercases each token and drops one trailing punctuation mark, for
 * language-independent searching.
 */
package vkc.analyse;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;

/**
 * Tokenizer zum sprachunabhängigen Durchsuchen.
 */
final class SearchTokenizer extends TokenStream {

  WhitespaceTokenizer tokenizer = null;
  String punctuationMarks = ",.?!;:";

  public SearchTokenizer(Reader reader) {
    tokenizer = new WhitespaceTokenizer(reader);
  }

  public Token next() throws IOException {
    Token token = tokenizer.next();
    if (token != null) {
      String termText = token.termText();
      int termTextLength = termText.length();
      // Single-character tokens keep their mark, and only one mark is stripped: "." stays ".", and
      // "Hola!!" becomes "hola!".
      if (termTextLength > 1) {
        if (punctuationMarks.indexOf(termText.charAt(termTextLength-1)) >=
            0) { // Pruefe, ob der String ein Satzzeichen am Ende enthaelt
          termText = termText.substring(0, termTextLength-1);
        }
      }
      // The offsets still span the original text, including any stripped mark. The position
      // increment is copied so that positions match the source stream.
      Token newToken = new Token(termText.toLowerCase(), token.startOffset(),
                                 token.endOffset(), token.type());
      newToken.setPositionIncrement(token.getPositionIncrement());
      return newToken;
    }
    return null;
  }
}
