/*
 * Clusters the documents of one category and returns the result as a map from cluster ID to
 * ClusteringItem. getCluster runs a fixed chain of steps over shared fields. It builds a root
 * cluster, a "Misc" cluster and one leaf cluster per document, and pulls each document's keywords
 * from its TDF format. It then assigns term indices, optionally applies TF-IDF weights, computes
 * vector lengths and fills a sparse term-document matrix. It puts the cosine similarity of every
 * document pair into an indexed heap and hands the best pairs to pairCluster, which here does
 * nothing and is meant to be overridden.
 */
package vkc.clusterer;

import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import vkc.analyse.Analyser;
import vkc.analyse.SummaryEntry;
import vkc.converter.TdfDocConverter;
import vkc.db.entities.VKCAdditionalDocumentFormat;
import vkc.db.entities.VKCCategory;
import vkc.db.entities.VKCDocument;
import vkc.misc.VKCLogManager;
import vkc.server.archive.DataStoreException;
import vkc.util.ClusterUtils;

/**
 * Vater von allen Clustering-Algorithmen.
 */

public class Clustern  { 
 
  //Standard: true
  public static final boolean SIN_LOWEST_TERMFREQUENCY = true;
  
  //Standard: false
  public static final boolean CLUSTER_UNTIL_THE_END = false;
  
  //Standard: false
  public static final boolean SIN_NUMBERS = false;
  
  //Standard: false
  public static final boolean OF_MEASURE = false;
  
  /**
   * Weighting mode that keeps the raw keyword weights from the analyser.
   */
  public static final int STANDARD_WEIGHT = 0;
  
  /**
   * Weighting mode that scales each weight by a base-2 IDF factor in calculateTFIDFWeight; it is
   * the default mode.
   */
  public static final int TFIDF_WEIGHT = 1;
  
  /**
   * Natural log of 2, used to turn Math.log into a base-2 logarithm in calculateTFIDFWeight.
   */
  public static double log2 = Math.log(2);
  
  
  public static final String CLUSTER_MAP_NAME = "clusterMapName";
  /**
   * Separator between the class prefix and the rest of a document name, read by
   * parseOriginalClassNames.
   */
  public static final String DELIMITER = "-";
  
  
  /**
   * Turns on console output for the steps of getCluster and for heap and matrix statistics.
   */
  protected static boolean debug = false;

  /**
   * Turns on console output of each document title and its kept terms in prepareTerms.
   */
  protected static boolean debugTerm = false;
  
  public boolean CLUSTER_WITH_TERM_INTERSECTION = false;
    
  /**
   * vom Client gesetzt
   */
  public int MAX_KEYWORDS = -1;
       
  /**
   * Anzahl der Dokumente der Kategorie
   * intern 
   */
  protected int anzahlDocs = 0;
    
  /**
   * Counts documents for which getKeyWords returned null; such documents get a leaf cluster but no
   * matrix row.
   */
  protected int nrUnconvertedDocs = 0;
  
  /**
   * In dieser Version ist die Anzahl der Terme in Term-Dokuemnt-Matrix M xN
   * ist M-Anzahl der Terme und N-Anzahl der Dokuemnte
   * intern 
   */
  protected int anzTerme = 0;
  
  /**
   * Anzahl der Terme aus den Dokumenten
   * intern
   */
  protected int gesAnzTerme = 0;  
  
  /**
   * Gewichtungsmodus (STANDARD_WEIGHT oder TFIDF_WEIGHT)
   */
  protected int weightingMode = TFIDF_WEIGHT;
  
  /**
   * Counter for new cluster IDs: "Misc" takes 0 and the documents take 1..n in list order, whether
   * or not they have keywords.
   */
  protected int unique_ID = 0; 
  
  /**
   * Heap-Objekt mit dem alle Cosinus-Similarity Werte
   * gespeichert werden
   */
  protected IndexHeap indexedHeap = new IndexHeap(0);


  /**
   * Term-Dokument-Matrix
   * 
   * gbildette Spalteneinträge: TermIndexes
   * ggebildette Zeileneinträge: Dokumente
   */
  protected SparseDoubleMatrix2D  tdMatrix; 
     
