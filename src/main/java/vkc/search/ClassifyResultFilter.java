/*
 * Lucene filter for classification that marks the stored documents whose categoryId is in the
 * allowed set and whose documentId differs from the given one. The loop reads every stored
 * document, so the given document is left out of its own results.
 */
package vkc.search;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.BitSet;
import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Filter;

/**
 * Result filter for classification
 */
public final class ClassifyResultFilter extends Filter
{
   public static PrintWriter out = null;



   /**
    * Holds Integer ids, since each stored categoryId is wrapped in an Integer before contains;
    * null allows every category.
    */
   Collection validCategories = null;
   String documentId = null;

   public ClassifyResultFilter(Collection validCategories, Integer documentId)
   {
      super();

      this.validCategories = validCategories;
      if (documentId != null) {
         this.documentId = documentId.toString();
      }
   }


   public final BitSet bits (IndexReader reader) throws IOException
   {
      int indexSize = reader.maxDoc();
      BitSet bits = new BitSet(indexSize);

      Document doc = null;

      for (int i=0; i < indexSize; i++) {

         try {
            doc = reader.document (i);

            // A document missing either field, or with a non-numeric categoryId, throws inside the
            // try and stays unmarked.
            if ((validCategories == null || validCategories.contains(new Integer(doc.get("categoryId"))))
                    && !doc.get("documentId").equals(documentId))
            {
               bits.set(i);
            }
         }
         catch (Exception e) {

         }

      }

      return bits;
   }
}
