/*
 * Wraps a project category for outside callers: it builds or loads a VKCProject, checks the
 * caller's rights through PermissionManager, and stores changes through VKCCategorySerializer and
 * ProjectUtils. Many operations come as overload pairs taking an HttpSession (the VKCUser stored
 * under "bean.user") or a VKCUserDAO, and both lead into one private method that takes a VKCUser.
 * Generic category work such as documents, dynamic attributes, saving and deleting is forwarded to
 * a wrapped VKCCategoryDAO, whose internalCategory field holds the project that every method here
 * reads or changes. Ordered project steps, per-member messages and external contacts text are
 * handled in this class. Adding subfolders or steps and deleting steps or messages need the
 * project to have a category id, so a newly constructed project must be saved first.
 */
package vkc.external;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.swing.text.BadLocationException;

import vkc.db.entities.VKCCatProjectStep;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCCategorySerializer;
import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.procoba.project.entities.VKCProject;
import vkc.procoba.project.entities.VKCProjectMessage;
import vkc.security.PermissionManager;
import vkc.security.VKCAcl;
import vkc.util.ProjectUtils;
import vkc.util.VKCStringUtils;
import vkc.view.bean.ProjectInfo;

public class VKCProjectDAO
{
    /**
     * Wrapped generic DAO; its internalCategory is the VKCProject that every step, message and
     * contacts method casts and mutates, so a change made through one method is seen by the
     * others.
     */
    VKCCategoryDAO internalCategoryDAO;

