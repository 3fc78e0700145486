/*
 * Static helpers that build the DOM envelope used for web service replies: a response root with a
 * state child whose value attribute is "ok" or "error", followed by a content child. The error
 * variant fills content with the message text, while the ok variant leaves content empty for the
 * caller to append data to.
 */
package vkc.ws.axis.response;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import vkc.util.StringUtils;

public final class XmlResponseFactory
{
	/**
	 * Private constructor keeps the class from being instantiated; both builders are static.
	 */
	private XmlResponseFactory()
	{
		super();
	}

	public final static Document createErrorResponseDocument(String msg) 
		throws ParserConfigurationException
	{
		// A new factory and builder are made on each call; a parser setup failure surfaces as
		// ParserConfigurationException.
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = docFactory.newDocumentBuilder();
		Document responseDoc = documentBuilder.newDocument();
		
		Element responseElement = responseDoc.createElement("response");
		responseDoc.appendChild(responseElement);
		
		Element statusElement = responseDoc.createElement("state");
		statusElement.setAttribute("value", "error");
		responseElement.appendChild(statusElement);
		
		Element contentElement = responseDoc.createElement("content");
		responseElement.appendChild(contentElement);
		
		// For msg "Document not found: docId=7" the result is <response><state
		// value="error"/><content>Document not found: docId=7</content></response>.
		contentElement.appendChild(responseDoc.createTextNode(StringUtils.normalize(msg)));
		
		return responseDoc;
	}

	public final static Document createResponseDocument() 
		throws ParserConfigurationException
	{
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = docFactory.newDocumentBuilder();
		Document responseDoc = documentBuilder.newDocument();
		
		Element responseElement = responseDoc.createElement("response");
		responseDoc.appendChild(responseElement);
		
		Element statusElement = responseDoc.createElement("state");
		statusElement.setAttribute("value", "ok");
		responseElement.appendChild(statusElement);
		
		Element contentElement = responseDoc.createElement("content");
		responseElement.appendChild(contentElement);

		return responseDoc;
	}
}
