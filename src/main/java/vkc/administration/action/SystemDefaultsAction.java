package vkc.administration.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.SystemDefaultsForm;
import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCDocumentViewField;
import vkc.db.entities.VKCLanguage;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCDocumentViewFieldSerializer;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCTabViewSerializer;
import vkc.exception.DBException;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.TabInfo;

public class SystemDefaultsAction extends Action{

  private ActionForward DEFAULT_FORWARD =
    new ActionForward("/templates/${template.name}/administration/systemDefaults.jsp");

   /**
    * Redirect information Page
    */
    private ActionForward INFO_FORWARD =
      new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

  public SystemDefaultsAction() {
    super();
  }

  public ActionForward execute(
    ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response)
    throws ServletException
  {
    try
    {
      SystemDefaultsForm sysDefaultsForm = (SystemDefaultsForm)form;

      VKCUser user = sysDefaultsForm.getUser();
      if(user.hasAdminPrivileges() == false)
      {
        request.setAttribute("vkcinfo", "vkc.info.access_denied");
        return INFO_FORWARD;
      }

      // Save the default document view fields
      if (request.getParameter("action.save.documentview") != null)
      {
        return handleSaveDocumentViewAction(sysDefaultsForm, request);
      }
      else if (request.getParameter("action.new.addcatattribute") != null)
      {
        return handleNewAddCatAttributeAction(sysDefaultsForm, request);
      }
      else if (request.getParameter("action.delete.addcatattribute") != null)
      {
        return handleDeleteAddCatAttributeAction(sysDefaultsForm, request);
      }
      else if (request.getParameter("action.save.addcatattributes") != null)
      {
        return handleSaveAddCatAttributeAction(sysDefaultsForm, request);
      }
      else if (request.getParameter("action.new.adddocattribute") != null)
      {
        return handleNewAddDocAttributeAction(sysDefaultsForm, request);
      }
      else if (request.getParameter("action.delete.adddocattribute") != null)
      {
        return handleDeleteAddDocAttributeAction(sysDefaultsForm, request);
      }
      else if (request.getParameter("action.save.adddocattributes") != null)
      {
        return handleSaveAddDocAttributeAction(sysDefaultsForm, request);
      }
      else if (request.getParameter("action.save.defaultlanguage") != null)
      {
        return handleSaveDefaultLanguageAction(sysDefaultsForm, request);
      }
      else if (request.getParameter("action.save.tabviewsettings") != null)
      {
        return handleSaveTabViewSettingsAction(sysDefaultsForm, request);
      }
      // Initialize the View
      return handleInitializeAction(sysDefaultsForm, request);
    }
    catch(Exception ex)
    {
      throw new ServletException(ex);
    }
  }

  /**
   * Handles the saving of the default language
   *
   * @param SystemDefaultsForm form
   * @param HttpServletRequest request
   *
   * @return ActionForward forward the action to
   */
  private ActionForward handleSaveDefaultLanguageAction(
    SystemDefaultsForm sysDefaultsForm, HttpServletRequest request) throws DBException
  {
    List userLanguages = sysDefaultsForm.getLanguages();
    for(int i = 0; i < userLanguages.size(); i++)
    {
      VKCLanguage userLanguage = (VKCLanguage)userLanguages.get(i);
      if(userLanguage.getLanguageId().equals(sysDefaultsForm.getSelectedId()))
      {
        userLanguage.setDefaultLanguage(new Integer(1));
      }
      else
      {
        userLanguage.setDefaultLanguage(new Integer(0));
      }
    }
    VKCLanguageSerializer.saveLanguage(userLanguages); 
    // display up to date information
    return handleInitializeAction(sysDefaultsForm, request);
  }  
     
