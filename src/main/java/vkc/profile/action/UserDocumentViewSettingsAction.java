/*
 * Struts action behind a user's document view settings page, where DocumentViewSettings holds one
 * boolean flag per document field. execute refuses guests, then handles back, save or change of
 * view type in that order, and otherwise just shows the page. Three view types are handled. The
 * full and default presets come from DocumentViewSettings, while the user type uses settings read
 * or written through VKCDocumentViewFieldSerializer. Saving always writes the resulting settings
 * for the current user, whichever type was picked.
 */
package vkc.profile.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCDocumentViewFieldSerializer;
import vkc.exception.DBException;
import vkc.profile.form.UserDocumentViewSettingsForm;
import vkc.view.bean.DocumentViewSettings;

/**
 * User Document View Settings Action.
 */
public final class UserDocumentViewSettingsAction extends Action
{

  /**
   * Settings page that every handler except back returns to.
   */
  private ActionForward DEFAULT_FORWARD = new ActionForward( "/templates/${template.name}/userProfile/userDocumentViewSettings.jsp" );
  /**
   * Info page for refused guests, with the message key in the vkcinfo attribute.
   */
  private ActionForward INFO_FORWARD    = new ActionForward( "/templates/${template.name}/common/InfoPage.jsp" );
  
  
  /**
   * Default Constructor.
   */
  public UserDocumentViewSettingsAction()
  {
    super();
  }
  
  
  /**
   * synchronized makes requests on the same action instance run one at a time, including the
   * database calls in the handlers. Exceptions are not caught here and reach Struts directly.
   */
  public synchronized ActionForward execute( ActionMapping mapping, ActionForm actionForm, HttpServletRequest req, HttpServletResponse response ) throws Exception
  {
    UserDocumentViewSettingsForm form = (UserDocumentViewSettingsForm)actionForm;
    
    // check access rights vs guest
    if( form.getUser().isGuestUser() )
    {
      req.setAttribute("vkcinfo", "vkc.info.access_denied");
      return INFO_FORWARD;
    }
    
    if( req.getParameter("action.back") != null )
    {
      // Leaves the settings page without saving; a new forward to the profile action with
      // initialize=true is built for each request.
      return new ActionForward("/userProfile.do?initialize=true");
    }
    else if( req.getParameter("action.save") != null )
    {
      return handleSaveDocumentViewSettingsAction( form, req );
    }
    else if ( req.getParameter("action.change.documentviewtype") != null )
    {
      return handleChangeDocumentViewTypeAction( form, req );
    }    
    else
    {
      return handleInitializeAction( form, req );
    }
  }


  /**
   * Replaces the form's fields with the settings of the newly picked type and saves nothing. The
   * type flags are tested in the order full, default, user. If none is set, the freshly
   * constructed DocumentViewSettings goes to the form unchanged.
   */
  private ActionForward handleChangeDocumentViewTypeAction( UserDocumentViewSettingsForm form, HttpServletRequest req ) throws DBException
  {
    // get settings
    DocumentViewSettings settings = new DocumentViewSettings();
    
    // get settings
    if( form.isFullViewType() )
    {
      // The preset comes from an instance method on the new object, which is then replaced by the
      // returned settings.
      settings = settings.getFullviewDocumentViewSettings();
    }
    else if( form.isDefaultViewType() )
    {
      settings = settings.getDefaultviewDocumentViewSettings();
    }
    else if( form.isUserViewType() )
    {
      // The user type reloads the stored settings from the database, discarding unsaved edits in
      // the form.
      settings = VKCDocumentViewFieldSerializer.retrieveDocumentViewSettings( form.getUser().getUserId() );
    }
    
    // populate form
    form.setFields( settings );
    
    // show page
    return DEFAULT_FORWARD;
  }


