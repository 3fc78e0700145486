/*
 * Handles every request from the project view page. execute reads which submit parameter is
 * present, and the first match in its fixed order picks the handler. Handlers change state held in
 * ProjectViewForm: view mode, the step info list, the parallel arrays of selected and changed step
 * ids, and the per-step dyna values. They then either forward to the JSP so that state is
 * rendered, or redirect back to /projectView.do. Step edits stay in the form until the save
 * handler writes them, after which synchronizeProjectSteps rebuilds every step array from the
 * stored project. Close and activate walk the subcategory tree recursively.
 */
package vkc.procoba.project;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import vkc.db.entities.VKCCatProjectStep;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCSubCategory;
import vkc.db.helper.DBHelper;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.entities.VKCProject;
import vkc.procoba.project.entities.VKCProjectMessage;
import vkc.procoba.project.entities.VKCProjectSubfolder;
import vkc.security.PermissionManager;
import vkc.util.CategoryUtils;
import vkc.util.DateUtils;
import vkc.util.ProjectUtils;
import vkc.util.StrutsUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;
import vkc.view.bean.NewProjectStepInfo;
import vkc.view.bean.ProjectInfo;

/**
 * Struts action whose handlers share no state of their own; everything they change lives on the
 * form passed in.
 */
public class ProjectViewAction extends Action
{
	/**
	 * Returned by most handlers. It is a forward, not a redirect, so form and request attributes
	 * set during the handler are still visible to the JSP.
	 */
	private ActionForward DEFAULT_FORWARD = new ActionForward("/templates/${template.name}/procoba/project/ProjectView.jsp", false);

	/**
	 * Each branch returns, so if a request carries two action parameters only the one tested first
	 * runs. Any exception from a handler reaches the container wrapped in a ServletException.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
		try
		{
			ProjectViewForm form = (ProjectViewForm) actionForm;
			// With project management switched off, the request is redirected to category 1 before
			// any action parameter is looked at.
			if (!VKCSysParameterSerializer.isProjectManagementEnabled())
				return new ActionForward("/showCategory.do?categoryId=1", true);

			if (request.getParameter("action.new.message") != null)
				return handleNewMessageAction(form);

			if (request.getParameter("action.cancel.new.message") != null)
				return handleCancelNewMessageAction(form);

			if (request.getParameter("action.save.new.message") != null)
				return handleSaveNewMessageAction(form, request);

			if (request.getParameter("action.back.to.subfolder") != null)
				return handleBackToSubfolderAction(form);

			if (request.getParameter("action.back.to.parentsubfolder") != null)
				return handleBackToParentSubfolderAction(form);

			if (request.getParameter("action.save.edit.steps") != null)
				return handleSaveEditStepsAction(form);

			if (request.getParameter("action.new.step") != null)
				return handleNewStepAction(form);

			if (request.getParameter("action.delete.steps") != null)
				return handleDeleteStepsAction(form);

			if (request.getParameter("action.change.processid") != null)
				return handleChangedStepProcessIdsAction(form);

			if (request.getParameter("action.change.checkerid") != null)
				return handleChangedStepCheckerIdsAction(form);

			if (request.getParameter("action.delete.document") != null)
				return handleDeleteDocumentAction(form, request);

			if (request.getParameter("action.close.project") != null)
				return handleCloseProjectAction(form, request);

			if (request.getParameter("action.activate.project") != null)
				return handleActivateProjectAction(form, request);

			if (request.getParameter("action.finalize.project") != null)
				return handleFinalizeProjectAction(form, request);

			if (request.getParameter("action.delete.messages") != null)
				return handleDeleteMessagesAction(form, request);

			if (request.getParameter("action.show.document.details") != null)
				return handleShowDocumentDetailsAction(form, request);

			if (request.getParameter("action.hide.document.details") != null)
				return handleHideDocumentDetailsAction(form, request);

			if (request.getParameter("action.change.category.sortmode") != null)
				return handleCategoryChangeSortMode(form, request);

			if (request.getParameter("action.change.document.sortmode") != null)
				return handleDocumentChangeSortMode(form, request);

			if (request.getParameter("action.delete.subfolder") != null)
				return handleDeleteSubfolder(form, request);

			// Re-renders the page with the current form state and skips the initialization checks.
			if (request.getParameter("action.toggle.tinymcetoolbar") != null)
			{
				return DEFAULT_FORWARD;
			}

			// No recognised action parameter, as on a first visit or a plain link, so the project
			// is set up and checked.
			return handleInitializeAction(form, request);
		}
		catch (Exception e)
		{
			throw new ServletException(e);
		}
	}

	/**
	 * Changes no state itself and only re-renders the page scrolled to the category sort bar.
	 */
	protected ActionForward handleCategoryChangeSortMode(ProjectViewForm form, HttpServletRequest request)
	{
		return new ActionForward("/templates/${template.name}/procoba/project/ProjectView.jsp?anchor=categorysortbar", false);
	}

