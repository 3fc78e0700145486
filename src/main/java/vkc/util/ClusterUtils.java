/*
 * Runs clustering over one category: it picks a clusterer class from the algorithm mode, asks it
 * for its result map and prints the elapsed time to standard output. Only static use is possible,
 * as the constructor is private.
 */
package vkc.util;

import java.util.HashMap;

import vkc.clusterer.Clustern;
import vkc.clusterer.ClusternAverage;
import vkc.clusterer.ClusternClink;
import vkc.clusterer.ClusternSlink;
import vkc.db.entities.VKCCategory;
import vkc.view.form.ClusterCategoryForm;

public class ClusterUtils {

    private ClusterUtils() {}

    public static final HashMap clusterCategory(VKCCategory category, Integer clusterAlgoMode, Integer clusterMode, boolean termIntersection) {
        Clustern vkcClusterer = null;
        long timeStart = System.currentTimeMillis();
        // The constant is the receiver of equals, so a null clusterAlgoMode never throws and falls
        // through to the final branch.
        if (ClusterCategoryForm.CLUSTER_AVERAGE.equals(clusterAlgoMode)) {
            vkcClusterer = new ClusternAverage(category, 1, clusterMode, termIntersection);
        }
        else
            if (ClusterCategoryForm.CLUSTER_CLINK.equals(clusterAlgoMode)) {
                vkcClusterer = new ClusternClink(category, 1, clusterMode, termIntersection);
            }
            else
                if (ClusterCategoryForm.CLUSTER_SLINK.equals(clusterAlgoMode)) {
                    vkcClusterer = new ClusternSlink(category, 1, clusterMode, termIntersection);
                }
               else {
                    // Any unmatched or null mode gets the average clusterer, the same as
                    // CLUSTER_AVERAGE.
                    vkcClusterer = new ClusternAverage(category, 1, clusterMode, termIntersection);
                } 
        HashMap cluster = vkcClusterer.getCluster();
        long timeEnd = System.currentTimeMillis();
        // The timing spans both constructing the clusterer and getCluster, so work done in either
        // counts.
        long timeRun = timeEnd - timeStart;

        System.out.println("Das Clustern hat "+timeRun+" Millisecunden gedauert!!!");
        return cluster;
    }

}
