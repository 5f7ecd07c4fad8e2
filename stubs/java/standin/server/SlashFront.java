/* Stand-in: part of the replacement for the tour-guide app's own server (see TourServer.java), not the maker's code. */
package standin.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

/**
 * The public port. The JDK HttpServer answers 400 to any request target starting with "//", which the app sends
 * for audio (base URL + "/tourUpload/audio?..."). This front reads each connection's request line and headers,
 * collapses the target's leading slashes, asks for "Connection: close" (one request per connection, so only one
 * request line to rewrite), and then pipes the bytes both ways to the HttpServer on a loopback port.
 */
final class SlashFront {
    private final ServerSocket socket;

    SlashFront(int port, final int upstreamPort, final ExecutorService pool) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        pool.execute(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        pool.execute(new Runnable() {
                            public void run() { serve(client, upstreamPort, pool); }
                        });
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        });
    }

    int port() { return socket.getLocalPort(); }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // ignore
        }
    }

    private static void serve(final Socket client, int upstreamPort, ExecutorService pool) {
        try {
            client.setSoTimeout(60000);
            final Socket up = new Socket(InetAddress.getLoopbackAddress(), upstreamPort);
            final InputStream in = new BufferedInputStream(client.getInputStream());
            final OutputStream upOut = up.getOutputStream();
            String line = readLine(in);
            if (line == null) {
                up.close();
                client.close();
                return;
            }
            String[] parts = line.split(" ", 3);
            if (parts.length == 3 && parts[1].startsWith("//")) line = parts[0] + " " + parts[1].replaceFirst("^/+", "/") + " " + parts[2];
            StringBuilder head = new StringBuilder(line).append("\r\n");
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                if (!h.toLowerCase().startsWith("connection:")) head.append(h).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            upOut.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            upOut.flush();
            pool.execute(new Runnable() { // request body, if any
                public void run() {
                    try {
                        pipe(in, upOut);
                        up.shutdownOutput();
                    } catch (IOException e) {
                        // connection ended
                    }
                }
            });
            pipe(up.getInputStream(), client.getOutputStream());
            up.close();
        } catch (IOException e) {
            // connection ended
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /** A CRLF- (or LF-) terminated line as ISO-8859-1, without the terminator; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            out.flush();
        }
    }
}
