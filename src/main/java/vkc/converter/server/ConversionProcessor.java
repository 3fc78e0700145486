/*
 * Serves one client connection of the conversion server. It reads a serialized ConversionRequest
 * and builds a DocConverter, either from document bytes copied to a temporary file or from a URL.
 * run drives the job and sendResponse does the reply: a background ConversionProcess computes the
 * additional formats while this thread writes "Dummy" strings to the client. It then sends the
 * ConversionResponse followed by each format's bytes. The two threads coordinate through monitor
 * and the worker's ended flag, and most failures mark the shared ConversionStatus as suspended and
 * persist it.
 */
package vkc.converter.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import vkc.converter.DocConverter;
import vkc.converter.common.ConversionRequest;
import vkc.converter.common.ConversionResponse;
import vkc.converter.common.StreamConversionRequest;
import vkc.converter.common.UrlConversionRequest;
import vkc.db.common.ConversionStatus;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.exception.ConverterException;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.util.FileUtils;
import vkc.util.SocketUtils;
import vkc.util.VKCInputStream;

/**
 * 
 * This class encapsulates a ConversionRequest as a thread of execution.
 * 
 * The procedure is as follows:
 * 
 * 1) The ConversionRequest is read from the client socket
 * 
 * 2) For a stream request the document is copied to a temporary file,
 * for a URL request the document is loaded from the link;
 * a DocConverter is created for it
 * 
 * 3) While the additional formats are generated, "Dummy" objects are sent to the client;
 * then the ConversionResponse and the converted streams are sent
 * 
 */

public class ConversionProcessor implements Runnable {

	private Socket client;
	private ObjectInputStream is ;
	private ObjectOutputStream os ;
	private ConversionRequest request = null;
	private ConverterServer converterServer = null;
	private DocConverter converter = null;
	private ConversionStatus status = new ConversionStatus();
	/**
	 * Lock shared with ConversionProcess; the worker notifies on it when it finishes so
	 * sendResponse stops waiting early.
	 */
	private Object monitor = new Object();

	/**
	 * The output stream is created and flushed before the input stream because creating an
	 * ObjectInputStream blocks until the peer's stream header arrives. If the IOException is
	 * swallowed, is stays null and run returns at once.
	 */
	public ConversionProcessor(ConverterServer converterServer, Socket s){
		this.converterServer = converterServer;
		this.client = s;
		try {
			os = SocketUtils.getObjectOutputStream(client);
			os.flush();
			// Without this flush the streams will get stuck (in and out).

			is = SocketUtils.getObjectInputStream(client);
		} catch (IOException e) {}
	}

	public String getHostnameOfClient() {
		return client.getInetAddress().getHostName();
	}

	public void setConversionStatus(ConversionStatus status) {
		this.status = status;
	}

	public ObjectOutputStream getObjectOutputStream() {
		return os;
	}

	@Override
	public void run() {
		// Returns before incJobsCount, so the job count stays balanced without reaching the
		// finally block.
		if(is == null)
			return;
		converterServer.incJobsCount(1);
		File tmpFile = null;
		try {
			// Read the request object
			request = (ConversionRequest) is.readObject();
			VKCLogManager.infoLog(this, "Got "+ request);
			if(status.getDocumentId()!=null){
				VKCLogManager.infoLog(this, "for DOCID="+ status.getDocumentId());
			}
			else{
				VKCLogManager.infoLog(this, "for classification, analyse or standalone in synchron mode...");
			}
			if(request instanceof StreamConversionRequest) {
				StreamConversionRequest s = (StreamConversionRequest) request;
				// The document's bytes follow the request object on the same stream and are copied
				// to a temporary file, so the converter reads a file rather than the socket.
				VKCInputStream vkcis = new VKCInputStream(new BufferedInputStream(is), s.getSize());
				tmpFile = File.createTempFile("converterFile",".tmp");
				// A fallback only; the finally block in run deletes the file explicitly.
				tmpFile.deleteOnExit();
				BufferedOutputStream fOut = new BufferedOutputStream(new FileOutputStream(tmpFile));
				FileUtils.write(vkcis, fOut);
				fOut.flush();
				fOut.close();
				

				converter = DocConverter.createConverter( new VKCInputStream(new BufferedInputStream(new FileInputStream(tmpFile)), s.getSize()), s.getDocTypeId(), s.isZipped(), s.getRootFilename());
			} else if (request instanceof UrlConversionRequest) {
				// For any other request type converter stays null, and sendResponse throws a
				// ConverterException that leads to suspension.
				converter = DocConverter.createConverter(new URL(((UrlConversionRequest) request).getLink()));
			}
			sendResponse();
			os.flush();
		} catch(Exception e) {
			VKCLogManager.errorLog(this, "","Exception occured while processing " + ((request == null) ? "(ConversionRequest) is.readObject()" : request.toString()));
			if(status.getDocumentId()!=null){
				VKCLogManager.errorLog(this, "","for DOCID="+status.getDocumentId(), e);
			}
			else{
				VKCLogManager.errorLog(this, "","for classification, analyse or standalone in synchron mode...", e);
			}

			// Database errors don't suspend the conversion
			if(!(e instanceof DBException)){
				// Each failure increments the reiteration count and stores a truncated stack trace
				// as the comment.
				status.incReiterations();
				status.setFinished(new Timestamp(System.currentTimeMillis()));
				status.setStatus("suspended");
				status.setComment("Suspended due to: " + getShortStackStrace(e,18));

				try{
					status.makePersistent();
				}catch(DBException dbe){
					VKCLogManager.errorLog(this, "","Exception while making conversionstatus " + status + " persistent!",dbe);
				}
			}


			/*
			 * After a socket error no ConversionResponse object is sent
			 */

			if(!(e instanceof SocketException)) {
				try {
					// Unless the socket itself failed, the client gets an empty ConversionResponse
					// so it is not left waiting.
					FileUtils.write(is, null);
					os.writeObject(new ConversionResponse());
				} catch (IOException e1) {
					VKCLogManager.errorLog(this, "",e.getMessage(), e1);
				}
			}
			
		} finally {
			if(client != null)
				SocketUtils.close(client);
			converterServer.decJobsCount();
			
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
	}

	/**
	 * Worked example with length 18: a trace shorter than 238 characters is returned whole,
	 * otherwise its first 232 characters plus "..." (235 in total).
	 */
	private String getShortStackStrace(Exception e,int length) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		String s = sw.toString();
		if(s.length()<(256-length))
			return s;
		return s.substring(0, 250-length) + "...";
	}

