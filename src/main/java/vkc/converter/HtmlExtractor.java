/*
 * Loads a page into an off-screen Swing editor pane, waits for it and any frames to load, paints
 * it once so layout exists, then walks the view tree to collect text runs with font size, bold,
 * italic, underline and screen position, plus absolute link targets and the title. Callers must
 * run render(file) first, which resets the walk state, loads, paints and records title and links,
 * then analyse(), which fills the element list; the getters return results only while rendered is
 * true. Links and elements are cleared only in the constructor, so repeated render calls add to
 * the same lists. Pages are fetched with a set user agent, redirects are followed by hand, and a
 * leading XML declaration is dropped.
 */
package vkc.converter;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import vkc.analyse.TextStyle;
import vkc.analyse.TextStyles;
import vkc.misc.VKCLogManager;
import vkc.util.VKCUtils;

/**
 * extract all elements from parsed HTML document
 */
public final class  HtmlExtractor {
  /** debug enabled/disabled */
  public final static boolean debug = false;
  
  /**
   * Upper bound in milliseconds for each of the two waits in EditorPane.render; when it runs out,
   * rendering just continues with whatever has loaded.
   */
  private final static int maxWaitMillis = 10000;
  /**
   * Created once in the constructor; set to null if painting throws, after which render leaves
   * rendered false and analyse does nothing.
   */
  private EditorPane editorPane = null;
  /**
   * Leaf span view met most recently in the walk; later leaves with the same ancestor path take
   * their character attributes from it.
   */
  private View lastSpanView;
  private String lastSpanTags;
  /**
   * String form of the last leaf element recorded, used to skip further views of the same element.
   */
  private String lastElement;
  /**
   * Y position and height of the last row that began a new line; together they decide newLine and
   * separated for the next text run.
   */
  private int lastRowPosition;
  private int lastRowHeight;
  private boolean rendered;
  /**
   * Counts frame editor panes whose page has not loaded yet; EditorPane.setPageController
   * increments it and EditorPane.render waits on it.
   */
  PagePropertyListener pageController = new PagePropertyListener();
  /** ArrayList with extracted links*/
  private ArrayList links = new ArrayList();
  /** ArrayList of TextStyle (extracted elements)*/
  private TextStyles elements;
  /** the title of the document */
  private String documentTitle;
  //  Internet Explorer 6.0 engine
  private String userAgent = "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.1.4322)";
  
  public HtmlExtractor() {
    // build must run before anything else because every other method works through editorPane.
    build();
    links.clear();
    elements = new TextStyles();
    documentTitle = null;
  }
  
  /**
   * reset member variables
   */
  private void init(){
    // Reset before each load. lastElement is "" so the first leaf is never skipped, and
    // lastRowPosition -1 with height 0 makes the first positioned text both a new line and
    // separated.
    lastSpanView = null;
    lastSpanTags = null;
    lastElement = "";
    lastRowPosition = -1;
    lastRowHeight = 0;
    rendered = false;
  }
  /**
   * build EditorPane
   */
  private void build() {
    editorPane =  new EditorPane();
    // The fixed size gives the layout a width to wrap lines against, so the x and y values
    // recorded later depend on it.
    editorPane.setSize(1004, 606);
    try {
      EditorKit editorKit = new EditorKit();
      // getRule lowercases the selector before the lookup, so a tag or selector written in mixed
      // case still finds its rule; getDeclaration only delegates.
      StyleSheet ss = new StyleSheet() {
        public Style getRule(String rule)  {
          Style returnStyle = null;
          returnStyle = super.getRule(rule.toLowerCase());
          return returnStyle;
        }
        
        public AttributeSet getDeclaration(String decl) {
          return super.getDeclaration(decl);
        }
      };
      try {
        // The stylesheet is read from the classpath next to this class. An IOException is logged
        // and the kit is still installed without these rules; any other failure in this block
        // skips installing the kit.
        InputStreamReader reader = new InputStreamReader(HtmlExtractor.class.getResourceAsStream("HTMLExtractor.css"));
        ss.loadRules(reader, HtmlExtractor.class.getResource("HTMLExtractor.css"));
      } catch (java.io.IOException e) {
        VKCLogManager.errorLog(this, "2",  "Basic StyleSheet HTMLExtractor.css doesn't exist.", e);
      }
      editorKit.setStyleSheet(ss);
      editorPane.setEditorKit(editorKit);
    } catch(Throwable ioe) {
      
    }
    
  }
  
