/*
 * Picks a language-specific analyser for a piece of text by counting stopwords, then has it build
 * keywords and sentences. The work runs in three stages. First, createAnalyser flattens TdfElement
 * objects into a list of words and a parallel list of weights, where a null word with weight -1
 * marks a new line and -2 marks a separator. Second, it scores each loaded stopword list and
 * instantiates the winning Analyser subclass, or DefaultAnalyser. Third, it hands both lists to
 * the subclass's init_Analyser. rebuildSentences turns those lists back into sentences through the
 * setWord and setSentence hooks. init must run first, because detection reads the static arrays
 * that loadLanguageFactories fills.
 */
package vkc.analyse;

import cern.colt.list.DoubleArrayList;

import java.io.File;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import vkc.converter.HtmlExtractor;
import vkc.converter.TdfElement;
import vkc.db.entities.VKCLanguagePack;
import vkc.db.serializer.VKCLanguagePackSerializer;
import vkc.misc.VKCLogManager;

public abstract class Analyser {
	public static final boolean ONLY_KEYWORDS_DE = false;
	public static final boolean debug = false;
	/**
	 * When true, each element's weight is squared before it is attached to its words; when false,
	 * every word gets weight 1.
	 */
	public static boolean typographyWeighting = true;
	public static double powWeightingFactor = 1.5;
	public static boolean globalStemming = false;
	public static boolean stopwords = true;
	public static final boolean normalize = true;
	static boolean initialized = false;
	static Locale currentLocale = Locale.ENGLISH;
	/**
	 * The next three arrays are parallel and share one index per stopwords file found by
	 * loadLanguageFactories; a disabled language leaves its slot null in stopLists and analyser.
	 */
	private static int numberOfFactories;
	private static int[] counter;
	private static HashSet[] stopLists;
	private static Class[] analyser;

	/**
	 * Holds SummaryEntry values, which getKeyWords sorts; sentences holds the SummaryEntry objects
	 * that getSummary sorts.
	 */
	protected HashMap words;
	protected ArrayList sentences;
	/**
	 * Receives a TdfToken for each word that setWord accepts in rebuildSentences, so it must be
	 * non-null before that method runs.
	 */
	protected ArrayList tokens;
	protected double documentWeight = 0.0;

	public boolean differentWeights = false;
	boolean stemming;

	/**
	 * Initializes the elements which are necessary for the Analyser component.
	 */
	public static void init(String languageDir) {
		// Fills counter, stopLists and analyser, which every createAnalyser call reads when it
		// detects the language.
		loadLanguageFactories(languageDir);
		initialized = true;
	}

	/**
	 * Reports memory as full only after three checks each find less than 10,000,000 bytes free:
	 * the current free heap, then that plus the heap not yet allocated (maxMemory - totalMemory),
	 * and finally the same sum after a gc. For example, 4 MB free with max 512 MB and total 500 MB
	 * gives 16 MB, so the heap is not full.
	 */
	private static final boolean memoryFull(Runtime rTime) {
		long freeMemory = rTime.freeMemory();

		// enough memory?
		if (freeMemory < 10000000) {
			freeMemory = rTime.maxMemory() - rTime.totalMemory() + freeMemory;

			if (freeMemory < 10000000) {
				// call garbage collection
				rTime.gc();
				freeMemory = rTime.maxMemory() - rTime.totalMemory() + rTime.freeMemory();

				if (freeMemory < 10000000) {
					return true;
				}
			}
		}
		return false;
	}

	public static synchronized Analyser createAnalyser(Collection elements) {
		// A language of -1 asks for stopword-based detection; the two weight arguments are
		// ignored.
		return createAnalyser(elements, -1, 1, 1, globalStemming);
	}

	public static synchronized Analyser createAnalyser(Collection elements, boolean stemming) {
		return createAnalyser(elements, -1, 1, 1, stemming);
	}

