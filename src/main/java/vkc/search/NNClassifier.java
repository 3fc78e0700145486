/*
 * Classifies documents by k-nearest-neighbour search over a Lucene index, using per-category term
 * ratings (mutual information or chi-square) to decide which terms may enter a query. The static
 * maps catFeatureRating and testCategorySize form the category base. init either deserializes it
 * from the file "Index" under indexDir or rebuilds it via addCategory. Each change to the base
 * schedules a Quartz job that writes the file back. The class also runs as that Quartz job, and as
 * a periodic job that tunes k and the feature rate by classifying held-out documents and scoring
 * the ranking.
 */
package vkc.search;

import cern.colt.list.DoubleArrayList;
import cern.colt.list.IntArrayList;
import cern.colt.map.OpenIntDoubleHashMap;
import cern.colt.map.OpenIntIntHashMap;
import cern.colt.map.OpenIntObjectHashMap;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermFreqVector;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;

import vkc.analyse.SummaryEntry;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.CategoryUtils;
import vkc.util.DateUtils;
import vkc.util.DocumentUtils;
import vkc.view.WebShare;

/**
 * Serves both as the Classifier and as the Quartz Job class; the category base is static so every
 * instance, including ones the scheduler creates, sees the same data.
 */
public final class NNClassifier implements Classifier, Job {

  /**
   * Selectors for localFeatureRating; featureSelector picks which one addCategory uses.
   */
  private static final int LOCAL_MUTUAL_INFORMATION = 0;
  private static final int LOCAL_CHI_SQUARE         = 1;

  /**
   * Term weighting schemes switched on in buildTestVectors and classify; termWeighting fixes the
   * choice to TFIDF.
   */
  private static final int TF       = 0;
  private static final int TFIDF    = 1;
  private static final int BINARY   = 2;

  private static final boolean debug = false;
  
  private static int featureSelector = LOCAL_MUTUAL_INFORMATION;
  
  private static final int termWeighting = TFIDF;

  /** Number of nearest documents in the kNN algorithm */
  private static int  useKHits = 4;

  /** the rate of terms used in the classification relatively to all terms in a category */
  private static double relFeatureSumTreshold = .09;
  
  /** accuracy determined in parameter optimization */
  private static double meanAccuracy;

  /** average kNN score determined in parameter optimization */
  private static double meanKNNScore;

  /** minimal number of test keywords in one document */
  private static final int minTestKeys = 10;

  /** minimal number of test documents in one category */
  private static final int minTestCatSize = 2;
  
  /**
   * Natural log of 2, used as Math.log(x)/log2 to get base-2 logarithms, e.g. Math.log(8)/log2 =
   * 3.
   */
  static final double log2 = Math.log(2);

  /** Performance measure break even */
  private static final int BE        = 1;
  /** Performance measure tet recognition rate */
  private static final int TR        = 2;
  /** Performance measure F1 */
  private static final int F1        = 3;
  /** Performance measure BE and F1 */
  private static final int BE_F1     = 4;
  /** Performance measure TR and BE */
  private static final int TR_BE     = 5;
  /** Performance measure TR and F1 */
  private static final int TR_F1     = 6;
  /** Performance measure TR and BE and F1 */
  private static final int TR_BE_F1  = 7;

  /**
   * Chooses which value runClassificationTest puts into scores[0], the figure optimizeParameters
   * maximizes; fixed to the break-even point.
   */
  private static final int perfMeasure = BE;
  
  /** data structures to classify documents */
  private static File indexDir = null;

  /**
   * Counter of the search hits evaluated during a classification test run.
   */
  private static int           hitSum = 0;

  /**
   * Category id to an OpenIntDoubleHashMap of term id to feature rating; filled by addCategory,
   * read by calculateFeatureSelection and serialized first by saveCatBase.
   */
  private static OpenIntObjectHashMap catFeatureRating;

  /**
   * Category id to the number of its documents with at least minTestKeys keyed terms;
   * buildTestVectors skips categories below minTestCatSize.
   */
  private static OpenIntIntHashMap testCategorySize;

  /**
   * True from the first change of the category base until a successful save; catBaseModified()
   * uses it to decide between creating the save job and postponing it.
   */
  private static boolean       catBaseModified = false;

  /**
   * Lock guarding replacement and mutation of the two maps and their file reads and writes.
   */
  private static Object        catBaseMonitor = new Object();
  
  /**
   * Set by both classify methods so runClassificationTest can measure elapsed time after the call
   * returns.
   */
  private long classifyStartTime;
  
  /**
   * Period in hours and start time of the optimization trigger as last scheduled; execute compares
   * them with the stored parameters to detect changes.
   */
  private int optimizationPeriod;
  
  private String optimizationTime;
  
  /**
   * Set for the duration of optimizeParameters; execute skips a new run while it is true.
   */
  private boolean optimizationRunning = false;

  /**
   * Search method for a {@link TestVector test document}.
   * @param testDoc the test document to be classified
   * @param featureSelection on quality/speed trade off
   * @return the used category ids with rating
   */
  public Collection classify(TestVector testDoc, int maxHits, int k, boolean[] featureSelection) {
    // Taken before the early return so the caller can subtract it after any call.
    classifyStartTime = System.currentTimeMillis();
    // No weight above 0.01 would yield an empty query; null makes runClassificationTest skip the
    // document.
    if( testDoc.weightsNotNull == 0 ) {
      return null;
    }
    BooleanQuery  query = new BooleanQuery();
    // Term id 0 marks a term with no key id and is skipped; featureSelection is indexed by term
    // id.
    for( int i = testDoc.weights.length - 1 ; i >= 0; i-- ) {
      int currTermId = testDoc.termIds[i];
      if( currTermId != 0 && featureSelection[currTermId] ) {
        float weight = (float)testDoc.weights[i];
        // Weights are already divided by the vector length in buildTestVectors, so 0.01 drops only
        // negligible terms.
        if( weight >= 0.01 ) {
          TermQuery termQuery = new TermQuery( new Term( "contents", testDoc.terms[i]) );
          termQuery.setBoost( weight );
          query.add( termQuery, BooleanClause.Occur.SHOULD );
        }
      }
    }
    // No category restriction and no normalization, so raw summed hit scores come back without
    // database lookups.
    return searchCategory( query, testDoc.documentId, null, maxHits, k, false );
  }

