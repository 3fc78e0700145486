/*
 * Turns a PostScript file into HTML in two external steps: a ps2pdf command writes a temporary
 * PDF, then pdftohtml renders that PDF as a single HTML file. The constructor picks both command
 * templates by operating-system ident. Each step copies its template, replaces the $(...)
 * placeholder tokens with real paths, runs it with a wait limit and deletes a zero-byte result.
 * Directory, timeout and the PDF command can be changed by the setters before convertToHtml is
 * called.
 */
package vkc.converter;

import java.io.File;

import vkc.misc.VKCLogManager;
import vkc.misc.VKCProcess;
import vkc.util.FileUtils;
import vkc.util.VKCStringUtils;
import vkc.util.VKCUtils;

public class PSToHtml {

	static boolean debug = false;
	
	/**
	 * Minutes; each step waits timeout * 60 seconds, which is 300 with the default of 5.
	 */
	private int timeout = 5;						//Timeout in Minuten
	private String[] cmdarr = null;					//ps2pdf-Befehl
	private String[] cmdarrHtml = null;				//pdftohtml-Befehl
	private String[] env = null;					
	private File dir = null;

	
	public PSToHtml(){
	
		try{
			String osIdent = VKCUtils.getOSIdent();
			
			// Each supported ident gets the same argument layout with its own binaries under bin/,
			// resolved against the working directory; for ps2pdf the output token comes before the
			// input token. An ident matching none leaves both arrays and dir null, and the steps
			// then end in their catch blocks, which log the exception.
			if(osIdent.equals("win32")) {
				dir = new File(".").getAbsoluteFile();
				cmdarr = new String[3];
				cmdarr[0] = new File("bin/win32/ps2pdf.cmd").getAbsolutePath();
				cmdarr[1] = "$(ASCIIFILE)";
				cmdarr[2] = "$(INPUTFILE)";
				
				cmdarrHtml = new String[6];
				cmdarrHtml[0] = new File("bin/win32/pdftohtml.exe").getAbsolutePath();
				cmdarrHtml[1] = "-noframes";
				cmdarrHtml[2] = "-q";
				cmdarrHtml[3] = "-c";
				cmdarrHtml[4] = "$(INPUTFILE)";
				cmdarrHtml[5] = "$(HTMLFILE)";
			}
			
			if(osIdent.equals("solaris")) {
				dir = new File(".").getAbsoluteFile();
				cmdarr = new String[3];
				cmdarr[0] = new File("bin/solaris/ps2pdf").getAbsolutePath();
				cmdarr[1] = "$(ASCIIFILE)";
				cmdarr[2] = "$(INPUTFILE)";
				
				cmdarrHtml = new String[6];
				cmdarrHtml[0] = new File("bin/solaris/pdftohtml").getAbsolutePath();
				cmdarrHtml[1] = "-noframes";
				cmdarrHtml[2] = "-q";
				cmdarrHtml[3] = "-c";
				cmdarrHtml[4] = "$(INPUTFILE)";
				cmdarrHtml[5] = "$(HTMLFILE)";
			}
			
			if(osIdent.equals("linux")) {
				dir = new File(".").getAbsoluteFile();
				cmdarr = new String[3];
				cmdarr[0] = new File("bin/linux/ps2pdf").getAbsolutePath();
				cmdarr[1] = "$(ASCIIFILE)";
				cmdarr[2] = "$(INPUTFILE)";
				
				cmdarrHtml = new String[6];
				cmdarrHtml[0] = new File("bin/linux/pdftohtml").getAbsolutePath();
				cmdarrHtml[1] = "-noframes";
				cmdarrHtml[2] = "-q";
				cmdarrHtml[3] = "-c";
				cmdarrHtml[4] = "$(INPUTFILE)";
				cmdarrHtml[5] = "$(HTMLFILE)";
			}
		
		}catch(Exception e){
			VKCLogManager.errorLog(this, "", e.getMessage(), e);			
		}
	}

