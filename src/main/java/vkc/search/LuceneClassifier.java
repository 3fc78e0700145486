package vkc.search;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.FSDirectory;

import vkc.analyse.SummaryEntry;
import vkc.analyse.TdfAnalyzer;
import vkc.analyse.VectorAnalyzer;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCKeyword;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.CategoryUtils;

/**
 * Lucene Classification engine. Searches categories using
 * the same search methods and filters like Lucene document search.
 *
 *
 **/
public class LuceneClassifier implements Classifier {

   private static final boolean debug = false;

   /** Directory of the category index */
   private static File indexDir = null;

   /** Pointer to 'IndexSearcher' */
   private static IndexSearcher searcher = null;

   /** Time of the last optimization **/
   private static long lastOptmized = System.currentTimeMillis();

   /** Syncronization */
   private static Object semaphor = new Object();

   /** Index options: merge factor */
   public static int MERGE_FACTOR = 5;

   /** Index options: max field length */
   public static int MAX_FIELD_LENGTH = Integer.MAX_VALUE;

   /** Time interval between optimizations */
   public static int OPTIMIZATION_INTERVAL = 3600000;

   /** Maximum number of keywords, taken from a category */
   private static final int maxKeysPerCategory = 200;

   /** Maximum number of keywords, taken from a document for classifying */
   private static final int maxKeysPerDocument = 50;

   /**
    * Query parsing uses this analyzer, while every index writer uses the VectorAnalyzer below.
    */
   private static Analyzer globalAnalyzer = new TdfAnalyzer();

   private static VectorAnalyzer analyzer = new VectorAnalyzer();

   /**
    * This method initialises the index directory and reindexes the
    * categories if required.
    */

   public void init(String classifyIndexDir, boolean create){
      indexDir = new File(classifyIndexDir);
      try {
         // only create index if it not exists or create if flag set to true
         File vkcIndex = new File(indexDir, "segments");
         // The "segments" file is used as the sign that an index already exists.
         if (!vkcIndex.exists() || create) {
            rebuildIndex();
         } else {
            // false opens the existing index without clearing it; optimizing here also restarts
            // the optimization timer.
            IndexWriter writer = new IndexWriter(indexDir, analyzer, false);
            writer.optimize();
            writer.close();
            lastOptmized = System.currentTimeMillis();
         }
      } catch (Exception e) {
         // Failures are only logged; indexDir stays set even when the index could not be opened.
         VKCLogManager.errorLog(this, "", e.getMessage(), e);
      }
   }


   /**
    * Rebuild the category index
    */
   public void rebuildIndex()
          throws IOException
   {
      // Close an old searcher
      synchronized (semaphor) {
      // The searcher must be closed before the old index files are deleted.
      closeSearcher();
      }

      IndexWriter writer = null;
      try {
         // Delete an old index
         if (indexDir.exists()) {
            try {
               // Passing true makes Lucene erase the existing index files in this directory; the
               // returned directory object is not kept.
               FSDirectory.getDirectory(indexDir, true);
            } catch (IOException e) {
            }
         }

         // Create a new, empty index
         VKCLogManager.infoLog("vkc.search.Classify", "creating new classify-index in directory '"
                               + indexDir + "'");

         writer = new IndexWriter(indexDir, analyzer, true);
         writer.setMergeFactor(MERGE_FACTOR);
         writer.setMaxFieldLength(MAX_FIELD_LENGTH);
      } finally {
         if (writer != null) {
            // OPTIMIZATION_INTERVAL is in milliseconds; 3600000 is one hour.
            if (lastOptmized + OPTIMIZATION_INTERVAL < System.currentTimeMillis()) {
               writer.optimize();
               lastOptmized = System.currentTimeMillis();
            }
            writer.close();
         }
      }

      // Categories are added only after the writer above is closed, because addCategories opens
      // its own writer on the same directory and Lucene allows one writer at a time.
      try {
         // Now add the categories to the index
         Collection catIds = VKCCategorySerializer.getAllCategoryIds();
         addCategories(catIds);
      } catch (Exception ex) {
         VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
      }
   }


