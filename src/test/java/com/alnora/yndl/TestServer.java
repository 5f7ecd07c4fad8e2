package com.alnora.yndl;

import com.alnora.yndl.service.NetWorkTools;

import java.io.File;
import java.util.List;

import standin.server.TourServer;

/**
 * Starts the stand-in server once per test JVM on a free port and points the app's base URL at it
 * (NetWorkTools.resetBaseUrl, the app's own setting). Call it before the app sends any request.
 */
public final class TestServer {

    private static TourServer server;

    private TestServer() {
    }

    public static synchronized String ensureStarted() throws Exception {
        if (server == null) {
            server = TourServer.start(0, new File("stubs/server-data"));
        }
        String url = "http://localhost:" + server.getPort() + "/";
        NetWorkTools.resetBaseUrl(url);
        return url;
    }

    /** The files the server received by tourUpload/upload under this name, oldest first. */
    public static List<byte[]> received(String fileName) {
        return server.received(fileName);
    }
}
