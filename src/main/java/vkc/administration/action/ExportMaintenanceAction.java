package vkc.administration.action;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.ExportMaintenanceForm;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCMigrationObjects;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCLanguageSerializer;
import vkc.misc.ArchiveCategory;
import vkc.misc.VKCLogManager;
import vkc.util.VKCStringUtils;
import vkc.view.bean.ResourceInfo;

/**
 * This is a <code>Struts</code> <code>Action</code>. It handles the export
 * dialog of system maintenance.
 * It is associated with the form bean {@link vkc.administration.form.ExportMaintenanceForm}.
 *
 * @see vkc.administration.form.ExportMaintenanceForm
 */
public final class ExportMaintenanceAction extends SystemMaintenanceAction {

  /**
   * Forward returned when the user fails the access check; the message key travels in the
   * "vkcinfo" request attribute.
   */
  private ActionForward INFO_FORWARD = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

  /**
   * Processes the specified HTTP request, and creates the corresponding HTTP
   * response (or forward to another web component that will create it).
   * Return an <code>ActionForward</code> instance describing where and how
   * control should be forwarded.
   * <p>
   * This method is called by the controller servlet of the application.
   *
   * @param mapping the ActionMapping used to select this instance
   * @param f the populated ActionForm
   * @param request the servlet request we are processing
   * @param response the servlet response we are creating
   *
   * @exception ServletException if a servlet exception occurs
   *
   * @return  the action forward
   */
  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm f, HttpServletRequest request, HttpServletResponse response) throws ServletException {
    try {
      ExportMaintenanceForm form = (ExportMaintenanceForm) f;
      VKCUser user = form.getUser();

      // Security check /////////////////////
      if (!user.hasAdminPrivileges() && !user.getManageOwnUsers()) {
        // Only users with admin privileges or the right to manage their own users get past this
        // point.
        request.setAttribute("vkcinfo", "vkc.info.access_denied");
        return INFO_FORWARD;
      }
      // The export runs only when the request carries "action.export"; without it the dialog is
      // just initialized.
      if (request.getParameter("action.export") != null) {
        handleExportAction(form, request);
        form.reset(mapping, request);
      }
      return handleInitializeAction(form, request);
    }
    catch (Exception ex) {
      // Every failure, including a ServletException from the export, leaves this method wrapped in
      // a ServletException.
      throw new ServletException(ex);
    }
  }

  /**
   * Process data.
   * @param form the accompanying form bean
   * @param request the request
   */
  private void handleExportAction(ExportMaintenanceForm form, HttpServletRequest request) throws ServletException {

    File zipFile = null;
    File exportObjects = null;

    try {

      // Must run before the export lists are read into the migration objects below.
      form.setAllExportObjects();


      /*****create the objects xml**************/

      //instantiate the mapping objects of the vkc migration objects
      VKCMigrationObjects objects = new VKCMigrationObjects();
      objects.setMigrationCategories(form.getExportCategories());
      objects.setMigrationDocuments(form.getExportDocuments());
      objects.setMigrationGroups(form.getExportGroups());
      objects.setMigrationCategoryQueries(form.getExportQueries());
      objects.setMigrationUserQueries(form.getExportUserQueries());
      objects.setMigrationUsers(form.getExportUsers());      

      // The pattern starts with a hyphen, so category 7 yields "7_Export_-<timestamp>.xml"; kk
      // counts hours 1 to 24.
      String dateString = new SimpleDateFormat("-yyyy-MM-dd-kk-mm-ss").format(new Date());

      exportObjects = new File(form.getArchiveDirectoryPath(), form.getCategory().getCategoryId()+"_Export_"+dateString+".xml");
      //create the XStream for create the xml objects file
      XStream xstream= new XStream();
      String xml = xstream.toXML(objects);

      // The parent directory must exist before the stream is opened, or FileOutputStream throws
      // FileNotFoundException.
      exportObjects.getParentFile().mkdirs();
      FileOutputStream file = new FileOutputStream(exportObjects);
      // Uses the platform default charset.
      file.write(xml.getBytes());
      /*****end create the objects xml**************/

      VKCCategory cat = form.getCategory();

      // TargetDir exists?
      File targetDirectory = form.getArchiveDirectory();
      if (!targetDirectory.exists()) {
        targetDirectory.mkdirs();
        targetDirectory.mkdir();
      }

      // resources for the user's language
      ResourceInfo resource = new ResourceInfo(form.getResources(), VKCLanguageSerializer.getLanguage(form.getLanguageId()).getLocale());

      // Create the zipFile
      zipFile = new ArchiveCategory().createZipFile(cat, targetDirectory.getAbsolutePath(), null,
                                                    form.getRecursive(), form.getIncludeVersion(), form.isVirtualDocuments(),
                                                    form.getUser(), resource);

      // Get filesize
      form.setFileSize(VKCStringUtils.formatBytes(zipFile.length(), form.getUser().getLanguage().getLanguageId().toString()));

      //Create the ZipOutputFile
      form.setExportFile(new File(form.getArchiveDirectoryPath(), form.getCategory().getCategoryId()+"_Export_"+dateString+".zip"));
      form.setExportFilePath(form.getExportFile().getCanonicalPath());

      ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(form.getExportFile()));

      // One buffer serves both zip entries.
      byte[] readBuffer = new byte[form.BUFFER];
      int bytesIn = 0;
      FileInputStream fis = new FileInputStream(exportObjects);
      ZipEntry anEntry = new ZipEntry(exportObjects.getName());
      zos.putNextEntry(anEntry);
      while ((bytesIn = fis.read(readBuffer)) != -1) {
        zos.write(readBuffer, 0, bytesIn);
      }

      FileInputStream fis2 = new FileInputStream(zipFile);
      // The category archive is stored under the export file's name, not under its own.
      anEntry = new ZipEntry(form.getExportFile().getName());
      zos.putNextEntry(anEntry);
      while ((bytesIn = fis2.read(readBuffer)) != -1) {
        zos.write(readBuffer, 0, bytesIn);
      }

      fis2.close();
      fis.close();
      zos.close();
      // FileOutputStream does not buffer, so the XML was complete on disk when it was read above.
      file.close();

      // Success
      request.setAttribute("succeeded", form.getResources().getMessage(form.getLocale(), "vkc.administration.systemmaintenance.export.succeded"));
    }
    catch (IOException e) {
      // An IOException is only printed; no success message is set, and execute still
      // re-initializes the dialog.
      System.err.println(e);
      e.printStackTrace();
    }
    catch (Exception ex) {
      VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
      throw new ServletException(ex);
    }
    finally {
      // Delete temporary files
      if (exportObjects != null) exportObjects.delete();
      // Only the combined export file survives. The XML and the intermediate archive are removed
      // on success and failure alike.
      if (zipFile != null) zipFile.delete();
    }
  }
}