  public void init(String classifyIndexDir, boolean create) {
    indexDir = new File( classifyIndexDir );
    try {
      File classifyIndex = new File(indexDir,"Index");
      // A missing base file forces a full rebuild; otherwise the serialized maps are loaded.
      if(!classifyIndex.exists() || create) {
        rebuildIndex();
      } else {
        loadCatBase();
      }
    } catch( Exception e ) {
      VKCLogManager.errorLog(NNClassifier.class, "8", e.getMessage(), e);
    }
    try {
      // The periodic optimization job is only registered if the scheduler does not know it yet, so
      // repeated init calls add no second job.
      if(WebShare.scheduler.getJobDetail("PARAMETER_OPTIMIZATION", "DEFAULT") == null) {
        JobDetail optimizationJob = new JobDetail( "PARAMETER_OPTIMIZATION", Scheduler.DEFAULT_GROUP, NNClassifier.class);
        optimizationPeriod = VKCSysParameterSerializer.retrieveIntValue("INDEX", "ParameterOptimizationPeriod", 24);
        optimizationTime   = VKCSysParameterSerializer.retrieveValue("INDEX", "ParameterOptimizationTime", "01:00:00");
        Date startTime = DateUtils.parseNextTime(optimizationTime);
        // Repeat interval converts hours to milliseconds, e.g. 24 hours gives 86,400,000 ms.
        SimpleTrigger optimizationTrigger = new SimpleTrigger("PARAMETER_OPTIMIZATION_TRIGGER", Scheduler.DEFAULT_GROUP, startTime, null, SimpleTrigger.REPEAT_INDEFINITELY, optimizationPeriod*60*60*1000L);
        WebShare.scheduler.scheduleJob(optimizationJob, optimizationTrigger);
        VKCLogManager.infoLog(WebShare.class, optimizationJob.getName()+" scheduled with repeat interval: "+DateUtils.formatDuration(optimizationTrigger.getRepeatInterval())+" starting at: "+startTime);
      }
      // -1 means no optimized k has been stored yet.
      useKHits = VKCSysParameterSerializer.retrieveIntValue("INDEX", "NumberOfNeighbors", -1);
      if(useKHits == -1) {
        // we start an immediate parameter optimization
        SimpleTrigger promptOptimizationTrigger = new SimpleTrigger("PARAMETER_OPTIMIZATION_PROMPT_TRIGGER", Scheduler.DEFAULT_GROUP, "PARAMETER_OPTIMIZATION", Scheduler.DEFAULT_GROUP, new Date(System.currentTimeMillis()+500), null, 0, 0);
        // One-shot trigger fires the already registered optimization job about 500 ms from now,
        // with no repeats.
        WebShare.scheduler.scheduleJob(promptOptimizationTrigger);
        // k=1 is used until the optimization stores its result.
        useKHits = 1; // default value
      }
      // A default rate of 1 selects every rated term in calculateFeatureSelection, and defaults of
      // 1 for accuracy and mean score leave the score normalization in searchCategory unchanged.
      relFeatureSumTreshold = new Double(VKCSysParameterSerializer.retrieveValue("INDEX", "RelFeatureSumTreshold", "1")).doubleValue();
      meanAccuracy = new Double(VKCSysParameterSerializer.retrieveValue("INDEX", "MeanAccuracy", "1")).doubleValue();
      meanKNNScore = new Double(VKCSysParameterSerializer.retrieveValue("INDEX", "MeanScore",    "1")).doubleValue();
    } catch(Exception e) {
      VKCLogManager.errorLog("vkc.search.NNClassifier", "8", "Can't schedule parameter optimization!", e);
    }
  }
  
  /**
   * Flag is cleared before writing and set again on failure, so a later synchronization job
   * retries the save.
   */
  public void saveCatBase() {
    if(catBaseModified) {
      synchronized(catBaseMonitor) {
        catBaseModified = false;
        try {
          // Same file that init checks for and loadCatBase reads.
          File file = new File(indexDir.getCanonicalPath()+"/"+"Index");
          FileOutputStream fos = new FileOutputStream(file);
          ObjectOutputStream o = new ObjectOutputStream(fos);
          // Write order must match the read order in loadCatBase.
          o.writeObject(catFeatureRating);
          o.writeObject(testCategorySize);
          o.close();
        } catch(Exception e) {
          catBaseModified = true;
          VKCLogManager.errorLog("vkc.search.NNClassifier", "2", "Can't save categorization base!", e);
        }
      }
    }
  }
  
  /**
   * On any failure the error is only logged and the maps keep their previous values.
   */
  private void loadCatBase() {
    synchronized(catBaseMonitor) {
      try {
        FileInputStream file = new FileInputStream(new File(indexDir.getCanonicalPath()+"/"+"Index"));
        ObjectInputStream o = new ObjectInputStream(file);
        catFeatureRating = (OpenIntObjectHashMap) o.readObject();
        testCategorySize = (OpenIntIntHashMap) o.readObject();
        catBaseModified = false;
        o.close();
      } catch(Exception e){
        VKCLogManager.errorLog("vkc.search.NNClassifier", "4", "Can't load categorization base!", e);
      }
    }
  }
  
  /**
   * A synchronization job is scheduled after each modification of the category base.
   */
  private static void catBaseModified() {
    // A pending save already exists, so its trigger is moved to 15 s from now; a burst of changes
    // thus leads to one save after the last one.
    if(catBaseModified) {
      try {
        // reschedule synchronization job
        SimpleTrigger synchronizationTrigger = new SimpleTrigger("CATINDEX_SYNCHRONIZATION_TRIGGER", Scheduler.DEFAULT_GROUP, "CATINDEX_SYNCHRONIZATION", Scheduler.DEFAULT_GROUP, new Date(System.currentTimeMillis()+15000), null, 0, 0);
        WebShare.scheduler.rescheduleJob("CATINDEX_SYNCHRONIZATION_TRIGGER", Scheduler.DEFAULT_GROUP, synchronizationTrigger);
      } catch(SchedulerException e) {
        VKCLogManager.errorLog("vkc.search.NNClassifier", "7", "Can't reschedule synchronization job!", e);
      }
    } else {
      // delete old category base
      catBaseModified = true;
      try {
        // Deleting the stale file makes init rebuild the base if the process stops before the save
        // job runs.
        File file = new File(indexDir.getCanonicalPath()+"/"+"Index");
        file.delete();
      } catch(Exception e) {
        VKCLogManager.errorLog("vkc.search.NNClassifier", "5", "Can't delete categorization base!", e);
      }
      try {
        // create new and start synchronization job
        JobDetail synchronizationJob = new JobDetail( "CATINDEX_SYNCHRONIZATION", Scheduler.DEFAULT_GROUP, NNClassifier.class);
        SimpleTrigger synchronizationTrigger = new SimpleTrigger("CATINDEX_SYNCHRONIZATION_TRIGGER", Scheduler.DEFAULT_GROUP, new Date(System.currentTimeMillis()+15000), null, 0, 0);
        WebShare.scheduler.scheduleJob(synchronizationJob, synchronizationTrigger);
      } catch(SchedulerException e) {
        VKCLogManager.errorLog("vkc.search.NNClassifier", "6", "Can't create synchronization job!", e);
      }
    }
  }
  
