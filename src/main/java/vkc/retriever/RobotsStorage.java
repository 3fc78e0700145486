package vkc.retriever;

import java.net.URL;
import java.util.Hashtable;

public class RobotsStorage {
	
	private static Hashtable urlTable = new Hashtable();
	private static boolean rDebug = true;
	private static int ARRAYSIZE = 30;
	private static String[] robArray = new String[ARRAYSIZE];
	private static int counter = 0;
  
  /**
  * Method: init
  * Description: init the hashtable.
  */
   public static void init() {
   	urlTable.clear();
   }

  /**
  * Method: mapUrlToTxt
  * Description: put a url to a string
  */
   public static synchronized boolean mapUrlToTxt(URL url, String txt) {
   if (!urlTable.containsKey(url)){
		if (counter > ARRAYSIZE-1) {
			counter = 0;
			urlTable.clear();
		}
		robArray[counter] = txt;
	   	Integer index = new Integer(counter);	
	   	urlTable.put(url,index);
	   	counter++;
   	return true;
   }
   return false;
   }
  /**
  * Method: containsUrl
  * Description: checks if a string is stored for the url
  */
   public static synchronized boolean containsUrl(URL url) {
		if (urlTable.containsKey(url)){
			return true;
		}
		return false;
   }
  
	/**
	* Method: getRobotsTxt
	* Description: return robotstxt corresponding URL
	*/
	public static synchronized String getRobotsTxt(URL url) {

		try{
			if (!urlTable.containsKey(url)) { // Host unbekannt
				return null;
			}else{ // Host bekannt
				 int index = ((Integer)urlTable.get(url)).intValue();
				return robArray[index];
			}
		}catch (Exception exc) {
		  if (rDebug) exc.printStackTrace();
		}
		return null;
 }  
}
