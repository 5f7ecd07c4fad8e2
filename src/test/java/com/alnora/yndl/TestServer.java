package com.alnora.yndl;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import standin.server.TourServer;

/** Starts the stand-in server on the port of R.string.base_url once per test run. */
public final class TestServer {

    public static final int PORT = 18080;

    private TestServer() {
    }

    public static synchronized void ensureStarted() throws Exception {
        Socket probe = new Socket();
        try {
            probe.connect(new InetSocketAddress("localhost", PORT), 200);
            return; // already running (started by an earlier test class)
        } catch (Exception notRunning) {
            TourServer.start(PORT, new File("stubs/server-data"));
        } finally {
            probe.close();
        }
    }
}
