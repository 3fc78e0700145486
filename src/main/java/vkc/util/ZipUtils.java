package vkc.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import vkc.misc.VKCLogManager;
import vkc.view.WebShare;

/**
 * Hilfsroutinen f\u00FCr das Arbeiten mit ZIP-Archiven
 */
public final class ZipUtils {

  /**
   * Privater Konstruktor - diese Klasse besteht nur aus statischen
   * Hilfsmethoden. Instanzen d\u00FCrfen nicht erzeugt werden.
   */
  private ZipUtils() {}

    /**
     * Entpackt das angegebene ZIP-Archiv
     * 
     * @param zipFile
     *               das ZIP-Archiv
     * @param destDir
     *               das Zielverzeichnis
     * @param override
     *               wenn false, so wird bei bestehendem Ziel abgebrochen, wenn
     *               true, dann wird das bestehende Ziel entfernt.
     * @throws java.lang.IllegalArgumentException
     *                zipFile null oder ein Verzeichnis
     * @throws IOException
     */
    public static final void unzip(File zipFile, File destDir, boolean override) throws IllegalArgumentException, IOException {

      if (zipFile == null) throw new IllegalArgumentException("no input file specified (null)");
      if (!zipFile.exists()) throw new IOException("file not found: " + zipFile);
      if (zipFile.isDirectory()) throw new IllegalArgumentException("input file points to a directory: " + zipFile);
      if (destDir == null) throw new IllegalArgumentException("no destination directory specified (null)");
      if (destDir.exists()) {
        if (!override) throw new IOException("can't overwrite existing file: " + destDir);
        // Zieldateien bzw. Verzeichnisse entfernen
        if (destDir.isDirectory()) {
          if (!FileUtils.deleteDirectory(destDir)) throw new IOException("could not delete existing directory: " + destDir);
        }
        else { // Datei
          if (!FileUtils.deleteFile(destDir)) throw new IOException("could not delete existing file: " + destDir);
        }
      }
      // Zielverzeichnis neu anlegen
      if (!destDir.mkdirs()) throw new IOException("could not create destination directory: " + destDir);
      // Entpacken
      doUnzip(zipFile, destDir);
    }

    /*
     * entzippt eine Datei aus einem InputStream
     *
     * param zipStream
     *               der InputStream mit den Zip-Daten
     * param destDir
     *               das Zielverzeichnis
     * param override
     *               wenn false, so wird bei bestehendem Ziel abgebrochen, wenn
     *               true, dann wird das bestehende Ziel entfernt.
     * throws java.lang.IllegalArgumentException
     *                zipStream oder destDir null
     */
    public static final void unzip(InputStream zipStream, File destDir, boolean override) throws IllegalArgumentException, IOException {

      if (zipStream == null) throw new IllegalArgumentException("no input stream specified (null)");
      if (destDir == null) throw new IllegalArgumentException("no destination directory specified (null)");
      if (destDir.exists()) {
        if (!override) throw new IOException("can't overwrite existing file: " + destDir);
        // Zieldateien bzw. Verzeichnisse entfernen
        if (destDir.isDirectory()) {
          if (!FileUtils.deleteDirectory(destDir)) throw new IOException("could not delete existing directory: " + destDir);
        }
        else { // Datei
          if (!FileUtils.deleteFile(destDir)) throw new IOException("could not delete existing file: " + destDir);
        }
      }
      // Zielverzeichnis neu anlegen
      if (!destDir.mkdirs()) throw new IOException("could not create destination directory: " + destDir);
      // Entpacken
      doUnzip(zipStream, destDir);
    }

    /**
     * Entpackt das angegebene ZIP-Archiv, ein bestehendes Ziel wird ersetzt
     * 
     * @param zipFile
     *               das ZIP-Archiv
     * @param destDir
     *               das Zielverzeichnis
     * @throws java.lang.IllegalArgumentException
     *                zipFile null oder ein Verzeichnis
     * @throws IOException
     */
   public static final void unzip(File zipFile, File destDir) throws IllegalArgumentException, IOException {

      unzip(zipFile, destDir, true);
   }
    /*
     * entzippt eine Datei aus einem InputStream, ein bestehendes Ziel wird ersetzt
     *
     * param zipStream
     *               der InputStream mit den Zip-Daten
     * param destDir
     *               das Zielverzeichnis
     */
  public static final void unzip(InputStream zipStream, File destDir) throws IllegalArgumentException, IOException {

    unzip(zipStream, destDir, true);
  }