   /**
    * Read the categories from the database and add them
    * to the index
    */
   private static final void addCategories(Collection catIds)
   {
      synchronized (semaphor) {
         IndexWriter writer = null;

         try {
            writer = new IndexWriter(indexDir, analyzer, false);

            // Now add the categories to the index
            Iterator it = catIds.iterator();
            while (it.hasNext()) {
               // A non-Integer id throws; the error is logged, the remaining ids are skipped, and
               // the finally block still optimizes and closes the writer.
               Integer actCatId = (Integer)it.next();
               VKCCategory actCat = VKCCategorySerializer.retrieveCategory( actCatId );
               Document doc = createDocument( actCat );
               writer.addDocument(doc);
            }
         } catch (Exception e) {
            VKCLogManager.errorLog(LuceneClassifier.class, "", e.getMessage(), e);
         } finally {
            // ALWAYS close the writer!
            try {
               if (writer != null) {
                  writer.optimize();
                  lastOptmized = System.currentTimeMillis();
                  writer.close();
               }
            } catch (Exception e) {
            }
         }
         closeSearcher();
      }
   }

   /**
    * Always reports false.
    */
   public boolean optimizationIsRunning()
   {
      return false;
   }


      /** Add the category to the SearchEngine */
   public void addCategory(VKCCategory category)
      throws IOException
   {
      VKCKeyword[] catKeys = createCatVector(category, maxKeysPerCategory);

      if (catKeys != null) {
         for (int i = 0; i < catKeys.length; i++) {
            category.addKeyword(catKeys[i]);
         }
      }

      // Now add the categories to the index
      synchronized (semaphor) {

         IndexWriter writer      = null;

         try {
            Document doc = createDocument( category );

            writer = new IndexWriter(indexDir, analyzer, false);

            writer.addDocument(doc);
         } catch (Exception e) {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
         } finally {
            // ALWAYS close the writer!
            try {
               if (writer != null) {
                  if (lastOptmized + OPTIMIZATION_INTERVAL < System.currentTimeMillis()) {
                     writer.optimize();
                     lastOptmized = System.currentTimeMillis();
                  }
                  writer.close();
               }
            } catch (Exception e) {
            }
         }

         //
         // Now the category has been added, update the searcher
         //
         closeSearcher();
      }
   }

   /**
    * Closes the searcher; the next search opens a new one
    */
   private static void closeSearcher()
   {
      if (searcher != null) {
         try {
            searcher.close();
         } catch (IOException e) {
         }
      }
      searcher = null;
   }

   /** Update the category in the SearchEngine */
   public void updateCategory(VKCCategory category)
      throws IOException
   {
      // We only want to update the visible keywords,
      // but not the invisible ones
      Set keys = category.getKeywords();
      Iterator it = keys.iterator();

      while (it.hasNext()) {
         VKCKeyword tmpKey = (VKCKeyword)it.next();
         if (tmpKey.isInternal()) {
            it.remove();
         }
      }
      category.setKeywords(keys);

      //
      // Remove the category and add it again
      //
      removeCategory(category.getCategoryId());
      addCategory(category);
   }

   /**
    * Removes the category from the index.
    */

   public void removeCategory(Integer categoryId)
      throws IOException
   {
      IndexReader reader = null;

      synchronized (semaphor) {
         try {
            reader = IndexReader.open(indexDir);
            // categoryId is indexed untokenized, so this term matches the stored id string
            // exactly.
            reader.deleteDocuments(new Term("categoryId", categoryId.toString()));
         } finally {
            // Closing the reader writes the deletions to the index.
            if (reader != null) reader.close();
         }
      }
   }

