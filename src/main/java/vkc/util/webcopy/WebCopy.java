package vkc.util.webcopy;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import net.matuschek.html.link.LinkRule;
import net.matuschek.html.link.LinkRuleSet;
import net.matuschek.spider.WebRobot;
import net.matuschek.spider.docfilter.FilterChain;

public class WebCopy
{
  /**
   * Only static entry points; no instances.
   */
  private WebCopy()
  {
  }

  /**
   * Stores whole given web page inside a ZIP file.
   * The file is created in default temp directory
   * and needs to be moved to a better place.
   * 
   * @param URL remote URL
   * @return WebCopyReslt file
   * @exception IOException
   * @exception MalformedURLException
   */
  public static final WebCopyResult tmpStoreAsZipFile(String URL)
          throws IOException, MalformedURLException
  {
    // With no directory given, the archive goes to the default temp directory.
    return store(URL, new HttpDocToZipFile());
  }


  /**
   * Stores whole given web page inside a ZIP file.
   * 
   * @param URL remote URL
   * @param dir directory in which the ZIP file is created
   * @return File where the outcome of given URL is stored.
   * @exception IOException
   * @exception MalformedURLException
   */
  public static final WebCopyResult storeAsZipFile(String URL, String dir)
          throws IOException, MalformedURLException
  {
    String name = URL.replaceAll("/+$", "");
    HttpDocToZipFile docStore =
            new HttpDocToZipFile(dir, name.substring(name.lastIndexOf("/") + 1) + ".zip");

    return store(URL, docStore);
  }


  private static final WebCopyResult store(String url, HttpDocToZipFile docStore)
          throws MalformedURLException
  {
    // Build the URL rule set
    LinkRuleSet linkRules = new LinkRuleSet();

    // Defines links from anchor tags (<a href="...">)
    linkRules.addLinkRule(new LinkRule("a", "href", false));
    // Defines links from area tags (<area href="...">)
    linkRules.addLinkRule(new LinkRule("area", "href", false));
    // Defines links from image tags (<img src="...">)
    linkRules.addLinkRule(new LinkRule("img", "src", true));
    // Image buttons  (<input src="..." type="image">)
    linkRules.addLinkRule(new LinkRule("input", "src", true, "type='image'"));
    // links to stylesheets
    linkRules.addLinkRule(new LinkRule("link", "href", true, "rel='stylesheet', type='text/css'"));
    // frames
    linkRules.addLinkRule(new LinkRule("frame", "src", true));
    // iframes
    linkRules.addLinkRule(new LinkRule("iframe", "src", true));
    // applets
    linkRules.addLinkRule(new LinkRule("applet", "code", true));
    // only for meta-tags with a "refresh"
    linkRules.addLinkRule(new LinkRule("meta", "content", true, "http-equiv='refresh'"));
    // style images in tables
    linkRules.addLinkRule(new LinkRule("td", "style", true));
    // style images in body
    linkRules.addLinkRule(new LinkRule("body", "style", true));
    // style images in rows
    linkRules.addLinkRule(new LinkRule("tr", "background", true));
    // script
    linkRules.addLinkRule(new LinkRule("script", "src", true));

    // Build the filter
    FilterChain filters = new FilterChain();
    filters.add(new VKCLinkFilter());


    // Build the web robot
    WebRobot robby = new WebRobot();
    // A malformed URL fails here, before any page is fetched.
    robby.setStartURL(new URL(url));

    robby.setMaxDepth(0);
    // No pause between requests.
    robby.setSleepTime(0);

    robby.setLinkRuleSet(linkRules);
    robby.setFilters(filters);
    // The same object receives the documents and the robot callbacks, so the counts, size and file
    // read after the run all come from it.
    robby.setDocManager(docStore);
    robby.setWebRobotCallback(docStore);

    // run the web robot
    robby.run();
    
    // run() is called directly, in this thread, so the crawl has finished before the results are
    // read.
    WebCopyResult result = new WebCopyResult();
    result.setFileCount(docStore.getDocCount());
    result.setFileSize(docStore.getFileSize());
    result.setZippedFile(docStore.getZipFile());
    result.setRootFilename(docStore.getRootFilename());

    return result;
  }
}
