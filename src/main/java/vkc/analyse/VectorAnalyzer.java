package vkc.analyse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.StopAnalyzer;
import org.apache.lucene.analysis.TokenStream;

/**
 * Stellt einen Tokenizer für die Analyse eines Tdf Dokuments bereit
 * 
 * 
 */
public final class VectorAnalyzer extends Analyzer {

	private Analyser analyser = null;

	public VectorAnalyzer() {
		super();
	}

	/**
	 * Erstellt einen Tokenizer
	 * 
	 * <p>
	 * Für das Feld "contents" aus einem StringReader wird ein Vektor mit Zeilen der Form
	 * "Gewicht:Schlagwort" gelesen, sonst wird der StopAnalyzer verwendet.
	 * </p>
	 * 
	 * @param fieldName
	 * @param reader
	 */
	@Override
	public TokenStream tokenStream(String fieldName, Reader reader) {
		if (fieldName.equals("contents") && reader.getClass().getName().equals("java.io.StringReader")) {
			ArrayList tokens = new ArrayList(200);
			try {
				BufferedReader vector = new BufferedReader(reader);
				String line;
				while ((line = vector.readLine()) != null) {
					int index = line.indexOf(':');
					int weight = Integer.parseInt(line.substring(0, index));
					String keyword = line.substring(index + 1);
					tokens.add(new TdfToken(keyword, 0, weight));
				}
			} catch (IOException e) {
			}
			return new VectorTokenStream(tokens);
		}
		StopAnalyzer sa = new StopAnalyzer();
		return sa.tokenStream(fieldName, reader);
	}

	public Analyser getAnalyser() {
		return analyser;
	}

}
