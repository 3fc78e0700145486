/*
 * Expands a list of TdfTokens into a Lucene token stream in which each token repeats tdfWeight
 * times in a row, lowercased and keeping its own start offset.
 */
package vkc.analyse;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

final class VectorTokenStream extends TokenStream {
	List tokens;
	TdfToken currentToken = null;
	Token token;
	double tokenCounter = 0;
	int listPointer = 0;
	int listSize = 0;

	public VectorTokenStream(List tokens) {
		this.tokens = tokens;
		listSize = tokens.size();
	}

	/** Returns the next token in the stream, or null at EOS. */
	public Token next() throws IOException {
		if (tokenCounter == 0) {
			if (listPointer < listSize) {
				currentToken = (TdfToken) tokens.get(listPointer);
				listPointer++;
				// Counts the remaining repeats: tdfWeight 3 sets 2, then 1, then 0, so three
				// tokens come out before moving on.
				tokenCounter = currentToken.tdfWeight - 1;
				currentToken.termText = currentToken.termText.toLowerCase();
			} else {
				return null;
			}
		} else {
			tokenCounter--;
		}
		token = new Token(currentToken.termText, currentToken.startOffset, currentToken.startOffset
				+ currentToken.termText.length());
		return token;
	}

	/** Releases resources associated with this stream. */
	public void close() throws IOException {
		tokens = null;
		currentToken = null;
	}

}
