package vkc.util;

public class TextMiningUtils {
	
	
	public static final int ggT( int[] l, int epsilon ) {

		int ggA = 1; //sollte mindestens 1 ergeben
		int i,j;
	
		for ( i=l.length-1; ((i>=0) && (l[i] ==0)); i-- ); 
	
		if ( i > 0) { //hat Inhalt (>0
			ggA = l[i];
			j = i-1;
			for ( ; j>=0; j-- ) { //stetig teilen
				if (l[j] != 0)
					ggA = TextMiningUtils.ggT( l[j], ggA, epsilon );
			}
			return ggA;	//  i=0; ergibt sich aus for-schleife
		} //if
		return ggA; //wenn ausser l[0] nichts belegt ist, return 1
	}


	public static final int ggT( int m, int n, int epsilon ) {
		
		int m1;
                
		if ( m < n ) {
			m1 = m;
			m = n;
			n = m1;
		} //if
                
		while ( n > epsilon ) {
			m1 = m  % n;
			m = n;
			n = m1;
		} //while
        
		return m;
			
	}
	
}
