/*
 * Holds one language pack record: id, display names and their keys, country code, an enabled flag
 * and the name of an Analyser class. getAnalyser returns the stored analyser or, when none is
 * stored, builds one reflectively from className through loadAnalyser, which logs failures and
 * returns null.
 */
package vkc.db.entities;

import java.io.Serializable;

import vkc.analyse.Analyser;
import vkc.misc.VKCLogManager;

/**
 * VKC Language Pack Entry
 * 
 */
public class VKCLanguagePack implements Serializable {

  private Integer langPackId;

  private String className;

  private String classPath;

  private String countryCode;

  private String name;

  private String nameKey;

  private String description;

  private String descrKey;

  /**
   * Kept as an Integer: isEnabled treats 0 as off and any other value as on, and throws
   * NullPointerException if set to null.
   */
  private Integer enabled;

  private Analyser analyser;

  /**
   * Constructor
   */
  public VKCLanguagePack() {
    // The id and enabled flag start at 0, so a new pack is disabled and loadAnalyser returns null
    // until a nonzero id is set.
    langPackId = new Integer(0);
    className = null;
    classPath = null;
    countryCode = null;
    name = null;
    nameKey = null;
    description = null;
    descrKey = null;
    enabled = new Integer(0);
    analyser = null;
  }

  public String getClassName() {
    return className;
  }

  public String getClassPath() {
    return classPath;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getDescription() {
    return description;
  }

  public String getDescrKey() {
    return descrKey;
  }

  public Integer getLangPackId() {
    return langPackId;
  }

  public String getName() {
    return name;
  }

  
  public void setClassName(String s) {
    className = s;
  }

  
  public void setClassPath(String s) {
    classPath = s;
  }

  
  public void setCountryCode(String s) {
    countryCode = s;
  }

  
  public void setDescription(String s) {
    description = s;
  }

  
  public void setDescrKey(String s) {
    descrKey = s;
  }

  public void setLangPackId(Integer i) {
    langPackId = i;
  }

  
  public void setName(String s) {
    name = s;
  }

  public Integer getEnabled() {
    return enabled;
  }

  
  public void setEnabled(Integer integer) {
    enabled = integer;
  }
  
  public boolean isEnabled()
  {
      if (enabled.intValue() == 0) return false;
          
      return true;
  }

  public Analyser getAnalyser() {
    // loadAnalyser does not store its result in the field, so while the field stays null each call
    // creates a new instance.
    if (analyser != null)
      return analyser;
    else
      return loadAnalyser();
  }

  /**
   * Instantiates the analyser class named by this language pack.
   *
   * @return a new analyser, or null if no class is set or it cannot be instantiated
   */
  private Analyser loadAnalyser() {

    // Both a class name and a nonzero id are required; otherwise null comes back without logging.
    if (className != null && this.langPackId.intValue() != 0) {
      try {
        Class clazz = Class.forName(className);
        // The class needs an accessible no-argument constructor; a loaded class that is not an
        // Analyser throws ClassCastException, which none of the catches below handle.
        Analyser analyser = (Analyser) clazz.newInstance();
        return analyser;
      } catch (ClassNotFoundException e) {
        VKCLogManager.errorLog(this, "1", "Could not load Analyser "+className, e);
        VKCLogManager.errorLog(this, "", e.getMessage(), e);
      } catch (InstantiationException e) {
          VKCLogManager.errorLog(this, "",  e.getMessage(), e);
      } catch (IllegalAccessException e) {
          VKCLogManager.errorLog(this, "",  e.getMessage(), e);
      }

    }
    return null;
  }

  public String getNameKey() {
    return nameKey;
  }

  public void setNameKey(String nameKey) {
    this.nameKey = nameKey;
  }

}
