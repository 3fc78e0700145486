/*
 * Holds the display name and category id of one functional view, as a mutable bean that
 * FunctionalViewUtils fills from a category row. Both setters replace incoming values so the
 * fields keep a defined value: the name goes through normalization, and a null category id falls
 * back to the undefined id.
 */
package vkc.procoba.function;

/*-------------------------------------------------------------------------
 * vkc.procoba.function.FunctionalViewInfo
-------------------------------------------------------------------------*/
public class FunctionalViewInfo {

    private String name = "";
    /**
     * Starts as the undefined entity id until setCategoryId assigns a real category.
     */
    private Integer categoryId = vkc.db.entities.VKCEntity.ID_UNDEFINED;
    
    /*-------------------------------------------------------------------------
     * public getName()
    -------------------------------------------------------------------------*/
    public String getName() { return name; }
    
    /*-------------------------------------------------------------------------
     * public setName(String)
    -------------------------------------------------------------------------*/
    public void setName(String value) { 
        name=vkc.util.StringUtils.normalize(value); }
    
    /*-------------------------------------------------------------------------
     * public getCategoryId()
    -------------------------------------------------------------------------*/
    public Integer getCategoryId() { return categoryId; }
    
    /*-------------------------------------------------------------------------
     * public setCategoryId(Integer)
    -------------------------------------------------------------------------*/
    public void setCategoryId(Integer value) { 
        // Null input is mapped to ID_UNDEFINED, the same value the field starts with.
        categoryId = (value != null ? value : vkc.db.entities.VKCEntity.ID_UNDEFINED); 
    }

}
