package vkc.clusterer;

import java.util.HashSet;

/**
 * Ein Item für eine multihierachical clusterable structure
 * 
 * 
 */
public class ClusteringItem {

	/**
	 * Flag wird gesetzt, wenn dieser Cluster keine Subkluster hat und in diesem Cluster nur ein
	 * Dokument liegt!
	 */
	private boolean planeHierarchy = false;

	/**
	 * Anzahl aller Dokumente, welche in allen unterlagerten Clustern liegen
	 */
	private int recursivDocCounts = 0;

	/**
	 * ID für den Cluster, welches der Cluster in der Cluster Datenbank hätte
	 */
	private Integer clusterID = null;

	/**
	 * ID für den Heap, welches der Cluster in dieser Cluster Iteration im Heap hätte
	 */
	private Integer heapID = null;

	/**
	 * ClusterID des übergeordneten Elementes
	 */
	private Integer parentID = null;

	/**
	 * IDs aller Subkluster
	 */
	private HashSet subCluster = new HashSet();

	/**
	 * Dokumentenids aller in diesem Cluster enthaltenen Dokumente
	 */
	private HashSet documentIds = new HashSet();

	/**
	 * Dokumentenids aller in diesem und allen in deren unterlagerten Clustern enthaltenen
	 * Dokumente
	 */
	private HashSet recursivDocumentIds = new HashSet();

	/**
	 * Enthält alle Dokumente, welche dieser Cluster enthält
	 */
	private HashSet documents = new HashSet();

	/**
	 * Enthält alle Termen, welche mehr als einmal vorkommen
	 */
	private HashSet terms = new HashSet();

	/**
	 * Name des Clusters, welches sich als Name am meisten angeboten hat
	 */
	private String name = null;

	/**
	 * Beschreibung des Clusters
	 */
	private String description = "";

	/**
	 * @return Returns the documentIds.
	 */
	public HashSet getDocumentIds() {
		return documentIds;
	}

	/**
	 * @param documentId
	 *            The documentId to add.
	 */
	public void addDocumentId(Integer documentId) {
		documentIds.add(documentId);
	}

	/**
	 * @return Returns the number of subclusters.
	 */
	public int getNumSubCluster() {
		return subCluster.size();
	}
	
	public int getSize(){
		return documentIds.size();
	}

	/**
	 * @return Returns the subCluster.
	 */
	public HashSet getSubCluster() {
		return subCluster;
	}

	/**
	 * @param subCluster
	 *            The subCluster to add.
	 */
	public void addSubCluster(Integer subCluster) {
		this.subCluster.add(subCluster);
	}

	/**
	 * @return Returns the clusterID.
	 */
	public Integer getClusterID() {
		return clusterID;
	}

	/**
	 * @param clusterID
	 *            The clusterID to set.
	 */
	public void setClusterID(Integer clusterID) {
		this.clusterID = clusterID;
	}

	public boolean isSingleDocumentWithoutSubcluster() {
		if (subCluster.size() == 0 && documentIds.size() == 1) {
			return true;
		}
		return false;
	}

	public boolean isMultipleDocumentWithoutSubcluster() {
		if (subCluster.size() == 0 && documentIds.size() > 1) {
			return true;
		}
		return false;
	}

	public boolean isSingleDocumentWithSubcluster() {
		if (subCluster.size() > 0 && documentIds.size() == 1) {
			return true;
		}
		return false;
	}

	public boolean isMultipleDocumentWithSubcluster() {
		if (subCluster.size() > 0 && documentIds.size() > 1) {
			return true;
		}
		return false;
	}

	/**
	 * @return Returns the parentID.
	 */
	public Integer getParentID() {
		return parentID;
	}

	/**
	 * @param parentID
	 *            The parentID to set.
	 */
	public void setParentID(Integer parentID) {
		this.parentID = parentID;
	}

	/**
	 * @return Returns the recursivDocCounts.
	 */
	public int getRecursivDocCounts() {
		return recursivDocCounts;
	}

	/**
	 * @param recursivDocCounts
	 *            The recursivDocCounts to set.
	 */
	public void setRecursivDocCounts(int recursivDocCounts) {
		this.recursivDocCounts = recursivDocCounts;
	}

	/**
	 * @return Returns the documents.
	 */
	public HashSet getDocuments() {
		return documents;
	}

	/**
	 * @param documents
	 *            The documents to set.
	 */
	public void setDocuments(HashSet documents) {
		this.documents = documents;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the heapID.
	 */
	public Integer getHeapID() {
		return heapID;
	}

	/**
	 * @param heapID
	 *            The heapID to set.
	 */
	public void setHeapID(Integer heapID) {
		this.heapID = heapID;
	}

	public HashSet getTerms() {
		return terms;
	}

	/**
	 * @return Returns the recursivDocumentIds.
	 */
	public HashSet getRecursivDocumentIds() {
		return recursivDocumentIds;
	}

	/**
	 * @param recursivDocumentIds
	 *            The recursivDocumentIds to set.
	 */
	public void setRecursivDocumentIds(HashSet recursivDocumentIds) {
		this.recursivDocumentIds = recursivDocumentIds;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the planeHierarchy.
	 */
	public boolean isPlaneHierarchy() {
		return planeHierarchy;
	}

	/**
	 * @param planeHierarchy
	 *            The planeHierarchy to set.
	 */
	public void setPlaneHierarchy(boolean planeHierarchy) {
		this.planeHierarchy = planeHierarchy;
	}
}
