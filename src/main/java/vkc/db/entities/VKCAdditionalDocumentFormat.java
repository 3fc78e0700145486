package vkc.db.entities;

import java.io.InputStream;
import java.io.Serializable;

import vkc.server.archive.DataStoreException;
import vkc.util.VKCInputStream;
import vkc.view.WebShare;

public class VKCAdditionalDocumentFormat implements Serializable {
	
	private Integer addDocFormatId = new Integer(-1);
	private Integer documentId;
	private Integer docTypeId;
	private Integer zipped;
	private Long docSize; 
	private String archiveId;
	private VKCDocumentType docType;
	private Integer internalDocFormat = new Integer(0);
	
	private transient InputStream inputStream = null;
	
	
	public VKCAdditionalDocumentFormat() {		
	}
	
	
	public VKCAdditionalDocumentFormat(VKCInputStream is, Integer docTypeId, Integer zipped) {		
		this(is, docTypeId, new Long(is.getLength()), zipped); 		
	}
	
	
	public VKCAdditionalDocumentFormat(InputStream is, Integer docTypeId, Long docSize, Integer zipped) {		
		this.inputStream = is;
		this.docTypeId = docTypeId;
		this.zipped = zipped;
		this.docSize = docSize;
		
		//hack
		if(this.docTypeId.intValue()==10) {
			internalDocFormat = new Integer(1);
		}
	}


	/**
	 * @param documentId The documentId to set.
	 */
	public void setDocumentId(Integer documentId) {
		this.documentId = documentId;
	}


	/**
	 * @return Returns the documentId.
	 */
	public Integer getDocumentId() {
		return documentId;
	}


	/**
	 * @param addDocFormatId The addDocFormatId to set.
	 */
	public void setAddDocFormatId(Integer addDocFormatId) {
		this.addDocFormatId = addDocFormatId;
	}


	/**
	 * @return Returns the addDocFormatId.
	 */
	public Integer getAddDocFormatId() {
		return addDocFormatId;
	}


	/**
	 * @param docTypeId The docTypeId to set.
	 */
	public void setDocTypeId(Integer docTypeId) {
		this.docTypeId = docTypeId;
	}


	/**
	 * @return Returns the docTypeId.
	 */
	public Integer getDocTypeId() {
		return docTypeId;
	}


	/**
	 * @param docType The docType to set.
	 */
	public void setDocType(VKCDocumentType docType) {
		this.docType = docType;
		this.docTypeId = docType.getDocTypeId();
	}


	/**
	 * @return Returns the docType.
	 */
	public VKCDocumentType getDocType() {
		return docType;
	}


	/**
	 * @param zipped The zipped flag to set.
	 */
	public void setZipped(Integer zipped) {
		this.zipped = zipped;
	}


	/**
	 * @return Returns the zipped flag.
	 */
	public Integer getZipped() {
		return zipped;
	}
	
	
	public void setDocSize(Long docSize) {
		this.docSize = docSize;
	}
	
	
	public Long getDocSize() {
		return docSize;
	}


	public String getArchiveId() {
		return archiveId;
	}


	public void setArchiveId(String archiveId) {
		this.archiveId = archiveId;
	}


	/**
	 * @return Returns the internalDocFormat.
	 */
	public Integer getInternalDocFormat() {
		return internalDocFormat;
	}


	/**
	 * @param internalDocFormat The internalDocFormat to set.
	 */
	public void setInternalDocFormat(Integer internalDocFormat) {
		this.internalDocFormat = internalDocFormat;
	}


	/**
	 * @return Returns the inputStream.
	 */
	public InputStream getInputStream() throws DataStoreException {
		if(inputStream==null) {
			inputStream = WebShare.archive.getInputStream(archiveId);
		}
		return inputStream;
	}


	public void setInputStream(InputStream stream) {
		this.inputStream = stream;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {		
		StringBuilder buf = new StringBuilder();
		buf.append("Additional document format: ");		
		buf.append("docFormatId = ").append(addDocFormatId).append(", ");		
		buf.append("archiveId = ").append(archiveId).append(", ");		
		buf.append("internal = ").append(internalDocFormat).append(", ");
		buf.append("docSize = ").append(docSize).append(", ");
		buf.append("docTypeId = ").append(docTypeId);
		return buf.toString();
	}
	
}
