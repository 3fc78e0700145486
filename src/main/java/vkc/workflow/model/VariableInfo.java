package vkc.workflow.model;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.misc.VKCLogManager;
import vkc.util.StringUtils;
import vkc.util.VKCCategoryAbsPath;
import vkc.view.WebShare;

public class VariableInfo {

  public static final String CATEGORY_ID_SUFFIX = "categoryid".toLowerCase();
  public static final String DOCUMENT_ID_SUFFIX = "documentid".toLowerCase();
  public static final String PASSWORD_SUFFIX = "password".toLowerCase();

  // Collection of suffixes which indicate special variables that
  // must be displayed in an other way
  private static Set specialVarSuffixes = new HashSet();

  static {
    specialVarSuffixes.add(CATEGORY_ID_SUFFIX);
    specialVarSuffixes.add(DOCUMENT_ID_SUFFIX);
    specialVarSuffixes.add(PASSWORD_SUFFIX);
  }

  private Locale locale = null;
  private String id;
  private String name = null;
  private Object value;
  private String typeKey;
  private String description;
  private boolean readOnly;

  public VariableInfo(Locale locale) {
    this.locale = locale;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * returns the name of the variable, or its id if the name is empty.
   * @return String
   */
  public String getName() {
    if (StringUtils.isEmpty(name))
      return id;
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * returns the name of the variable.
   * If the name or id ends with CATEGORY_ID_SUFFIX or DOCUMENT_ID_SUFFIX
   * the name is followed by the localized category or document label.
   * @return String
   */
  public String getDisplayName() {
    String varId = getId();
    String varName = getName();
    if (varName.toLowerCase().endsWith(CATEGORY_ID_SUFFIX) ||
        varId.toLowerCase().endsWith(CATEGORY_ID_SUFFIX)) {
      return new StringBuilder(String.valueOf(varName)).append(" (")
          .append(WebShare.resources.getMessage(locale, "vkc.category")).append(")").toString();
    }
    else if (varName.toLowerCase().endsWith(DOCUMENT_ID_SUFFIX) ||
             varId.toLowerCase().endsWith(DOCUMENT_ID_SUFFIX)) {
      return new StringBuilder(String.valueOf(varName)).append(" (")
          .append(WebShare.resources.getMessage(locale, "vkc.document")).append(")").toString();
    }
    else
      return varName;
  }

  public String getTypeKey() {
    return typeKey;
  }

  public void setTypeKey(String typeKey) {
    this.typeKey = typeKey;
  }

  public String getDisplayType() {
    return WebShare.resources.getMessage(locale, typeKey);
  }

  public Object getValue() {
    return value;
  }

  /**
   * returns the value of the variable.
   * If the name or id ends with CATEGORY_ID_SUFFIX the absolute path of the
   * category is returned; if it ends with DOCUMENT_ID_SUFFIX the absolute path
   * and name of the document is returned.
   * @return Object
   */
  public Object getDisplayValue() {
    String varId = getId();
    String varName = getName();
    try {
      if (varName.toLowerCase().endsWith(CATEGORY_ID_SUFFIX) ||
          varId.toLowerCase().endsWith(CATEGORY_ID_SUFFIX)) {
        if (value != null && !StringUtils.isEmpty(value.toString())) {
          Integer categoryId = Integer.valueOf(value.toString());
          VKCCategoryAbsPath cap =
              VKCCategorySerializer.getCategoryAbsPath(categoryId);
          return cap.getAbsolutePathString();
        }
        else
          return value;
      }
      else if (varName.toLowerCase().endsWith(DOCUMENT_ID_SUFFIX) ||
               varId.toLowerCase().endsWith(DOCUMENT_ID_SUFFIX)) {
        Integer documentId = Integer.valueOf(value.toString());
        VKCDocument doc = VKCDocumentSerializer.retrieveDocument(documentId);
        VKCCategoryAbsPath cap =
            VKCCategorySerializer.getCategoryAbsPath(doc.getCategoryId());
        return new StringBuilder(String.valueOf(cap.getAbsolutePathString()))
            .append(doc.getName()).toString();
      }
    }
    catch (Exception e) {
      VKCLogManager.infoLog(this, e.getLocalizedMessage());
    }
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * checks if the variable name ends with one of the special suffixes.
   * @param varName String
   * @return boolean
   */
  public static boolean isSpecialVar(String varName) {
    for (Iterator iter = specialVarSuffixes.iterator(); iter.hasNext(); ) {
      String suffix = (String) iter.next();
      if (varName.toLowerCase().endsWith(suffix))
        return true;
    }
    return false;
  }

  /**
   * checks if the datatypes of the variables should be shown.
   * @return boolean
   */
  public boolean isShowDataTypes() {
    return Integer.parseInt(
        WebShare.getSysParameterValue("WORKFLOW", "ShowDatatype", "1")) != 0;
  }
}
