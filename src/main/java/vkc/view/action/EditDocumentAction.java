package vkc.view.action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.text.BadLocationException;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

import vkc.analyse.Analyser;
import vkc.analyse.SummaryEntry;
import vkc.converter.TdfDocConverter;
import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.procoba.project.ProjectViewForm;
import vkc.security.PermissionManager;
import vkc.util.DateUtils;
import vkc.util.VKCStringUtils;
import vkc.view.PageId;
import vkc.view.form.BasicActionForm;
import vkc.view.form.EditDocumentForm;

/*
 * This action edits the document's meta data (title, keywords, description, ...). Also
 * it handels the dynamic attributes in the form of rows. These rows can be
 * added or deleted via the <code>DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES</code>.
 */
public final class EditDocumentAction extends Action
{
	// ============================================================== CONSTANTS

        /** The default count of keywords to generate when calling the analyser. */
	public static final int ANALYSER_KEYWORDS_COUNT  = 5;
        /** The default count of sentences the analyser returns to calculate the document description. */
        public static final int ANALYSER_SENTENCES_COUNT = 5;

	// ================================================ INSTANCE VARIABLES

        /** The default forward of this action, which points to <code>EditDocumentTemplate.jsp</code>. */
        private ActionForward DEFAULT_FORWARD                 = new ActionForward("/templates/${template.name}/admin/EditDocumentTemplate.jsp");
        /** The default forward of this action with an anchor to the dynamic attributes. */
        private ActionForward DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES
                                                              = new ActionForward("/templates/${template.name}/admin/EditDocumentTemplate.jsp?anchor=dynaattributes");
        /** A forward used when the user has not the permission to perform actions in this action (e.g. guest users). */
        private ActionForward INFO_FORWARD                    = new ActionForward("/templates/${template.name}/common/InfoPage.jsp");

	// ================================================================ METHODS

        /**
         * Processes the request or calls any of the defined actions depending
         * on the request parameters.
         *
         * @param mapping the struts <code>ActionMapping</code>
         * @param actionForm the <code>ActionForm</code> corresponding to this action
         * @param request the HTTP request to process
         * @param response the HTTP response for the requested operation
         *
         * @throws ServletException if an exception arises at runtime
         *
         * @return an <code>ActionForward</code> that contains the required default forward of
         *                         this <code>Action</code> or a redirect.
         **/
	public final ActionForward execute(ActionMapping mapping,
									   ActionForm actionForm,
									   HttpServletRequest request,
									   HttpServletResponse response)
		throws ServletException
	{
            try
            {
                EditDocumentForm form = (EditDocumentForm) actionForm;

                // Check first whether guest user
                if( form.getUser().isGuestUser() ||
                    !PermissionManager.hasPermission( form.getDocumentCategory().getAcl(), form.getUser(), 'w' ) )
                {
                    request.setAttribute( "vkcinfo", "vkc.info.access_denied" );
                    return INFO_FORWARD;
                }

                // go to saving action ?
                if( request.getParameter( "action.save" ) != null )
                    return handleSaveAction( form, request );

                // go to analysing action ?
                if( request.getParameter( "action.analyse" ) != null )
                    return handleAnalyseAction( form, request );

                // action to go back ?
                if( request.getParameter( "action.cancel" ) != null )
                    return handleCancelAction( form, request );

                // add a new row for a dynamic attribute ?
                if( request.getParameter( "action.add.dynaattribute" ) != null )
                    return handleAddDynAttributeAction( form, request );

                // delete the selected row of a dynamic attribute ?
                if( request.getParameter( "action.delete.dynaattribute.x" ) != null )
                    return handleDeleteDynAttributeAction( form, request );

                // toggle the visibility of the tinymce toolbar ?
                if( request.getParameter( "action.toggle.tinymcetoolbar" ) != null )
                    return DEFAULT_FORWARD;

                // none of the above actions so must be the initializing call to it
                return handleInitializeAction( form, request );
            }
            catch( Exception ex )
            {
                throw new ServletException( ex );
            }
	}

	// =================================================== HANDLED ACTION

