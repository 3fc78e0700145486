/*
 * Sorts a list of VKCDocumentType objects in place by type id or by file extension, each ascending
 * or descending. The int mode passed to the static sort method picks one of four shared
 * comparators. Extensions are compared without regard to case, and the extension "?" gets special
 * placement.
 */
package vkc.util.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vkc.db.entities.VKCDocumentType;

public class DocumentTypeSortFactory 
{
  private DocumentTypeSortFactory() {}//constructor
  
  public static final int SORT_BY_ID_UP           = 1;
  public static final int SORT_BY_ID_DOWN         = 2;
  public static final int SORT_BY_EXTENSION_UP    = 3;
  public static final int SORT_BY_EXTENSION_DOWN  = 4;
  
  /**
   * A null list, or a mode outside 1 to 4, leaves the list as it was.
   */
  public static final void sort(List l, int mode)
  {
    if(l == null)
      return;
    
    switch(mode)
    {
      case SORT_BY_ID_UP:
        Collections.sort(l, COMP_ID_UP);
        break;
        
      case SORT_BY_ID_DOWN:
        Collections.sort(l, COMP_ID_DOWN);
        break; 
        
      case SORT_BY_EXTENSION_UP:
        Collections.sort(l, COMP_EXTENSION_UP);
        break;
        
      case SORT_BY_EXTENSION_DOWN:
        Collections.sort(l, COMP_EXTENSION_DOWN);
        break;        
    }    
  }
  
  private static final Comparator COMP_ID_DOWN = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      Integer i1 = ((VKCDocumentType)o1).getDocTypeId();
      Integer i2 = ((VKCDocumentType)o2).getDocTypeId();
      return -i1.compareTo(i2);
    }
  };
  
  private static final Comparator COMP_ID_UP = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      Integer i1 = ((VKCDocumentType)o1).getDocTypeId();
      Integer i2 = ((VKCDocumentType)o2).getDocTypeId();
      return i1.compareTo(i2);
    }
  };
  
  private static final Comparator COMP_EXTENSION_DOWN = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      String s1 = ((VKCDocumentType)o1).getExtension();
      String s2 = ((VKCDocumentType)o2).getExtension();
      
      // When the first extension is "?", it is ranked after the second, which pushes that entry
      // toward the end of a descending list.
      if(s1.equals("?"))
        return 1;
      else
        return -s1.compareToIgnoreCase(s2);
    }
  };
  
  private static final Comparator COMP_EXTENSION_UP = new Comparator()
  {
    public int compare(Object o1, Object o2)
    {
      String s1 = ((VKCDocumentType)o1).getExtension();
      String s2 = ((VKCDocumentType)o2).getExtension();
      
      // A first extension of "?" ranks before the second. Otherwise, "pdf" against "DOC" compares
      // positive, so doc sorts before pdf.
      if(s1.equals("?"))
        return -1;
      else
        return s1.compareToIgnoreCase(s2);
    }
  };
}
