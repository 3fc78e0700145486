/*
 * Drives the two-step dialog that archives a category. A request with no action parameter fills in
 * default options and shows the start page. A request carrying action.create builds a ZIP of the
 * category in the form's archive directory and shows the result page with the file and its size.
 * Back and cancel both redirect to the category view. Before any of these it checks the feature
 * switch and that the user is an admin and not a guest, and it logs every failure and rethrows it
 * as ServletException.
 */
package vkc.view.action;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCategory;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.misc.ArchiveCategory;
import vkc.misc.VKCLogManager;
import vkc.util.VKCStringUtils;
import vkc.view.bean.ResourceInfo;
import vkc.view.form.ArchiveCategoryForm;

public class ArchiveCategoryAction extends Action
{
    private ActionForward DEFAULT_FORWARD_END = new ActionForward
    ("/templates/${template.name}/common/ArchiveCategoryTemplate.jsp");
    
    private ActionForward DEFAULT_FORWARD_START = new ActionForward
    ("/templates/${template.name}/common/ArchiveCategoryInfoTemplate.jsp");
    
    private ActionForward INFO_FORWARD = 
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");
    
    
    public ActionForward execute
    (ActionMapping mapping, 
            ActionForm actionForm, 
            HttpServletRequest request, 
            HttpServletResponse response) throws ServletException
            {        
        try
        {                        
            ArchiveCategoryForm form = (ArchiveCategoryForm) actionForm;   
            // A value of 0, which is also the default passed here, turns archiving off.
            if(VKCSysParameterSerializer.retrieveIntValue
                    ("ARCHIVECATEGORY", "EnableArchiveCategory", 0) == 0)
            {
                request.setAttribute("vkcinfo", "vkc.info.action_not_allowed");
                return INFO_FORWARD;
            }
            // Both conditions must hold: the user needs admin privileges and must also not be the
            // guest user.
            if (! form.getUser().hasAdminPrivileges() || form.getUser().isGuestUser())
            {
                request.setAttribute("vkcinfo", "vkc.info.access_denied");
                return INFO_FORWARD;
            }
            // The parameters are tested in this order, so a request carrying several of them is
            // handled as create.
            if (request.getParameter("action.create") != null)
            {
                return handleCreateArchiveAction(form, request);
            }

            if (request.getParameter("action.back") != null)
            {
                // The true flag makes this a client redirect, so the browser URL shows the
                // category view.
                return new ActionForward
                ("/showCategory.do?categoryId=" + form.getCategoryId(), true);
            }

            if (request.getParameter("action.cancel") != null)
            {
                return new ActionForward
                ("/showCategory.do?categoryId=" + form.getCategoryId(), true);
            }
            return handleInitializeAction(form, request);
        }
        catch (Exception e)
        {
            VKCLogManager.errorLog(this, "", e.getMessage(), e);
            throw new ServletException(e);
        }
            }            
    private ActionForward handleInitializeAction
    (ArchiveCategoryForm form, HttpServletRequest request)
    {
        // Defaults for a fresh dialog: include versions and recurse into subcategories.
        form.setIncludeVersion(true);        
        form.setRecursive(true);
        return DEFAULT_FORWARD_START;
    }
    private ActionForward handleCreateArchiveAction
    (ArchiveCategoryForm form, HttpServletRequest request) throws ServletException
    {
        try 
        {
            VKCCategory cat = form.getCategory();
            File targetDirectory = form.getArchiveDirectory();
            // The archive directory is created along with any missing parent directories before
            // the ZIP is written into it.
            if(!targetDirectory.exists())
            {
                targetDirectory.mkdirs();
                targetDirectory.mkdir();
            }
            ResourceInfo resource = new ResourceInfo(form.getResources(), 
                    VKCLanguageSerializer.getLanguage
                    (form.getLanguageId()).getLocale());
            // The null argument is passed through as given. The recursive, version and
            // virtual-document flags come straight from the form.
            File zipFile = new ArchiveCategory().createZipFile(cat, 
                    targetDirectory.getAbsolutePath(), null, form.getRecursive(), 
                    form.getIncludeVersion(), form.isVirtualDocuments(), form.getUser(), resource);
            form.setArchiveFile(zipFile);
            // The byte count is formatted with the user's own language id, not with the form's
            // languageId that chose the resource locale above.
            form.setFileSize(VKCStringUtils.formatBytes(zipFile.length(), 
                    form.getUser().getLanguage().getLanguageId().toString()));
            return DEFAULT_FORWARD_END;
        }
        catch (Exception ex)
        {
            VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
            throw new ServletException(ex);
        }
    }    
}