	/**
	 * Same as the category variant, but anchored at the document sort bar.
	 */
	protected ActionForward handleDocumentChangeSortMode(ProjectViewForm form, HttpServletRequest request)
	{
		return new ActionForward("/templates/${template.name}/procoba/project/ProjectView.jsp?anchor=documentsortbar", false);
	}

	protected ActionForward handleHideDocumentDetailsAction(ProjectViewForm form, HttpServletRequest request)
	{
		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before an
		// element is removed. Because getSelectedId yields an Integer, remove(Object) takes out
		// the first equal id, not an index.
		List ids = new ArrayList(Arrays.asList(form.getShowDocumentDetails()));
		ids.remove(form.getSelectedId());
		form.setShowDocumentDetails((Integer[]) ids.toArray(new Integer[0]));
		// The anchor doc plus the id scrolls the page back to the document whose details were just
		// hidden.
		return new ActionForward("/templates/${template.name}/procoba/project/ProjectView.jsp?anchor=doc" + form.getSelectedId(), false);
	}

	protected ActionForward handleShowDocumentDetailsAction(ProjectViewForm form, HttpServletRequest request)
	{
		List ids = new ArrayList(Arrays.asList(form.getShowDocumentDetails()));
		// Adds the id without checking whether it is already in the list.
		ids.add(form.getSelectedId());
		form.setShowDocumentDetails((Integer[]) ids.toArray(new Integer[0]));
		return new ActionForward("/templates/${template.name}/procoba/project/ProjectView.jsp?anchor=doc" + form.getSelectedId(), false);
	}

	/**
	 * Only the project leader may close. Others get an error and the unchanged view.
	 */
	protected ActionForward handleCloseProjectAction(ProjectViewForm form, HttpServletRequest request) throws DBException, ServletException
	{
		// deactivate all projects and subprojects
		if (!form.getUserIsLeader())
		{
			StrutsUtils.addErrorMessage(request, "project.error.access.denied");
			return DEFAULT_FORWARD;
		}
		// Switches to folder view and asks for a tab reload, then reruns initialization so the
		// membership and category checks apply to the closed project.
		form.setReloadTab(true);
		form.setViewMode(ProjectViewForm.VIEW_MODE_FOLDER);
		closeProjects(form.getProject());
		return handleInitializeAction(form, request);
	}

	/**
	 * Depth first: each subcategory is loaded and closed before the entity itself is flagged and
	 * saved. Any entity that is neither a VKCProject nor a VKCProjectSubfolder fails the cast in
	 * the else branch.
	 */
	private void closeProjects(Object entity) throws DBException
	{
		// The empty list is only a placeholder; the next branch always replaces it.
		List subEntities = new ArrayList();
		if (entity instanceof VKCProject)
			subEntities = ((VKCProject) entity).getSubCategories();
		else
			subEntities = ((VKCProjectSubfolder) entity).getSubCategories();
		for (int i = 0; i < subEntities.size(); i++)
		{
			VKCSubCategory s = (VKCSubCategory) subEntities.get(i);
			// The subcategory entry holds only an id, so the full category is loaded from the
			// serializer before the recursion.
			closeProjects(VKCCategorySerializer.retrieveCategory(s.getSubCategoryId()));
		}
		if (entity instanceof VKCProject)
		{
			((VKCProject) entity).setFlag(VKCCategory.FLAG_CLOSED);
			VKCCategorySerializer.saveCategory((VKCProject) entity);
		}
		else
		{
			((VKCProjectSubfolder) entity).setFlag(VKCCategory.FLAG_CLOSED);
			VKCCategorySerializer.saveCategory((VKCProjectSubfolder) entity);
		}
	}