	/**
	 * A language other than -1 is an index into the analyser array built by loadLanguageFactories,
	 * not a language pack id.
	 */
	public static synchronized Analyser createAnalyser(Collection elements, int language, int mostUsedWeight,
			int minWeight, boolean stemming) {
		// mostUsedWeight and minWeight are not used
    int i = 0;
		boolean languageDetected = false;
		boolean diffWeights = false;
		Analyser createdAnalyser;

		if (elements == null) {
			return null;
		}

		//initalize counter Array
		for (i = numberOfFactories - 1; i >= 0; i--) {
			// counter is static and shared by all calls, so it is cleared here; the synchronized
			// modifier keeps concurrent calls from mixing their counts.
			counter[i] = 0;
		}

		int countValue = 0;
    // weight of all Tags is 1.0 by default
    double weight = 1;
    Class winnerAnalyser = null;

		// previous language have been identified?
		if (language != -1) {
    languageDetected = true;
			// With a preset language, stopword counting is skipped; winnerAnalyser is null if that
			// language pack was disabled, which later falls back to DefaultAnalyser.
			winnerAnalyser = analyser[language];
    }
    // determine language of text
		ArrayList words = new ArrayList();
		DoubleArrayList weights = new DoubleArrayList();

		BreakIterator wb = BreakIterator.getWordInstance(currentLocale);
		int start;
		int end;
		String line;
		TdfElement element;
		String currentWord;

		int winnerCounter = 0;
		int secondCounter = 0;

		Iterator it = elements.iterator();
		Runtime rTime = Runtime.getRuntime();
		while (it.hasNext()) {
			// Memory is checked before each element; once it is low, the loop stops and only the
			// words gathered so far are analysed.
			if (!memoryFull(rTime)) {
				element = (TdfElement) it.next();

				// Any element whose weight differs from 1 sets differentWeights on the result.
				if (element.weight != 1) {
					diffWeights = true;
				}

				// determine weight of element
				if (typographyWeighting) {
					// For example, an element weight of 1.5 gives each of its words the weight
					// 2.25.
					weight = element.weight * element.weight;
				}

        line = element.text;
        // set text to word Iterator
        wb.setText(line);

        // Markers go before the element's own words, and separated wins over newLine when both are
        // set.
        if (element.separated) {
					words.add(null);
					weights.add(-2);
				} else if (element.newLine) {
					words.add(null);
					weights.add(-1);
				}

				// determine words
				start = wb.first();
				end = wb.next();

				while (end != BreakIterator.DONE) {
					// Segments that trim to nothing, such as spaces, are kept out of the word list
					// but are still offered to the stopword check, which skips them.
					currentWord = line.substring(start, end).trim();

					if (currentWord.length() > 0) {
						words.add(currentWord);
						weights.add(weight);
					}

					// language not detected until now?
					if (!languageDetected) {
						// check this word for stopword
						currentWord = currentWord.toLowerCase().trim();

						if (currentWord.length() > 0) {
							// One word can raise the count of every language whose list contains
							// it.
							for (i = numberOfFactories - 1; i >= 0; i--) {
								if (stopLists[i] != null && stopLists[i].contains(currentWord)) {
									counter[i]++;
								}
							}
						}
					}

					start = end;
					end = wb.next();
				}

				// language not detected until now? -> determine the current winner
				if (!languageDetected) {
					winnerCounter = 0;
					secondCounter = 0;
					// The scan runs from the highest index down, and >= lets ties go to the lower
					// index. For counts [120, 40, 50]: index 2 wins with 50, index 1 sets second
					// to 40, then index 0 wins with 120 and second becomes 50.
					for (i = numberOfFactories - 1; i >= 0; i--) {
						countValue = counter[i];

						if (countValue >= winnerCounter) {
							secondCounter = winnerCounter;
							winnerCounter = countValue;
							winnerAnalyser = analyser[i];
						} else if (countValue > secondCounter) {
							secondCounter = countValue;
						}
					}

					// enough stop words and a significant winner?
					if (winnerCounter >= 100 && (winnerCounter + 2) / (secondCounter + 1) >= 2) {
						languageDetected = true;
					}
				}
			} else {
				// not enough memory left
				VKCLogManager.errorLog("vkc.analyse.Analyser", "5", "Too low memory for full analyse!");

				break;
			}
		}

    // No words and no markers at all, for example an empty collection, gives no analyser.
    if (weights.size() == 0) {
			return null;
		}

    // A trailing separator is added so that rebuildSentences treats the last sentence as finished.
    if (weights.getQuick(weights.size() - 1) != -2) {
			words.add(null);
			weights.add(-2);
		}

		// if language was not detected
		// select the language with the most stop words
		if (languageDetected) {
			// language already detected

			// create appropriate Analyser
			try {
				// A missing class or a failed newInstance ends in the catch below, which falls
				// back to DefaultAnalyser.
				if (winnerAnalyser == null) {
					throw new Exception();
				}

				createdAnalyser = (Analyser) winnerAnalyser.newInstance();
				VKCLogManager.debug(Analyser.class, "Language detected!");
			} catch (Exception e) {
				VKCLogManager.errorLog(Analyser.class, "1", "Language not detected!", e);
				createdAnalyser = new DefaultAnalyser();
			}
		} else {
			// many stop words but no significant winner
			if (winnerCounter >= 100) {
				// default analyser
				createdAnalyser = new DefaultAnalyser();

				// At least 100 stopwords were found, but the early ratio test never succeeded.
				VKCLogManager.infoLog("vkc.analyse.Analyser", "Language not significant detected!");
				// we also need to get sure that the document has stopwords for a specified language
			} else if (winnerCounter < 2) {
				// default analyser
      createdAnalyser = new DefaultAnalyser();
				VKCLogManager.infoLog("vkc.analyse.Analyser", "Language not detected! Too few stop words.");

			} else {
				// check mutually difference between best and second
				// check only with ((winner/2)>=second)
				// because second may have 0
				if ((winnerCounter + 2) / (secondCounter + 1) >= 2) {
					// difference was high enough
					// -> winner will be taken
					try {
						if (winnerAnalyser == null) {
							throw new Exception();
						}

						createdAnalyser = (Analyser) winnerAnalyser.newInstance();
					} catch (Exception e) {
			              VKCLogManager.errorLog("vkc.analyse.Analyser", "2", "Language not detected!", e);
			              createdAnalyser = new DefaultAnalyser();
					}
				} else {
					// unknown language -> use default algorithm
					createdAnalyser = new DefaultAnalyser();

					VKCLogManager.infoLog("vkc.analyse.Analyser", "Language not detected!");
				}
			}
		}

		// stemming is set before init_Analyser so that the subclass can read it during
		// initialisation.
		createdAnalyser.stemming = stemming;
		createdAnalyser.init_Analyser(words, weights);
		createdAnalyser.differentWeights = diffWeights;

		return createdAnalyser;
	}