	/**
	 * Replaces only the PostScript-to-PDF command; $(ASCIIFILE) and $(INPUTFILE) are the only
	 * tokens filled in this array.
	 */
	public void setCommandArray(String[] arr) throws IllegalArgumentException
	{
		if (arr == null){
			throw new
			IllegalArgumentException("Illegal convert command");
		}
		cmdarr = arr;
	}
	
	public void setDirectory(File d)
	{
		// Working directory for both external processes, stored as an absolute path.
		dir = d.getAbsoluteFile();
	}
	
	public void convertToHtml(String inputFile, String outputFile){
		try{
			File file = new File(inputFile);
			String path = file.getAbsoluteFile().getParent();
			
			
			// The intermediate PDF has a fixed name in the input file's directory and is deleted
			// after the HTML step, which runs on whatever the PDF step left there.
			File tmpFile = new File(path + "/tmpFile.pdf");
			
			
			convertToPDF(inputFile, tmpFile.toString());
			PDFToHtml(tmpFile.toString(), outputFile);
			

			tmpFile.delete();
			
			
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}

	/**
	 * Konvertiert ein PDF-Dokument nach Html.
	 * @param inputFile Pfad der Eingabedatei
	 * @param outputFile Pfad der Ausgabedatei
	 */
	private void PDFToHtml(String inputFile, String outputFile){
		VKCProcess process = null;
		try
		{
			// The template is copied so its tokens stay for the next call; for example -c stays as
			// it is and $(INPUTFILE) becomes the PDF path.
			String tmparr[] = new String[cmdarrHtml.length];
			for(int i = 0; i < cmdarrHtml.length; i++)
			{
				tmparr[i] = VKCStringUtils.replaceToken(cmdarrHtml[i],
						"$(INPUTFILE)", inputFile);
				tmparr[i] = VKCStringUtils.replaceToken(tmparr[i],
						"$(HTMLFILE)", outputFile);
				if(debug) System.out.println(tmparr[i]);
			}

			//Äußeres Programm ausfuehren
			process = new VKCProcess(tmparr,env,dir);
			process.executeAndWaitWithTimeout(timeout * 60);

			//Dateien mit 0 Byte sind vermutlich falsch konvertiert und werden gelöscht
			FileUtils.deleteZeroByteFile(new File(outputFile));

		}catch(Exception e){
			VKCLogManager.errorLog(this, "", e.getMessage(), e);		
			// On an exception the process, if it was created, is destroyed so it does not outlive
			// the call.
			if(process!=null) process.destroy();
		}
	
	
	}
	/**
	 * Konvertiert ein Ps-Dokument nach PDF.
	 * @param inputFile Pfad der Eingabedatei
	 * @param outputFile Pfad der Ausgabedatei
	 */
	private void convertToPDF(String inputFile, String outputFile) {
								
		VKCProcess process = null;
		try
		{
			String tmparr[] = new String[cmdarr.length];
			for(int i = 0; i < cmdarr.length; i++)
			{
				tmparr[i] = VKCStringUtils.replaceToken(cmdarr[i],
						"$(INPUTFILE)", inputFile);
				tmparr[i] = VKCStringUtils.replaceToken(tmparr[i],
						"$(ASCIIFILE)", outputFile);
				if(debug) System.out.println(tmparr[i]);
			}

			//Äußeres Programm ausfuehren
			process = new VKCProcess(tmparr,env,dir);
			// The exit value is only printed in debug mode; success is judged by the output file's
			// size alone.
			int exitvalue = process.executeAndWaitWithTimeout(timeout * 60);

			// Im Debug-Modus die Ausgaben des Prozesses anzeigen
			if(debug){
				System.out.println("EXIT  : " + exitvalue);
				System.out.println("STDOUT: " + process.stdout);
				System.out.println("STDERR: " + process.stderr);
			}

			//Dateien mit 0 Byte sind vermutlich falsch konvertiert und werden gelöscht
			FileUtils.deleteZeroByteFile(new File(outputFile));
			if(debug) System.out.println("Postscript -> text Konvertierung abgeschlossen");
		}catch(Exception e){
			VKCLogManager.errorLog(this, "", e.getMessage(), e);			
			if(process!=null) process.destroy();
		}
		
	}

	public void setTimeout(int minutes){
		this.timeout = minutes;
	}
	
}
