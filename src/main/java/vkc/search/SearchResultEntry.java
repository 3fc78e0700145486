package vkc.search;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.struts.util.LabelValueBean;

import vkc.db.entities.VKCAddAttribute;
import vkc.db.entities.VKCDocument;
import vkc.db.serializer.VKCAddAttributeSerializer;
import vkc.db.serializer.VKCDocumentClassSerializer;
import vkc.db.serializer.VKCDocumentFormatSerializer;
import vkc.db.serializer.VKCDocumentSerializer;
import vkc.db.serializer.VKCDocumentStatusSerializer;
import vkc.db.serializer.VKCDocumentTypeSerializer;
import vkc.db.serializer.VKCDynaAttributeSerializer;
import vkc.db.serializer.VKCUserSerializer;
import vkc.exception.DBException;
import vkc.util.StringUtils;
import vkc.util.VKCStringUtils;

/**
 * Eine Instanz dieser Klasse enthält die Informationen eines gefundenen Dokumentes.
 */

public final class SearchResultEntry implements Serializable {

   /** identifier des gefundenen Dokumentes. */
   private String documentId;

   /** Typ des gefundenen Dokumentes. */
   private String docTypeName;

   /** Name (andere Bezeichnung: filename) des Dokumentes. */
   private String name;

   /** Zeitpunkt der Veröffentlichung des Dokumentes. */
   private java.util.Date published;

   /** Zeitpunkt Gültigkeitsende für das Dokument. */
   private java.util.Date expires;
   
   /** Zeitpunkt der Erzeugung des Dokument-Entity. */
   private java.util.Date creationDate;

   /** Schlagwörter mit denen das Dokument verschlagwortet ist. */
   private String keywords;

   /** Titel des Dokumentes. */
   private String title;

   /** Beschreibung des Dokumentes. */
   private String description;

   /** identifier des Herausgebers des Dokumentes. */
   private String publisherId;
   
   /** name des Autors des Dokumentes. */
   private String authorName;
   
   /** name des Herausgebers des Dokumentes. */
   private String publisherName = null;

   /** Relevanzwert des gefundenen Dokumentes (wird in der Suche angegeben). */
   private float score;

   /** Klasse des Dokumentes. */
   private String docClassId;

   /** Status des Dokumentes. */
   private String docStatusId;

   /** Dokumentgröße. */
   private String docSize;
   
   /** Zusätzliche Suchkategorieattribute des Dokumentes. */
   private List addDocAttribute;
   
   /** Identifier für dynamische Attribute des Dokumentes. */
   private String dynaAttrsId;

   /** Major-Version des gefundenen Dokumentes. */
   private String versionHigh;

   /** Minor-Version des gefundenen Dokumentes. */
   private String versionLow;

   /** Subversion des gefundenen Dokumentes. */
   private String versionNo;

   /** Versionsbemerkung des gefundenen Dokumentes. */
   private String versionDescr;
   
   /** Kategorie-Identifier des Dokumentes. */
   private String categoryId;

