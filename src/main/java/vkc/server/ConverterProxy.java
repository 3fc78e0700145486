package vkc.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Iterator;

import vkc.converter.common.ConversionRequest;
import vkc.converter.common.ConversionResponse;
import vkc.converter.common.StreamConversionRequest;
import vkc.converter.common.UrlConversionRequest;
import vkc.db.common.ConverterInfo;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.ConverterException;
import vkc.exception.DBException;
import vkc.misc.SocketSetter;
import vkc.misc.VKCLogManager;
import vkc.server.archive.DataStoreException;
import vkc.util.FileUtils;
import vkc.util.SocketUtils;
import vkc.util.VKCInputStream;
import vkc.view.WebShare;

/**
 * This class is a proxy object between the calling client and the converter server.
 */
public class ConverterProxy {
	/* If this member variable != null, then the objects implementing this
	 * interface will apply their settings to all created sockets.
	 */
	private SocketSetter socketSetter = null;
	
	/**
	 * Constructs a new object.
	 */
	public ConverterProxy() {
		
	}
	
	/**
	 * Sends the specified document to the converter server and returns the result of the conversion.
	 * @param doc The document to send
	 * @return the response
	 */
	public ConversionResponse convert(VKCDocument doc)
		throws ConverterException {
		ConversionRequest request = null;
		try {
			request = createConversionRequest(doc);
		} catch(DataStoreException ex) {
			VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
			return null;
		}
		return this.convert(request);
	}
	
	/**
	 * Sends the specified request to the converter server and returns the result of the conversion. 
	 * @param request The request
	 * @return the response
	 */
	public ConversionResponse convert(ConversionRequest request)
		throws ConverterException {
		if (request == null) {
			throw new ConverterException("No converter reqeust specified!");
		}
		
		Socket socket = null;
		try
		{
			/* contact load balancer */
			ConverterInfo ci = null;
			while ( (ci = ConverterInfo.getMostUnderWorkedServer(request.getDocTypeId())) != null ) {
				VKCLogManager.debug(this, "Connecting to " + ci.getHostname() + ":" + ci.getPort());
				try {
					socket = ci.openSocket(0);
					break;
				} catch (UnknownHostException ex) {
					VKCLogManager.errorLog(this, "", "Unknown host " + ci.getHostname(), ex);
				} catch (IOException ex) {
					VKCLogManager.errorLog(this, "", "I/O Error while opening socket " + ci.getHostname() + ":" + ci.getPort(), ex);
				}
				
				/* A server that is not reachable gets its status set to "down",
				 * so the next lookup picks another server.
				 * If all servers are down, the loop exits.
				 */
				ci.setStatus("down");
				ci.setJobsInExecution(0);
				ci.makeStatusPersistent();
				ci.makeJobsCountPersistent();
			}
			if (ci == null) {
				VKCLogManager.infoLog(this, "Conversion request can not be send.\nThere is no Converter-Server running at all!");
				throw new ConverterException("No converter server is running for docTypeId = " + request.getDocTypeId(),
						"vkc.converter.error.no_server_running");
			}
			
			/* Apply the configured socket options to this socket. */
			if (this.socketSetter != null) {
				this.socketSetter.setProperties(socket);
			}
			
			/* open communication streams */
			ObjectOutputStream oos = SocketUtils.getObjectOutputStream(socket);
			oos.flush();
			ObjectInputStream ois = SocketUtils.getObjectInputStream(socket);
			
			/* transfer input document to converter server */
			oos.writeObject(request);
			if (request instanceof StreamConversionRequest) {
				VKCInputStream is = ((StreamConversionRequest)request).getInputStream();
				FileUtils.write(is, oos);
				is.close();
			}
			oos.flush();
			socket.shutdownOutput();
			VKCLogManager.debug(this, "Request sent: " + request);
			
			Object readObject = null;
			/* wait for converter response */
			while ( !((readObject = ois.readObject()) instanceof ConversionResponse) ) {
				/* discard all junk */
			}
			ConversionResponse response = (ConversionResponse)readObject;
			/* Copy all additional document formats to the archive. */
			Collection addDocFormats = response.getAdditionalDocFormats();
			if (addDocFormats != null) {
				Iterator it = addDocFormats.iterator();
				while (it.hasNext()) {
					VKCAdditionalDocumentFormat f = (VKCAdditionalDocumentFormat)it.next();
					VKCInputStream is = new VKCInputStream(ois, f.getDocSize().longValue());
					String archiveId = WebShare.archive.store(is);
					f.setArchiveId(archiveId);
				}
			}
			return response;
			
		} catch (Exception ex) {
			VKCLogManager.errorLog(this, "", ex.getMessage(), ex);
			if (ex instanceof ConverterException) {
				throw (ConverterException)ex;
			} else {
				throw new ConverterException(ex.getMessage(), "vkc.converter.error.general");
			}
		} finally {
			if (socket != null) {
				SocketUtils.close(socket);
			}
		}
	}
	
	/**
	 * Creates an request object to convert one VKC document.
	 * @param doc A VKC document.
	 * @return If possible, a {@link vkc.converter.common.ConversionRequest} object. 
	 * Otherwise <code>null</code>.
	 * @throws DataStoreException if retrieving the document content fails.
	 */
	public static ConversionRequest createConversionRequest(VKCDocument doc)
		throws DataStoreException {
		/* is it a link or a note? */
		if (doc.getDocumentType().getExtension().equals("LINK") || doc.getDocumentType().getExtension().equals("NOTE")) {
			/* Links are converted from their URL, notes are not converted. */
			if (doc.getDocumentType().getExtension().equals("LINK")) {
				return new UrlConversionRequest(doc.getName());
			} else {
				return null;
			}
		} else {
			StreamConversionRequest req = new StreamConversionRequest(
					(VKCInputStream)WebShare.archive.getInputStream(doc.getArchiveId().toString()), 
					doc.getDocTypeId().intValue());
			req.setZipped((doc.getZipped() == null ) ? false : doc.getZipped().intValue() == 1 ? true : false);
			if (req.isZipped()) {
				req.setRootFilename(doc.getDisplayName());
			}
			return req;
		}
	}
	
	/**
	 * Creates a request object to convert one VKC document.
	 * @param documentId The document ID of a VKC document.
	 * @return the request object
	 * @throws DBException if retreiving the document fails due to a database error.
	 * @throws DataStoreException if retrieving the document content fails.
	 * @see #createConversionRequest(VKCDocument)
	 */
	public static ConversionRequest createConversionRequest(Integer documentId)
		throws DataStoreException, DBException {
		VKCDocument doc = VKCDocumentSerializer.retrieveDocument(documentId);
		return createConversionRequest(doc);
	}
	
    /**
     * Points this object to an implementation of the {@link SocketSetter} interface.
     *
     * <p>If <code>setter != null</code>, then <code>setter.setProperties(socket)</code>
     * is called all newly created sockets.
     */
    public void setSocketSetter(SocketSetter setter) {
    	this.socketSetter = setter;
    }
    
}