  /**
   * Tunes parameters in two passes: k from 1 to 19 at a fixed feature rate, then the feature rate
   * from 0.01 upward at the best k. Because maxQualities carries over, the rate only changes if it
   * beats the first pass. Results go to the statics and the system parameters, and progress is
   * appended to Optimization.log.
   */
  private void optimizeParameters() {
    ArrayList testVectors = buildTestVectors();
    // Without test documents the current parameters stay untouched.
    if(testVectors == null || testVectors.size() == 0) {
      return;
    }
    Collection allCatIds;
    try {
      allCatIds = VKCCategorySerializer.getAllCategoryIds();
    } catch(DBException e) {
      return;
    } 
    optimizationRunning = true;
    File optimizationLogFile = new File( indexDir, "Optimization.log" );
    try {
      PrintStream log;
      // An existing log is appended to rather than overwritten.
      if( optimizationLogFile.exists() ) {
        log = new PrintStream( new FileOutputStream( optimizationLogFile, true ) );
      } else {
        log = new PrintStream( new FileOutputStream( optimizationLogFile ) );
      }
      log.println();
      log.println("Parameter optimization protocoll from "+new Date()+".");
      int optimizationMethod;
      try {
        // Same switch buildTestVectors reads: 0 tests the newest document of each category,
        // anything else tests all documents.
        optimizationMethod = VKCSysParameterSerializer.retrieveIntValue("INDEX", "FullCrossValidation", 0);
        if(optimizationMethod == 0) {
          log.println("Optimization method: crossvalidation with newest document of every category");
        } else {
          log.println("Optimization method: full crossvalidation");
        }
      } catch(DBException e) {}
      log.println("Number of test documents: "+testVectors.size());
      log.println();
      boolean[] featureSelection = null;
      double bestFeatures = 1d;
      try {
        // With no stored k, the first pass enables every term id from 0 to keyBaseSize; otherwise
        // it uses the current rate.
        if(VKCSysParameterSerializer.retrieveIntValue("INDEX", "NumberOfNeighbors", -1) == -1) {
          log.println("Optimization of the parameter k (kNN algorithm) with all features:");
          bestFeatures = 1;
          featureSelection = new boolean[Search.keyBaseSize+1];
          for (int i=Search.keyBaseSize; i>=0; i--) {
            featureSelection[i] = true;
          }
        } else {
          log.println("Optimization of the parameter k (kNN algorithm) with a feature rate of "+ (int)(relFeatureSumTreshold*100+.5) + "%");
          bestFeatures = relFeatureSumTreshold;
          featureSelection = calculateFeatureSelection( relFeatureSumTreshold, allCatIds );
        }
      } catch(DBException e) {}
      // Index 0 is the optimized quality, 1 the accuracy, 2 the mean top score; -1 lets any real
      // result win.
      double[] maxQualities= {-1d,-1d,-1d};
      int bestK = -1;
      for(int k=1; k<20; k++) {
        if(k<10) {
          log.print("k= "+k);
        } else {
          log.print("k="+k);
        }
        double[] qualities = runClassificationTest(testVectors, featureSelection, k);
        // null means no document could be tested with this k, so it is ignored.
        if(qualities != null) {
          log.println(", quality: "+qualities[0]);
          // Strict comparison keeps the smallest k among equal qualities.
          if(qualities[0] > maxQualities[0]) {
            maxQualities = qualities;
            bestK = k;
          }
        }
      }
      log.println();
      log.println("Optimal k: "+bestK+" quality: "+maxQualities[0]);
      log.println();
      log.println();
      log.println("Optimization of the feature rate for feature selection (k="+bestK+"):");
      // Steps by 0.01 below 1, about 99 rates; the rounded (int)(features*100+.5) keeps the logged
      // percentages whole despite floating-point drift.
      for(double features = .01; features<1; features += 0.01) {
        // Extra space for single-digit percentages keeps the log columns aligned.
        if(features>0.09) {
          log.print("Feature rate="+(int)(features*100+.5)+"%");
        } else {
          log.print("Feature rate= "+(int)(features*100+.5)+"%");
        }
        featureSelection = calculateFeatureSelection( features, allCatIds );
        double[] qualities = runClassificationTest(testVectors, featureSelection, bestK);
        if(qualities != null) {
          log.println(", quality: "+qualities[0]);
          if(qualities[0] > maxQualities[0]) {
            maxQualities = qualities;
            bestFeatures = features;
          }
        }
      }
      log.println();
      log.println("Optimal feature rate: "+(int)(bestFeatures*100+.5)+"%"+" quality: "+maxQualities[0]);
      // These statics take effect at once for classify and for score normalization in
      // searchCategory.
      useKHits = bestK;
      relFeatureSumTreshold = bestFeatures;
      meanAccuracy = maxQualities[1];
      meanKNNScore = maxQualities[2];
      try {
        // Persisted so init restores them after a restart.
        VKCSysParameterSerializer.saveReadOnlyValue("INDEX", "NumberOfNeighbors", useKHits+"");
        VKCSysParameterSerializer.saveReadOnlyValue("INDEX", "RelFeatureSumTreshold", relFeatureSumTreshold+"");
        VKCSysParameterSerializer.saveReadOnlyValue("INDEX", "MeanAccuracy", meanAccuracy+"");
        VKCSysParameterSerializer.saveReadOnlyValue("INDEX", "MeanScore", meanKNNScore+"");
        VKCSysParameterSerializer.saveReadOnlyValue("INDEX", "LastParameterOptimization", new Date().toString());
      } catch(DBException e) {}
      optimizationRunning = false;
      log.println();
      log.println("Parameter optimization successfully finished on "+new Date()+".");
      log.close();
    } catch( FileNotFoundException e ) {
    }
  }

