package vkc.db.entities;

import java.io.Serializable;

/**
 * Document type or media type (MIME) data bean for VKC<br> <br>
 * 
 */
public class VKCDocumentType implements Serializable {

  /** Virtual extension indicating the absence of any document type */
  public static final String VIRTUAL = "virtual";

  /** Virtual extension indicating the existence of a new document version */
  public static final String VERSION = "version";

  /** Virtual extension indicating the existence of shaded (locked) document */
  public static final String SHADED = "shaded";

  private String extensionKey = "";

  private String descriptionKey = "";

  private String description = "undefined";

  private String shortDescription = "undefined";

  private String extension = "?";

  private String mimeType = "text/plain";

  private String imgPath = "";

  private Integer docTypeId = new Integer(0);

  private Integer internal = new Integer(0);

  private Integer convertible = new Integer(0);

  private String iconExtension = "";

  /** Delimiter used when composing name of some file manipulations, as for instance conversion */
  public static final String DELIMITER = "_";

  /** Point used when composing file names */
  public static final String POINT = ".";

  private Integer editable = new Integer(0);

  /**
   * Constructor for default setting
   */
  public VKCDocumentType() {
  }

  /**
   * Constructor
   * 
   * @param extension
   */
  public VKCDocumentType(String extension) {
    this.extension = extension;
  }

  /**
   * Return id of {@link VKCDocumentType}
   * 
   */
  public Integer getDocTypeId() {
    return docTypeId;
  }

  /**
   * Set id of {@link VKCDocumentType}
   *.
   * @param docTypeId
   *          id of {@link VKCDocumentType}
   */
  public void setDocTypeId(Integer docTypeId) {
    this.docTypeId = docTypeId;
  }

  /**
   * Get extension of {@link VKCDocumentType}.
   * 
   */
  public String getExtension() {
    return extension;
  }

  /**
   * Return extension of {@link VKCDocumentType} as a lower case String.
   * 
   */
  public String getLowerCaseExtension() {
    return extension.toLowerCase();
  }

  /**
   * Set extension of {@link VKCDocumentType}.
   * 
   * @param extension
   *          the extension to set.
   */
  public void setExtension(String extension) {
    this.extension = extension;
  }

  /**
   * Return extension of {@link VKCDocumentType} as a readable String, e.g "*.pdf"
   * 
   */
  public String getExtensionLabel() {
    return new StringBuilder("*.").append(extension).toString();
  }

  /**
   * Get description of {@link VKCDocumentType}.
   * 
   */
  public String getDescription() {
    return description;
  }

  /**
   * Set description of {@link VKCDocumentType}.
   * 
   * @param description
   *          The description to set.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Return short description of {@link VKCDocumentType}.
   * 
   */
  public String getShortDescription() {
    return shortDescription;
  }

  /**
   * Set short description of {@link VKCDocumentType}.
   * 
   * @param shortDescription
   *          The short description to set.
   */
  public void setShortDescription(String shortDescription) {
    this.shortDescription = shortDescription;
  }

  /**
   * Return MIME type equivalent to {@link VKCDocumentType}'s extension.
   * 
   */
  public String getMimeType() {
    return mimeType;
  }

  /**
   * Set MIME type equivalent to {@link VKCDocumentType}'s extension.
   * 
   * @param mimeType
   *          The MIME type to set.
   */
  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  /**
   * @return Returns the imgPath.
   */
  public String getImgPath() {
    return imgPath;
  }

  /**
   * @param path
   *          The imgPath to set.
   */
  public void setImgPath(String path) {
    this.imgPath = path;
  }

  /**
   * Return the internal flag of {@link VKCDocumentType}.
   *
   * @return value of internal
   */
  public Integer getInternal() {
    return internal;
  }

  /**
   * Set the internal flag of {@link VKCDocumentType}.
   *
   * @param internal
   *          value of internal
   */
  public void setInternal(Integer internal) {
    this.internal = internal;
  }

  /**
   * Returns the convertible flag of the current document type (1 if it should be tried to convert).
   * 
   * @return Integer value of {@link #convertible}
   */
  public Integer getConvertible() {
    return convertible;
  }

  /**
   * Returns true if {@link #getConvertible()} is 1.
   * 
   * @see #getConvertible()
   */
  public boolean isConvertible() {
    if (convertible == null) {
      return false;
    } else if (convertible.intValue() == 1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Set the convertible flag of the current document type.
   * 
   * @param convertible
   */
  public void setConvertible(Integer convertible) {
    this.convertible = convertible;
  }

  /**
   * Return some description information about this object.
   * 
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(new StringBuilder("DOCTYPE ext = ").append(extension).toString());
    sb.append(new StringBuilder(", extLabel = ").append(getExtensionLabel()).toString());
    sb.append(new StringBuilder(", id = ").append(docTypeId).toString());
    return sb.toString();
  }

  public String getDescriptionKey() {
    return descriptionKey;
  }

  public String getExtensionKey() {
    return extensionKey;
  }

  public void setDescriptionKey(String descriptionKey) {
    this.descriptionKey = descriptionKey;
  }

  public void setExtensionKey(String extensionKey) {
    this.extensionKey = extensionKey;
  }

  public String getTypeIcon() {
    return "";
  }

  /**
   * Returns 'true' if the current document type could be directly edited in VKC else 'false'.
   * 
   */
  public boolean isEditable() {
    if ((editable != null) && (editable.intValue() == 1)) {
      return true;
    }
    return false;
  }

  /**
   * Set 1 if the current document type could be directly edited in VKC.
   * 
   * @param editable
   */
  public void setEditable(Integer editable) {
    this.editable = editable;
  }

  /**
   * @return Returns a string indicating the Type Icon of this document..
   */
  public String getIconExtension() {
    return iconExtension;
  }

  /**
   * Sets the type icon extension used to request the right image file for this document.
   * 
   * @param imgExtension
   *          The type icon to set.
   */
  public void setIconExtension(String imgExtension) {
    this.iconExtension = imgExtension;
  }

}