  /**
   * Entpackt das ZIP-Archiv in das angegebene Verzeichnis - Details f\u00FCr
   * ZIP-Archiv
   * 
   * @param zipFile
   *               das ZIP-Archiv
   * @param destDir
   *               das Verzeichnis
   * @throws IOException
   */
  public static final void doUnzip(File zipFile, File destDir) throws IOException {

    File outFile = null;
    File parent = null;
    OutputStream out = null;
    InputStream zipIS = null;
    int chunkSize = 50000;
    byte[] chunk = new byte[chunkSize];
    int readBytes = 0;
    ZipEntry zipEntry = null;
    ZipFile zip = new ZipFile(zipFile);

    Enumeration zipEntries = zip.entries();
    try {
      while (zipEntries.hasMoreElements()) {
        try {
          zipEntry = (ZipEntry) zipEntries.nextElement();
          if (zipEntry.isDirectory()) {
            File dir = new File(destDir, zipEntry.getName());
            if (!dir.exists() && !dir.mkdirs()) throw new IOException("directory could not be created: " + dir.getParent());
          }
          else {
            outFile = new File(destDir, zipEntry.getName());
            parent = outFile.getParentFile();
            if ((parent != null) && !parent.exists() && !parent.mkdirs()) { throw new IOException("directory could not be created: " + parent); }
            zipIS = zip.getInputStream(zipEntry);
            out = new BufferedOutputStream(new FileOutputStream(outFile), chunkSize);
            while ((readBytes = zipIS.read(chunk, 0, chunkSize)) > 0) {
              out.write(chunk, 0, readBytes);
            }
            zipIS.close();
            zipIS = null;
            out.flush();
            out.close();
            out = null;
          }
        }
        catch (IOException ex) {
          FileUtils.closeOutputStream(out);
          FileUtils.closeInputStream(zipIS);
          throw ex;
        }
      }
    }
    finally {
      zip.close();
    }
  }

  /**
   * Entpackt das ZIP-Archiv in das angegebene Verzeichnis
   * 
   * @param zipInStream
   *               das Zielarchiv
   * @param destDir
   *               das Verzeichnis
   * @throws IOException
   */
  public static final void doUnzip(InputStream zipInStream, File destDir) throws IOException {

    File outFile = null;
    File parent = null;
    OutputStream out = null;
    int chunkSize = 50000; // 50 kb
    byte[] chunk = new byte[chunkSize];
    int readBytes = 0;
    ZipEntry zipEntry = null;

    ZipInputStream zipIn = new ZipInputStream(zipInStream);
    try {
      while ((zipEntry = zipIn.getNextEntry()) != null) {
        try {
          if (zipEntry.isDirectory()) {
            zipIn.closeEntry();
            File dir = new File(destDir, zipEntry.getName());
            if (!dir.exists() && !dir.mkdirs()) throw new IOException("directory could not be created: " + dir.getParent());
          }
          else {
            outFile = new File(destDir, zipEntry.getName());
            parent = outFile.getParentFile();
            if ((parent != null) && !parent.exists() && !parent.mkdirs()) { throw new IOException("directory could not be created: " + parent); }
            out = new BufferedOutputStream(new FileOutputStream(outFile), chunkSize);
            while ((readBytes = zipIn.read(chunk, 0, chunkSize)) > 0) {
              out.write(chunk, 0, readBytes);
            }
            zipIn.closeEntry();
            out.flush();
            out.close();
            out = null;
          }
        }
        catch (IOException ex) {
          zipIn.closeEntry();
          FileUtils.closeOutputStream(out);
          throw ex;
        }
      }
    }
    finally {
      zipIn.close();
    }
  }


