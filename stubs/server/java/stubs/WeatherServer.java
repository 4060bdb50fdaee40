// Stands in for the weather service at https://query.yahooapis.com/v1/public/yql (port 443,
// HTTPS) that widget/WeatherView queries with YQL. Answers from the city table in
// stubs/weather.json, with the certificate in stubs/weather-keystore.p12.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeatherServer {
    public static final int PORT = 443;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Pattern QUERY = Pattern.compile(
            "select \\* from weather\\.forecast where woeid in \\(select woeid from geo\\.places\\(1\\) where text=\"([^\"]*)\"\\)(.*)");

    /** Every request received, oldest first: method, path, authorization, cookie, body. */
    public final List<Map<String, String>> requests;

    private final Data data;

    static class Data {
        List<City> cities;
    }

    static class City {
        String city;
        String country;
        String code;
        String temp;
        String text;
        String wind_kmh;
        String humidity;
        String pressure;
    }

    WeatherServer(Map<String, Object> shared) {
        data = StandIns.readJson("weather.json", Data.class);
        requests = StandIns.sharedObject(shared, "weather.requests", CopyOnWriteArrayList::new);
    }

    void start() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(StandIns.dir().resolve("weather-keystore.p12"))) {
            ks.load(in, PASSWORD);
        }
        // The JDK's own TLS provider, whatever providers a test sandbox has put first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        StandIns.serve(server, "stand-in weather server");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            StandIns.record(requests, ex, null);
            Map<String, String> q = StandIns.query(ex.getRequestURI().getRawQuery());
            if (!ex.getRequestURI().getRawPath().equals("/v1/public/yql")) {
                StandIns.sendText(ex, 404, "text/plain", "not found");
                return;
            }
            Matcher m = QUERY.matcher(q.getOrDefault("q", "").trim());
            // Only this single query shape with format=json is answered; any other YQL statement,
            // or a request relying on the default XML format, gets a 400 in this stub, whereas the
            // public YQL service runs general queries and returns XML by default.
            if (!m.matches() || !"json".equals(q.get("format"))) {
                StandIns.sendJson(ex, 400, StandIns.obj("error",
                        StandIns.obj("lang", "en-US", "description", "Query syntax error(s)")));
                return;
            }
            // Trailing text after the inner select is only checked for the exact clause u='c'; any
            // other text is ignored here and gives imperial units, where the public service would
            // apply or reject it as YQL.
            boolean metric = m.group(2).replace(" ", "").equals("andu='c'");
            City c = find(m.group(1));
            String created = OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_INSTANT);
            Object results = c == null ? null : StandIns.obj("channel", channel(c, metric));
            StandIns.sendJson(ex, 200, StandIns.obj("query", StandIns.obj(
                    "count", c == null ? 0 : 1, "created", created, "lang", "en-US", "results", results)));
        } catch (RuntimeException e) {
            StandIns.sendText(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The city by name, ignoring case and anything after a comma ("London, UK"). */
    private City find(String text) {
        String name = text.split(",")[0].trim();
        for (City c : data.cities) {
            if (c.city.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    private static Map<String, Object> channel(City c, boolean metric) {
        String temp = c.temp;
        String wind = c.wind_kmh;
        if (!metric) { // YQL's default units are imperial
            temp = Long.toString(Math.round(Double.parseDouble(c.temp) * 9 / 5 + 32));
            wind = String.format(Locale.ROOT, "%.1f", Double.parseDouble(c.wind_kmh) / 1.609344);
        }
        return StandIns.obj(
                "units", StandIns.obj("temperature", metric ? "C" : "F", "speed", metric ? "km/h" : "mph"),
                "location", StandIns.obj("city", c.city, "country", c.country, "region", ""),
                "wind", StandIns.obj("speed", wind),
                "atmosphere", StandIns.obj("humidity", c.humidity, "pressure", c.pressure),
                "item", StandIns.obj("condition", StandIns.obj("code", c.code, "temp", temp, "text", c.text)));
    }
}
