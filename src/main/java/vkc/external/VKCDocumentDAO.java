package vkc.external;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpSession;
import javax.swing.text.BadLocationException;

import vkc.db.common.ConversionStatus;
import vkc.db.entities.VKCDocument;
import vkc.db.entities.VKCDocumentType;
import vkc.db.entities.VKCDynaAttribute;
import vkc.db.entities.VKCSearchQuery;
import vkc.db.entities.VKCUser;
import vkc.db.serializer.VKCAclSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.exception.DBException;
import vkc.search.Search;
import vkc.search.SearchResultEntry;
import vkc.security.PermissionManager;
import vkc.server.archive.DataStoreException;
import vkc.util.CategoryUtils;
import vkc.util.VKCStringUtils;
import vkc.view.WebShare;

public class VKCDocumentDAO {

	private VKCDocument internalDocument;
	
	VKCDocumentDAO() {
		internalDocument = new VKCDocument();
		internalDocument.setName("");
		internalDocument.setTitle("");
		internalDocument.setDescription("");
		internalDocument.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension("?"));
		internalDocument.setDocTypeId(internalDocument.getDocumentType().getDocTypeId());
		internalDocument.setCategoryId(new Integer(1));
	}
	

	public VKCDocumentDAO(String name, String title, String description, String extension, Integer categoryId) {
		internalDocument = new VKCDocument();

		if (name != null) {
			internalDocument.setName(VKCStringUtils.filterUnicodeChars(name));
		} else {
			internalDocument.setName("");
		}
		
		if (title != null) {
			internalDocument.setTitle(VKCStringUtils.filterUnicodeChars(title));
		} else {
			internalDocument.setTitle("");
		}
		
		if (description != null) {
			// - alles filtern
			// - Xml-Entities dekodieren
			// - Umlaute wieder zu Named Entities machen
			
			description = VKCStringUtils.filterUnicodeChars(description);
			description = VKCStringUtils.decodeXmlEntities(description);
			description = VKCStringUtils.encodeNamedXmlEntities(description);
			internalDocument.setDescription(description);
		} else {
			internalDocument.setDescription("");
		}
		
		if(extension != null) { 
			VKCDocumentType documentType = VKCDocumentTypeSerializer.getDocumentTypeByExtension(extension);
			
			if (documentType!= null) {
				internalDocument.setDocumentType(documentType);
				internalDocument.setDocTypeId(documentType.getDocTypeId());
			} else {
				internalDocument.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension("?"));
				internalDocument.setDocTypeId(internalDocument.getDocumentType().getDocTypeId());
			}
		} else {			
				internalDocument.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension("?"));
				internalDocument.setDocTypeId(internalDocument.getDocumentType().getDocTypeId());				
		}

		if (categoryId != null && categoryId.intValue() > 0) {
			internalDocument.setCategoryId(categoryId);
		} else {
			internalDocument.setCategoryId(new Integer(1));
		}
	}	
	
	private VKCDocumentDAO(VKCDocument doc) {
		internalDocument = doc;
	}
	
	/**
	 * Erzeugt ein Objekt mit den Attributen eines Dokuments, welches bereits im 
	 * VKC vorhanden ist.
	 * 
	 * @param documentId Die ID des VKC-Dokuments
	 * @param session Die Session des Users, unter dessen Rechten dieses Dokument angezeigt werden soll
	 * 
	 * @return Ein Dokumentenobjekt, wenn keine Probleme auftreten sind oder null 
	 * 		   sonst
	 * 
	 * @throws VKCExternalException 0: Das Dokument existiert nicht
				2: Keine Leserechte
	 */
	public static VKCDocumentDAO retrieveVKCDocumentDAO(Integer documentId, HttpSession session) throws VKCExternalException {
		return (VKCDocumentDAO.retrieveVKCDocumentDAO(documentId, ((VKCUser)session.getAttribute("bean.user"))));
	}
	
	/**
	 * Erzeugt ein Objekt mit den Attributen eines Dokuments, welches bereits im 
	 * VKC vorhanden ist.
	 * 
	 * @param documentId Die ID des VKC-Dokuments
	 * @param user Der Authorisierte User, unter dessen Rechten dieses Dokument angezeigt werden soll
	 * 
	 * @return Ein Dokumentenobjekt, wenn keine Probleme auftreten sind oder null 
	 * 		   sonst
	 * 
	 * @throws VKCExternalException 0: Das Dokument existiert nicht
				2: Keine Leserechte
	 */
	public static VKCDocumentDAO retrieveVKCDocumentDAO(Integer documentId, VKCUserDAO user) throws VKCExternalException { 
		if (user.isAuthorized()) {
			return(VKCDocumentDAO.retrieveVKCDocumentDAO(documentId, user.getIntUser()));
		} else {
			return(null);
		}
	}

    private static VKCDocumentDAO retrieveVKCDocumentDAO(Integer documentId, VKCUser user) throws VKCExternalException {
    	if (user == null) {
    		return null;
    	}

        VKCDocument doc = null;

        try {
			Integer categoryId = CategoryUtils.retrieveCategoryIdForDocument(documentId);
        	if (! PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(categoryId), user, 'r')) {
        		throw new VKCExternalException(2);
        	}
        	
            doc = VKCDocumentSerializer.retrieveDocument(documentId);

            if(doc == null) {
                throw new VKCExternalException(0);
            } else {
            	return(new VKCDocumentDAO(doc));
            }

        } catch (DBException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
	 * Versuche, das Dokument im VKC zu speichern.
	 *
	 * @throws VKCExternalException 3: Keine Schreibrechte
				4: Dokument ist nicht gespeichert
	 */
	public void save(HttpSession session) throws VKCExternalException { 
		save(((VKCUser)session.getAttribute("bean.user")));
	}

    /**
	 * Versuche, das Dokument im VKC zu speichern.
	 *
	 * @throws VKCExternalException 3: Keine Schreibrechte
				4: Dokument ist nicht gespeichert
	 */
	public void save(VKCUserDAO user) throws VKCExternalException { 
		if (user.isAuthorized()) {
			save(user.getIntUser());
		}
	}		    

	/**
	 * Versuche, das Dokument im VKC zu speichern.
	 *
	 * @throws VKCExternalException 3: Keine Schreibrechte
				4: Dokument ist nicht gespeichert
	 */
	private void save(VKCUser user) throws VKCExternalException {
		if (internalDocument.getDocumentId() != null) {

			try {
				if (! PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(internalDocument.getCategoryId()), user, 'w')) {
	        		throw new VKCExternalException(3);
				}
				
				VKCDocument document  = VKCDocumentSerializer.retrieveDocument(internalDocument.getDocumentId());

		   		if(document!=null) {    
		   			internalDocument.setLastChanged(new Date(System.currentTimeMillis()));
		   			internalDocument.setLastChangerId(user.getUserId());
		   			VKCDocumentSerializer.saveDocument(internalDocument, true, false);    			
		   		} else {
		   			internalDocument.setPublished(new Date(System.currentTimeMillis()));
		   			internalDocument.setPublisherId(user.getUserId());
		   			internalDocument.setLastAccessed(null);
		   			internalDocument.setLastAccessorId(null);
		   			internalDocument.setLastChanged(null);
		   			internalDocument.setLastChangerId(null);
		   			VKCDocumentSerializer.saveDocument(internalDocument, true, true);
		   		}	    		

			} catch (DBException e) {
				e.printStackTrace();
				throw new VKCExternalException(4);
			}
			
		} else {
			throw new VKCExternalException(4);
		}
	}
	
	/**
	 * Nimm ein weiteres Dokument als Version des aktuellen Dokuments in den VKC auf.
	 * 
	 * @param document Das "neue" Dokument
	 * 
	 * @throws VKCExternalException 
	 */	
	public void addNewDocumentVersion(VKCDocumentDAO document, HttpSession session) throws VKCExternalException { 
		if (document.getDocTypeId().intValue() == 12 || document.getDocTypeId().intValue() == 11) {
			addNewDocumentVersion(document, null, ((VKCUser)session.getAttribute("bean.user")));
		} else {
			throw new VKCExternalException(6);
		}
	}
	
	/**
	 * Nimm ein weiteres Dokument als Version des aktuellen Dokuments in den VKC auf.
	 * 
	 * @param document Das "neue" Dokument
	 * 
	 * @throws VKCExternalException 
	 */	
	public void addNewDocumentVersion(VKCDocumentDAO document, VKCUserDAO user) throws VKCExternalException {
		if (user.isAuthorized()) {
			if (document.getDocTypeId().intValue() == 12 || document.getDocTypeId().intValue() == 11) {
				addNewDocumentVersion(document, null, user.getIntUser());
			} else {
				throw new VKCExternalException(6);
			}
		}
	}

	/**
	 * Nimm ein weiteres Dokument als Version des aktuellen Dokuments in den VKC auf.
	 * 
	 * @param document Das "neue" Dokument
	 * @param docStream der Datenstrom der Version
	 * 
	 * @throws VKCExternalException 
	 */	
	public void addNewDocumentVersion(VKCDocumentDAO document, InputStream docStream,  HttpSession session) throws VKCExternalException {
		if (docStream != null) {
			addNewDocumentVersion(document, docStream, ((VKCUser)session.getAttribute("bean.user")));
		} else {
			throw new VKCExternalException(6);
		}
	}

	/**
	 * Nimm ein weiteres Dokument als Version des aktuellen Dokuments in den VKC auf.
	 * 
	 * @param document Das "neue" Dokument
	 * @param docStream der Datenstrom der Version
	 * 
	 * @throws VKCExternalException 
	 */	
	public void addNewDocumentVersion(VKCDocumentDAO document, InputStream docStream, VKCUserDAO user) throws VKCExternalException { 
		if (user.isAuthorized()) {
			if (docStream != null) {
				addNewDocumentVersion(document, docStream, user.getIntUser());
			} else {
				throw new VKCExternalException(6);
			}
		}
	}
	
	/**
	 * Nimm ein weiteres Dokument als Version des aktuellen Dokuments in den VKC auf.
	 * 
	 * @param document Das "neue" Dokument
	 * @param docStream der Datenstrom der Version
	 * 
	 * @throws VKCExternalException 
	 */	
	private void addNewDocumentVersion(VKCDocumentDAO document, InputStream docStream, VKCUser user) throws VKCExternalException {
		
		if (document == null) { 
			return;
		}
		
		if (internalDocument.getDocumentId() != null) {

			try {
				if (! PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(internalDocument.getCategoryId()), user, 'w')) {
	        		throw new VKCExternalException(3);
				}

			    VKCDocument doc;
			    String archiveId = null;
			    
			    /** Erzeuge das zu speichernde Dokument */
			    doc = document.getInternalDocument();
			    
			    if (docStream != null) {
			    	doc.setDocSize(new Long(docStream.available()));
			    	archiveId = WebShare.archive.store(docStream);
			    } else {
			    	doc.setDocSize(new Long(0));
			    }
		    	
				doc.setPublished(new Date(System.currentTimeMillis()));
				
				doc.setPublisherId(user.getUserId());
				
				doc.setLastAccessed(null);
				doc.setLastAccessorId(null);
				doc.setLastChanged(null);
				doc.setLastChangerId(null);
				doc.setArchiveId(archiveId);
				doc.setPreDocId(internalDocument.getDocumentId());
				doc.setVersionNo(new Integer(internalDocument.getVersionNo().intValue() + 1));
				doc.setCategoryId(internalDocument.getCategoryId());

			    try {
					VKCDocumentType docType = doc.getDocumentType();
					
					if (docType.isConvertible()) {
						VKCDocumentSerializer.saveDocument(doc, false, true);

						ConversionStatus cs = new ConversionStatus();
						cs.setDocumentId(doc.getDocumentId());
						cs.setSendmail(false);
						cs.makePersistent();
					} else {
						VKCDocumentSerializer.saveDocument(doc, true, true);	
					}
					
					// den Index erledigen
					Search.removeDocument(internalDocument.getDocumentId(), true);
					VKCDocumentSerializer.deleteCategoryDocument(internalDocument.getDocumentId());
					
					internalDocument.setCategoryId(null);
			    } catch (DBException dbException) {
			    	if (dbException.getMessage().equals("Quota exceeded!")) {
			    		if (archiveId != null) {
			    			WebShare.archive.delete(archiveId);
			    		}
			    	} else {
			    		throw new VKCExternalException(7);
			    	}
			    }
			    
			} catch (VKCExternalException e) {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
									
		} else {
			throw new VKCExternalException(4);
		}
	}
    
	/**
	 * Sucht Dokumente im VKC.
	 * 
	 * @param query Sucheworte oder Phrasen (vgl. VKCSearchQuery)
	 * @param from Minimales Veränderungsdaatum
	 * @param until Maximales Veränderungsdatum
	 * @param documentType Das Dokumentformat
	 * @param session Session des Nutzers, der die Anfrage stellt
	 * @param categoryId Kategorie, in der die Suche ausgeführt werden soll
	 * 
	 * @return Liste von VKCDocumentDAOs
	 * 
	 */
	public static List search(String query, Date from, Date until, String documentType, HttpSession session, Integer categoryId) {
        if (session != null){
        	return(VKCDocumentDAO.search(query, from, until, documentType, ((VKCUser)session.getAttribute("bean.user")), categoryId)); 
        } else {
        	return null;
        }
    }
	
	/**
	 * Sucht Dokumente im VKC.
	 * 
	 * @param query Sucheworte oder Phrasen (vgl. VKCSearchQuery)
	 * @param from Minimales Veränderungsdaatum
	 * @param until Maximales Veränderungsdatum
	 * @param documentType Das Dokumentformat
	 * @param user Nutzer, der die Anfrage stellt
	 * @param categoryId Kategorie, in der die Suche ausgeführt werden soll
	 * 
	 * @return Liste von VKCDocumentDAOs
	 * 
	 */
	public static List search(String query, Date from, Date until, String documentType, VKCUserDAO user, Integer categoryId) {
        if (user.isAuthorized()){
            return(VKCDocumentDAO.search(query, from, until, documentType, user.getIntUser(), categoryId));
        } else {
            return null;
        }
    }

	/**
	 * Sucht Dokumente im VKC anhand dynamischer Attribute.
	 * 
	 * @param dynaNames Namen der dynamischen Attribute
	 * @param dynaValues Gesuchte Werte der dynamischen Attribute
	 * @param categoryId Kategorie, in der die Suche ausgeführt werden soll
	 * @param session Session des Nutzers, der die Anfrage stellt
	 * 
	 * @return Liste von VKCDocumentDAOs
	 * 
	 */
	
	public static List search(String[] dynaNames, String[] dynaValues, Integer categoryId, HttpSession session) {
		Set resultSet = new HashSet();
		String value = "";
        VKCUser user = (VKCUser)session.getAttribute("bean.user");   
		
		 for ( int k=0; k<dynaNames.length; k++ ) {
			 value += dynaValues[k] + " ";
         } 
		 VKCSearchQuery query = new VKCSearchQuery();
		 query.setSelectedCategoryId(categoryId.toString());
		 query.setSearchForDynaAttributeValues(value);
		 for (int i = 0; i < dynaNames.length; i++) {
			query.setSearchForDynaAttributeNames(dynaNames[i]);			
			List partialResult = VKCDocumentDAO.search(query.getSearchQuery(), null, null, "*", user, categoryId);
			resultSet.addAll(partialResult);	
		 }
		 
		 return new ArrayList(resultSet);
    }
	
	public static List search(String[] dynaNames, String[] dynaValues, Integer categoryId, VKCUserDAO user) {
		Set resultSet = new HashSet();
		String value = "";
		
		 for ( int k=0; k<dynaNames.length; k++ ) {
			 value += dynaValues[k] + " ";
         } 
		 
		 VKCSearchQuery query = new VKCSearchQuery();
		 query.setSelectedCategoryId(categoryId.toString());
		 query.setSearchForDynaAttributeValues(value);
		 
		 for (int i = 0; i < dynaNames.length; i++) {
			query.setSearchForDynaAttributeNames(dynaNames[i]);			
			List partialResult = VKCDocumentDAO.search(query.getSearchQuery(), null, null, "*", user.getIntUser(), categoryId);
			resultSet.addAll(partialResult);	
		 }
		 
		 return new ArrayList(resultSet);
    }
	
	
    
	private static List search(String query, Date from, Date until, String documentType, VKCUser user, Integer categoryId) {
		List results =  Search.search(query, from, until, documentType, user, categoryId);
		List documents = new ArrayList();
		try {
	      Iterator iter = results.iterator();
	      SearchResultEntry element;
	      VKCDocumentDAO document;
	      while (iter.hasNext()) 
	      {
	        element = (SearchResultEntry)iter.next();
	        document = new VKCDocumentDAO(element.toVKCDocument());
	        documents.add(document);
	      }
		} catch (DBException e) {
				e.printStackTrace();
		}
		return documents;
	}
	
    /**
     * Stichworte werden derzeit nicht geliefert.
     * 
     * @return immer null
     */
	public List getKeyWords() {
		return null;
	}
	
	
	/**
	 * Versuche das Dokument zu löschen oder in den Mülleimer zu legen 
	 * (hängt vom VKC config-file ab).
	 * 
	 * @throws VKCExternalException 8: Keine Löschrechte
	 */
	public void delete(HttpSession session) throws VKCExternalException {
		delete(((VKCUser)session.getAttribute("bean.user")));
	}

	/**
	 * Versuche das Dokument zu löschen oder in den Mülleimer zu legen 
	 * (hängt vom VKC config-file ab).
	 * 
	 * @throws VKCExternalException 8: Keine Löschrechte
	 */
	public void delete(VKCUserDAO user) throws VKCExternalException {
		if (user.isAuthorized()) {
			delete(user.getIntUser());
		}
	}

	private void delete(VKCUser user) throws VKCExternalException {
		try {
			if (! PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(internalDocument.getCategoryId()), user, 'd')) {
				throw new VKCExternalException(8);
			}
			
			VKCDocumentSerializer.deleteDocument(user, internalDocument.getDocumentId(), !WebShare.isTrashEnabled(), null);
		} catch (DBException e) {
            e.printStackTrace();
		}
	}
	
	public Integer getCategoryId() {
		return internalDocument.getCategoryId();
	}
	
	public String getDescription() {
		if (internalDocument != null) {
			String s = VKCStringUtils.filterUnicodeChars(internalDocument.getDescription());
			s = VKCStringUtils.htmlFormatedText(s);
			s = VKCStringUtils.decodeXmlEntities(s);
			s = VKCStringUtils.decodeNamedXmlEntitiesNotInSwing(s); 
			
			try {
				s = VKCStringUtils.removeHtmlTags(s);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}

			return s; 
		}
		
		return "";
	}
	
	public Integer getDocTypeId() {
		return internalDocument.getDocTypeId();
	}
	
	public Integer getDocumentId() {
		return internalDocument.getDocumentId();
	}
	
	public Integer getFirstVersionDocumentId() throws DBException { 
		return internalDocument.getFirstVersionDocumentId(); 
	}

	public String getName() {
		if (internalDocument != null) {
			return VKCStringUtils.decodeXmlEntities(VKCStringUtils.filterUnicodeChars(internalDocument.getName()));
		}
		
		return "";
	}
	
	public Integer getPredecessorVersionDocumentId() { 
		return internalDocument.getPredecessorVersionDocumentId();
	}
	
	public Integer getSuccessorVersionDocumentId() throws DBException {
		return internalDocument.getSuccessorVersionDocumentId();
	}
	
	public String getTitle() {
		if (internalDocument != null) {
			return VKCStringUtils.decodeXmlEntities(VKCStringUtils.filterUnicodeChars(internalDocument.getTitle()));
		}
		
		return "";
	}
	
	public Integer getTopVersionDocumentId() throws DBException {
		return internalDocument.getTopVersionDocumentId();
	}

	VKCDocument getInternalDocument() {
		return internalDocument;
	}

	public void addDynaAttribute(VKCDynaAttributeDAO dynaAttribute) {
		if (internalDocument.getDocumentId() != null) {
			VKCDynaAttribute attr = new VKCDynaAttribute();
			
			attr.setName(VKCStringUtils.filterUnicodeChars(dynaAttribute.getName()));
			attr.setValue(VKCStringUtils.filterUnicodeChars(dynaAttribute.getValue()));
			
			internalDocument.addDynaAttribute(attr);
		}
	}

	public VKCDynaAttributeDAO getDynaAttribute(String name) {
		Iterator iter = internalDocument.getDynaAttributes().iterator();
		VKCDynaAttribute da;
		
		while (iter.hasNext()) {
			da = (VKCDynaAttribute)iter.next();
			if (da.getName().equals(name)) {
				VKCDynaAttributeDAO attr = new VKCDynaAttributeDAO(da); 
				return attr;
			}
		}
		
		return null;
	}

	public Collection getDynaAttributes() {
		Collection attributes = internalDocument.getDynaAttributes();
		VKCDynaAttribute da;
		
		if (attributes != null) {
			ArrayList extAttributes = new ArrayList(attributes.size());
			Iterator iter = attributes.iterator();
			while (iter.hasNext()) {
				da = (VKCDynaAttribute)iter.next();
				extAttributes.add(new VKCDynaAttributeDAO(da));
			}
			
			return extAttributes;
		}

		return null;
	}

	public void deleteDynaAttribute(String name) {
		if (internalDocument.getDocumentId() != null) {
			
			VKCDynaAttribute attr = null;
			Iterator iter = internalDocument.getDynaAttributes().iterator();
			while (iter.hasNext()) {
				VKCDynaAttribute candidate = (VKCDynaAttribute) iter.next();
				if (candidate.getName().equals(VKCStringUtils.filterUnicodeChars(name))) {
					attr = candidate;
					break;
				}
			}
			if (attr != null) {
				internalDocument.getDynaAttributes().remove(attr);			
			}
		}
	}

	public void setDynaAttribute(String name, String newValue, HttpSession session) throws VKCExternalException {
		setDynaAttribute(name, newValue, ((VKCUser)session.getAttribute("bean.user")));
	}

	public void setDynaAttribute(String name, String newValue, VKCUserDAO user) throws VKCExternalException {
		if (user.isAuthorized()) {
			setDynaAttribute(name, newValue, user.getIntUser());
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VKCDocumentDAO)) {
			return false;
		}
		if (this.getDocumentId() == null) {
			return false;
		}
		return (this.getDocumentId().equals(((VKCDocumentDAO)o).getDocumentId()));
	}

	@Override
	public int hashCode() {
		return this.getDocumentId() == null ? 0 : this.getDocumentId().hashCode();
	}
	
	private void setDynaAttribute(String name, String newValue, VKCUser user) throws VKCExternalException {
		if (internalDocument.getDocumentId() != null) {
			try {
				if (! PermissionManager.hasPermission(VKCAclSerializer.getAclByCategoryId(internalDocument.getCategoryId()), user, 'w')) {
					throw new VKCExternalException(3);
				}
				
				VKCDynaAttribute attr = null;
				Iterator iter = internalDocument.getDynaAttributes().iterator();
				while (iter.hasNext()) {
					VKCDynaAttribute candidate = (VKCDynaAttribute) iter.next();
					if (candidate.getName().equals(VKCStringUtils.filterUnicodeChars(name))) {
						attr = candidate;
						break;
					}
				}
				if (attr != null) {
					internalDocument.getDynaAttributes().remove(attr);
					attr.setValue(VKCStringUtils.filterUnicodeChars(newValue));
					internalDocument.addDynaAttribute(attr);
					internalDocument.setLastChanged(new Date(System.currentTimeMillis()));
					internalDocument.setLastChangerId(user.getUserId());
					VKCDocumentSerializer.saveDocument(internalDocument, true, false);
				}			
			} catch (DBException e) {
				e.printStackTrace();
				throw new VKCExternalException(4);
			}
		}
		
	}

	public InputStream getDocumentStream() {
		try {
			return WebShare.archive.getInputStream(internalDocument.getArchiveId());
		} catch (DataStoreException e) {
			return null;
		}	
	}

	public String getDocumentMimeType() {
		return internalDocument.getDocumentType().getMimeType();
	}

	public String getAuthorName() {
		return internalDocument.getAuthorName();
	}

	public Date getCreationDate() {
		return internalDocument.getCreationDate();
	}

	public Long getDocSize() {
		return internalDocument.getDocSize();
	}

	public Date getExpires() {
		return internalDocument.getExpires();
	}

	public Integer getPublisherId() {
		return internalDocument.getPublisherId();
	}

	public String getVersionDescr() {
		return internalDocument.getVersionDescr();
	}

	public Integer getVersionHigh() {
		return internalDocument.getVersionHigh();
	}

	public Integer getVersionLow() {
		return internalDocument.getVersionLow();
	}

	public Integer getVersionNo() {
		return internalDocument.getVersionNo();
	}

	public void setCreationDate(Date creationDate) {
		internalDocument.setCreationDate(creationDate);
	}

	public void setDescription(String s) {
		internalDocument.setDescription(s);
	}

	public void setExpires(Date d) {
		internalDocument.setExpires(d);
	}

	public void setKeywords(String keys) {
		internalDocument.setKeywordsByString(keys);
		
	}

	public void setName(String s) {
		internalDocument.setName(s);
	}

	public void setTitle(String s) {
		internalDocument.setTitle(s);
	}

	public void setVersionDescr(String s) {
		internalDocument.setVersionDescr(s);
	}

	public void setVersionHigh(Integer i) {
		internalDocument.setVersionHigh(i);
	}

	public void setVersionLow(Integer i) {
		internalDocument.setVersionLow(i);
	}
}
