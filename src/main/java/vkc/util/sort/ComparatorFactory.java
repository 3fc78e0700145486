/*
 * Builds Comparator objects that order search result entries, users and groups by one field each,
 * ascending or descending. The text-field getters take a locale, store a Collator for it in the
 * shared static field and return a new anonymous comparator. That comparator decodes XML entities
 * in both values and compares their CollationKeys, reading the static collator each time compare
 * runs. The date, score and size comparators are single static instances that the getters return
 * as they are, and they never touch the collator. Every compare returns -1 when an argument is not
 * of the expected type, checking the first argument before the second.
 */
package vkc.util.sort;

import java.io.Serializable;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import vkc.db.entities.VKCGroup;
import vkc.db.entities.VKCUser;
import vkc.search.SearchResultEntry;
import vkc.util.VKCStringUtils;

/**
 * comparators for search results, users and groups
 * 
 * Attention: the locale passed to a getter replaces the Collator shared by all comparators of this factory
 */
public final class ComparatorFactory
  implements Serializable
{

  /**
   * constructor kept private to prevent instantiation
   * 
   */
  private ComparatorFactory()
  {
  }

  /**
   * Built for the JVM default locale and used only until one of the locale-taking getters first
   * replaces it.
   */
  private static Collator collator = Collator.getInstance();
  

  /**
   * Sorts entries by author name A to Z under the given locale's collation rules, with null author
   * names placed first.
   */
  public static Comparator getSearchResultAscendingByAuthor(Locale locale)
  {
    // The comparator below reads this static field when compare runs, not when it is created. So
    // after another getter is called with a different locale, the comparator returned here uses
    // that newer locale.
    collator = Collator.getInstance(locale);
    
    final Comparator searchResultAscendingByAuthorCompartor = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        SearchResultEntry res1 = null;
        // Type check on the first argument; a non-entry first argument yields -1 no matter what
        // the second argument is.
        if (obj1 instanceof SearchResultEntry)
          res1 = (SearchResultEntry) obj1;
        else
          return -1;
        SearchResultEntry res2 = null;
        if (obj2 instanceof SearchResultEntry)
          res2 = (SearchResultEntry) obj2;
        else
          return -1;
        // Null handling comes before collation, so two null names compare as 0, and a null name
        // sorts before any present one.
        if (res1.getAuthorName() == null)
          return (res2.getAuthorName() == null) ? 0 : -1;
        if (res2.getAuthorName() == null)
          return 1;
        
        // Entities are decoded before keys are built, so the collator ranks the decoded text and
        // not the entity markup. The two keys are compared by the collator's ordering, not by raw
        // char codes.
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res1.getAuthorName()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res2.getAuthorName()));
        return key1.compareTo(key2);
      }
    };
    return searchResultAscendingByAuthorCompartor;
  }   
  
  
  /**
   * Same as the ascending author comparator, but with the key order swapped.
   */
  public static Comparator getSearchResultDescendingByAuthor(Locale locale)
  {
      collator = Collator.getInstance(locale);
      
    final Comparator searchResultDescendingByAuthorCompartor = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        SearchResultEntry res1 = null;
        if (obj1 instanceof SearchResultEntry)
          res1 = (SearchResultEntry) obj1;
        else
          return -1;
        SearchResultEntry res2 = null;
        if (obj2 instanceof SearchResultEntry)
          res2 = (SearchResultEntry) obj2;
        else
          return -1;
        // Unlike the key comparison, these null checks are not swapped, so entries with no author
        // still come first in descending order.
        if (res1.getAuthorName() == null)
          return (res2.getAuthorName() == null) ? 0 : -1;
        if (res2.getAuthorName() == null)
          return 1;
       
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res1.getAuthorName()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res2.getAuthorName()));
        // The reversed operands give the descending order; for authors "Adams" and "Brown" this
        // returns a positive value, so "Brown" sorts first.
        return key2.compareTo(key1);
      }
    };
    return searchResultDescendingByAuthorCompartor;
  }   
  
  
  /**
   * Orders entries by publisher name A to Z. It has no null check, unlike the author, title and
   * type comparators, so a null publisher name reaches decodeXmlEntities directly.
   */
  public static Comparator getSearchResultAscendingByPublisher(Locale locale)
  {
    collator = Collator.getInstance(locale);
    
    final Comparator searchResultAscendingByPublisherCompartor = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        SearchResultEntry res1 = null;
        if (obj1 instanceof SearchResultEntry)
          res1 = (SearchResultEntry) obj1;
        else
          return -1;
        SearchResultEntry res2 = null;
        if (obj2 instanceof SearchResultEntry)
          res2 = (SearchResultEntry) obj2;
        else
          return -1;
        
        // Collation keys for the decoded publisher names; comparing key1 to key2 gives ascending
        // order.
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res1.getPublisherName()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res2.getPublisherName()));
        return key1.compareTo(key2);
      }
    };
    return searchResultAscendingByPublisherCompartor;
  }
  
  
  /**
   * Descending counterpart of the publisher comparator, sharing the same static collator.
   */
  public static Comparator getSearchResultDescendingByPublisher(Locale locale)
  {
    collator = Collator.getInstance(locale);
    
    final Comparator searchResultDescendingByPublisherCompartor = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        SearchResultEntry res1 = null;
        if (obj1 instanceof SearchResultEntry)
          res1 = (SearchResultEntry) obj1;
        else
          return -1;
        SearchResultEntry res2 = null;
        if (obj2 instanceof SearchResultEntry)
          res2 = (SearchResultEntry) obj2;
        else
          return -1;
       
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res1.getPublisherName()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res2.getPublisherName()));
        // Swapped operands reverse the ascending result; with no null handling, the publisher name
        // is passed to decoding as it is.
        return key2.compareTo(key1);
      }
    };
    return searchResultDescendingByPublisherCompartor;
  }

  
  /**
   * Orders entries by title A to Z, with untitled entries placed before titled ones.
   */
  public static Comparator getSearchResultAscendingByTitle(Locale locale)
  {
    collator = Collator.getInstance(locale);
    
    final Comparator searchResultAscendingByTitleCompartor = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        SearchResultEntry res1 = null;
        if (obj1 instanceof SearchResultEntry)
          res1 = (SearchResultEntry) obj1;
        else
          return -1;
        SearchResultEntry res2 = null;
        if (obj2 instanceof SearchResultEntry)
          res2 = (SearchResultEntry) obj2;
        else
          return -1;
        
        // Both titles null gives 0; only the first null gives -1, and the next check gives 1 when
        // only the second is null.
        if (res1.getTitle() == null)
          return (res2.getTitle() == null) ? 0 : -1;
        if (res2.getTitle() == null)
          return 1;
        
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res1.getTitle()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res2.getTitle()));
        return key1.compareTo(key2);
      }
    };
    return searchResultAscendingByTitleCompartor;
  }

  /**
   * Descending title order; null titles are still kept at the front, as in the ascending version.
   */
  public static Comparator getSearchResultDescendingByTitle(Locale locale)
  {
    collator = Collator.getInstance(locale);
    
    final Comparator searchResultDescendingByTitleCompartor = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        SearchResultEntry res1 = null;
        if (obj1 instanceof SearchResultEntry)
          res1 = (SearchResultEntry) obj1;
        else
          return -1;
        SearchResultEntry res2 = null;
        if (obj2 instanceof SearchResultEntry)
          res2 = (SearchResultEntry) obj2;
        else
          return -1;

        // This null branch matches the ascending comparator exactly, so only non-null titles are
        // reversed.
        if (res1.getTitle() == null)
          return (res2.getTitle() == null) ? 0 : -1;
        if (res2.getTitle() == null)
          return 1;
        
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res1.getTitle()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res2.getTitle()));
        
        return key2.compareTo(key1);
      }
    };
    return searchResultDescendingByTitleCompartor;
  }
  

  /**
   * Orders entries by document type name A to Z, with null type names placed first.
   */
  public static Comparator getSearchResultAscendingByType(Locale locale)
  {
    collator = Collator.getInstance(locale);
    
    final Comparator searchResultAscendingByTypeCompartor = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        SearchResultEntry res1 = null;
        if (obj1 instanceof SearchResultEntry)
          res1 = (SearchResultEntry) obj1;
        else
          return -1;
        SearchResultEntry res2 = null;
        if (obj2 instanceof SearchResultEntry)
          res2 = (SearchResultEntry) obj2;
        else
          return -1;
        
        // A null type on both sides compares equal, which keeps such entries in their input order
        // under a stable sort.
        if (res1.getDocTypeName() == null)
          return (res2.getDocTypeName() == null) ? 0 : -1;
        if (res2.getDocTypeName() == null)
          return 1;
        
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res1.getDocTypeName()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res2.getDocTypeName()));
        return key1.compareTo(key2);
      }
    };
    return searchResultAscendingByTypeCompartor;
  }
  
  
  /**
   * Descending document type order; null type names still come first because the null checks are
   * not swapped.
   */
  public static Comparator getSearchResultDescendingByType(Locale locale)
  {
    collator = Collator.getInstance(locale);
    
    final Comparator searchResultDescendingByTypeCompartor = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        SearchResultEntry res1 = null;
        if (obj1 instanceof SearchResultEntry)
          res1 = (SearchResultEntry) obj1;
        else
          return -1;
        SearchResultEntry res2 = null;
        if (obj2 instanceof SearchResultEntry)
          res2 = (SearchResultEntry) obj2;
        else
          return -1;
        
        if (res1.getDocTypeName() == null)
          return (res2.getDocTypeName() == null) ? 0 : -1;
        if (res2.getDocTypeName() == null)
          return 1;
        
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res1.getDocTypeName()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(res2.getDocTypeName()));
        // key2 against key1 reverses the collation order for type names.
        return key2.compareTo(key1);
      }
    };
    return searchResultDescendingByTypeCompartor;
  }
  
   
  /**
   * Orders VKCUser objects by the value of getUser under the given locale; any other objects are
   * sent toward the front by the -1 type checks.
   */
  public static final Comparator getUserComparatorByUsername(Locale locale)
  {
    collator = Collator.getInstance(locale);
    
    final Comparator userComparatorByUsername = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        VKCUser u1 = null;
        if (obj1 instanceof VKCUser)
          u1 = (VKCUser) obj1;
        else
          return -1;
        VKCUser u2 = null;
        if (obj2 instanceof VKCUser)
          u2 = (VKCUser) obj2;
        else
          return -1;
        
        // The user values go through the same entity decoding as the other text comparators, with
        // no null check of their own.
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getUser()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getUser()));
        return key1.compareTo(key2);
      }
    };
    return userComparatorByUsername;
  }

  /**
   * Orders users by last name A to Z; the locale also replaces the collator used by every other
   * text comparator of this factory.
   */
  public static final Comparator getUserComparatorByLastname(Locale locale)
  {
     collator = Collator.getInstance(locale);
     
    final Comparator userComparatorByLastname = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        VKCUser u1 = null;
        if (obj1 instanceof VKCUser)
          u1 = (VKCUser) obj1;
        else
          return -1;
        VKCUser u2 = null;
        if (obj2 instanceof VKCUser)
          u2 = (VKCUser) obj2;
        else
          return -1;
        
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getLastname()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getLastname()));
        return key1.compareTo(key2);
      }
    };
    return userComparatorByLastname;
  }
  
  
  /**
   * Orders users by first name A to Z, using the same decode-then-collate steps as the last name
   * comparator.
   */
  public static final Comparator getUserComparatorByFirstname(Locale locale)
  {
    collator = Collator.getInstance(locale);
    
    final Comparator userComparatorByFirstname = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        VKCUser u1 = null;
        if (obj1 instanceof VKCUser)
          u1 = (VKCUser) obj1;
        else
          return -1;
        VKCUser u2 = null;
        if (obj2 instanceof VKCUser)
          u2 = (VKCUser) obj2;
        else
          return -1;
        
        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u1.getFirstname()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(u2.getFirstname()));
        return key1.compareTo(key2);
      }
    };
    return userComparatorByFirstname;
  }
   
   
  /**
   * Orders VKCGroup objects by name A to Z under the given locale's collation rules.
   */
  public static final Comparator getGroupComparatorByName(Locale locale)
  {
    collator = Collator.getInstance(locale);
    
    final Comparator groupComparatorByName = new Comparator()
    {
      public int compare(Object obj1, Object obj2)
      {
        VKCGroup g1 = null;
        if (obj1 instanceof VKCGroup)
          g1 = (VKCGroup) obj1;
        else
          return -1;
        VKCGroup g2 = null;
        if (obj2 instanceof VKCGroup)
          g2 = (VKCGroup) obj2;
        else
          return -1;

        CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(g1.getName()));
        CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(g2.getName()));
        return key1.compareTo(key2);
      }
    };
    return groupComparatorByName;
  }
  
  
  /**
   * Shared, locale-independent comparator: entries with no creation date come first, then the
   * oldest to the newest.
   */
  private static Comparator searchResultAscendingByCreationDate = new Comparator()
  {
    public int compare(Object obj1, Object obj2)
    {
      SearchResultEntry res1 = null;
      if (obj1 instanceof SearchResultEntry)
        res1 = (SearchResultEntry) obj1;
      else
        return -1;
      SearchResultEntry res2 = null;
      if (obj2 instanceof SearchResultEntry)
        res2 = (SearchResultEntry) obj2;
      else
        return -1;

      // Both dates null gives 0, and a null date on only one side places that entry first.
      if (res1.getCreationDate() == null)
        return (res2.getCreationDate() == null) ? 0 : -1;
      if (res2.getCreationDate() == null)
        return 1;
      else  
      	{
        // Uses after and before rather than subtraction; for equal instants both tests fail and
        // the result is 0.
        if (res1.getCreationDate().after(res2.getCreationDate()))
          return 1;
        else if (res1.getCreationDate().before(res2.getCreationDate()))
          return -1;
        else
          return 0;
      	}
      
    }
  };  
   
  /**
   * Returns the same static instance on every call; it takes no locale and leaves the collator
   * unchanged.
   */
  public static Comparator getSearchResultAscendingByCreationDate()
  { 
    return searchResultAscendingByCreationDate;
  }
  
  
  /**
   * Newest creation date first; null dates still come first, because only the date tests are
   * reversed.
   */
  private static Comparator searchResultDescendingByCreationDate = new Comparator()
  {
    public int compare(Object obj1, Object obj2)
    {
      SearchResultEntry res1 = null;
      if (obj1 instanceof SearchResultEntry)
        res1 = (SearchResultEntry) obj1;
      else
        return -1;
      SearchResultEntry res2 = null;
      if (obj2 instanceof SearchResultEntry)
        res2 = (SearchResultEntry) obj2;
      else
        return -1;

      if (res1.getCreationDate() == null)
        return (res2.getCreationDate() == null) ? 0 : -1;
      if (res2.getCreationDate() == null)
        return 1;
      else
      		{
        // Reversed tests: an earlier first date returns 1, so it sorts after the later one.
        if (res1.getCreationDate().before(res2.getCreationDate()))
          return 1;
        else if (res1.getCreationDate().after(res2.getCreationDate()))
          return -1;
        else
          return 0;
      	}
    }
  };  
   
  public static Comparator getSearchResultDescendingByCreationDate()
  { 
    return searchResultDescendingByCreationDate;
  }
  
  
  
  /**
   * Orders entries by publication date, earliest first; it has no null branch, so getPublished
   * must return a value for every entry compared.
   */
  private static Comparator searchResultAscendingByPublishingDate = new Comparator()
  {
    public int compare(Object obj1, Object obj2)
    {
      SearchResultEntry res1 = null;
      if (obj1 instanceof SearchResultEntry)
        res1 = (SearchResultEntry) obj1;
      else
        return -1;
      SearchResultEntry res2 = null;
      if (obj2 instanceof SearchResultEntry)
        res2 = (SearchResultEntry) obj2;
      else
        return -1;

      // A later publication date returns 1 and an earlier one -1. Equal dates fall through to 0.
      if (res1.getPublished().after(res2.getPublished()))
        return 1;
      else if (res1.getPublished().before(res2.getPublished()))
        return -1;
      else
        return 0;
    }
  };  
   
  /**
   * Returns the shared instance built once when the class is loaded.
   */
  public static Comparator getSearchResultAscendingByPublishingDate()
  { 
    return searchResultAscendingByPublishingDate;
  }
  
  
  /**
   * Latest publication date first, with the same rule that both entries must have a published
   * date.
   */
  private static Comparator searchResultDescendingByPublishingDate = new Comparator()
  {
    public int compare(Object obj1, Object obj2)
    {
      SearchResultEntry res1 = null;
      if (obj1 instanceof SearchResultEntry)
        res1 = (SearchResultEntry) obj1;
      else
        return -1;
      SearchResultEntry res2 = null;
      if (obj2 instanceof SearchResultEntry)
        res2 = (SearchResultEntry) obj2;
      else
        return -1;

      // A first date before the second returns 1, which moves the older entry behind the newer
      // one.
      if (res1.getPublished().before(res2.getPublished()))
        return 1;
      else if (res1.getPublished().after(res2.getPublished()))
        return -1;
      else
        return 0;
        
    }
  };  
   
  public static Comparator getSearchResultDescendingByPublishingDate()
  { 
    return searchResultDescendingByPublishingDate;
  }
  

  /**
   * Orders entries by score, lowest first. It compares with > and < instead of subtraction, so the
   * result is always -1, 0 or 1.
   */
  private static Comparator searchResultAscendingByScore = new Comparator()
  {
    public int compare(Object obj1, Object obj2)
    {
      SearchResultEntry res1 = null;
      if (obj1 instanceof SearchResultEntry)
        res1 = (SearchResultEntry) obj1;
      else
        return -1;
      SearchResultEntry res2 = null;
      if (obj2 instanceof SearchResultEntry)
        res2 = (SearchResultEntry) obj2;
      else
        return -1;

      // For example, scores 0.8 and 0.5 give 1 here, so the 0.5 entry is placed first.
      if (res1.getScore() > res2.getScore())
        return 1;
      else if (res1.getScore() < res2.getScore())
        return -1;
      else
        return 0;
        
    }
  };  
   
  public static Comparator getSearchResultAscendingByScore()
  { 
    return searchResultAscendingByScore;
  }

  
  /**
   * Highest score first. Equal scores return 0, so a stable sort keeps their original relative
   * order.
   */
  private static Comparator searchResultDescendingByScore = new Comparator()
  {
    public int compare(Object obj1, Object obj2)
    {
      SearchResultEntry res1 = null;
      if (obj1 instanceof SearchResultEntry)
        res1 = (SearchResultEntry) obj1;
      else
        return -1;
      SearchResultEntry res2 = null;
      if (obj2 instanceof SearchResultEntry)
        res2 = (SearchResultEntry) obj2;
      else
        return -1;

      if (res1.getScore() < res2.getScore())
        return 1;
      else if (res1.getScore() > res2.getScore())
        return -1;
      else
        return 0;
        
    }
  };  
   
  public static Comparator getSearchResultDescendingByScore()
  { 
    return searchResultDescendingByScore;
  }
  
  
  
  /**
   * Orders entries by document size, smallest first, reading the size as a decimal string.
   */
  private static Comparator searchResultAscendingBySize = new Comparator()
  {
    public int compare(Object obj1, Object obj2)
    {
      SearchResultEntry res1 = null;
      if (obj1 instanceof SearchResultEntry)
        res1 = (SearchResultEntry) obj1;
      else
        return -1;
      SearchResultEntry res2 = null;
      if (obj2 instanceof SearchResultEntry)
        res2 = (SearchResultEntry) obj2;
      else
        return -1;

      // Sizes are parsed as integers, so "9" sorts before "12", which a plain string comparison
      // would not do. A size string that is null, empty or not a valid int makes parseInt throw
      // NumberFormatException out of compare.
      if (Integer.parseInt(res1.getDocSize()) > Integer.parseInt(res2.getDocSize()))
        return 1;
      else if (Integer.parseInt(res1.getDocSize()) < Integer.parseInt(res2.getDocSize()))
        return -1;
      else
        return 0;
        
    }
  };  
   
  public static Comparator getSearchResultAscendingBySize()
  { 
    return searchResultAscendingBySize;
  }
  
  
  /**
   * Largest document size first, with the same parsing rule as the ascending comparator.
   */
  private static Comparator searchResultDescendingBySize = new Comparator()
  {
    public int compare(Object obj1, Object obj2)
    {
      SearchResultEntry res1 = null;
      if (obj1 instanceof SearchResultEntry)
        res1 = (SearchResultEntry) obj1;
      else
        return -1;
      SearchResultEntry res2 = null;
      if (obj2 instanceof SearchResultEntry)
        res2 = (SearchResultEntry) obj2;
      else
        return -1;

      // A smaller first size returns 1, so for sizes "12" and "9" the 12 entry is placed first.
      if (Integer.parseInt(res1.getDocSize()) < Integer.parseInt(res2.getDocSize()))
        return 1;
      else if (Integer.parseInt(res1.getDocSize()) > Integer.parseInt(res2.getDocSize()))
        return -1;
      else
        return 0;
        
    }
  };  
   
  /**
   * Returns the single static instance, which holds no state and does not depend on any locale.
   */
  public static Comparator getSearchResultDescendingBySize()
  { 
    return searchResultDescendingBySize;
  }
  
}