  /**
   * Handles the adding of new catalogue attributes
   *
   * @param SystemDefaultsForm form
   * @param HttpServletRequest request
   *
   * @return ActionForward forward the action to
   */
  private ActionForward handleNewAddCatAttributeAction(
          SystemDefaultsForm sysDefaultsForm, HttpServletRequest request) 
  {
    VKCAddAttribute newAddCatAttribute = new VKCAddAttribute();
    //add a virtual (negative) id
    newAddCatAttribute.setAttrId(new Integer(-sysDefaultsForm.getUniqueId().intValue()));
    
    sysDefaultsForm.getAddCatAttributes().add(newAddCatAttribute);
    
    // next new item gets its own unique negative id
    sysDefaultsForm.setUniqueId(new Integer(sysDefaultsForm.getUniqueId().intValue() + 1));    
    
    // directly jump to same position on page      
    ActionForward actfwd = new ActionForward(DEFAULT_FORWARD.getPath() 
                                             + "?anchor=attribute"
                                             + newAddCatAttribute.getAttrId());
    return actfwd;
  }  
       
  /**
   * Handles the deletion of catalogue attributes
   *
   * @param SystemDefaultsForm form
   * @param HttpServletRequest request
   *
   * @return ActionForward forward the action to
   */
  private ActionForward handleDeleteAddCatAttributeAction(
          SystemDefaultsForm sysDefaultsForm, HttpServletRequest request) 
  {
    List selectedIds = new ArrayList(Arrays.asList(sysDefaultsForm.getSelectedIds()));
    HashSet deleteIds = new HashSet(Arrays.asList(sysDefaultsForm.getDeleteIds()));
    List extAttributes = sysDefaultsForm.getAddCatAttributes();    
    
    List resultList = new ArrayList();
    for(int i = 0; i < extAttributes.size(); i++)
    {
      VKCAddAttribute attr = (VKCAddAttribute)extAttributes.get(i);
      if(selectedIds.contains(attr.getAttrId()) == false)
      {        
        // this is not a selected attribute -> keep it in the list
        resultList.add(attr);
      }
      else
      {
        // this is a selected attribute --> add it to the to-be-deleted ids
        deleteIds.add(attr.getAttrId());
      }
    }
    
    // put those deleted to the to-be-deleted list in sysDefaultsForm
    sysDefaultsForm.setAddCatAttributes(resultList);
    sysDefaultsForm.setSelectedIds(new Integer[0]);
    sysDefaultsForm.setDeleteIds(
      (Integer[])deleteIds.toArray(new Integer[0]));
    
    // the deleted attributes are not removed from the database here;
    // this is done when the attributes are saved
    
    // redraw with new forms
    return DEFAULT_FORWARD;
  }     
  
  /**
   * Handles the save of catalogue attributes
   *
   * @param SystemDefaultsForm form
   * @param HttpServletRequest request
   *
   * @return ActionForward forward the action to
   */
  private ActionForward handleSaveAddCatAttributeAction(
          SystemDefaultsForm sysDefaultsForm, HttpServletRequest request) throws DBException
  {
    List nullIds = new ArrayList(Arrays.asList(sysDefaultsForm.getNullIds()));
    List extAttributes = sysDefaultsForm.getAddCatAttributes();    
    
    for(int i = 0; i < extAttributes.size(); i++)
    {
      VKCAddAttribute attr = (VKCAddAttribute)extAttributes.get(i);
      if(nullIds.contains(attr.getAttrId()) == true)
      {
        // this attribute is checked -> clear the allow-null flag
        attr.setAllowNull(null);
      }
      else
      {
        // this attribute is unchecked -> set the allow-null flag
        attr.setAllowNull(new Integer(1));
      }
      
      //remove critical characters from bean
      attr.setName(VKCStringUtils.filterUnicodeChars(attr.getName()));
      attr.setDescription(VKCStringUtils.filterUnicodeChars(attr.getDescription()));
      attr.setDefaultValue(VKCStringUtils.filterUnicodeChars(attr.getDefaultValue()));      
    }    
    
    // all changes, including deletions, are saved at once
    VKCAddAttributeSerializer.deleteAddCatAttribute(
      sysDefaultsForm.getDeleteIds());
    
    VKCAddAttributeSerializer.saveAddCatAttribute(extAttributes);
    
    sysDefaultsForm.setDeleteIds(new Integer[0]);
    // redraw with new forms
    return DEFAULT_FORWARD;
  }    
  
