/*
 * Sorts a list of ProjectInfo beans in place by name, ignoring letter case: mode 1 sorts
 * ascending, mode 2 descending, and any other mode does nothing.
 */
package vkc.util.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vkc.view.bean.ProjectInfo;

public class ProjectInfoSortFactory{
    public static final int SORT_BY_NAME_UP = 1;
    public static final int SORT_BY_NAME_DOWN = 2;

    private ProjectInfoSortFactory(){
    }

    /**
     * Sorts the list with projects.
     */
    public static final void sort(List list, int mode){
        // A null list is ignored without error.
        if(list == null){
            return;
        }
        switch(mode){
            case SORT_BY_NAME_UP:
                Collections.sort(list, COMP_NAME_UP);
                break;
            case SORT_BY_NAME_DOWN:
                Collections.sort(list, COMP_NAME_DOWN);
                break;
            default:
                break;
        }
    }

    private static final Comparator COMP_NAME_DOWN = new Comparator(){
        public int compare(Object o1, Object o2){
            String s1 = ((ProjectInfo) o1).getName();
            String s2 = ((ProjectInfo) o2).getName();
            // Negation flips the case-insensitive comparison, so the names "alpha" and "Beta" end
            // up ordered Beta, alpha.
            return -s1.compareToIgnoreCase(s2);
        }
    };

    private static final Comparator COMP_NAME_UP = new Comparator(){
        public int compare(Object o1, Object o2){
            String s1 = ((ProjectInfo) o1).getName();
            String s2 = ((ProjectInfo) o2).getName();
            // Each element must be a ProjectInfo with a non-null name, or the cast or the
            // compareToIgnoreCase call throws.
            return s1.compareToIgnoreCase(s2);
        }
    };

}
