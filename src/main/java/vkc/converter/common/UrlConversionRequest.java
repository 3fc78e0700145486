package vkc.converter.common;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import vkc.converter.DocConverter;

public class UrlConversionRequest extends ConversionRequest {
	private String link;

	public UrlConversionRequest(String link) {
		this.link = link;
	}

	public UrlConversionRequest(String link, Collection conversions) {
		super(conversions);
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public String toString() {
		return "URLconversion: link="+link;
	}

	/**
	 * Returns the document type id.
	 * For stream conversions, this is already set.
	 * For url conversions, the document type id is resolved
	 * when this info is needed.
	 * @return int
	 */
	public int getDocTypeId() {
		try {
			return DocConverter.calculateDocTypeID(new URL(link));
		} catch( MalformedURLException problem ) {
			return 0;
		}
	}
}
