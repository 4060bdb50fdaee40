// Stands in for the maker's product server at http://portal.example/ (port 80), which
// IntroActivity asks for a licence by MAC address and for the latest app version, and which
// serves the app update. The licence check always refuses. Data: stubs/product.json.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProductServer {
    public static final int PORT = 80;

    /** Every request received, oldest first: method, path, authorization, cookie, body. */
    public final List<Map<String, String>> requests;

    private final Map<String, String> settings;
    private final Data data;

    static class Data {
        String product;
        String version;
        String address;
        String apk;
    }

    ProductServer(Map<String, Object> shared) {
        data = StandIns.readJson("product.json", Data.class);
        requests = StandIns.sharedObject(shared, "product.requests", CopyOnWriteArrayList::new);
        settings = StandIns.sharedObject(shared, "product.settings", ConcurrentHashMap::new);
        settings.putIfAbsent("version", data.version);
        settings.putIfAbsent("address", data.address);
    }

    /** The version code the version check answers (a string holding an int). */
    public String getVersion() {
        return settings.get("version");
    }

    public void setVersion(int versionCode) {
        settings.put("version", Integer.toString(versionCode));
    }

    public String getAddress() {
        return settings.get("address");
    }

    public void setAddress(String address) {
        settings.put("address", address);
    }

    void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.createContext("/", this::handle);
        StandIns.serve(server, "stand-in product server");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = "POST".equals(ex.getRequestMethod()) ? StandIns.body(ex) : "";
            StandIns.record(requests, ex, body);
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> form = StandIns.query(body);
            if (path.equals("/homeiptv/cms/x_php/check_product_mac.php")) {
                if (!"POST".equals(ex.getRequestMethod())) {
                    StandIns.sendText(ex, 405, "text/plain", "POST only");
                    return;
                }
                // A licence server that knows no device: every MAC is refused.
                String mac = form.getOrDefault("a", "");
                StandIns.sendJson(ex, 200, StandIns.obj("status", "FAIL",
                        "msg", mac.isEmpty() ? "No MAC address given" : "MAC " + mac + " is not licensed"));
            } else if (path.equals("/android/z_rebland_chk.php")) {
                if (!"POST".equals(ex.getRequestMethod())) {
                    StandIns.sendText(ex, 405, "text/plain", "POST only");
                } else if (!data.product.equals(form.get("a"))) {
                    StandIns.sendJson(ex, 404, StandIns.obj("status", "FAIL", "msg", "unknown product"));
                } else {
                    StandIns.sendJson(ex, 200, StandIns.obj("version", getVersion(), "address", getAddress()));
                }
            } else if (path.equals("/android/" + data.apk) && "GET".equals(ex.getRequestMethod())) {
                Path apk = StandIns.dir().resolve(data.apk);
                if (Files.isRegularFile(apk)) {
                    StandIns.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk));
                } else {
                    StandIns.sendText(ex, 404, "text/plain", "not found");
                }
            } else {
                StandIns.sendText(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            StandIns.sendText(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }
}
