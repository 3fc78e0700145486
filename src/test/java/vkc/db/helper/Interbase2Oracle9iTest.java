package vkc.db.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * The command-line tool Interbase2Oracle9i reads the Interbase set-up script at
 * db/dbschema/scripts/interbase/vkc_db_interbase_setup.sql under the working folder
 * and writes the Oracle 9i script to db/dbschema/scripts/oracle/vkc_db_oracle9i_setup.sql
 * (Interbase2Oracle8i: vkc_db_oracle8i_setup.sql).
 */
public class Interbase2Oracle9iTest extends TestCase {

	private static final String SCRIPT = "/* a small Interbase schema */\n"
			+ "CREATE GENERATOR GEN_DOCUMENTS_ID;\n"
			+ "SET GENERATOR GEN_DOCUMENTS_ID TO 41;\n"
			+ "\n"
			+ "CREATE TABLE DOCUMENTS (\n"
			+ "    DOCUMENTID BIGINT NOT NULL,\n"
			+ "    NAME VARCHAR(255),\n"
			+ "    PRIMARY KEY (DOCUMENTID)\n"
			+ ");\n"
			+ "\n"
			+ "CREATE ASC INDEX IDX_DOCUMENTS_NAME ON DOCUMENTS (NAME, DOCUMENTID);\n"
			+ "CREATE UNIQUE ASC INDEX IDX_DOCUMENTS_ID ON DOCUMENTS (DOCUMENTID);\n";

	/**
	 * The comment is dropped, BIGINT becomes INTEGER and VARCHAR becomes VARCHAR2. Each statement
	 * ends with a "/" line, and each index column is on its own line with "asc".
	 */
	private static final String EXPECTED = "create sequence GEN_DOCUMENTS_ID start with 42 increment by 1\n/\n\n"
			+ "CREATE TABLE DOCUMENTS (\n"
			+ "    DOCUMENTID INTEGER NOT NULL,\n"
			+ "    NAME VARCHAR2(255),\n"
			+ "    PRIMARY KEY (DOCUMENTID)\n"
			+ ")\n/\n\n"
			+ "create index IDX_DOCUMENTS_NAME on DOCUMENTS(\nNAME asc,\nDOCUMENTID asc\n)\n/\n\n"
			+ "create unique index IDX_DOCUMENTS_ID on DOCUMENTS(\nDOCUMENTID asc\n)\n/\n\n";

	/* the tool's paths are relative to the working folder (target/ under Maven) */
	private final File scripts = new File("db/dbschema/scripts").getAbsoluteFile();
	private final File interbase = new File(scripts, "interbase/vkc_db_interbase_setup.sql");
	private final File oracle = new File(scripts, "oracle/vkc_db_oracle9i_setup.sql");
	private final File oracle8i = new File(scripts, "oracle/vkc_db_oracle8i_setup.sql");

	protected void setUp() throws Exception {
		// tearDown deletes these files, so a run must not start over scripts that are already
		// there.
		assertFalse("would overwrite " + interbase, interbase.exists());
		assertFalse("would overwrite " + oracle, oracle.exists());
	}

	protected void tearDown() {
		interbase.delete();
		oracle.delete();
		oracle8i.delete();
		// Deleting a folder succeeds only when it is empty, so folders holding other scripts stay.
		interbase.getParentFile().delete();
		oracle.getParentFile().delete();
	}

	private void writeScript() throws Exception {
		interbase.getParentFile().mkdirs();
		// The output folder is made as well, so the tool has a folder to write into.
		oracle.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(interbase);
		out.write(SCRIPT.getBytes("US-ASCII"));
		out.close();
	}

	public void testGeneratorTableAndIndexesBecomeOracleStatements() throws Exception {
		writeScript();

		Interbase2Oracle9i.main(new String[0]);

		assertTrue("no Oracle script written", oracle.isFile());
		assertEquals(EXPECTED, new String(Files.readAllBytes(oracle.toPath()), "US-ASCII"));
	}

	/** the Oracle 8i tool, too, starts the sequence after the generator's last value */
	public void testOracle8iSequenceStartsAfterTheGeneratorValue() throws Exception {
		writeScript();

		Interbase2Oracle8i.main(new String[0]);

		String script = new String(Files.readAllBytes(oracle8i.toPath()), "US-ASCII");
		assertTrue(script, script.indexOf("create sequence GEN_DOCUMENTS_ID start with 42 minvalue 0 increment by 1") >= 0);
	}
}