  /**
   * Handles the adding of new document attributes
   *
   * @param SystemDefaultsForm form
   * @param HttpServletRequest request
   *
   * @return ActionForward forward the action to
   */
  private ActionForward handleNewAddDocAttributeAction(
          SystemDefaultsForm sysDefaultsForm, HttpServletRequest request) 
  { 
      
    VKCAddAttribute newAddDocAttribute = new VKCAddAttribute();
    //add a virtual (negative) id
    newAddDocAttribute.setAttrId(new Integer(-sysDefaultsForm.getUniqueId().intValue()));
    
    sysDefaultsForm.getAddDocAttributes().add(newAddDocAttribute);
    
    // next new item gets its own unique negative id
    sysDefaultsForm.setUniqueId(new Integer(sysDefaultsForm.getUniqueId().intValue() + 1));    
    
    // directly jump to same position on page      
    ActionForward actfwd = new ActionForward(DEFAULT_FORWARD.getPath() 
                                           + "?anchor=attribute"
                                           + newAddDocAttribute.getAttrId());
    return actfwd; 
  }  
   
  /**
   * Handles the deletion of document attributes
   *
   * @param SystemDefaultsForm form
   * @param HttpServletRequest request
   *
   * @return ActionForward forward the action to
   */
  private ActionForward handleDeleteAddDocAttributeAction(
          SystemDefaultsForm sysDefaultsForm, HttpServletRequest request) 
  {
    List selectedIds = new ArrayList(Arrays.asList(sysDefaultsForm.getSelectedIds()));
    HashSet deleteIds = new HashSet(Arrays.asList(sysDefaultsForm.getDeleteIds()));
    List extAttributes = sysDefaultsForm.getAddDocAttributes();    
    
    List resultList = new ArrayList();
    for(int i = 0; i < extAttributes.size(); i++)
    {
      VKCAddAttribute attr = (VKCAddAttribute)extAttributes.get(i);
      if(selectedIds.contains(attr.getAttrId()) == false)
      {        
        // this is not a selected attribute -> keep it in the list
        resultList.add(attr);
      }
      else
      {
        // this is a selected attribute --> add it to the to-be-deleted ids
        deleteIds.add(attr.getAttrId());
      }
    }
    
    // put those deleted to the to-be-deleted list in sysDefaultsForm
    sysDefaultsForm.setAddDocAttributes(resultList);
    sysDefaultsForm.setSelectedIds(new Integer[0]);
    sysDefaultsForm.setDeleteIds(
      (Integer[])deleteIds.toArray(new Integer[0]));
    
    // the deleted attributes are not removed from the database here;
    // this is done when the attributes are saved
    
    // redraw with new forms
    return DEFAULT_FORWARD;
  }      
  
  /**
   * Handles the save of document attributes
   *
   * @param SystemDefaultsForm form
   * @param HttpServletRequest request
   *
   * @return ActionForward forward the action to
   */
  private ActionForward handleSaveAddDocAttributeAction(
          SystemDefaultsForm sysDefaultsForm, HttpServletRequest request) throws DBException
  {
    List nullIds = new ArrayList(Arrays.asList(sysDefaultsForm.getNullIds()));
    List extAttributes = sysDefaultsForm.getAddDocAttributes();    
    
    for(int i = 0; i < extAttributes.size(); i++)
    {
      VKCAddAttribute attr = (VKCAddAttribute)extAttributes.get(i);
      if(nullIds.contains(attr.getAttrId()) == true)
      {
        // this attribute is checked -> clear the allow-null flag
        attr.setAllowNull(null);
      }
      else
      {
        // this attribute is unchecked -> set the allow-null flag
        attr.setAllowNull(new Integer(1));
      }
      
      //remove critical characters from bean
      attr.setName(VKCStringUtils.filterUnicodeChars(attr.getName()));
      attr.setDescription(VKCStringUtils.filterUnicodeChars(attr.getDescription()));
      attr.setDefaultValue(VKCStringUtils.filterUnicodeChars(attr.getDefaultValue()));      
    }    
    
    // all changes, including deletions, are saved at once
    VKCAddAttributeSerializer.deleteAddDocAttribute(
      sysDefaultsForm.getDeleteIds());
    
    VKCAddAttributeSerializer.saveAddDocAttribute(extAttributes);
    
    sysDefaultsForm.setDeleteIds(new Integer[0]);
    // redraw with new forms
    return DEFAULT_FORWARD;
  } 
  