	/**
	 * Copies one stream to the client and closes it; the flush happens later, in run after
	 * sendResponse returns.
	 */
	private void out(InputStream stream) throws IOException {
		FileUtils.write(stream, os);
		stream.close();
	}
	/**
	 * Runs the slow format generation on its own thread so the sending thread can keep the
	 * connection busy.
	 */
	private class ConversionProcess implements Runnable
	{

		Collection addFormats = null;
		boolean ended = false;

		@Override
		public void run() {
			try {
			addFormats = converter.getAdditionalDocumentFormats(request.getConversions());
			} finally { // a converter that fails must not keep the client waiting
			// The finally block sets ended and notifies even when getAdditionalDocumentFormats
			// throws, leaving addFormats null.
			synchronized(monitor){
				ended = true;
				monitor.notify();

			}
			}
		}
		public Collection getAdditionalDocumentFormats(){
			return addFormats;
		}
	}
	/**
	 * Status is persisted before the response is written, so a DBException here skips suspension
	 * in run but still yields an empty response.
	 */
	private void sendResponse() throws Exception {
		if(converter == null)
			throw new ConverterException("Converter not available for requested document!");

		ConversionResponse response = new ConversionResponse();



		ConversionProcess cProc = new ConversionProcess();
		new Thread(cProc).start();

		Collection docFormats = null;
		// Each pass sends one "Dummy", then waits up to 100 seconds or until notified. The client
		// must skip these strings before reading the response.
		while((docFormats = cProc.getAdditionalDocumentFormats())== null){
			// ended with no formats means the worker threw, so the conversion is reported as
			// failed here.
			if(cProc.ended && cProc.getAdditionalDocumentFormats() == null) // it may have ended since the formats were asked for
				throw new ConverterException("Conversion failed for requested document!");
			os.writeObject(new String("Dummy"));
			synchronized(monitor){
				if(!cProc.ended) // the end may have been notified before this wait
				monitor.wait(100000);
			}
		}
		status.setFinished(new Timestamp(System.currentTimeMillis()));
		status.setStatus("done");
		status.setComment("Successfully converted by converter: "+ converterServer.getConfiguration());



		status.makePersistent();
		response.setAdditionalDocFormats(docFormats);
		response.setTdfElements(converter.getElements());
		response.setTitle(converter.getTitle());
		response.setKeywords(converter.getKeyWords());
		response.setDescription(converter.getDescription());
		response.setStatus("SUCCEEDED");
		response.setSendmail(status.isSendmail());
		response.setDocumentId(status.getDocumentId());

		// The format streams follow in the collection's iteration order with no separators, so the
		// client reads them in that order.
		os.writeObject(response);
		os.flush();
		VKCLogManager.infoLog(this,"Response object sent: "+response);



		for(Iterator it = docFormats.iterator(); it.hasNext(); ) {
			VKCAdditionalDocumentFormat f = (VKCAdditionalDocumentFormat) it.next();
			out(f.getInputStream());
		}

		VKCLogManager.infoLog(this,"Converted Streams sent to "+request.getAssocDbUrl());
	}

	/**
	 * Drops the stream references when the object is finalized.
	 */
	@Override
	protected void finalize() throws Throwable {
		is = null;
		os = null;
		super.finalize();
	}
}
