/*
 * Maintains a Lucene full-text index of the database's documents, plus an in-memory key base that
 * maps stemmed terms to integer ids and to summed per-document weights. Index changes (add,
 * remove, update, rebuild) run under the semaphor lock and open their own IndexWriter or
 * IndexReader. Afterwards they close the shared searchers, or, while searches hold them, set
 * closeSearcher so the last searchFinished closes them; search methods reopen the searcher lazily.
 * Searcher users bracket their work with startSearch and searchFinished, which move the
 * searcherInUse count. The key base is saved to a KeyBase file by a Quartz job, and init must run
 * first because it sets indexDir.
 */
package vkc.search;

import cern.colt.map.OpenIntDoubleHashMap;
import cern.colt.map.OpenIntIntHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermFreqVector;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

import vkc.analyse.Analyser;
import vkc.analyse.Analyser_de;
import vkc.analyse.Analyser_es;
import vkc.analyse.Analyser_gb;
import vkc.analyse.PorterStemmer;
import vkc.analyse.SearchAnalyzer;
import vkc.analyse.TdfAnalyzer;
import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.CategoryUtils;
import vkc.util.DateUtils;
import vkc.util.DocumentUtils;
import vkc.util.StringIntHashMap;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

/**
 * All state is static; an instance exists only so Quartz can run this class as a Job, and execute
 * picks the work by the job's name.
 */
public final class Search implements Job {

	/**
	 * Document type id of the additional format whose archived text becomes the contents field,
	 * the only field indexed with term vectors.
	 */
	public final static Integer TDF_FORMAT = new Integer(10);

	private static boolean debug = false;

	/**
	 * Set when searchers should be closed but a search still holds them; the last searchFinished
	 * closes them and clears it.
	 */
	private static boolean closeSearcher = false;

	/**
	 * Count of callers between startSearch and searchFinished. Each change replaces the Integer
	 * object, so it is guarded by searcherLock rather than by locking on itself.
	 */
	private static Integer searcherInUse = new Integer(0);

	private static final Object searcherLock = new Object();

	/**
	 * Set by init; every writer, reader and searcher in this class opens this directory, and the
	 * KeyBase file lives inside it.
	 */
	static File indexDir = null;

	/**
	 * Opened lazily by the search methods when null, and closed and nulled after each index change
	 * so that new searches see the changes.
	 */
	private static IndexSearcher searcher = null;

	static IndexSearcher classificationSearcher = null;

	/**
	 * Serialises index changes so that only one writer or deleting reader works on the index at a
	 * time; the key-base updates that follow also run under it.
	 */
	static Object semaphor = new Object();

	/**
	 * Applied to every IndexWriter opened here; with MAX_FIELD_LENGTH, Lucene indexes at most that
	 * many tokens of a single field.
	 */
	public static int MERGE_FACTOR = 5;

	public static int MAX_FIELD_LENGTH = 45000;

	private static final PorterStemmer porterStemmer = new PorterStemmer();

	private static final NNVKCGermanStemmer germanStemmer = new NNVKCGermanStemmer();

	private static Analyzer globalAnalyzer;

	private static Analyzer searchAnalyzer;

	/**
	 * When false, stemmKey only lowercases keys, with no stemming and no stop-word checks.
	 */
	static boolean keyStemming = true;

	/**
	 * Stemmed key to term id. The code treats 0 as not present, and assigned ids start at 1
	 * because keyBaseSize is pre-incremented.
	 */
	private static StringIntHashMap keyIdBase = new StringIntHashMap(10000,
			0.3, 0);

	/**
	 * True from the first key-base change until saveKeyBase writes the file; it also decides
	 * whether keyBaseModified schedules the save job or only postpones it.
	 */
	private static boolean keyBaseModified = false;

	/**
	 * Term id to summed weight. Each document adds, per term, its share of that document's
	 * contents tokens, so a term making up a quarter of one document adds 0.25.
	 */
	public static OpenIntDoubleHashMap idFreqBase = new OpenIntDoubleHashMap(
			10000);

	/**
	 * Highest term id handed out so far; removals never lower it, so ids are not reused.
	 */
	static int keyBaseSize = 0;

	/**
	 * Minutes between optimization runs; execute compares it with the stored parameter to detect a
	 * change.
	 */
	private static int optimizationPeriod;

	/**
	 * Default fields for query parsing; each query also adds one adddocattrId_<id> field per
	 * additional attribute in the database.
	 */
	private static final String[] searchFields = { "name", "keywords", "title",
			"description", "authorname", "contents", "documentId",
			"dynaattributenames", "dynaattributevalues", "docClassId",
			"docStatusId", "creationDate" };

	static {
		try {
			// Removes the clause limit so whatsRelated queries, one clause per term, are not
			// rejected; any failure is ignored.
			BooleanQuery.setMaxClauseCount(Integer.MAX_VALUE);
		} catch (Throwable t) {
		}
		// globalAnalyzer is shared by every writer; after a document is added, its current
		// Analyser tells which language was detected.
		globalAnalyzer = new TdfAnalyzer();
		searchAnalyzer = new SearchAnalyzer();
	}

	/**
	 * init method creates or opens a new index at the given index directory
	 * given by the configuration parameter
	 */
	public static final void init(String searchIndexDir, boolean create) {
		// Sets indexDir, which every later method depends on.
		indexDir = new File(searchIndexDir);
		try {
			// A missing KeyBase file, or create, forces a full rebuild, which also refills the key
			// base from term vectors; otherwise the existing index is optimized and the saved key
			// base is loaded.
			File vkcIndex = new File(indexDir, "KeyBase");
			if (!vkcIndex.exists() || create) {
				rebuildIndex();
			} else {
				// format Lucene index
				IndexWriter writer = new IndexWriter(indexDir, globalAnalyzer,
						false);
				writer.setMergeFactor(MERGE_FACTOR);
				writer.setMaxFieldLength(MAX_FIELD_LENGTH);
				writer.optimize();
				writer.close();
				// load keyBase
				loadKeyBase();
			}
		} catch (Exception ex) {
			// Failures are only logged; the optimization job below is scheduled in either case.
			VKCLogManager.errorLog(Search.class, "", ex.getMessage(), ex);
		}

		// initializing index optimization job
		try {
			// The job is bound to this class, so Quartz creates an instance and calls execute with
			// the job name INDEX_OPTIMIZATION.
			JobDetail indexingJob = new JobDetail("INDEX_OPTIMIZATION",
					"DEFAULT", Search.class);

			// 60 is passed as the default value for the period in minutes.
			optimizationPeriod = VKCSysParameterSerializer.retrieveIntValue(
					"INDEX", "OptimizationPeriod", 60);

			// First fires 5 s after init, then repeats without end. For example, a period of 60
			// gives 60 * 60 * 1000 = 3,600,000 ms; the long literal keeps the product in long
			// arithmetic.
			SimpleTrigger optimizationTrigger = new SimpleTrigger(
					"INDEX_OPTIMIZATION_TRIGGER", "DEFAULT", new Date(
							System.currentTimeMillis() + 5000),
					null,
					SimpleTrigger.REPEAT_INDEFINITELY,
					optimizationPeriod * 60 * 1000L);

			WebShare.scheduler.scheduleJob(indexingJob, optimizationTrigger);
			VKCLogManager.infoLog(WebShare.class,
					indexingJob.getName()
							+ " scheduled with repeat interval: "
							+ DateUtils.formatDuration(optimizationTrigger
									.getRepeatInterval()));

		} catch (Exception ex) {
		}
	}