   /** Create a document from a category */
   private static final Document createDocument(VKCCategory vkcCat)
   {
      StringBuffer keywords = new StringBuffer();

      Iterator it = vkcCat.getKeywords().iterator();
      while (it.hasNext()) {
         VKCKeyword keyword = (VKCKeyword) it.next();
         // Weights are stored as integers scaled by 10000 and truncated, e.g. 0.03759 becomes
         // "375:term".
         keywords.append((int)(keyword.getWeight() * 10000));
         keywords.append(':');
         keywords.append(keyword.getTermDescriptor());
         keywords.append('\n');
      }

      //
      // Now create the document for indexing
      //
      Document doc = new Document();
      doc.add(new Field("categoryId", vkcCat.getCategoryId().toString(), Field.Store.YES, Field.Index.UN_TOKENIZED));
      doc.add(new Field("name", vkcCat.getName(), Field.Store.YES, Field.Index.NO));
      // A category without keywords gets neither field, so neither classify method can match it.
      if (keywords.length() > 0) {
         // A Reader field is indexed but not stored, so hits cannot return the raw weighted list.
         doc.add(new Field("contents", new StringReader(keywords.toString().trim())));
         doc.add(new Field("keywords", vkcCat.getExternalKeywordsString(), Field.Store.YES, Field.Index.TOKENIZED));
      }

      String description = vkcCat.getDescription();
      if (description != null && description.length() > 0)
         doc.add(new Field("description", description, Field.Store.YES, Field.Index.NO));

      return doc;
   }


   /**
    * Performs a classification search for categories that are suited
    * in a given search result from users.
    *
    */
   private static final Collection searchCategory(String query, int dateRangeMode,
                                                  VKCUser user, VKCCategory category, int maxHits, String field)
   {
      ArrayList result = new ArrayList();

      // The searcher is opened lazily and set to null after every write, so the next search sees
      // the changed index.
      synchronized (semaphor) {
      // Open the searcher if not already done
      if (searcher == null) {
         try {
            searcher = new IndexSearcher(indexDir.getCanonicalPath());
         } catch (IOException e) {
            VKCLogManager.errorLog("vkc.search.Classify", "7", "Can't create IndexSearcher: " + query, e);
            // If the index cannot be opened, an empty collection is returned.
            return result;
         }
      }

      try {
         Set validDocuments;
         if (category != null) {
            validDocuments = CategoryUtils.getWriteableCategoryIds(category.getCategoryId(), user);
         } else {
            validDocuments = CategoryUtils.getWritableCategoryIds(user);
         }

         // Hits are limited to the category ids the user may write.
         ClassifyResultFilter filter = new ClassifyResultFilter(validDocuments, null );

         // Query the index
         Query userQuery = null;
         QueryParser parser = new QueryParser(field, globalAnalyzer);
         // Lowercasing also turns AND, OR and NOT in keyword text into plain terms, since
         // QueryParser only treats the upper-case forms as operators.
         userQuery = parser.parse(query.toLowerCase());

         Hits hits = searcher.search(userQuery, filter);

         // maxHits of zero or less yields an empty result.
         int hitsLength = Math.min(hits.length(), maxHits);

         for (int i = 0; i < hitsLength; i++) {
            result.add( new ClassifyResultEntry(
               hits.doc(i).get("categoryId"), hits.doc(i).get("name"),
               hits.doc(i).get("keywords"), hits.doc(i).get("description"), hits.score(i)) );
         }
      } catch (ParseException e) {
         VKCLogManager.errorLog("vkc.search.Classify", "1", "Can't parse search query: " + query, e);
      } catch (IOException e) {
         VKCLogManager.errorLog("vkc.search.Classify", "2", "Error in search call!", e);
      } catch (DBException e) {
         VKCLogManager.errorLog("vkc.search.Classify", "6", "Database Exception", e);
      }
      }

      return result;
   }


   /**
    * Perform category search
    */
   public Collection classify( SummaryEntry keywords[], int currDocLangId,
                              int dateRangeMode, VKCUser user, VKCCategory category, int maxHits)
   {
      double weightSum = 0.0;
      StringBuffer query = new StringBuffer();

      //
      // Now create a query string
      //
      int keys = Math.min(maxKeysPerDocument, keywords.length);
      for (int i = keys - 1; i >= 0; i--) {
         weightSum += keywords[i].getWeight();
      }

      for (int i = keys - 1; i >= 0; i--) {
         SummaryEntry keyword = keywords[i];

         // Each boost is the keyword's share of the summed weight, e.g. weights 3 and 1 give
         // boosts 0.75 and 0.25.
         double weight = keyword.getWeight() / weightSum;

         String term = keyword.getText();
         // Double quotes inside a term would end the phrase early in the query syntax, so they
         // become apostrophes.
         term = term.replace('"', '\'');

         // Form the query string
         query.append( "\"" + term + "\"^" + weight + " ");
      }

      return searchCategory(query.toString(), dateRangeMode, user, category, maxHits, "contents");
   }


