package vkc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a command-line tool of VKC as its own program (a new JVM with the test class path),
 * so that what its main sets up (e.g. the log files) stays out of the tests' JVM.
 */
public class ToolRunner {

	/**
	 * @return the exit code; the tool's output goes to this process' output
	 */
	public static int run(String mainClass, String[] args, File workingDir) throws Exception {
		List command = new ArrayList();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(workingDir).inheritIO().start();
		return process.waitFor();
	}
}
