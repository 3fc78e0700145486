package vkc.util.sort;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

import vkc.db.serializer.VKCLanguageSerializer;
import vkc.util.VKCStringUtils;

public class CaseIndependentComparator  
    implements Comparator
{
  private final static Collator collator = Collator.getInstance(VKCLanguageSerializer.getDefaultLanguage().getLocale());

  //constructor
  public CaseIndependentComparator()
  {
    //empty
  }
  
  /**
   * comparator to sort a list of strings without taking care of 
   * upper or lowercase
   */
  public int compare(Object o1, Object o2)
  {
    CollationKey key1 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(o1.toString()));
    CollationKey key2 = collator.getCollationKey(VKCStringUtils.decodeXmlEntities(o2.toString()));
    return (key1.compareTo(key2));
  }
}