    /**
     * This method performs the task to initialize this <code>Action</code>.
     *
     * @param form a struts <code>EditDocumentForm</code>
     * @param request the HTTP request
     */
    private ActionForward handleInitializeAction( EditDocumentForm form,
                                                  HttpServletRequest request )
        throws DBException,
               BadLocationException
    {
        ActionErrors errors = new ActionErrors();
        VKCDocument  document = form.getDocument();

        // copy the admin settings for the auto* in the form
        form.setAutoDescription( form.isAdminAutoDescription() );
        form.setAutoTitle( form.isAdminAutoTitle() );
        form.setAutoKeyword( form.isAdminAutoKeyword() );

        // check first whether the document exists
        if( document == null )
        {
            errors.add( "document", new ActionError( "edit.document.error.not.found", form.getDocumentId() ) );
            saveErrors( request, errors );
            return DEFAULT_FORWARD;
        }

        // now check whether the corresponding category still exists
        VKCCategory category = form.getDocumentCategory();
        if( category == null )
        {
            errors.add( "document", new ActionError( "edit.document.category.not.found", form.getDocumentId() ) );
            saveErrors( request, errors );
            return DEFAULT_FORWARD;
        }

        // reload these values
        form.setDocumentAuthorName( document.getAuthorName() );
        form.setDocumentTitle( document.getTitle() );
        form.setDocumentKeywords( document.getKeywordsAsString() );

        // depending on the non tinymce mode we flat the text, to avoid problems with the swing
        // plain text component and characters generated with html or any other components
        String description = document.getDescription();
        if( !form.isTinyMCECompatible() )
        {
            // decode xml entities to get the characters, then strip the html tags
            description = VKCStringUtils.filterUnicodeChars( description );
            description = VKCStringUtils.htmlFormatedText( description );
            description = VKCStringUtils.decodeXmlEntities( description );
            description = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing( description);
            description = VKCStringUtils.encodeNewLine( description );
            description = VKCStringUtils.removeHtmlTags( description );
            description = VKCStringUtils.decodeNewLine( description );
        }
        else
            // we are in tiny mce mode, so convert the new lines for an output which will be displayed
            description = VKCStringUtils.convertNewLineInHTML( description );
        form.setDocumentDescription( description );

        form.setDocumentClassId( document.getDocClassId() );
        form.setDocumentStatus( document.getStatus() );

        // reload the version elements
        form.setVersionDescription( document.getVersionDescr() );
        form.setVersionHigh( document.getVersionHigh().toString() );
        form.setVersionLow( document.getVersionLow().toString() );
        if( document.getExpires() != null )
            form.setExpirationDate( DateUtils.getDD_MM_YYYY( document.getExpires() ) );
        if( document.getCreationDate() != null )
            form.setCreationDate( DateUtils.getDD_MM_YYYY( document.getCreationDate() ) );
        if( VKCDocument.FLAG_TOBEPUBLISHED.equals( document.getFlag() ) )
            form.setPublishingDate( DateUtils.getDD_MM_YYYY( document.getPublished() ) );

        if( document.getAddAttributes() != null && !document.getAddAttributes().isEmpty() )
        {
            for( int i = 0;i < document.getAddAttributes().size();i++ )
            {
                VKCAddAttribute attr = (VKCAddAttribute) document.getAddAttributes().get( i );

                // Default value handling: if no value set, set the default value field
                if( BasicActionForm.isEmpty( attr.getValuestring() ) )
                    form.getAddDocAttributes().put( "adddocattrId_" + attr.getAttrId(),
                                                    attr.getDefaultValue() );
                else
                    form.getAddDocAttributes().put( "adddocattrId_" + attr.getAttrId(),
                                                    attr.getValuestring() );
            }
        }

        // copy now the dynamic attributes into the form
        Iterator iter = document.getDynaAttributes().iterator();
        while( iter.hasNext() )
        {
            VKCDynaAttribute dynaAttr = (VKCDynaAttribute) iter.next();
            LabelValueBean   bean = new LabelValueBean( dynaAttr.getName(), dynaAttr.getValue() );

            form.getDynaAttributes().add( bean );
        }

        // In any case return this default forward
        return DEFAULT_FORWARD;
    }