   /**
   * hier werden die Dokuente, die geclustert werden sollen gespeichert
   */
  protected Vector vClusterDocuments = new Vector<ClusteringDocument>();
  
  //hier werden die Terme mit TermIndexen und Gewichten gespeichert
  HashMap allTerms  = new HashMap();
  
  /**
   * Every cluster built so far, keyed by cluster ID, including root -1 and "Misc" 0; getCluster
   * returns this same map.
   */
  HashMap<Integer, ClusteringItem> allCluster  = new HashMap<Integer, ClusteringItem>();
  
  /**
   * Maps a class prefix from the document names to the set of document IDs carrying it; filled by
   * parseOriginalClassNames, read by calculOverallFMeasure.
   */
  HashMap originalClassNames = new HashMap();
  
  /**
   * Cluster IDs of the documents that have keywords, i.e. those that take part in the heap.
   */
  HashSet<Integer> heapIds  = new HashSet<Integer>();
  
  // This list is filled with vkc.db.entities.VKCDocument
  List documents;
  
  SummaryEntry[] aSummaryEntry;
  
  /**
   * Source of the documents and of the root cluster's name; must be non-null before getCluster
   * runs.
   */
  VKCCategory category;
  
  /**
   * Konstruktor 
   * @param category
   */
  public Clustern(VKCCategory category,
                  int weightingMode,
                  Integer maxKeywords,
                  boolean termIntersection){
  	  	  
  	// vkc.db.entities.VKCCategory
  	this.setCategory(category);
  	this.weightingMode = weightingMode;
  	if(maxKeywords != null)
  	{
  	  // A null maxKeywords leaves MAX_KEYWORDS at -1, which getKeyWords passes on to
  	  // Analyser.getKeyWords unchanged.
  	  MAX_KEYWORDS = maxKeywords.intValue();
  	}
  	CLUSTER_WITH_TERM_INTERSECTION = termIntersection;
  }
  

  /**
   * bildet Cluster aus den Dokumenten der Kategorie
   *  
   * @return HashMap mit Clustern 
   */
  public final HashMap getCluster(){
  	  	  
  // The heap gets room for (n*n+n)/2+1 entries, e.g. 4 documents give 11 slots, enough for every
  // unordered pair of cluster IDs 0..n.
  documents = category.getDocuments();
  //Anzahl aller Cluster (Dokumente)
  anzahlDocs = documents.size();
    
  //Heap mit Platz für alle Dokumentpaare
  indexedHeap = new IndexHeap((anzahlDocs * anzahlDocs + anzahlDocs) / 2 + 1);
      
  // The steps depend on one another's fields and must run in this order; any exception is printed
  // and the partly built cluster map is still returned.
  try {
  	
  	// Must run first: it creates the ClusteringDocuments and the leaf clusters the later steps
  	// read.
  	prepareDocuments();
  	
  	prepareTerms();
    
    // Weights are changed here, before the lengths and the matrix are computed, so both use the
    // final weights.
    calculateTermWeights();
    
    //muss nach der calculateTermWeights() Methode aufgerufen werden!
    calculateDocLength();
    
    // Copies each cluster's document term entries into the cluster's own term list after
    // weighting, so those lists carry the final weights.
    prepareClusterTerms();
    
    if(debug){System.out.println("---buildSparseTDM()");}
    //TDM mit den Dokumenten und Gewichten initialisieren
    buildSparseTDM();
    
    if(debug){System.out.println("---Aufruf calculCosSimilarity()");}
    //Cosinus Ähnlichkeiten für alle Kombinationen
    calculCosSimilarity();
    if(debug){System.out.println("---Aufruf buildClusterFromHeap()");}
    // Needs the heap filled by calculCosSimilarity.
    buildClusterFromHeap();
    
  } catch(Exception e){
      e.printStackTrace();
  }
  
  if(debug){System.out.println("Anzahl Dokumente ohne Konvertierung:"+ nrUnconvertedDocs);}
  
  return allCluster;
  
  }
  
