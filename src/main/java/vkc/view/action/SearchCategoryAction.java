/*
 * Shows the category search page and, when the request carries a decodeSearchQuery parameter with
 * any value, first replaces the form's search query with its decoded form.
 */
package vkc.view.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.util.VKCStringUtils;
import vkc.view.form.SearchCategoryForm;

public final class SearchCategoryAction extends Action {

   private ActionForward DEFAULT_FORWARD  = new ActionForward("/templates/${template.name}/common/searchCategory.jsp");


   public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
               throws Exception {

      SearchCategoryForm input = (SearchCategoryForm)actionForm;



        // decode the base64 encoded search query if requested
        if (request.getParameter("decodeSearchQuery") != null) {
            // The decoded text is written back into the same form, so the page reads it from
            // there.
            input.setSearchQuery(VKCStringUtils.base64Decode(input.getSearchQuery()));
        }
      // The same page is returned whether or not the query was decoded.
      return DEFAULT_FORWARD;
   }

}
