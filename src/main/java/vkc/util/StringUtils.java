/*
 * Static helpers for strings: trimming and emptiness checks, a loose e-mail shape test,
 * replacement of characters in the 0x80–0x9F range, padding, token and character replacement,
 * locale-aware number parsing and two-decimal formatting, truncation, a reversible digit-to-letter
 * encoding of integers, and fixed-width zero-padded rendering of int and long values. Several
 * helpers build on each other: isEmpty and isEmailValid go through normalize, and getHtmlFormatted
 * chains replaceToken and replaceChar. The class keeps no state, so the methods can be called in
 * any order.
 */
package vkc.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

import vkc.misc.VKCLogManager;

public class StringUtils {

	public static final boolean isEmailValid( String email ) {
		
		email = normalize( email );
		
		int indexAt = email.indexOf('@');
		if ( indexAt <= 0 )
			return false;
		
		int indexDot = email.indexOf( '.', (indexAt + 2) );
		if ( indexDot <= 0 )
			return false;
		
		if ( indexDot == (email.length() - 1) )
			return false;
		
		return true;
	}
	
	
	public static final String normalize( String s ) {
		return s != null ? s.trim() : "";
	}
	


	/**
	 * Each character whose code is one of the listed cases in 0x80–0x9F is swapped for the
	 * substitute text given, and some substitutes are several characters long. Every other
	 * character is copied unchanged, the result is trimmed, and null gives an empty string.
	 */
	public static final String encodingAdaptation( String s ) {
		
		if ( s == null )
			return "";
		
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<s.length(); ++i) {
			char c = s.charAt(i);
			switch ( (short)c ) {
				case 0x80: sb.append('\u00a4');
						   break;

				case 0x82: sb.append(',');
						   break;
						   
				case 0x83: sb.append('f');
						   break;
						   
				case 0x84:
				case 0x93:
				case 0x94: sb.append('"');
				   		   break;
				
				case 0x85: sb.append("...");
						   break;

				case 0x86: sb.append('+');
						   break;

				case 0x87: sb.append("++");
						   break;

				case 0x88: sb.append('^');
						   break;

				case 0x89: sb.append("0/00");
						   break;

				case 0x8A: sb.append('\u00a6');
						   break;
				
				case 0x8B: sb.append('<');
						   break;
				
				case 0x8C: sb.append('\u00bc');
						   break;

				case 0x8E: sb.append('\u00b4');
						   break;
						   
				case 0x91:
				case 0x92: sb.append('\'');
						   break;

				case 0x95: sb.append('*');
				   		   break;

				case 0x96: sb.append('-');
						   break;

				case 0x97: sb.append('-');
						   break;

				case 0x98: sb.append('~');
						   break;
						   
				case 0x99: sb.append("TM");
						   break;						   
						   
				case 0x9A: sb.append('\u00a8');
						   break;

				case 0x9B: sb.append('>');
						   break;

				case 0x9C: sb.append('\u00bd');
						   break;

				case 0x9E: sb.append('\u00b8');
						   break;						   

				case 0x9F: sb.append('\u00be');
						   break;						   
						   
				default : sb.append( c );			   
			}
		}
		
