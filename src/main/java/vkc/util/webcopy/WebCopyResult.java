/*
 * Carries the outcome of a web copy: the zipped file on disk, its size, the number of files and
 * the root file name, all set through setters, and opens the zip for reading.
 */
package vkc.util.webcopy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import vkc.util.VKCInputStream;

public class WebCopyResult
{
  private File zippedFile = null;
  /**
   * -1 means the size has not been set.
   */
  private long fileSize = -1;
  private int fileCount = 0;
  private String rootFilename;


  public WebCopyResult()
  {
  }

  public InputStream getInputStream() throws FileNotFoundException
  {
    // Opens a new stream on each call, which the caller must close; zippedFile must be set first.
    return new BufferedInputStream(new FileInputStream(zippedFile));
  }

  public VKCInputStream getVKCInputStream() throws FileNotFoundException
  {
    // Pairs the stream with the recorded size, so setFileSize should be called first.
    return new VKCInputStream(getInputStream(), getFileSize());
  }

  public long getFileSize()
  {
    return fileSize;
  }

  public File getZippedFile()
  {
    return zippedFile;
  }

  public void setFileSize(long fileSize)
  {
    this.fileSize = fileSize;
  }

  public void setZippedFile(File file)
  {
    this.zippedFile = file;
  }

  public int getFileCount()
  {
    return fileCount;
  }

  public void setFileCount(int fileCount)
  {
    this.fileCount = fileCount;
  }

  public String getRootFilename()
  {
    return rootFilename;
  }

  public void setRootFilename(String rootFilename)
  {
    this.rootFilename = rootFilename;
  }
}