    /**
     * This method performs the task to save the document.
     *
     * @param form a struts <code>EditDocumentForm</code>
     * @param request the HTTP request
     */
    private ActionForward handleSaveAction( EditDocumentForm form,
                                            HttpServletRequest request )
        throws DBException
    {
        VKCDocument document = form.getDocument();

        // set the actual time as changed date. the last changer id is important to
        // interprete the changed date in a consistent way
        document.setLastChanged( new Date() );
        document.setLastChangerId( form.getUser().getUserId() );

        // set the properties
        document.setAuthorName( VKCStringUtils.filterUnicodeChars( form.getDocumentAuthorName() ) );
        document.setTitle( VKCStringUtils.filterUnicodeChars( form.getDocumentTitle() ) );
        document.setKeywordsByString( VKCStringUtils.filterUnicodeChars( form.getDocumentKeywords() ) );

        // depending on the non tinymce mode, we encode the text to escape the xml entities
        // and the plain text
        String description = VKCStringUtils.filterUnicodeChars( form.getDocumentDescription() );
        if( !form.isTinyMCECompatible() )
        {
            description = VKCStringUtils.decodeXmlEntities( description );
            description = VKCStringUtils.encodeNamedXmlEntities( description );
        }
        document.setDescription( description );

        if( form.getDocumentClassId() != null )
            document.setDocClassId( form.getDocumentClassId() );

        if( form.getDocumentStatus() != null )
            document.setStatus( form.getDocumentStatus() );

        if( !BasicActionForm.isEmpty( form.getExpirationDate() ) )
            document.setExpires( DateUtils.parseDate( form.getExpirationDate() ) );
        else
            document.setExpires( null );

        if( !BasicActionForm.isEmpty( form.getCreationDate() ) )
            document.setCreationDate( DateUtils.parseDate( form.getCreationDate() ) );
        else
            document.setCreationDate( null );

        document.setVersionDescr( VKCStringUtils.filterUnicodeChars( form.getVersionDescription() ) );
        if( !BasicActionForm.isEmpty( form.getVersionHigh() ) )
            document.setVersionHigh( new Integer( form.getVersionHigh() ) );
        if( !BasicActionForm.isEmpty( form.getVersionLow() ) )
            document.setVersionLow( new Integer( form.getVersionLow() ) );

        // Put the corresponding value to the document attributes
        Iterator it = form.getAllAddDocAttributes().keySet().iterator();
        while( it.hasNext() )
        {
            String       key = (String) it.next();
            VKCAddAttribute attr = (VKCAddAttribute) form.getAllAddDocAttributes().get( key );

            attr.setValuestring( VKCStringUtils.filterUnicodeChars( (String) form.getAddDocAttributeValue( key ) ) );
        }
        document.setAddAttributes( new Vector( form.getAllAddDocAttributes().values() ) );

        // set the dynamic attributes by creating the corresponding collection first
        List dynaAttributes = new ArrayList();
        for( int i = 0;i < form.getDynaAttributes().size();i++ )
        {
            LabelValueBean   bean = (LabelValueBean) form.getDynaAttributes().get( i );
            VKCDynaAttribute dynaAttr = new VKCDynaAttribute();

            dynaAttr.setName( VKCStringUtils.filterUnicodeChars( bean.getLabel() ) );
            dynaAttr.setValue( VKCStringUtils.filterUnicodeChars( bean.getValue() ) );
            dynaAttributes.add( dynaAttr );
        }
        document.setDynaAttributes( dynaAttributes );

        if( !VKCDocument.FLAG_TOBEPUBLISHED.equals( document.getFlag() ) )
        {
            // if not to be published document, don't handle publishing date
            // Also save the document immediately
            VKCDocumentSerializer.saveDocument( document, true, false );
        }
        else if( form.getPublishNow() )
        {
            // set publishing date as value and the correspoding flag
            document.setPublished( form.getPublishingDateObject() );
            document.setFlag( VKCDocument.FLAG_PUBLISHED );

            // Also save the document immediately
            VKCDocumentSerializer.saveDocument( document, true, false );
        }
        else
        {
            // document will be saved only but not gets published
            document.setPublished( form.getPublishingDateObject() );
            VKCDocumentSerializer.saveDocument( document, false, false );
        }

        // After saving the document goto the proper forward
        return handleCancelAction( form, request );
    }

    /**
     * This method performs the task to cancel the <code>Action</code>.
     *
     * @param form a struts <code>EditDocumentForm</code>
     * @param request the HTTP request
     */
    private ActionForward handleCancelAction( EditDocumentForm form,
                                              HttpServletRequest request )
        throws DBException
    {
        VKCCategory category = form.getDocumentCategory();
        String           forwardURL = "";

        if( form.getSourcePageId().equals( PageId.PROJECT_VIEW ) )
        {
            // return to project view page with a client side redirect
            forwardURL = "/projectView.do?viewMode=" + ProjectViewForm.VIEW_MODE_FOLDER +
                         "&projectId=" + form.getTargetId() +
                         "&subfolderId=" + form.getSubTargetId() +
                         "&anchor=doc" + form.getDocumentId();
            return new ActionForward( forwardURL, true );
        }
        else if( form.getSourcePageId().equals( PageId.FUNCTIONAL_VIEW ) )
        {
            // return to functional view page with a client side redirect
            forwardURL = "/functionalView.do?functionalViewId=" + form.getTargetId() +
                         "&subfolderId=" + form.getSubTargetId() +
                         "&anchor=doc" + form.getDocumentId();
            return new ActionForward( forwardURL, true );
        }
        else if( form.getSourcePageId().equals( PageId.CATEGORY_VIEW ) )
        {
            if( form.getTargetId() != null )
                forwardURL = "/showCategory.do?categoryId=" + form.getTargetId() +
                             "&anchor=doc" + form.getDocumentId();
            else
                forwardURL = "/showCategory.do?categoryId=" + category.getCategoryId() +
                             "&anchor=doc" + form.getDocumentId();

            return new ActionForward( forwardURL, true );
        }

        return new ActionForward( "/showCategory.do?categoryId=1", true );
    }

