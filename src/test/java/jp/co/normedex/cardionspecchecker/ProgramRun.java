/*
 * Starts the packaged jar in a child process using the java binary of the running JVM, with the
 * repository root as working directory, and captures what it prints. Standard error is merged into
 * standard output and standard input is closed at once. The output is read to its end before the
 * exit wait begins, so the five-minute limit counts only from then. The result holds the exit code
 * and the output decoded as UTF-8.
 */
package jp.co.normedex.cardionspecchecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the packaged jar the way the README does, from the repository root.
 */
public final class ProgramRun {
	/**
	 * The working directory of the test JVM; the relative jar path and the target paths resolve
	 * against it.
	 */
	public static final File ROOT = new File(System.getProperty("user.dir"));
	public static final File JAR = new File(ROOT, "target/cardionspecchecker.jar");

	public final int exitCode;
	public final String output;

	private ProgramRun(int exitCode, String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	/** Runs {@code java -Dfile.encoding=UTF-8 [jvmOptions] -jar target/cardionspecchecker.jar args} and waits for it. */
	public static ProgramRun run(List<String> jvmOptions, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Dfile.encoding=UTF-8");
		command.addAll(jvmOptions);
		command.add("-jar");
		command.add("target/cardionspecchecker.jar");
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(ROOT).redirectErrorStream(true).start();
		process.getOutputStream().close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		if (!process.waitFor(5, TimeUnit.MINUTES)) {
			process.destroyForcibly();
			throw new AssertionError("the program did not end: " + out);
		}
		return new ProgramRun(process.exitValue(), new String(out.toByteArray(), StandardCharsets.UTF_8));
	}

	public static ProgramRun run(String... args) throws Exception {
		return run(new ArrayList<String>(), args);
	}
}