	/**
	 * <p>
	 * reset Lucene index and creates new index from all docuemnts in database
	 * </p>
	 * 
	 * @throws IOException
	 */
	public static final void rebuildIndex() throws IOException {
		// Closes the searchers now when no search is running, otherwise flags them for
		// searchFinished to close; the same block follows every index change in this class.
		synchronized (searcherLock) {
			if (searcherInUse.intValue() == 0) {
				if (searcher != null) {
					try {
						// The field ends up null whether close succeeds or throws, so the next
						// search reopens it.
						searcher.close();
					} catch (IOException e) {
						searcher = null;
					}
					searcher = null;
				}
				if (classificationSearcher != null) {
					try {
						classificationSearcher.close();
					} catch (IOException e) {
						classificationSearcher = null;
					}
					classificationSearcher = null;
				}
				closeSearcher = false;
			} else {
				closeSearcher = true;
			}
		}

		IndexWriter writer = null;
		if (indexDir.exists()) {
			// reset the existing directory
			try {
				// Asking Lucene for the directory with create set clears the existing index files;
				// a failure is ignored because the writer below creates a new index anyway.
				FSDirectory.getDirectory(indexDir, true);
			} catch (IOException e) {
			}
		}

		VKCLogManager.infoLog("vkc.search.Search", "creating new index in directory '"
				+ indexDir + "'");
		// Create mode writes an empty index, which addDocuments then opens in append mode.
		writer = new IndexWriter(indexDir, globalAnalyzer, true);
		writer.setMergeFactor(MERGE_FACTOR);
		writer.setMaxFieldLength(MAX_FIELD_LENGTH);
		writer.close();

		// adding documents to this index
		try {
			// Every document id from the database is re-indexed in a single writer session.
			Collection docs = VKCDocumentSerializer.getAllDocumentIds();
			addDocuments(docs);
		} catch (Exception ex) {
			VKCLogManager.errorLog(Search.class, "", "Adding documents failed!",
					ex);
		}
	}

	/**
	 * Use this method if the Lucene index suddenly disappears or is corrupted.
	 * This method will iterate over the whole database to recreate the index
	 * 
	 * @param docs
	 */
	private static final void addDocuments(Collection docs) {
		// Holds semaphor for the whole bulk load, including the key-base pass at the end.
		synchronized (semaphor) {
			IndexWriter writer = null;
			// Remembers each indexed document's detected language id, so the key-base pass can
			// stem its terms after the writer is closed.
			OpenIntIntHashMap docLangIds = new OpenIntIntHashMap(docs.size());
			try {
				writer = new IndexWriter(indexDir, globalAnalyzer, false);
				writer.setMergeFactor(MERGE_FACTOR);
				writer.setMaxFieldLength(MAX_FIELD_LENGTH);
				VKCDocument actDoc;
				Document doc;
				Analyser analyser;
				// After each add, the analyser chosen by TdfAnalyzer gives the language, and a
				// changed id is written back to the database. With no analyser the id is 0, which
				// stemmKey handles in its default branch.
				int currDocLangId = -1;
				Integer actID;
				for (Iterator it = docs.iterator(); it.hasNext();) {
					actID = (Integer) it.next();
					actDoc = VKCDocumentSerializer.retrieveDocument(actID);
					doc = createDocument(actDoc);
					// createDocument returns null on failure. Such documents are skipped and left
					// out of docLangIds, so the later lookup for them yields 0.
					if (doc != null) {
						writer.addDocument(doc);
						analyser = ((TdfAnalyzer) globalAnalyzer).getAnalyser();
						if (analyser != null) {
							currDocLangId = analyser.getLangPackId();
							if (currDocLangId != actDoc.getLangPackId().intValue()) {
								actDoc.setLangPackId(analyser.getLangPackId());
								VKCDocumentSerializer.updateLangPackId(actDoc);
							}
						} else {
							currDocLangId = 0;
						}
						docLangIds.put(actID, currDocLangId);
					}
					actDoc = null;
					doc = null;
					actID = null;
				}
			} catch (Exception e) {
				VKCLogManager.errorLog("vkc.search.Search", "13",
						"Can't finisch indexing!", e);
			} finally {
				try {
					if (writer != null) {
						writer.optimize();
						writer.close();
					}
				} catch (Exception ex) {
				}
			}

			// Closing the searchers lets getTermFreqVector, used by addToKeyBase, open one over
			// the newly written index when no search holds the old one.
			synchronized (searcherLock) {
				if (searcherInUse.intValue() == 0) {
					if (searcher != null) {
						try {
							searcher.close();
						} catch (IOException e) {
							searcher = null;
						}
						searcher = null;
					}
					if (classificationSearcher != null) {
						try {
							classificationSearcher.close();
						} catch (IOException e) {
							classificationSearcher = null;
						}
						classificationSearcher = null;
					}
					closeSearcher = false;
				} else {
					closeSearcher = true;
				}
			}
			Integer actID;
			// Second pass: each document's term vector is read back from the index and its weights
			// are added to the key base with the recorded language.
			for (Iterator it = docs.iterator(); it.hasNext();) {
				actID = (Integer) it.next();
				addToKeyBase(actID, docLangIds.get(actID));
			}
		}
	}

	/**
	 * Add a single document to the index
	 * 
	 * @param data
	 */
	public static final void addDocument(VKCDocument data,
			boolean updateClassification) {
		if (debug) {
			VKCLogManager.infoLog("vkc.search.Search",
					"addDocument: " + data.getDocumentId());
		}
		IndexWriter writer = null;
		Analyser analyser;
		Integer currDocLangId = null;
		synchronized (semaphor) {
			((TdfAnalyzer) globalAnalyzer).setAnalyser(null);
			try {
				// Any failure here, including a null result from createDocument, is caught below
				// and logged, and the writer is still closed.
				Document doc = createDocument(data);
				writer = new IndexWriter(indexDir, globalAnalyzer, false);
				writer.setMergeFactor(MERGE_FACTOR);
				writer.setMaxFieldLength(MAX_FIELD_LENGTH);
				writer.addDocument(doc);

				// Only with updateClassification does data receive the language id, and it becomes
				// null when no analyser was chosen.
				if (updateClassification) {
					analyser = ((TdfAnalyzer) globalAnalyzer).getAnalyser();
					if (analyser != null) {
						currDocLangId = analyser.getLangPackId();
					}
					data.setLangPackId(currDocLangId);
				}
			} catch (Exception e) {
				VKCLogManager.errorLog("vkc.search.Search", "12",
						"Can't index Document!", e);
			} finally {
				try {
					if (writer != null)
						writer.close();
				} catch (Exception ex) {
				}
			}

			// The writer is closed before the searchers are released, so a reopened searcher sees
			// the new document.
			synchronized (searcherLock) {
				if (searcherInUse.intValue() == 0) {
					if (searcher != null) {
						try {
							searcher.close();
						} catch (IOException e) {
							searcher = null;
						}
						searcher = null;
					}
					if (classificationSearcher != null) {
						try {
							classificationSearcher.close();
						} catch (IOException e) {
							classificationSearcher = null;
						}
						classificationSearcher = null;
					}
					closeSearcher = false;
				} else {
					closeSearcher = true;
				}
			}
			// The key base is updated only when a language was found; its term vector is read from
			// the index that now holds the document.
			if (updateClassification && currDocLangId != null)
				addToKeyBase(data.getDocumentId(), currDocLangId);
		}
	}

