/*
 * Sorts a list of VKCDocument objects in place by published date, either ascending or descending.
 * The static sort method uses its int mode to choose one of two shared comparators.
 */
package vkc.util.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import vkc.db.entities.VKCDocument;

public class DocumentSortFactory 
{
  private DocumentSortFactory() {}//private constructor
  
  public static final int SORT_BY_PUBLISH_DATE_UP   = 1;
  public static final int SORT_BY_PUBLISH_DATE_DOWN = 2;
  
  /**
   * A null list or an unrecognised mode leaves the caller's list unchanged, and Collections.sort
   * keeps documents with equal dates in their original order.
   */
  public static final void sort(List l, int mode)
  {
    if(l == null)
      return;
    
    switch(mode)
    {
      case SORT_BY_PUBLISH_DATE_UP:
        Collections.sort(l, COMP_PUBLISH_DATE_UP);
        break;
        
      case SORT_BY_PUBLISH_DATE_DOWN:
        Collections.sort(l, COMP_PUBLISH_DATE_DOWN);
        break;   
    }    
  }
  
  private static final Comparator COMP_PUBLISH_DATE_UP = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      Date d1 = ((VKCDocument)o1).getPublished();
      Date d2 = ((VKCDocument)o2).getPublished();
      return d1.compareTo(d2);      
    }
  };
  
  private static final Comparator COMP_PUBLISH_DATE_DOWN = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      Date d1 = ((VKCDocument)o1).getPublished();
      Date d2 = ((VKCDocument)o2).getPublished();
      // Negating the comparison reverses the order, so newer dates come first.
      return -d1.compareTo(d2);     
    }
  };
}
