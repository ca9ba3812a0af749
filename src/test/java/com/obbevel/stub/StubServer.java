/*
 * Launches the test HTTP and HTTPS server as a child java process and waits until ports 80 and 443
 * accept connections; a listener already on port 80 is taken as a running server. The child gets
 * the project's hosts file, trust store and both properties files, writes to a log file, and is
 * destroyed by a shutdown hook when this JVM exits.
 */
package com.obbevel.stub;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in for the game maker's servers (stubs/server, compiled by the build to
 * target/stub-server) as a process of its own on ports 80 and 443, once per test JVM, and stops it
 * when that JVM ends. Tests change its settings by writing target/stub-settings.properties (keys
 * as in stubs/server/stub.properties), which it reads on every request.
 */
public final class StubServer {

	/**
	 * The last process this class started.
	 */
	private static Process process;

	private StubServer() {
	}

	public static synchronized void ensureStarted() {
		// Anything accepting on port 80 counts as started, including a server left by another JVM.
		if (listening(80)) {
			return;
		}
		// The basedir property is used if set, else the working directory.
		File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
		File classes = new File(base, "target/stub-server");
		if (!new File(classes, "StandInServer.class").isFile()) {
			throw new IllegalStateException("stand-in server not built: " + classes + " (run the Maven build)");
		}
		String keystore = new File(base, "target/stub.jks").getPath();
		String password = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass");
		List<String> cmd = new ArrayList<>();
		// The child runs on the same JDK as the tests.
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// jdk.net.hosts.file makes the child's host name lookups use that file.
		cmd.add("-Djdk.net.hosts.file=" + new File(base, "stubs/hosts").getPath());
		cmd.add("-Djavax.net.ssl.trustStore=" + keystore);
		cmd.add("-Djavax.net.ssl.trustStorePassword=" + password);
		cmd.add("-cp");
		cmd.add(classes.getPath());
		cmd.add("StandInServer");
		cmd.add("--keystore");
		cmd.add(keystore);
		cmd.add("--password");
		cmd.add(password);
		cmd.add("--parent");
		// This JVM's process id.
		cmd.add("" + ProcessHandle.current().pid());
		cmd.add(new File(base, "stubs/server/stub.properties").getPath());
		cmd.add(new File(base, "target/stub-settings.properties").getPath());
		File log = new File(base, "target/stub-server.log");
		try {
			// Output and errors go together, appended to the log.
			process = new ProcessBuilder(cmd).directory(base).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the stand-in server", e);
		}
		final Process started = process;
		// Destroys the child at JVM exit and waits for it to end.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			started.destroy();
			try {
				started.waitFor();
			} catch (InterruptedException ignored) {
			}
		}));
		long deadline = System.currentTimeMillis() + 30000;
		while (!(listening(80) && listening(443))) {
			// Gives up after 30 s, or at once if the child has died without port 80 open; the
			// log's content goes into the error.
			if (System.currentTimeMillis() > deadline || (!started.isAlive() && !listening(80))) {
				started.destroy();
				String out = "";
				try {
					out = new String(Files.readAllBytes(log.toPath()));
				} catch (IOException ignored) {
				}
				throw new IllegalStateException("stand-in server did not come up on ports 80 and 443; its log:\n" + out);
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before failing.
				Thread.currentThread().interrupt();
				throw new IllegalStateException(e);
			}
		}
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket()) {
			// A connection to localhost within 500 ms means something is listening.
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