  /**
   * render the URL
   * @param file the file
   */
  public void render(String file){
    // Resets per-load state first, so a failed load leaves rendered false and the getters return
    // null.
    init();
    try {
      // The document may load on another thread, which is why EditorPane.render waits for the page
      // property change before painting.
      editorPane.setPage(file);
    } catch (Throwable ioe) {
      VKCLogManager.errorLog(this, "1", "unable to open: "+file, ioe);
      return;
    }
    try {
      editorPane.render();
    } catch (Exception e) {
      // With no pane left, rendered becomes false below and analyse skips the walk.
      editorPane = null;
      VKCLogManager.errorLog(this, "4",  "Rendering Problem!", e);
    }
    if (editorPane != null) {
      HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
      //save DocumentTitle
      if (documentTitle == null) {
        // Only the first successful render sets the title; later pages keep it.
        documentTitle = (String)doc.getProperty(HTMLDocument.TitleProperty);
      }
      //extract Links
      extractLinks(doc);
      rendered = true;
    } else {
      rendered = false;
    }
  }
  
  /**
   * extracted Links
   * @return ArrayList of URLs
   */
  public ArrayList getLinks(){
    // Returns null, not an empty list, until a render has succeeded.
    if (rendered) return links;
    else return null;
  }
  
  /**
   * extracted HTML Elements
   * @return Collection of TextStyle Objects
   */
  public TextStyles getHtmlElements() {
    if (rendered) return elements;
    else return null;
  }
  
  
  /**
   * extract Links
   * @param doc
   */
  private void extractLinks(final HTMLDocument doc) {
    // Walks every A tag in the document. Links from frames are added later by analyseComponent, so
    // they appear only after analyse has run.
    HTMLDocument.Iterator x = doc.getIterator(HTML.Tag.A);
    String url=null;
    while(x.isValid()) {
      AttributeSet as = x.getAttributes();
      if(as.isDefined(HTML.Attribute.HREF)) {
        try {
          url=(String)as.getAttribute(HTML.Attribute.HREF);
          url = new URL(doc.getBase(), url).toString(); // make absolute link even if it's relative
          links.add( url );
        } catch (MalformedURLException e){
        }
      }
      x.next();
    }
  }
  
  
  /**
   * analyse the view Tree and extract the ressources as TextStyle
   * @param view the root view
   */
  private void analyseView(View view, String tags) {
    // Depth-first walk. tags holds the comma-joined element names above this view, starting with
    // the caller's prefix; each view appends its own name before passing it down to its children.
    Rectangle rect = null;
    boolean separated = false;
    boolean newLine;
    Element currentElement = view.getElement();
    String name = currentElement.getName();
    // Content inside noframes is skipped together with its whole subtree.
    if (name.equals("noframes")) return;
    String newTags=new StringBuilder(tags)
    .append(",")
    .append(name)
    .toString();
    int childViews = view.getViewCount();
    String text="";
    try {
      // Reads the element's text with the end clamped to the document length; non-breaking spaces
      // become spaces and the result is trimmed, so whitespace-only leaves give "" and add
      // nothing. A BadLocationException leaves text "".
      text = currentElement.getDocument().getText(currentElement.getStartOffset(),
          Math.min(currentElement.getEndOffset(), currentElement.getDocument().getLength())
          -currentElement.getStartOffset());
      text=text.replace( '\u00A0', ' ').trim();
    } catch (BadLocationException e) {
    }
    
    // Views with children are only descended into. A leaf whose element string matches the
    // previous leaf is skipped, e.g. when one element's text wraps onto several views only the
    // first view is recorded.
    if ((childViews !=0) || (lastElement.equals(currentElement.toString()))){
      currentElement = null;
      name = null;
      rect = null;
      for(int i = 0; i < childViews; i++) {
        // Null child views occur once the view factory has stopped creating views for lack of
        // memory.
        if (view.getView(i) != null) analyseView(view.getView(i), newTags);
      }
    } else {
      lastElement = currentElement.toString();
      
      // tags here is the parent path, not including this span, and is compared against later
      // leaves' parent paths below.
      if (name.equals("span")) {
        lastSpanView=view;
        lastSpanTags=tags;
      }
      AttributeSet attributes = view.getAttributes();
      AttributeSet spanAttributes;
      if ((lastSpanView!=null) &&
          (lastSpanTags.equals(tags))) {
        spanAttributes = lastSpanView.getAttributes();
      } else {
        spanAttributes = attributes;
      }
      //default values
      int fontSize = -1;
      boolean bold = false;
      boolean italic = false;
      boolean underlined = false;
      // If reading any attribute throws, the remaining values keep their defaults of -1 and false.
      try {
        
        if (spanAttributes.isDefined(StyleConstants.CharacterConstants.Size)) { // a "<font size=#>" statement is defined
          fontSize = StyleConstants.getFontSize(spanAttributes);
        } else {      // no "<font size=#>" definition, go one level up and get the default size specified for this object
          fontSize = StyleConstants.getFontSize(attributes);
        }
        if (spanAttributes.isDefined(StyleConstants.CharacterConstants.Bold)) { // a "<b>" statement is defined
          bold = StyleConstants.isBold(spanAttributes);
        } else {      // no "<b>" definition, go one level up and get the default bold attribute for this object
          bold = StyleConstants.isBold(attributes);
        }
        if (spanAttributes.isDefined(StyleConstants.CharacterConstants.Italic)){ // a "<i>" statement is defined
          italic = StyleConstants.isItalic(spanAttributes);
        } else {      // no "<i>" definition, go one level up and get the default italic attribute for this object
          italic = StyleConstants.isItalic(attributes);
        }
        if (spanAttributes.isDefined(StyleConstants.CharacterConstants.Underline)){ // a "<u>" statement is defined
          underlined = StyleConstants.isUnderline(spanAttributes);
        } else {      // no "<u>" definition, go one level up and get the default underline attribute for this object
          underlined = StyleConstants.isUnderline(attributes);
        }
      } catch (Exception e) {
      }
      // Only leaves with visible text become TextStyle entries.
      if (text.length()>0) {
        //check new line
        int x, y, height;
        try {
          // modelToView gives the start offset's rectangle in pane coordinates; any failure sets
          // all three values to -1.
          rect = editorPane.modelToView(currentElement.getStartOffset()).getBounds();
          x = rect.x;
          y = rect.y;
          height = rect.height;
        } catch (Exception e) {
          x = -1;
          y = -1;
          height = -1;
        }
        // A changed y starts a new line. Worked example: last row at y=100 with height 20 gives a
        // threshold of 124; text at y=118 is a new line but not separated, text at y=130 is
        // separated.
        if (y != lastRowPosition) {
          newLine = true;
          //do the rows fit together?
          if (lastRowPosition + lastRowHeight*1.2 < y) {
            separated = true;
          } else {
            separated = false;
          }
          lastRowPosition = y;
          lastRowHeight = height;
        } else if (y != -1) {
          newLine = false;
        } else {
          // Reached only when y and lastRowPosition are both -1, i.e. positions are unknown; each
          // such run is treated as a new, separated line.
          newLine = true;
          separated = true;
        }
        // Entries are appended in walk order, which follows document order.
        elements.add(new TextStyle(fontSize, bold, italic, underlined, text, x, y, height, newLine, separated));
        currentElement = null;
        name = null;
        attributes = null;
        spanAttributes = null;
        rect = null;
      }
    }
  }
  