  private void calculateTermWeights()
  {
    // Only TFIDF_WEIGHT alters weights; STANDARD_WEIGHT and any other value leave the analyser
    // weights as they are.
    if(weightingMode != STANDARD_WEIGHT)
    {
      if(TFIDF_WEIGHT == weightingMode)
      {
        calculateTFIDFWeight();
      }
    }
  }
  
  private void prepareTerms()
  {
    // Processes only documents with keywords, in vClusterDocuments order.
    int size = vClusterDocuments.size();
    
    for (int i = 0; i < size; i++)
    {
      ClusteringDocument c = (ClusteringDocument)vClusterDocuments.get(i);
      
      SummaryEntry[] se = c.getVDocTerms();
      
      SummaryEntry[] nse = new SummaryEntry[0];
      
      if(debugTerm){System.out.println("");
      System.out.println("Document-Titel: " + c.getDocumentTitel()); }
      
      //für den Haupt-Cluster definierte Termfrequenz-Schwelle beachten
       
       for(int k = se.length -1 ; k >= 0; k--)
       {
         // Scanning from the end, the loop stops at the last place where the weight drops from
         // se[k-1] to se[k] and keeps the first k entries. For weights [5,3,3,2,2] it stops at k=3
         // and keeps [5,3,3]. If no such drop exists (equal or rising weights), nse stays empty
         // and all entries are kept.
         if(k > 0){
           if ((se[k - 1].getWeight() - se[k].getWeight()) > 0.0){
            nse = new SummaryEntry[k];
            /*kopiert die Termine unterhalb der Differenzschwelle weg*/
            System.arraycopy(se, 0, nse, 0, k);    
            break;
           }
         }
       }
       
       if(nse.length > 0)
       {
         se = nse;
       }
       
      if(se != null)
      {
        for (int j = 0; j < se.length; j++)
        {
          String keyWord = se[j].getText();
          
          // Each document gets its own TermEntry per keyword, carrying that document's weight and
          // its ID.
          TermEntry aTerm = new TermEntry();
          aTerm.setTerm(keyWord);
          /* Gewichten des Terms mit der Termfrequenz +
           * Startgewicht für den lokalen Index  */
          aTerm.setTermWeight(se[j].getWeight());
          aTerm.getDocumentIds().add(c.getDocumentId());
          c.getTermEntries().add(aTerm);
          
          //dann ist dieser Term schon in allTerms gespeichert
          TermEntry term = (TermEntry)allTerms.get(keyWord);
          // On a repeated keyword, the first-seen entry in allTerms is the master: it gains this
          // document's ID, and the new entry copies the master's IDs and reuses its term index, so
          // one term maps to one matrix column.
          if(term != null)
          {
            term.getDocumentIds().add(c.getDocumentId());
            aTerm.getDocumentIds().addAll(term.getDocumentIds());
            aTerm.setTermIndex(term.getTermIndex());
            if(debugTerm){System.out.print(
                                              "---Wiederholter Term: " + keyWord);
            }
          }
          else{
            //anzTerme ist Index des neuen Terms
            aTerm.setTermIndex(anzTerme++);
            // The first entry of a keyword becomes the master and takes the next free column
            // index, so indices run from 0 to anzTerme-1.
            allTerms.put(keyWord, aTerm);
            if(debugTerm){System.out.print(
                                                  "--" + keyWord) ;
            }
          }     
        } 
      }
    }
    
    //alle Dokumente erhalten die vollständige Menge der Dokument-Ids ihres Terms
    HashMap termsByIndex = new HashMap();
    // Master entries gather IDs of later documents after earlier documents' entries were created,
    // so this second pass gives every entry the master's full ID set. TF-IDF reads the term's
    // document count from any entry.
    Iterator termIt = allTerms.values().iterator();
    while (termIt.hasNext())
    {
      TermEntry t = (TermEntry)termIt.next();
      termsByIndex.put(new Integer(t.getTermIndex()), t);
    }
    for (int i = 0; i < size; i++)
    {
      ClusteringDocument c = (ClusteringDocument)vClusterDocuments.get(i);
      Iterator entryIt = c.getTermEntries().iterator();
      while (entryIt.hasNext())
      {
        TermEntry t = (TermEntry)entryIt.next();
        TermEntry master = (TermEntry)termsByIndex.get(new Integer(t.getTermIndex()));
        // The master itself is one of the document entries and already holds the full set, so it
        // is skipped.
        if(master != null && master != t)
        {
          t.getDocumentIds().addAll(master.getDocumentIds());
        }
      }
    }
    
    if(debugTerm){System.out.println("");
    System.out.println("----------------------------------------------");}
  }

