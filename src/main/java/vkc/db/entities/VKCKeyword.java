package vkc.db.entities;

import java.io.Serializable;

/**
 * Keyword data bean for VKC<br> <br>
 *
 */
public final class VKCKeyword implements Serializable, Comparable {

	/** Term constituting of this keyword. */
	private String term = "";
	
	/** Descriptor of the term constituting of this keyword. */
	private String termDescriptor = "";
  
	/** Weight of the term, as a decimal number. */
	private double weight;
	
	/** Set to true if it used internally or otherwise not exported if external. */
	private boolean internal = true;

  /**
   * Constructor.
   */
  public VKCKeyword() {

  }

  /**
   * Constructor.
	 * 
	 * @param term - keyword term
   */
  public VKCKeyword(String term) {
    this.term = term;
    this.termDescriptor = term;
    this.weight = 1;
    this.internal = false;
  }
  
  /**
   * Constructor.
	 *
	 * @param term - term, that forms this keyword
	 * 
   * @param termDescriptor - if the original keyword form is different from the descriptor
	 * 
   * @param weight - summed weight of multiple term occurences in a document
	 * 
   * @param internal - set to true, if this keyword is only used internally (not exported)
   */
  public VKCKeyword(String term, String termDescriptor, double weight, boolean internal) {
    this.term = term;
    this.termDescriptor = termDescriptor;
    this.weight = weight;
    this.internal = internal;
  }
 
  /**
   * Constructor.
   * 
   * @param term - keyword term
   * 
   * @param termDescriptor - if the original keyword form is different from the descriptor
   */
  public VKCKeyword(String term, String termDescriptor) {
    this.term = term;
    this.termDescriptor = termDescriptor;
    this.weight = 1;
  }

  /**
   * Constructor.
	 * 
	 * @param term - keyword term
	 * 
   * @param termDescriptor - if the original keyword form is different from the descriptor
	 * 
   * @param weight - summed weight of multiple term occurrences in a document
	 * 
   * @param internal 0 - not internal use
   */
  public VKCKeyword(String term, String termDescriptor, double weight, Integer internal) {
    this.term = term;
    this.termDescriptor = termDescriptor;
    this.weight = weight;
    if (internal.intValue() == 0) {
    	this.internal = false;
    }
  } 
  
  /**
   * Set term attribute.
   * 
   * @param term
   */
  public void setTerm(String term) {
    this.term = (term == null) ? "" : term.trim();
  }

  /**
   * Return term of this keyword.
   * 
   * @return the term.
   */
  public String getTerm() {
    return term;
  }

  /**
   * Set term descriptor.
   * 
   * @param termDescriptor the termDescriptor to set.
   */
  public void setTermDescriptor(String termDescriptor) {
    this.termDescriptor = termDescriptor;
  }

  /**
   * Return term descriptor
   * 
   * @return the termDescriptor
   */
  public String getTermDescriptor() {
    return termDescriptor;
  }
  
  /**
   * Return weight of term.
   * 
   * @return the weight.
   */
  public double getWeight() {
    return weight;
  }

  /**
   * Set weight.
   * 
   * @param weight the weight.
   */
  public void setWeight(double weight) {
    this.weight = weight;
  }

  /**
   * Compare using the termDescriptor.
   */
  public boolean equals (Object o) {
    if (!(o instanceof VKCKeyword)) 
      return false;
    
    String s = ((VKCKeyword) o).getTermDescriptor();
    if (s == null)
    	s = "";
    return (s.equals(termDescriptor));
  }

  /**
   * HashCode of the termDescriptor or default String's hashcode if the termDescriptor is null
   * 
   * @return integer hashcode of termDescriptor attribute.
   */
  public int hashCode() {
    if (termDescriptor == null) {
			return "".hashCode();
		}
    return termDescriptor.hashCode();
  }
  
	/**
	 * Returns a String that represents the value of this object.
	 * 
	 * @return string representation of this keyword.
	 */
  public String toString() {
    return new StringBuilder(String.valueOf(termDescriptor)).append("( ").append(term).append("): ").append(weight).append(" /internal: ").append(getInternal()).toString();
  }

  /**
   * Returns -1 if this object's weight is greater than that of the given object, so that higher
   * weights sort first.
   * 
   * @return an integer indicating the result of the comparison.
   */
  public int compareTo (Object o) {
    double oWeight = ((VKCKeyword) o).getWeight();
  	return oWeight < this.weight ? -1 : (oWeight == this.weight ? 0 :1);
  }

  /**
   * @return 0 if not internally used 1 if internally used 
   */
	public int getInternal() {
		if (this.internal) {
			return 1;
		} else {
			return 0;
		}
	}
  /**
   * @return true if the keyword is used internally.
   */
	public boolean isInternal() {
		return internal;
	}
  /**
   * Set internal flag.
   *
	 * @param internal true if the keyword is used internally.
   */
	public void setInternal(boolean internal) {
		this.internal = internal;
	}
  /**
   * Clear internal flag if the given value is 0.
   *
	 * @param internal 0 if the keyword is not used internally.
   */
	public void setInternal(Integer internal) {
    if (internal.intValue() == 0) {
    	this.internal = false;
    }
	}
}
