package vkc.misc;

import vkc.converter.DocConverter;

public class ProcessKiller
	extends Thread {
	private String binDir = null;
	private String filename = null;
	private int timeoutMinutes = 0;

	public ProcessKiller(String filename, int timeoutMinutes) {
		super();
		this.filename = filename;
		this.timeoutMinutes = timeoutMinutes;
		binDir = DocConverter.getBasePath();
	}

	public ProcessKiller(String binDir, String filename, int timeoutMinutes) {
		this(filename, timeoutMinutes);
		this.binDir = binDir;
	}

	public void run() {
		// Interrupting this thread during the wait cancels the kill.
		try {
			// The wait is computed in int milliseconds, e.g. 5 minutes gives 300000; only up to
			// 35791 minutes fit.
			sleep(timeoutMinutes * 60 * 1000);
		}
		catch (InterruptedException e) {
			// Interrupt has happened
			return;
		}
		killProcessByFileHandle();
	}

	private void killProcessByFileHandle() {
		VKCProcess handleProcess = new VKCProcess(new String[] {
			binDir + "/" + "WhoUses.exe",
			filename
		}, null, null);
		int exitCode = handleProcess.execute();
		if (exitCode == 0) {
			// success: skip the two header lines of the WhoUses output
			String[] ss = handleProcess.getStandardOutput().split("\n");
			// Starting at index 2 skips the two header lines; a nonzero exit code kills nothing.
			for (int i = 2; i < ss.length; i++) {
				WhoUsesEntry e = new WhoUsesEntry(ss[i]);
				// Processes whose name starts with "java", in any case, are never killed.
				if (!e.getProcessName().toLowerCase().startsWith("java")) {
					e.killProcess();
				}
			}
		}
	}

	/*
	 * class inner class definition to analyze the WhoUses output
	 */
	private class WhoUsesEntry {
		private String line = null;

		public WhoUsesEntry(String line) {
			super();
			this.line = line;
		}

		public boolean killProcess() {
			VKCProcess killProcess = new VKCProcess(new String[] {
				"taskkill.exe",
				"/PID",
				getPID() + "",
				"/F"
			}, null, null);
			int exitCode = killProcess.execute();
			if (exitCode == 0) {
				return true;
			}
			else {
				return false;
			}
		}

		/**
		 * Returns the pID.
		 * 
		 * @return int
		 */
		public int getPID() {
			// pID is always a hex value with a lenght of 6
			return hex2Int(line.substring(0, 6));
		}

		/**
		 * Returns the process name.
		 * 
		 * @return String
		 */
		public String getProcessName() {
			// The output has fixed-width columns: PID in 0-5, name in 8-29, file name from 30. A
			// line shorter than 30 characters makes substring throw.
			return line.substring(8, 30).trim();
		}

		/**
		 * Returns the file name.
		 * 
		 * @return String
		 */
		public String getFileName() {
			return line.substring(30).trim();
		}

		public String toString() {
			return "PID:  " + getPID() + "\nName: " + getProcessName() + "\nFile: " + getFileName();
		}

		// converts a hex string (optionally prefixed with 'x') to a int value
		private int hex2Int(String s) {
			final String HEX_DIGITS = "0123456789abcdef";

			int value = 0;
			s = s.toLowerCase();
			// Reads digits from the right and stops at an 'x' or the start of the string, so
			// "0x01a4" gives 420.
			for (int i = s.length() - 1, j = 0; i >= 0 && !(s.charAt(i) == 'x'); i--, j++) {
				value += HEX_DIGITS.indexOf(s.charAt(i)) * (int) (Math.pow(16, j));
			}
			return value;
		}

	}

	/*
	 * test code
	 */
	public static void main(String[] args) {
		VKCLogManager.init("c:/temp/test_", ".log");
		VKCLogManager.setEnableLogging(true);
		VKCLogManager.setLogToConsole(true);

		ProcessKiller killer = new ProcessKiller(
				"D:/work/eclipse3/VKC3/bin/win32",
				"nachweis.xls",
				1);
		killer.killProcessByFileHandle();
	}

}
