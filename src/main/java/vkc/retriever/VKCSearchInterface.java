/*
 * Loads search-engine description files from the engines directory, builds a query URL from search
 * words, scrapes each result page for links and collects them as URLs. Each constructor keeps the
 * names of the ".dat" files, reads an engine name from each and maps that name to its file in
 * htable. The calls must run in order: useSearchEngine fills the description fields, searchFor
 * builds searchString from them, startSearch fetches pages and adds links to urlSet, and getURL
 * converts the collected strings. urlSet keeps growing across searches until delUrlSet empties it.
 */
package vkc.retriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import vkc.misc.VKCLogManager;

/**
 * Auslesen einiger Searchengine Seiten und abspeichern der gewuenschten Adressen
 */
public class VKCSearchInterface {
	
	private static boolean debug = false;
	private static String eDir = "./engines/";
	/**
	 * Maps the engine name read from a file to that file's name inside eDir.
	 */
	private Hashtable htable;
	/**
	 * Holds the raw link strings found so far; being a set, it keeps each distinct string once.
	 */
	private HashSet urlSet;
	private String[] searchEngines;
	/**
	 * Line buffer for the selected engine file, so that file may have at most ten lines.
	 */
	private String[] description = new String[10];
	private String descriptionString;
	private String descriptionBS;
	private String descriptionCut;
	private String descriptionCheck;
	private String descriptionGo;
	private String searchString;
	private int descriptionStart;
	private int descriptionMulti;
	/**
	 * Requested number of results; startSearch fetches erg/10 pages.
	 */
	private int erg;

	/**
	 * Konstruktor um Quellcodfiles einer Suchmaschine nach hierin befindlichen 
	 * Verweisen zu durchsuchen.
	 */
	public VKCSearchInterface() {
		try {
			
			htable = new Hashtable();
			
			urlSet = new HashSet();
			
			File dir = new File(eDir);
			String out[] = dir.list();
			
			// Nur *.dat Dateien beruecksichtigen
			int filenr = 0;
			// Blanks every name that does not contain ".dat" anywhere, so "x.dat.bak" is kept, and
			// counts the blanked names to size the compacted array.
			for(int i=0;i<out.length;i++) {
				if(out[i].lastIndexOf(".dat")==-1) {
					out[i]="";
					filenr++;
				}
			}
			int j=0;
			String[] files = new String[out.length-filenr];
			for(int i=0;i<out.length;i++)  {
				if(!out[i].equals("")) files[j++] = out[i];
			}

			searchEngines = new String[files.length];
			for(int i=0;i<files.length;i++) {
				String se = getEngineNames(files[i]);
				searchEngines[i] = se;
				htable.put(se,files[i]);
			} 
		}
		catch(Exception e) {
			if(debug)e.printStackTrace();
		}
	}

	/**
	 * Konstruktor um Quellcodfiles einer Suchmaschine nach hierin befindlichen 
	 * Verweisen zu durchsuchen.
	 * @param   proxy  Proxyserver.
	 * @param   port  Serverport.
	 */
	public VKCSearchInterface(String proxy,String port) {
		// These properties apply to the whole JVM, so every later HTTP and HTTPS connection uses
		// this proxy, not only the ones opened here.
		try {
			
			//Proxy 
		    System.getProperties().put( "http.proxyHost", proxy);
		    System.getProperties().put( "http.proxyPort",  port);
		    System.getProperties().put( "https.proxyHost", proxy);
		    System.getProperties().put( "https.proxyPort",  port);
			
			htable = new Hashtable();
			
			urlSet = new HashSet();
			
			File dir = new File(eDir);
			String out[] = dir.list();
			
			// Nur *.dat Dateien beruecksichtigen
			int filenr = 0;
			for(int i=0;i<out.length;i++) {
				if(out[i].lastIndexOf(".dat")==-1) {
					out[i]="";
					filenr++;
				}
			}
			int j=0;
			String[] files = new String[out.length-filenr];
			for(int i=0;i<out.length;i++)  {
				if(!out[i].equals("")) files[j++]=out[i];
			}

			searchEngines = new String[files.length];
			for(int i=0;i<files.length;i++) {
				if(debug)System.out.println(files[i]);
				
				String se = getEngineNames(files[i]);
				searchEngines[i] = se;
				htable.put(se,files[i]);
			}
		}
		catch(Exception e) {
			if(debug)e.printStackTrace();
		}
	}
	
