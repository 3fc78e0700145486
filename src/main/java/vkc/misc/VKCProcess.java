package vkc.misc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs an external command and waits for its end, optionally with a
 * timeout. Standard output and standard error are read completely in
 * background threads, so the process can't block on a full pipe; they
 * are available in stdout and stderr after the process has ended.
 *
 */
public class VKCProcess {
	/** the standard output of the process, set after its end */
	public String stdout = null;

	/** the standard error output of the process, set after its end */
	public String stderr = null;

	private String[] cmd = null;
	private String[] env = null;
	private File dir = null;
	private Process process = null;

	/**
	 * Creates the process, without starting it.
	 *
	 * @param cmd the command and its arguments
	 * @param env the environment as name=value, null for the one of the VM
	 * @param dir the working directory, null for the one of the VM
	 */
	public VKCProcess(String[] cmd, String[] env, File dir) {
		super();
		this.cmd = cmd;
		this.env = env;
		this.dir = dir;
	}

	/**
	 * Runs the command and waits for its end.
	 *
	 * @return the exit code, -1 if the command could not be run
	 */
	public int execute() {
		return run(0);
	}

	/**
	 * Runs the command and waits at most the given time for its end.
	 * If the time runs out, the process is killed.
	 *
	 * @param seconds the timeout in seconds, 0 or less means no timeout
	 * @return the exit code, -1 if the command could not be run or was killed
	 */
	public int executeAndWaitWithTimeout(int seconds) {
		return run(seconds * 1000L);
	}

	/**
	 * Kills the process, if it is running.
	 */
	public void destroy() {
		Process p = process;
		if (p != null) {
			p.destroy();
		}
	}

	/**
	 * Returns the standard output of the ended process.
	 *
	 * @return the output, an empty string if there was none
	 */
	public String getStandardOutput() {
		return stdout == null ? "" : stdout;
	}

	/*
	 * starts the process, reads its output and waits for its end
	 */
	private int run(long timeoutMillis) {
		stdout = null;
		stderr = null;
		try {
			process = Runtime.getRuntime().exec(cmd, env, dir);
		}
		catch (IOException e) {
			VKCLogManager.errorLog(this, "1", "Can't run " + commandLine(), e);
			return -1;
		}

		try {
			// the process gets no input
			process.getOutputStream().close();
		}
		catch (IOException e) {
		}

		StreamReader outReader = new StreamReader(process.getInputStream());
		StreamReader errReader = new StreamReader(process.getErrorStream());
		outReader.start();
		errReader.start();

		TimeoutKiller killer = null;
		if (timeoutMillis > 0) {
			killer = new TimeoutKiller(timeoutMillis);
			killer.start();
		}

		int exitCode = -1;
		boolean interrupted = false;
		try {
			exitCode = process.waitFor();
		}
		catch (InterruptedException e) {
			interrupted = true;
			process.destroy();
		}
		if (killer != null) {
			killer.interrupt();
		}

		boolean killed = interrupted || (killer != null && killer.killed);
		try {
			if (killed) {
				// a killed process may leave children holding the pipes open
				outReader.join(5000);
				errReader.join(5000);
			}
			else {
				outReader.join();
				errReader.join();
			}
		}
		catch (InterruptedException e) {
			interrupted = true;
		}
		stdout = outReader.getText();
		stderr = errReader.getText();

		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		if (killed) {
			VKCLogManager.errorLog(this, "2", "Process killed after timeout of "
					+ (timeoutMillis / 1000) + " seconds: " + commandLine());
			return -1;
		}
		return exitCode;
	}

	/*
	 * the command as one line for the log
	 */
	private String commandLine() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; cmd != null && i < cmd.length; i++) {
			if (i > 0) {
				buf.append(' ');
			}
			buf.append(cmd[i]);
		}
		return buf.toString();
	}

	/*
	 * reads a stream of the process completely
	 */
	private class StreamReader
		extends Thread {
		private InputStream in = null;
		private StringBuffer text = new StringBuffer();

		public StreamReader(InputStream in) {
			super();
			this.in = in;
			setDaemon(true);
		}

		public void run() {
			Reader reader = new InputStreamReader(in);
			char[] buf = new char[4096];
			try {
				int n;
				while ((n = reader.read(buf)) != -1) {
					synchronized (text) {
						text.append(buf, 0, n);
					}
				}
			}
			catch (IOException e) {
				// stream closed, e.g. the process was killed
			}
			finally {
				try {
					reader.close();
				}
				catch (IOException e) {
				}
			}
		}

		public String getText() {
			synchronized (text) {
				return text.toString();
			}
		}
	}

	/*
	 * kills the process when the timeout runs out, unless interrupted before
	 */
	private class TimeoutKiller
		extends Thread {
		private long timeoutMillis = 0;
		private volatile boolean killed = false;

		public TimeoutKiller(long timeoutMillis) {
			super();
			this.timeoutMillis = timeoutMillis;
			setDaemon(true);
		}

		public void run() {
			try {
				sleep(timeoutMillis);
			}
			catch (InterruptedException e) {
				// the process has ended in time
				return;
			}
			try {
				process.exitValue();
				// the process has just ended by itself
				return;
			}
			catch (IllegalThreadStateException e) {
				// still running
			}
			killed = true;
			destroy();
		}
	}
}