		return sb.toString().trim();
	}


	/**
	 * Characters with codes strictly between 0x7F and 0xA0 become decimal numeric references, so
	 * code 0x85 is written as "&#133;". All other characters are kept, and the result is trimmed.
	 */
	public static final String cp1252numEntityEnc( String s ) {
		if ( s == null )
				return "";
				
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<s.length(); ++i) {
				char c = s.charAt(i);
				short num = (short)c;
				if ( (num > 0x7F) && (num < 0xA0) )
						sb.append("&#" + num + ";");
				else
						sb.append( c );			   
			}
			return sb.toString().trim();		
	}


	/**
	 * Pads on the right with c until the length reaches len. A string that is already that long or
	 * longer comes back untouched and is never shortened. Null is treated as empty, so
	 * fillUp(null,'x',3) gives "xxx".
	 */
	public static final String fillUp( String s, char c, int len ) {

		s = (s != null) ? s : "";
		if ( s.length() >= len )
			return s;
		
		StringBuffer sb = new StringBuffer( s );
		int sbLen = sb.length();
		
		for (int i=sbLen; i<len; ++i)
			sb.append( c );

		return sb.toString();
	}

	
	/**
	 * Every occurrence of c is replaced by newStr. Null input returns null rather than an empty
	 * string.
	 */
	public static final String replaceChar( String s, char c, String newStr ) {

		if ( s == null )
			return null;
		
		StringBuffer sb = new StringBuffer();
			
		for (int i=0; i<s.length(); ++i) {
			if ( s.charAt(i) == c )
				sb.append( newStr );				
			else
				sb.append( s.charAt(i) );
		}

		return sb.toString();
	}


	/**
	 * Drops every character for which Character.isIdentifierIgnorable is true, meaning ignorable
	 * control and format characters. Null stays null.
	 */
	public static final String replaceSpecialChars( String s ) {
		if ( s == null )
				return null;

		StringBuffer sb = new StringBuffer();
		for (int i=0; i<s.length(); ++i) {
			char c = s.charAt(i);
			if ( !Character.isIdentifierIgnorable(c) )
				sb.append( c );
		}

		return sb.toString();
	}	
	
	
	/**
	 * Replaces matches left to right without overlap. Because str is cut past each match, inserted
	 * replacement text is never searched again, so ("aXbX","X","-") gives "a-b-". The empty-token
	 * guard is needed because indexOf("") is always 0 and the loop would never end.
	 */
	public static final String replaceToken( String str, String token, String replacement ) {
		
		if ( (str == null) || (token == null) || (token.length() == 0) || (replacement == null) )
			return str;
		
		StringBuffer sb = new StringBuffer();
		int tokenLen = token.length();
		int index = 0;
		
		while ( true ) {
			index = str.indexOf( token );
			if ( index < 0 )
				break;
			
			sb.append( str.substring(0, index) );
			sb.append( replacement );
			
			str = str.substring( index+tokenLen );
		} //while
			
		return sb.toString()+str;
	}	
	
	
	/**
	 * Reads the leading number with the locale's number format and throws ParseException when no
	 * number is found. For example, "1,5" gives 1.5 under a locale that uses a comma as decimal
	 * separator.
	 */
	public static final double parseDouble( String num, Locale l ) throws ParseException {
		DecimalFormat f = (DecimalFormat)NumberFormat.getInstance( l );
		return f.parse( num ).doubleValue();
	}
	

	/**
	 * Parses s with the locale's format and passes the value to the double overload for
	 * formatting. Any failure is logged and yields an empty string. Example: "1234,5" under
	 * Locale.GERMANY becomes "1.234,50".
	 */
	public static final String toDecimalString( String s, Locale l ) {
		try {
			DecimalFormat f = (DecimalFormat)NumberFormat.getInstance(l);
			f.setMinimumFractionDigits( 2 );
			f.setMaximumFractionDigits( 2 );
			f.setGroupingSize( 3 );

		return StringUtils.toDecimalString( (f.parse( s )).doubleValue(), l );
		}
		catch (Exception e) {
			VKCLogManager.errorLog( StringUtils.class, "", e.getMessage(), e );
			return "";
		}
	}


	/**
	 * Always writes exactly two fraction digits, grouped by thousands, using DecimalFormat's
	 * default half-even rounding; 1234.567 under Locale.US gives "1,234.57".
	 */
	public static final String toDecimalString( double d, Locale l ) {
			DecimalFormat f = (DecimalFormat)NumberFormat.getInstance(l);
			f.setMinimumFractionDigits( 2 );
			f.setMaximumFractionDigits( 2 );
			f.setGroupingSize( 3 );			
			return f.format( d );
	}
	
	
	/**
	 * A string shorter than len comes back unchanged. Otherwise the first len characters plus
	 * "..." are returned, so cut("abcde",5) gives "abcde...".
	 */
	public static final String cut( String s, int len ) {
		if ( s == null )
			return null;
		
		if ( s.length() < len )
			return s;
		
		return s.substring( 0, len )+"...";
	}
	
	
	/**
	 * Writes the decimal form of the number, with '-' as 'n' and each digit 0–9 as 'a'–'j', so -42
	 * becomes "nec". decodeToInteger reverses this.
	 */
	public static final String encodeToLetter( Integer integer ) {
		
		if ( integer == null )
			return "";
		
		HashMap map = new HashMap();
		map.put("-", "n");
		map.put("0", "a");
		map.put("1", "b");
		map.put("2", "c");
		map.put("3", "d");
		map.put("4", "e");
		map.put("5", "f");
		map.put("6", "g");
		map.put("7", "h");
		map.put("8", "i");
		map.put("9", "j");
		
		String decodedId = "";
		String id = integer.toString();
		if ( integer.intValue() < 0 ) {
			for ( int i=0; i<id.length(); ++i )
				decodedId += (String)map.get( id.charAt(i)+"" );
			return decodedId;
		}
		
		for ( int i=0; i<id.length(); ++i )
				decodedId += (String)map.get( id.charAt(i)+"" );
		
		return decodedId;
	}
	
	
	/**
	 * Any character other than 'n' or 'a'–'j' gives null. So does a mapped string that is not a
	 * valid int, such as "n" alone or a value beyond the int range. Example: "nec" maps to "-42"
	 * and returns -42.
	 */
	public static final Integer decodeToInteger( String string ) {

        if ( isEmpty(string) )
			return null;
        
		HashMap map = new HashMap();
		map.put("n", "-");
		map.put("a", "0");
		map.put("b", "1");
		map.put("c", "2");
		map.put("d", "3");
		map.put("e", "4");
		map.put("f", "5");
		map.put("g", "6");
		map.put("h", "7");
		map.put("i", "8");
		map.put("j", "9");		
		
		String value = "";
		for ( int i=0; i<string.length(); ++i ) {
			if(map.containsKey(string.charAt(i)+""))
				value += (String)map.get( string.charAt(i)+"" );
            else
                return null;
		}
		
        try {
			return new Integer(value);
        }
        catch ( NumberFormatException e ) {
	        return null;
		}
	}


    /**
     * True for null and for whitespace-only strings, because the length is checked after trimming.
     */
    public static final boolean isEmpty( String s ) {
			return ((s != null) && (normalize(s).length() > 0)) ? false : true;
    }
    
    
    public static final String getHtmlFormatted( String s ) {
    	
    	if ( s == null )
    		return "";
    	
    	// CRLF pairs must be replaced first, or each pair would turn into two breaks. The
    	// remaining lone CR and LF characters then become one break each.
    	s = replaceToken( s, "\r\n", "<br>" );
    	s = replaceChar( s, '\r', "<br>" );
    	s = replaceChar( s, '\n', "<br>" );
    	
    	return s;
    }


	/**
	 * Pads the digits with leading zeros to 19 places and puts '-' in front of negatives. So 42
	 * gives seventeen zeros then "42", and -42 gives "-" plus seventeen zeros and "42".
	 * Long.MIN_VALUE must bypass this path, because negating it overflows to itself and the
	 * padding length would become negative.
	 */
	public static final String toString(long l) {
	    String zero = "0000000000000000000";  // 19 0's
	    String sfill;
	    String signNegative = "-";          
	    
	    if (l == 0)
	        return zero;
	    else if(l == Long.MAX_VALUE || l == Long.MIN_VALUE)
	    	return Long.toString(l);	    	
	    else if (l < 0) {
	        String s1 = Long.toString(-l);	// 1 duplicate string created here
	        int len = zero.length() - s1.length();
	        sfill = signNegative + zero.substring(0, len);
	        return sfill+s1;	// 1 more string created here
	    }
	    else {
	    	String s1 = Long.toString(l);
	    	int len = zero.length()-s1.length();
	    	sfill = zero.substring(0,len);
	    }	    	
	    return sfill+Long.toString(l); // 1 more string created here
	} 


	/**
	 * Null gives an empty string; otherwise the long overload formats the value.
	 */
	public static final String toString(Long l) {
		return ( l != null ) ? toString( l.longValue() ) : "";
	}


	/**
	 * Uses the same scheme with 10 digits: 7 gives "0000000007" and -7 gives "-0000000007".
	 * Integer.MIN_VALUE is returned unpadded because it cannot be negated.
	 */
	public static final String toString(int i) {
	    String zero = "0000000000";  // 10 0's
	    String sfill;
	    String signNegative = "-";            
	    
	    if (i == 0)
	        return zero;
	    else if(i == Integer.MAX_VALUE || i == Integer.MIN_VALUE)
	    	return Integer.toString(i);
	    else if (i < 0) {
	        String s1 = Integer.toString(-i);	// 1 duplicate string created here
	        int len = zero.length() - s1.length();
	        sfill = signNegative + zero.substring(0, len);
	        return sfill+s1;	// 1 more string created here
	    }
	    else {
	    	String s1 = Integer.toString(i);
	    	int len = zero.length()-s1.length();
	    	sfill = zero.substring(0,len);
	    }	    	
	    return sfill+Integer.toString(i); // 1 more string created here
	}


	public static final String toString(Integer i) {
		return ( i != null ) ? toString( i.intValue() ) : "";
	}	
	
	
}