   /**
    * Erzeugt ein SearchResultEntry mit den uebergebenen Werten
    *
    * @param documentId identifier des Dokuments
    * @param docTypeName Typ des Dokuments
    * @param name Der Name
    * @param published Zeitpunkt der Vreroeffentlichung
    * @param expires der Zeitpunkt bis zu dem das Dokument
    *                gültig ist
    * @param creationDate Zeitpunkt der Erzeugung des Document-Entity
    * @param keywords Schlagwörter, mit denen das Dokument markiert ist.
    * @param title Titel des Dokuments.
    * @param description Beschreibung des Dokumentes.
    * @param publisherId identifier des Dokumenten-Herausgebers.
    * @param authorName Autor des Dokumentes.
    * @param score Relevanzwert der Suche.
    * @param docClassId DocClass des Dokumentes.
    * @param docStatusId Status des Dokumentes.
    * @param docSize Dokumentgroesse.
    * @param versionHigh identifier Major-Version
    * @param versionLow identifier Minor-Version
    * @param versionNo Sub-Version
    * @param versionDescr Versionsbemerkungen
    * @param categoryId Kategorie des Dokuments
    */
   public SearchResultEntry( String documentId,
                             String docTypeName,
                             String name,
                             java.util.Date published,
                             java.util.Date expires,
                             java.util.Date creationDate,
                             String keywords,
                             String title,
                             String description,
                             String publisherId,
                             String authorName,
                             float score,
                             String docClassId,
                             String docStatusId,
                             String docSize,
                             String versionHigh,
                             String versionLow,
                             String versionNo,
                             String versionDescr,
                             String categoryId,
                             List addDocAttribute,
                             String dynaAttrsId
                            ){
      this.documentId = documentId;
      this.docTypeName = docTypeName;
      this.name = name;
      this.published = published;
      this.expires = expires;
      this.creationDate = creationDate;
      this.keywords = keywords;
      this.title = title;
      this.description = description;
      this.publisherId = publisherId;
      this.authorName = authorName;
      this.score = score;
      this.setDocClassId (docClassId);
      this.setDocStatusId (docStatusId);
      this.docSize = docSize;
      this.versionHigh = versionHigh;
      this.versionLow = versionLow;
      this.versionNo = versionNo;
      this.versionDescr = versionDescr;
      this.categoryId = categoryId;
      this.addDocAttribute = addDocAttribute;
      this.dynaAttrsId = dynaAttrsId;
   }

   /**
    * Erzeugt eine Instanz der Klasse SearchResultEntry
    *
    * @param document Das Lucene Document.
    */
   public static SearchResultEntry toSearchResultEntry(final Document document, final float score) throws ParseException, DBException{
            
      String str = null;
      
      java.util.Date expires = null;
      java.util.Date creationDate = null;
      String dynaAttrsId = null;
      
      str = document.get("expires");
      expires = (str!=null && str.length()>0)?DateTools.stringToDate( (document.get("expires"))):null;
            
      str = document.get("creationDate");
      creationDate = (str!=null && str.length()>0)?DateTools.stringToDate( (document.get("creationDate"))):null;
      
      str = document.get("dynaAttrsId");
      dynaAttrsId = (str!=null && str.length()>0)?str:null;
      
      List addDocAttr = new ArrayList();      
      List addDocAttributes = VKCAddAttributeSerializer.getAllAddDocAttributes ();
      for (Iterator it = addDocAttributes.iterator (); it.hasNext(); ) {
        VKCAddAttribute attr = (VKCAddAttribute)it.next ();                 
        String fieldName = attr.getName ();
        String fieldValue = document.get ("adddocattrId_"+attr.getAttrId ());
        LabelValueBean l = new LabelValueBean (fieldName,fieldValue);                
        addDocAttr.add (l);        
      }
             
      return new SearchResultEntry( document.get("documentId"),
                                    document.get("docTypeName"),
                                    document.get("name"),
                                    DateTools.stringToDate( (document.get("published"))),
                                    expires,
                                    creationDate,
                                    document.get("keywords"),
                                    document.get("title"),
                                    document.get("description"),
                                    document.get("publisherId"),
                                    document.get("authorname"),
                                    score,
                                    document.get("docClassId"),
                                    document.get("docStatusId"),
                                    document.get("docSize"),
                                    document.get("versionHigh"),
                                    document.get("versionLow"),
                                    document.get("versionNo"),
                                    document.get("versionDescr"),
                                    document.get("categoryId"),
                                    addDocAttr,
                                    dynaAttrsId
                                  );
   }


   /**
    * Setzt die DocumentId
    *
    * @param s die DocumentId des Suchergebnisses
    */
   public void setDocumentId (final String s){
      documentId = s;
   }


   public String getDocumentId (){
      return documentId;
   }


   /**
    * Setzt den doctypename
    *
    * @param s Der doctypename des Suchergebnisses.
    */
   public void setDocTypeName (final String s){
      docTypeName = s;
   }