  /**
   * Builds the tree skeleton: root -1 has the single child "Misc" 0, and every document becomes a
   * leaf under "Misc".
   */
  private void prepareDocuments()
  {
    //der erste Cluster "-1"
    Integer rootClusterId = new Integer(-1);  
    //beginnt den ersten Cluster mit dem Index "0" , dann käme der "-1" doppelt vor und ich müsste
    //alle Cluster um 1 wieder runter setzen
    Integer beginnCluster = new Integer(unique_ID++);
    
    /*
     * category-cluster
     */
    ClusteringItem rootCluster = new ClusteringItem();
    rootCluster.setClusterID( rootClusterId);
    rootCluster.setHeapID(rootClusterId);
    // Root and "Misc" both count all n documents, including those without keywords.
    rootCluster.setRecursivDocCounts(anzahlDocs);
    rootCluster.setName(category.getName());
    allCluster.put(rootCluster.getClusterID(), rootCluster);
       
    
    //der zweite Cluster
    ClusteringItem beginCluster = new ClusteringItem();
    beginCluster.setClusterID(beginnCluster);
    beginCluster.setHeapID(beginCluster.getClusterID());
    beginCluster.setParentID(rootCluster.getClusterID());
    beginCluster.setRecursivDocCounts(anzahlDocs);
    beginCluster.setName("Misc");
    
    rootCluster.addSubCluster(beginCluster.getClusterID());
    
    allCluster.put(beginCluster.getClusterID(), beginCluster);
    
    
       
    for (int i = 0; i < anzahlDocs; i++){
        
        VKCDocument document = (VKCDocument)documents.get(i);
        ClusteringDocument clusteringDocument = new ClusteringDocument();
        
        ClusteringItem clusteringItem = new ClusteringItem();
        // IDs are taken for every document, so vClusterDocuments indices and cluster IDs differ
        // once any document lacks keywords.
        clusteringItem.setClusterID(new Integer(unique_ID++));
        clusteringItem.setHeapID(clusteringItem.getClusterID());
        
        SummaryEntry[] vDocTerms = getKeyWords(document);
        
        // "Misc" records every document ID, with or without keywords.
        beginCluster.getRecursivDocumentIds().add(document.getDocumentId());
        // Only documents with keywords enter vClusterDocuments and heapIds, and so the matrix and
        // the heap.
        if(vDocTerms != null )
        {
          heapIds.add(clusteringItem.getClusterID());
          
          clusteringDocument.setVDocTerrms(vDocTerms);
          clusteringDocument.setDocumentId(document.getDocumentId());
          clusteringDocument.setDocumentTitel(document.getName());
          
          clusteringItem.addDocumentId(document.getDocumentId());
          clusteringItem.getRecursivDocumentIds().add(document.getDocumentId());
          clusteringItem.setRecursivDocCounts(1);
          //Parental item is "Misc"
          clusteringItem.setParentID(beginCluster.getClusterID());
          //adds item to parent item
          beginCluster.addSubCluster(clusteringItem.getClusterID());
          
          clusteringDocument.setClusterID(clusteringItem.getClusterID());
          clusteringDocument.setVDocTerrms(vDocTerms);
        
          clusteringItem.getDocuments().add(clusteringDocument);
        
                    
          //Vector additionally storing
          vClusterDocuments.add(clusteringDocument);
          
          allCluster.put(clusteringItem.getClusterID(), clusteringItem);
                    
         }
        else
        {
          // Documents without keywords still become leaf clusters under "Misc", with null terms,
          // and stay there since they never reach the heap.
          if(debug){System.out.println("Dokument ohne Konvertierung gefunden!");}
          
          ++nrUnconvertedDocs;
          
          clusteringDocument.setDocumentId(document.getDocumentId());
          clusteringDocument.setDocumentTitel(document.getName());
          
          clusteringItem.addDocumentId(document.getDocumentId());
          clusteringItem.getRecursivDocumentIds().add(document.getDocumentId());
          clusteringItem.setRecursivDocCounts(1);
          //Parental item is "Misc"
          clusteringItem.setParentID(beginCluster.getClusterID());
          beginCluster.addSubCluster(clusteringItem.getClusterID());
         
          clusteringDocument.setClusterID(clusteringItem.getClusterID());
          clusteringDocument.setVDocTerrms(vDocTerms);
          
          clusteringItem.getDocuments().add(clusteringDocument);
          
          allCluster.put(clusteringItem.getClusterID(), clusteringItem);
          
        }
     }

 
  }
 
 
  /**
   *     konstruiert die Term-Dokument-Matrix (TDM)
   */ 
  private void buildSparseTDM()
  {
		   
    // Rows are positions in vClusterDocuments, not cluster IDs; columns are the term indices from
    // prepareTerms.
    int size = vClusterDocuments.size();
             
    /* 
     * tdMatrix wird nur für die Dokuemten die Terme haben initialisiert
     * und zuf gefüllt mit dem 0-Wert 
     */
    tdMatrix = new SparseDoubleMatrix2D(size, anzTerme);
    
    /*
     * hier werden die Termenindexen mit den Gewichten ausgefüllt
     */
    for (int i = 0; i < size; i++)
      {
        ClusteringDocument c = (ClusteringDocument)vClusterDocuments.get(i);
        Iterator iter = c.getTermEntries().iterator(); 
        while (iter.hasNext())
        {
          TermEntry t = (TermEntry)iter.next();
          double weight = t.getTermWeight();
          int row = i;
          int column = t.getTermIndex();
          if(debug){System.out.println(t.getTermIndex() + "," );}
          // setQuick skips bounds checks; both indices are in range because i < size and every
          // term index is below anzTerme.
          this.tdMatrix.setQuick(row,column,weight);
        }
     }
       
    // Only used for debug output.
    int cardTDM = tdMatrix.cardinality();
    if(debug){
      System.out.println(" --->Kardinalität der TDM: " + cardTDM);
      System.out.println("--->Anzahl der Terme -ohne hashMap- aus allen Dokumenten  gesAnzTerme" + gesAnzTerme );
      System.out.println("--->Anzahl der Terme in hashMap anzTerme " + allTerms.size() );
    }
       
  }
    
