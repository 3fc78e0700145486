/*
 * Sorts project messages in place by creation date. Mode 1 (SORT_BY_DATE_UP) is served by
 * COMP_DATE_DOWN, which compares ascending and so puts the oldest message first. Mode 2 uses
 * COMP_DATE_UP, which negates the result and puts the newest first.
 */
package vkc.util.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import vkc.procoba.project.entities.VKCProjectMessage;

public class ProjectMessageSortFactory{
    public static final int SORT_BY_DATE_UP = 1;
    public static final int SORT_BY_DATE_DOWN = 2;

    private ProjectMessageSortFactory(){
    }

    /**
     * Sorts the list with message.
     */
    public static final void sort(List list, int mode){
        // A null list or an unknown mode leaves everything unchanged.
        if(list == null){
            return;
        }
        switch(mode){
            case SORT_BY_DATE_UP:
                Collections.sort(list, COMP_DATE_DOWN);
                break;
            case SORT_BY_DATE_DOWN:
                Collections.sort(list, COMP_DATE_UP);
                break;
            default:
                break;
        }
    }

    private static final Comparator COMP_DATE_DOWN = new Comparator(){
        public int compare(Object o1, Object o2){
            Date d1 = ((VKCProjectMessage) o1).getCreationDate();
            Date d2 = ((VKCProjectMessage) o2).getCreationDate();
            return d1.compareTo(d2);
        }
    };
    
    private static final Comparator COMP_DATE_UP = new Comparator(){
        public int compare(Object o1, Object o2){
            Date d1 = ((VKCProjectMessage) o1).getCreationDate();
            Date d2 = ((VKCProjectMessage) o2).getCreationDate();
            // Negating Date.compareTo turns oldest-first into newest-first, and every message must
            // have a creation date for the comparison to work.
            return -d1.compareTo(d2);
        }
    };

}
