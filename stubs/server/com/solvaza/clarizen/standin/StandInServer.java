// Stands in for the app's server: a small local REST server the app can log in to and work with.
package com.solvaza.clarizen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. Listens on 127.0.0.1 only.
 * <pre>
 *   StandInServer server = StandInServer.start(0);     // 0 = a free port
 *   server.apiBase();          // http://127.0.0.1:&lt;port&gt;/_apiv2/services   (S: every API request goes below it)
 *   server.changeServerLink(); // http://127.0.0.1:&lt;port&gt;/_Application      (what the app's Change Server screen accepts)
 *   server.appLocation();      // http://127.0.0.1:&lt;port&gt;/app                (sign-in pages, token refresh)
 *   server.stop();
 * </pre>
 * Data comes from the seed file (see {@link DataStore}); endpoint groups are listed in {@link #GROUPS}.
 * Every request runs while holding the store's monitor, one at a time.
 */
public final class StandInServer {
    /** API base path below the host. */
    public static final String API_PATH = "/_apiv2/services";
    /** Web application path below the host (appLocation). */
    public static final String APP_PATH = "/app";

    /** The endpoint groups; add a line here for a new group (one class per file implementing {@link Endpoints}). */
    static final List<Endpoints> GROUPS = List.of(
            new AuthEndpoints(),
            new BulkEndpoints(),
            new MetadataEndpoints(),
            new SessionEndpoints(),
            new ViewEndpoints(),
            new HomeEndpoints(),
            new ListEndpoints(),
            new ObjectEndpoints(),
            new RescheduleEndpoints(),
            new RelationEndpoints(),
            new PickerEndpoints(),
            new PersonalDataEndpoints(),
            new ActionEndpoints(),
            new ChangeStateEndpoints(),
            new ItemActionEndpoints(),
            new TimesheetEndpoints(),
            new StopwatchEndpoints(),
            new FileEndpoints(),
            new UploadEndpoints(),
            new FeedEndpoints(),
            new FilterEndpoints(),
            new SearchEndpoints(),
            new SignInPages(),
            new ParseUrlEndpoints(),
            new ImagePages()
    );

    private final DataStore store;
    private final Router router;
    private final HttpServer http;
    private final ExecutorService executor;
    private final String host;
    private volatile boolean log = Boolean.getBoolean("standin.log");
    /** "METHOD path" of every request received, in order. */
    private final List<String> received = new CopyOnWriteArrayList<>();

    private StandInServer(int port, DataStore store) throws IOException {
        this.store = store;
        this.router = new Router(this);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.host = "http://127.0.0.1:" + http.getAddress().getPort();
        store.setBaseUrl(host);
        for (Endpoints group : GROUPS) {
            group.register(router);
        }
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with the seed data on the given port (0 = a free port). */
    public static StandInServer start(int port) {
        return start(port, DataStore.load());
    }

    /** Starts a server with the given data. */
    public static StandInServer start(int port, DataStore store) {
        try {
            return new StandInServer(port, store);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server on port " + port + ": " + e, e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:&lt;port&gt; */
    public String host() {
        return host;
    }

    /** The base S under which every API request is answered. */
    public String apiBase() {
        return host + API_PATH;
    }

    /** A link the app's Change Server screen turns into {@link #apiBase()} ("_Application" → "_apiv2/services"). */
    public String changeServerLink() {
        return host + "/_Application";
    }

    /** appLocation handed out by getserverdefinition (sign-in pages and token refresh live below it). */
    public String appLocation() {
        return host + APP_PATH;
    }

    public DataStore store() {
        return store;
    }

    public Router router() {
        return router;
    }

    /** "METHOD path" of every request received so far, in order (bulk items are not listed apart). */
    public List<String> received() {
        return received;
    }

    /** Prints one line per request to stdout when on. */
    public void setLogging(boolean on) {
        this.log = on;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String rawPath = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            byte[] raw = readBody(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            received.add(method + " " + rawPath);
            Reply reply;
            synchronized (store) {
                if (rawPath.startsWith(API_PATH + "/")) {
                    String url = rawPath.substring(API_PATH.length() + 1) + (rawQuery == null ? "" : "?" + rawQuery);
                    reply = router.dispatchApi(method, url, body, headers, false);
                } else {
                    reply = router.dispatchPage(method, decode(rawPath), parseQuery(rawQuery), headers, raw);
                }
            }
            if (log) {
                System.out.println("[stand-in] " + method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery)
                        + " -> " + reply.status);
            }
            send(ex, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, Reply.error(new ApiError(500, ApiError.INTERNAL, "Internal error: " + e)));
        } finally {
            ex.close();
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        }
    }

    // ---------------------------------------------------------------- parsing helpers

    /** Decodes %XX sequences (UTF-8); '+' stays as it is (the client does not encode). */
    public static String decode(String s) {
        if (s == null || s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                int hi = Character.digit(bytes[i + 1], 16), lo = Character.digit(bytes[i + 2], 16);
                if (hi >= 0 && lo >= 0) {
                    out.write(hi * 16 + lo);
                    i += 2;
                    continue;
                }
            }
            out.write(bytes[i]);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Splits a raw query ("Fields=Name,State&Permissions=None") into name → value, values kept raw apart from %XX decoding. */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            out.put(name, value);
        }
        return out;
    }

    /** "a,b, c" → [a, b, c]; null or empty → []. */
    public static List<String> splitList(String s) {
        List<String> out = new ArrayList<>();
        if (s == null || s.isEmpty()) return out;
        for (String p : s.split(",")) {
            String t = p.trim();
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    // ---------------------------------------------------------------- command line

    /** Starts the server (port from the first argument, default 0 = free port), prints its addresses and keeps running. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port);
        server.setLogging(true);
        System.out.println("Stand-in server running.");
        System.out.println("  API base (serverLocation): " + server.apiBase());
        System.out.println("  Change Server link:        " + server.changeServerLink());
        System.out.println("  appLocation:               " + server.appLocation());
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