  /**
   * Vektorlänge der Dokumente
   * Diese muss neu berechnet werden, weil die Dokumente gekürzt wurden
   * Diese reduzierte Länge wird später für die Gewichte in den
   * Clustern benötigt
   */
  private void calculateDocLength()
  {
    // Stores the Euclidean length of each document's weight vector, e.g. weights 3 and 4 give 5;
    // calculCosSimilarity divides by these lengths.
    double valueVectorX = 0.0;
    double quadratX = 0.0;
    double sqrtX = 0.0;
    int size = vClusterDocuments.size();
    for (int i = 0; i < size; i++)
    {
      ClusteringDocument c = (ClusteringDocument)vClusterDocuments.get(i);
      quadratX = 0.0;
      Iterator iter = c.getTermEntries().iterator(); 
      while (iter.hasNext())
      {
        TermEntry t = (TermEntry)iter.next();
        // Counts all term entries over all documents; it is only printed in debug output.
        gesAnzTerme ++;
        valueVectorX = t.getTermWeight();
        if(valueVectorX != 0.0)
        {
        quadratX += (valueVectorX * valueVectorX); 
        }
      }
      sqrtX = Math.sqrt(quadratX);
      c.setDocVectorlength(sqrtX);  
    }
  }
    
  private void prepareClusterTerms()
  {
	// Root and "Misc" hold no ClusteringDocuments, so their term lists get nothing from this loop.
	Iterator iter = allCluster.values().iterator();
        
    while (iter.hasNext())
    {
      ClusteringItem c = (ClusteringItem)iter.next();
      Iterator it = c.getDocuments().iterator();
      while(it.hasNext())
      {
        ClusteringDocument d = (ClusteringDocument)it.next();
        c.getTerms().addAll(d.getTermEntries());
      }
    }
  }
  
  
  /**
   * Berechnung der Cosinus Similarity für alle Dokumentpaare
   * der Term-Dokument-Matrix
   */ 
  private void calculCosSimilarity()
  {
  
    // Compares every row pair i<z column by column, so the work grows with rows squared times
    // terms.
    int rowTDM = this.tdMatrix.rows();
    int colTDM = this.tdMatrix.columns();
    double valueVectorX = 0.0;
    double valueVectorZ = 0.0;
    double similValue = 0.0;
    double scalarParoduktXZ = 0.0;
    
       
    //muss sich von den vorigen vectorX und vectorY unterscheuden
    for (int i=0; i < (rowTDM-1); i++) 
    {
      for (int z=i+1; z < rowTDM; z++)
      {
        scalarParoduktXZ = 0.0;
        for (int j=0; j < colTDM; j++)
        { 
            valueVectorX = this.tdMatrix.getQuick(i,j);
            valueVectorZ = this.tdMatrix.getQuick(z,j);
            
            // Only columns where both documents have a weight add to the dot product.
            if(valueVectorX != 0.0 && valueVectorZ != 0.0)
            {
              scalarParoduktXZ = scalarParoduktXZ + (valueVectorX * valueVectorZ);
            }
                      
        }        
          if(debug){System.out.println(" Sum(x[i]*y[i]) (" + i + ", " + z + ") : " + scalarParoduktXZ );}
          //Cosinus-Äghlichkeit berechnen mit dem Nenner, Vektorlänge wurde schon prehergehend calculDocLength()
          ClusteringDocument ersteselement = (ClusteringDocument)vClusterDocuments.get(i);
          ClusteringDocument zweiteselement = (ClusteringDocument)vClusterDocuments.get(z);
          if(ersteselement != null && zweiteselement != null){
             if(ersteselement.getDocVectorlength() != 0.0 && zweiteselement.getDocVectorlength() != 0.0){
               // Cosine = dot product / (length_i * length_z); for x=(3,4,0) and z=(0,4,3) it is
               // 16/(5*5) = 0.64. Pairs where either length is 0 get no heap entry.
               similValue = scalarParoduktXZ / (ersteselement.getDocVectorlength() * zweiteselement.getDocVectorlength());
               HeapEntry insertNode = new HeapEntry( ersteselement.getClusterID(),zweiteselement.getClusterID(), ersteselement.getClusterID(), zweiteselement.getClusterID(),similValue);
               // The entry is placed at its own heap index; pairs with similarity 0 are inserted
               // as well.
               indexedHeap.insert(insertNode.getHeapIndex(),insertNode);
          }
     
      }
    }
  }  
  }
  

