package jp.co.normedex.cardionspecchecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;

/**
 * Test helper: starts the server as the README does ({@code -rg} with the debug port 8080, under the
 * display the tests run with) and sends requests as a client does, one per connection.
 */
public final class ServerRun implements AutoCloseable {
	public static final int PORT = 8080;
	private final Process process;

	public ServerRun() throws Exception {
		// The server's output and errors go to target/server-it.log, the file named when startup
		// fails.
		process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dfile.encoding=UTF-8", "-Dmyapp.debug=true", "-jar", "target/cardionspecchecker.jar", "-rg")
				.directory(ProgramRun.ROOT).redirectErrorStream(true)
				.redirectOutput(new File(ProgramRun.ROOT, "target/server-it.log")).start();
		// Polls CanConnect every 500 ms for up to 60 s, and gives up early if the process has
		// died.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				// Only an IOException leads to the sleep; any other answer is retried at once.
				if ("success".equals(request("requesttype=CanConnect"))) {
					return;
				}
			} catch (java.io.IOException e) {
				if (System.currentTimeMillis() > end || !process.isAlive()) {
					close();
					throw new AssertionError("the server did not start; see target/server-it.log", e);
				}
				Thread.sleep(500);
			}
		}
	}

	/** Sends one request (its lines, then an empty line) and reads the answer to the end. */
	public static String request(String... lines) throws java.io.IOException {
		try (Socket socket = new Socket("127.0.0.1", PORT)) {
			// The two-minute read timeout lets a slow answer finish instead of failing the test.
			socket.setSoTimeout(120000);
			OutputStream out = socket.getOutputStream();
			for (String line : lines) {
				out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			}
			// The empty line ends the request; the answer is complete when the server closes the
			// connection.
			out.write("\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			InputStream in = socket.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			return new String(answer.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Sends a request with a file as a client does: the filename line, then the file in Base64. */
	public static String requestWithFile(String request, String filename, byte[] data, String tag) throws java.io.IOException {
		// filelen is the byte count before Base64 encoding.
		return request(request, "filename=" + filename + "&filelen=" + data.length + "&tags=" + tag,
				Base64.encodeBase64String(data));
	}

	/** Asks the progress of a check until it is 100, and returns the last answer. */
	public static String waitForProgress(String id) throws Exception {
		String progress = "";
		// At most 240 asks 500 ms apart, about two minutes; stops early on 100 or -1.
		for (int i = 0; i < 240 && !progress.equals("100") && !progress.equals("-1"); i++) {
			progress = request("requesttype=AskProgress&requestid=" + id);
			if (!progress.equals("100")) {
				Thread.sleep(500);
			}
		}
		return progress;
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		// A server that ignores destroy for 20 s is killed forcibly.
		if (!process.waitFor(20, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
	}
}
