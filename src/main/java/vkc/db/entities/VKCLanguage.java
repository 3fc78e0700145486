package vkc.db.entities;

import java.io.Serializable;
import java.util.Locale;

/**
 * Language data bean for VKC<br> <br>
 * 
 */
public class VKCLanguage implements Serializable {

  /**
   * Bean field
   */
  private Integer languageId = new Integer(-1);

  /**
   * Bean field
   */
  private String name;

  /**
   * Bean field name_key
   */
  private String name_key;

  /**
   * Bean field
   */
  private String shortName;

  /**
   * Bean field
   */
  private String isoCode;

  /**
   * Bean field
   */
  private Integer defaultLanguage;

  /**
   * Return id of the language.
   * 
   */
  public Integer getLanguageId() {
    return languageId;
  }

  /**
   * Return name of the language.
   * 
   */
  public String getName() {
    return name;
  }

  /**
   * Return short name of the language.
   * 
   */
  public String getShortName() {
    return shortName;
  }

  /**
   * Return ISO code of the language.
   * 
   */
  public String getIsoCode() {
    return isoCode;
  }

  /**
   * @param languageId
   *          The languageId to set.
   */
  public void setLanguageId(Integer languageId) {
    this.languageId = languageId;
  }

  /**
   * @param name
   *          The name to set.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @param shortName
   *          The shortName to set.
   */
  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  /**
   * @param isoCode
   *          The isoCode to set.
   */
  public void setIsoCode(String isoCode) {
    this.isoCode = isoCode;
  }

  /**
   * Get locale of this language.
   * 
   * @return the language's locale, English if the short name is unknown
   */
  public Locale getLocale() {

    // A null short name throws NullPointerException. Matching ignores case, only "ru" gets a
    // country as well, and any code not listed falls back to English.
    if (shortName.equalsIgnoreCase("en")) {
      return Locale.ENGLISH;
    }
    if (shortName.equalsIgnoreCase("de")) {
      return Locale.GERMAN;
    }
    if (shortName.equalsIgnoreCase("fr")) {
      return Locale.FRENCH;
    }
    if (shortName.equalsIgnoreCase("it")) {
      return Locale.ITALIAN;
    }
    if (shortName.equalsIgnoreCase("ru")) {
      return new Locale("ru", "RU");
    }
    if (shortName.equalsIgnoreCase("ja")) {
      return Locale.JAPANESE;
    }
    if (shortName.equalsIgnoreCase("ko")) {
      return Locale.KOREAN;
    }
    if (shortName.equalsIgnoreCase("zh")) {
      return Locale.CHINESE;
    }
    if (shortName.equalsIgnoreCase("ar")) {
      return new Locale("ar");
    }

    return Locale.ENGLISH; // default
  }

  /**
   * Languages are equal when their ids match. A null id throws NullPointerException here even
   * though hashCode accepts it, and all languages still on the default id -1 compare equal.
   */
  public boolean equals(Object object) {
    if (object != null && object instanceof VKCLanguage) {
      VKCLanguage lang = (VKCLanguage) object;
      if (this.getLanguageId().intValue() == lang.getLanguageId().intValue()) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public int hashCode() {
    return languageId == null ? 0 : languageId.intValue();
  }

  public boolean isDefaultLanguage() {
    // Any nonzero value means default. The field has no initial value, so calling this before
    // setDefaultLanguage throws NullPointerException.
    if (this.defaultLanguage.intValue() != 0) {
      return true;
    } else {
      return false;
    }
    
  }

  public void setDefaultLanguage(Integer defaultLanguage) {
    this.defaultLanguage = defaultLanguage;
  }

  public String getName_key() {
    return name_key;
  }

  public void setName_key(String name_key) {
    this.name_key = name_key;
  }

}