  /**
   * Builds one unit-length weight vector per test document, restricted to categories with at least
   * minTestCatSize usable documents.
   */
  private ArrayList buildTestVectors() {
    ArrayList testDocs = null;
    try {
      int optimizationMethod = VKCSysParameterSerializer.retrieveIntValue("INDEX", "FullCrossValidation", 0);
      if(optimizationMethod == 0) {
        testDocs = (ArrayList) DocumentUtils.getNewestDocFromAllCategories();
      } else {
        testDocs = (ArrayList) VKCDocumentSerializer.getAllDocuments();
      }
    } catch(DBException e) {
      VKCLogManager.errorLog("vkc.search.NNClassifier", "3", "Can't retrieve test documents!", e);
      return null;
    }
    ArrayList testVectors = new ArrayList(testDocs.size());
    TestVector currTestVect = null;
    VKCDocument currTestDoc = null;
    TermFreqVector currTermFreqVec = null;
    // Total number of indexed documents, N in the idf term.
    double probSize = Search.getNumDocs();
    for(int i = testDocs.size() - 1; i >= 0; i--) {
      currTestDoc = (VKCDocument) testDocs.get(i);
      currTestVect = new TestVector();
      currTestVect.targetCatId = currTestDoc.getCategoryId();
      // Colt maps return 0 for absent keys, so categories never counted are skipped as well.
      if(testCategorySize.get(currTestVect.targetCatId) >= minTestCatSize) {
        currTestVect.documentId = currTestDoc.getDocumentId();
        currTestVect.langPackId = currTestDoc.getLangPackId();
        currTermFreqVec = Search.getTermFreqVector(currTestDoc.getDocumentId());
        if (currTermFreqVec != null) {
          int    freq[]  = currTermFreqVec.getTermFrequencies();
          String terms[] = currTermFreqVec.getTerms();
          currTestVect.terms = terms;
          currTestVect.termIds = new int[terms.length];
          currTestVect.weights = new double[terms.length];
          double weightSum = 0, currWeight = -1.0;
          for (int j = freq.length - 1; j >= 0; j--) {
            // 0 is treated as no key id; such terms keep weight 0 and termId 0.
            int currTermId = Search.getKeyIndex(terms[j], currTestVect.langPackId, false, 0);
            if(currTermId != 0) {
              currTestVect.termIds[j] = currTermId;
              switch(termWeighting) {
              case BINARY:
                if(freq[j] > 0) {
                  currWeight = 1.0;    
                }
                break;
              case TF:
                currWeight = (double) freq[j];
                break;
              // Weight is tf * log2(N/df), e.g. N=1000, df=125, tf=3 gives 3 * 3 = 9; a df of 0
              // gives weight 0.
              case TFIDF:
                double df = Search.idFreqBase.get(currTermId);
                if(df != 0.0) {
                  currWeight = freq[j] * (Math.log(probSize/df) / log2);
                } else {
                  currWeight = 0.0;
                }
                break;
              }
              currTestVect.weights[j] = currWeight;
              weightSum += currWeight * currWeight;
            }
          }
          // Dividing by the Euclidean norm gives a unit vector, e.g. weights 3 and 4 become 0.6
          // and 0.8.
          weightSum = Math.sqrt( weightSum );
          for ( int j = currTestVect.weights.length-1; j >= 0; j-- ) {
            currTestVect.weights[j] /= weightSum;
            // weightsNotNull counts the weights above 0.01; runClassificationTest requires
            // minTestKeys of them and classify needs at least one.
            if(currTestVect.weights[j] > 0.01) {
              currTestVect.weightsNotNull++;              
            }
          }
          testVectors.add( currTestVect );
        }
        // Called once for each document whose term vector was requested, as addCategory does.
        Search.searchFinished();
      }
    }
    return testVectors;
  }
  
