/*
 * Sorts a list of VKCDocumentStatus objects in place by status number, either ascending or
 * descending. The int mode passed to the static sort method selects one of two shared comparators.
 */
package vkc.util.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vkc.db.entities.VKCDocumentStatus;

public class DocumentStatusSortFactory 
{
  private DocumentStatusSortFactory() {}//constructor
  
  public static final int SORT_BY_STATUS_UP = 1;
  public static final int SORT_BY_STATUS_DOWN = 2;

  
  /**
   * A null list, or any mode other than 1 or 2, returns without touching the list.
   */
  public static final void sort(List l, int mode)
  {
    if(l == null)
      return;
    
    switch(mode)
    {
      case SORT_BY_STATUS_UP:
        Collections.sort(l, COMP_STATUS_UP);
        break;
        
      case SORT_BY_STATUS_DOWN:
        Collections.sort(l, COMP_STATUS_DOWN);
        break;      
    }   
    
  }
  
  private static final Comparator COMP_STATUS_DOWN = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      Integer i1 = ((VKCDocumentStatus)o1).getStatus();
      Integer i2 = ((VKCDocumentStatus)o2).getStatus();
      // Negation flips the order: for statuses 1 and 3 this returns 1, so status 3 comes first.
      return -i1.compareTo(i2);
    }
  };
  
  private static final Comparator COMP_STATUS_UP = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      Integer i1 = ((VKCDocumentStatus)o1).getStatus();
      Integer i2 = ((VKCDocumentStatus)o2).getStatus();
      return i1.compareTo(i2);
    }
  };
  
  
}