  private ActionForward handleInitializeAction(
    SystemDefaultsForm sysDefaultsForm, HttpServletRequest request) throws DBException
  {
    if(request.getParameter("selectedContext") == null)
    {
      sysDefaultsForm.setSelectedContext("DOCUMENTVIEWFIELDS");
    }
    
    if(sysDefaultsForm.getSelectedContext().equals("DEFAULTLANGUAGES"))
    {
      List userLanguages = sysDefaultsForm.getLanguages();
      for(int i = 0; i < userLanguages.size(); i++)
      {
        VKCLanguage userLanguage = (VKCLanguage)userLanguages.get(i);
        if(userLanguage.isDefaultLanguage())
        {
          sysDefaultsForm.setSelectedId(userLanguage.getLanguageId());
          break;
        }
      }      
    }
    else if(sysDefaultsForm.getSelectedContext().equals("DOCUMENTVIEWFIELDS"))
    {
      List defaultIds = new ArrayList();
      Iterator iterDVF = VKCDocumentViewFieldSerializer.getAllDocumentViewFields().values().iterator();
      sysDefaultsForm.setSelectedIds(new Integer[0]);
      while(iterDVF.hasNext())
      {
        VKCDocumentViewField dvf = (VKCDocumentViewField)iterDVF.next();
        if (dvf.isDefaulField())
        {
          defaultIds.add(dvf.getFieldId());
        }
      }
      sysDefaultsForm.setDeleteIds(new Integer[0]);
      sysDefaultsForm.setSelectedIds((Integer[])defaultIds.toArray(new Integer[0]));
    }
    else if(sysDefaultsForm.getSelectedContext().equals("ADDCATATTRIBUTES"))
    {
      List nullIds = new ArrayList();
      sysDefaultsForm.setAddCatAttributes(new ArrayList(
        VKCAddAttributeSerializer.getAllAddCatAttributes()));
      for(int i = 0; i < sysDefaultsForm.getAddCatAttributes().size(); i++)
      {
        VKCAddAttribute attr = (VKCAddAttribute)
          sysDefaultsForm.getAddCatAttributes().get(i);
        if (attr.getAllowNull() == null || attr.getAllowNull().intValue() == 0)
        {
          nullIds.add(attr.getAttrId());
        }
      }
      sysDefaultsForm.setDeleteIds(new Integer[0]);
      sysDefaultsForm.setSelectedIds(new Integer[0]);
      sysDefaultsForm.setNullIds((Integer[])nullIds.toArray(new Integer[0]));
    }  
    else if(sysDefaultsForm.getSelectedContext().equals("ADDDOCATTRIBUTES"))
    {
      List nullIds = new ArrayList();
      sysDefaultsForm.setAddDocAttributes(new ArrayList(
        VKCAddAttributeSerializer.getAllAddDocAttributes()));
      for(int i = 0; i < sysDefaultsForm.getAddDocAttributes().size(); i++)
      {
        VKCAddAttribute attr = (VKCAddAttribute)
          sysDefaultsForm.getAddDocAttributes().get(i);
        if (attr.getAllowNull() == null || attr.getAllowNull().intValue() == 0)
        {
          nullIds.add(attr.getAttrId());
        }
      }
      sysDefaultsForm.setDeleteIds(new Integer[0]);
      sysDefaultsForm.setSelectedIds(new Integer[0]);
      sysDefaultsForm.setNullIds((Integer[])nullIds.toArray(new Integer[0]));
    }
    else if (sysDefaultsForm.getSelectedContext().equals("TABVIEWSETTINGS"))
    {
      List setIds = new ArrayList();
      TabInfo tabInfo = sysDefaultsForm.getTabView(
          sysDefaultsForm.getSelectedTabViewId().toString());
      if (tabInfo != null)
      {
        sysDefaultsForm.setSelectedId(tabInfo.getViewTypeId());
        if (tabInfo.isEnabled())
        {
          setIds.add(tabInfo.getTabId());
        }
        sysDefaultsForm.setSelectedIds((Integer[])setIds.toArray(new Integer[0]));
      }
    }

    return DEFAULT_FORWARD;
  }
  
