/*
 * Holds fixed Integer codes naming each page, from -1 for an undefined view up to 3 for
 * administration.
 */
package vkc.view;

/**
 * This class provides constants for identifying pages.
 * 
 */
public final class PageId {
    public static final Integer UNDEFINED_VIEW = new Integer(-1);
    public static final Integer PROJECT_VIEW = new Integer(0);
    public static final Integer FUNCTIONAL_VIEW = new Integer(1);
    public static final Integer CATEGORY_VIEW = new Integer(2);
    public static final Integer ADMINISTRATION_VIEW = new Integer(3);
    
    /**
     * The private constructor stops other classes from creating instances, so the codes are read
     * statically.
     */
    private PageId() {
        // Do nothing.
    }
}
