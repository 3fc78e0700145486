package vkc.misc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import vkc.util.VKCUtils;

public class VKCSimilarity {

	public static double compareAgentString(String docStr, Vector termweights, Vector catterms) {
    	if(   (docStr == null)
    	   || (termweights == null)
    	   || (termweights.size() != catterms.size())
    	   || (catterms.size() == 0)){
    		return -1d;
    	} else {
    		double similarity = 0;
    		try {
    			int catentries = catterms.size();
    			double queryVectorLength = 0;
    			double[] queryVector = new double[catentries];
    			double catVectorLength = 0;
    			double[] catVector = new double[catentries];

    			// Vektoren für die Bildung des Skalarprodukts
    			for (int i = 0; i < catentries; i++) {
    				queryVector[i] = 0;
    				catVector[i] = ((Double) termweights.elementAt(i)).doubleValue();            	
    			}

    			docStr = VKCUtils.convertToBasicSpelling(docStr);
    			String token = null;
    			for (int i = 0; i < catentries; i++) {
    				token = catterms.elementAt(i).toString();
    				int index = -1;
    				if(!token.equals("")){
    					do {
    						index = docStr.indexOf(token, index);
    						if (index < 0) {
    							break;                      
    						}
    						queryVector[i] += 1;
    						index = index + (token.length());
    					} while (index >= 0);
    				}
    			}

    			for (int i = 0; i < catentries; i++){
    				if (catVector[i] <= 0)
    					continue;
    				if (queryVector[i] > catVector[i])
    					queryVector[i] = catVector[i];
    				catVectorLength += (catVector[i] * catVector[i]);
    				queryVectorLength += (queryVector[i] * queryVector[i]);
    				similarity += queryVector[i] * catVector[i];
    			}

    			if (similarity == 0) {
    				return 0;
    			}           
    			similarity = similarity / (Math.sqrt(queryVectorLength) * Math.sqrt(catVectorLength));
    		} catch (Exception e) {
    			VKCLogManager.errorLog(VKCSimilarity.class, "", e.getMessage(), e);
    		}
    		return  similarity;
    	}
	}
	
	/**
	 * This method calculates the similarity between 2 Vectors of weighted terms.
	 * 
	 * @param Vector v1 this is the first Vector (or list) of weighted terms
	 * @param double v1Length
	 * @param Vector v2 this is the second Vector (or list) of weighted terms
	 * @param double v2Length
	 * 
	 * @return double the similarity value
	 **/
	public static final double getSimilarity( Vector v1, double v1Length, Vector v2, double v2Length ) {
		
		// TermDescriptor d1 und d2 nur referenzen auf die Vektoren.
		double simValue = 0;
		if(v1.size() > v2.size()) { // Vektoren tauschen
			Vector tmp = v1;
			double tmpLength = v1Length;
			v1 = v2;
			v2 = tmp;
			v1Length = v2Length;
			v2Length = tmpLength;
			tmp = null;
		}
		int size = v1.size();
		int index = 0;			
		TermDescriptor d1 = null;
		TermDescriptor d2 = null;
		int matches = 0;
	
		for (int i = 0; i < size; i++) {
			d1 = (TermDescriptor)v1.elementAt(i);				
			index = v2.indexOf(d1);				
			if (index >= 0)  {
				d2 = (TermDescriptor)v2.elementAt(index);				
				simValue = simValue+(d1.weight * d2.weight);	
				matches++;
			}				
		}			
		
		if (simValue == 0) return 0.0;
		simValue = simValue / (v1Length * v2Length);
		simValue = simValue * ((double)matches / (v1.size() + v2.size() - matches));
		return simValue;
	}
	
	
	/**
	 * This method calculates the similarity between 2 Vectors of weighted terms.
	 * 
	 * @param HashMap v1 this is the first Vector (or list) of weighted terms
	 * @param double v1Length
	 * @param HashMap v2 this is the second Vector (or list) of weighted terms
	 * @param double v2Length
	 * 
	 * @return double the similarity value
	 **/
	public static final double getSimilarity( HashMap v1, double v1Length, HashMap v2, double v2Length ) {
		
		// TermDescriptor d1 und d2 nur referenzen auf die Vektoren.
		double simValue = 0;
		if(v1.size() > v2.size()) { // Vektoren tauschen
			HashMap tmp = v1;
			double tmpLength = v1Length;
			v1 = v2;						
			v2 = tmp;
			v1Length = v2Length;
			v2Length = tmpLength;			
			tmp = null;
		}
		
		TermDescriptor d1 = null;
		TermDescriptor d2 = null;
		int matches = 0;
	    Iterator it = v1.keySet().iterator();
	    while(it.hasNext()) {
	    	String actTerm = (String)it.next();
        	d1 = (TermDescriptor)v1.get(actTerm);
            if (!v2.containsKey(actTerm))
            	continue;
        	d2 = (TermDescriptor)v2.get(actTerm);
        	simValue = simValue+(d1.weight * d2.weight);
        	matches++;
        }
		
		if (simValue == 0) return 0.0;
		simValue = simValue / (v1Length * v2Length);
		simValue = simValue * ((double)matches / (v1.size() + v2.size() - matches));
		return simValue;
	}

}