  /**
   * Packt die angegebene Datei (ein File-Objekt) in das ZIP-Archiv. Im Gegensatz
   * zur Kommandozeilenvariante von zip wird nicht das Verzeichnis, in dem sich
   * die Datei befindet, mit eingepackt. Im baseName wird mitgegeben, welcher Teil
   * des Dateinamens abgeschnitten werden soll. Wird file ein Verzeichnis
   * \u00FCbergeben, werden die unteren Verzeichnisse berücksichtigt.
   * 
   * Beispiel:
   * 
   * inputfile = /foo/bla/muh.txt zipFile = d:\foo.zip baseName = /foo/bla/
   * 
   * Aus dem Dateinamen /foo/bla/muh.txt wird also muh.txt
   * 
   * @param fileOrDir
   *               die zu packende Datei bzw. das zu packende Verzeichnis
   * @param zipFile
   *               ZIP-Archiv, das erzeugt werden soll
   * @param override
   *               true wenn bestehende Datei \u00FCberschrieben werden soll
   * @param baseName
   *               abzuschneidender Anfang der Dateinamen
   * @throws IllegalArgumentException
   *                Parameter null oder falsch
   * @throws IOException
   */
  public static void zip(File fileOrDir, File zipFile, boolean override, String baseName) throws IllegalArgumentException, IOException {

    if (fileOrDir == null) throw new IllegalArgumentException("input file/directory must not be null");

    // Realen Pfad des Input-Files ermitteln
    fileOrDir = fileOrDir.getCanonicalFile();

    if (!fileOrDir.exists()) throw new IOException("input file does not exist: " + fileOrDir);
    if (zipFile.exists()) {
      if (zipFile.isDirectory()) throw new IllegalArgumentException("zipFile points to a existing directory: " + zipFile);
      if (!override) throw new IOException("destination zipfile already exist: " + zipFile);
      if (!FileUtils.deleteFile(zipFile)) throw new IOException("zipfile could not be deleted: " + zipFile);
    }
    BufferedOutputStream bOut = new BufferedOutputStream(new FileOutputStream(zipFile));
    ZipOutputStream zipOut = new ZipOutputStream(bOut);
    ZipEntry entry = null;
    BufferedInputStream fileIn = null;
    int chunkSize = 50000; // 50 kb
    byte[] chunk = new byte[chunkSize];
    int readBytes = 0;
    int baseNameLength = baseName.length();
    String entryName = null;
    Vector baseDir = new Vector();
    baseDir.add(fileOrDir);
    try {
      while (baseDir.size() > 0) { // Warteschlange der noch zu bearbeitenden Dateien und Verzeichnisse
        File file = (File) baseDir.remove(0);
        if (file.isDirectory()) {
          File[] list = file.listFiles();
          for (int i = 0; i < list.length; i++) { // Verzeichnisinhalt eintragen
            baseDir.addElement(list[i]);
          }
        }
        else {
          try {
            // Realen Pfad ermitteln
            entryName = file.getCanonicalPath();
            // Basisteil des Pfads abschneiden
            entryName = entryName.substring(baseNameLength);
            entry = new ZipEntry(entryName);
            zipOut.putNextEntry(entry);
            fileIn = new BufferedInputStream(new FileInputStream(file));
            while ((readBytes = fileIn.read(chunk, 0, chunkSize)) > 0) {
              zipOut.write(chunk, 0, readBytes);
            }
          }
          finally {
            zipOut.closeEntry();
            FileUtils.closeInputStream(fileIn);
          }
        }
      }
    }
    finally {
      FileUtils.closeOutputStream(zipOut);
    }
  }

  public static void zip(File fileOrDir, File zipFile) throws IllegalArgumentException, IOException {

    zip(fileOrDir, zipFile, true);

  }

  public static void zip(File fileOrDir, File zipFile, boolean override) throws IllegalArgumentException, IOException {

    String baseName = null;
    File parentFile = fileOrDir.getCanonicalFile().getParentFile();
    if (parentFile == null) {
      // Root-File
      baseName = fileOrDir.getCanonicalPath();
    }
    else {
      baseName = parentFile.getCanonicalPath();
    }
// baseName muss auf File.separator enden
    if (!baseName.endsWith(File.separator)) {
      baseName = baseName + File.separator;
    }

    zip(fileOrDir, zipFile, override, baseName);
  }

