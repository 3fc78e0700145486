package vkc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs a command-line tool of VKC as its own program (a new JVM with the test class path),
 * so that what its main sets up (e.g. the log files) stays out of the tests' JVM.
 */
public class ToolRunner {

	/**
	 * @return the exit code; the tool's output goes to this process' output
	 */
	public static int run(String mainClass, String[] args, File workingDir) throws Exception {
		return run(mainClass, args, workingDir, null);
	}

	/**
	 * @param env variables added to the tool's environment (e.g. DISPLAY), or null
	 * @return the exit code; the tool's output goes to this process' output
	 */
	public static int run(String mainClass, String[] args, File workingDir, Map env) throws Exception {
		List command = new ArrayList();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).directory(workingDir).inheritIO();
		if (env != null)
			builder.environment().putAll(env);
		Process process = builder.start();
		return process.waitFor();
	}
}