	/**
	 * Initialize the abstract analyser.
	 */
	abstract void init_Analyser(ArrayList words, DoubleArrayList weights);

	/**
	 * Adds the given text as sentence to the summary.
	 *
	 * @param text
	 */
	protected abstract SummaryEntry setSentence(String text, ArrayList entries);

	protected abstract SummaryEntry setWord(String text, double weight);

	/**
	 * Rebuilds readable sentences from the parallel lists, choosing spaces around punctuation and
	 * deciding where a sentence ends.
	 */
	protected void rebuildSentences(ArrayList words, DoubleArrayList weights) {
    int i = 0;
		double currentWeight = 0;
		int wordLength = 0;
		int charValue;
		int position = 0;
		String numValue = "1234567890";
		String lastWord = " ";
		String currentWord;
		String nextWord = " ";

		StringBuffer currentSentence = new StringBuffer(1000);
		ArrayList currentSentenceEntries = new ArrayList();

		boolean spaceBefore = false;
		boolean spaceAfter = false;
		boolean lastSpace = false;
		boolean firstQuotation = true;
		boolean firstApostrophe = true;
		boolean finisher = false;

		SummaryEntry currentEntry;
		int wordsSize = words.size();

		Runtime rTime = Runtime.getRuntime();

		for (i = 0; i < wordsSize; i++) {
			if (memoryFull(rTime)) {
				// not enough memory left
				VKCLogManager.errorLog("vkc.analyse.Analyser", "6", "Too low memory for full analyse!");
				break;
			}

			// A space is inserted only when the previous token allowed one after it and the
			// current token allows one before it.
			lastSpace = spaceAfter;

			// get next word
			currentWord = (String) words.get(i);

			// Null markers and the end of the list both look like a space to the lookahead, so
			// nextWord.charAt(0) is always valid.
			if ((i + 1) < wordsSize) {
				nextWord = (String) words.get(i + 1);

				if (nextWord == null) {
					nextWord = " ";
				}
			} else {
				nextWord = " ";
			}

			currentWeight = weights.getQuick(i);

			if (currentWord != null) {
				wordLength = currentWord.length();

				if (wordLength <= 1) // shortest word
				{
					currentEntry = null;

					// indexOf on the whole one-character word picks the case. Indexes 0-1 are
					// quote marks, 2 is the hyphen, 3-6 are opening marks, 7-10 are closing marks,
					// 11 is the comma, 12 is the period and 13-15 are colon, exclamation and
					// question mark. Letters and digits fall to default.
					charValue = "\"'-([\u00bf\u00a1)];\u00b0,.:!?".indexOf(currentWord);

					switch (charValue) {
					case 0:
						// Quotes alternate between opening, which takes a space before, and
						// closing, which takes a space after; a separator resets the pairing.
						if (firstQuotation) {
							firstQuotation = false;
							spaceBefore = true;
							spaceAfter = false;
						} else {
							firstQuotation = true;
							spaceBefore = false;
							spaceAfter = true;
						}

						finisher = false;

						break;

					case 1:
						if (firstApostrophe) {
							firstApostrophe = false;
							spaceBefore = true;
							spaceAfter = false;
						} else {
							firstApostrophe = true;
							spaceBefore = false;
							spaceAfter = true;
						}

						finisher = false;

						break;

					case 2:
						spaceBefore = false;
						spaceAfter = false;
						finisher = false;

						break;

					case 3:
					case 4:
					case 5:
					case 6:
						spaceBefore = true;
						spaceAfter = false;
						finisher = false;

						break;

					case 7:
					case 8:
					case 9:
					case 10:
						spaceBefore = false;
						spaceAfter = true;
						finisher = false;

						break;

					case 11:
						spaceBefore = false;
						finisher = false;

						// A comma followed by a digit takes no space, which keeps "3,5" together.
						if (numValue.indexOf(nextWord.charAt(0)) > -1) {
							spaceAfter = false;
						} else {
							spaceAfter = true;
						}

						break;

					case 12:
						spaceBefore = false;

						// The previous word plus the period, in lower case, is checked as an
						// abbreviation. After a digit the period is treated as a decimal point, so
						// "3.14" stays joined; otherwise the period ends the sentence.
						if (this.isAbbreviation((lastWord + ".").toLowerCase())) {
							finisher = false;
							spaceAfter = true;
						} else {
							if (numValue.indexOf(lastWord.charAt(lastWord.length() - 1)) > -1) {
								if (numValue.indexOf(nextWord.charAt(0)) > -1) {
									spaceAfter = false;
								} else {
									spaceAfter = true;
								}

								finisher = false;
							} else {
								finisher = true;
								spaceAfter = true;
							}
						}

						break;

					// Colon, exclamation and question marks always end the sentence.
					case 13:
					case 14:
					case 15:
						spaceBefore = false;
						spaceAfter = true;
						finisher = true;

						break;

					default: // other character
						spaceBefore = true;
						spaceAfter = true;
						finisher = false;
					}
				} else {
					spaceBefore = true;
					spaceAfter = true;
					finisher = false;
					// Only words of two or more characters go through setWord; a token records the
					// running position and the word's weight.
					currentEntry = setWord(currentWord, currentWeight);

					if (currentEntry != null) {
						tokens.add(new TdfToken(currentEntry.getText(), position, currentWeight));
					}
					// in addition, this will add the word to the current sentence
				}

				if (lastSpace && spaceBefore) {
					currentSentence.append(" ");
				}

				currentSentence.append(currentWord);

				if (currentEntry != null) {
					currentSentenceEntries.add(currentEntry);
				}
			} else {
				// current Weight should be -1 (newline) or -2 (separator)
				if (currentWeight == -2) {
					// separator
					firstQuotation = true;
					firstApostrophe = true;
					finisher = true;
				} else {
					// newline
					finisher = false;
      }
      }
      position += wordLength;
      // An ended sentence is kept only if its last character is '.' or '!'; text ending in '?' or
      // ':' or cut by a separator is dropped. The buffers are reset either way.
      if (finisher) {
				char lastChar;

				if (currentSentence.length() > 0) {
					lastChar = currentSentence.charAt(currentSentence.length() - 1);

					if ((lastChar == '.') || (lastChar == '!')) {
						setSentence(currentSentence.toString(), currentSentenceEntries);
					}
				}

				currentSentence = new StringBuffer(1000);
				currentSentenceEntries = new ArrayList();
				// Clearing spaceAfter keeps the next sentence from starting with a space.
				spaceAfter = false;
			}

			if (currentWord != null) {
				lastWord = currentWord;
			} else {
				currentWord = " ";
			}
		}
	}