	private String getEngineNames(String engine) {
		try {
			
			File file = new File(eDir+engine);
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line=new String();
			String[] descr=new String[10];
			int i=0;
			// A file with more than ten lines overflows descr, and the catch then makes the method
			// return null.
			while((line=in.readLine())!=null) {
				descr[i]=line;
				i++;
			}
			 
			// The engine name is the fourth line minus its first five characters.
			String descrN =  descr[3].substring(5,descr[3].length());
			return descrN;
		}
		catch(Exception e){
			if(debug) VKCLogManager.errorLog(this, "", e.getMessage(), e); 
			return null;
		}
	}
	
	public String getEngineDescriptionName(String key) {
		try {
			return (String)htable.get(key);
		}
		catch(Exception e){
			if(debug)System.out.println(e);
		}
		return null;
	}
	
	public String[] getSearchEngines() {
		return searchEngines;
	}
	
	public URL[] getURL(){
		try {
		    
			// Sized for the whole set; entries that fail to parse are skipped, so the array is
			// shrunk below.
			URL[] urls = new URL[urlSet.size()];
			int i=0;
			String tmpurl=null;
			Iterator iter=urlSet.iterator();
			while(iter.hasNext()) {
				tmpurl=(String)iter.next();
				try {
					urls[i] = new URL(tmpurl.trim()); 
					i++;
				}
				//bei einer falschen URL einfach weitermachen.
				catch (MalformedURLException nurl) {}
			}
			
			// Example: five strings with one malformed give i=4, and a four-element copy is
			// returned; no valid URL at all gives null.
			if(i>0) {
				if(i<urlSet.size()) {
					URL[] tmp = new URL[i];
					System.arraycopy(urls,0,tmp,0,i);
					urls=tmp;
				}
				return urls;
			} else {
				return null;
			}
		}  catch(Exception e) {
		  VKCLogManager.errorLog(this, "", e.getMessage(), e);
		  return null;
		}
	}
	
	/**
	 * Liefert derzeit immer null.
	 * @return  null
	 */
	public int[] getURLValues() {
		return null;
	}
	
	public void startSearch() {
		try {
			
			// "***" marks where the page offset goes in the query template.
			if(searchString.indexOf("***") != -1) {
				// Zerlegen des SearchStrings in 2 Teile, der Seitenoffset passt dazwischen
				int cut = searchString.lastIndexOf("***");
				String tmp1 = searchString.substring(0,cut);
				String tmp2 = searchString.substring(cut+3,searchString.length());
				// tmpE = Anzahl der Durchlaeufe
				int tmpE = (int)(erg/10);
				for(int i=0;i<tmpE;i++) {
					searchString=tmp1+(i*descriptionMulti+descriptionStart)+tmp2;
					startSearch();
				}
			}
			
			else {
				URL url = new URL(searchString);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestProperty("User-Agent","Acme Retriever/1.0 (+http://www.acme.example/vkc)");
				con.connect();
				  
				InputStreamReader in = new InputStreamReader(con.getInputStream());
				BufferedReader buf = new BufferedReader(in);
				
				String line = new String();
				String site = new String();

				while((line=buf.readLine())!=null) {
					site+="\n"+line;
				}
				
				// CUT site!!!
				int toCut = site.lastIndexOf(descriptionCut);
				if(debug) System.out.println("DescriptionCut: "+descriptionCut+" "+toCut);
				site = site.substring(toCut,site.length());
				int toCheck=0,toGo=0;
				toCut=0;
				
				// The markers are matched against a lower-cased copy so the match ignores case,
				// while the URL text itself is taken from the original site.
				String lower=site.toLowerCase();
				
				if(debug) System.out.println("Check: "+descriptionCheck+" "+toCheck);
				while(lower.indexOf(descriptionCheck.toLowerCase(),toCheck) != -1) {
					toCheck = lower.indexOf(descriptionCheck.toLowerCase(),toCheck);
					if(debug) System.out.println("toCheck: "+toCheck+" descriptionCheck: "+descriptionCheck);
					
					// The 7 skips the text "a href=" itself, so toCut points at the link value,
					// which ends at the next end marker.
					toCut = lower.indexOf("a href=",toCheck)+7;
					if(debug) System.out.println("toCut: "+toCut+" "+site.substring(toCut,toCut+30));
					toGo = lower.indexOf(descriptionGo.toLowerCase(),toCut);
					if(debug) System.out.println("toGo: "+toGo+" "+site.substring(toGo,toGo+10));
					
					String  tmpurl = site.substring(toCut,toGo).trim();
					if(tmpurl.endsWith("\""))tmpurl = tmpurl.substring(0,tmpurl.length()-1);
					tmpurl=tmpurl.trim();
					// Text before "http", such as a redirect prefix, is removed. Without "http"
					// the link is treated as relative, and a leading "/" gets the page's protocol
					// and host.
					toCut = tmpurl.indexOf("http");
					
					// Falls 'http' nicht in URL enthalten, dann kompl.HTTP-Zeichenkette anhaengen
					if(toCut != -1) {
						tmpurl = tmpurl.substring(toCut,tmpurl.length());
						if(tmpurl.startsWith("/")) tmpurl = url.getHost()+tmpurl;
						if(debug) System.out.println("URL: >"+tmpurl+"<");
						if(!tmpurl.startsWith("\"news:") && !tmpurl.startsWith("news:") && !urlSet.contains(tmpurl)) urlSet.add(tmpurl);
					} else {
						if(!tmpurl.startsWith("\"news:") && !tmpurl.startsWith("news:")) {
							if(tmpurl.startsWith("/")) tmpurl = url.getProtocol()+"://"+url.getHost()+tmpurl;
							if(!urlSet.contains(tmpurl)) urlSet.add(tmpurl);
						}
					}
					
					// The next search starts at the end marker, so each check marker is handled
					// once.
					toCheck=toGo;
				}		
			}
		} catch(StringIndexOutOfBoundsException ex) {
			if(debug) VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
		} catch(Exception ex) {
			if(debug) VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
		}
	}	
	