    /**
     * This method performs the task to add a new dynamic attribute to the form.
     *
     * @param form a struts <code>EditDocumentForm</code>
     * @param request the HTTP request
     */
    private ActionForward handleAddDynAttributeAction( EditDocumentForm form,
                                                       HttpServletRequest request )
    {
        form.getDynaAttributes().add( new LabelValueBean( "", "" ) );

        return DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES;
    }

    /**
     * This method performs the task to delete the selected dynamic attribute.
     *
     * @param form a struts <code>EditDocumentForm</code>
     * @param request the HTTP request
     */
    private ActionForward handleDeleteDynAttributeAction( EditDocumentForm form,
                                                          HttpServletRequest request )
    {
        int index = form.getSelectedIndex();

        if( index >= 0 && index < form.getDynaAttributes().size() )
            form.getDynaAttributes().remove( index );

        return DEFAULT_FORWARD_ANCHORDYNAATTRIBUTES;
    }

    /**
     * This method will perform the analysing of this document. It generates the summary and the keywords
     * with the <code>Analyser</code>.
     *
     * @param form a struts <code>EditDocumentForm</code>
     * @param request the HTTP request
     *
     * @return the default forward of this action
     *
     */
    @SuppressWarnings("unchecked")
    protected ActionForward handleAnalyseAction( EditDocumentForm form,
                                                 HttpServletRequest request )
    {
        ActionErrors errors = new ActionErrors();

        try
        {
            VKCDocument document = form.getDocument();

            // Is analyse-converting possible ? Else simply return a message
            if( ( document ==  null ) || ( !document.getDocumentType().isConvertible() ) )
            {
                // the document could not be converted, so show an error
                errors.add( "action.error", new ActionError( "vkc.document.analyse.not.possible" ) );
                return DEFAULT_FORWARD;
            }

            // 1. Take first the tdf content of the document from its additional formats
            TdfDocConverter                    tdf = null;
            Collection<VKCAdditionalDocumentFormat> addDocFormats = document.getAdditionalDocumentFormats();

            // get the tdf from the stored format (document type id 10)
            if( addDocFormats != null )
            {
                for( Iterator<VKCAdditionalDocumentFormat> it = addDocFormats.iterator(); it.hasNext(); )
                {
                    VKCAdditionalDocumentFormat actDocForm = it.next();

                    if( actDocForm.getDocTypeId().intValue() == 10 )
                    {
                        tdf = new TdfDocConverter();
                        tdf.convert( actDocForm.getInputStream(), null );
                        break;
                    }
                }
            }

            // check whether the tdf could be generated, otherwise return an error message
            if( tdf == null )
            {
                errors.add( "action.error", new ActionError( "vkc.document.analyse_failed" ) );
                return DEFAULT_FORWARD;
            }

            // only here we have the tdf doc, so we can proceed
            Collection tdfElements = tdf.getElements();

            // 2. create the analyser
            Analyser analyser = Analyser.createAnalyser( tdfElements, false );

            // check and fill the title automatically
            if( form.isAutoTitle() &&
                form.getDocumentTitle().length() == 0 )
            {
                form.setDocumentTitle( tdf.getTitle() );
            }

            // check and fill the keywords automatically
            if( form.isAutoKeyword() &&
                form.getDocumentKeywords().length() == 0 &&
                analyser != null )
            {
                // fill the keywords
                SummaryEntry[] keywords = analyser.getKeyWords( ANALYSER_KEYWORDS_COUNT, true );
                String         keys = "";

                for( int i = 0;i < keywords.length;i++ )
                    keys += ( ( i > 0 ) ? ( "," + keywords[i].getText() ) : keywords[i].getText() );
                form.setDocumentKeywords( keys );
            }

            // check and fill the description automatically
            if( form.isAutoDescription() &&
                form.getDocumentDescription().length() == 0 &&
                analyser != null )
            {
                // fill the description
                SummaryEntry[] summary = analyser.getSummary( ANALYSER_SENTENCES_COUNT );
                StringBuffer   description = new StringBuffer( ANALYSER_SENTENCES_COUNT );

                for( int i = 0;i < summary.length;i++ )
                {
                    if( i > 0 )
                    {
                        description.append( "\n" );
                        description.append( summary[i].getText() );
                    }
                    else
                        description.append( summary[i].getText() );
                }
                form.setDocumentDescription( description.toString() );
            }
        }
        catch( Exception ex )
        {
            VKCLogManager.errorLog( this, "", ex.getMessage(), ex );

            // an error has occured, so propagate this to the user
            errors.add( "action.error", new ActionError( "vkc.document.analyse_failed" ) );
        }
        finally
        {
            if( !errors.isEmpty() )
                saveErrors( request, errors );
        }

        return DEFAULT_FORWARD;
    }

}
