package vkc.converter.common;

import java.util.Collection;

import vkc.util.VKCInputStream;

public class StreamConversionRequest extends ConversionRequest {
	private transient VKCInputStream is;
	private boolean zipped = false;
	private String rootFilename = null;
	private long size = 0;
	private int docType;
	
	public StreamConversionRequest(VKCInputStream is, int docType) {
		this.docType = docType;
		this.is = is;
		size = is.getLength();
	}
	
	public StreamConversionRequest(VKCInputStream is, int docType, Collection conversions) {
		super(conversions);
		this.docType = docType;
		this.is = is;
		size = is.getLength();
	}

	public VKCInputStream getInputStream() {
		return is;
	}

	public String getRootFilename() {
		return rootFilename;
	}

	public boolean isZipped() {
		return zipped;
	}
	
	public void setRootFilename(String value) {
		rootFilename = value; 
	}
	
	public void setZipped(boolean zipped) {
		this.zipped = zipped;
	}
	
	public long getSize() {
		return size;
	}
	
	public String toString() {
		return
			"Streamconversion: docTypeId="+getDocTypeId()
				+", size="+getSize();
	}
	
	/**
	 * Returns the document type id.
	 * For stream conversions, this is already set.
	 * For url conversions, the document type id is resolved
	 * when this info is needed.
	 * @return int
	 */
	public int getDocTypeId() {
		return docType;
	}
}