   /**
    * Query the category index for categories that
    * match the keywords, which were found in external document.
    */
   public Collection classifyByCategoryKeywords(SummaryEntry keywords[],
                                                int dateRangeMode, VKCUser user, VKCCategory category, int maxHits)
   {
      double weightSum = 0.0;
      StringBuffer query = new StringBuffer();

      //
      // Now create a query string
      //
      int keys = Math.min(maxKeysPerDocument, keywords.length);
      for (int i = keys - 1; i >= 0; i--) {
         weightSum += keywords[i].getWeight();
      }

      for (int i = keys - 1; i >= 0; i--) {
         SummaryEntry keyword = keywords[i];

         String term = keyword.getText();
         term = term.replace('"', '\'');

         // Form the query string
         query.append(term);
         query.append("; ");
      }

      return searchCategory(query.toString(), dateRangeMode, user, category, maxHits, "keywords");
   }


   /**
    * Create the category vocabulary for category searching.
    */
   private static final VKCKeyword[] createCatVector(VKCCategory category, int size)
   {
      double weightSum;
      HashMap catVector = new HashMap();
      VKCKeyword[] resultVector = (VKCKeyword[])null;

      //
      // Copy the internal keywords of the category's documents into the catVector
      //
      List documents = category.getDocuments();

      int docs = documents.size();

      for (int i = docs - 1; i >= 0; i--) {
         Set docKeys = ((VKCDocument) documents.get(i)).getKeywords();
         Iterator it = docKeys.iterator();

         while (it.hasNext()) {
            VKCKeyword keyword = (VKCKeyword) it.next();
            if (keyword.isInternal()) {
               // Keywords are merged by their own equals and hashCode. The first instance seen is
               // stored and its weight is raised in place, so that document keyword object's
               // weight changes too.
               if (catVector.containsKey(keyword)) {
                  VKCKeyword tmpKey = (VKCKeyword)catVector.get(keyword);
                  tmpKey.setWeight(tmpKey.getWeight() + keyword.getWeight());
               } else {
                  catVector.put(keyword, keyword);
               }
            }
         }
      }

      //
      // Now sort the keywords based on their
      // importance for the category
      //
      resultVector = new VKCKeyword[catVector.size()];
      resultVector = (VKCKeyword[])catVector.values().toArray(resultVector);
      Arrays.sort(resultVector);

      //
      // We Need only the most important words
      //
      if (size < resultVector.length) {
         VKCKeyword[] tmpVector = new VKCKeyword[size];
         System.arraycopy(resultVector, 0, tmpVector, 0, size);
         resultVector = tmpVector;
      }

      //
      // Finally normalize the keyword weights of this category
      //
      weightSum = 0;
      for (int i = resultVector.length - 1; i >= 0; i--)
         weightSum += resultVector[i].getWeight();
      // After this the weights sum to 1, e.g. 6, 3 and 1 become 0.6, 0.3 and 0.1. An empty vector
      // skips both loops.
      for (int i = resultVector.length - 1; i >= 0; i--)
         resultVector[i].setWeight(resultVector[i].getWeight() / weightSum);

      return resultVector;
   }


   public static void main(String[] args)
   {
      VKCLogManager.init("c:/temp/test_", ".log");
      VKCLogManager.setEnableLogging(true);
      VKCLogManager.setLogToConsole(true);

      Classifier classifier = new LuceneClassifier();

      classifier.init("E:\\work\\VKC3\\defaultroot\\classifyindex", false);

   }

   public void saveCatBase()
   {
   }
}
