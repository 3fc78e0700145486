package vkc.view.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.view.WebShare;

/**
 * Form that holds data from a lone-standing HTTP GET
 * or POST.
 */

public final class DisplayUrlForm extends BasicActionForm {

  public static final String CATEGORY_LINK = "categoryLink";
  public static final String DOCUMENT_LINK = "documentLink";

  private Integer objectId = null;

  private String linkType = null;

  /**
   * The category objects on which this form data are based upon.
   */
  private VKCCategory category = null;

  /**
   * The document object on which this form data are based upon.
   */
  private VKCDocument document = null;

  /**
   * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
   */
  @Override
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    super.reset(mapping, request);
    // Only the cached entities are dropped. objectId and linkType keep their values, so a reused
    // form looks the entity up again from whatever id is set next.
    category = null;
    document = null;
  }

  /**
   * @return Returns the linkType.
   */
  public String getLinkType() {
    return linkType;
  }
  
  /**
   * @param linkType The linkType to set.
   */
  public void setLinkType(String linkType) {
    this.linkType = linkType;
  }

  /**
   * @return Returns the objectId.
   */
  public Integer getObjectId() {
    return objectId;
  }

  /**
   * @param objectId The objectId to set.
   */
  public void setObjectId(Integer objectId) {
    this.objectId = objectId;
  }

  /**
   * @return Returns true if this form refers to a category
   * link, false otherwise.
   */
  public boolean isCategoryLink() {
    // The constant is the receiver, so a null linkType yields false instead of throwing.
    return CATEGORY_LINK.equals(getLinkType());
  }

  /**
   * @return Returns true if this form refers to a document
   * link, false otherwise.
   */
  public boolean isDocumentLink() {
    return DOCUMENT_LINK.equals(getLinkType());
  }
  
  /**
   * @return Returns the category.
   * @throws DBException
   */
  public VKCCategory getCategory() throws DBException {
    // Loaded once from objectId and cached until reset(). A null result is not cached, so a
    // missing category is queried again on every call, and each URL getter below calls this twice.
    if (category == null) {
      category = VKCCategorySerializer.retrieveCategory(getObjectId());
    }
    return category;
  }

  /**
   * @return Returns the document.
   * @throws DBException
   */
  public VKCDocument getDocument() throws DBException {
    // Same lazy cache as getCategory(), keyed by the same objectId. Nothing here checks linkType,
    // so both getters may be called for one id.
    if (document == null) {
      document = VKCDocumentSerializer.retrieveDocument(getObjectId());
    }
    return document;
  }

  /**
   * @return The root URL, followed by the context path and the
   * category's system link, or an empty string if there is no category.
   * @throws DBException
   */
  public String getCategoryUrl() throws DBException {
    if (getCategory() != null) {
    	  return new StringBuilder(String.valueOf(WebShare.getRootURL())).append(WebShare.getContextPath()).append(getCategory().getCategorySysLink()).toString();
    }
    return "";
  }

  /**
   * @return The root URL, followed by the context path and the
   * document's system link, or an empty string if there is no document.
   * @throws DBException
   */
  public String getDocumentUrl() throws DBException {
    if (getDocument() != null) {
        return new StringBuilder(String.valueOf(WebShare.getRootURL())).append(WebShare.getContextPath()).append(getDocument().getDocumentSysLink()).toString();      
    }
    return "";
  }

  /**
   * @return The root URL, followed by the context path and the
   * document's open system link, or an empty string if there is no document.
   * @throws DBException
   */
  public String getDocumentOpenUrl() throws DBException {
    if (getDocument() != null) {
        return new StringBuilder(String.valueOf(WebShare.getRootURL())).append(WebShare.getContextPath()).append(getDocument().getDocumentOpenSysLink()).toString();      
    }
    return "";
  }

  
  /**
   * @return Same as getCategoryUrl(), with
   * "&loginType=guestUserType" appended.
   * @throws DBException
   */
  public String getCategoryGuestUrl() throws DBException {
    if (getCategory() != null) {
        // The guest parameter is joined with '&', not '?', so it is appended as an additional
        // parameter after the system link's own query.
        return new StringBuilder(String.valueOf(WebShare.getRootURL())).append(WebShare.getContextPath()).append(getCategory().getCategorySysLink()).append(
                "&loginType=").append("guestUserType").toString();
    }
    return "";
  }

  /**
   * @return Same as getDocumentUrl(), with
   * "&loginType=guestUserType" appended.
   * @throws DBException
   */
  public String getDocumentGuestUrl() throws DBException {
    if (getDocument() != null) {
        return new StringBuilder(String.valueOf(WebShare.getRootURL())).append(WebShare.getContextPath()).append(getDocument().getDocumentSysLink()).append(
                "&loginType=").append("guestUserType").toString();
    }
    return "";
  }

  /**
   * @return Same as getDocumentOpenUrl(), with
   * "&loginType=guestUserType" appended.
   * @throws DBException
   */
  public String getDocumentOpenGuestUrl() throws DBException {
    if (getDocument() != null) {
        return new StringBuilder(String.valueOf(WebShare.getRootURL())).append(WebShare.getContextPath()).append(getDocument().
                getDocumentOpenSysLink()).append("&loginType=").append(
                "guestUserType").toString();
    }
    return "";
  }
}