  /**
   * Classifies each test vector with k neighbours and only the top category. It counts hits
   * (treffer) and attempts (docs), then ranks the results by score to derive break-even and F1
   * from the precision/recall curve.
   */
  private double[] runClassificationTest( ArrayList testVectors, boolean[] featureSelection, int k ) {
    ArrayList testEntries = new ArrayList(testVectors.size());
    int treffer = 0, maxTargetID = -1, docs = 0;
    TestVector currDoc = null;
    int targetId = -1;
    double scoreSum = 0;
    hitSum = 0;
    ArrayList results = null;
    ClassifyResultEntry result = null;
    long classifyTime = 0;
    for(int i=testVectors.size()-1; i>=0; i--) {
      currDoc = (TestVector) testVectors.get(i);
      targetId = currDoc.targetCatId;
      if( currDoc.weightsNotNull >= minTestKeys ) {
        // maxHits 1: only the best category per document is judged.
        results = (ArrayList)classify(currDoc, 1, k, featureSelection);
        if(results != null) {
          classifyTime += System.currentTimeMillis()-classifyStartTime;
          // With no search hits searchCategory returns a list holding a single null, which is
          // counted below as an attempt without a hit.
          result = (ClassifyResultEntry)results.get(0);
          if( result != null ) {
            try {
              if( targetId > maxTargetID ) {
                maxTargetID = targetId;
              }
              ClassificationTestEntry testEntry;
              // Category ids are compared as strings.
              if( result.getCategoryId().equals(targetId+"") ) {
                treffer++;
                docs++;
                testEntry = new ClassificationTestEntry( targetId+"", result.getCategoryId(), result.getScore(), true );
              } else {
                docs++;
                testEntry = new ClassificationTestEntry( targetId+"", result.getCategoryId(), result.getScore(), false );
              }
              // Relevance is the top category's summed score; scoreSum over docs gives scores[2].
              scoreSum += testEntry.relevance;
              testEntries.add(testEntry);
            } catch( Exception e ) {
              System.out.println( "Can't test document with docId: " + currDoc.documentId + ", " + e );
              e.printStackTrace();
            }
          } else {
            docs++;
          }
        }
      }
    }
    if(testEntries.size() == 0) {
      return null;
    }

    // prepare precision and recall graph
    ClassificationTestEntry[] testEntriesArray = new ClassificationTestEntry[testEntries.size()];
    testEntriesArray = (ClassificationTestEntry[])testEntries.toArray(testEntriesArray);
    // compareTo orders by descending relevance, so the array is a ranking with the most confident
    // results first.
    Arrays.sort(testEntriesArray);
    double recall = 0d, precision = 0d, fOneMeasure = 0d, tmpFOneMeasure, breakEven = 0d;
    boolean breakEvenFound = false;
    // For each number targetA of correct results, the shortest ranking prefix holding that many
    // gives precision a/i and recall targetA/treffer. E.g. correctness T,F,T,T with treffer=3:
    // targetA=2 needs i=3, so P=R=2/3 and the break-even is 2/3.
    for(int targetA=1; targetA<=treffer; targetA++) {
      double lastRecall    = recall,
             lastPrecision = precision;
      recall = (double)targetA/(double)treffer;
      int a = 0, i = 0;
      while(a != targetA) {
        ClassificationTestEntry testEntry = (ClassificationTestEntry) testEntriesArray[i++];
        if(testEntry.correctClassified) {
          a++;
        }
      }
      precision = (double)a/(double)i;
      // F1 is the harmonic mean 2PR/(P+R); the maximum over all points is kept.
      tmpFOneMeasure = (2*precision*recall)/(precision+recall);
      if( tmpFOneMeasure > fOneMeasure ) {
        fOneMeasure = tmpFOneMeasure;
      }
      if(!breakEvenFound) {
        if(precision < recall) {
          breakEvenFound = true;
          // Interpolates where the segment from the previous point crosses P=R, e.g. from
          // (R=0.5,P=1) to (R=1,P=0.5) gives (1*1-0.5*0.5)/(1-0.5+1-0.5) = 0.75. With at least one
          // hit, the last step has recall 1, so a break-even is always found.
          breakEven = ( recall*lastPrecision-lastRecall*precision )/( recall-precision+lastPrecision-lastRecall );
        } else {
          if(precision == recall) {
            breakEvenFound = true;
            breakEven = precision;
          }
        }
      }
    }

    // Per target category id, column 0 counts wrong and column 1 correct results; rows run up to
    // the largest target id seen.
    SparseDoubleMatrix2D categories = (SparseDoubleMatrix2D)new SparseDoubleMatrix2D( maxTargetID+1, 2 ).assign(0);
    for(int i = testEntriesArray.length-1; i>=0; i--) {
      ClassificationTestEntry testEntry = testEntriesArray[i];
      int intTargetId = new Integer( testEntry.targetId ).intValue();
      if(testEntry.correctClassified) {
        categories.setQuick( intTargetId, 1, categories.getQuick( intTargetId, 1)+1 );
      } else {
        categories.setQuick( intTargetId, 0, categories.getQuick( intTargetId, 0)+1 );
      }
    }
    IntArrayList catIDs = new IntArrayList();
    categories.getNonZeros( catIDs, new IntArrayList(), new DoubleArrayList() );
    double[] scores = new double[3];
    // Only BE is reachable with the fixed perfMeasure; the other branches combine the same
    // quantities.
    switch(perfMeasure) {
      case BE:
        scores[0] = breakEven;
        break;
      case TR:
        scores[0] = (double)treffer/(double)docs;
        break;
      case BE_F1:
        scores[0] = (fOneMeasure+breakEven)/2;
        break;
      case F1:
        scores[0] = fOneMeasure;
        break;
      case TR_BE:
        scores[0] = ((double)treffer/(double)docs+breakEven)/2;
        break;
      case TR_F1:
        scores[0] = ((double)treffer/(double)docs+fOneMeasure)/2;
        break;
      case TR_BE_F1:
        scores[0] = ((double)treffer/(double)docs+fOneMeasure+breakEven)/3;
        break;
    }
    // Accuracy, e.g. 8 hits in 10 attempts gives 0.8; scores[2] is the mean top score per attempt,
    // where attempts without a result add 0.
    scores[1] = (double)treffer/(double)docs;
    scores[2] = scoreSum/(double)docs;
    return scores;
  }

  /**
   * Replaces both maps, rates every category via addCategory and marks the base modified so the
   * save job writes the new file. A database error for one category returns early, before the maps
   * are trimmed and before a save is scheduled.
   */
  public void rebuildIndex() throws IOException {
    try {
      if(!indexDir.exists()) {
        // Creates the index directory when it does not exist yet.
        FSDirectory.getDirectory( indexDir, true );
      }
    } catch( IOException e) {
    }

    Collection catIDs = null;
    try {
      catIDs = VKCCategorySerializer.getAllCategoryIds();
    } catch(DBException e) {
      e.printStackTrace();
      return;
    }
    
    synchronized(catBaseMonitor) {
      // New maps are swapped in under the lock; a concurrent reader sees either the old or the
      // new, partly filled maps.
      catFeatureRating = new OpenIntObjectHashMap( catIDs.size() );
      testCategorySize = new OpenIntIntHashMap( catIDs.size() );
    }
    long start = System.currentTimeMillis();
    Integer currCatID;
    VKCCategory currCategory;
    for(Iterator it = catIDs.iterator(); it.hasNext(); ) {
      currCatID = (Integer)it.next();
      try {
        currCategory = VKCCategorySerializer.retrieveCategory( currCatID );
        addCategory( currCategory );
      } catch( DBException e ) {
        VKCLogManager.errorLog("vkc.search.NNClassifier", "1", "Can't retrieve documents for categoryId: !"+currCatID, e);
        return;
      }
    }
    catFeatureRating.trimToSize();
    testCategorySize.trimToSize();
    catBaseModified();
    System.out.println("indexierungszeit (ms): "+(System.currentTimeMillis()-start));
  }

  /**
   * Dispatches to the chosen rating method; an unknown method yields null.
   */
  private OpenIntDoubleHashMap localFeatureRating( OpenIntDoubleHashMap catTermVector, int catDocs, int ratingMethod ) {
    OpenIntDoubleHashMap featureRating = null;
    int docSize = Search.getNumDocs();
    switch(ratingMethod) {
      case LOCAL_MUTUAL_INFORMATION:
        featureRating = localMIFeatureRating( catTermVector, catDocs, docSize );
        break;
      case LOCAL_CHI_SQUARE:
        featureRating = localChiSquareFeatureRating( catTermVector, catDocs, docSize );
        break;
    }
    return featureRating;
  }
  
  /** Calculates the mutual information for all terms with respect to the given category */
  private OpenIntDoubleHashMap localMIFeatureRating( OpenIntDoubleHashMap catTermVector, int catDocs, int docSize ) {
    // For each term in the category: part1 = P(c) = catDocs/N, part2 = summed relative
    // frequency/N, part3 = P(t)*P(c) with P(t) = df/N, and MI = part2 * log2(part2/part3). E.g.
    // N=1000, catDocs=100, sum 20, df=50 gives 0.02 * log2(0.02/0.005) = 0.04.
    OpenIntDoubleHashMap termMI = new OpenIntDoubleHashMap( catTermVector.size() );
    IntArrayList termIDs = catTermVector.keys();
    DoubleArrayList catTermValues = catTermVector.values();
    int currTermId;
    double currTermFrequency, part1, part2, part3, part4, miValue;
    for( int i = termIDs.size()-1; i>=0; i-- ) {
      currTermId = termIDs.getQuick(i);
      currTermFrequency = Search.idFreqBase.get( currTermId );
      part1 = catDocs/(double)docSize;
      part2 = catTermValues.getQuick( i )/docSize;
      part3 = currTermFrequency/docSize*part1;
      part4 = Math.log(part2/part3)/log2;
      miValue = part2*part4;
      termMI.put( currTermId, miValue );
     }
     termMI.trimToSize();
     return termMI;
  }