	/**
	 * Checks whether the given word is an abbreviation.
	 *
	 * @param word
	 */
	abstract boolean isAbbreviation(String word);

	public SummaryEntry[] getKeyWords(int words) {
		return getKeyWords(words, false);
	}

	/**
	 * Sorts every keyword entry with KeyComparator and returns the first entries. For example,
	 * with 50 entries, words = 10 returns the top 10, words = 80 returns all 50 and words = -1
	 * returns the whole sorted array.
	 */
	public SummaryEntry[] getKeyWords(int words, boolean idfWeighting) {
		int size = this.words.size();
		SummaryEntry[] keys = new SummaryEntry[size];
		keys = (SummaryEntry[]) this.words.values().toArray(keys);
		Arrays.sort(keys, new KeyComparator(documentWeight, idfWeighting, getLangPackId().intValue()));
    // return subarray
		if (words > keys.length) {
			words = keys.length;
		}
		if (words >= 0) {
			SummaryEntry[] resultKeys = new SummaryEntry[words];
			System.arraycopy(keys, 0, resultKeys, 0, words);
			return resultKeys;
		}
		return keys;
	}

	/**
	 * Works like getKeyWords, but on sentence entries ordered by SentenceComparator.
	 */
	public SummaryEntry[] getSummary(int sentences) {
		int size = this.sentences.size();
		SummaryEntry[] summary = new SummaryEntry[size];
		summary = (SummaryEntry[]) this.sentences.toArray(summary);

		Arrays.sort(summary, new SentenceComparator(documentWeight, getLangPackId().intValue()));

		// return subarray
		if (sentences > summary.length) {
			sentences = summary.length;
		}

		if (sentences >= 0) {
			SummaryEntry[] resultSentences = new SummaryEntry[sentences];
			System.arraycopy(summary, 0, resultSentences, 0, sentences);

			return resultSentences;
		}
		return summary;
	}

