/*
 * Wraps a stored classification result document and weights it by its title. Result 1 gets 1,
 * result 3 gets 0.8, the documents-based result gets 0.9, and any other title gets 0.
 */
package vkc.ws.axis.service.patent;

import vkc.db.entities.VKCDocument;

public class PatentClassifyResultDocument {
    private VKCDocument vkcDoc = null;

    public PatentClassifyResultDocument(VKCDocument vkcDoc) {
        this.vkcDoc = vkcDoc;
    }

    public float getWeight() {
        // Without a document the weight is a neutral 1.
        if (vkcDoc == null)
            return 1;

        float weight = 0.0f;
        if (vkcDoc.getTitle().equals(ByKeywordClassifier.getName())) {
            weight = 1;
        } else if (vkcDoc.getTitle().equals(ByStdTDocumentsClassifier.getName())) {
            weight = 0.8f;
        } else if (vkcDoc.getTitle().equals(ByDocumentsClassifier.getName())) {
            weight = 0.9f;
        }

        // Clamps the weight to 0..1, though the fixed weights above always lie in that range.
        if (weight < 0 || weight > 1)
            weight = 1;
        return weight;
    }

    public VKCDocument getClassifyResultDoc() {
        return vkcDoc;
    }
}
