/* Stand-in: part of the replacement for the tour-guide app's own server (see TourServer.java), not the maker's code. */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads, in memory: feedback/report files (tourUpload/check + upload), user-back notes, usage pings, and
 * travel stories (tour/judge, youjiUpload, youjiView, then tripStoryInfo and Share/<md5>/<file> read back).
 */
final class Uploads {
    static final class Part {
        String name = "", filename = "";
        byte[] data = new byte[0];
    }

    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");
    /** Story md5 -> file name -> bytes. */
    private final Map<String, Map<String, byte[]>> stores = new LinkedHashMap<String, Map<String, byte[]>>();
    /** Every file of tourUpload/upload, each kept: each sender reuses one name (tmp.txt, rate.txt, myzip.zip, onsite.zip). */
    private final List<Part> reports = new ArrayList<Part>();

    synchronized boolean handle(Req r) throws IOException {
        String p = r.path;
        // the check names files only (HttpMultipartPost.getJson), and names are reused: none tells a file already received
        if (p.equals("tourUpload/check")) r.json(new ArrayList<Object>());
        else if (p.equals("tourUpload/upload")) {
            reports.addAll(parts(r));
            r.text("ok");
        }
        else if (p.equals("tour/judge")) present(r, store(r.get("md5")));
        else if (p.equals("tour/youjiUpload")) save(r, store(r.get("md5")));
        else if (p.equals("tour/youjiView")) r.text(r.has("md5") && !store(r.get("md5")).isEmpty() ? "ok" : "fail");
        else if (p.equals("tour/tripStoryInfo")) {
            Map<String, byte[]> story = store(r.get("id"));
            StringBuilder b = new StringBuilder();
            for (String a : text(story.get("actions.txt")).split("\r?\n")) { // TraceAction.getActionSaveString: note [4], file [9]
                String[] f = a.split(",", -1);
                if (f.length < 10) continue;
                if (f[4].length() > 0) b.append("<p>" + f[4].replace("*=*", "<br>").replace("&1", ",") + "</p>");
                if (f[9].endsWith(".jpg") && story.containsKey(f[9])) {
                    b.append("<p><img src=\"../Share/" + r.get("id") + "/" + f[9] + "\"></p>");
                }
            }
            Matcher t = Pattern.compile("(?m)^title=(.*?)\r?$").matcher(text(story.get("TraceCollection")));
            r.html(t.find() ? t.group(1).replace("*=*", " ") : "Travel story", b.toString());
        } else if (p.startsWith("Share/")) {
            String[] s = p.split("/");
            byte[] data = s.length == 3 ? store(s[1]).get(s[2]) : null;
            if (data == null) r.notFound();
            else r.file(data, s[2].endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        } else if (p.equals("tour/userback")) {
            r.body();
            r.text("success");
        } else if (p.equals("digest/TourUpdate")) r.text("ok");
        else return false;
        return true;
    }

    /** The files received by tourUpload/upload under this name, oldest first. */
    synchronized List<byte[]> received(String fileName) {
        List<byte[]> l = new ArrayList<byte[]>();
        for (Part pt : reports) if (pt.filename.equals(fileName)) l.add(pt.data);
        return l;
    }

    private static String text(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    private Map<String, byte[]> store(String key) {
        Map<String, byte[]> m = stores.get(key);
        if (m == null) stores.put(key, m = new LinkedHashMap<String, byte[]>());
        return m;
    }

    /**
     * Body [{"name":"..."},...] -> the media files the server already has. A media file keeps one name per content;
     * the story's own files (actions.txt, points.txt, TraceCollection, index.html) keep their names when edited.
     */
    private static void present(Req r, Map<String, byte[]> store) throws IOException {
        List<Object> l = new ArrayList<Object>();
        Matcher m = NAME.matcher(new String(r.body(), StandardCharsets.UTF_8));
        while (m.find()) {
            if (store.containsKey(m.group(1)) && m.group(1).matches("(?i).*\\.(jpg|jpeg|amr|mp3)")) l.add(Json.obj("name", m.group(1)));
        }
        r.json(l);
    }

    private static void save(Req r, Map<String, byte[]> store) throws IOException {
        for (Part pt : parts(r)) if (!pt.filename.isEmpty()) store.put(pt.filename, pt.data);
        r.text("ok");
    }

    /** multipart/form-data parts of the request body (empty if it is not multipart). */
    static List<Part> parts(Req r) throws IOException {
        List<Part> parts = new ArrayList<Part>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.header("Content-Type"));
        if (!bm.find()) return parts;
        byte[] body = r.body();
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                Part pt = new Part();
                Matcher n = Pattern.compile("[^e]name=\"([^\"]*)\"").matcher(head);
                if (n.find()) pt.name = n.group(1);
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (f.find()) pt.filename = Req.decode(f.group(1));
                int end = next - 2; // CRLF before the delimiter
                pt.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                parts.add(pt);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