	/**
	 * Mirrors the close handler, with the same leader-only rule, and reactivates the whole tree.
	 */
	protected ActionForward handleActivateProjectAction(ProjectViewForm form, HttpServletRequest request) throws DBException, ServletException
	{
		// activate all projects and subprojects
		if (!form.getUserIsLeader())
		{
			StrutsUtils.addErrorMessage(request, "project.error.access.denied");
			return DEFAULT_FORWARD;
		}
		form.setReloadTab(true);
		form.setViewMode(ProjectViewForm.VIEW_MODE_FOLDER);
		activateProjects(form.getProject());
		return handleInitializeAction(form, request);
	}

	/**
	 * Same depth-first walk as closeProjects, but sets FLAG_ACTIVE; children are saved before
	 * their parent.
	 */
	private void activateProjects(Object entity) throws DBException
	{
		List subEntities = new ArrayList();
		if (entity instanceof VKCProject)
			subEntities = ((VKCProject) entity).getSubCategories();
		else
			subEntities = ((VKCProjectSubfolder) entity).getSubCategories();
		for (int i = 0; i < subEntities.size(); i++)
		{
			VKCSubCategory s = (VKCSubCategory) subEntities.get(i);
			activateProjects(VKCCategorySerializer.retrieveCategory(s.getSubCategoryId()));
		}
		if (entity instanceof VKCProject)
		{
			((VKCProject) entity).setFlag(VKCCategory.FLAG_ACTIVE);
			VKCCategorySerializer.saveCategory((VKCProject) entity);
		}
		else
		{
			((VKCProjectSubfolder) entity).setFlag(VKCCategory.FLAG_ACTIVE);
			VKCCategorySerializer.saveCategory((VKCProjectSubfolder) entity);
		}
	}

	/**
	 * No state change here. The single-argument ActionForward is a server-side forward, not a
	 * redirect, to the archive action for this project.
	 */
	protected ActionForward handleFinalizeProjectAction(ProjectViewForm form, HttpServletRequest request)
	{
		// transfer to archive project module
		return new ActionForward("/archiveProject.do?projectId=" + form.getProjectId());
	}