  /**
   * extract ressources
   */
  public void analyse() {
    
    // Needs a prior render. The main view tree is walked under the prefix html, then frame panes
    // held as child components are walked under the prefix frame.
    if (editorPane != null) {
      View rootView = editorPane.getUI().getRootView(editorPane);
      analyseView(rootView, "html");
      if (editorPane.getComponentCount()>0) {
        analyseComponent(editorPane, "frame");
      }
    }
  }
  
  /**
   * For each child container whose first child is a JScrollPane, takes the editor pane inside its
   * viewport, walks its view tree with the given tag path, adds its links, and recurses into
   * nested frames with ",frame" appended. Any exception is logged and ends the loop over the
   * remaining siblings.
   */
  void analyseComponent(JComponent component, String tag) {
    JEditorPane tmpEditorPane;
    try {
      for (int i=0; i<component.getComponentCount(); i++) {
        Container container = (Container)component.getComponent(i);
        // Compares the exact class name, so subclasses of JScrollPane are not matched.
        String componentName = container.getComponent(0).getClass().getName();
        if (componentName.equals("javax.swing.JScrollPane")) {
          JScrollPane scrollPane = (JScrollPane)container.getComponent(0);
          JViewport viewport = (JViewport)scrollPane.getComponent(0);
          tmpEditorPane = (JEditorPane)viewport.getComponent(0);
          View frameRootView = tmpEditorPane.getUI().getRootView(tmpEditorPane);
          if (frameRootView != null) {
            analyseView(frameRootView, tag);
            extractLinks((HTMLDocument) tmpEditorPane.getDocument());
          }
          if (tmpEditorPane.getComponentCount()>0) {
            analyseComponent(tmpEditorPane, new StringBuilder(tag).append(",").append("frame").toString());
          }
        }
      }
    } catch (Exception e) {
      VKCLogManager.errorLog(this, "5", "Unknown error", e);
    }
  }
  