  /** Calculates the Chi Square value for all terms with respect to the given category */
  private OpenIntDoubleHashMap localChiSquareFeatureRating( OpenIntDoubleHashMap catTermVector, int catDocs, int docSize ) {
    // Iterates over all terms with a document frequency, not only the category's terms; a is the
    // category value, 0 when absent, and such terms are skipped.
    OpenIntDoubleHashMap termChi = new OpenIntDoubleHashMap( catTermVector.size() );
    IntArrayList termIDs = Search.idFreqBase.keys();
    DoubleArrayList termFrequencies = Search.idFreqBase.values();
    int currTermId;
    double currTermFrequency, a, b, c, d, adcb, chi;
    for( int i = termIDs.size()-1; i>=0; i-- ) {
      currTermId = termIDs.getQuick(i);
      currTermFrequency = termFrequencies.getQuick( i );
      a = catTermVector.get( currTermId );
      if(a > 0) {
        b = currTermFrequency-a;
        c = catDocs-a;
        d = docSize-c;
        adcb = a*d-c*b;
        // chi = N(ad-cb)^2/((a+c)(b+d)(a+b)(c+d)) with b = df-a, c = catDocs-a, d = N-c.
        chi = docSize*adcb*adcb/((a+c)*(b+d)*(a+b)*(c+d));
        // skips NaN values
        if ( chi == chi ) {
          termChi.put( currTermId, chi );
        }
      }
    }
    termChi.trimToSize();
    return termChi;
  }
  
  /**
   * Sums, per term id, the relative frequency of the term in each category document, so each
   * document adds at most 1 in total. It then rates the terms and stores the rating under the
   * category id. testCategorySize is incremented on top of any count already stored.
   */
  public void addCategory(VKCCategory data) {
    Integer categoryId = data.getCategoryId();
    List documents = data.getDocuments();
    VKCDocument currDoc = null;
    TermFreqVector termVector = null;
    int[] freq;
    String[] terms;
    int termId, catSize = documents.size();
    OpenIntDoubleHashMap catFreqsNormalized = new OpenIntDoubleHashMap( catSize );
    synchronized(catBaseMonitor) {
      for(int i = catSize-1; i>=0; i-- ) {
        currDoc = (VKCDocument)documents.get(i);
        termVector = Search.getTermFreqVector(currDoc.getDocumentId());
        if(termVector != null) {
          freq = termVector.getTermFrequencies();
          terms = termVector.getTerms();
          double termWeightSum = 0d;
          // Total token count of the document, so freq/termWeightSum is relative, e.g. freqs 3 and
          // 1 give 0.75 and 0.25.
          for(int j = freq.length-1; j >= 0; j--) {
            termWeightSum += freq[j];
          }
          int docKeys = 0;
          for(int j = freq.length-1; j >= 0; j--) {
            termId = Search.getKeyIndex( terms[j], currDoc.getLangPackId(), false, 0);
            if(termId != 0) {
              docKeys++;
              catFreqsNormalized.put(termId, catFreqsNormalized.get(termId)+(freq[j]/termWeightSum));
            }
          }
          // Only documents with at least minTestKeys keyed terms count as usable test documents.
          if(docKeys >= minTestKeys) {
            testCategorySize.put(categoryId, testCategorySize.get(categoryId)+1);
          } 
        } 
        Search.searchFinished();
        catFreqsNormalized.trimToSize();
    
        // Recomputed after every document with catSize as the category document count; the value
        // stored after the last document covers them all.
        OpenIntDoubleHashMap ratedFeatures = localFeatureRating(catFreqsNormalized, catSize, featureSelector);
        catFeatureRating.put( categoryId, ratedFeatures );
      }
      // Schedules or postpones the save job; this also happens when the category has no documents.
      catBaseModified();
    }
  }

  /**
   * Per category, sorts the ratings and takes the highest until their sum exceeds relFeatSumTresh
   * times the total; every term rated at least as high as the last one taken is selected. The
   * result is the union over the given categories. E.g. ratings 5,3,1,1 (total 10) at 0.5: 5 is
   * taken (sum 5, not above 5), then 3 (sum 8), so the threshold is 3 and terms rated 3 and 5 are
   * selected.
   */
  private boolean[] calculateFeatureSelection( double relFeatSumTresh, Collection validCategories ) {
    // add all term id's with a good feature rating
    boolean[] goodFeatures = new boolean[Search.keyBaseSize+1];
    for (int i=Search.keyBaseSize; i>=0; i--) {
      goodFeatures[i] = false;
    }
    int currCatID;
    OpenIntDoubleHashMap currRow;
    IntArrayList termIDs;
    DoubleArrayList termValues;
    DoubleArrayList sortedTermValues;
    double sum;
    for(Iterator it = validCategories.iterator(); it.hasNext(); ) {
      currCatID = ((Integer)it.next()).intValue();
      currRow = (OpenIntDoubleHashMap) catFeatureRating.get(currCatID);
      // Categories without a stored rating add no terms.
      if(currRow == null) {
        continue;
      }
      termIDs = currRow.keys();
      termValues = currRow.values();
      if(termValues.size() == 0) {
        continue;
      }
      sortedTermValues = termValues.copy();
      sortedTermValues.sort();
      sum = 0;
      for (int i=termValues.size()-1; i>=0; i--) {
        sum += sortedTermValues.getQuick(i);
      }
      double featureSumTreshold = relFeatSumTresh*sum;
      double featureSum = 0;
      int k = termValues.size();
      while( featureSum <= featureSumTreshold && k > 0 ) {
        featureSum += sortedTermValues.getQuick(--k);
      }
      double treshold;
      // k stays at the size only if the loop never ran, i.e. the threshold sum was negative; then
      // every term rated 0 or more is selected.
      if( k != termValues.size() ) {
        treshold = sortedTermValues.getQuick(k);
      } else {
        treshold = 0;
      }
      for (int i=termIDs.size()-1; i>=0; i--) {
        if(termValues.getQuick(i) >= treshold) {
          int featureId = termIDs.getQuick(i);
          // Term ids beyond keyBaseSize have no slot in the array and are ignored.
          if(featureId < goodFeatures.length) {
            goodFeatures[ featureId ] = true;
          }
        }
      }
    }
    return goodFeatures;
  }