	public List getTokens() {
		return tokens;
	}

	private static void loadLanguageFactories(String languageDir) {
		File file = new File(languageDir);
		File[] files = file.listFiles();

		String[] dirArgs = { languageDir };
		Method tmpMethod;

		// paramter and argument of method which sets the languageId
		Integer[] idArgs = new Integer[1];
		Class[] stringArgType = new Class[1];
		Class[] integerArgType = new Class[1];
		Class tmpClass;
		String fileName;
		String extension;
		VKCLanguagePack languagePack;

		try {
			stringArgType[0] = Class.forName("java.lang.String");
			integerArgType[0] = Class.forName("java.lang.Integer");
		} catch (ClassNotFoundException cnfe) {
		}
		ArrayList extensions = new ArrayList();

		// Each file named "stopwords_" followed by a two-character code adds that code; the code
		// is the language suffix used to load the class below.
		for (int i = files.length - 1; i >= 0; i--) {
			fileName = files[i].getName();

			// stopword resource?
			if (fileName.indexOf("stopwords_") == 0) {
				extension = fileName.substring(10, 12);
				extensions.add(extension);
			}
		}

		// The array index of each code becomes the language index that createAnalyser accepts.
		numberOfFactories = extensions.size();

		counter = new int[numberOfFactories];
		stopLists = new HashSet[numberOfFactories];
		analyser = new Class[numberOfFactories];

		try {
			for (int i = numberOfFactories - 1; i >= 0; i--) {
				extension = (String) extensions.get(i);

				languagePack = VKCLanguagePackSerializer.getLanguagePackByCountryCode(extension);

				// don't load unsupported Languages
        if (languagePack != null && languagePack.isEnabled()) {
                    // Each language needs a class Analyser_<code> with static
                    // getStopWords(String), which receives the directory, and static
                    // setLangPackId(Integer).
                    tmpClass = Class.forName("vkc.analyse.Analyser_" + extension);
					tmpMethod = tmpClass.getMethod("getStopWords", stringArgType);

					analyser[i] = tmpClass;
					stopLists[i] = (HashSet) tmpMethod.invoke(null, dirArgs);
          // set the id of the language pack at the analyser class
					idArgs[0] = languagePack.getLangPackId();

					tmpMethod = tmpClass.getMethod("setLangPackId", integerArgType);
					tmpMethod.invoke(null, idArgs);
					VKCLogManager.infoLog("vkc.analyse.Analyser", "Language pack found: " + extension + " ID:" + languagePack.getLangPackId());
            } else {
              stopLists[i] = null;
            }
      }
		} catch (Exception e) {
			// The loop sits inside this try, so an exception also leaves every lower-indexed
			// language unloaded.
			VKCLogManager.errorLog("vkc.analyse.Analyser", "4", "Error while retrieve LanguagePacks!", e);
		}
	}

	/**
	 * The pack id is passed to both comparators used for ranking.
	 */
	public abstract Integer getLangPackId();

	// /////////////////////////////////////////////////////////////////////////
	// test the analyser for the specified file

	public static void main(String[] args) {
		// A command-line check: it renders the HTML file named by args[0], then prints its top 10
		// keywords and top 5 sentences with their weights.
		VKCLogManager
				.init
				("c:/temp/test_", ".log");
		VKCLogManager.setEnableLogging(true);
		VKCLogManager.setLogToConsole(true);

		HtmlExtractor extractor = new HtmlExtractor();
		extractor.render(args[0]);
		extractor.analyse();

		// The extractor's TextStyles serves as the element collection that createAnalyser reads.
		TextStyles elements = extractor.getHtmlElements();
		Analyser analyser = createAnalyser(elements, false);

		SummaryEntry[] keys = analyser.getKeyWords(10);

		for (int i = 0; i < 10; i++) {
			System.out.println(keys[i].getText() + ":" + keys[i].getWeight());
		}

		SummaryEntry[] summary = analyser.getSummary(5);

		for (int i = 0; i < 5; i++) {
			System.out.println(summary[i].getText() + ":" + summary[i].getWeight());
		}
		System.exit(0);
	}
}
