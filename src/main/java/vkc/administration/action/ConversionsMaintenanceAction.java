/*
 * Handles the admin buttons on the conversion-maintenance page. execute first checks admin
 * privileges, then looks for one of four submit parameters and runs the matching ConversionStatus
 * operation. After that it resets the form and always hands over to the inherited initialize
 * handler to build the page. Each operation reports back either through the request attribute
 * "succeeded", holding a localized message, or through saved ActionErrors when nothing was
 * selected or nothing was affected. Every exception, including DBException from the database
 * calls, is wrapped in a ServletException.
 */
package vkc.administration.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.administration.form.ConversionsMaintenanceForm;
import vkc.db.common.ConversionStatus;
import vkc.db.entities.VKCUser;
import vkc.exception.DBException;

/**
 * Action verwaltet Konvertierungen und deren Status.
 */
public class ConversionsMaintenanceAction extends SystemMaintenanceAction {

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
			ConversionsMaintenanceForm form = (ConversionsMaintenanceForm)actionForm;
			
			VKCUser user = form.getUser();
			// Users without admin privileges get the info page with the access-denied key, and no
			// button parameter is looked at.
			if (!user.hasAdminPrivileges()) {
				request.setAttribute("vkcinfo", "vkc.info.access_denied");
				return getInfoForward();
			}
			
			// Only the first matching parameter in this order is handled. A request carrying none
			// of them just rebuilds the page.
			if (request.getParameter("action.trigger_reconversion") != null) {
				triggerConversionsForDoctypeAction(form, request);
				// The reset runs after the action has read the selection, so an action must take
				// all the form values it needs before returning.
				form.reset(mapping, request);
			} else if (request.getParameter("action.trigger_notconverted") != null) {
				executeTriggerConversionsForNotYetConvertedAction(form, request);
				form.reset(mapping, request);
			} else if (request.getParameter("action.delete_status") != null) {
	        	executeDeleteStatusAction(form, request);
				form.reset(mapping, request);
	        } else if (request.getParameter("action.reset_status") != null) {
	        	executeResetStatusAction(form, request);
				form.reset(mapping, request);
	        } 
        	    
        	// Every branch reaches this line, including those that saved errors, so success and
        	// error messages placed on the request appear on the rebuilt page.
        	return handleInitializeAction(form, request);
        }
        catch (Exception ex) {
			throw new ServletException(ex);
        }        
    } 	    

	private void executeTriggerConversionsForNotYetConvertedAction(ConversionsMaintenanceForm
			form, HttpServletRequest request) throws DBException {
		// The returned count becomes the first message argument, for example 12 becomes "12".
		// Success is reported even when the count is 0.
		int affectedDocs = ConversionStatus.createConversionsForUnconverted();
		request.setAttribute("succeeded", form.getResources().getMessage(
				form.getLocale(),
				"vkc.administration.systemmaintenance.conversions.succeededNotConverted",
				String.valueOf(affectedDocs)));
	}
    
	private void executeDeleteStatusAction(ConversionsMaintenanceForm
			form, HttpServletRequest request) throws DBException {
		Integer[] docIds = form.getSelectedIds();		
		// A null or empty selection saves the "noStatusSelected" error and skips the database call
		// entirely.
		if (docIds == null || docIds.length == 0) {
			ActionErrors errors = new ActionErrors();
			 errors.add("noStatusSelected",
			   		new ActionError("vkc.administration.systemmaintenance.conversions.noStatusSelected"));
			 saveErrors(request, errors);
		} else {
			ConversionStatus.deleteStatusForDocumentIds(docIds);
		    request.setAttribute("succeeded", form.getResources().getMessage(
		    		form.getLocale(),
					"vkc.administration.systemmaintenance.conversions.deleteStatusSucceeded"));
		}			
	}
	
	private void executeResetStatusAction(ConversionsMaintenanceForm
			form, HttpServletRequest request) throws DBException {
		Integer[] docIds = form.getSelectedIds();		
		// The reset branch uses the same empty-selection rule and error key as delete.
		if (docIds == null || docIds.length == 0) {
			ActionErrors errors = new ActionErrors();
			errors.add("noStatusSelected",
			   		new ActionError("vkc.administration.systemmaintenance.conversions.noStatusSelected"));
			saveErrors(request, errors);
		} else {
			ConversionStatus.resetStatusForDocumentIds(docIds);
		    request.setAttribute("succeeded", form.getResources().getMessage(
		    		form.getLocale(),
					"vkc.administration.systemmaintenance.conversions.resetStatusSucceeded"));
		}			
	}
	
	private void triggerConversionsForDoctypeAction(ConversionsMaintenanceForm
			form, HttpServletRequest request) throws DBException {
		// The selected type ids are read through the getter again on each check and loop step
		// rather than held in a local.
		if (form.getSelectedDocTypeIds() == null || form.getSelectedDocTypeIds().length == 0) {
			ActionErrors errors = new ActionErrors();
			errors.add("docTypeNotSelected",
		         new ActionError("vkc.administration.systemmaintenance.conversions.docType_notSelected"));
		saveErrors(request, errors);
		} else {
			// Counts are summed across all selected doc types. For example, types yielding 3 and 0
			// report "3". Only a total of 0 turns the result into the "noDocsForDoctype" error.
			int affectedDocs = 0;
			for (int i = 0; i < form.getSelectedDocTypeIds().length; i++) {
				affectedDocs += ConversionStatus.recreateConversionsForDocTypeId(form.getSelectedDocTypeIds()[i]);
			}			
			if (affectedDocs > 0) {
				request.setAttribute("succeeded", form.getResources().getMessage(
						form.getLocale(),
						"vkc.administration.systemmaintenance.conversions.succeeded",
						String.valueOf(affectedDocs)));
			} else {
				ActionErrors errors = new ActionErrors();
				errors.add("noDocsForDoctype",
			         new ActionError("vkc.administration.systemmaintenance.conversions.noDocsForDoctype"));
				saveErrors(request, errors);
			}
		}
	}	           
}
