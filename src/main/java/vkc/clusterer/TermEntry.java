/*
 * Holds one term with its index, its weight and the set of IDs of the documents it occurs in.
 * Equality and hashing use the term string alone, so hash sets of entries, such as the clusterer's
 * term intersections, match terms by text whatever their weights.
 */
package vkc.clusterer;

import java.util.HashSet;

public class TermEntry implements Comparable {
	private int termIndex;
	private double termWeight;
        private HashSet documentIds = new HashSet();
        private String Term;
        
        public int getTermIndex() {
		return termIndex;
	}

	public void setTermIndex(int hashIndex) {
		this.termIndex = hashIndex;
	}

        public String getTerm() {
		return Term;
	}

	public void setTerm(String term) {
		this.Term = term;
	}

	public double getTermWeight() {
		return termWeight;
	}

	public void setTermWeight(double termWeight) {
		this.termWeight = termWeight;
	}

        public HashSet getDocumentIds(){
		return this.documentIds;
	}

	public void setDocumentIds(HashSet documentIds){
		this.documentIds = documentIds;
	}

      /**
       * Two entries with the same term but different weights are equal.
       */
      @Override
        public boolean equals(Object obj) {
            if(obj != null && obj instanceof TermEntry){
                TermEntry e = (TermEntry) obj;
                    return this.getTerm().equals(e.getTerm());

            } else{
                return false;
            }
        }

        @Override
        public int hashCode() {
            return this.getTerm() == null ? 0 : this.getTerm().hashCode();
        }

        /**
         * Orders by weight only: a null argument sorts below this entry, and a non-TermEntry
         * throws ClassCastException. With weights 0.3 and 0.5, the first returns -1 even when the
         * two terms are equal.
         */
        public int compareTo(Object o){
            if(o == null)
                return 1;
            else if(!(o instanceof TermEntry))
                throw new ClassCastException();
            TermEntry te = (TermEntry) o;
            if(this.getTermWeight() > te.getTermWeight())
                return 1;
            else if(this.getTermWeight() < te.getTermWeight())
                return -1;
            else
                return 0;
        }
	
}