  public void updateCategory(VKCCategory data) throws IOException {
    // Updating re-rates the category from all its current documents and replaces its stored
    // rating.
    addCategory( data );
  }
  
  /**
   * Removes both entries under the lock, then schedules the save so the file follows.
   */
  public void removeCategory(Integer categoryId) throws IOException {
    synchronized(catBaseMonitor) {
      catFeatureRating.removeKey(categoryId);
      catFeatureRating.trimToSize();
      testCategorySize.removeKey(categoryId);
      testCategorySize.trimToSize();
    }
    catBaseModified();
  }

  /**
   * Search method.
   * @param maxHits number of hits to be calculated
   * @return the used category ids with rating
   */
  private static final Collection searchCategory(BooleanQuery query, Integer documentId, Collection validCategories, int maxHits, int k, boolean normalize) {

    // Category id string to its accumulated ClassifyResultEntry.
    final HashMap result = new HashMap( k );
    try {
      Hits           hits     = null;
      ClassifyResultFilter filter   = new ClassifyResultFilter(validCategories, documentId);
      Search.startSearch();
      // The shared searcher is created with NNSimilarity on first use; later calls reuse it.
      if( Search.classificationSearcher == null ) {
        try {
          Search.classificationSearcher = new IndexSearcher(Search.indexDir.getCanonicalPath());
          Search.classificationSearcher.setSimilarity( new NNSimilarity() );
        } catch (IOException e) {
          VKCLogManager.errorLog(NNClassifier.class, "7", "Can't create IndexSearcher: "+query, e);
        }
      }
      hits = Search.classificationSearcher.search( query, filter );
      // With Double.MAX_VALUE the early break below only triggers if the summed scores reach it,
      // so normally exactly min(hits, k) hits are read.
      double hitsTreshold = Double.MAX_VALUE;
      int hitsLength = Math.min(hits.length(), k );
      String currCategoryId = null;
      ClassifyResultEntry currCategory = null;
      double scoreSum = 0;
      for(int i=0; i<hitsLength; i++) {
        scoreSum += hits.score(i);
        hitSum++;
        // Each neighbour votes for its stored categoryId with its score, e.g. k=4 hits A .9, B .8,
        // A .5, B .3 give A 1.4 and B 1.1.
        currCategoryId = hits.doc(i).get("categoryId");
        currCategory = (ClassifyResultEntry)result.get(currCategoryId);
        if(currCategory != null) {
          currCategory.incScore(hits.score(i));
        } else {
          // Only the normalized, user-facing path loads name, keywords and description from the
          // database; test runs leave them null.
          if(normalize) {
            VKCCategory newCategory = VKCCategorySerializer.retrieveCategory(new Integer(currCategoryId));
            result.put( currCategoryId, new ClassifyResultEntry(currCategoryId, newCategory.getName(), newCategory.getKeywordsAsString(), newCategory.getDescription(), hits.score(i) ) );
          } else {
            result.put( currCategoryId, new ClassifyResultEntry(currCategoryId, null, null, null, hits.score(i) ) );
          }
        }
        if(scoreSum >= hitsTreshold) {
          break;
        }
      }
    } catch (Exception e) {
      VKCLogManager.errorLog("vkc.search.Classify", "2", "Error in search call!", e);
    }
    // Paired with startSearch above; runs after the catch too, so errors still release the search.
    Search.searchFinished();


    // Seeding toArray with length 1 yields [null] when there were no hits, which classify's
    // callers must handle.
    ClassifyResultEntry[] resultArray = (ClassifyResultEntry[]) result.values().toArray( new ClassifyResultEntry[1] );
    Arrays.sort( resultArray );
    ArrayList resultList = new ArrayList(resultArray.length);
    // The array is walked from its end, taking at most maxHits entries, e.g. 5 categories with
    // maxHits 2 give stopI = 3 and entries 4 and 3.
    int stopI = resultArray.length // at most maxHits categories
                            -Math.min( resultArray.length, maxHits );
    ClassifyResultEntry currClassifyResultEntry;
    for(int i = resultArray.length-1; i>= stopI; i-- ) {
      currClassifyResultEntry = resultArray[i];
      if(normalize && currClassifyResultEntry != null) {
        // Scales by the optimization statistics, e.g. raw 3.0 with mean score 2.0 and accuracy 0.8
        // gives 1.2.
        currClassifyResultEntry.setScore( (float)((currClassifyResultEntry.getScore()/meanKNNScore)*meanAccuracy) );
      }
      resultList.add( currClassifyResultEntry );
      
    }
    return resultList;
  }
  
