package vkc.clusterer;

import java.util.HashSet;

import vkc.analyse.SummaryEntry;

public class ClusteringDocument {
	/**
	 * ID für das Dokument aus dem DB Index
	 */
	private Integer documentId;

	/**
	 * Flag ob Dokument bereits geclustered wurde
	 */
	private boolean isClustered;

	/**
	 * Terme des Dokumentvektors
	 */
	private SummaryEntry vDocTerms[];

	/**
	 * Länge des Vektors mit allen unwichtigen und oft vorkommnden Worten
	 */
	private double docVectorlength;

	/**
	 * Aktuelle Clusterzugehörigkeit des Dokuments
	 */
	private Integer clusterID;

	/**
	 * Enthält alle Termen, welche mehr als einmal vorkommen
	 */
	private HashSet termEntries = new HashSet();

	/**
	 * Ermittelter Titel eines Dokuments
	 */
	private String documentTitel;

	public double getDocVectorlength() {
		return docVectorlength;
	}

	public void setDocVectorlength(double docVectorlength) {
		this.docVectorlength = docVectorlength;
	}
	public void setVDocTerrms(SummaryEntry[] docTerrms) {
		// Keeps the caller's array itself, so later changes to it show here.
		vDocTerms = docTerrms;
	}
	/**
	 * @return Returns the documentId.
	 */
	public Integer getDocumentId() {
		return documentId;
	}

	/**
	 * @param documentId
	 *            The documentId to set.
	 */
	public void setDocumentId(Integer documentId) {
		this.documentId = documentId;
	}

	/**
	 * @return Returns the clusterID.
	 */
	public Integer getClusterID() {
		return clusterID;
	}

	/**
	 * @param caregoryID
	 *            The clusterID to set.
	 */
	public void setClusterID(Integer caregoryID) {
		this.clusterID = caregoryID;
	}

	/**
	 * @return Returns the isClustered.
	 */
	public boolean isClustered() {
		return isClustered;
	}

	/**
	 * @param isClustered
	 *            The isClustered to set.
	 */
	public void setClustered(boolean isClustered) {
		this.isClustered = isClustered;
	}

	/**
	 * @return Returns the documentTitel.
	 */
	public String getDocumentTitel() {
		return documentTitel;
	}

	/**
	 * @param documentTitel
	 *            The documentTitel to set.
	 */
	public void setDocumentTitel(String documentTitel) {
		this.documentTitel = documentTitel;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ClusteringDocument))
			return false;
		ClusteringDocument d = (ClusteringDocument) obj;
		// Two documents are equal when their documentIds are equal; cluster membership, terms and
		// title play no part. This object's documentId must be set before comparing.
		return this.getDocumentId().equals(d.getDocumentId());

	}

	@Override
	public int hashCode() {
		// Hashes only documentId to match equals, with a null id giving 0. Change documentId only
		// while the object sits in no hash-based collection.
		return documentId == null ? 0 : documentId.hashCode();
	}

	public HashSet getTermEntries() {
		// Returns the set itself, so callers add to and read it directly.
		return termEntries;
	}

	public SummaryEntry[] getVDocTerms() {
		return vDocTerms;
	}
}
