/*
 * Splits an SQL script file into statements by reading it one byte at a time into a buffer. A
 * statement ends when the trimmed buffer ends with ';', and the ';' is kept or stripped according
 * to removeStmtLimiter. Block comments are discarded. Results are cached in a list, so settings
 * changed after the first parse have no effect.
 */
package vkc.db.helper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InterbaseSQLParser {
	private List stmts = new ArrayList();
	private File file = null;
	private boolean removeStmtLimiter = true;
	private boolean debug = false;
	
	
	public InterbaseSQLParser(String ddlFile){
		this.file = new File(ddlFile);
	}
	

	public List parseSQLFile() throws IOException{
		// A second call returns the cached list without reading the file again.
		if(!stmts.isEmpty()) return stmts;
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		int ch;
		StringBuffer buffer = new StringBuffer();
		while ((ch = bis.read()) != -1) {
			// Each byte becomes one char, so multi-byte characters are split.
			buffer.append((char) ch);
			if(buffer.toString().indexOf("/*")>-1){
				if(buffer.toString().indexOf("*/")>-1){
					buffer.delete(0, buffer.length());
				}
				continue;
			}
			// Clears leading whitespace so statements do not start with it.
			if(buffer.toString().trim().length()==0){
				buffer.delete(0, buffer.length());
				continue;
			}
			String s = buffer.toString().trim();
			// Any ';' ends a statement, including one inside a quoted literal.
			if(!s.endsWith(";")) continue;
			if(removeStmtLimiter) s = s.substring(0,s.length()-1);
			if(debug) System.out.println("S="+s);
			stmts.add(s);
			buffer.delete(0, buffer.length());
		}
		bis.close();
		return stmts;
	}
	
	public File getFile() {
		return file;
	}

	public boolean isRemoveStmtLimiter() {
		return removeStmtLimiter;
	}

	public void setRemoveStmtLimiter(boolean removeStmtLimiter) {
		this.removeStmtLimiter = removeStmtLimiter;
	}

	public boolean isDebug() {
		return debug;
	}


	public void setDebug(boolean debug) {
		this.debug = debug;
	}


	public static void main(String[] args) {
		InterbaseSQLParser parser = new InterbaseSQLParser("db/dbschema/scripts/interbase/vkc_db_interbase_setup.sql");
		parser.setDebug(true);
		try {
			parser.parseSQLFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
