/*
 * Handles the document upload form: it checks that the user may write to the target category, then
 * dispatches on the submitted button parameter to one handler per step. Most handlers only change
 * the NewDocumentForm and return to the form page, so the form carries state across requests. That
 * state includes a serialized conversion response, which analyse and classify create and which
 * classify and publish reuse. handleInitializeAction saves a transaction token and
 * handlePublishAction requires it, so a publish is accepted only after an initializing request. A
 * successful publish then resets the token and redirects back to the page where the upload
 * started.
 */
package vkc.view.action;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

import vkc.analyse.Analyser;
import vkc.analyse.SummaryEntry;
import vkc.converter.TdfElement;
import vkc.converter.common.ConversionRequest;
import vkc.converter.common.ConversionResponse;
import vkc.converter.common.StreamConversionRequest;
import vkc.converter.common.UrlConversionRequest;
import vkc.db.common.ConversionStatus;
import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDocumentType;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCDocumentClassSerializer;
import vkc.db.serializer.VKCDocumentFormatSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.exception.ConverterException;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.ProjectViewForm;
import vkc.security.PermissionManager;
import vkc.server.ConverterProxy;
import vkc.util.DateUtils;
import vkc.util.ObjectCloner;
import vkc.util.SocketUtils;
import vkc.util.StringUtils;
import vkc.util.VKCInputStream;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.WebShare;
import vkc.view.form.BasicActionForm;
import vkc.view.form.NewDocumentForm;

/**
 *        Represents the Documentcontroller in the MVC Pattern.
 *        It is responsible for making the logical decisions and performing the required processing of any
 *        request in close connection tithe all model classes and (if necessary) acessing the
 *        database. It subsequently calls the accurate page for displaying the after result the request.
 */
public final class NewDocumentAction extends Action {

    /**
     * Forward back to the document form page; most handlers return it so the user stays on the
     * form after each step. The ${template.name} placeholder is kept in the path as written.
     */
    private ActionForward DEFAULT_FORWARD =
        new ActionForward("/templates/${template.name}/admin/NewDocumentTemplate.jsp");

    /**
     * Same form page with anchor=dynaattributes, returned by the add and delete dynamic attribute
     * handlers.
     */
    private ActionForward DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES =
        new ActionForward("/templates/${template.name}/admin/NewDocumentTemplate.jsp?anchor=dynaattributes");

    /**
     * Info page, used only when access is denied; execute sets the request attribute "vkcinfo" to
     * the message key before returning it.
     */
    private ActionForward INFO_FORWARD =
        new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

    /**
     * Number of keywords requested from the Analyser when handleAnalyseAction fills the keyword
     * field.
     */
    public static final int ANALYSER_KEYWORDS_COUNT = 5;

    /**
     * Number of summary sentences requested for the automatic description; each sentence becomes
     * one line of that description.
     */
    public static final int ANALYSER_SENTENCES_COUNT = 5;

    /**
     * Upper bound on classification hits, passed to the classifier in both branches of
     * handleClassifyAction.
     */
    public static final int CLASSIFY_MAX_HITS = 20;

    /**
     * Passed unchanged both to analyser.getKeyWords and as the keyword count argument of
     * classifier.classify.
     */
    public static final int CLASSIFIER_KEYWORDS_COUNT = -1;

    public NewDocumentAction() {
        super();
    }

