/*
 * Holds one gene parsed from three decimal strings, relFeatureSumTreshold, useKHits and fitness;
 * text that does not parse throws NumberFormatException.
 */
package vkc.search;

/**
 * class for hashing genes.
 */
final class InitialGene {

   public Double relFeatureSumTreshold;
   public Double useKHits;
   public double fitness;

   public InitialGene(String relFeatureSumTreshold,
                      String useKHits,
                      String fitness)
   {
      this.relFeatureSumTreshold = new Double(relFeatureSumTreshold);
      this.useKHits = new Double(useKHits);
      this.fitness = new Double(fitness).doubleValue();
   }
}