  /**
   * get the ressources as TDF
   * @return array with TDF
   */
  public byte[] getTdfArray() {
    // Builds UTF-8 text: a version line, the title wrapped in left-to-right marks, then one S tag
    // per element with its weight and text. Before a successful render the result is an empty
    // array; null is returned only if UTF-8 is unsupported.
    ByteArrayOutputStream array = new ByteArrayOutputStream();
    TextStyle actStyle;
    PrintStream out;
    try {
      out = new PrintStream(array, false, "UTF-8");
    } catch (UnsupportedEncodingException e1) {
      return null;
    }
    if (rendered) {
      actStyle=null;
      out.println("<V:1.1>");
      String docTitle = VKCUtils.tdfEncode(documentTitle);
      out.print(new StringBuilder("<T:")
      .append('\u200e')
      .append(docTitle)
      .append('\u200e')
      .append(">")
      .toString());
      for (int i=0; i < elements.size(); i++) {
        actStyle=(TextStyle)elements.get(i);
        // A line break goes before each entry that starts a line, and a P line is added when that
        // line is separated from the one above.
        if (actStyle.newLine) {
          out.println("");
          if (actStyle.separated) {
            out.println("<P>");
          }
        }
        String text = VKCUtils.tdfEncode(actStyle.text);
        out.print(new StringBuilder("<S:")
        .append(actStyle.weight)
        .append(":")
        .append('\u200e')
        .append(text)
        .append('\u200e')
        .append(">")
        .toString());
      }
    }
    return array.toByteArray();
  }
  
  /**
   * set the userAgent for the download from URLs
   */
  public void setUserAgent(String agent) {
    // Applies to requests made by getStream from then on.
    userAgent=agent;
  }
  
  /**
   * get the Title from the parsed HTML document
   * if not rendered it returns null
   */
  public String getTitle() {
    if (rendered) return documentTitle;
    else return null;
  }
  
  /**
   * render and analyse the URL given as first argument
   * @param args command line arguments
   */
  public static void main(String[] args) {
    // Console logging is switched on; the results of analyse are not printed.
    VKCLogManager.init("c:/temp/test_", ".log");
    VKCLogManager.setEnableLogging(true);
    VKCLogManager.setLogToConsole(true);
    final HtmlExtractor extractor =  new HtmlExtractor();
    extractor.render(args[0]);
    extractor.analyse();
    // Ends the JVM explicitly, since Swing may have started threads that would keep it running.
    System.exit(0);
  }
  
  /**
   * a special JEditorPane for rendering the page
   */
  final class EditorPane extends JEditorPane{
    /**
     * Notified when the page property fires; render waits on it for the top-level page.
     */
    Object monitor = new Object();
    
    public EditorPane() {
      // The pane is used only off-screen, so input events, editing and double buffering are
      // switched off.
      disableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);
      setEditable(false);
      setEnabled(false);
      setLayout(null);
      setDoubleBuffered(false);
      updateUI();
    }
    