    /**
     * Main execute method. Does basic access control and determines
     * which sub-action should be called.
     */
    public final ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
    HttpServletResponse response) throws ServletException {
        try {
            // The cast assumes the mapping binds this action to NewDocumentForm; any other form
            // type throws ClassCastException, which the catch below wraps in a ServletException.
            NewDocumentForm form = (NewDocumentForm) actionForm;
            VKCCategory category = form.getCategory();

            // access control
            if (form.getUser().isGuestUser()				 ||
                (!PermissionManager.hasPermission(category.getAcl(),form.getUser(),'w'))
               ) {
                // Reached for guest users, or when the category ACL does not grant 'w' to the
                // form's user; no handler runs in that case.
                request.setAttribute("vkcinfo", "vkc.info.access_denied");
                return INFO_FORWARD;
            }

            // Dispatch on the button parameter present in the request. The first match in this
            // chain wins, so if several were sent, cancel beats change upload type, which beats
            // publish, and so on.
            if (request.getParameter("action.cancel") != null) {
                return handleCancelAction(form, request);
            } else if (request.getParameter("action.change.uploadtype") != null) {
                return handleChangeUploadTypeAction(form, request);
            } else if (request.getParameter("action.publish") != null) {
                return handlePublishAction(form, request);
            } else if (request.getParameter("action.analyse") != null) {
                return handleAnalyseAction(form, request);
            } else if (request.getParameter("action.classify") != null) {
                return handleClassifyAction(form, request);
            } else if (request.getParameter("action.select.category") != null) {
                return handleSelectCategoryAction(form, request);
            } else if (request.getParameter("action.cancel.classify") != null) {
                return handleCancelClassifyAction(form, request);
            } else if (request.getParameter("action.add.dynaattribute") != null) {
                return handleAddDynaAttributeAction(form, request);
            } else if (request.getParameter("action.delete.dynaattribute.x") != null &&
                       request.getParameter("action.delete.dynaattribute.y") != null) {
                // The delete button sends its click coordinates as name.x and name.y, so both must
                // be present; the row to remove comes from form.getIndex().
                return handleDeleteDynaAttributeAction(form, request);
            } else if (request.getParameter("action.toggle.tinymcetoolbar") != null) {
                // Toggling the editor toolbar changes nothing in the form here; the page is simply
                // rendered again.
                return DEFAULT_FORWARD;
            } else {
                // Any request without a known action parameter, including the first visit, resets
                // the form and saves a new token.
                return handleInitializeAction(form, request);
            }
        } catch (Exception ex) {
            // Every exception from a handler, checked or not, reaches the container as a
            // ServletException with the original as cause.
            throw new ServletException(ex);
        }
    }

    /**
     * Initializes the document metadata form with default values. If there is a
     * preDocId is set in the form then the values of the document with that id will
     * be used and the VKCDocument object will not be created from scratch.
     * @param form
     * @param request
     * @return
     * @throws Exception
     */
    protected ActionForward handleInitializeAction(NewDocumentForm form, HttpServletRequest request) throws Exception {
        // Stores a fresh transaction token; handlePublishAction rejects a publish whose token does
        // not match, and its resetToken makes a resubmitted page fail that check.
        saveToken(request);
        // Clears any archived file from an earlier upload, so the page starts without a stored
        // file.
        form.setNewDocumentArchiveId("");
        form.setNewDocumentName("");

        // The auto-fill flags start from the admin defaults on every initialization;
        // handleAnalyseAction reads them to decide which empty fields to fill.
        form.setAutoDescription(form.isAdminAutoDescription());
        form.setAutoTitle(form.isAdminAutoTitle());
        form.setAutoKeyword(form.isAdminAutoKeyword());

        // A positive preDocId means a new version of an existing document; 0 or less starts a
        // fresh one. getNewDocumentPreDocId must not return null, since intValue is called on it.
        if (form.getNewDocumentPreDocId().intValue() > 0) {
            VKCDocument oldVersionDocument = VKCDocumentSerializer.retrieveDocument(form.getNewDocumentPreDocId());
            // initialize form values with values of the old document version

            form.setNewDocumentAuthorName(oldVersionDocument.getAuthorName());
            form.setNewDocumentKeywords(oldVersionDocument.getKeywordsAsString());

            String description = oldVersionDocument.getDescription();
            // Without the TinyMCE editor, the stored description is turned into plain text. The
            // order matters: encodeNewLine runs before removeHtmlTags and decodeNewLine after it,
            // bracketing the tag removal.
            if (!form.isTinyMCECompatible()) {
                description = VKCStringUtils.filterUnicodeChars(description);
                description = VKCStringUtils.htmlFormatedText(description);
                description = VKCStringUtils.decodeXmlEntities(description);
                description = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing(description);
                description = VKCStringUtils.encodeNewLine(description);
                description = VKCStringUtils.removeHtmlTags(description);
                description = VKCStringUtils.decodeNewLine(description);
            } else {
                // With TinyMCE the description stays HTML; only its newlines are converted to
                // HTML.
                description = VKCStringUtils.convertNewLineInHTML(description);
            }
            form.setNewDocumentDescription(description);
            form.setNewDocumentTitle(oldVersionDocument.getTitle());
            // The upload type follows the old document's kind, tested in the order note, link,
            // file; any other document is treated as a webcopy.
            if (oldVersionDocument.isNote()) {
                form.setNewDocumentUploadType("note");
            } else if (oldVersionDocument.isLink()) {
                form.setNewDocumentUploadType("link");
            } else if (oldVersionDocument.isFile()) {
                form.setNewDocumentUploadType("file");
            } else {
                form.setNewDocumentUploadType("webcopy");
            }

            // Dates are shown as DD_MM_YYYY strings; a null date leaves that form field as it was.
            if (oldVersionDocument.getCreationDate() != null) {
                form.setNewDocumentCreationDate(DateUtils.getDD_MM_YYYY(oldVersionDocument.getCreationDate()));
            }
            if (oldVersionDocument.getExpires() != null) {
                form.setNewDocumentExpDate(DateUtils.getDD_MM_YYYY(oldVersionDocument.getExpires()));
            }

            form.setNewDocumentVersionDesc(oldVersionDocument.getVersionDescr());
            // Suggests the next major version: an old versionHigh of 2 gives "3". The minor field
            // is cleared only when the old document had a versionLow; otherwise it is left
            // untouched.
            if (oldVersionDocument.getVersionHigh() != null) {
                form.setNewDocumentVersionHigh(new Integer(oldVersionDocument.getVersionHigh().intValue() + 1).toString());
            }
            if (oldVersionDocument.getVersionLow() != null) {
                form.setNewDocumentVersionLow("");
            }

            // Each attribute is stored under "adddocattrId_" + attrId, so id 4 gives
            // "adddocattrId_4". An empty value on the old document falls back to the attribute's
            // default value.
            if (oldVersionDocument.getAddAttributes() != null && !oldVersionDocument.getAddAttributes().isEmpty()) {
                for (int i = 0; i < oldVersionDocument.getAddAttributes().size(); i++) {
                    VKCAddAttribute attr = (VKCAddAttribute) oldVersionDocument.getAddAttributes().get(i);
                    if (BasicActionForm.isEmpty(attr.getValuestring())) {
                        // old doc without this additional attribute -> use default value
                        form.getAddDocAttributes().put("adddocattrId_" + attr.getAttrId(), attr.getDefaultValue());
                    } else {
                        // old doc has this additional attribute set -> use its value
                        form.getAddDocAttributes().put("adddocattrId_" + attr.getAttrId(), attr.getValuestring());
                    }
                }
            }

            // Dynamic attributes are appended to the form's list as label/value beans, and entries
            // already in that list stay. getDynaAttributes() must not return null.
            Iterator iter = oldVersionDocument.getDynaAttributes().iterator();
            while (iter.hasNext()) {
                VKCDynaAttribute dynaAttr = (VKCDynaAttribute) iter.next();
                LabelValueBean bean = new LabelValueBean(dynaAttr.getName(), dynaAttr.getValue());
                form.getDynaAttributes().add(bean);
            }


        } else  {
            // For a fresh document, every additional attribute gets its default value under the
            // same key scheme.
            List addDocAttributes = VKCAddAttributeSerializer.getAllAddDocAttributes();
            for (int i = 0; i < addDocAttributes.size(); i++) {
                VKCAddAttribute attr = (VKCAddAttribute) addDocAttributes.get(i);
                form.getAddDocAttributes().put("adddocattrId_" + attr.getAttrId(), attr.getDefaultValue());
            }
        }

        return DEFAULT_FORWARD;
    }


    private ActionForward handleDeleteDynaAttributeAction(NewDocumentForm form, HttpServletRequest request) {
        // Indices out of range, negative ones included, are ignored, so a stale index removes
        // nothing and does not throw.
        int index = form.getIndex();
        if (index >= 0 && index < form.getDynaAttributes().size()) {
            form.getDynaAttributes().remove(index);
        }
        return DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES;
    }

    private ActionForward handleAddDynaAttributeAction(NewDocumentForm form, HttpServletRequest request) {
        // Appends an empty row for the user to fill in; the row becomes part of the document only
        // at publish.
        form.getDynaAttributes().add(new LabelValueBean("", ""));
        return DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES;
    }

    /**
     * Cancels document upload and redirects to page from where document upload was started.
     * Uses addtional information controlled by the form: forward page identifier, category
     * identifier and project identifier.
     * @param form
     * @param request
     * @return
     */
    protected ActionForward handleCancelAction(NewDocumentForm form, HttpServletRequest request){
        // Each redirect below ends with "&anchor=doc" + preDocId. After a publish, preDocId holds
        // the new document's id, so the anchor names the document just saved.
        String forwardURL = "";
        if (form.getSourcePageId().equals(PageId.PROJECT_VIEW)) {
            // Example: projectId 7, subfolder 3 and preDocId 12 give
            // "...&projectId=7&subfolderId=3&anchor=doc12". The true flag makes Struts send a
            // client redirect instead of a server forward.
            forwardURL = "/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_FOLDER +
                         "&projectId="+form.getTargetId() +
                         "&subfolderId="+form.getSubTargetId() + "&anchor=doc" + form.getNewDocumentPreDocId();
            return new ActionForward(forwardURL, true);
        } else if (form.getSourcePageId().equals(PageId.FUNCTIONAL_VIEW)) {
            forwardURL = "/functionalView.do?functionalViewId="+form.getTargetId() +
                         "&subfolderId="+form.getSubTargetId() + "&anchor=doc" + form.getNewDocumentPreDocId();
            return new ActionForward(forwardURL, true);
        } else if (form.getSourcePageId().equals(PageId.CATEGORY_VIEW)) {
            // Prefers targetId and falls back to the form's categoryId when targetId is null.
            if (form.getTargetId() != null) {
                forwardURL = "/showCategory.do?categoryId="+form.getTargetId() + "&anchor=doc" + form.getNewDocumentPreDocId();
            } else {
                forwardURL = "/showCategory.do?categoryId="+form.getCategoryId() + "&anchor=doc" + form.getNewDocumentPreDocId();
            }
            return new ActionForward(forwardURL, true);
        } else {
            // Any other source page redirects to category 1. getSourcePageId must be non-null,
            // since equals is called on it above.
            return new ActionForward("/showCategory.do?categoryId=1", true);
        }
    }

    /**
     * Handles category selection for a document.
     * @param form
     * @param request
     * @throws Exception
     */
    protected ActionForward handleSelectCategoryAction(NewDocumentForm form, HttpServletRequest request) throws Exception {
        // A selectedId of 0 or less means nothing was chosen; the error is shown and categoryId
        // stays unchanged.
        if (form.getSelectedId().intValue() > 0) {
            form.setCategoryId(form.getSelectedId());
            return DEFAULT_FORWARD;
        } else {
            ActionErrors errors = new ActionErrors();
            errors.add("error",	new ActionError("vkc.document.classify.selection.empty"));
            saveErrors(request, errors);
            return DEFAULT_FORWARD;
        }
    }

    /**
     * Cancels classification and does nothing (Forward back to current page).
     * @param form
     * @param request
     */
    protected ActionForward handleCancelClassifyAction(NewDocumentForm form, HttpServletRequest request) {
        // Nothing in the form changes; any classification results already stored stay, and the
        // page is rendered again.
        return DEFAULT_FORWARD;
    }

    /**
     * Handle chages in the upload type: when a different upload type is
     * selected the values of some of the properties of the form should be reset.
     * @param form
     * @param request
     */
    protected ActionForward handleChangeUploadTypeAction(NewDocumentForm form, HttpServletRequest request)throws Exception{
        // Clearing the cached conversion response matters: analyse, classify and publish reuse it
        // whenever it is non-empty, so a response from the previous upload type would otherwise be
        // applied to the new input.
        form.setNewDocumentArchiveId("");
        form.setNewDocumentName("");
        form.setNewDocumentFormFile(null);
        form.setConversionResponse("");
        return DEFAULT_FORWARD;
    }

    /**
     * Analyzes the file to be uploaded and fill the form fields with the results. Only
     * fills empty fields of the form with a value.
     * @param form
     * @param request
     */
    protected ActionForward handleAnalyseAction(NewDocumentForm form, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();

        try {
            // For file uploads, checks that the extension maps to a known convertible type before
            // converting; links, webcopies and notes skip this check.
            if (form.isFileUpload()) {
                VKCDocumentType type = VKCDocumentTypeSerializer.getDocumentTypeByExtension(form.getNewDocumentExtension());
                if (type == null || !type.isConvertible()) {
                    errors.add("action.error", new ActionError("vkc.document.analyse.not.possible"));
                    // This early return still passes through the finally block, which saves the
                    // error just added.
                    return DEFAULT_FORWARD;
                }
            }

            String convRespString = form.getConversionResponse();
            ConversionResponse response;

            // An empty or blank cached string triggers a fresh conversion through ConverterProxy.
            // Otherwise the serialized response held by the form is rebuilt, limited to
            // SocketUtils.MESSAGE_CLASSES, and no new conversion runs.
            if (convRespString == null || convRespString.trim().length() == 0) {
                response = new ConverterProxy().convert(createConversionRequest(form));
            } else {
                response = (ConversionResponse) ObjectCloner.toObject(convRespString, SocketUtils.MESSAGE_CLASSES);
            }

            Analyser analyser = null;

            if (response == null) {
                errors.add("action.error", new ActionError("vkc.document.analyse_failed"));
                return DEFAULT_FORWARD;
            } else if (response.getStatus().equals("FAILED")) {
                errors.add("action.error", new ActionError("vkc.document.analyse_failed"));
                return DEFAULT_FORWARD;
            } else {
                // Only a freshly converted response is serialized into the form, so the next
                // analyse, classify or publish can reuse it.
                if (convRespString == null || convRespString.trim().length() == 0) {
                    form.setConversionResponse(ObjectCloner.toString(response));
                }

                Collection tdfElements = response.getTdfElements();
                analyser = Analyser.createAnalyser(tdfElements, false);
            }

            // Fill fields of the form with results from analyses
            if (form.isAutoTitle() && form.getNewDocumentTitle().length() == 0) {
                form.setNewDocumentTitle(response.getTitle());
            }

            if (form.isAutoKeyword() && form.getNewDocumentKeywords().length() == 0 && analyser != null) {
                SummaryEntry[] keywords = analyser.getKeyWords(ANALYSER_KEYWORDS_COUNT, true);

                String keys = "";
                // Keywords are joined with commas and no spaces: "alpha", "beta", "gamma" gives
                // "alpha,beta,gamma". An empty array gives "", which leaves the field empty.
                for (int i = 0; i < keywords.length; i++) {
                    keys += (i > 0 ? "," + keywords[i].getText() : keywords[i].getText());
                }
                form.setNewDocumentKeywords(keys);
            }

            if (form.isAutoDescription() && form.getNewDocumentDescription().length() == 0 && analyser != null) {
                SummaryEntry[] summary = analyser.getSummary(ANALYSER_SENTENCES_COUNT);
                StringBuffer description = new StringBuffer(ANALYSER_KEYWORDS_COUNT);
                // Sentences are separated by newlines with no trailing newline; three sentences
                // give "s1\ns2\ns3".
                for (int i = 0; i < summary.length; i++) {
                    if (i > 0) {
                        description.append("\n");
                        description.append(summary[i].getText());
                    } else {
                        description.append(summary[i].getText());
                    }
                }
                form.setNewDocumentDescription(description.toString());
            }

        } catch (ConverterException ex) {
            // A ConverterException carries its own message key, which is shown to the user; any
            // other exception is logged and mapped to the generic analyse_failed key.
            VKCLogManager.errorLog(this, "", ex.getMessage(),ex);
            errors.add("action.error", new ActionError(ex.getMessageKey()));
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(),ex);
            errors.add("action.error", new ActionError("vkc.document.analyse_failed"));
        } finally {
            // Errors from every path are saved here, the early returns included.
            if (!errors.isEmpty()) {
                saveErrors(request, errors);
            }
        }

        return DEFAULT_FORWARD;
    }

    /**
     * Classifies the file to be uploaded. It will not do a conversion if there is
     * already one stored (the conversion response is kept in the form).
     * May also classify a text string supplied through the description, title and keyword fields.
     * @param form
     * @param request
     */
    protected ActionForward handleClassifyAction(NewDocumentForm form, HttpServletRequest request) throws Exception{
        ActionErrors errors = new ActionErrors();

        try {
            // A note has no file, so classification runs on the description, title and keywords
            // joined by single spaces and then normalized.
            if (form.isNoteUpload()) {
                String text = form.getNewDocumentDescription() + " " +
                              form.getNewDocumentTitle() + " " +
                              form.getNewDocumentKeywords();
                text = StringUtils.normalize(text);

                // Input that is empty after normalizing is rejected before any analysis runs.
                if (StringUtils.isEmpty(text)) {
                    errors.add("action.error", new ActionError("vkc.document.classify.note.input"));
                    return DEFAULT_FORWARD;

                } else {
                    // With classifyFromCategory set, the current category is passed to the
                    // classifier; otherwise null is passed.
                    VKCCategory category = form.getClassifyFromCategory() ? form.getCategory() : null;

                    // The whole text becomes one TdfElement in a one-element list, so a note goes
                    // through the same Analyser path as a converted document's elements.
                    TdfElement tdfElement = new TdfElement(text, 1, true, true);
                    List list = new ArrayList();
                    list.add(tdfElement);
                    // analyse all segments of the document
                    Analyser analyser = Analyser.createAnalyser(list);

                    // find all categories that lie in the neighborhood of this document
                    Collection results = WebShare.classifier.classify(
                                             analyser.getKeyWords(CLASSIFIER_KEYWORDS_COUNT),
                                             analyser.getLangPackId(),
                                             CLASSIFIER_KEYWORDS_COUNT,
                                             form.getUser(),
                                             category,
                                             CLASSIFY_MAX_HITS
                                         );
                    // A null or empty result reports that no categories were found, but it is
                    // still stored, replacing any earlier results in the form.
                    if (results == null || results.size() == 0) {
                        errors.add("action.error", new ActionError("vkc.document.no.categories.found"));
                    }

                    form.setClassifyResults(results);
                }
            } else {
                if (form.isFileUpload()) {
                    // Same convertibility check as in handleAnalyseAction, with the
                    // classify-specific error key.
                    VKCDocumentType type = VKCDocumentTypeSerializer.getDocumentTypeByExtension(form.getNewDocumentExtension());
                    if (type == null || !type.isConvertible()) {
                        errors.add("action.error", new ActionError("vkc.document.classify.not.possible"));
                        return DEFAULT_FORWARD;
                    }
                }

                String convRespString = form.getConversionResponse();
                ConversionResponse response;

                // Same caching as in handleAnalyseAction: the form's serialized conversion
                // response is reused when non-blank; otherwise a new conversion runs and is stored
                // below.
                if (convRespString == null || convRespString.trim().length() == 0) {
                    response = new ConverterProxy().convert(createConversionRequest(form));
                } else {
                    response = (ConversionResponse) ObjectCloner.toObject(convRespString, SocketUtils.MESSAGE_CLASSES);
                }

                if (response == null) {
                    errors.add("action.error", new ActionError("vkc.document.classify_failed"));
                    return DEFAULT_FORWARD;
                } else if (response.getStatus().equals("FAILED")) {
                    errors.add("action.error", new ActionError("vkc.document.classify_failed"));
                    return DEFAULT_FORWARD;
                }

                if (convRespString == null || convRespString.trim().length() == 0) {
                    form.setConversionResponse(ObjectCloner.toString(response));
                }

                Collection tdfElements = response.getTdfElements();
                // analyse all segments of the document
                Analyser analyser = Analyser.createAnalyser(tdfElements);

                VKCCategory category = form.getClassifyFromCategory() ? form.getCategory() : null;

                // find all categories that lie in the neighborhood of this document
                Collection results = null;
                // If createAnalyser returns null, results stays null and is reported as no
                // categories found.
                if (analyser != null) {
                    results = WebShare.classifier.classify(
                                  analyser.getKeyWords(CLASSIFIER_KEYWORDS_COUNT),
                                  analyser.getLangPackId(),
                                  CLASSIFIER_KEYWORDS_COUNT,
                                  form.getUser(),
                                  category,
                                  CLASSIFY_MAX_HITS
                              );
                }
                if (results == null || results.size() == 0) {
                    errors.add("action.error", new ActionError("vkc.document.no.categories.found"));
                }
                form.setClassifyResults(results);
            }
        } catch (ConverterException ex) {
            // These catch blocks return explicitly; the finally block still saves the errors
            // before the forward is handed back.
            VKCLogManager.errorLog(this, "", ex.getMessage(),ex);
            errors.add("action.error", new ActionError(ex.getMessageKey()));
            return DEFAULT_FORWARD;
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", ex.getMessage(),ex);
            errors.add("action.error", new ActionError("vkc.document.classify_failed"));
            return DEFAULT_FORWARD;
        } finally {
            if (!errors.isEmpty()) {
                saveErrors(request, errors);
            }
        }

        return DEFAULT_FORWARD;

    }

    /**
     * Creates a new document (or a new version of an existing one) from the form data,
     * saves it and redirects back to the page where the upload was started.
     * @param form
     * @param request
     * @return
     * @throws Exception
     */
    protected ActionForward handlePublishAction(NewDocumentForm form, HttpServletRequest request) throws Exception {
        ActionErrors errors = new ActionErrors();
        // check that I am comming from newDocument.jsp, not by calling url directly
        if (!isTokenValid(request)) {
            return (new ActionForward("/newDocument.do?categoryId=" + form.getCategoryId() +
                                      "&sourePageId=" + form.getSourcePageId(),
                                      true));
        }

        VKCUser user = form.getUser();
        VKCCategory category = form.getCategory();
        VKCDocument oldVersionDocument = null;
        // For a new version the old document is loaded once and its versionNo is incremented, so
        // an old 3 gives 4; a fresh document starts at 1.
        if (form.getNewDocumentPreDocId().intValue() > 0) {
            oldVersionDocument =  VKCDocumentSerializer.retrieveDocument(form.getNewDocumentPreDocId());
        }
        Integer documentVersion = (form.getNewDocumentPreDocId().intValue() > 0 ?
                                   new Integer(oldVersionDocument.getVersionNo().intValue() + 1) :
                                   new Integer(1));

        // A positive proxyUserId publishes on behalf of that user; otherwise the logged-in user is
        // the publisher.
        Integer publisherId = (form.getProxyUserId().intValue() > 0 ? form.getProxyUserId() : user.getUserId());

        Integer preDocId = form.getNewDocumentPreDocId().intValue() > 0 ?
                           form.getNewDocumentPreDocId() :
                           null;
        // Set document properties that are independent of the document type
        VKCDocument document = new VKCDocument();
        document.setCategoryId(category.getCategoryId());
        document.setPreDocId(preDocId);
        document.setVersionNo(documentVersion);
        // Free-text fields pass through filterUnicodeChars before they are stored.
        document.setVersionDescr(VKCStringUtils.filterUnicodeChars(form.getNewDocumentVersionDesc()));

        // Version fields are parsed with new Integer; non-numeric text throws
        // NumberFormatException, which execute wraps in a ServletException.
        if (!BasicActionForm.isEmpty(form.getNewDocumentVersionHigh())) {
            document.setVersionHigh(new Integer(form.getNewDocumentVersionHigh()));
        }
        if (!BasicActionForm.isEmpty(form.getNewDocumentVersionLow())) {
            document.setVersionLow(new Integer(form.getNewDocumentVersionLow()));
        }
        document.setCreationDate(form.getCreationDate());
        document.setPublished(form.getPublishingDate());
        document.setExpires(form.getExpirationDate());
        // A new record starts with no last-access or last-change data.
        document.setLastAccessed(null);
        document.setLastAccessorId(null);
        document.setLastChanged(null);
        document.setLastChangerId(null);
        document.setStatus(form.getNewDocumentStatus());
        document.setPublisherId(publisherId);
        document.setAuthorName(VKCStringUtils.filterUnicodeChars(form.getNewDocumentAuthorName()));
        document.setTitle(VKCStringUtils.filterUnicodeChars(form.getNewDocumentTitle()));

        String description = VKCStringUtils.filterUnicodeChars(form.getNewDocumentDescription());
        // Reverses the conversion in handleInitializeAction: without TinyMCE, the plain text has
        // its entities decoded and named XML entities encoded.
        if (!form.isTinyMCECompatible()) {
            description = VKCStringUtils.decodeXmlEntities(description);
            description = VKCStringUtils.encodeNamedXmlEntities(description);
        }
        document.setDescription(description);
        document.setKeywordsByString(VKCStringUtils.filterUnicodeChars(form.getNewDocumentKeywords()));

        // set additional attributes
        Iterator it = form.getAllAddDocAttributes().keySet().iterator();
        // Each attribute object in the form's map receives the form value stored under the same
        // key. The map's values then become the document's attribute list, so the objects held by
        // the form itself are modified.
        while (it.hasNext()) {
            String key = (String) it.next();
            VKCAddAttribute attr = (VKCAddAttribute) form.getAllAddDocAttributes().get(key);
            attr.setValuestring(VKCStringUtils.filterUnicodeChars((String)form.getAddDocAttributeValue(key)));
        }
        document.setAddAttributes(new Vector(form.getAllAddDocAttributes().values()));

        // set dynamic, user defined attributes
        List dynaAttributes = new ArrayList();
        // Every label/value row becomes a VKCDynaAttribute in list order, including rows left
        // empty.
        for (int i = 0; i < form.getDynaAttributes().size(); i++) {
            LabelValueBean bean = (LabelValueBean) form.getDynaAttributes().get(i);
            VKCDynaAttribute dynaAttr = new VKCDynaAttribute();

            dynaAttr.setName(VKCStringUtils.filterUnicodeChars(bean.getLabel()));
            dynaAttr.setValue(VKCStringUtils.filterUnicodeChars(bean.getValue()));
            dynaAttributes.add(dynaAttr);
        }
        document.setDynaAttributes(dynaAttributes);

        // Set document properties that depend on the type of document
        if (form.isNoteUpload()) {
            // A note has no stored file: empty name, archive id "0", size 0, not zipped, and the
            // type looked up by "NOTE".
            document.setName("");
            document.setArchiveId("0");
            document.setDocSize(new Long(0));
            document.setZipped(new Integer(0));
            document.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension("NOTE"));
        } else if (form.isWebCopyUpload()) {
            // A webcopy is stored zipped (flag 1) and typed by the extension of its webcopy name
            // through getWebCopyDocType.
            document.setName(VKCStringUtils.filterUnicodeChars(form.getNewDocumentWebcopyName()));
            document.setDocSize(form.getNewDocumentSize());
            document.setArchiveId(form.getNewDocumentArchiveId());
            document.setZipped(new Integer(1));
            document.setDocumentType(getWebCopyDocType(form.getNewDocumentWebcopyName()));
        } else if (form.isLinkUpload()) {
            // A link has no archived file: archive id "0", size 0, and the type looked up by
            // "LINK".
            document.setName(VKCStringUtils.filterUnicodeChars(form.getNewDocumentName()));
            document.setDocSize(new Long(0));
            document.setZipped(new Integer(0));
            document.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension("LINK"));
            document.setArchiveId("0");
        } else {
            // Every other upload is a file: its class comes from the chosen class id and its type
            // from the extension. The zipped flag is not set in this branch.
            document.setDocumentClass(VKCDocumentClassSerializer.getDocumentClass(form.getNewDocumentClassId()));
            document.setName(VKCStringUtils.filterUnicodeChars(form.getNewDocumentName()));
            document.setArchiveId(form.getNewDocumentArchiveId());
            document.setDocSize(form.getNewDocumentSize());
            document.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension(form.getNewDocumentExtension()));
        }

        // save document in DB
        String convRespString = form.getConversionResponse();
        // A blank cached response is treated the same as a missing one from here on.
        if (convRespString != null && convRespString.trim().length() == 0) {
            convRespString = null;
        }
        ConversionResponse response = null;
        // The type lookup can yield null, for example for an unknown extension; publishing then
        // stops before anything is saved.
        if (document.getDocumentType() == null) {
            errors.add("action.error", new ActionError("vkc.document.publish.type.unknown"));
            saveErrors(request, errors);
            return DEFAULT_FORWARD;
        }
        // For a convertible type with a cached response, its additional formats are attached now
        // and saved after the document. Without a cached response, a ConversionStatus record is
        // persisted after the save instead.
        if (document.getDocumentType().isConvertible() && convRespString != null) {
            response = (ConversionResponse) ObjectCloner.toObject(convRespString, SocketUtils.MESSAGE_CLASSES);
            document.setAdditionalDocumentFormats(response.getAdditionalDocFormats());
        }
        try {
            // Publishing now saves with both flags true; otherwise the document is marked
            // FLAG_TOBEPUBLISHED and saved with both flags false.
            if (form.getPublishNow()) {
                VKCDocumentSerializer.saveDocument(document, true, true);
            } else {
                document.setFlag(VKCDocument.FLAG_TOBEPUBLISHED);
                VKCDocumentSerializer.saveDocument(document, false, false);
            }
            // The old version's category entry is deleted only after the new version saved; a
            // failed save skips this step.
            if (oldVersionDocument != null) {
                VKCDocumentSerializer.deleteCategoryDocument(oldVersionDocument.getDocumentId());
            }
            if (document.getDocumentType().isConvertible() && convRespString == null) {
                ConversionStatus conversionStatus =	new ConversionStatus();
                // Uses the document id read after saveDocument, with the mail flag off.
                conversionStatus.setDocumentId(document.getDocumentId());
                conversionStatus.setSendmail(false);
                conversionStatus.makePersistent();
            }
        } catch (DBException e) {
            // A quota violation is recognized only by the exact message "Quota exceeded!". It
            // shows the user's quota and returns to the form; any other DBException is rethrown
            // wrapped.
            if ("Quota exceeded!".equals(e.getMessage())) {
                errors.add("vkc.document.publish.quota.exceeded",
                           new ActionError("vkc.document.publish.quota.exceeded", user.getQuota()));
                saveErrors(request, errors);
                return DEFAULT_FORWARD;
            } else {
                throw new DBException(e);
            }
        }

        if (response != null) {
            // Also runs after the save, because it needs the saved document's id.
            VKCDocumentFormatSerializer.saveAdditionalDocumentFormats(document.getDocumentId(),response.getAdditionalDocFormats());
        }
        // cancel page to avoid resubmit
        resetToken(request);
        // Storing the new id as preDocId makes the redirect built by handleCancelAction carry an
        // anchor naming the new document.
        form.setNewDocumentPreDocId(document.getDocumentId());
        return handleCancelAction(form, request);

    }

    private VKCDocumentType getWebCopyDocType(String newDocumentName) {
        // Example: "report.pdf" has its last dot at index 6, so "PDF" is looked up. A name with no
        // dot, a leading dot only, or an unknown extension falls back to the "HTML" type.
        int lastPIndex = newDocumentName.lastIndexOf('.');
        if (lastPIndex > 0) {
            String ext = newDocumentName.substring(lastPIndex+1);
            VKCDocumentType docType = VKCDocumentTypeSerializer.getDocumentTypeByExtension(ext.toUpperCase());
            if (docType != null) {
                return docType;
            }
        }
        return VKCDocumentTypeSerializer.getDocumentTypeByExtension("HTML");
    }

    /**
     * Creates a ConversionRequest from the form data.
     * @param form
     * @return
     */
    public ConversionRequest createConversionRequest(NewDocumentForm form) throws ConverterException {
        try {
            // Links and webcopies are converted from the URL held in newDocumentName.
            if (form.isLinkUpload() || form.isWebCopyUpload()) {
                return new UrlConversionRequest(form.getNewDocumentName());
            } else {
                // Files are read from the archive by archive id, and the stream is sized with
                // file.length().
                File file = WebShare.archive.getFile(form.getNewDocumentArchiveId());
                InputStream fileIn = new BufferedInputStream(new FileInputStream(file));
                VKCInputStream fileIs = new VKCInputStream(fileIn, file.length());

                VKCDocumentType docType = VKCDocumentTypeSerializer.getDocumentTypeByExtension(form.getNewDocumentExtension());
                // If no type matches the extension, docType is null and the NullPointerException
                // is caught below like any other failure.
                return new StreamConversionRequest(fileIs, docType.getDocTypeId().intValue());
            }
        } catch (Exception e) {
            // Every failure becomes a ConverterException with key "vkc.converter.error.general";
            // analyse and classify show that key as a form error.
            VKCLogManager.errorLog(this, "", e.getMessage(),e);
            throw new ConverterException(e.getLocalizedMessage(), "vkc.converter.error.general");
        }
    }

}
