/*
 * Stand-in for the tour-guide app's own HTTP server (the maker's server, R.string.base_url / base_url_en),
 * which cannot be had here. It was written from the requests the app's code sends and the answers its parsers
 * read, not from the maker's server. It does the real work of those requests:
 * users, comments, favourites and "been there" marks in memory per server instance; lists, details, offline data
 * packages (zips built on the fly, Range supported), pictures and audio (made in code) from a small data folder.
 * The licence and activation endpoints grant nothing: activation answers "not activated", code and order checks
 * refuse, the log-in by SMS code lists no licence codes (none exist); payment orders stay unpaid.
 * Plain JDK (com.sun.net.httpserver behind a small front that lets "//tourUpload/..." through, see SlashFront),
 * no dependency; no android.* classes.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class TourServer {
    /** Answer of tour/share/appinfo/<pkg>.xml (About screen update check): one version above the app's versionName 1.0
     *  (the app's compare offers the update also for an equal version). */
    public static final String LATEST_VERSION = "1.1";

    private final HttpServer http;
    private final SlashFront front;
    private final ExecutorService pool;
    private final Uploads uploads;

    private TourServer(HttpServer http, SlashFront front, ExecutorService pool, Uploads uploads) {
        this.http = http;
        this.front = front;
        this.pool = pool;
        this.uploads = uploads;
    }

    /** Starts a server on the port (0 = any free port) serving the data folder; returns it running. */
    public static TourServer start(int port, File dataDir) throws IOException {
        final TourData data = new TourData(dataDir);
        final Accounts accounts = new Accounts(data);
        final Catalog catalog = new Catalog(data, accounts);
        final Packages packages = new Packages(data);
        final Licence licence = new Licence();
        final Uploads uploads = new Uploads();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) { // daemon: a stalled client never keeps a test JVM alive
                Thread t = new Thread(r, "tour-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Req r = new Req(ex);
                try {
                    if (!catalog.handle(r) && !packages.handle(r) && !accounts.handle(r) && !licence.handle(r)
                            && !uploads.handle(r) && !pages(r, data)) {
                        r.notFound();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    r.send(500, "text/plain; charset=utf-8", Req.utf8("error: " + e));
                }
            }
        });
        http.start();
        try {
            return new TourServer(http, new SlashFront(port, http.getAddress().getPort(), pool), pool, uploads);
        } catch (IOException e) {
            http.stop(0);
            pool.shutdownNow();
            throw e;
        }
    }

    public int getPort() { return front.port(); }

    /** The files received by tourUpload/upload under this name (feedback notes, reports), oldest first. */
    public List<byte[]> received(String fileName) { return uploads.received(fileName); }

    public void stop() {
        front.close();
        http.stop(0);
        pool.shutdownNow();
    }

    /** Web pages the app opens in a WebView or shares, and the About screen's update manifest. */
    private static boolean pages(Req r, TourData data) throws IOException {
        String p = r.path;
        if (p.startsWith("tour/share/appinfo/") && p.endsWith(".xml")) {
            r.json(Json.arr(java.util.Collections.singletonList(
                    Json.obj("version", LATEST_VERSION, "updatedesc", "1.1#*#离线数据包下载更快"))));
        } else if (p.equals("more/index_cn.html")) r.html("更多应用", "<p>暂无更多应用。</p>");
        else if (p.equals("more/index_en.html")) r.html("More apps", "<p>No more apps.</p>");
        else if (p.equals("apple/index.html")) r.html("iOS", "<p>The iOS edition is not available here.</p>");
        else if (p.equals("about.html")) r.html("About", "<p>An audio tour guide: places, spots and their stories, read aloud.</p>");
        else if (p.equals("disclaimer.html")) r.html("Disclaimer", "<p>Opening hours, prices and routes may change; check them on site.</p>");
        else if (p.equals("tour/refInfo") || p.equals("tour/share")) {
            TourData.Obj o = data.get(r.getInt("type", -1), r.getInt("id", -1));
            if (o == null) r.notFound();
            else r.html(o.name, "<p>" + o.desc.replace("\n", "<br>") + "</p>");
        } else return false;
        return true;
    }

    /** Start command: [port (18080)] [data folder (stubs/server-data)]; runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        TourServer s = start(port, dir);
        System.out.println("Stand-in tour server on http://localhost:" + s.getPort() + "/ serving " + dir.getAbsolutePath());
    }
}