  /**
   * Starts from the settings object held by the form and always ends by saving it through
   * VKCDocumentViewFieldSerializer under the current user id. For the full and default types the
   * preset replaces the form values, so saving with either type stores that preset as the user's
   * settings. If no type flag is set, the form's settings object is saved as it stands.
   */
  private ActionForward handleSaveDocumentViewSettingsAction( UserDocumentViewSettingsForm form, HttpServletRequest req ) throws DBException
  {
    DocumentViewSettings settings = form.getSettings();
    
    // get settings
    if( form.isFullViewType() )
    {
      // All twenty flags are copied from the preset into the form, so the redisplayed page shows
      // the values being saved.
      settings = settings.getFullviewDocumentViewSettings();

      // populate form
      form.setFileName      (  settings.isFileName() );
      form.setFileFormat    (  settings.isFileFormat() );
      form.setFileSize      (  settings.isFileSize() );
      form.setClassType     (  settings.isClassType() );
      form.setStatusType    (  settings.isStatusType() );
      form.setVersionNo     (  settings.isVersionNo() );
      form.setVersionLabel  (  settings.isVersionLabel() );
      form.setVersionDescr (  settings.isVersionDescr() );
      form.setExpires       (  settings.isExpires() );
      form.setPublished     (  settings.isPublished() );
      form.setAuthor        (  settings.isAuthor() );
      form.setCreationDate (  settings.isCreationDate() );
      form.setPublisher      (  settings.isPublisher() );
      form.setAccessCount   (  settings.isAccessCount() );
      form.setLastAccessed  (  settings.isLastAccessed() );
      form.setKeywords          (  settings.isKeywords() );
      form.setDescription      (  settings.isDescription() );
      form.setAdditionalFormats  ( settings.isAdditionalFormats() );
      form.setDynaAttributes (  settings.isDynaAttributes() );
      form.setAddAttributes  (  settings.isAddAttributes() );      
    }
    else if( form.isDefaultViewType() )
    {
      // Same twenty-flag copy as the full type, using the default preset.
      settings = settings.getDefaultviewDocumentViewSettings();

      // populate form
      form.setFileName      (  settings.isFileName() );
      form.setFileFormat    (  settings.isFileFormat() );
      form.setFileSize      (  settings.isFileSize() );
      form.setClassType     (  settings.isClassType() );
      form.setStatusType    (  settings.isStatusType() );
      form.setVersionNo     (  settings.isVersionNo() );
      form.setVersionLabel  (  settings.isVersionLabel() );
      form.setVersionDescr  (  settings.isVersionDescr() );
      form.setExpires       (  settings.isExpires() );
      form.setPublished     (  settings.isPublished() );
      form.setAuthor        (  settings.isAuthor() );
      form.setCreationDate  (  settings.isCreationDate() );
      form.setPublisher     (  settings.isPublisher() );
      form.setAccessCount   (  settings.isAccessCount() );
      form.setLastAccessed  (  settings.isLastAccessed() );
      form.setKeywords      (  settings.isKeywords() );
      form.setDescription   (  settings.isDescription() );
      form.setAdditionalFormats  ( settings.isAdditionalFormats() );
      form.setDynaAttributes  (  settings.isDynaAttributes() );
      form.setAddAttributes  (  settings.isAddAttributes() );      
    }
    else if( form.isUserViewType() )
    {
      // update settings
      settings.setFileName      (  form.isFileName() );
      // The user type copies the form's twenty flags into the form's own settings object, the
      // reverse direction of the preset branches. The field list must stay in step with the two
      // blocks above.
      settings.setFileFormat    (  form.isFileFormat() );
      settings.setFileSize      (  form.isFileSize() );
      settings.setClassType     (  form.isClassType() );
      settings.setStatusType    (  form.isStatusType() );
      settings.setVersionNo     (  form.isVersionNo() );
      settings.setVersionLabel  (  form.isVersionLabel() );
      settings.setVersionDescr  (  form.isVersionDescr() );
      settings.setExpires       (  form.isExpires() );
      settings.setPublished     (  form.isPublished() );
      settings.setAuthor        (  form.isAuthor() );
      settings.setCreationDate  (  form.isCreationDate() );
      settings.setPublisher     (  form.isPublisher() );
      settings.setAccessCount   (  form.isAccessCount() );
      settings.setLastAccessed  (  form.isLastAccessed() );
      settings.setKeywords      (  form.isKeywords() );
      settings.setDescription   (  form.isDescription() );
      settings.setAdditionalFormats  (  form.isAdditionalFormats() );
      settings.setDynaAttributes  (  form.isDynaAttributes() );
      settings.setAddAttributes  (  form.isAddAttributes() );
    }
    
    // save settings
    VKCDocumentViewFieldSerializer.saveDocumentViewSettings( settings, form.getUser().getUserId() );
    
    // show page
    return DEFAULT_FORWARD;
  }


  /**
   * Plain page display: nothing is loaded, and the form's current values are shown as they are.
   */
  private ActionForward handleInitializeAction( UserDocumentViewSettingsForm form, HttpServletRequest req )
  {
    // show page
    return DEFAULT_FORWARD;
  }
}
