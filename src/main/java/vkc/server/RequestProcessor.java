package vkc.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Collection;
import java.util.Iterator;

import vkc.converter.common.ConversionRequest;
import vkc.converter.common.ConversionResponse;
import vkc.converter.common.StreamConversionRequest;
import vkc.db.common.ConversionStatus;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCDocumentFormatSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.exception.DBException;
import vkc.misc.VKCLogManager;
import vkc.server.archive.DataStoreException;
import vkc.util.FileUtils;
import vkc.util.SocketUtils;
import vkc.util.VKCInputStream;
import vkc.view.WebShare;

/**
 * This class processes requests of a converter server client.
 *
 * <p>To process one request, an instance of this class must be constructed and its method
 * {@link #run()} be called.
 */
public class RequestProcessor implements Runnable {
	/** the client */
    private Socket client;
    /** the input stream from the client */
    private ObjectInputStream is;
    /** the output stream to the client */
    private ObjectOutputStream os;
    /** the converter server to which this object belongs */
    private VKCServer server = null;
    
    /**
     * Creates a new request processor.
     * @param socket the client socket
     */
    public RequestProcessor(VKCServer server, Socket socket) {
    	this.server = server;
        client = socket;

        try {
        	/* StreamHeader must be written and flushed before
        	 * opening the InputStream.
        	 */
        	os = SocketUtils.getObjectOutputStream(client);
        	os.flush();
        	is = SocketUtils.getObjectInputStream(client);
        } catch (IOException ex) {
            VKCLogManager.errorLog(this, "", "Exception occured while obtaining IO-Streams from " + socket.getInetAddress().getHostName(), ex);
        }
    }
    
    /**
     * Returns the hostname of the client.
     */
    public String getHostnameOfClient() {
    	return client.getInetAddress().getHostName();
    }

    /**
     * Starts the processing of the request.
     */
    public void run() {
    	Integer documentId = null;
    	Object o = null;

    	server.incJobsCount(1);
        try {
            /* read documentId
             * TODO check for IO-errors
             */
            o = is.readObject();
            documentId = (Integer)o;
            processConversionRequest(documentId);

            /* wait for converter response */
            while ( !((o = is.readObject()) instanceof ConversionResponse) ) {
                /* discard all junk */
            }
            processConversionResponse((ConversionResponse)o);
            FileUtils.write(is, null);
        } catch (Exception ex) {
            VKCLogManager.errorLog(this, "", "Exception occured while processing client request from " + getHostnameOfClient(), ex);
            VKCLogManager.errorLog(this, "", "Last read object was: " + ((o != null)?o:"null"), ex);
        } finally {
            if (client != null) {
            	SocketUtils.close(client);
            }
            server.decJobsCount();
        }
    }

	/**
	 * Saves the conversion results.
	 * <p>
	 * The document is retrieved from the database.
	 * 
	 * @throws DBException
	 * @throws DataStoreException
	 */
	private void processConversionResponse(ConversionResponse response) throws DataStoreException, DBException {
		VKCDocument document = VKCDocumentSerializer.retrieveDocument(response.getDocumentId());
		if (document == null) {
			VKCLogManager.errorLog(this, "Process response", "Document not found for DOCUMENTID = " + response.getDocumentId());
			return;
		}

		/* did conversion fail? */
		if (response.getStatus().equals("FAILED")) {
			VKCLogManager.errorLog(this, "Process response", "Conversion failed for " + document.getName() + " ("
					+ document.getDocumentId() + ")");
			VKCDocumentSerializer.saveDocument(document, true, response.isSendmail());
			return;
		}

		/* copy all formats to the Archive */
		Collection addDocFormats = response.getAdditionalDocFormats();
		if (addDocFormats != null) {
			Iterator it = addDocFormats.iterator();
			while (it.hasNext()) {
				VKCAdditionalDocumentFormat f = (VKCAdditionalDocumentFormat)it.next();
				VKCInputStream is = new VKCInputStream(this.is, f.getDocSize().longValue());
				String archiveId = WebShare.archive.store(is);
				f.setArchiveId(archiveId);
			}
		}

		/* save the conversions */
		document.setAdditionalDocumentFormats(response.getAdditionalDocFormats());
		/* save the document */
		if (document.getCategoryId() != null) {
			VKCDocumentSerializer.saveDocument(document, true, response.isSendmail());
		}

		/* save new formats */
		VKCDocumentFormatSerializer.saveAdditionalDocumentFormats(document.getDocumentId(), response.getAdditionalDocFormats());

		/* delete from converter list */
		ConversionStatus cs = new ConversionStatus();
		cs.setId(response.getDocumentId());					
		cs.deletePersistent();

		VKCLogManager.debug(this, "Conversions for " + document.getName() + " (" + document.getDocumentId()
				+ ") successfully saved!");
	}
    
	/**
	 * Retrieves the document from the database and sends the conversion request
	 * and the document streams to the client.
	 * @throws DBException
	 * @throws DataStoreException
	 * @throws IOException
	 */
	private void processConversionRequest(Integer documentId) throws DataStoreException, DBException, IOException {
		VKCDocument document = VKCDocumentSerializer.retrieveDocument(documentId);
		ConversionRequest streamRequest = ConverterProxy.createConversionRequest(document);
		os.writeObject(streamRequest);
		if (streamRequest instanceof StreamConversionRequest) {
			VKCInputStream is = ((StreamConversionRequest)streamRequest).getInputStream();
			FileUtils.write(is, os);
			is.close();
		}
		os.flush();
		client.shutdownOutput();
		VKCLogManager.debug(this, "Streams of document \"" + document.getName() + "\" (" + documentId + ") sent!");
	}
	
	/**
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
    	this.is = null;
    	this.os = null;
    	super.finalize();
    }
    
}
