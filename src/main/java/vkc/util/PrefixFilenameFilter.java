package vkc.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names starting with a given prefix.
 */
final class PrefixFilenameFilter implements FilenameFilter {

	private String prefix = null;
	
	private PrefixFilenameFilter() {}
	
	public PrefixFilenameFilter( String prefix ) {
		this.prefix = prefix;
	}

	public final boolean accept( File dir, String name ) {
		return name.startsWith( prefix );
	}
}