	private static void addToKeyBase(Integer documentId, int currDocLangId) {
		// getTermFreqVector always calls startSearch, so the searchFinished at the end balances it
		// on every path, including the null one.
		TermFreqVector docVec = getTermFreqVector(documentId);
		if (docVec != null) {
			int[] freq = docVec.getTermFrequencies();
			String[] terms = docVec.getTerms();
			// A double sum makes each weight a floating-point share. For example, frequencies 3
			// and 1 give a sum of 4 and weights 0.75 and 0.25.
			double freqSum = 0;
			for (int i = freq.length - 1; i >= 0; i--)
				freqSum += freq[i];
			for (int i = freq.length - 1; i >= 0; i--) {
				// Each term is stemmed with the document's language and counted, so identical
				// stems from several terms add their weights under a single id.
				getKeyIndex(terms[i], currDocLangId, true, freq[i] / freqSum);
			}
		}
		searchFinished();
	}

	/**
	 * Returns "" for empty keys, for keys whose first char is '@' or lower, and for stop words. Id
	 * 1 uses the German stemmer and Analyser_de's list, 2 lowercases and checks Analyser_es, 3
	 * uses Porter and Analyser_gb, and any other id uses Porter with no stop list.
	 */
	static String stemmKey(String key, int currDocLangId) {
		String stemmedKey = "";
		// '@' is 64, so keys starting with a digit or most punctuation give ""; for example,
		// "2005" is dropped, while a key starting with a letter passes.
		if (key.length() > 0 && key.charAt(0) > '@') {
			if (key.length() > 0) {
				if (keyStemming) {
					switch (currDocLangId) {
					case 1:
						stemmedKey = germanStemmer.stem(key.toLowerCase());
						// Stop words are checked on the stemmed form, not on the original key.
						if (Analyser_de.isStopWord(stemmedKey)) {
							return "";
						}
						break;
					case 2:
						stemmedKey = key.toLowerCase();
						if (Analyser_es.isStopWord(stemmedKey)) {
							return "";
						}
						break;
					case 3:
						stemmedKey = porterStemmer.stem(key.toLowerCase());
						if (Analyser_gb.isStopWord(stemmedKey)) {
							return "";
						}
						break;
					default:
						stemmedKey = porterStemmer.stem(key.toLowerCase());
						break;
					}
				} else {
					stemmedKey = key.toLowerCase();
				}
			} else {
				stemmedKey = "";
			}
		}
		return stemmedKey;
	}

	/**
	 * marks the keyBase as modified and schedules the synchronization job that
	 * saves it; further modifications postpone that job.
	 */
	private static void keyBaseModified() {
		// check synchronisation job rescheduling
		if (keyBaseModified) {
			// Already modified: moves the pending one-shot trigger to 15 s from now, so a burst of
			// changes causes a single save 15 s after the last change.
			try {
				SimpleTrigger synchronizationTrigger = new SimpleTrigger(
						"INDEX_SYNCHRONIZATION_TRIGGER", "DEFAULT",
						"INDEX_SYNCHRONIZATION", "DEFAULT", new Date(System
								.currentTimeMillis() + 15000), null, 0, 0);
				WebShare.scheduler.rescheduleJob("INDEX_SYNCHRONIZATION_TRIGGER",
						"DEFAULT", synchronizationTrigger);
			} catch (SchedulerException e) {
				VKCLogManager.errorLog("vkc.search.Search", "27",
						"Can't reschedule synchronization job!", e);
			}
		} else {
			// delete old file, if it exist
			keyBaseModified = true;
			// On the first change, the old saved file is deleted. A restart before the next save
			// then finds no KeyBase, and init rebuilds the index instead of loading an outdated
			// key base.
			try {
				File file = new File(indexDir.getCanonicalPath()
						+ "/" + "KeyBase");
				file.delete();
			} catch (Exception e) {
				VKCLogManager.errorLog("vkc.search.Search", "25",
						"Can't save key base!", e);
			}

			// schedule synchronizationJob
			try {
				// The job runs once (repeat count 0) 15 s later, and execute calls saveKeyBase for
				// this name. Its trigger name matches the one rescheduled above.
				JobDetail synchronizationJob = new JobDetail(
						"INDEX_SYNCHRONIZATION", "DEFAULT", Search.class);

				SimpleTrigger synchronizationTrigger = new SimpleTrigger(
						synchronizationJob.getName() + "_TRIGGER", "DEFAULT",
						new Date(System.currentTimeMillis() + 15000), null, 0,
						0);
				WebShare.scheduler.scheduleJob(synchronizationJob,
						synchronizationTrigger);

			} catch (SchedulerException e) {
				VKCLogManager.errorLog("vkc.search.Search", "26",
						"Can't create synchronization job!", e);

			}
		}
	}

	public static int getKeyIndex(String key, int currDocLangId,
			boolean count, double weight) {
		// Returns 0 when the key stems to "", so stop words and non-letter keys never get an id.
		String stemmedKey = stemmKey(key, currDocLangId).toLowerCase();
		if (stemmedKey.length() == 0) {
			return 0;
		}
		// The lookup runs before the lock; the lock then covers id allocation and the weight
		// update.
		int termId = keyIdBase.get(stemmedKey);
		int keyIndex;
		synchronized (keyIdBase) {
			if (termId == 0) {
				if (count && (stemmedKey.length() > 0)) {
					// A new key gets the next id; for example, with keyBaseSize 41 it gets 42, and
					// its weight becomes the initial value.
					termId = ++keyBaseSize;
					keyIdBase.add(stemmedKey, termId);
					idFreqBase.put(termId, weight);
					keyIndex = keyBaseSize;
					keyBaseModified();
				} else {
					keyIndex = 0;
				}
			} else {
				keyIndex = termId;
				// With count false a known key only reports its id; with count true its weight
				// grows, and the save is scheduled or postponed.
				if (count) {
					idFreqBase.put(termId, idFreqBase.get(termId) + weight);
					keyBaseModified();
				}
			}
		}
		return keyIndex;
	}

