/*
 * Renders HTML from URLs through an HtmlExtractor, then analyses it and exposes the extractor's
 * links, title, elements and a byte stream. Getters return null until a convert call has created
 * an extractor, and each convert call replaces it.
 */
package vkc.converter;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import vkc.util.VKCInputStream;

public class HtmlDocConverter extends DocConverter {
  //sync analyze
  private static Object monitor = new Object();
  HtmlExtractor extractor = null;
  boolean debug = false;
  
  public HtmlDocConverter() {
  }
  
  public void convert(URL docFile, Collection conversions) {
    extractor = new HtmlExtractor();
    extractor.render(docFile.toString());
    synchronized(monitor) {
      extractor.analyse();
    }
  }
  
  public void convert(Collection docFiles, Collection conversions) {
    // One extractor serves the whole collection, so the getters reflect its state after the last
    // file.
    extractor = new HtmlExtractor();
    URL docFile = null;
    for (Iterator it=docFiles.iterator(); it.hasNext();) {
      docFile = (URL)it.next();
      if (debug) System.out.println("render: "+ docFile.toString());
      extractor.render(docFile.toString());
      synchronized(monitor) {
        extractor.analyse();
      }
    }
  }
  
  public ArrayList getLinks() {
    if (extractor != null) return extractor.getLinks();
    else return null;
  }
  
  public String getTitle() {
    if (extractor != null) return extractor.getTitle();
    else return null;
  }
  
  public Collection getElements() {
    if (extractor == null) return null;
    return extractor.getHtmlElements();
  }
  
  public VKCInputStream getTdfStream() {
    if (extractor == null) return  null;
    byte[] tdfArray = extractor.getTdfArray();
    // The stream is given the array length as its size.
    return new VKCInputStream(new ByteArrayInputStream(tdfArray), tdfArray.length);
  }
}
