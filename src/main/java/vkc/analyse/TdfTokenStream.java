/*
 * Turns a list of TdfTokens into a Lucene token stream in two phases. Each token is first emitted
 * once, then tokens whose tdfWeight exceeds the square of the most-used weight are repeated
 * round-robin. Offsets are synthetic, laid end to end from position 1 by term length.
 */
package vkc.analyse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

import vkc.util.StringUtils;

final class TdfTokenStream extends TokenStream {
	List tokens;
	/**
	 * Holds the same objects as tokens, so the lowercased text set in the first phase is reused
	 * for the repeats.
	 */
	List heavierTokens = new ArrayList();

	TdfToken currentToken = null;
	Token token;
	int mostUsedWeightSquare;
	int minWeight;
	int tokenPos = 1;
	int tokenListPointer = 0;
	int heavierTokenListPointer = 0;
	int listSize = 0;

	public TdfTokenStream(List tokens, int mostUsedWeight, int minWeight) {
		this.tokens = tokens;
		listSize = tokens.size();
		mostUsedWeightSquare = mostUsedWeight * mostUsedWeight;
		this.minWeight = minWeight;
	}

	/** Returns the next token in the stream, or null at EOS. */
	public Token next() throws IOException {
		if (listSize == 0)
			return null;
		if (tokenListPointer < listSize) {
			currentToken = (TdfToken) tokens.get(tokenListPointer);
			tokenListPointer++;
			// Example: mostUsedWeight 2 gives a square of 4, and tdfWeight 10 yields ceil(2.5) =
			// 3, so tokenWeight becomes 2 and the token is emitted twice more.
			int tokenWeight = (int) Math.ceil(currentToken.tdfWeight
					/ (double) mostUsedWeightSquare);
			if (tokenWeight > 1) {
				currentToken.tokenWeight = tokenWeight - 1;
				heavierTokens.add(currentToken);
			}
			currentToken.termText = StringUtils.replaceSpecialChars(currentToken.termText
					.toLowerCase());
		} else {
			// The pointer wraps to restart the round, and null ends the stream once every extra
			// copy is used up.
			if (heavierTokenListPointer == heavierTokens.size()) {
				if (heavierTokens.size() == 0)
					return null;
				heavierTokenListPointer = 0;
			}
			currentToken = (TdfToken) heavierTokens.get(heavierTokenListPointer);
			if (currentToken.tokenWeight > 1) {
				currentToken.tokenWeight--;
				heavierTokenListPointer++;
			} else
				heavierTokens.remove(heavierTokenListPointer);
		}
		/* Term an instantiieren */
		int nextTokenPos = tokenPos + currentToken.termText.length();
		token = new Token(currentToken.termText, tokenPos, nextTokenPos);
		tokenPos = nextTokenPos;
		return token;
	}

	/** Releases resources associated with this stream. */
	public void close() throws IOException {
		tokens = null;
		heavierTokens = null;
		currentToken = null;
	}

}
