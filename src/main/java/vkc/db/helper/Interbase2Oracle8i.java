/*
 * Converts an Interbase DDL script into an Oracle 8i script. InterbaseSQLParser splits the input
 * into statements, and each one is rewritten by its leading words, then has its types replaced,
 * and is written out. A create generator statement is held back and merged with the next set
 * generator into one create sequence.
 */
package vkc.db.helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class Interbase2Oracle8i {

	private void convert(String ddlFile) throws IOException {
		InterbaseSQLParser parser = new InterbaseSQLParser(ddlFile);
		parser.setRemoveStmtLimiter(false);
		List stmts = parser.parseSQLFile();
		
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(parser.getFile().getParentFile().getParentFile(), "oracle/vkc_db_oracle8i_setup.sql")));
		String lastGenStmt = null;
		for (Iterator iter = stmts.iterator(); iter.hasNext();) {
			String s = (String) iter.next();
			if(s.toLowerCase().startsWith("create generator ")){
				lastGenStmt = s;
				continue;
			}
			if(s.toLowerCase().startsWith("set generator ")){
				// The held generator, minus its ';', is joined to this statement, minus its last
				// character, and split on whitespace. For "create generator G;" and "set generator
				// G to 5;" this gives ss[2]=G and ss[7]=5, so the sequence starts at 6.
				s = lastGenStmt.substring(0, lastGenStmt.indexOf(";"))+" "+s.substring(0, s.length()-1);
				String[] ss = s.split("\\s");
				s = "create sequence "+ss[2]+" start with "+(Long.parseLong(ss[7].trim())+1)+" minvalue 0 increment by 1;";
			}
			else if(s.toLowerCase().startsWith("create unique asc ")){
				String[] ss = s.split("\\s|,|\\)|\\(|;");
				s = "create unique index "+ss[4]+" on "+ss[6]+"(\n";
				for(int i=7; i<ss.length; i++){
					if(ss[i].trim().length() > 0) s += ss[i]+" asc,\n";
				}
				s= s.substring(0, s.length()-2)+"\n);";
			}
			else if(s.toLowerCase().startsWith("create asc ")){
				String[] ss = s.split("\\s|,|\\)|\\(|;");
				s = "create index "+ss[3]+" on "+ss[5]+"(\n";
				for(int i=6; i<ss.length; i++){
					if(ss[i].trim().length() > 0) s += ss[i]+" asc,\n";
				}
				s= s.substring(0, s.length()-2)+"\n);";
			}
			
			if(s.toLowerCase().startsWith("create table ")) {
			}
			else if(s.toLowerCase().startsWith("create view ")){
			}
			s = s.replaceAll("BIGINT", "INTEGER");
			s = s.replaceAll("VARCHAR", "VARCHAR2");
			// The whitespace in front of TIMESTAMP is required, so CURRENT_TIMESTAMP, which has
			// '_' before it, is left for the next line.
			s = s.replaceAll("\\sTIMESTAMP", " DATE");
			s = s.replaceAll("CURRENT_TIMESTAMP", "SYSDATE");
			s = s.replaceAll("\n\\s\n", "\n");
			s = s.substring(0, s.length()-1)+"\n/";
			bos.write(s.getBytes());
			bos.write('\n');
			bos.write('\n');
		}
        bos.flush(); 
        bos.close();
	}

	
	public static void main(String[] args) {
		Interbase2Oracle8i i2o = new Interbase2Oracle8i(); 
		try {
			i2o.convert("db/dbschema/scripts/interbase/vkc_db_interbase_setup.sql");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
