/*
 * Accepts a directory entry when its name ends with the suffix given at construction, for use with
 * File.list or File.listFiles.
 */
package vkc.util;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilenameFilter implements FilenameFilter {

	private String suffix = null;
	
	private SuffixFilenameFilter() {}
	
	public SuffixFilenameFilter( String suffix ) {
		this.suffix = suffix;
	}

	public final boolean accept( File dir, String name ) {
		return name.endsWith( suffix );
	}
}