   public String getDocTypeName (){
      return docTypeName;
   }


   /**
    * Setzt den Name (filename) des Ergebnisses
    *
    * @param s Der Name des Ergebnisses.
    */
   public void setName (final String s){
      name = s;
   }


   public String getName (){
      return name;
   }


   /**
    * Setzt den Zeitpunkt der Veröffentlichung des Dokumentes
    *
    * @param d Das Datum
    */
   public void setPublished (final java.util.Date d){
      published = d;
   }


   public java.util.Date getPublished (){
      return published;
   }


   /**
    * Setzt den Zeitpunkt bis zu dem das Dokument
    * gültig ist
    *
    * @param d das Enddatum
    */
   public void setExpires (final java.util.Date d){
      expires = d;
   }


   public java.util.Date getExpires (){
      return expires;
   }
   
   public java.util.Date getCreationDate () {
      return creationDate;
   }
   
   public void setCreationDate (final java.util.Date d){
      creationDate = d;
   }

   /**
    * Setzt die Keywords, mit denen das Dokument markiert ist
    *
    * @param s Die Keywords.
    */
   public void setKeywords (final String s){
      keywords = s;
   }


   public String getKeywords (){
      return keywords;
   }


   /**
    * Setzt den Document-Title
    *
    * @param s Der Document-Title.
    */
   public void setTitle (final String s){
      title = s;
   }


   public String getTitle (){
      return title;
   }


   /**
    * Setzt die Beschreibung des Dokumentes
    *
    * @param s Die Beschreibung des Dokumentes
    */
   public void setDescription (final String s){
      description = s;
   }


   public String getDescription (){
      return description;
   }


   /**
    * Setzt den Herausgeber des Dokumentes.
    *
    * @param s Der identifier des Herausgebers
    */
   public void setPublisherId (final String s){
      publisherId = s;
   }


   public String getPublisherId (){
      return publisherId;
   }
   
   /**
    * Setzt den Autor des Dokumentes.
    *
    * @param s Der Autor
    */
   public void setAuthorName (final String s){
      authorName = s;
   }


   public String getAuthorName (){
      return authorName;
   }
   
   public String getPublisherName () {
      try {            
         if (publisherName == null) {
            publisherName = VKCUserSerializer.retrieveAuthorRepresentation(Integer.valueOf(getPublisherId ()));
         }
         return publisherName;
      } catch (Exception e) {
         return "";
      }                
   }
   
   

   /**
    * Setzt den Score-Wert des Ergebnisses
    *
    * @param f Der Wert
    */
   public void setScore (final float f){
      score = f;
   }


   public float getScore (){
      return score;
   }

   /**
    * Gibt die Kategorie des Dokuments zurück.
    * @return Die Kategorie des Dokuments.
    */
   public String getCategoryId () {
      return this. categoryId;	
   } 
   
   /**
    * Gibt die Klasse des Dokuments zurück.
    * @return Die Klasse des Dokuments zurück.
    */
   public String getDocClassId () {
      return this. docClassId;	
   } 
   
   /**
    * Gibt den Status des Dokuments zurück.
    * @return Der Status des Dokuments zurück.
    */
   public String getDocStatusId () {
      return this. docStatusId;	
   }
   
   
   /**
    * Gibt den Klassennamen des Dokuments zurück.
    * @return Der Klassennamen des Dokuments zurück.
    */
   public String getDocClassName () {
      return VKCDocumentClassSerializer.getDocumentClass(Integer.valueOf(getDocClassId())).getNameKey();
   }
   
   /**
    * Gibt den Statusnamen des Dokuments zurück.
    * @return Der StatusNamen des Dokuments zurück.
    */
   public String getDocStatusName () {
      return VKCDocumentStatusSerializer.getDocumentStatus(Integer.valueOf(getDocStatusId())).getDescriptionKey();
   }
   
   /**
    * Gibt die Dokumentgröße des Dokuments zurück.
    * @return Die Dokumentgröße des Dokuments zurück.
    */
   public String getDocSize () {
      return this. docSize;
   }
   