	/**
	 * Works only on unsaved edit state. Each deleted step leaves the info list, every selected and
	 * changed id array, and its three dyna fields, and the remaining steps are renumbered from 1.
	 * Example: steps 1, 2, 3, 4 with step 2 deleted become 1, 3, 4, then 1, 2, 3.
	 */
	protected ActionForward handleDeleteStepsAction(ProjectViewForm form)
	{
		List projectStepInfos = form.getProjectStepInfos();
		List selectedProcessedIds = new ArrayList(Arrays.asList(form.getSelectedStepProcessedIds()));
		List selectedCheckedIds = new ArrayList(Arrays.asList(form.getSelectedStepCheckedIds()));
		List selectedEnabledIds = new ArrayList(Arrays.asList(form.getSelectedStepEnabledIds()));
		List changedProcessIds = new ArrayList(Arrays.asList(form.getChangedStepProcessedIds()));
		List changedCheckedIds = new ArrayList(Arrays.asList(form.getChangedStepCheckedIds()));

		Integer[] deleteIds = form.getSelectedStepDeleteIds();
		// For each id to delete, the step list is searched. The inner loop breaks right after
		// remove(j), so the shifted indices are never used.
		for (int i = 0; i < deleteIds.length; i++)
		{
			for (int j = 0; j < projectStepInfos.size(); j++)
			{
				NewProjectStepInfo s = (NewProjectStepInfo) projectStepInfos.get(j);
				if (s.getCatProjStepId().intValue() == deleteIds[i].intValue())
				{
					form.removeDynaValue("activityId_" + deleteIds[i]);
					form.removeDynaValue("startdateId_" + deleteIds[i]);
					form.removeDynaValue("enddateId_" + deleteIds[i]);
					// deleteIds[i] is an Integer, so these calls are remove(Object) and drop the
					// matching id value rather than an index.
					selectedProcessedIds.remove(deleteIds[i]);
					selectedCheckedIds.remove(deleteIds[i]);
					selectedEnabledIds.remove(deleteIds[i]);
					changedProcessIds.remove(deleteIds[i]);
					changedCheckedIds.remove(deleteIds[i]);
					projectStepInfos.remove(j);
					break;
				}
			}
		}

		Comparator c = new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				NewProjectStepInfo s1 = (NewProjectStepInfo) o1;
				NewProjectStepInfo s2 = (NewProjectStepInfo) o2;
				return s1.getStep().compareTo(s2.getStep());
			}
		};
		// Sorting by the current step number keeps the original order before the numbers are
		// rewritten to close the gaps.
		Collections.sort(projectStepInfos, c);

		for (int i = 0; i < projectStepInfos.size(); i++)
		{
			NewProjectStepInfo s = (NewProjectStepInfo) projectStepInfos.get(i);
			s.setStep(new Integer(i + 1));
		}

		form.setSelectedStepProcessedIds((Integer[]) selectedProcessedIds.toArray(new Integer[0]));
		form.setSelectedStepCheckedIds((Integer[]) selectedCheckedIds.toArray(new Integer[0]));
		form.setSelectedStepEnabledIds((Integer[]) selectedEnabledIds.toArray(new Integer[0]));
		form.setChangedStepProcessedIds((Integer[]) changedProcessIds.toArray(new Integer[0]));
		form.setChangedStepCheckedIds((Integer[]) changedCheckedIds.toArray(new Integer[0]));
		// Clears the delete selection so the same ids are not carried into the next submit.
		form.setSelectedStepDeleteIds(new Integer[0]);

		form.setViewMode(ProjectViewForm.VIEW_MODE_EDIT_STEPS);
		return DEFAULT_FORWARD;
	}

	/**
	 * Add a new step at the specified position in the view. Because of the different editing modes, the
	 * new step must also be added to several lists.
	 */
	protected ActionForward handleNewStepAction(ProjectViewForm form)
	{
		// The selected id is used here as the step position where the new step goes, not as a step
		// id.
		Integer stepId = new Integer(form.getSelectedId().intValue());
		List projectStepInfos = form.getProjectStepInfos();

		NewProjectStepInfo step = new NewProjectStepInfo();
		// Negating the form counter gives each unsaved step a distinct id. The counter is
		// incremented further down, so the next new step gets a different one.
		step.setCatProjStepId(new Integer(-form.getUniqueId().intValue())); // negative id is new
		step.setCategoryId(form.getProjectId());
		step.setStep(stepId);
		step.setSelected(false);
		step.setEnabled(true);
		step.setStartDate("");
		step.setEndDate("");
		step.setActivity("");
		step.setProcessorId(null);
		step.setProcessedTS("");
		step.setCheckerId(null);
		step.setCheckedTS("");

		// Every step at or after the insert position moves down one. Example: inserting at 2 into
		// steps 1, 2, 3 makes them 1, 3, 4, and the new step takes 2.
		for (int i = 0; i < projectStepInfos.size(); i++)
		{
			NewProjectStepInfo s = (NewProjectStepInfo) projectStepInfos.get(i);
			if (s.getStep().intValue() >= stepId.intValue())
				s.setStep(new Integer(s.getStep().intValue() + 1));
		}

		// The JSP edit fields are keyed by step id, so the new step needs empty activity, start
		// and end values under its own id.
		form.setDynaValue("activityId_" + step.getCatProjStepId().toString(), step.getActivity());
		form.setDynaValue("startdateId_" + step.getCatProjStepId().toString(), step.getStartDate());
		form.setDynaValue("enddateId_" + step.getCatProjStepId().toString(), step.getEndDate());

		// Only the enabled list receives the new id, so a fresh step starts enabled and neither
		// processed nor checked.
		List selectedEnabledIds = new ArrayList(Arrays.asList(form.getSelectedStepEnabledIds()));
		selectedEnabledIds.add(step.getCatProjStepId());
		projectStepInfos.add(step);

		form.setSelectedStepEnabledIds((Integer[]) selectedEnabledIds.toArray(new Integer[0]));
		form.setUniqueId(new Integer(form.getUniqueId().intValue() + 1));

		form.setViewMode(ProjectViewForm.VIEW_MODE_EDIT_STEPS);
		return DEFAULT_FORWARD;
	}

	/**
	 * Records that the checker box of the selected step was toggled. On save, only ids in this
	 * list are given a new checker or have theirs cleared. Duplicates are skipped.
	 */
	protected ActionForward handleChangedStepCheckerIdsAction(ProjectViewForm form)
	{
		Integer id = new Integer(form.getSelectedId().intValue());
		List ids = new ArrayList();
		ids.addAll(Arrays.asList(form.getChangedStepCheckedIds()));
		if (!ids.contains(id))
			ids.add(id);
		Integer[] checkedIds = (Integer[]) ids.toArray(new Integer[0]);
		form.setChangedStepCheckedIds(checkedIds);
		form.setViewMode(ProjectViewForm.VIEW_MODE_EDIT_STEPS);
		return DEFAULT_FORWARD;
	}

	/**
	 * Same bookkeeping as the checker handler, for the processed box.
	 */
	protected ActionForward handleChangedStepProcessIdsAction(ProjectViewForm form)
	{
		Integer id = new Integer(form.getSelectedId().intValue());
		ArrayList ids = new ArrayList();
		ids.addAll(Arrays.asList(form.getChangedStepProcessedIds()));
		if (!ids.contains(id))
			ids.add(id);
		Integer[] processedIds = (Integer[]) ids.toArray(new Integer[0]);
		form.setChangedStepProcessedIds(processedIds);
		form.setViewMode(ProjectViewForm.VIEW_MODE_EDIT_STEPS);
		return DEFAULT_FORWARD;
	}

	protected ActionForward handleDeleteDocumentAction(ProjectViewForm form, HttpServletRequest request) throws ServletException
	{
		try
		{
			// Requires the 'd' permission on the current subfolder's ACL. Without it the user gets
			// an info message and nothing is deleted.
			if (!PermissionManager.hasPermission(form.getSubfolder().getAcl(), form.getUser(), 'd'))
			{
				StrutsUtils.addInfoMessage(request, "project.info.delete.doc.denied");
				return DEFAULT_FORWARD;
			}
			// The fourth argument is true exactly when the trash is disabled.
			VKCDocumentSerializer.deleteDocument(form.getUser(), form.getSelectedId(), !WebShare.isTrashEnabled(), null);
			// Reloads the subfolder so the rendered listing reflects the deletion.
			form.reloadSubfolder();
			return DEFAULT_FORWARD;
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}
	}

	protected ActionForward handleInitializeAction(ProjectViewForm form, HttpServletRequest request) throws ServletException
	{
		try
		{
			// Passes a message key from a system link on to the page as the vkcinfo attribute.
			if (request.getParameter("sysLinkMessageKey") != null)
				request.setAttribute("vkcinfo", request.getParameter("sysLinkMessageKey"));

			// Fallback when no project is set: the user's first listed project becomes both
			// project and subfolder. The view is then rendered without the edit-steps sync below.
			if (form.getProject() == null) // project is not set due to unspecified projectId => fallback
			{
				List projectInfos = form.getUser().getProjectInfos();
				if (projectInfos.size() > 0)
				{
					ProjectInfo info = (ProjectInfo) projectInfos.get(0);
					form.setProjectId(info.getId());
					form.setSubfolderId(info.getId());
					if (!form.getUserIsMember())
						StrutsUtils.addErrorMessage(request, "project.error.access.denied");
					return DEFAULT_FORWARD;
				}
				else
				{
					StrutsUtils.addErrorMessage(request, "project.info.no.projects");
					return DEFAULT_FORWARD;
				}
			}
			else if (!form.getUserIsMember())
			{
				StrutsUtils.addErrorMessage(request, "project.error.access.denied");
				return DEFAULT_FORWARD;
			}
			else if (!form.getProject().isProjectCategory()) // only project categories are allowed
			{
				StrutsUtils.addErrorMessage(request, "project.error.not.project.category");
				return DEFAULT_FORWARD;
			}

			// In edit-steps mode the step arrays are rebuilt from the stored project, which drops
			// any unsaved step edits.
			if (form.getViewMode().equals(ProjectViewForm.VIEW_MODE_EDIT_STEPS))
				synchronizeProjectSteps(form);

			// initialize subfolder
			if (form.getSubfolderId() == null)
				form.setSubfolderId(form.getProjectId());

			return DEFAULT_FORWARD;
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}
	}

	/**
	 * Save edited steps to database.
	 */
	protected ActionForward handleSaveEditStepsAction(ProjectViewForm form) throws DBException
	{
		List projectSteps = form.getProjectSteps();
		List selectedProcessedIds = new ArrayList(Arrays.asList(form.getSelectedStepProcessedIds()));
		List selectedCheckedIds = new ArrayList(Arrays.asList(form.getSelectedStepCheckedIds()));
		List selectedEnabledIds = new ArrayList(Arrays.asList(form.getSelectedStepEnabledIds()));
		List changedProcessIds = new ArrayList(Arrays.asList(form.getChangedStepProcessedIds()));
		List changedCheckedIds = new ArrayList(Arrays.asList(form.getChangedStepCheckedIds()));

		if (!form.getUserIsLeader() && form.getUserHasWritePermission())
		{
			// only mark selected, enabled and not yet processed steps as processed
			for (int i = 0; i < projectSteps.size(); i++)
			{
				VKCCatProjectStep step = (VKCCatProjectStep) projectSteps.get(i);
				// A step counts only if it is ticked, enabled and not yet processed, so an
				// existing processor and timestamp are never overwritten on this path.
				if (selectedProcessedIds.contains(step.getCatProjStepId()) && step.isEnabled() && !step.isProcessed())
				{
					step.setProcessorId(form.getUser().getUserId());
					step.setProcessedTS(new Timestamp(System.currentTimeMillis()));
				}
			}
		}
		else if (form.getUserIsLeader())
		{
			// set any changed properties for each step
			for (int i = 0; i < projectSteps.size(); i++)
			{
				VKCCatProjectStep step = (VKCCatProjectStep) projectSteps.get(i);
				// The dyna values keyed by step id hold the strings the leader edited for that
				// step.
				String activity = (String) form.getDynaValue("activityId_" + step.getCatProjStepId());
				String startdate = (String) form.getDynaValue("startdateId_" + step.getCatProjStepId());
				String enddate = (String) form.getDynaValue("enddateId_" + step.getCatProjStepId());

				step.setActivity(activity);
				step.setStartDate(new Timestamp(DateUtils.parseDate(startdate).getTime()));
				Calendar c = Calendar.getInstance();
				// add 23:59:59 as time to enddate, to get last minute of a day as end time of plan
				c.setTime(DateUtils.parseDate(enddate));
				// The time is forced to 23:59:59 in the default Calendar time zone; milliseconds
				// keep whatever the parsed date had.
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				step.setEndDate(new Timestamp(c.getTimeInMillis()));

				// The processed flag changes only if the box was toggled. Ticked and toggled sets
				// the current user and time, untoggled keeps the old values, and toggled but
				// unticked clears both. Example: a leader who unticks processed on step 7 clears
				// its processor.
				if (selectedProcessedIds.contains(step.getCatProjStepId()))
				{
					if (changedProcessIds.contains(step.getCatProjStepId()))
					{
						step.setProcessorId(form.getUser().getUserId());
						step.setProcessedTS(new Timestamp(System.currentTimeMillis()));
					}
				}
				else if (changedProcessIds.contains(step.getCatProjStepId()))
				{
					step.setProcessorId(null);
					step.setProcessedTS(null);
				}

				// Same three-way rule as processed, applied to the checker fields.
				if (selectedCheckedIds.contains(step.getCatProjStepId()))
				{
					if (changedCheckedIds.contains(step.getCatProjStepId()))
					{
						step.setCheckerId(form.getUser().getUserId());
						step.setCheckedTS(new Timestamp(System.currentTimeMillis()));
					}
				}
				else if (changedCheckedIds.contains(step.getCatProjStepId()))
				{
					step.setCheckerId(null);
					step.setCheckedTS(null);
				}

				// Unlike processed and checked, enabled is taken straight from the current
				// selection for every step.
				if (selectedEnabledIds.contains(step.getCatProjStepId()))
					step.setEnabled(true);
				else
					step.setEnabled(false);
			}
		}

		// Saves the whole project with its steps in one call.
		form.getProject().setProjectSteps(projectSteps);
		VKCCategorySerializer.saveCategory(form.getProject());

		// Reload, then resync, so the page shows what was actually stored and the changed-id
		// arrays are reset.
		form.reloadProject(); // reload saved project
		synchronizeProjectSteps(form);

		form.setViewMode(ProjectViewForm.VIEW_MODE_EDIT_STEPS);
		return DEFAULT_FORWARD;
	}

	protected void synchronizeProjectSteps(ProjectViewForm form) throws DBException
	{
		// With no stored steps the form's existing step arrays and info list are left as they are.
		if (form.getProject().getProjectSteps().isEmpty())
			return; // no steps to synchronize

		List processedIds = new ArrayList();
		List checkedIds = new ArrayList();
		List enabledIds = new ArrayList();

		// The info list is cleared first, otherwise repeated syncs would append the same steps
		// again.
		form.getProjectStepInfos().clear();
		for (int i = 0; i < form.getProject().getProjectSteps().size(); i++)
		{
			VKCCatProjectStep step = (VKCCatProjectStep) form.getProject().getProjectSteps().get(i);

			// Seeds the edit fields with the stored values, keyed by step id as the save handler
			// expects.
			form.setDynaValue("activityId_" + step.getCatProjStepId().toString(), step.getActivity());
			form.setDynaValue("startdateId_" + step.getCatProjStepId().toString(), step.getStartDateString());
			form.setDynaValue("enddateId_" + step.getCatProjStepId().toString(), step.getEndDateString());

			if (step.isProcessed())
				processedIds.add(step.getCatProjStepId());
			if (step.isChecked())
				checkedIds.add(step.getCatProjStepId());
			if (step.isEnabled())
				enabledIds.add(step.getCatProjStepId());

			// Each stored step is turned into a NewProjectStepInfo, the representation that the
			// delete and insert handlers work on.
			form.getProjectStepInfos().add(step.toNewProjectStepInfo());
		}

		form.setSelectedStepProcessedIds((Integer[]) processedIds.toArray(new Integer[0]));
		form.setSelectedStepCheckedIds((Integer[]) checkedIds.toArray(new Integer[0]));
		form.setSelectedStepEnabledIds((Integer[]) enabledIds.toArray(new Integer[0]));
		form.setChangedStepProcessedIds(new Integer[0]); //clear changes
		form.setChangedStepCheckedIds(new Integer[0]); //clear changes
	}

	protected ActionForward handleBackToSubfolderAction(ProjectViewForm form)
	{
		// Redirects back to folder view for the current subfolder, so browser reloads do not
		// repeat the action.
		return new ActionForward("/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_FOLDER + "&projectId=" + form.getProjectId() + "&subfolderId=" + form.getSubfolderId(), true);
	}

	protected ActionForward handleBackToParentSubfolderAction(ProjectViewForm form) throws DBException
	{
		// Loads the current subfolder to find its parent id, then redirects to that parent in
		// folder view.
		return new ActionForward("/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_FOLDER + "&projectId=" + form.getProjectId() + "&subfolderId=" + form.getSubfolder().getParentCategoryId(), true);
	}

	/**
	 * Only switches the mode; the JSP shows the message editor.
	 */
	protected ActionForward handleNewMessageAction(ProjectViewForm form)
	{
		form.setViewMode(ProjectViewForm.VIEW_MODE_NEW_MESSAGE);
		return DEFAULT_FORWARD;
	}

	protected ActionForward handleCancelNewMessageAction(ProjectViewForm form)
	{
		return new ActionForward("/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_MESSAGES + "&projectId=" + form.getProjectId() + "&subfolderId=" + form.getSubfolderId(), true);
	}

	/**
	 * Writes one copy of the message for each user with read access to the project, all over one
	 * connection, and commits once after every copy is written. On an exception no commit happens
	 * here, and the connection is closed in finally.
	 */
	protected ActionForward handleSaveNewMessageAction(ProjectViewForm form, HttpServletRequest request) throws ServletException
	{
		Connection conn = null;
		try
		{
			conn = WebShare.database.getConnection();
			Integer projectId = form.getProjectId();
			Integer creatorId = form.getUser().getUserId();
			Set recepientIds = CategoryUtils.getUserIdsWithReadAccess(form.getProject(), conn);
			for (Iterator iter = recepientIds.iterator(); iter.hasNext();)
			{
				Integer recepientId = (Integer) iter.next();
				VKCProjectMessage msg = new VKCProjectMessage();
				msg.setProjectId(projectId);
				msg.setCreatorId(creatorId);
				msg.setCreationDate(new Date());
				
				// Unicode filtering runs for every message. If the editor is not TinyMCE
				// compatible, entities are first decoded and then re-encoded as named XML
				// entities.
				String newMessage = VKCStringUtils.filterUnicodeChars(form.getNewMessage());
				if (!form.isTinyMCECompatible())
				{
					newMessage = VKCStringUtils.decodeXmlEntities(newMessage);
					newMessage = VKCStringUtils.encodeNamedXmlEntities(newMessage);
				}
				msg.setText(newMessage);
				msg.setRecepientId(recepientId);
				ProjectUtils.saveProjectMessage(msg, conn);
			}
			conn.commit();
			StrutsUtils.addInfoMessage(request, "project.info.message.send");
			// Redirect after post, so reloading the messages view does not send the message again.
			return new ActionForward("/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_MESSAGES + "&projectId=" + form.getProjectId() + "&subfolderId=" + form.getSubfolderId(), true);
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}
		finally
		{
			DBHelper.close(conn);
		}
	}

	protected ActionForward handleDeleteMessagesAction(ProjectViewForm form, HttpServletRequest request) throws ServletException
	{
		try
		{
			// Selected ids are only deleted if they belong to the messages the form currently
			// lists. Any other submitted id is ignored.
			Integer[] ids = form.getSelectedIds();
			// only the messages of this project that were sent to this user
			List ownIds = new ArrayList();
			for (Iterator it = form.getProjectMessages().iterator(); it.hasNext();)
				ownIds.add(((VKCProjectMessage) it.next()).getMessageId());
			for (int i = 0; i < ids.length; i++)
				if (ownIds.contains(ids[i]))
					ProjectUtils.deleteProjectMessage(ids[i]);
			return new ActionForward("/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_MESSAGES + "&projectId=" + form.getProjectId() + "&subfolderId=" + form.getSubfolderId(), true);
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}
	}

	protected ActionForward handleDeleteSubfolder(ProjectViewForm form, HttpServletRequest request) throws ServletException
	{
		try
		{
			// The project root cannot be deleted from here; an info key is set and the view is
			// returned unchanged.
			if (form.isProjectRoot())
			{
				request.setAttribute("vkcinfo", "vkc.info.root.not.deletable"); //project root is not deletable
				return DEFAULT_FORWARD;
			}
			// The 'D' permission must hold on the subfolder and, by the name of the call,
			// recursively below it.
			if (!PermissionManager.hasPermissionsRecursiv(form.getSubfolderId(), form.getUser(), "D"))
			{
				request.setAttribute("vkcinfo", "vkc.info.access_denied"); //no permissions to delete this category
				return DEFAULT_FORWARD;
			}
			// The parent id is read before deletion, since the subfolder cannot be loaded
			// afterwards; the redirect then opens that parent.
			Integer parentCatId = form.getSubfolder().getParentCategoryId();
			VKCCategorySerializer.deleteCategory(form.getUser(), form.getSubfolderId(), !WebShare.isTrashEnabled(), null);
			return new ActionForward("/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_FOLDER + "&projectId=" + form.getProjectId() + "&subfolderId=" + parentCatId, true);
		}
		catch (Exception e)
		{
			VKCLogManager.errorLog(this, "", e.getMessage(), e);
			throw new ServletException(e);
		}
	}
}