  public static final InputStream getUnzippedStream(ZipFile zipFile, String searchFile) throws IOException {

    ZipEntry zipEntry;
    String entryName;
    Enumeration zipEntries = zipFile.entries();
    while (zipEntries.hasMoreElements()) {
      zipEntry = (ZipEntry) zipEntries.nextElement();
      entryName = zipEntry.getName().replace('\\', '/');
      if (entryName.equals(searchFile)) return new VKCInputStream(new BufferedInputStream(zipFile.getInputStream(zipEntry)), zipEntry.getSize());
    }
    return null;
  }

  /**
   * Druckt die Benutzungsanweisungen aus
   */
  private static void printUsage() {

    System.out.println("\n" + "usage:\n\n");
    System.out.println("    ZipUtils -unzip <zipfile> <destination directory>\n");
    System.out.println("    ZipUtils -zip   <file|directory> <destination file>");
  }

  /**
   * Hauptroutine f\u00FCr eigenst\u00E4ndigen Test
   */
  public static void main(String[] argv) {

    VKCLogManager.init("c:/temp/test_", ".log");
    VKCLogManager.setEnableLogging(true);
    VKCLogManager.setLogToConsole(true);

    try {
      if (argv.length != 3) {
        printUsage();
        return;
      }
      if (argv[0].equals("-unzip")) {
        ZipUtils.unzip(new File(argv[1]), new File(argv[2]), true);
      }
      else if (argv[0].equals("-zip")) {
        ZipUtils.zip(new File(argv[1]), new File(argv[2]), true);
      }
      else {
        printUsage();
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Hilfsmethode zum packen einer Datei mit 7zip.<br>
   * @param Source Pfad und Dateiname der Quelle.
   * @param Target Pfad und Dateiname des  Ziels.
   * @throws IOException falls Fehler beim Packen.
   */
  public static final void sevenZip(File Source, File Target) throws IOException {
    if (null == Source || null == Target)
      return;
    String Dest = Target.getParentFile().getCanonicalPath() + File.separator + 
    	new SimpleDateFormat("-yyyy-MM-dd-kk-mm-ss").format(new Date()) + ".7z";
    File DestF = new File(Dest);
    String WebDir = WebShare.getWebApplicationDir().getCanonicalPath()+File.separator+"WEB-INF"+
    	File.separator+"sevenzip"+File.separator+VKCUtils.getOSIdent()+File.separator;
    Process p = Runtime.getRuntime().exec(new String[] {WebDir + "7za", "a", DestF.getCanonicalPath(),
    	Source.getCanonicalPath()});
    // Ausgabe bis zum Ende lesen, um auf die Beendigung des Prozesses zu warten
  	BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
  	while (null != in.readLine());
    // Dateiname entsprechend aktualisieren
    DestF.renameTo(Target);
  }
  /**
   * Hilfsmethode zum entpacken einer Datei mit 7zip.<br>
   * Es findet keine Sicherheitsprüfung über das Unpacken der Datei in
   * den WebContentDir statt (Directory Traversal Attack)!!!
   * @param Source Pfad und Dateiname der Quelle.
   * @param Target Pfad des Zielverzeichnisses.
   * @return true, wenn 7zip aufgerufen werden konnte, sonst false.
   */
  public static final boolean sevenUnZip(File Source, File Target) {
    if (null == Source || null == Target)
      return false;
    try {
	    String WebDir = WebShare.getWebApplicationDir().getCanonicalPath()+File.separator+"WEB-INF"+
    	File.separator+"sevenzip"+File.separator+VKCUtils.getOSIdent()+File.separator;
	    String[] Cmd = {WebDir + "7za", "x", Source.getCanonicalPath(),
	    	"-o" + Target.getCanonicalPath(), "-y", "-aoa"};
	    Process p = Runtime.getRuntime().exec(Cmd);
	    // Ausgabe bis zum Ende lesen, um auf die Beendigung des Prozesses zu warten
    	BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
    	while (null != in.readLine());
	    return true;
    } catch (IOException ioe) {
    	ioe.printStackTrace();
    }
    return false;
  }

}
