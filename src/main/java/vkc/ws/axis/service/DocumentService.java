/*
 * Axis service that returns document data as XML strings. Each operation takes the user that
 * AuthenticationHandler stored in the message context, loads the document by id, loads its
 * category, checks read permission against the category's ACL, and only then fills an ok response
 * built by XmlResponseFactory. Expected failures (no user, null id, missing document or category,
 * no permission) come back as error documents in the normal return value. Any exception is turned
 * into an AxisFault.
 */
package vkc.ws.axis.service;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.w3c.dom.Document;

import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.security.PermissionManager;
import vkc.ws.axis.response.XmlResponseFactory;
import vkc.xml.XmlCategoryUtils;
import vkc.xml.XmlDocumentUtils;
import vkc.xml.XmlUtils;

public class DocumentService
{
	public DocumentService()
	{
		super();
	}
	
	public String getDocumentMeta(Integer documentId) throws AxisFault
	{
		try
		{
			MessageContext messageContext = MessageContext.getCurrentContext();
			
			// The property is absent when no handler placed a user there for this call; that case
			// is answered with an error response rather than a fault.
			VKCUser user = (VKCUser)messageContext.getProperty("authenticatedUser");
			if (user == null) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("Unauthorized access not allowed"));
			
			if (documentId == null ) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("No document id specified"));
			
			VKCDocument vkcDoc = VKCDocumentSerializer.retrieveDocument(documentId);
			// A lookup that finds nothing yields an error naming the id; for example, documentId
			// 42 gives the content "Document not found: docId=42".
			if (vkcDoc == null) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("Document not found: docId=" + documentId));
			
			VKCCategory category = vkcDoc.getCategory();
			// The category must be loaded before the permission check because read access is
			// decided by the category's ACL, not by the document itself.
			if (category == null) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("Document category could not be loaded: docId=" + documentId + ", catId=" + vkcDoc.getCategoryId()));
			
			// 'r' asks for read permission; a user without it gets an error naming both the
			// document and category ids.
			if (PermissionManager.hasPermission(category.getAcl(), user, 'r') == false) return  XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("No read permission for document category: docId=" + documentId + ", catId=" + vkcDoc.getCategoryId()));
			
			// Reached only after every guard passes, so the state is "ok" and the next call fills
			// the content element.
			Document responseDoc = XmlResponseFactory.createResponseDocument();
			
			XmlDocumentUtils.addDocumentMetaData(responseDoc, vkcDoc);
			
			return XmlUtils.convertToString(responseDoc);
		}
		catch (Exception ex)
		{
			// Exceptions from retrieval, permission checks or XML building become a SOAP fault
			// carrying the extra detail "Internal server error".
			AxisFault fault = AxisFault.makeFault(ex);
			fault.addFaultDetailString("Internal server error");
			
			throw fault;
		}
	}
	
	/**
	 * Same guard sequence as getDocumentMeta; only the data appended to the ok response differs,
	 * here the document's version data.
	 */
	public String getDocumentVersionInfo(Integer documentId) throws AxisFault
	{
		try
		{
			MessageContext messageContext = MessageContext.getCurrentContext();
			
			VKCUser user = (VKCUser)messageContext.getProperty("authenticatedUser");
			if (user == null) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("Unauthorized access not allowed"));
			
			if (documentId == null ) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("No document id specified"));
			
			VKCDocument vkcDoc = VKCDocumentSerializer.retrieveDocument(documentId);
			if (vkcDoc == null) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("Document not found: docId=" + documentId));
			
			VKCCategory category = vkcDoc.getCategory();
			if (category == null) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("Document category could not be loaded: docId=" + documentId + ", catId=" + vkcDoc.getCategoryId()));
			
			if (PermissionManager.hasPermission(category.getAcl(), user, 'r') == false) return  XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("No read permission for document category: docId=" + documentId + ", catId=" + vkcDoc.getCategoryId()));
			
			Document responseDoc = XmlResponseFactory.createResponseDocument();
			
			XmlDocumentUtils.addDocumentVersionData(responseDoc, vkcDoc);
			
			return XmlUtils.convertToString(responseDoc);
		}
		catch (Exception ex)
		{
			AxisFault fault = AxisFault.makeFault(ex);
			fault.addFaultDetailString("Internal server error");
			
			throw fault;
		}
	}
	
	/**
	 * Takes a document id, not a category id: access is checked through the document's category
	 * exactly as in the other operations.
	 */
	public String getDocumentCategoryMeta(Integer documentId) throws AxisFault
	{
		try
		{
			MessageContext messageContext = MessageContext.getCurrentContext();
			
			VKCUser user = (VKCUser)messageContext.getProperty("authenticatedUser");
			if (user == null) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("Unauthorized access not allowed"));
			
			if (documentId == null ) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("No document id specified"));
			
			VKCDocument vkcDoc = VKCDocumentSerializer.retrieveDocument(documentId);
			if (vkcDoc == null) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("Document not found: docId=" + documentId));
			
			VKCCategory category = vkcDoc.getCategory();
			if (category == null) return XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("Document category could not be loaded: docId=" + documentId + ", catId=" + vkcDoc.getCategoryId()));
			
			if (PermissionManager.hasPermission(category.getAcl(), user, 'r') == false) return  XmlUtils.convertToString(XmlResponseFactory.createErrorResponseDocument("No read permission for document category: docId=" + documentId + ", catId=" + vkcDoc.getCategoryId()));
			
			Document responseDoc = XmlResponseFactory.createResponseDocument();
			
			// Appends metadata of the loaded category rather than of the document.
			XmlCategoryUtils.addCategoryMetaData(responseDoc, category);

			return XmlUtils.convertToString(responseDoc);
		}
		catch (Exception ex)
		{
			AxisFault fault = AxisFault.makeFault(ex);
			fault.addFaultDetailString("Internal server error");
			
			throw fault;
		}
	}
}
