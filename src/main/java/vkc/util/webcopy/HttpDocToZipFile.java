package vkc.util.webcopy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.matuschek.http.DocManagerException;
import net.matuschek.http.HttpDoc;
import net.matuschek.http.HttpDocToFile;
import net.matuschek.spider.WebRobotCallback;

import vkc.util.FileUtils;

/**
 * Special filemanger to store HttpDocs into ZIP file which can then
 * be used for other purposes, e.g. to store in the Database.
 */
public class HttpDocToZipFile extends HttpDocToFile
    implements WebRobotCallback
{

  private BufferedOutputStream bOut = null;
  private ZipOutputStream zipOut = null;
  private String zipFileName = null;
  private int fileSize = -1;
  private int docCount = 0;
  private String rootFilename;


  /** Creates a new manager writing to a temporary zip file */
  public HttpDocToZipFile() throws IOException
  {
    super("c:/temp");
    
    File tmpFile = File.createTempFile("tmpWebDoc", ".zip");
    tmpFile.deleteOnExit();
    
    super.setBaseDir(tmpFile.getParentFile().getAbsolutePath());
    zipFileName = tmpFile.getName();
  }

  /** Creates a new manager
   *  @param baseDir the directory in which the files will be stored
   */
  public HttpDocToZipFile(String baseDir)
  {
    this(baseDir, "index.zip");
  }

  /** Creates a new manager
   *  @param baseDir the directory in which the files will be stored
   *  @param zipFileName the name of the zip file in the basedir.
   */
  public HttpDocToZipFile(String baseDir, String zipFileName)
  {
    super(baseDir);
    this.zipFileName = zipFileName;
  }

  /** Returns the zipped file containing all web docs.
   *  @return the zipped file
   */
  public File getZipFile()
  {
    return new File(new File(getBaseDir()), zipFileName);
  }


  public void webRobotDone()
  {
    FileUtils.closeOutputStream(zipOut);
    FileUtils.closeOutputStream(bOut);
  }

  public void processDocument(HttpDoc doc) throws DocManagerException
  {
    if (doc == null) return;

    // do not store CGI pages if not specified
    if (!getStoreCGI() && doc.getURL().toString().indexOf('?') >= 0) return;

    // get extracted filename;
    String filename = url2Filename(doc.getURL());
    
    if(docCount == 1)
    {
      rootFilename = new String(filename).replace('\\', '/');
    }
    
    if (doc.getContent().length >= getMinFileSize()) try
    {
      // open output stream (if not already open)
      if (zipOut==null)
      {
        // open zip file stream
        bOut = new BufferedOutputStream(new FileOutputStream(getZipFile()));
        zipOut = new ZipOutputStream(bOut);
      }

      // store content into zip file
      ZipEntry entry = new ZipEntry(filename);
      zipOut.putNextEntry(entry);
      byte[] content = doc.getContent();
      zipOut.write(content, 0, content.length);
      zipOut.closeEntry();
      zipOut.flush();

    }
    catch (Exception e)
    {
      throw new DocManagerException(e.getMessage());
    }
  }

  /** Converts an URL into a filenamne
   */
  protected String url2Filename(URL url)
  {
    String filename = super.url2Filename(url);
    filename = filename.substring(getBaseDir().length()+url.getHost().length()+2);
    int qIndex = filename.indexOf(File.pathSeparator+"?");
    if (qIndex > -1)
    {
      return filename.substring(0, qIndex+1) + "index.html";
    }
    else
    {
      qIndex = filename.indexOf('?');
      if (qIndex == 0)
        return "index.html";
      else if (qIndex > 0)
        return filename.substring(0, qIndex);
      else
        return filename;
    }
  }

  public HttpDoc retrieveFromCache(URL u)
  {
    // there is no caching in this manager
    return null;
  }

  public void webRobotRetrievedDoc(String url, int size)
  {
    docCount++;
    fileSize+=size;
  }

  public void webRobotUpdateQueueStatus(int length)
  {
    // ignore
  }

  public void webRobotSleeping(boolean sleeping)
  {
    // ignore
  }
  
  public int getFileSize()
  {
    return fileSize;
  }
  
  public int getDocCount()
  {
    return docCount;
  }
  
  public String getRootFilename()
  {
    return rootFilename;
  }
}
