// Stands in for the outside world the app talks to: starts the stand-in IPTV portal
// (PortalServer), the licence/product server (ProductServer) and the weather service
// (WeatherServer) in this JVM, and holds the small helpers they share.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Entry point: {@link #start()} starts the three servers once per JVM.
 *
 * Robolectric loads test classes once per sandbox, each in its own class loader, so a plain static
 * flag would not be "once per JVM". The state that must be shared (request logs, sessions,
 * settings tests change) is therefore kept in JDK-typed objects in a map stored in the system
 * properties; every copy of these classes works on that same map, and only the first copy binds
 * the ports.
 */
public final class StandIns {
    public static PortalServer portal;
    public static ProductServer product;
    public static WeatherServer weather;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private static final String SHARED_KEY = "stubs.StandIns.shared";

    private StandIns() {
    }

    public static synchronized void start() {
        if (portal != null) {
            return;
        }
        Map<String, Object> shared = shared();
        PortalServer po = new PortalServer(shared);
        ProductServer pr = new ProductServer(shared);
        WeatherServer we = new WeatherServer(shared);
        synchronized (shared) {
            if (!Boolean.TRUE.equals(shared.get("started"))) {
                try {
                    po.start();
                    pr.start();
                    we.start();
                    // On Android, URLConnection.getContent() hands back the response stream for any
                    // content type, and the app decodes images from it; this desktop JVM would give
                    // an AWT image source for image/png. The JDK takes one factory per JVM.
                    URLConnection.setContentHandlerFactory(mime -> new ContentHandler() {
                        @Override
                        public Object getContent(URLConnection c) throws IOException {
                            return c.getInputStream();
                        }
                    });
                } catch (Exception e) {
                    throw new IllegalStateException("could not start the stand-in servers", e);
                }
                shared.put("started", Boolean.TRUE);
            }
        }
        portal = po;
        product = pr;
        weather = we;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> shared() {
        return (Map<String, Object>) System.getProperties()
                .computeIfAbsent(SHARED_KEY, k -> new ConcurrentHashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    static <T> T sharedObject(Map<String, Object> shared, String key, java.util.function.Supplier<T> make) {
        return (T) shared.computeIfAbsent(key, k -> make.get());
    }

    /** The folder with the data files: -Dstubs.dir, else the folder of the hosts file, else ./stubs. */
    static Path dir() {
        String d = System.getProperty("stubs.dir");
        if (d != null) {
            return Paths.get(d);
        }
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null && Paths.get(hosts).getParent() != null) {
            return Paths.get(hosts).toAbsolutePath().getParent();
        }
        return Paths.get(System.getProperty("user.dir"), "stubs");
    }

    static <T> T readJson(String name, Class<T> type) {
        try (Reader r = Files.newBufferedReader(dir().resolve(name), StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, type);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dir().resolve(name), e);
        }
    }

    static void serve(HttpServer server, String name) {
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Query parameters, decoded; empty pieces (as in "&&") are skipped, the first value wins. */
    static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null) {
            return q;
        }
        for (String part : rawQuery.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq));
            String v = eq < 0 ? "" : decode(part.substring(eq + 1));
            q.putIfAbsent(k, v);
        }
        return q;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Adds one entry to a request log: method, path (path and query as sent), authorization, cookie, body. */
    static void record(List<Map<String, String>> log, HttpExchange ex, String body) {
        Map<String, String> r = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        r.put("method", ex.getRequestMethod());
        r.put("path", ex.getRequestURI().getRawPath() + (q == null ? "" : "?" + q));
        r.put("authorization", header(ex, "Authorization"));
        r.put("cookie", header(ex, "Cookie"));
        r.put("body", body == null ? "" : body);
        log.add(Collections.unmodifiableMap(r));
    }

    static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendText(HttpExchange ex, int code, String contentType, String text) throws IOException {
        send(ex, code, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    static void sendJson(HttpExchange ex, int code, Object value) throws IOException {
        sendText(ex, code, "application/json; charset=UTF-8", GSON.toJson(value));
    }

    /** An ordered JSON object from key, value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
