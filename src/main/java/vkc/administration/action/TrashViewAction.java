/*
 * Serves the administrator's trash view. execute sends requests that carry an "action.trash"
 * parameter to the trash-operation handler and all other requests to an initializer that only
 * checks access. Both handlers require the form's user to have admin privileges. The trash handler
 * either permanently deletes the selected categories and documents, or runs a ClipBoard operation
 * on them and stores the clipboard in the session. Any exception is logged and rethrown as a
 * ServletException.
 */
package vkc.administration.action;

import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.TrashViewForm;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.misc.VKCLogManager;
import vkc.util.ArrayUtils;
import vkc.util.CategoryUtils;
import vkc.view.ClipBoard;
import vkc.view.WebShare;

public final class TrashViewAction extends Action {

    /**
     * The false flag makes this a forward, not a redirect; it is shared by every non-redirect
     * outcome of both handlers.
     */
    private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/administration/trashView.jsp", false);

    public ActionForward execute(ActionMapping mapping, ActionForm f,
                                                HttpServletRequest request,
                                                HttpServletResponse response)
                                                throws ServletException {

        try {

            TrashViewForm form = (TrashViewForm) f;

            // Only the parameter's presence is checked; the operation itself comes from the form's
            // trashAction value.
            if (request.getParameter("action.trash") != null) {
                return handleTrashAction(form, request);
            }
            else {
              return handleInitializeAction(form, request);
            }


        } catch(Exception ex) {
            // something went terribly wrong
            VKCLogManager.errorLog(this,"1",
              "Exception while retrieving category!", ex);
            // This also covers a ClassCastException when the supplied form is not a TrashViewForm.
            throw new ServletException(ex);
        }
    }

    private ActionForward handleTrashAction(TrashViewForm form, HttpServletRequest request) throws Exception {

      // check admin privileges
      if (!form.getUser().hasAdminPrivileges()) {
        request.setAttribute("vkcinfo", "vkc.info.access_denied");
        // This constructor does not redirect, so the vkcinfo request attribute set above is still
        // visible on the category page.
        return new ActionForward("/showCategory.do?categoryId=1");
      }

      // The selected IDs become Integer sets, so a duplicated ID collapses to one entry.
      Set catIdsSet = ArrayUtils.toIntegerSet(form.getSelectedCategoryIds());
      Set docIdsSet = ArrayUtils.toIntegerSet(form.getSelectedDocumentIds());

      if (form.getTrashAction().equals("deleteDefinitely")) {
        WebShare.database.delete(form.getCategoryId(),catIdsSet,docIdsSet,form.getUser());
        form.setTrashAction("noaction");
        // After deletion the browser is redirected back to the trash listing of the same category.
        return new ActionForward("/showTrash.do?categoryId=" + form.getCategoryId(),true);
      }
      else if (form.getTrashAction().equals("move2Clipboard")) {

          ClipBoard clipBoard = new ClipBoard();
          clipBoard.setCategoryIds(catIdsSet);
          clipBoard.setDocumentIds(docIdsSet);
          clipBoard.setSourceCategoryId(form.getCategoryId());
          clipBoard.setUser(form.getUser());
          clipBoard.setCategoryFlag(VKCCategory.FLAG_DELETED);
          clipBoard.setDocumentFlag(VKCDocument.FLAG_DELETED);
          clipBoard.setOperation(3);

          // The clipboard is stored in the session only when execute() reports success; otherwise
          // a cut error is queued instead.
          if (clipBoard.execute()) {
              HttpSession session = request.getSession();
              session.setAttribute("clipboard", clipBoard);
          }
          else {
              ActionErrors errors = new ActionErrors();
              errors.add("cutfailed", new ActionError("error.cut.selection"));
              // The saved errors reach the trash JSP through DEFAULT_FORWARD below.
              saveErrors(request, errors);
          }

          form.setTrashAction("noaction");
          return DEFAULT_FORWARD;
      }
      else if (form.getTrashAction().equals("noaction")) {
        return DEFAULT_FORWARD;
      }
      else {
        // Unrecognised action values are treated like "noaction", but the form value is reset.
        form.setTrashAction("noaction");
        return DEFAULT_FORWARD;
      }
    }

    private ActionForward handleInitializeAction(TrashViewForm form, HttpServletRequest request) throws Exception {

        // check admin privileges
        if (!form.getUser().hasAdminPrivileges()) {
          // Unlike the trash path, this redirects without setting an info message.
          return new ActionForward("/showCategory.do?categoryId=1",true);
        }

        // make sure that the given category is in trash
        if (!CategoryUtils.isInTrash(form.getCategoryId())) {
          // Only a category that is in the trash may be shown here; any other category redirects
          // to category 1.
          return new ActionForward("/showCategory.do?categoryId=1",true);
        }

        return DEFAULT_FORWARD;

    }

}