	private static void removeFromKeyBase(Integer documentId) {
		// Reads the term vector from the index, so it must run before the document is deleted
		// there; removeDocument keeps that order.
		TermFreqVector docVec = getTermFreqVector(documentId);
		if (docVec != null) {
			VKCDocument currDoc;
			try {
				currDoc = VKCDocumentSerializer.retrieveDocument(documentId);
			} catch (DBException e) {
				VKCLogManager.errorLog("vkc.search.Search", "23",
						"Can't retrieve object for documentId: !" + documentId,
						e);
				// Balances the startSearch made by getTermFreqVector before returning early.
				searchFinished();
				return;
			}
			// Terms are stemmed with the language stored on the database row, which addDocument
			// and addDocuments keep up to date.
			int currDocLangId = currDoc.getLangPackId();
			int[] freq = docVec.getTermFrequencies();
			String[] terms = docVec.getTerms();
			// The weights subtracted are computed exactly as addToKeyBase computed them, so a
			// removed document takes back what it added.
			double freqSum = 0;
			for (int i = freq.length - 1; i >= 0; i--)
				freqSum += freq[i];
			synchronized (keyIdBase) {
				int termId;
				String stemmedKey;
				for (int i = freq.length - 1; i >= 0; i--) {
					stemmedKey = stemmKey(terms[i], currDocLangId);
					if (stemmedKey.length() > 0) {
						termId = keyIdBase.get(stemmedKey);
					} else {
						termId = 0;
					}
					// Terms that stem to "" or were never counted are skipped.
					if (termId != 0) {
						double termFrequency = idFreqBase.get(termId)
								- freq[i] / freqSum;
						// The entry is dropped when the weight reaches zero or below; for example,
						// 0.25 minus 0.25 leaves 0 and removes the key.
						if (termFrequency <= 0.0) {
							keyIdBase.remove(stemmedKey);
							idFreqBase.removeKey(termId);
						} else {
							idFreqBase.put(termId, termFrequency);
						}
						keyBaseModified();
					}
				}
			}
		}
		searchFinished();
	}

	public static void saveKeyBase() {
		// Nothing is written unless something changed since the last save or load.
		if (!keyBaseModified)
			return;
		try {
			File file = new File(indexDir.getCanonicalPath()
					+ "/" + "KeyBase");
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream objectOut = new ObjectOutputStream(fos);
			// Writes the key map, the trimmed weight map and the size in the order loadKeyBase
			// reads them. The flag is cleared only after a full write, so an exception leaves it
			// set.
			synchronized (keyIdBase) {
				objectOut.writeObject(keyIdBase);
				idFreqBase.trimToSize();
				objectOut.writeObject(idFreqBase);
				objectOut.writeInt(keyBaseSize);
				objectOut.close();
				keyBaseModified = false;
			}

		} catch (Exception e) {
			VKCLogManager.errorLog("vkc.search.Search", "21",
					"Can't save key base!", e);
		}
	}

	private static void loadKeyBase() {
		try {
			FileInputStream file = new FileInputStream(new File(indexDir
					.getCanonicalPath()
					+ "/" + "KeyBase"));
			ObjectInputStream objectIn = new ObjectInputStream(file);
			// Replaces all three fields in the order saveKeyBase wrote them; on any error the
			// failure is logged and the current maps stay in use.
			synchronized (keyIdBase) {
				keyIdBase = (StringIntHashMap) objectIn.readObject();
				idFreqBase = (OpenIntDoubleHashMap) objectIn.readObject();
				keyBaseSize = objectIn.readInt();
				keyBaseModified = false;
			}
			objectIn.close();

		} catch (Exception e) {
			VKCLogManager.errorLog("vkc.search.Search", "22",
					"Can't load key base!", e);
		}
	}

