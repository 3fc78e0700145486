package vkc.search;

import org.apache.lucene.search.DefaultSimilarity;

/**
 * Similarity calculation for the categories.
 * Uses the default Lucene behaviour.
 */
final class NNSimilarity extends DefaultSimilarity {
}