    /**
     * Package-private; builds an unsaved project with empty name, description and external
     * contacts, placed under the projects root category.
     */
    VKCProjectDAO()
    {
        super();
        internalCategoryDAO = new VKCCategoryDAO();

        try
        {
            internalCategoryDAO.internalCategory = new VKCProject();
            internalCategoryDAO.internalCategory.setName("");
            internalCategoryDAO.internalCategory.setDescription("");
            ((VKCProject) internalCategoryDAO.internalCategory).setExternalContacts("");
            internalCategoryDAO.internalCategory.setParentCategoryId(new Integer(VKCSysParameterSerializer.
                    getProjectsRootCategoryId()));
            // The root category's ACL is reused for the new project, and its id is cleared before
            // it is attached so the project does not carry the parent ACL's id.
            VKCAcl acl = VKCAclSerializer.getAclByCategoryId(internalCategoryDAO.internalCategory.getParentCategoryId());
            acl.setAclId(null);
            internalCategoryDAO.internalCategory.setAcl(acl);
        }
        catch (DBException e)
        {
            // On a database error the texts are already set but the parent id or ACL may be
            // missing, and the constructor still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Builds an unsaved project from caller text; each null argument is stored as an empty string,
     * so these fields are never null after this constructor.
     */
    public VKCProjectDAO(String name, String description, String externalContacts)
    {
        super();
        internalCategoryDAO = new VKCCategoryDAO();

        try
        {
            internalCategoryDAO.internalCategory = new VKCProject();

            if (name != null)
            {
                internalCategoryDAO.internalCategory.setName(VKCStringUtils.filterUnicodeChars(name));
            }
            else
            {
                internalCategoryDAO.internalCategory.setName("");
            }

            if (description != null)
            {
                // Entities are decoded before named ones are encoded, so input given either raw or
                // already encoded goes through the same final encoding step.
                description = VKCStringUtils.filterUnicodeChars(description);
                description = VKCStringUtils.decodeXmlEntities(description);
                description = VKCStringUtils.encodeNamedXmlEntities(description);
                internalCategoryDAO.internalCategory.setDescription(description);
            }
            else
            {
                internalCategoryDAO.internalCategory.setDescription("");
            }

            if (externalContacts != null)
            {
                externalContacts = VKCStringUtils.filterUnicodeChars(externalContacts);
                externalContacts = VKCStringUtils.decodeXmlEntities(externalContacts);
                externalContacts = VKCStringUtils.encodeNamedXmlEntities(externalContacts);
                ((VKCProject) internalCategoryDAO.internalCategory).setExternalContacts(externalContacts);
            }
            else
            {
                ((VKCProject) internalCategoryDAO.internalCategory).setExternalContacts("");
            }

            // Same parent and ACL setup as the package-private constructor: the project sits under
            // the projects root and gets a copy of that root's ACL without its id.
            internalCategoryDAO.internalCategory.setParentCategoryId(new Integer(VKCSysParameterSerializer.
                    getProjectsRootCategoryId()));
            VKCAcl acl = VKCAclSerializer.getAclByCategoryId(internalCategoryDAO.internalCategory.getParentCategoryId());
            acl.setAclId(null);
            internalCategoryDAO.internalCategory.setAcl(acl);
        }
        catch (DBException e)
        {
            // A database error is only printed; the object is returned with its texts set but
            // possibly without parent id or ACL.
            e.printStackTrace();
        }
    }

    /**
     * Wraps an already loaded project as it is, with no permission check; the retrieve methods
     * call this only after the read check passed.
     */
    VKCProjectDAO(VKCProject project)
    {
        super();
        this.internalCategoryDAO = new VKCCategoryDAO();
        this.internalCategoryDAO.internalCategory = project;
    }

    public static VKCProjectDAO retrieveVKCProjectDAO(Integer projectId, HttpSession session) throws VKCExternalException
    {
        // If the session holds no "bean.user", a null user reaches the private overload, which
        // returns null.
        return VKCProjectDAO.retrieveVKCProjectDAO(projectId, (VKCUser) session.getAttribute("bean.user"));
    }

    public static VKCProjectDAO retrieveVKCProjectDAO(Integer projectId, VKCUserDAO user) throws VKCExternalException
    {
        // An unauthorized user yields null, not an exception.
        if (user.isAuthorized())
        {
            return VKCProjectDAO.retrieveVKCProjectDAO(projectId, user.getIntUser());
        }

        return null;
    }

    private static VKCProjectDAO retrieveVKCProjectDAO(Integer projectId, VKCUser user) throws VKCExternalException
    {
        if (user == null)
        {
            return null;
        }

        VKCProject project = null;

        try
        {
            // Read permission ('r') is checked on the ACL stored for projectId before the category
            // is loaded, so a caller without access never causes the load.
            if (PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(projectId), user, 'r'))
            {
                VKCCategory category = VKCCategorySerializer.retrieveCategory(projectId);

                // A result that is not a VKCProject, null included, leaves project null and ends
                // in code 0; a failed read check ends in code 2.
                if (category instanceof VKCProject)
                {
                	project = (VKCProject) category;
                }

                if (project == null)
                {
                    throw new VKCExternalException(0);
                }

                return new VKCProjectDAO(project);
            }
            else
            {
                throw new VKCExternalException(2);
            }
        }
        catch (DBException e)
        {
            // A database error is only printed and null is returned, so callers must expect null
            // as well as the exception.
            e.printStackTrace();
        }

        return null;
    }

    public static Set retrieveProjectIds(HttpSession session)
    {
        // Reads the VKCUser from the session attribute "bean.user"; no authorization check is made
        // on this path.
        return VKCProjectDAO.retrieveProjectIds((VKCUser) session.getAttribute("bean.user"));
    }

    public static Set retrieveProjectIds(VKCUserDAO user)
    {
        if (user.isAuthorized())
        {
            return VKCProjectDAO.retrieveProjectIds(user.getIntUser());
        }
        else
        {
            // An unauthorized user gets an empty set rather than an exception.
            return new HashSet();
        }
    }

    private static Set retrieveProjectIds(VKCUser user)
    {
        try
        {
            // Collects the id of each ProjectInfo that ProjectUtils lists for the user into a
            // fresh set; duplicates collapse, and a database error yields an empty set.
            HashSet ids = new HashSet();
            List projectInfos = ProjectUtils.getProjectInfos(user);
            Iterator iter = projectInfos.iterator();

            while (iter.hasNext())
            {
                ProjectInfo projectInfo = (ProjectInfo) iter.next();
                ids.add(projectInfo.getId());
            }

            return ids;
        }
        catch (DBException e)
        {
            return new HashSet();
        }
    }

    /**
     * The addDocument overloads pass their arguments unchanged to the wrapped category DAO, so
     * documents in a project are handled the same way as in any category.
     */
    public void addDocument(VKCDocumentDAO document, HttpSession session) throws VKCExternalException
    {
        internalCategoryDAO.addDocument(document, session);
    }

    public void addDocument(VKCDocumentDAO document, InputStream docStream, HttpSession session)
                     throws VKCExternalException
    {
        internalCategoryDAO.addDocument(document, docStream, session);
    }

    public void addDocument(VKCDocumentDAO document, InputStream docStream, VKCUserDAO user)
                     throws VKCExternalException
    {
        internalCategoryDAO.addDocument(document, docStream, user);
    }

    public void addDocument(VKCDocumentDAO document, VKCUserDAO user) throws VKCExternalException
    {
        internalCategoryDAO.addDocument(document, user);
    }

    public void addDynaAttribute(VKCDynaAttributeDAO dynaAttribute)
    {
        internalCategoryDAO.addDynaAttribute(dynaAttribute);
    }

    public void addSubCategory(VKCProjectSubfolderDAO subCategory, HttpSession session) throws VKCExternalException
    {
        // Passes the session's VKCUser straight on without an isAuthorized check.
        this.addSubCategory(subCategory, (VKCUser) session.getAttribute("bean.user"));
    }

    public void addSubCategory(VKCProjectSubfolderDAO subCategory, VKCUserDAO user) throws VKCExternalException
    {
        // Unlike the step and message overloads, this one does not test isAuthorized before
        // unwrapping the user.
        this.addSubCategory(subCategory, user.getIntUser());
    }

    private void addSubCategory(VKCProjectSubfolderDAO subCategory, VKCUser user) throws VKCExternalException
    {
        // A null subfolder is a silent no-op, checked before the saved-project and permission
        // checks.
        if (subCategory == null)
        {
            return;
        }

        // The project must already be saved; otherwise code 4 is thrown before any permission
        // check.
        if (internalCategoryDAO.internalCategory.getCategoryId() != null)
        {
            try
            {
                // Create permission ('C') is checked on the ACL held in memory; without it code 5
                // is thrown.
                if (PermissionManager.hasPermission(internalCategoryDAO.internalCategory.getAcl(), user, 'C'))
                {
                    // The subfolder's ACL starts from the project's ACL as stored, not from the
                    // in-memory copy checked above.
                    VKCAcl acl = VKCAclSerializer.getAclByCategoryId(internalCategoryDAO.internalCategory.getCategoryId());

                    try
                    {
                        // Owner permissions for the acting user are written into that ACL; any
                        // failure here is ignored and the subfolder is still saved with the ACL as
                        // it stands.
                        PermissionManager.setCategoryOwnerPermissions(new Integer(1), user.getUserId(), user.getUserId(),
                            acl);
                    }
                    catch (Exception e)
                    {
                    }

                    // The id is cleared so the subfolder does not carry the project ACL's id when
                    // it is saved.
                    acl.setAclId(null);

                    // The subfolder's wrapped category is filled in place with ACL, parent,
                    // creation time and creator, then saved; a database error is only printed.
                    VKCCategory newCategory = subCategory.internalCategoryDAO.internalCategory;
                    newCategory.setAcl(acl);
                    newCategory.setParentCategoryId(internalCategoryDAO.internalCategory.getCategoryId());
                    newCategory.setCreated(new Timestamp(System.currentTimeMillis()));
                    newCategory.setCreatorId(user.getUserId());
                    VKCCategorySerializer.saveCategory(newCategory);
                }
                else
                {
                    throw new VKCExternalException(5);
                }
            }
            catch (DBException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            throw new VKCExternalException(4);
        }
    }

    public void delete(HttpSession session) throws VKCExternalException
    {
        // Deletion, dynamic attributes, sub-category and document id queries below are forwarded
        // unchanged to the wrapped category DAO.
        internalCategoryDAO.delete(session);
    }

    public void delete(VKCUserDAO user) throws VKCExternalException
    {
        internalCategoryDAO.delete(user);
    }

    public void deleteDynaAttribute(String name)
    {
        internalCategoryDAO.deleteDynaAttribute(name);
    }

    public Set getAccessibleSubCategoryIds(VKCUserDAO user)
    {
        return internalCategoryDAO.getAccessibleSubCategoryIds(user);
    }

    public Integer getCategoryId()
    {
        return internalCategoryDAO.getCategoryId();
    }

    /**
     * Returns the same value as getCategoryId; a project's id is its category id, and it is null
     * until the project is saved.
     */
    public Integer getProjectId()
    {
        return internalCategoryDAO.getCategoryId();
    }

    public String getDescription()
    {
        return internalCategoryDAO.getDescription();
    }

    public Set getDocumentIds()
    {
        return internalCategoryDAO.getDocumentIds();
    }

    public VKCDynaAttributeDAO getDynaAttribute(String name)
    {
        return internalCategoryDAO.getDynaAttribute(name);
    }

    public Collection getDynaAttributes()
    {
        return internalCategoryDAO.getDynaAttributes();
    }

    public String getExternalContacts()
    {
        // The check is on the wrapped category, not on the contacts value, so a non-null project
        // always goes through the full conversion below.
        if (internalCategoryDAO.internalCategory != null)
        {
            // Converts the stored text for display: unicode filtering, HTML formatting, decoding
            // numeric and named entities, then stripping tags, which undoes the entity encoding
            // done by the constructor.
            String s = VKCStringUtils.filterUnicodeChars(((VKCProject) internalCategoryDAO.internalCategory).getExternalContacts());
            s = VKCStringUtils.htmlFormatedText(s);
            s = VKCStringUtils.decodeXmlEntities(s);
            s = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing(s);

            try
            {
                s = VKCStringUtils.removeHtmlTags(s);
            }
            catch (BadLocationException e)
            {
                // If tag removal fails, the text is returned as it was just before that step, with
                // any tags still present.
                e.printStackTrace();
            }

            return s;
        }

        return "";
    }

    public String getName()
    {
        return internalCategoryDAO.getName();
    }

    public Integer getParentCategoryId()
    {
        return internalCategoryDAO.getParentCategoryId();
    }

    public Set getSubCategoryIds()
    {
        return internalCategoryDAO.getSubCategoryIds();
    }

    public Set getSubCategoryIdsRecursiv() throws DBException
    {
        return internalCategoryDAO.getSubCategoryIdsRecursiv();
    }

    public void save(HttpSession session) throws VKCExternalException
    {
        // Saving and dynamic attribute changes are forwarded unchanged to the wrapped category
        // DAO, which handles the user checks for them.
        internalCategoryDAO.save(session);
    }

    public void save(VKCUserDAO user) throws VKCExternalException
    {
        internalCategoryDAO.save(user);
    }

    public void setDynaAttribute(String name, String newValue, HttpSession session) throws VKCExternalException
    {
        internalCategoryDAO.setDynaAttribute(name, newValue, session);
    }

    public void setDynaAttribute(String name, String newValue, VKCUserDAO user) throws VKCExternalException
    {
        internalCategoryDAO.setDynaAttribute(name, newValue, user);
    }

    public void addProjectStep(VKCProjectStepDAO projectStep, HttpSession session) throws VKCExternalException
    {
        // Passes the session's VKCUser on without an isAuthorized check.
        this.addProjectStep(projectStep, (VKCUser) session.getAttribute("bean.user"));
    }

    public void addProjectStep(VKCProjectStepDAO projectStep, VKCUserDAO user) throws VKCExternalException
    {
        // An unauthorized user makes this a silent no-op.
        if (user.isAuthorized())
        {
            this.addProjectStep(projectStep, user.getIntUser());
        }
    }

    private void addProjectStep(VKCProjectStepDAO projectStep, VKCUser user) throws VKCExternalException
    {
        // If the project is unsaved nothing happens and no exception is raised; after that, write
        // permission ('w') is required, else code 3.
        if (internalCategoryDAO.internalCategory.getCategoryId() != null)
        {
            if (!PermissionManager.hasPermission(internalCategoryDAO.internalCategory.getAcl(), user, 'w'))
            {
                throw new VKCExternalException(3);
            }

            try
            {
                VKCProject project = (VKCProject) internalCategoryDAO.internalCategory;
                VKCCatProjectStep catProjectStep = projectStep.projectStep;

                // The wrapped step is changed in place; its requested step number must be set,
                // because it is read as an int below.
                catProjectStep.setActivity(VKCStringUtils.filterUnicodeChars(projectStep.getActivity()));
                catProjectStep.setCategoryId(project.getCategoryId());

                List leftSteps = new ArrayList();
                List rightSteps = new ArrayList();
                List steps = new ArrayList();
                VKCCatProjectStep step;
                // Tracks the highest step number below the requested one; the new step takes
                // maxStep + 1, which closes a gap on the left.
                int maxStep = 0;

                // Existing steps are split by the requested number: strictly lower go left, equal
                // or higher go right and are shifted up by one.
                Iterator iter = project.getProjectSteps().iterator();

                while (iter.hasNext())
                {
                    step = (VKCCatProjectStep) iter.next();

                    if (step.getStep().intValue() < catProjectStep.getStep().intValue())
                    {
                        if (step.getStep().intValue() > maxStep)
                        {
                            maxStep = step.getStep().intValue();
                        }

                        leftSteps.add(step);
                    }
                    else
                    {
                        rightSteps.add(step);
                    }
                }

                // No existing steps: the new step becomes step 1 whatever number was requested.
                if (leftSteps.isEmpty() && rightSteps.isEmpty())
                {
                    catProjectStep.setStep(new Integer(1));
                    steps.add(catProjectStep);
                }
                else if (leftSteps.isEmpty() && !rightSteps.isEmpty())
                {
                    // Nothing lower than the request, e.g. steps 1,2 and request 1: new step is 1
                    // and the old ones become 2,3.
                    catProjectStep.setStep(new Integer(1));
                    steps.add(catProjectStep);

                    VKCCatProjectStep ps;
                    iter = rightSteps.iterator();

                    while (iter.hasNext())
                    {
                        ps = (VKCCatProjectStep) iter.next();
                        ps.setStep(new Integer(ps.getStep().intValue() + 1));
                        steps.add(ps);
                    }
                }
                else if (!leftSteps.isEmpty() && rightSteps.isEmpty())
                {
                    // All existing steps are lower, e.g. steps 1,2,3 and request 7: maxStep is 3,
                    // so the new step is 4; it is put first in the list, ahead of the left steps.
                    catProjectStep.setStep(new Integer(maxStep + 1));
                    steps.add(catProjectStep);
                    steps.addAll(leftSteps);
                }
                else
                {
                    // Steps on both sides, e.g. steps 1,5 and request 3: step 1 stays, maxStep 1
                    // gives the new step 2, and 5 becomes 6, so gaps on the right are kept.
                    steps.addAll(leftSteps);
                    catProjectStep.setStep(new Integer(maxStep + 1));
                    steps.add(catProjectStep);

                    VKCCatProjectStep ps;
                    iter = rightSteps.iterator();

                    while (iter.hasNext())
                    {
                        ps = (VKCCatProjectStep) iter.next();
                        ps.setStep(new Integer(ps.getStep().intValue() + 1));
                        steps.add(ps);
                    }
                }

                // The rebuilt list replaces the project's steps, change time and changer are
                // recorded, and the whole project is saved; a database error is only printed.
                project.setProjectSteps(steps);
                project.setLastChanged(new Date(System.currentTimeMillis()));
                project.setLastChangerId(user.getUserId());
                VKCCategorySerializer.saveCategory(project);
            }
            catch (DBException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a wrapper for the first step whose number equals step, or null if none does; step
     * must not be null.
     */
    public VKCProjectStepDAO getProjectStep(Integer step)
    {
        VKCProject project = (VKCProject) internalCategoryDAO.internalCategory;

        Iterator iter = project.getProjectSteps().iterator();
        VKCCatProjectStep ps;

        while (iter.hasNext())
        {
            ps = (VKCCatProjectStep) iter.next();

            if (ps.getStep().intValue() == step.intValue())
            {
                return new VKCProjectStepDAO(ps);
            }
        }

        return null;
    }

    /**
     * Matches on the stored step id by equals, so an id that no step carries yields null.
     */
    public VKCProjectStepDAO getProjectStepById(Integer stepId)
    {
        VKCProject project = (VKCProject) internalCategoryDAO.internalCategory;

        Iterator iter = project.getProjectSteps().iterator();
        VKCCatProjectStep ps;

        while (iter.hasNext())
        {
            ps = (VKCCatProjectStep) iter.next();

            if (ps.getCatProjStepId().equals(stepId))
            {
                return new VKCProjectStepDAO(ps);
            }
        }

        return null;
    }

    /**
     * Returns a fresh set of the ids of all current steps, with each id held once.
     */
    public Set getProjectStepIds()
    {
        VKCProject project = (VKCProject) internalCategoryDAO.internalCategory;

        HashSet ids = new HashSet();
        VKCCatProjectStep ps;

        Iterator iter = project.getProjectSteps().iterator();

        while (iter.hasNext())
        {
            ps = (VKCCatProjectStep) iter.next();
            ids.add(ps.getCatProjStepId());
        }

        return ids;
    }

    public void deleteProjectStep(Integer step, HttpSession session) throws VKCExternalException
    {
        // Passes the session's VKCUser on without an isAuthorized check.
        this.deleteProjectStep(step, (VKCUser) session.getAttribute("bean.user"));
    }

    public void deleteProjectStep(Integer step, VKCUserDAO user) throws VKCExternalException
    {
        // An unauthorized user makes this a silent no-op.
        if (user.isAuthorized())
        {
            this.deleteProjectStep(step, user.getIntUser());
        }
    }

    private void deleteProjectStep(Integer step, VKCUser user) throws VKCExternalException
    {
        // An unsaved project is a silent no-op; a saved one needs write permission ('w'), else
        // code 3.
        if (internalCategoryDAO.internalCategory.getCategoryId() != null)
        {
            if (!PermissionManager.hasPermission(internalCategoryDAO.internalCategory.getAcl(), user, 'w'))
            {
                throw new VKCExternalException(3);
            }

            try
            {
                VKCProject project = (VKCProject) internalCategoryDAO.internalCategory;

                List leftSteps = new ArrayList();
                List rightSteps = new ArrayList();
                List steps = new ArrayList();
                VKCCatProjectStep ps;

                Iterator iter = project.getProjectSteps().iterator();

                while (iter.hasNext())
                {
                    ps = (VKCCatProjectStep) iter.next();

                    // Every step with the given number is dropped, and all steps above it are
                    // later shifted down by one even when no step matched.
                    if (ps.getStep().intValue() < step.intValue())
                    {
                        leftSteps.add(ps);
                    }
                    else if (ps.getStep().intValue() > step.intValue())
                    {
                        rightSteps.add(ps);
                    }
                    // the step equal to 'step' is left out, which deletes it
                }

                // Nothing lower, e.g. steps 1,2,3 and deleting 1: the rest become 1,2. If both
                // sides are empty, the project ends up with no steps.
                if (leftSteps.isEmpty() && !rightSteps.isEmpty())
                {
                    iter = rightSteps.iterator();

                    while (iter.hasNext())
                    {
                        ps = (VKCCatProjectStep) iter.next();
                        ps.setStep(new Integer(ps.getStep().intValue() - 1));
                        steps.add(ps);
                    }
                }
                else if (!leftSteps.isEmpty() && rightSteps.isEmpty())
                {
                    // Nothing higher: the lower steps are kept with their numbers unchanged.
                    steps.addAll(leftSteps);
                }
                else if (!leftSteps.isEmpty() && !rightSteps.isEmpty())
                {
                    // Steps on both sides, e.g. steps 1,2,3 and deleting 2: step 1 stays and 3
                    // becomes 2.
                    steps.addAll(leftSteps);

                    VKCCatProjectStep ps2;
                    iter = rightSteps.iterator();

                    while (iter.hasNext())
                    {
                        ps2 = (VKCCatProjectStep) iter.next();
                        ps2.setStep(new Integer(ps2.getStep().intValue() - 1));
                        steps.add(ps2);
                    }
                }

                // The rebuilt list replaces the project's steps and the project is saved with
                // change time and changer; a database error is only printed.
                project.setProjectSteps(steps);
                project.setLastChanged(new Date(System.currentTimeMillis()));
                project.setLastChangerId(user.getUserId());
                VKCCategorySerializer.saveCategory(project);
            }
            catch (DBException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void deleteProjectStepById(Integer stepId, HttpSession session) throws VKCExternalException
    {
        // Passes the session's VKCUser on without an isAuthorized check.
        this.deleteProjectStepById(stepId, (VKCUser) session.getAttribute("bean.user"));
    }

    public void deleteProjectStepById(Integer stepId, VKCUserDAO user) throws VKCExternalException
    {
        // An unauthorized user makes this a silent no-op.
        if (user.isAuthorized())
        {
            this.deleteProjectStepById(stepId, user.getIntUser());
        }
    }

    private void deleteProjectStepById(Integer stepId, VKCUser user) throws VKCExternalException
    {
        // Same saved-project and write-permission rules as deleting by number.
        if (internalCategoryDAO.internalCategory.getCategoryId() != null)
        {
            if (!PermissionManager.hasPermission(internalCategoryDAO.internalCategory.getAcl(), user, 'w'))
            {
                throw new VKCExternalException(3);
            }

            try
            {
                VKCProject project = (VKCProject) internalCategoryDAO.internalCategory;

                List steps = new ArrayList();
                VKCCatProjectStep ps;

                Iterator iter = project.getProjectSteps().iterator();

                // Only the step with this id is left out and no renumbering follows, e.g. steps
                // 1,2,3 lose 2 and keep 1 and 3.
                while (iter.hasNext())
                {
                    ps = (VKCCatProjectStep) iter.next();

                    if (!ps.getCatProjStepId().equals(stepId))
                    {
                        steps.add(ps);
                    }
                }

                project.setProjectSteps(steps);
                project.setLastChanged(new Date(System.currentTimeMillis()));
                project.setLastChangerId(user.getUserId());
                VKCCategorySerializer.saveCategory(project);
            }
            catch (DBException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void addProjectMessage(VKCProjectMessageDAO projectMessage, HttpSession session)
    {
        // Passes the session's VKCUser on without an isAuthorized check; this path throws no
        // VKCExternalException.
        this.addProjectMessage(projectMessage, (VKCUser) session.getAttribute("bean.user"));
    }

    public void addProjectMessage(VKCProjectMessageDAO projectMessage, VKCUserDAO user)
    {
        // An unauthorized user makes this a silent no-op.
        if (user.isAuthorized())
        {
            this.addProjectMessage(projectMessage, user.getIntUser());
        }
    }

    /**
     * Sends the message to every project member; no permission check and no saved-project check
     * are made here.
     */
    private void addProjectMessage(VKCProjectMessageDAO projectMessage, VKCUser user)
    {
        try
        {
            VKCProject project = (VKCProject) internalCategoryDAO.internalCategory;

            List recepientIds = project.getMembers();

            Iterator iter = recepientIds.iterator();

            while (iter.hasNext())
            {
                Integer recepientId = (Integer) iter.next();

                // The same wrapped message object is updated with each member's id as recipient
                // and handed to saveProjectMessage once per member; with no members nothing is
                // saved.
                VKCProjectMessage message = projectMessage.projectMessage;
                message.setProjectId(project.getCategoryId());
                message.setCreatorId(user.getUserId());
                message.setCreationDate(new Date(System.currentTimeMillis()));
                message.setText(VKCStringUtils.filterUnicodeChars(projectMessage.getText()));
                message.setRecepientId(recepientId);

                ProjectUtils.saveProjectMessage(message);
            }
        }
        catch (DBException e)
        {
            // A database error stops the loop, so members earlier in the list may already have
            // their message while later ones do not.
            e.printStackTrace();
        }
    }

    public void deleteProjectMessageById(Integer messageId, HttpSession session) throws VKCExternalException
    {
        this.deleteProjectMessageById(messageId, (VKCUser) session.getAttribute("bean.user"));
    }

    public void deleteProjectMessageById(Integer messageId, VKCUserDAO user) throws VKCExternalException
    {
        if (user.isAuthorized())
        {
            this.deleteProjectMessageById(messageId, user.getIntUser());
        }
    }

    private void deleteProjectMessageById(Integer messageId, VKCUser user) throws VKCExternalException
    {
        // An unsaved project is a silent no-op; a saved one needs write permission ('w'), else
        // code 3.
        if (internalCategoryDAO.internalCategory.getCategoryId() != null)
        {
            if (!PermissionManager.hasPermission(internalCategoryDAO.internalCategory.getAcl(), user, 'w'))
            {
                throw new VKCExternalException(3);
            }

            try
            {
                // A message not found among this project's messages also ends in code 3, so a
                // valid id from another project cannot be deleted through this project.
                if (!isProjectMessage((VKCProject) internalCategoryDAO.internalCategory, messageId))
                {
                    throw new VKCExternalException(3);
                }

                ProjectUtils.deleteProjectMessage(messageId);
            }
            catch (DBException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if messageId appears among the messages of this project retrieved for any
     * member; it makes one retrieval per member and stops at the first match.
     */
    private static boolean isProjectMessage(VKCProject project, Integer messageId) throws DBException
    {
        if (messageId == null || project.getMembers() == null)
        {
            return false;
        }

        Iterator iter = project.getMembers().iterator();

        while (iter.hasNext())
        {
            Integer memberId = (Integer) iter.next();
            // A member with a null message list is skipped rather than ending the search.
            List msgs = ProjectUtils.retrieveProjectMessages(project.getCategoryId(), memberId);

            if (msgs == null)
            {
                continue;
            }

            Iterator msgIter = msgs.iterator();

            while (msgIter.hasNext())
            {
                VKCProjectMessage msg = (VKCProjectMessage) msgIter.next();

                if (messageId.equals(msg.getMessageId()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns wrappers for this project's messages retrieved for the given user id, in the order
     * returned; an unsaved project or a database error gives null, not an empty list.
     */
    public List getProjectMessage(Integer userId)
    {
        if (internalCategoryDAO.internalCategory.getCategoryId() != null)
        {
            try
            {
                List msgs = ProjectUtils.retrieveProjectMessages(internalCategoryDAO.internalCategory.getCategoryId(),
                        userId);
                List messages = new ArrayList();
                Iterator iter = msgs.iterator();

                while (iter.hasNext())
                {
                    VKCProjectMessage msg = (VKCProjectMessage) iter.next();
                    VKCProjectMessageDAO message = new VKCProjectMessageDAO(msg);
                    messages.add(message);
                }

                return messages;
            }
            catch (DBException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }
}
