/* Stand-in: part of the replacement for the tour-guide app's own server (see TourServer.java), not the maker's code. */
package standin.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request: normalised path, query/form parameters, and the ways of answering. */
final class Req {
    final HttpExchange ex;
    /** Path without leading slash, repeated slashes collapsed ("//tourUpload/audio" -> "tourUpload/audio"). */
    final String path;
    private final Map<String, String> query;
    private byte[] body;
    private Map<String, String> form;

    Req(HttpExchange ex) {
        this.ex = ex;
        String p = decode(ex.getRequestURI().getRawPath()).replaceAll("/+", "/");
        path = p.startsWith("/") ? p.substring(1) : p;
        query = parseForm(ex.getRequestURI().getRawQuery());
    }

    boolean isPost() { return "POST".equalsIgnoreCase(ex.getRequestMethod()); }

    /** Query parameter, then form-body parameter (POSTs send "k=v&..." without a Content-Type); "" if absent. */
    String get(String key) {
        String v = query.get(key);
        if (v == null && isPost()) v = form().get(key);
        return v == null ? "" : v;
    }

    boolean has(String key) { return get(key).length() > 0; }

    int getInt(String key, int def) {
        try { return Integer.parseInt(get(key).trim()); } catch (NumberFormatException e) { return def; }
    }

    double getDouble(String key) {
        try { return Double.parseDouble(get(key).trim()); } catch (NumberFormatException e) { return Double.NaN; }
    }

    String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    byte[] body() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            body = out.toByteArray();
        }
        return body;
    }

    private Map<String, String> form() {
        if (form == null) {
            try {
                String ct = header("Content-Type").toLowerCase();
                form = ct.startsWith("multipart/") ? new HashMap<String, String>()
                        : parseForm(new String(body(), StandardCharsets.UTF_8).trim());
            } catch (IOException e) {
                form = new HashMap<String, String>();
            }
        }
        return form;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- answers ----

    /** A Json.Raw, or a list of items (sent as a JSON array). */
    void json(Object json) throws IOException {
        String s = json instanceof Iterable ? Json.arr((Iterable<?>) json).toString() : json.toString();
        send(200, "application/json; charset=utf-8", utf8(s));
    }

    void status(int status) throws IOException { json(Json.obj("status", status)); }

    void text(String s) throws IOException { send(200, "text/plain; charset=utf-8", utf8(s)); }

    void html(String title, String bodyHtml) throws IOException {
        send(200, "text/html; charset=utf-8", utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + bodyHtml + "</body></html>"));
    }

    void notFound() throws IOException { send(404, "text/plain; charset=utf-8", utf8("not found: " + path)); }

    void send(int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        write(code, data, 0, data.length);
    }

    /** A file answer with HTTP Range support ("bytes=n-", "bytes=n-m", "bytes=-n"): 200, 206 or 416. */
    void file(byte[] data, String type) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        int total = data.length;
        String range = header("Range").trim();
        if (range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            int from, to = total - 1;
            try {
                if (dash == 0) {
                    from = Math.max(0, total - Integer.parseInt(spec.substring(1)));
                } else {
                    from = Integer.parseInt(spec.substring(0, dash));
                    if (dash < spec.length() - 1) to = Math.min(to, Integer.parseInt(spec.substring(dash + 1)));
                }
            } catch (RuntimeException e) {
                write(200, data, 0, total); // unreadable range: whole file
                return;
            }
            if (from >= total || from > to) {
                h.set("Content-Range", "bytes */" + total);
                write(416, new byte[0], 0, 0);
                return;
            }
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + total);
            write(206, data, from, to - from + 1);
            return;
        }
        write(200, data, 0, total);
    }

    private void write(int code, byte[] data, int off, int len) throws IOException {
        ex.getResponseHeaders().set("Connection", "close"); // SlashFront closes each connection after one answer
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, len == 0 ? -1 : len);
            if (len > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(data, off, len);
                os.close();
            }
        }
        ex.close();
    }

    static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }
}
