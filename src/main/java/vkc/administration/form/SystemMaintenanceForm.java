/*
 * Backs the system maintenance page: it holds which of six contexts is selected and whether the
 * search index is rebuilt (0) or optimized (1). The index method is stored as an Integer but read
 * and written as a string for form binding. Context labels come from resource keys built from a
 * fixed prefix plus the context constant, and the index directories are read from system
 * parameters. reset restores the optimize and search index defaults and drops the cached context
 * list.
 */
package vkc.administration.form;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

import vkc.db.serializer.VKCSysParameterSerializer;
import vkc.exception.DBException;
import vkc.view.form.BasicActionForm;

public class SystemMaintenanceForm extends BasicActionForm {

    // the contexts that can be selected on the system maintenance page
    public static final String SEARCHCLASSIFYINDEX  = "SEARCHCLASSIFYINDEX";
    public static final String CONVERTER            = "CONVERTER";
    public static final String CONVERSIONS          = "CONVERSIONS";
    public static final String LOSTFOLDERS          = "LOSTFOLDERS";
    public static final String EXPORT               = "EXPORT";
    public static final String IMPORT               = "IMPORT";

    // methods for maintaining the search index
    public static final Integer INDEX_METHOD_REBUILD    = new Integer( 0 );
    public static final Integer INDEX_METHOD_OPTIMIZE   = new Integer( 1 );

    private String selectedContext      = SEARCHCLASSIFYINDEX;
    /**
     * Optimize is the default method; reset restores it.
     */
    private Integer indexMethod         = INDEX_METHOD_OPTIMIZE;

    private List contextNames       = null;

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) 
    {
        super.reset(mapping, request);

        this.selectedContext        = SEARCHCLASSIFYINDEX;
        this.indexMethod            = INDEX_METHOD_OPTIMIZE;
        this.contextNames           = null;
    }

    public List getContextNames() 
    {
        // The list is built on first use and kept until reset, in the order the contexts appear on
        // the page.
        if (this.contextNames == null ) {
            this.contextNames = new ArrayList();
            this.contextNames.add( SystemMaintenanceForm.SEARCHCLASSIFYINDEX );
            this.contextNames.add( SystemMaintenanceForm.CONVERTER );
            this.contextNames.add( SystemMaintenanceForm.CONVERSIONS );
            this.contextNames.add( SystemMaintenanceForm.LOSTFOLDERS );
            this.contextNames.add( SystemMaintenanceForm.EXPORT );
            this.contextNames.add( SystemMaintenanceForm.IMPORT );
        }
        return this.contextNames;
    }

    public String getContextName( String context ) 
    {
        // The resource key is the prefix plus the constant itself, for example "EXPORT" gives
        // "vkc.administration.systemmaintenance.EXPORT".
        String name = getResources().getMessage( this.getLocale(), "vkc.administration.systemmaintenance." + context );

        return name;
    }

    
    public String getSelectedContext() {
        return this.selectedContext;
    }
    
    public void setSelectedContext(String selectedContext) {
        // A null value falls back to the search and classify index context, so the field is never
        // null after this setter.
        this.selectedContext = selectedContext == null ? SystemMaintenanceForm.SEARCHCLASSIFYINDEX : selectedContext;
    }
    
    public String getIndexMethod() {
        // Returns "0" for rebuild or "1" for optimize.
        return this.indexMethod.toString();
    }
    
    public void setIndexMethod( String indexMethod) {
        // A null or non-numeric string makes the Integer constructor throw NumberFormatException.
        this.indexMethod = new Integer( indexMethod );
    }

    public String getSearchIndexDir() throws DBException {
        // Reads SearchIndexDir from the SYSTEMPATHS parameters, passing a path under WEB-INF as
        // the third argument.
        return  VKCSysParameterSerializer.retrieveValue( "SYSTEMPATHS", "SearchIndexDir", "WEB-INF/searchindex" );        
    }

    public String getClassifyIndexDir() throws DBException {
        return  VKCSysParameterSerializer.retrieveValue( "SYSTEMPATHS", "ClassifyIndexDir", "WEB-INF/classifyindex" );        
    }

}
