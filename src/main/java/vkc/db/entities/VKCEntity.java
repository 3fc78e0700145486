package vkc.db.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import vkc.util.VKCStringUtils;

/**
 * Generic base class of all VKC top level Entities
 * 
 */
public abstract class VKCEntity implements Serializable {

  /** Default ID value of all Entities of any type */
  public static final Integer ID_UNDEFINED = new Integer(-1);

  /** Collection of dyna attributes contained in this entity */
  private Collection dynaAttributes = new ArrayList();

  /** Set of keywords associated to this Entity */
  private Set keywords = new HashSet();

  /** Attribute containing id of all dyna attributes of this Entity */
  private Integer dynaAttrsId = null;

  /** Bean attribute */
  private Vector addAttributes = null;

  private Integer noteId = null;

  /**
   * Add given VKCKeywords to this VKCEntity's keywords.
   * 
   * @param keyword
   *          the keyword to add
   * @return true if keyword was added
   */
  public boolean addKeyword(VKCKeyword keyword) {
    return this.keywords.add(keyword);
  }

  /**
   * Replace this VKCEntity's collection of keywords with the given Set.
   *
   * @param keywords
   *          the keywords to set
   */
  public void setKeywords(Set keywords) {
    this.keywords = keywords;
  }

  /**
   * Compose a Set of {@link VKCKeyword}s from given keyword String and replace this VKCEntity's
   * collection of keywords with these keywords.
   *
   * @param keys
   *          a string of keywords delimited by ","
   */
  public void setKeywordsByString(String keys) {
    Vector keywordList = VKCStringUtils.stringToVector(keys, ",");
    keywords.clear();
    for (int i = 0; i < keywordList.size(); i++) {
      keywords.add(new VKCKeyword((String) keywordList.elementAt(i)));
    }
  }

  /**
   * Return collection of keywords of this Entity
   * 
   */
  public Set getKeywords() {
    return keywords;
  }

  /**
   * Returns the current keywords contained in this VKCEntity as a String separated by ",".
   */
  public String getKeywordsAsString() {

    Set keywordSet = this.getKeywords();

    if (keywordSet == null || keywordSet.isEmpty()) {
      return "";
    }

    Iterator keyIter = keywordSet.iterator();
    StringBuffer kbuffer = new StringBuffer();
    while (keyIter.hasNext()) {
      String kTerm = ((VKCKeyword) keyIter.next()).getTerm();
      if (kTerm == null || kTerm.length() < 1)
        continue;
      kbuffer.append(kTerm);
      kbuffer.append(",");
    }

    int length = kbuffer.length();
    if (length > 1) {
      return kbuffer.substring(0, length - ",".length());
    } else {
      return "";
    }
  }

  /**
   * Returns a String of the external (non-internal) keywords associated to this VKCEntity. The
   * string representation of the keywords is delimeted by ",".
   *
   * @return keywords string of this VKCEntity
   */
  public String getExternalKeywordsString() {

    Set keywordSet = this.getKeywords();

    if (keywordSet == null || keywordSet.isEmpty()) {
      return "";
    }

    StringBuffer sb = new StringBuffer();
    int numKeywords = 0;
    for (Iterator keyIter = keywordSet.iterator(); keyIter.hasNext();) {
      VKCKeyword keyword = (VKCKeyword) keyIter.next();
      if (keyword.isInternal()) {
        // do not return any internal keywords within the set of keywords as a string
        continue;
      }
      String term = keyword.getTerm();
      if (term == null || term.length() < 1) {
        continue;
      }
      if (numKeywords > 0) {
        sb.append(",");
        sb.append(' ');
      }
      sb.append(term);
      numKeywords++;
    }
    return sb.toString();
  }

  /**
   * Return a collection of 'VKCDynaAttribute' of this Entity
   * 
   */
  public Collection getDynaAttributes() {
    return dynaAttributes;
  }

  /**
   * Set dynamic attributes collection of 'VKCDynaAttribute'
   * 
   * @param dynaAttributes
   *          the dyna attributes to set
   */
  public void setDynaAttributes(Collection dynaAttributes) {
    this.dynaAttributes = dynaAttributes;
  }

  /**
   * Add a dyna attribute to this Entitys collection of dyna attributes.
   * 
   * @param dynaAttribute
   * @return true if added
   */
  public boolean addDynaAttribute(VKCDynaAttribute dynaAttribute) {
    return this.dynaAttributes.add(dynaAttribute);
  }

  /**
   * Return id of dyna attributes
   * 
   */
  public Integer getDynaAttrsId() {
    return dynaAttrsId;
  }

  /**
   * Set id of dyna attributes
   * 
   * @param dynaAttrsId
   *          the dynaAttrsId to set
   */
  public void setDynaAttrsId(Integer dynaAttrsId) {
    this.dynaAttrsId = dynaAttrsId;
  }

  /**
   * Return additional attributes
   * 
   */
  public Vector getAddAttributes() {
    return addAttributes;
  }

  /**
   * Set additional attributes
   * 
   * @param addAttributes
   *          the addAttributes to set
   */
  public void setAddAttributes(Vector addAttributes) {
    this.addAttributes = addAttributes;
  }

  /**
   * Get the dyna attribute of this Entity with given name.
   * 
   * @param attrName
   *          the name of the dyna attribute.
   * @return dyna attribute object or null
   */
  public VKCDynaAttribute getDynaAttribute(String attrName) {
    Iterator iter = this.getDynaAttributes().iterator();
    while (iter.hasNext()) {
      VKCDynaAttribute da = (VKCDynaAttribute) iter.next();
      if (da.getName().equals(attrName)) {
        return da;
      }
    }
    return null;
  }

  /**
   * Get the dyna attribute of this Entity with given name and value.
   * 
   * @param attrName
   *          the name of the dyna attribute
   * @param attrValue
   *          the value of the dyna attribute
   * @return dyna attribute object or null
   */
  public VKCDynaAttribute getDynaAttribute(String attrName, String attrValue) {
    Iterator iter = this.getDynaAttributes().iterator();
    while (iter.hasNext()) {
      VKCDynaAttribute da = (VKCDynaAttribute) iter.next();
      if (da.getName().equals(attrName) && da.getValue().equals(attrValue)) {
        return da;
      }
    }
    return null;
  }

  /**
   * Has an dyn. attr. with this name amongst entities dyn. attrs.
   * 
   */
  public boolean hasDynaAttribute(String attrName) {
    VKCDynaAttribute dynAttr = getDynaAttribute(attrName);
    if (dynAttr != null) {
      return true;
    }
    return false;
  }

  /**
   * Has an dyn. attr. with this name and value amongst entities dyn. attrs.
   * 
   */
  public boolean hasDynaAttribute(String attrName, String attrValue) {
    VKCDynaAttribute dynAttr = getDynaAttribute(attrName, attrValue);
    if (dynAttr != null) {
      return true;
    }
    return false;
  }

  /**
   * Return note id
   *
   * @return noteId Integer
   */
  public Integer getNoteId() {
    return noteId;
  }

  /**
   * Set note id
   *
   * @param noteId
   */
  public void setNoteId(Integer noteId) {
    this.noteId = noteId;
  }
}