    protected void firePropertyChange(String propertyName,
    Object oldValue,
    Object newValue) {
      // The superclass notifies listeners first, then the waiting render call is woken.
      super.firePropertyChange(propertyName, oldValue, newValue);
      if (propertyName.equals("page")) {
        synchronized (monitor) {
          monitor.notify();
        }
      }
    }
    
    /**
     * Walks frame panes the same way analyseComponent does, registering pageController on each and
     * counting it, recursing into nested frames; a viewport view that is not a JEditorPane is
     * skipped by catching the ClassCastException.
     */
    void setPageController(JComponent component) {
      JEditorPane tmpEditorPane;
      for (int i=0; i<component.getComponentCount(); i++) {
        Container container = (Container)component.getComponent(i);
        String componentName = container.getComponent(0).getClass().getName();
        if (componentName.equals("javax.swing.JScrollPane")) {
          JScrollPane scrollPane = (JScrollPane)container.getComponent(0);
          JViewport viewport = (JViewport)scrollPane.getComponent(0);
          try {
            tmpEditorPane = (JEditorPane)viewport.getComponent(0);
            tmpEditorPane.addPropertyChangeListener(pageController);
            pageController.inc();
            if (tmpEditorPane.getComponentCount()>0) {
              setPageController(tmpEditorPane);
            }
          } catch (java.lang.ClassCastException e) {
            //don't use JEditorPane
          }
        }
      }
    }
    
    /**
     * Order matters: wait for the top page, register the frame panes, wait for them to finish
     * loading, then paint once so view sizes and positions exist before analyseView asks
     * modelToView for them. Each wait is bounded by maxWaitMillis.
     */
    public void render() {
      synchronized (monitor) {
        try {
          monitor.wait(maxWaitMillis);
          setPageController(this);
          pageController.waitForRenderer();
          View view = getUI().getRootView(this);
          // Painting into a 1x1 image with a 1x1 clip forces layout while keeping the image cost
          // negligible; an OutOfMemoryError is logged rather than thrown.
          BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
          Graphics2D g = image.createGraphics();
          Rectangle rect = new Rectangle();
          rect.setRect(0, 0, 1, 1);
          g.setClip(0, 0, 1, 1);
          try {
            //this draw the page to the graphics var g
            //but we doesn't need the image so we transfer
            //a 1x1 point to it
            view.paint(g, rect);
          } catch (OutOfMemoryError oome) {
            VKCLogManager.errorLog(this, "3",  "Document too large!", oome);
          } catch (Exception e) {
            VKCLogManager.errorLog(this, "6",  "Rendering error!", e);
          }
        } catch (java.lang.InterruptedException e) {
        }
      }
    }
    
