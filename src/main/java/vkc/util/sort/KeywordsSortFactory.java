/*
 * Sorts a list of VKCKeyword objects in place by term, ignoring letter case: mode 1 sorts
 * ascending, mode 2 descending, and the public sort method picks one of two shared comparators by
 * that mode.
 */
package vkc.util.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vkc.db.entities.VKCKeyword;

public class KeywordsSortFactory{
    public static final int SORT_BY_TERM_UP = 1;
    public static final int SORT_BY_TERM_DOWN = 2;

    private KeywordsSortFactory(){
    }

    /**
     * Sorts the list with keywords.
     */
    public static final void sort(List list, int mode){
        // A null list returns at once, and any mode other than the two constants leaves the list
        // unchanged.
        if(list == null){
            return;
        }
        switch(mode){
            case SORT_BY_TERM_UP:
                Collections.sort(list, COMP_TERM_UP);
                break;
            case SORT_BY_TERM_DOWN:
                Collections.sort(list, COMP_TERM_DOWN);
                break;
            default: break;
        }
    }

    private static final Comparator COMP_TERM_DOWN = new Comparator(){
        public int compare(Object o1, Object o2){
            String s1 = ((VKCKeyword) o1).getTerm();
            String s2 = ((VKCKeyword) o2).getTerm();
            // Negating the case-insensitive result reverses the order, so "beta" is placed before
            // "Alpha".
            return -s1.compareToIgnoreCase(s2);
        }
    };

    private static final Comparator COMP_TERM_UP = new Comparator(){
        public int compare(Object o1, Object o2){
            String s1 = ((VKCKeyword) o1).getTerm();
            String s2 = ((VKCKeyword) o2).getTerm();
            return s1.compareToIgnoreCase(s2);
        }
    };

}