  /**
   * Builds a query from externally extracted keywords, limited to categories the user may write,
   * or to all categories when no user is given. It weights and normalizes the terms like
   * buildTestVectors and searches with the optimized k. Returns null before init or when no
   * keyword survives.
   */
  public Collection classify( SummaryEntry[] keywords, Integer documentId, int currDocLangId, int dateRangeMode, VKCUser user, VKCCategory category, int maxHits) {
    if(indexDir == null) {
      return null;
    }
    SummaryEntry currKey;
    Collection validCategories = null;
    double weightSum = 0d;
    ArrayList cleanKeys = new ArrayList(keywords.length);
    try {
      // Candidate categories: writable ones under the given category, all writable ones for the
      // user, or every category; a database error leaves the set null.
      if(user != null) {
        if(category != null) {
          validCategories = CategoryUtils.getWriteableCategoryIds(category.getCategoryId(), user);
        } else {
          validCategories = CategoryUtils.getWritableCategoryIds(user);
        }
      } else {
        validCategories = VKCCategorySerializer.getAllCategoryIds();
      }
    } catch(DBException e) {
    }

    // Features are chosen only from the candidate categories' ratings, with the current optimized
    // rate.
    boolean[] goodFeatures = calculateFeatureSelection( relFeatureSumTreshold, validCategories );
    int currKeyId;
    double currWeight = -1.0;
    int probSize = Search.getNumDocs();
    for(int i = keywords.length-1; i>=0; i--) {
      currKeyId = Search.getKeyIndex( keywords[i].getText(), currDocLangId, false, 0 );
      if( currKeyId != 0 && goodFeatures[ currKeyId ] ) {
        switch(termWeighting) {
          case BINARY:
            if(keywords[i].getWeight() > 0) {
              currWeight = 1.0;
            }
            break;
          case TF:
            currWeight = keywords[i].getWeight();
            break;
          case TFIDF:
            double df = Search.idFreqBase.get(currKeyId);
            // Same tf * log2(N/df) weighting as buildTestVectors, with the keyword weight as tf.
            currWeight = keywords[i].getWeight() * (Math.log(probSize/df) / log2);
            break;
        }
        // Overwrites the weight in the caller's SummaryEntry objects.
        keywords[i].setWeight( currWeight );
        // Only positive weights are kept and contribute to the norm.
        if(currWeight > 0) {
          cleanKeys.add(keywords[i]);
          weightSum += currWeight * currWeight;
        }
      }
    }
    classifyStartTime = System.currentTimeMillis();
    BooleanQuery  query = new BooleanQuery();
    weightSum = Math.sqrt( weightSum );
    if(cleanKeys.size() > 0) {
      for(int i = cleanKeys.size()-1; i>=0; i--) {
        currKey = (SummaryEntry)cleanKeys.get(i);
        // Divides by the Euclidean norm of the kept weights; weights below 0.01 add no clause.
        float weight = (float)currKey.getWeight()/(float)weightSum;
        if(weight >= 0.01) {
          // Terms are matched lowercased against the "contents" field.
          TermQuery termQuery = new TermQuery( new Term( "contents", currKey.getText().toLowerCase() ) );
          termQuery.setBoost(weight);
          query.add( termQuery, BooleanClause.Occur.SHOULD );
        }
      }
      // Uses the optimized k and normalizes scores with the stored accuracy and mean score.
      return searchCategory( query, documentId, validCategories, maxHits, useKHits, true );
    } else {
      return null;
    }
  }

  public static void main( String[] args ) {
    // Creates a different Classifier implementation and initializes it against a fixed local
    // directory without forcing a rebuild.
    Classifier classifier = new LuceneClassifier();
    classifier.init("E:\\work\\VKC3\\defaultroot\\classifyindex", false);
  }

  public Collection classify(SummaryEntry[] keywords, int currDocLangId, int dateRangeMode, VKCUser user, VKCCategory category, int maxHits) {
    // Variant without a document id; null is passed on to the result filter.
    return classify( keywords, null, currDocLangId, dateRangeMode, user, category, maxHits );
  }

  /**
   * One test classification: the true category, the predicted category, the predicted score and
   * whether they agree.
   */
  final class ClassificationTestEntry implements Comparable {

    public String targetId, resultId;

    public float relevance;

    public boolean correctClassified;

    ClassificationTestEntry( String targetId, String resultId, float relevance, boolean correctClassified ) {
      this.targetId = targetId;
      this.resultId = resultId;
      this.relevance = relevance;
      this.correctClassified = correctClassified;
    }

    public int compareTo(Object anotherClassificationTestEntry) {
      // Arguments are swapped so Arrays.sort puts higher relevance first, e.g. 0.9 before 0.2.
      return Float.compare( ((ClassificationTestEntry)anotherClassificationTestEntry).relevance, relevance);
    }
  }

  /**
   * terms, termIds and weights are parallel arrays of the same length; termIds is 0 where a term
   * has no key id.
   */
  final class TestVector {
    public int                       langPackId;
    public double[]                    weights;
    public String[]                    terms;
    public int[]                       termIds;
    public int                       targetCatId;
    public Integer documentId;
    
    /**
     * Number of normalized weights above 0.01, filled in by buildTestVectors.
     */
    int weightsNotNull = 0;
  }
  
  /**
   * Quartz runs this on a new instance, so the live classifier's instance fields are reached
   * through WebShare.classifier, while saveCatBase works on static state. The job first
   * re-registers the periodic trigger if the stored period or time changed. It then either saves
   * the category base or, if enabled and not already running, optimizes the parameters.
   */
  public void execute(JobExecutionContext context) throws JobExecutionException {
    JobDetail job = context.getJobDetail();
    NNClassifier classifier = (NNClassifier)WebShare.classifier;
    VKCLogManager.infoLog(this, "Executing Job " + job.getFullName() );
    try {
      int    newOptimizationPeriod = VKCSysParameterSerializer.retrieveIntValue("INDEX", "ParameterOptimizationPeriod", 24);
      String newOptimizationTime   = VKCSysParameterSerializer.retrieveValue("INDEX", "ParameterOptimizationTime", "01:00:00");
      // A change of either setting replaces the trigger and records the new values, so the next
      // run compares against them.
      if(classifier.optimizationPeriod != newOptimizationPeriod || !classifier.optimizationTime.equals(newOptimizationTime)) {
        Date startTime = DateUtils.parseNextTime(newOptimizationTime);
        SimpleTrigger optimizationTrigger = new SimpleTrigger("PARAMETER_OPTIMIZATION_TRIGGER", Scheduler.DEFAULT_GROUP, "PARAMETER_OPTIMIZATION", Scheduler.DEFAULT_GROUP, startTime, null, SimpleTrigger.REPEAT_INDEFINITELY, newOptimizationPeriod*60*60*1000L);
        WebShare.scheduler.rescheduleJob("PARAMETER_OPTIMIZATION_TRIGGER", Scheduler.DEFAULT_GROUP, optimizationTrigger);
        classifier.optimizationPeriod = newOptimizationPeriod;
        classifier.optimizationTime = newOptimizationTime;
        VKCLogManager.infoLog(WebShare.class, "PARAMETER_OPTIMIZATION_TRIGGER scheduled with repeat interval: "+DateUtils.formatDuration(optimizationTrigger.getRepeatInterval())+" starting at: "+startTime);
      }
    } catch(Exception e) { }
    // The synchronization job created in catBaseModified(); every other job name here runs the
    // parameter optimization.
    if(job.getName().equals("CATINDEX_SYNCHRONIZATION")) {
      saveCatBase();
    } else {
      try {
        // The ParameterOptimization setting defaults to enabled; a running optimization is not
        // started a second time.
        if(VKCSysParameterSerializer.retrieveIntValue("INDEX", "ParameterOptimization", 1) == 1 &&
           !classifier.optimizationRunning) {
          classifier.optimizeParameters();
        }
      } catch(DBException e) {
      }
    }
  }

  public boolean optimizationIsRunning() {
    // Reads the flag of the instance it is called on; optimizeParameters sets it only on the
    // instance that runs it.
    return optimizationRunning;
  }
}