   public String getDynaAttrsId () {
      return this.dynaAttrsId;
   }
   
   
   /**
    * Gibt den identifier der Major-Version des Dokuments zurück.
    * @return Gibt den identifier der Major-Version des Dokuments zurück.
    */
   public String getVersionHigh () {
      return this.versionHigh;
   }
   
   /**
    * Gibt den identifier der Minor-Version des Dokuments zurück.
    * @return Gibt den identifier der Minor-Version des Dokuments zurück.
    */
   public String getVersionLow () {
      return this.versionLow;
   }
   
   /**
    * Gibt den identifier der Sub-Version des Dokuments zurück.
    * @return Gibt den identifier der Sub-Version des Dokuments zurück.
    */
   public String getVersionNo () {
      return this.versionNo;
   }
   
   /**
    * Gibt die Versionsbemerkungen des Dokuments zurück.
    * @return Die Versionsbemerkungen des Dokuments.
    */
   public String getVersionDescr () {
      return this.versionDescr;
   }
   
   
   
   /**
    * Setzt die Kategorie des Dokuments
    * @param categoryId Die Kategorie, die gesetzt werden soll
    */
   public void setCategoryId (String categoryId) {
      this.categoryId = categoryId;	
   }
   
   /**
    * Setzt die ID der Klasse
    * @param dcid Die DocClass, die gesetzt werden soll
    */
   public void setDocClassId (String dcid) {
      if (dcid != null) {
         if (dcid.startsWith ("classid")) {
            dcid = dcid.substring ("classid".length (), dcid.length ());            
         }
      }
      
      Integer id = null;
      try {
         id = StringUtils.decodeToInteger (dcid);
         if (id == null) {
            // Falls der Key klassenid nicht gewesen ist
            id = new Integer(0);
         }
      } catch (NumberFormatException e) {
         id = new Integer(0);
      }
      this. docClassId = id.toString ();	
   }
   
   
   
   /**
    * Setzt die ID des Status
    * @param dsid Der Status, der gesetzt werden soll
    */
   public void setDocStatusId (String dsid) {
      if (dsid != null) {
         if (dsid.startsWith ("statusid")) {
            dsid = dsid.substring ("statusid".length (), dsid.length ());            
         }
      }
      Integer id = null;
      try {
         id = StringUtils.decodeToInteger (dsid);
         if (id == null) {
            // Falls der Key statusid nicht gewesen ist
            id = new Integer(0);
         }
      } catch (NumberFormatException e) {
         id = new Integer(0);
      }
      this. docStatusId = id.toString ();	
   }
   
   
   /**
    * Setzt die Dokumentgröße des Dokuments
    * @param s Die Dokumentgröße, die gesetzt werden soll
    */
   public void setDocSize (String s) {
      this. docSize = s;	
   }
   
   public void setDynaAttrsId (String s) {
      this.dynaAttrsId = s;
   }
   
   
   /**
    * Setzt den Identifier der Major-Version
    * @param s Der Identifier der Major-Version, der gesetzt werden soll
    */
   public void setVersionHigh (String s) {
      this.versionHigh = s;
   }
   
   /**
    * Setzt den Identifier der Minor-Version
    * @param s Der Identifier der Minor-Version, der gesetzt werden soll
    */
   public void setVersionLow (String s) {
      this.versionLow = s;
   }
   
   /**
    * Setzt den Identifier der Sub-Version
    * @param s Der Identifier der Sub-Version, der gesetzt werden soll
    */
   public void setVersionNo (String s) {
      this.versionNo = s;
   }
   
   /**
    * Setzt die Versionsbemerkung des Dokuments
    * @param s Die Versionsbemerkung, die gesetzt werden soll
    */
   public void setVersionDescr (String s) {
     this.versionDescr = s;
   }
   
   
   public VKCDocument getDocument() throws DBException{
      return VKCDocumentSerializer.retrieveDocument(new Integer(getDocumentId()));
   }
   
