/*
 * Lucene filter for the result list that marks each stored document passing every set condition:
 * document id set, category set, minimum access count, document type and published date window.
 * Any condition left null is skipped, and a document type of "*" matches every type. A document
 * whose fields are missing or unparsable throws inside the loop and stays unmarked.
 */
package vkc.search;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.BitSet;
import java.util.Date;
import java.util.Set;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Filter;

/**
 * Result filter for the result list
 */
public final class ResultFilter extends Filter
{
   public static PrintWriter out = null;

   long currentMillis = System.currentTimeMillis();

   Date from = null;
   Date until = null;
   Integer minCount = null;
   /**
    * Compared without regard to case against docTypeName; it must not be null, or the test throws
    * and every document is excluded.
    */
   String documentType = "*";
   /**
    * Both sets hold Integer values, since the stored ids are wrapped in Integer before contains.
    */
   Set validCategories = null;
   Set validDocumentIds = null;

   public ResultFilter(Date from, Date until, String documentType, Set validCategories)
   {
      super();
      this.from = from;
      this.until = until;
      this.documentType = documentType;
      this.validCategories = validCategories;
   }


   public final BitSet bits (IndexReader reader) throws IOException
   {
      int indexSize = reader.maxDoc();
      BitSet bits = new BitSet(indexSize);

      Document doc = null;
      Date published = null;

      for (int i=0; i < indexSize; i++) {

         try {
            doc = reader.document (i);

         if ((validDocumentIds == null || validDocumentIds.contains(new Integer(doc.get("documentId"))))
             && (validCategories == null || validCategories.contains(new Integer(doc.get("categoryId"))))
             && (minCount == null || minCount.intValue() <= Integer.parseInt(doc.get("accessCount")))
               && ("*".equalsIgnoreCase(documentType) || documentType.equalsIgnoreCase(doc.get("docTypeName"))))
         {
            // Applies the inclusive window only when until is not before from. If until is
            // earlier, the from-only branch runs instead: from March 10 with until March 1 keeps
            // every document published on or after March 10.
            if (from != null && until != null && until.compareTo(from) >= 0) {
               // The published field must hold a string written in DateTools format.
               published = DateTools.stringToDate(doc.get("published"));

               if (published.compareTo(from) >= 0 && published.compareTo(until) <= 0) {
                  bits.set(i);
               }

            } else if (from != null) {
               published = DateTools.stringToDate(doc.get("published"));

               if (published.compareTo(from) >= 0) {
                  bits.set(i);
               }

            } else if (until != null) {
               published = DateTools.stringToDate(doc.get("published"));

               if (published.compareTo(until) <= 0) {
                  bits.set(i);
               }

            } else {
               bits.set(i);
            }
         }

         } catch (Exception e) {

         }
      }

      return bits;
   }
}