  /**
   * Erzeugt Cluster aus dem Maximum der Heap
   * 
   */
  private void buildClusterFromHeap()  
  {
    if(debug) {
      System.out.println(" ## Beginn  Infos über PQ ##");
      System.out.println(" PQgrösse:" + indexedHeap.getSize());
    }
    // The loop runs once per document with keywords and ends early only in effect, through
    // empty-heap passes.
    int size = vClusterDocuments.size();
    boolean execute = true;
    HeapEntry hp;
    for(int step = 0; step < size; step++)
    {           
      if(!indexedHeap.isEmpty())
      {
        hp = (HeapEntry)indexedHeap.delMax();           
        // A zero maximum is not passed on to pairCluster; the loop keeps running but further pops
        // are also zero or the heap is empty.
        if(hp.getSim() != 0.0)
        {
          execute = true;
        }
        else {
          execute = false;
        }
        if (execute)
        {
          // Subclasses merge the two clusters here; the base version does nothing.
          pairCluster(hp);
        }
      }                          
      else {
        if(debug){
          System.out.println(" ## PQ im Schritt: " + step + "leer");
        }     
      }     
    }       
  }

  /**
   * Aktualisiert die Term-Gewichte Menge mit TFIDF-Methode
   * 
   */
  private void calculateTFIDFWeight()
  {
    // The document count is the number of documents with keywords, not anzahlDocs.
    int nrDocs = vClusterDocuments.size();
    double tmpWeight = 0.0;
    for (int i = 0; i < nrDocs; i++){
      ClusteringDocument c = (ClusteringDocument)vClusterDocuments.get(i);
      Iterator iter = c.getTermEntries().iterator(); 
      while (iter.hasNext())
      {
        TermEntry t = (TermEntry)iter.next();
        tmpWeight = t.getTermWeight();
        // Computes weight * log2(N/df + 1), where df is the size of the entry's ID set (at least
        // 1, since each entry holds its own document) and N/df is integer division. With N=10 and
        // df=3, 10/3=3 and log2(4)=2, so the weight doubles; with df=10 it stays unchanged.
        tmpWeight = tmpWeight * Math.log((nrDocs/(t.getDocumentIds().size())) + 1) / log2;
        t.setTermWeight(tmpWeight);
      }
    }
  }
 