	/**
	 * Remove the specified document from the Lucene index
	 */
	public static final void removeDocument(Integer documentId,
			boolean updateClassification) throws IOException {
		IndexReader reader = null;
		if (debug) {
			VKCLogManager.infoLog("vkc.search.Search", "removeDocument: "
					+ documentId);
		}
		// Order matters: the key base is updated first, while the term vector is still in the
		// index, then the searchers are released and the index entry is deleted.
		synchronized (semaphor) {
			if (updateClassification)
				removeFromKeyBase(documentId);
			try {

				synchronized (searcherLock) {
					if (searcherInUse.intValue() == 0) {
						if (searcher != null) {
							try {
								searcher.close();
							} catch (IOException e) {
								searcher = null;
							}
							searcher = null;
						}
						if (classificationSearcher != null) {
							try {
								classificationSearcher.close();
							} catch (IOException e) {
								classificationSearcher = null;
							}
							classificationSearcher = null;
						}
						closeSearcher = false;
					} else {
						closeSearcher = true;
					}
				}
				// documentId is indexed untokenized, so the term matches exactly the one document
				// with this id string.
				reader = IndexReader.open(indexDir);
				reader.deleteDocuments(new Term("documentId", documentId
						.toString()));
				reader.close();
			} finally {
				try {
					if (reader != null)
						reader.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Update the given document in the Lucene index
	 */
	public static final void updateDocument(VKCDocument data,
			boolean updateClassification) throws IOException {
		if (debug) {
			VKCLogManager.infoLog("vkc.search.Search", "updateDocument: "
					+ data.getDocumentId());
		}

		// Remove and add each take semaphor on their own, so another index change can run between
		// them.
		removeDocument(data.getDocumentId(), updateClassification);
		addDocument(data, updateClassification);
	}

	/**
	 * Create a Lucene-Document from a VKC-Document including all Fields
	 * 
	 * @param vkcdoc
	 * @return Document
	 */
	static final Document createDocument(VKCDocument vkcdoc) {
		try {
			// Untokenized fields match only their exact value, *_sort copies keep the whole value
			// as one term for sorting, and Index.NO fields are stored but not searchable. Any
			// exception makes the method return null.
			Document doc = new Document();

			if (vkcdoc.getDocumentId() != null) {
				doc.add(new Field("documentId", vkcdoc.getDocumentId()
						.toString(), Field.Store.YES, Field.Index.UN_TOKENIZED));
			}

			// A missing access count is stored as "0".
			String accessCount = (vkcdoc.getAccessCount() != null) ? vkcdoc
					.getAccessCount().toString() : "0";
			doc.add(new Field("accessCount", accessCount, Field.Store.YES,
					Field.Index.UN_TOKENIZED));

			String docTypeName = StringUtils.normalize(vkcdoc.getDocumentType()
					.getExtension());
			if (docTypeName.length() > 0) {
				doc.add(new Field("docTypeName", docTypeName, Field.Store.YES,
						Field.Index.UN_TOKENIZED));
			}

			if (vkcdoc.getPublisherId() != null) {
				doc.add(new Field("publisherId", vkcdoc.getPublisherId()
						.toString(), Field.Store.YES, Field.Index.NO));
			}

			String authorName = StringUtils
					.normalize(vkcdoc.getAuthorName());
			if (authorName.length() > 0) {
				doc
						.add(new Field("authorname", VKCStringUtils
								.decodeXmlEntities(VKCStringUtils
										.filterUnicodeChars(authorName)),
								Field.Store.YES, Field.Index.TOKENIZED));
				
				doc
					.add(new Field("authorname_sort", VKCStringUtils
							.decodeXmlEntities(VKCStringUtils
									.filterUnicodeChars(authorName)),
							Field.Store.YES, Field.Index.UN_TOKENIZED));

			}
			
			String publisherName = StringUtils
			.normalize(vkcdoc.getPublisherName());
			if (publisherName.length() > 0) {
			doc
				.add(new Field("publishername", VKCStringUtils
						.decodeXmlEntities(VKCStringUtils
								.filterUnicodeChars(publisherName)),
						Field.Store.YES, Field.Index.TOKENIZED));
			
			doc
				.add(new Field("publishername_sort", VKCStringUtils
						.decodeXmlEntities(VKCStringUtils
								.filterUnicodeChars(publisherName)),
						Field.Store.YES, Field.Index.UN_TOKENIZED));
			}

			Integer projectId = DocumentUtils.getProjectId(vkcdoc);
			if (projectId != null) {
				doc.add(new Field("projectId", projectId.toString(),
						Field.Store.YES, Field.Index.NO));
			}

			String name = StringUtils.normalize(vkcdoc.getName());
			if (name.length() > 0) {
				doc.add(new Field("name", VKCStringUtils
						.decodeXmlEntities(VKCStringUtils
								.filterUnicodeChars(name)), Field.Store.YES,
						Field.Index.TOKENIZED));
			}
			if (vkcdoc.getPublished() != null) {
				// DateTools at millisecond resolution produces strings whose text order equals
				// date order, so stored dates can be compared as text.
				doc.add(new Field("published", DateTools.dateToString(vkcdoc
						.getPublished(), DateTools.Resolution.MILLISECOND),
						Field.Store.YES, Field.Index.UN_TOKENIZED));
			}
			if (vkcdoc.getExpires() != null) {
				doc.add(new Field("expires", DateTools.dateToString(vkcdoc
						.getExpires(), DateTools.Resolution.MILLISECOND),
						Field.Store.YES, Field.Index.UN_TOKENIZED));
			}
			if (vkcdoc.getCreationDate() != null) {
				doc.add(new Field("creationDate", DateTools.dateToString(vkcdoc
						.getCreationDate(), DateTools.Resolution.MILLISECOND),
						Field.Store.YES, Field.Index.UN_TOKENIZED));
			}

			if (vkcdoc.getDocClassId() != null) {
				// The class and status ids are stored as prefixed, untokenized single terms, so a
				// query must use the same encoded form.
				doc.add(new Field("docClassId", "classid"
						+ StringUtils.encodeToLetter(vkcdoc.getDocClassId()),
						Field.Store.YES, Field.Index.UN_TOKENIZED));
			}

			Integer docStatusId = vkcdoc.getDocumentStatus().getStatus();
			if (docStatusId != null) {
				doc.add(new Field("docStatusId", "statusid"
						+ StringUtils.encodeToLetter(docStatusId),
						Field.Store.YES, Field.Index.UN_TOKENIZED));
			}

			if (vkcdoc.getDocSize() != null) {
				doc.add(new Field("docSize", StringUtils.toString(vkcdoc
						.getDocSize()), Field.Store.YES,
						Field.Index.UN_TOKENIZED));
			}

			if (vkcdoc.getVersionHigh() != null) {
				doc.add(new Field("versionHigh", vkcdoc.getVersionHigh()
						.toString(), Field.Store.YES, Field.Index.NO));
			}

			if (vkcdoc.getVersionLow() != null) {
				doc.add(new Field("versionLow", vkcdoc.getVersionLow()
						.toString(), Field.Store.YES, Field.Index.NO));
			}

			if (vkcdoc.getVersionNo() != null) {
				doc.add(new Field("versionNo", vkcdoc.getVersionNo().toString(),
						Field.Store.YES, Field.Index.NO));

			}

			String versionDescr = StringUtils.normalize(vkcdoc
					.getVersionDescr());
			if (versionDescr.length() > 0) {
				doc.add(new Field("versionDescr", VKCStringUtils
						.decodeXmlEntities(VKCStringUtils
								.filterUnicodeChars(versionDescr)),
						Field.Store.YES, Field.Index.NO));
			}

			if (vkcdoc.getCategoryId() != null) {
				doc.add(new Field("categoryId", vkcdoc.getCategoryId()
						.toString(), Field.Store.YES, Field.Index.UN_TOKENIZED));
			}

			String keywords = vkcdoc.getExternalKeywordsString();
			if (keywords.length() > 0) {
				doc.add(new Field("keywords", VKCStringUtils
						.decodeXmlEntities(VKCStringUtils
								.filterUnicodeChars(keywords)), Field.Store.YES,
						Field.Index.TOKENIZED));
			}

			String title = StringUtils.normalize(vkcdoc.getTitle());
			if (title.length() > 0) {
				doc.add(new Field("title", VKCStringUtils
						.decodeXmlEntities(VKCStringUtils
								.filterUnicodeChars(title)), Field.Store.YES,
						Field.Index.TOKENIZED));
				
				doc.add(new Field("title_sort", VKCStringUtils
						.decodeXmlEntities(VKCStringUtils
								.filterUnicodeChars(title)), Field.Store.YES,
						Field.Index.UN_TOKENIZED));
			
			}

			String description = StringUtils.normalize(vkcdoc.getDescription());
			if (description.length() > 0) {
				// The description is filtered, HTML-formatted, decoded and stripped of tags, in
				// that order, so only plain text is indexed.
				String s = VKCStringUtils.filterUnicodeChars(description);
				s = VKCStringUtils.htmlFormatedText(s);
				s = VKCStringUtils.decodeXmlEntities(s);
				s = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing(s);
				s = VKCStringUtils.removeHtmlTags(s);

				doc.add(new Field("description", s, Field.Store.YES,
						Field.Index.TOKENIZED));
			}
			BufferedReader reader = null;
			InputStream docFile = null;
			Collection addDocFormats = vkcdoc.getAdditionalDocumentFormats();
			if (addDocFormats != null) {
				VKCAdditionalDocumentFormat actDocForm;
				// Only the first additional format of type TDF_FORMAT is read; break ends the loop
				// there even when opening it failed.
				for (Iterator it = addDocFormats.iterator(); it.hasNext();) {
					actDocForm = (VKCAdditionalDocumentFormat) it.next();
					if (actDocForm.getDocTypeId().intValue() == TDF_FORMAT
							.intValue()) {
						try {
							docFile = WebShare.archive
									.getInputStream(actDocForm.getArchiveId()
											.toString());

							// The first six bytes are read as a marker. If they equal "<V:1.0",
							// the rest is decoded with the platform default charset, otherwise as
							// UTF-8.
							byte[] version = new byte[6];
							docFile.read(version);
							if ((new String(version)).equals("<V:1.0")) {
								reader = new BufferedReader(
										new InputStreamReader(docFile));
							} else {
								reader = new BufferedReader(
										new InputStreamReader(docFile, "UTF-8"));
							}
							// Skips the remainder of the first line, so only the following lines
							// become contents.
							reader.readLine(); // first line contains tdf-format
							// version number
						} catch (Exception e) {
							VKCLogManager.errorLog("vkc.search.Search", "6",
									"Can't acces to Datastore", e);
						}
						break;
					}
				}
			}
			if (reader != null) {
				// A Reader field is tokenized, not stored, and read when the writer adds the
				// document; its term vectors feed the key base and whatsRelated.
				doc.add(new Field("contents", reader, Field.TermVector.YES));
			}

			if (vkcdoc.getDynaAttributes() != null
					&& !vkcdoc.getDynaAttributes().isEmpty()) {
				String dynaAttributeNames = "";
				String dynaAttributeValues = "";

				VKCDynaAttribute dynaAttr;
				for (Iterator it = vkcdoc.getDynaAttributes().iterator(); it
						.hasNext();) {
					dynaAttr = (VKCDynaAttribute) it.next();
					// Names and values are joined with single spaces; for example, attributes a=x
					// and b=y give "a b" and "x y".
					if (!"".equals(dynaAttributeNames)) {
						dynaAttributeNames = dynaAttributeNames + " "
								+ dynaAttr.getName();
					} else {
						dynaAttributeNames = dynaAttr.getName();
					}

					if (!"".equals(dynaAttributeValues)) {
						dynaAttributeValues = dynaAttributeValues + " "
								+ dynaAttr.getValue();
					} else {
						dynaAttributeValues = dynaAttr.getValue();
					}
				}

				if (dynaAttributeNames.length() > 0) {
					doc.add(new Field("dynaattributenames", VKCStringUtils
							.decodeXmlEntities(VKCStringUtils
									.filterUnicodeChars(dynaAttributeNames)),
							Field.Store.YES, Field.Index.TOKENIZED));
				}
				if (dynaAttributeValues.length() > 0) {
					doc.add(new Field("dynaattributevalues", VKCStringUtils
							.decodeXmlEntities(VKCStringUtils
									.filterUnicodeChars(dynaAttributeValues)),
							Field.Store.YES, Field.Index.TOKENIZED));
				}

				if (vkcdoc.getDynaAttrsId() != null) {
					doc.add(new Field("dynaAttrsId", vkcdoc.getDynaAttrsId()
							.toString(), Field.Store.YES, Field.Index.NO));
				}
			}

			if (vkcdoc.getAddAttributes() != null
					&& !vkcdoc.getAddAttributes().isEmpty()) {
				VKCAddAttribute addAttr;
				String value;
				// Each additional attribute with a non-empty value gets its own field
				// adddocattrId_<attrId>, matching the field names search appends to the parser.
				for (int i = 0; i < vkcdoc.getAddAttributes().size(); i++) {
					addAttr = (VKCAddAttribute) vkcdoc.getAddAttributes().get(
							i);

					value = addAttr.getValuestring();
					if (value != null && value.length() > 0) {
						doc.add(new Field("adddocattrId_"
								+ addAttr.getAttrId(), VKCStringUtils
								.decodeXmlEntities(VKCStringUtils
										.filterUnicodeChars(value)),
								Field.Store.YES, Field.Index.TOKENIZED));
					}
				}
			}
			return doc;
		} catch (Exception e) {
			VKCLogManager.errorLog("vkc.search.Search", "12",
					"Can't create index document!", e);
			return null;
		}
	}

	/**
	 * Method to perform a single search.
	 * 
	 * @param user
	 * @param from
	 * @param until
	 * @param documentType
	 *            null == unrestricted
	 * @param categoryId
	 *            null == unrestricted
	 * @return <code>List</code> with SearchResultEntry Objects
	 */

	public static final List search(String query, Date from, Date until,
			String documentType, VKCUser user, Integer categoryId) {
		// Returns null for an empty query or on parse or database failures; otherwise the parsed
		// query goes to the list-returning search.
		List result = null;
		// decode xml encoded special characters e.g.: &amp; to &
		query = VKCStringUtils.decodeXmlEntities(VKCStringUtils
				.filterUnicodeChars(query));

		if (query != null && query.trim().length() != 0) {
			if (debug) {
				System.out.println("User-Query: " + query);
			}
			Query userQuery = null;
			try {
				// The field list is rebuilt on each call; every field is SHOULD, so a match in any
				// one field is enough.
				List fields = new ArrayList(Arrays.asList(searchFields));

				List addDocAttributes = VKCAddAttributeSerializer
						.getAllAddDocAttributes();
				if (!addDocAttributes.isEmpty()) {
					VKCAddAttribute attr;
					for (Iterator it = addDocAttributes.iterator(); it
							.hasNext();) {
						attr = (VKCAddAttribute) it.next();
						fields.add("adddocattrId_" + attr.getAttrId());
					}
				}
				BooleanClause.Occur[] occurs = new BooleanClause.Occur[fields
						.size()];
				for (int i = 0; i < occurs.length; i++)
					occurs[i] = BooleanClause.Occur.SHOULD;
				userQuery = MultiFieldQueryParser.parse(query,
						(String[]) fields.toArray(new String[0]), occurs,
						searchAnalyzer);

			} catch (ParseException e) {
				VKCLogManager.errorLog("vkc.search.Search", "1",
						"Can't parse search query: " + userQuery, e);
				return null;
			} catch (DBException ex) {
				VKCLogManager.errorLog("vkc.search.Search", "3",
						"Cant acces database!", ex);
				return null;
			}
			result = search(userQuery, from, until, documentType, user,
					categoryId);
		}
		return result;
	}

	public static final List search(Query userQuery, Date from, Date until,
			String documentType, VKCUser user, Integer categoryId) {

		// Returns an empty list rather than null when searching fails.
		ArrayList result = new ArrayList();
		Set validCategories = null;
		try {
			// Without a user no category set is computed, and null is handed to the filter.
			if (user != null) {

				if (categoryId == null) {
					validCategories = CategoryUtils
							.getReadableCategoryIds(user);
				} else {
					validCategories = CategoryUtils.getReadableCategoryIds(
							categoryId, user);
				}
			}

			ResultFilter filter = new ResultFilter(from, until, documentType,
					validCategories);

			if (debug)
				System.out.println("Lucene-Query: " + userQuery);
			// Raises the in-use count before the searcher is touched; every path below ends in
			// searchFinished.
			startSearch();
			if (searcher == null) {
				try {
					searcher = new IndexSearcher(indexDir.getCanonicalPath());
				} catch (IOException e) {
					VKCLogManager.errorLog("vkc.search.Search", "14",
							"Can't create IndexSearcher", e);
					searchFinished();
					return result;
				}
			}
			Hits hits = searcher.search(userQuery, filter);
			// Every hit is converted with its score, so the list holds the full result set.
			for (int i = 0, length = hits.length(); i < length; i++) {
				result.add(SearchResultEntry.toSearchResultEntry(hits.doc(i),
						hits.score(i)));
			}
		} catch (IOException e) {
			VKCLogManager.errorLog("vkc.search.Search", "2",
					"Error in search call!", e);
		} catch (ArrayIndexOutOfBoundsException ex) {
			VKCLogManager.errorLog("vkc.search.Search", "11",
					"Lucene cant parse query: " + userQuery, ex);
		} catch (java.text.ParseException pe) {
			VKCLogManager.errorLog("vkc.search.Search", "2",
					"Error in search call!", pe);
		} catch (DBException ex) {
			VKCLogManager.errorLog("vkc.search.Search", "18",
					"Cant acces database!", ex);
		}
		if (debug)
			System.out.println("Search method finished!");
		searchFinished();
		return result;
	}

	/**
	 * listener method for the ending of a search
	 */
	public static void searchFinished() {
		// Must follow a matching startSearch. When the count reaches zero and closing was
		// requested, both searchers are closed and nulled, so the next search opens the current
		// index.
		synchronized (searcherLock) {
			searcherInUse = new Integer(searcherInUse.intValue() - 1);
			if (searcherInUse.intValue() == 0) {
				if (closeSearcher) {
					if (searcher != null) {
						try {
							searcher.close();
						} catch (IOException e) {
							searcher = null;
						}
						searcher = null;
					}
					if (classificationSearcher != null) {
						try {
							classificationSearcher.close();
						} catch (IOException e) {
							
						} finally {
							classificationSearcher = null;
						}
						classificationSearcher = null;
					}
					closeSearcher = false;
				}
			}
		}
	}

	/**
	 * listener method for the starting of a search
	 */
	static void startSearch() {
		synchronized (searcherLock) {
			// A new Integer is stored each time, so the count is read and written only under
			// searcherLock.
			searcherInUse = new Integer(searcherInUse.intValue() + 1);
		}
	}

	/**
	 * method prints a part of the stacktrace
	 */
	static void printStackTrace(StackTraceElement[] trace) {
		// Prints at most three frames, skipping index 0; for example, a ten-frame trace prints
		// frames 1 to 3.
		for (int i = 1; i < Math.min(4, trace.length); i++) {
			System.out.println("\tat " + trace[i]);
		}
	}

	/**
	 * Method to perform a single search.
	 * 
	 * @param user
	 * @param from
	 * @param until
	 * @param documentType
	 *            null == unrestricted
	 * @param categoryId
	 *            null == unrestricted
	 * @return <code>Hits</code> of the search
	 */

	public static final Hits search(String query, Date from, Date until,
			String documentType, VKCUser user, Integer categoryId,
			Set documentIds, Integer minCount, Sort sort) {
		// Returns null for an empty query or on parse or database failures.
		Hits result = null;
		// decode xml encoded special characters e.g.: &amp; to &
		query = VKCStringUtils.decodeXmlEntities(VKCStringUtils
				.filterUnicodeChars(query));
		if (query != null && query.trim().length() != 0) {
			if (debug)
				System.out.println("User-Query: " + query);
			Query userQuery = null;
			try {
				List fields = new ArrayList(Arrays.asList(searchFields));

				List addDocAttributes = VKCAddAttributeSerializer
						.getAllAddDocAttributes();
				if (!addDocAttributes.isEmpty()) {
					VKCAddAttribute attr;
					for (Iterator it = addDocAttributes.iterator(); it
							.hasNext();) {
						attr = (VKCAddAttribute) it.next();
						fields.add("adddocattrId_" + attr.getAttrId());
					}
				}
				BooleanClause.Occur[] occurs = new BooleanClause.Occur[fields
						.size()];
				for (int i = 0; i < occurs.length; i++)
					occurs[i] = BooleanClause.Occur.SHOULD;
				userQuery = MultiFieldQueryParser.parse(query,
						(String[]) fields.toArray(new String[0]), occurs,
						searchAnalyzer);

			} catch (ParseException e) {
				VKCLogManager.errorLog("vkc.search.Search", "1",
						"Can't parse search query: " + userQuery, e);
				return null;
			} catch (DBException ex) {
				VKCLogManager.errorLog("vkc.search.Search", "3",
						"Cant acces database!", ex);
				return null;
			}
			result = search(userQuery, from, until, documentType, user,
					categoryId, documentIds, minCount, sort);
		}
		return result;
	}

	public static final Hits search(Query userQuery, Date from, Date until,
			String documentType, VKCUser user, Integer categoryId,
			Set documentIds, Integer minCount, Sort sort) {
		// Returns null when the search fails; errors are logged.
		Hits hits = null;
		Set validCategories = null;
		try {
			if (user != null) {

				if (categoryId == null) {
					validCategories = CategoryUtils
							.getReadableCategoryIds(user);
				} else {
					validCategories = CategoryUtils.getReadableCategoryIds(
							categoryId, user);
				}
			}

			ResultFilter filter = new ResultFilter(from, until, documentType,
					validCategories);
			// Besides dates, type and categories, the filter also receives the allowed document
			// ids and minCount.
			filter.validDocumentIds = documentIds;
			filter.minCount = minCount;

			if (debug)
				System.out.println("Lucene-Query: " + userQuery);
			startSearch();
			if (searcher == null) {
				try {
					searcher = new IndexSearcher(indexDir.getCanonicalPath());
				} catch (IOException e) {
					VKCLogManager.errorLog("vkc.search.Search", "14",
							"Can't create IndexSearcher", e);
				}
			}
			hits = searcher.search(userQuery, filter, sort);
		} catch (IOException e) {
			VKCLogManager.errorLog("vkc.search.Search", "2",
					"Error in search call!", e);
		} catch (ArrayIndexOutOfBoundsException ex) {
			VKCLogManager.errorLog("vkc.search.Search", "11",
					"Lucene cant parse query: " + userQuery, ex);
		} catch (DBException ex) {
			VKCLogManager.errorLog("vkc.search.Search", "18",
					"Cant acces database!", ex);
		} catch (Exception ex) {
			VKCLogManager.errorLog("vkc.search.Search", "28",
					"Unknown Exception by query: " + userQuery, ex);
		}
		if (debug)
			System.out.println("Search method finished!");
		return hits;
	}

	/**
	 * get TermFreqVector for given documentId
	 */
	public static final TermFreqVector getTermFreqVector(Integer documentId) {
		// Always raises the in-use count and never lowers it, so each caller must call
		// searchFinished afterwards.
		startSearch();
		if (searcher == null) {
			try {
				searcher = new IndexSearcher(indexDir.getCanonicalPath());
			} catch (Exception e) {
				VKCLogManager.errorLog("vkc.search.Search", "19",
						"Can't create IndexSearcher", e);
				return null;
			}
		}
		Hits hits;
		try {
			hits = searcher.search(new TermQuery(new Term("documentId",
					documentId.toString())));

			// Anything other than exactly one document with this id gives null.
			if (hits.length() != 1) {
				if (debug) {
					VKCLogManager.errorLog("vkc.search.Search", "16",
							"Error by retrieving document vector for documentId "
									+ documentId);
				}
				return null;
			}
			TermFreqVector vector = searcher.getIndexReader()
					.getTermFreqVector(hits.id(0), "contents");
			// Documents without a TDF contents field have no vector and also give null.
			if (vector != null && vector.size() > 0) {
				return vector;
			}
			if (debug) {
				VKCLogManager.errorLog("vkc.search.Search", "20",
						"Error by retrieving document vector for documentId "
								+ documentId);
			}
		} catch (IOException e) {
			VKCLogManager.errorLog("vkc.search.Search", "15",
					"Error by retrieving document vector for documentId "
							+ documentId, e);

		}
		return null;

	}

	/**
	 * Uses the same field list and parser as search. An empty query counts as valid, and any
	 * exception, including a database error, makes it invalid.
	 */
	public static final boolean parseSearchQuerySyntax(String query) {
		// decode xml encoded special characters e.g.: &amp; to &
		query = VKCStringUtils.decodeXmlEntities(VKCStringUtils
				.filterUnicodeChars(query));
		if (query == null || query.trim().length() == 0) {
			return true;
		}
		try {
			List fields = new ArrayList(Arrays.asList(searchFields));
			List addDocAttributes = VKCAddAttributeSerializer
					.getAllAddDocAttributes();
			if (!addDocAttributes.isEmpty()) {
				VKCAddAttribute attr;
				for (Iterator it = addDocAttributes.iterator(); it.hasNext();) {
					attr = (VKCAddAttribute) it.next();
					fields.add("adddocattrId_" + attr.getAttrId());
				}
			}
			BooleanClause.Occur[] occurs = new BooleanClause.Occur[fields
					.size()];
			for (int i = 0; i < occurs.length; i++)
				occurs[i] = BooleanClause.Occur.SHOULD;
			MultiFieldQueryParser.parse(query, (String[]) fields
					.toArray(new String[0]), occurs, searchAnalyzer);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * <p>
	 * Returns the number of indexed documents
	 * </p>
	 */
	public static int getNumDocs() {
		startSearch();
		if (searcher == null) {
			try {
				searcher = new IndexSearcher(indexDir.getCanonicalPath());
			} catch (IOException e) {
				VKCLogManager.errorLog("vkc.search.Search", "19",
						"Can't create IndexSearcher", e);
				searchFinished();
				return 0;
			}
		}
		// numDocs counts documents not marked deleted in the current reader.
		int numDocs = searcher.getIndexReader().numDocs();
		searchFinished();
		return numDocs;
	}

	/**
	 * performs <i>this is like</i> search
	 * 
	 * @param user
	 * @param from
	 * @param until
	 * @param documentType
	 *            null == unrestricted
	 * @param categoryId
	 *            null == unrestricted
	 * @return <code>List</code> with SearchResultEntry Objects
	 */
	public static final Collection whatsRelated(VKCDocument document,
			Date from, Date until, String documentType, VKCUser user,
			Integer categoryId) {
		// getTermFreqVector raised the in-use count, which the searchFinished calls below lower
		// again.
		TermFreqVector termFreqVector = getTermFreqVector(document
				.getDocumentId());
		if (termFreqVector == null) {
			if (debug) {
				VKCLogManager.errorLog("vkc.search.Search", "17",
						"Error by retrieving document vector for documentId "
								+ document.getDocumentId());
			}
			searchFinished();
			return null;
		}
		int[] freq = termFreqVector.getTermFrequencies();
		String[] terms = termFreqVector.getTerms();
		TermQuery termQuery;
		BooleanQuery query = new BooleanQuery();
		// One SHOULD clause per contents term, boosted by its frequency; a term seen 3 times gets
		// boost 3. The source document matches its own terms too.
		for (int i = freq.length - 1; i >= 0; i--) {
			termQuery = new TermQuery(new Term("contents", terms[i]));
			termQuery.setBoost(freq[i]);
			query.add(termQuery, BooleanClause.Occur.SHOULD);
		}
		// Releases the term-vector lookup before the delegated search starts its own.
		searchFinished();
		return Search.search(query, from, until, documentType, user, categoryId);
	}

	/**
	 * performs <i>this is like</i> search, restricted to the given document
	 * ids and sorted by the given sort
	 * 
	 * @return <code>Hits</code> of the search
	 */
	public static final Hits whatsRelated(VKCDocument document, Date from,
			Date until, String documentType, VKCUser user, Integer categoryId,
			Set documentIds, Integer minCount, Sort sort) {
		TermFreqVector termFreqVector = getTermFreqVector(document
				.getDocumentId());
		if (termFreqVector == null) {
			if (debug) {
				VKCLogManager.errorLog("vkc.search.Search", "17",
						"Error by retrieving document vector for documentId "
								+ document.getDocumentId());
			}
			// Returns null when the document has no contents term vector.
			return null;
		}
		int[] freq = termFreqVector.getTermFrequencies();
		String[] terms = termFreqVector.getTerms();
		TermQuery termQuery;
		BooleanQuery query = new BooleanQuery();
		for (int i = freq.length - 1; i >= 0; i--) {
			termQuery = new TermQuery(new Term("contents", terms[i]));
			termQuery.setBoost(freq[i]);
			query.add(termQuery, BooleanClause.Occur.SHOULD);
		}
		searchFinished();
		return Search.search(query, from, until, documentType, user,
				categoryId, documentIds, minCount, sort);
	}

	/**
	 * for debug reasons
	 */
	public static void main(String[] args) {

		// initialize the main logger
		VKCLogManager.init("c:/temp/test_", ".log");
		// Sends the log to the console as well, then opens the existing index without rebuilding
		// it.
		VKCLogManager.setEnableLogging(true);
		VKCLogManager.setLogToConsole(true);

		init("E:\\work\\VKC3\\defaultroot\\searchindex", false);

	}

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// Every run, whichever job fired, first re-reads the optimization period.
		JobDetail job = context.getJobDetail();
		// reload repeatinttervall from db
		try {
			int newOptimizationPeriod = VKCSysParameterSerializer
					.retrieveIntValue("INDEX", "OptimizationPeriod", 60);
			if (optimizationPeriod != newOptimizationPeriod) {

				// A changed period restarts the trigger one full new period from now; for example,
				// 30 minutes gives a first run 1,800,000 ms later.
				SimpleTrigger optimizationTrigger = new SimpleTrigger(
						"INDEX_OPTIMIZATION_TRIGGER", "DEFAULT",
						"INDEX_OPTIMIZATION", "DEFAULT", new Date(System
								.currentTimeMillis()
								+ newOptimizationPeriod * 60 * 1000L), null,
						SimpleTrigger.REPEAT_INDEFINITELY,
						newOptimizationPeriod * 60 * 1000L);
				WebShare.scheduler.rescheduleJob("INDEX_OPTIMIZATION_TRIGGER",
						"DEFAULT", optimizationTrigger);
				optimizationPeriod = newOptimizationPeriod;
			}

		} catch (Exception ex) {
		}
		if (job.getName().equals("INDEX_OPTIMIZATION")) {
			// The run is skipped while the classifier's optimization is running; the next
			// scheduled run tries again.
			if (WebShare.classifier.optimizationIsRunning()){
				return;
			}
			VKCLogManager.infoLog(this, "Executing Job " + job.getFullName());
			// optimize index
			IndexWriter writer = null;
			try {
				// Optimizing needs no semaphor here; the searchers are released afterwards so new
				// searches open the optimized index.
				writer = new IndexWriter(indexDir, globalAnalyzer, false);
				writer.setMergeFactor(MERGE_FACTOR);
				writer.setMaxFieldLength(MAX_FIELD_LENGTH);
				writer.optimize();
				writer.close();

				synchronized (searcherLock) {
					if (searcherInUse.intValue() == 0) {
						if (searcher != null) {
							try {
								searcher.close();
							} catch (IOException e) {
								searcher = null;
							}
							searcher = null;
						}
						if (classificationSearcher != null) {
							try {
								classificationSearcher.close();
							} catch (IOException e) {
								classificationSearcher = null;
							}
							classificationSearcher = null;
						}
						closeSearcher = false;
					} else {
						closeSearcher = true;
					}
				}
			} catch (IOException ex) {
				VKCLogManager.errorLog("vkc.search.Search", "24",
						"Error in index optimization!", ex);
			}
		} else {
			VKCLogManager.infoLog(this, "Executing Job " + job.getFullName());
			// The one-shot synchronization job writes the key base to disk.
			if (job.getName().equals("INDEX_SYNCHRONIZATION")) {
				saveKeyBase();
			}
		}
	}
}