   public List getAddDocAttribute () {
     return this.addDocAttribute;
   }
   
   public void setAddDocAttribute (List l) {
     this.addDocAttribute = l;
   }
   
   public double getPercent() {
      return Math.round(getScore() * 10000) / 100.0;
   }
   
   public VKCDocument toVKCDocument() throws DBException{                  
      
      VKCDocument doc = new VKCDocument();
      
      doc.setDocumentId(Integer.valueOf(getDocumentId()));      
      doc.setCategoryId(Integer.valueOf(getCategoryId())); 
      
      doc.setPreDocId (VKCDocumentSerializer.getPredecessorVersionDocId(doc.getDocumentId ()));
      
      doc.setDocumentType(VKCDocumentTypeSerializer.getDocumentTypeByExtension(getDocTypeName()));
      doc.setName(VKCStringUtils.filterUnicodeChars(getName() != null?getName():""));
      doc.setAuthorName(VKCStringUtils.filterUnicodeChars(getAuthorName()));
      doc.setPublished(getPublished());
      doc.setExpires(getExpires());
      doc.setCreationDate(getCreationDate());
      doc.setKeywordsByString(VKCStringUtils.filterUnicodeChars(getKeywords()));
      doc.setTitle(VKCStringUtils.filterUnicodeChars(getTitle()));
      doc.setDescription(VKCDocumentSerializer.getDocumentDescription(Integer.valueOf(getDocumentId())));
      doc.setPublisherId( Integer.valueOf(getPublisherId()));
      doc.setDocumentClass(VKCDocumentClassSerializer.getDocumentClass(Integer.valueOf(getDocClassId())));
      doc.setStatus(Integer.valueOf(getDocStatusId()));
      doc.setDocSize(Long.valueOf(getDocSize()));
      doc.setAccessCount(VKCDocumentSerializer.getAccessCount(doc.getDocumentId()));
      Timestamp lastAccessed = VKCDocumentSerializer.getLastAccessed(doc.getDocumentId());
      doc.setLastAccessed(lastAccessed!=null?new Date(lastAccessed.getTime()):null);
      doc.setLastAccessorId(VKCDocumentSerializer.getLastAccessorId(doc.getDocumentId()));
      Timestamp lastChanged = VKCDocumentSerializer.getLastChanged(doc.getDocumentId());
      doc.setLastChanged(lastChanged!=null?new Date(lastChanged.getTime()):null);
      doc.setLastChangerId(VKCDocumentSerializer.getLastChangerId(doc.getDocumentId()));
      doc.setVersionHigh(Integer.valueOf(getVersionHigh()));
      doc.setVersionLow(Integer.valueOf(getVersionLow()));
      doc.setVersionNo(Integer.valueOf(getVersionNo()));
      doc.setVersionDescr(VKCStringUtils.filterUnicodeChars(getVersionDescr()));      
            
      
      doc.setAdditionalDocumentFormats(VKCDocumentFormatSerializer.retrieveAdditionalDocumentFormats(doc.getDocumentId ()));
      Vector addAttributes = new Vector ();
      for (int i=0; i<getAddDocAttribute ().size (); i++) {
        LabelValueBean l = (LabelValueBean)getAddDocAttribute ().get (i);
        VKCAddAttribute attr = new VKCAddAttribute ();
        attr.setName(VKCStringUtils.filterUnicodeChars(l.getLabel ()));
        attr.setValuestring (VKCStringUtils.filterUnicodeChars(l.getValue ()));
        addAttributes.add (attr);
      }
      doc.setAddAttributes (addAttributes);

      if (getDynaAttrsId() != null) {
        doc.setDynaAttrsId(Integer.valueOf(getDynaAttrsId()));
        VKCDynaAttributeSerializer.retrieveDynaAttributes(doc);
      }
      
      return doc;
   }
   
   public VKCDocument getToVKCDocument() throws DBException{
      return this.toVKCDocument();
   }
}