  /**
   * Fasst zwei Cluster zusammen; wird von Unterklassen überschrieben
   */
  protected void pairCluster(HeapEntry hE){
  }

  /**
   * Entfernt beide Verbindungen eines Paares aus dem Heap, soweit sie noch darin sind
   */
  protected void deleteLinks(int idxHeapEntry1, int idxHeapEntry2){
    // Each index is removed only if the heap still maps it, so passing an index already deleted is
    // harmless.
    if(indexedHeap.isMapped(idxHeapEntry1))
      indexedHeap.delete(idxHeapEntry1);
    if(indexedHeap.isMapped(idxHeapEntry2))
      indexedHeap.delete(idxHeapEntry2);
  }
  
  
  /**
   * 
   * Die wichtigsten KeyWords aus einem Dokument (also aus tdf-Teil)
   * mit der maximalen Anzahl von KeyWords nehmen
   * 
   * @return die KeyWords des Dokuments oder null
   */
  public final SummaryEntry[] getKeyWords(VKCDocument currDoc)
  {
    // Uses the first additional format whose type ID is 10 as the TDF source.
    Collection addFormats = currDoc.getAdditionalDocumentFormats();
    VKCAdditionalDocumentFormat tdfFormat = null;
    for (Iterator formatIt = addFormats.iterator(); formatIt.hasNext();) {
      VKCAdditionalDocumentFormat currFormat = (VKCAdditionalDocumentFormat) formatIt.next();
      if (debug) { System.out.println("TDF-Format: 10"); }
       
      if (currFormat.getDocTypeId().compareTo(new Integer(10)) == 0) {
        tdfFormat = currFormat;
        break;        
      }
    }
    
    InputStream tdfStream = null;
    if (tdfFormat != null) {
      try {
        tdfStream = tdfFormat.getInputStream();
      } catch (DataStoreException e) {
        // A failed stream is logged with code "2", leaving tdfStream null, so the method returns
        // null below.
        VKCLogManager.errorLog(ClusterUtils.class, " getInputStream fehlgeschlagen!", 
                               "2", e);
      }      
    }
    
    if (tdfStream == null) {
      if (debug) { System.out.println("kein TDFStream: " + currDoc.getDocumentId().intValue()); }
      // A null result makes prepareDocuments count the document as unconverted.
      return null;
    }
    
    TdfDocConverter converter = new TdfDocConverter();
    
    try {
      converter.convert(tdfStream, null);
    } catch (Exception e) {
      // Conversion errors are logged with code "3" and the document gets no keywords.
      VKCLogManager.errorLog(ClusterUtils.class," kein Converter:" + currDoc.getDocumentId().intValue(),
                             "3", e);
      return null;
    }
    
    Analyser analyser = Analyser.createAnalyser(converter.getElements());
    if (analyser == null) {
      if (debug) { System.out.println("kein Analyser:" + currDoc.getDocumentId().intValue()); }
      return null;
    }

    // Returns the analyser's keywords limited by MAX_KEYWORDS, which is -1 when the client gave no
    // limit.
    SummaryEntry[] keys = analyser.getKeyWords(MAX_KEYWORDS);
    
    return keys;
  }
  
