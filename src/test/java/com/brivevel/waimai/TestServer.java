/*
 * Launches the stub server's Python script as a child process and waits until the port from
 * http.proxyPort (18080 when unset) accepts connections. Later calls return at once when a process
 * is already held or something already answers on that port.
 */
package com.brivevel.waimai;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts stubs/server once for the whole test run, on the port the JVM's HTTP proxy points at. */
public final class TestServer {
    private static Process process;

    private TestServer() {
    }

    public static synchronized void start() {
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
        if (process != null || listening(port)) {
            return;
        }
        try {
            process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/server.log"))
                    .start();
            // Kills the child process when the JVM exits, so the server does not outlive the test
            // run.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls at most 100 times, so about 10 seconds of sleeping plus the time each connect
            // attempt takes.
            for (int i = 0; i < 100 && !listening(port); i++) {
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server did not start", e);
        }
        if (!listening(port)) {
            throw new IllegalStateException("stubs/server is not listening on " + port);
        }
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket()) {
            // Any failure, whether refused or slower than 200 ms, counts as not listening.
            s.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
