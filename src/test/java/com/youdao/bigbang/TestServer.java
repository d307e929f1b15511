/*
 * Starts the backend at most once per JVM: the synchronized ensureStarted and the static process
 * field keep a second call from starting another copy. answers() checks for a listener by opening
 * a TCP connection to the port, and ensureStarted polls it every 100 ms after launching the
 * script. A shutdown hook destroys only a process this class started.
 */
package com.youdao.bigbang;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in backend (stubs/server/server.py) for the tests when nothing answers on
 * 127.0.0.1:80 yet, and stops it when the JVM exits. Its output goes to target/server.log.
 */
public class TestServer {

	private static final int PORT = 80;
	private static final long WAIT_MS = 10000;

	private static Process process;

	public static synchronized void ensureStarted() {
		// When some server already accepts on the port, it is used as is: process stays null and
		// no hook is added.
		if (process != null || answers()) {
			return;
		}
		try {
			File root = new File(System.getProperty("user.dir"));
			File log = new File(root, "target/server.log");
			log.getParentFile().mkdirs();
			process = new ProcessBuilder("python3", "stubs/server/server.py").directory(root)
					.redirectErrorStream(true).redirectOutput(log).start();
		} catch (IOException e) {
			throw new IllegalStateException("cannot start stubs/server/server.py", e);
		}
		final Process started = process;
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				started.destroy();
			}
		}));
		long end = System.currentTimeMillis() + WAIT_MS;
		while (!answers()) {
			// If the script exits early, the wait ends at once instead of after the full 10
			// seconds.
			if (!process.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("stubs/server/server.py does not answer on port " + PORT
						+ "; see target/server.log");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// On interrupt the method returns without knowing whether the server answers yet.
				return;
			}
		}
	}

	private static boolean answers() {
		Socket socket = new Socket();
		try {
			// A refused connect, or none within 200 ms, counts as not answering.
			socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
