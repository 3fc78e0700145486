package vkc.converter.common;

import java.io.Serializable;

/**
 * 
 * Base class for conversion responses.
 * 
 *
 */
public class Response implements Serializable {
	/*
	 * Id of the document/directory that was requested for conversion.
	 * May be null (URL document requests).
	 */
	protected Integer documentId = null;
	
	/*
	 * May be one of the constants defined in the Status class.
	 */
	protected String status = Status.FAILED;
	
	public Integer getDocumentId() {
		return documentId;
	}
	public void setDocumentId(Integer value) {
		documentId = value;
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String value) {
		status = value;
	}
}
