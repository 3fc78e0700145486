package vkc.retriever;

import java.net.URL;
import java.util.HashSet;

public class RobotsSet {
	
	private static HashSet urlSet = new HashSet();
  
	
  /**
  * Method: init
  * Description: clears the HashSet.
  */
   public static void init() {
   	urlSet.clear();
   }

  /**
  * Method: putURL
  * Description: put a url into the Hashset.
  */
   public static synchronized boolean putURL(URL url) {
   if (!urlSet.contains(url)){
   	urlSet.add(url);
   	return true;
   }
   return false;
   }
  
  /**
  * Method: containsURL
  * Description: checks if the url is in the HashSet
  */
   public static synchronized boolean containsURL(URL url) {
  if (urlSet.contains(url)){
  	return true;
  }
  return false;
 }
  
}