    /**
     * Overrides the stream source used by setPage to send the user agent and follow 3xx responses
     * by hand, recursing with a new connection for each hop.
     */
    protected InputStream getStream(URL page) throws IOException {
      URLConnection conn = page.openConnection();
      if (conn instanceof HttpURLConnection) {
        HttpURLConnection hconn = (HttpURLConnection) conn;
        hconn.setRequestProperty("User-Agent", userAgent);
        hconn.setInstanceFollowRedirects( false );
        int response = hconn.getResponseCode();
        boolean redirect = (response >= 300 && response <= 399);
        if (redirect) {
          String loc = conn.getHeaderField("Location");
          if (loc.startsWith("http", 0 )) {
            //URL has to be absolute
            page = new URL(loc);
          } else {
            page = new URL(page, loc);
          }
          return getStream(page);
        }
      }
      InputStream in = new BufferedInputStream(conn.getInputStream());
      // an XML declaration is no HTML: the parser would take it for text and lose what follows
      byte[] head = new byte[256];
      // Peeks up to 256 bytes and restores the position. ISO-8859-1 maps each byte to one char, so
      // string indexes equal byte offsets; a read of -1 gives an empty string.
      in.mark(head.length);
      String start = new String(head, 0, Math.max(in.read(head), 0), "ISO-8859-1");
      in.reset();
      // Example: for <?xml version="1.0"?> followed by <html>, "?>" is at index 19, so 21 bytes
      // are skipped and parsing starts after the declaration. A declaration longer than the bytes
      // one read returned is not stripped.
      if (start.startsWith("<?xml") && start.indexOf("?>") > 0) in.skip(start.indexOf("?>") + 2);
      return new HtmlExtractor.VKCInputStream(in);
    }
  }
  
  /**
   * delegating wrapper around an InputStream
   */
  final class VKCInputStream extends InputStream {
    /**
     * Every method forwards to this stream unchanged.
     */
    InputStream is;
    
    VKCInputStream(InputStream _is) {
      is=_is;
    }
    
    public int available() throws IOException {
      return is.available();
    }
    
    public void close() throws IOException {
      // A NullPointerException from the wrapped stream's close is ignored.
      try {
      is.close();
      } catch (java.lang.NullPointerException e){
      }
    }
    
    public void mark(int readlimit) {
      is.mark(readlimit);
    }
    
    public boolean markSupported() {
      return is.markSupported();
    }
    
    public int read() throws IOException {
      return is.read();
    }
    
    public int read(byte[] b) throws IOException {
      return is.read(b);
    }
    
    public int read(byte[] b, int off, int len) throws IOException {
      return is.read(b, off, len);
    }
    
    public void reset() throws IOException {
      is.reset();
    }
    
    public long skip(long n) throws IOException {
      return is.skip(n);
    }
  }

  
  /**
   * helper class for notification about page rendered
   */
  final class PagePropertyListener implements PropertyChangeListener {
    /**
     * Incremented once per registered frame pane and decremented on each page event; reaching zero
     * wakes waitForRenderer.
     */
    private int counter=0;
    private Object monitor = new Object();
    
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("page")) {
        counter--;
        if (counter == 0) {
          synchronized (monitor) {
            monitor.notify();
          }
        }
      }
    }
    
    public void inc() {
      counter++;
    }
    
    public void waitForRenderer() {
      synchronized (monitor) {
        // Returns at once when no frame loads are pending; otherwise waits until the count reaches
        // zero or maxWaitMillis passes, and an interrupt also ends the wait.
        if (counter > 0) {
          try {
            monitor.wait(maxWaitMillis);
          } catch (java.lang.InterruptedException e) {
            //timeout reached!
          }
        }
      }
    }
    
  }
  
  /**
   * internal class for blocking the rendering of IMG Tag
   */
  class EditorKit extends HTMLEditorKit {
    
    public ViewFactory getViewFactory() {
      // A new factory is returned on each call, so the full flag below lasts only as long as the
      // factory instance that set it.
      return new HTMLViewFactory();
    }
    
    //  you need an HTMLFactory to wrap about only the IMG tag creation
    class HTMLViewFactory extends HTMLFactory {
      
      // stops creating views once free memory runs low
      Runtime rTime = Runtime.getRuntime();
      boolean full=false;
      
      /**
       * IMG elements get a LabelView, so no image is loaded. Once memory is low, full is set and
       * this and every later call on this factory return null, which analyseView skips.
       */
      public View create(Element elem) {
        if (!full && !memoryFull()) {
          Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
          if (o instanceof HTML.Tag) {
            HTML.Tag kind = (HTML.Tag)o;
            // strip all IMG HTML elements to save memory
            if (kind == HTML.Tag.IMG) {
              //blank image
              return new LabelView(elem);
            } else {
              return super.create(elem);
            }
          } else {
            return super.create(elem);
          }
        } else {
          full=true;
          return null;
        }
      }
      
      /**
       * Checks against 10,000,000 bytes in up to three steps: free heap; then free plus room the
       * heap can still grow (max minus total); then the same after a requested GC. E.g. 3,000,000
       * free plus 5,000,000 growable is 8,000,000, so a GC is requested, and only if still below
       * the limit is this logged and true returned.
       */
      private boolean memoryFull() {
        long freeMemory  = rTime.freeMemory();
        if (freeMemory < 10000000) { // 10,000,000 ==> ~10 megs
          freeMemory += rTime.maxMemory() - rTime.totalMemory();
          if (freeMemory < 10000000) {
            rTime.gc();
            freeMemory  = rTime.maxMemory() - rTime.totalMemory() + rTime.freeMemory();
            if (freeMemory  < 10000000) {
              VKCLogManager.errorLog(this, "7", "To low memory for full rendering!");
              return true;
            }
          }
        }
        return false;
      }
    }
  }
}