  private ActionForward handleSaveDocumentViewAction(
    SystemDefaultsForm sysDefaultsForm, HttpServletRequest request) throws DBException
  {

    List selectedDocs = new ArrayList(Arrays.asList(sysDefaultsForm.getSelectedIds()));
    Iterator iterDVF = VKCDocumentViewFieldSerializer.getAllDocumentViewFields().values().iterator();
    while(iterDVF.hasNext())
    {
      VKCDocumentViewField dvf = (VKCDocumentViewField)iterDVF.next();
      if(selectedDocs.contains(dvf.getFieldId()) == true)
      {
        dvf.setDefaulField(true);
      }
      else
      {
        dvf.setDefaulField(false);
      }
      VKCDocumentViewFieldSerializer.saveDocumentViewField(dvf);
    }
    //display currently saved information
    return handleInitializeAction(sysDefaultsForm, request);   
  }
  
  private ActionForward handleSaveTabViewSettingsAction(
      SystemDefaultsForm sysDefaultsForm, HttpServletRequest request) throws DBException
  {
    // get all selected tabs where boolean enabled has to be true
    List selectedTabs = new ArrayList(Arrays.asList(sysDefaultsForm.getSelectedIds()));
    
    // permanent tab views are not saved; their settings are shown instead
    TabInfo permanentTabInfo = WebShare.getPermanentTabView(
        sysDefaultsForm.getSelectedTabViewId());
    if (permanentTabInfo == null)
    {
      // get the info object of the selected tab view
      TabInfo tabInfo = sysDefaultsForm.getTabView(
          sysDefaultsForm.getSelectedTabViewId().toString());
      // set chosen viewId
      tabInfo.setViewTypeId(sysDefaultsForm.getSelectedId());
      // activate the object depending on what tabs are selected
      if(!selectedTabs.isEmpty())
      {
        for (int i = 0; i < selectedTabs.size(); i++)
        {
          Integer tabId = (Integer)selectedTabs.get(i);
          if (tabInfo.getTabId().equals(tabId))
          {
            tabInfo.setEnabled(true);
            break;
          }
        }
      }
      else
      {
        //if everything is unchecked, there's no need to check the loop
        tabInfo.setEnabled(false);
      }
      // save the tab view
      VKCTabViewSerializer.saveTabView(tabInfo);
    }
    else
    {
      sysDefaultsForm.setSelectedId(permanentTabInfo.getViewTypeId());
      if(permanentTabInfo.isEnabled())
      {
        // special case for these objects: should be checked.
        selectedTabs.add(permanentTabInfo.getTabId());
      }
      else
      {
        selectedTabs.remove(permanentTabInfo.getTabId());
      }
      sysDefaultsForm.setSelectedIds((Integer[])selectedTabs.toArray(new Integer[0]));
    }
    
    // display up to date information
    return DEFAULT_FORWARD;
  } 
    

}