  /**
   * @return the category
   */
  public VKCCategory getCategory() {
    return category;
  }

  /**
   * @param category the category to set
   */
  public void setCategory(VKCCategory category) {
    this.category = category;
  }
  
  //über HeapIndex kann man die oberhalb stehende Matrix von links
  //nach rechts, von oben nach unten durchgucken
  public int getHeapIndex(int c1, int c2)
  { 
    // Maps an unordered pair to one slot, taking a as the larger and b as the smaller ID: a(a+1)/2
    // + b - a. Distinct pairs get consecutive indices: (1,0)→0, (2,0)→1, (2,1)→2, (3,0)→3. Both
    // (3,1) and (1,3) give 6+1-3=4.
    if((c1 > c2))
    {
      return (c1*(c1+1)/2) + c2 -c1;
    }
    else
    {
      // wenn die Ergebnisse (c1, c2) schon im Heap drin sind (c2, c1),
      // dann kommen o.g
      // Indexwerte raus
      return (c2*(c2+1)/2) + c1 -c2;
    }
 	}
  
 /**
  * Scores the clusters against the name-prefix classes: each class takes its best F-measure over
  * all clusters except root, weighted by class size / anzahlDocs. The sum is only printed in debug
  * mode.
  */
 private void calculOverallFMeasure()
  {
  
  double overallFM = 0.0;
  
  Iterator it1 = originalClassNames.keySet().iterator();
  while(it1.hasNext())
  {
    String key = (String)it1.next();
    HashSet classDocIds = (HashSet)originalClassNames.get(key);
    double maxFM = 0.0;   
    Iterator it2 = allCluster.values().iterator();
    while(it2.hasNext())
    {
      ClusteringItem c = (ClusteringItem)it2.next();
      
      if(!c.getClusterID().equals(new Integer(-1)))
      {
         HashSet intersection = new HashSet();
         intersection.addAll(classDocIds);                     
         intersection.retainAll(c.getRecursivDocumentIds());          
           
         // Example: a class of 4 documents and a cluster of 5 sharing 3 give recall 0.75,
         // precision 0.6 and F = 0.9/1.35 ≈ 0.667.
         double recall = ((double)intersection.size()) / classDocIds.size();
         double precision = ((double)intersection.size()) / 
                                c.getRecursivDocumentIds().size();
           
         double fm = (2 * precision * recall) / (precision + recall);
           
         // If the overlap is empty, F is 0/0 = NaN; since comparisons with NaN are false, such
         // clusters never raise maxFM.
         if(maxFM < fm)
         {
           maxFM = fm;
         }
       }
      }
    
      // "Misc" holds every document, so each class reaches recall 1 against it.
      overallFM += ((double)classDocIds.size() / anzahlDocs) * maxFM;
    }
    
    if(debug){
    System.out.println("-----------------------------------");
    System.out.println("OVERALL F-MEASURE = " + overallFM);
    System.out.println("-----------------------------------");
    }
  }
  
  
 /**
  * Reads the instance's documents list, which getCluster assigns.
  */
 private void parseOriginalClassNames()
 {
   Iterator it = documents.iterator();
   while(it.hasNext())
   {
     VKCDocument document = (VKCDocument)it.next();
     // Only the text before the first "-" counts; e.g. "Sport - Report 3" gives key "Sport". Names
     // without the delimiter are ignored.
     int index = document.getName().indexOf(DELIMITER);
     if(index != -1)
     {
       String key = document.getName().substring(0, index).trim();
         
       HashSet entry = (HashSet)originalClassNames.get(key);
         
       // Documents sharing a prefix collect into one ID set per key.
       if(entry != null)
       {
         entry.add(document.getDocumentId());
       }
       else
       {
         entry = new HashSet();
         entry.add(document.getDocumentId());
         originalClassNames.put(key, entry);
       }
     }
   }
 }

}