	public void searchFor(String[] words,int e) {
		erg = e;
		// The search words replace the last "$$$" in the query template.
		int cut = descriptionString.lastIndexOf("$$$");
		String tmp1 = descriptionString.substring(0,cut);
		String tmp2 = descriptionString.substring(cut+3,descriptionString.length());
		String tmp3 = new String(); 
		for(int i=0;i<words.length;i++) {
			tmp3=tmp3+descriptionBS+words[i]+"+";
		}
		// Removes the trailing "+"; example: words {"java","api"} with an empty prefix give
		// "java+api".
		tmp3 = tmp3.substring(0,tmp3.length()-1);
		searchString = tmp1+tmp3+tmp2;
	}

	public void useSearchEngine(String eng) {
		try {
			
			String descr = (String)htable.get(eng);
			
			File file = new File(eDir+descr);
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line=new String();
			int i=0;
			while((line=in.readLine())!=null) {
				description[i]=line;
				i++;
			}
			
			descriptionString = description[1].substring(7,description[1].length());
			descriptionBS =  description[2].substring(3,description[2].length());
			descriptionCut = description[4].substring(4,description[4].length());
			descriptionCheck= description[5].substring(6,description[5].length());
			descriptionGo = description[6].substring(3,description[6].length());
			descriptionStart = new Integer(description[7].substring(6,description[7].length())).intValue();
			descriptionMulti = new Integer(description[8].substring(6,description[8].length())).intValue();

		} catch(Exception e) {
			if(debug)VKCLogManager.errorLog(this, "", e.getMessage(), e);
		}	
	}
	
	public void delUrlSet() {
		urlSet.clear();
	}
	
	public static void main(String args[]) {
		
		VKCLogManager.init("c:/temp/test_", ".log");
		VKCLogManager.setEnableLogging(true);
		VKCLogManager.setLogToConsole(true);

		if(args.length>0)
			if(args[0].equals("-debug")) {
				debug=true;
		}
		
		try {
			VKCSearchInterface wa = new VKCSearchInterface();
			
			wa.useSearchEngine("Lycos");
			String[] test = {"java","api"};
			wa.searchFor(test,30);
			wa.startSearch();
			
			URL[] url = wa.getURL();
			System.out.println("URL-List: "+url.length);
			for(int i=0;i<url.length;i++) {
				System.out.println((i+1)+": "+url[i].toString());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
