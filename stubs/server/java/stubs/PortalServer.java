// Stands in for the IPTV portal (Stalker middleware) at http://localhost:8088/stalker_portal/:
// its web client page and xpcom.common.js, the load.php API the app calls (handshake, profile,
// login, channels, EPG, archive, VOD, series, favourites, account info), channel logos, posters
// and HLS playlists. All answers are worked out from stubs/portal.json and the current time.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class PortalServer {
    public static final int PORT = 8088;
    public static final String BASE = "http://localhost:" + PORT;
    static final String ROOT = "/stalker_portal";

    private static final String[] PLAYER_PREFIXES = {"auto ", "ffrt2 ", "ffrt3 ", "flusonnic", "ffmpeg "};
    private static final List<String> RENDITIONS = Arrays.asList("video", "audio_en", "audio_de", "subs_en");
    private static final Pattern VOD_CMD = Pattern.compile("/media/(\\d+)\\.mpg");
    private static final Pattern SERIES_CMD = Pattern.compile("/media/series_(\\d+)_(\\d+)\\.mpg");
    private static final Pattern ARCHIVE_CMD = Pattern.compile("/media/([^_/]+)_(\\d{1,12})\\.mpg");
    private static final Pattern LOGO = Pattern.compile(ROOT + "/misc/logos/(\\w+)\\.png");
    private static final Pattern POSTER = Pattern.compile(ROOT + "/screenshots/(\\w+)\\.png");

    /** Every request received, oldest first: method, path (path and query as sent), authorization, cookie, body. */
    public final List<Map<String, String>> requests;
    /**
     * Sessions by token. Each holds "mac" (String), "logged_in" (Boolean), "fav_ch" and "fav_vod"
     * (List of ids, in order), "played" (List of VOD/series ids, latest first) and "last_id"
     * (the channel of the last set_last_id, or "").
     */
    public final Map<String, Map<String, Object>> sessions;

    private final Map<String, Object> settings;
    private final Data data;
    private final ZoneId zone;
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    private final Map<String, Title> titles = new LinkedHashMap<>();
    private final Map<String, String> playTokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    static class Data {
        String timezone;
        boolean login_required;
        Account account;
        int max_page_items;
        int epg_page_items;
        List<Category> genres;
        Map<String, List<Programme>> programmes;
        List<Channel> channels;
        List<Category> vod_categories;
        List<Title> vod;
        List<Category> series_categories;
        List<Title> series;
    }

    static class Account {
        String id, login, password, fname, phone, tariff_plan, end_date;
    }

    static class Category {
        String id, title;
    }

    static class Programme {
        String name, descr;
        int minutes;
    }

    static class Channel {
        String id, number, name, genre, colour;
        String use_http_tmp_link = "0";
        String logo = "";
        String audio = "";
        int tv_archive;
    }

    /** A VOD title, or a series (which has seasons). */
    static class Title {
        String id, name, category, rate, year, age, genres_str, director, colour;
        String audio = "";
        int hd, added_days_ago, views, time;
        boolean direct;
        List<Season> seasons;
    }

    static class Season {
        String name;
        int episodes;
    }

    /** One programme of a channel's schedule. */
    private static final class Show {
        final Channel ch;
        final Programme p;
        final long start, stop;

        Show(Channel ch, Programme p, long start, long stop) {
            this.ch = ch;
            this.p = p;
            this.start = start;
            this.stop = stop;
        }

        String id() {
            return ch.id + "_" + start;
        }
    }

    PortalServer(Map<String, Object> shared) {
        data = StandIns.readJson("portal.json", Data.class);
        zone = ZoneId.of(data.timezone);
        for (Channel c : data.channels) {
            channels.put(c.id, c);
        }
        for (Title t : data.vod) {
            titles.put(t.id, t);
        }
        for (Title t : data.series) {
            titles.put(t.id, t);
        }
        requests = StandIns.sharedObject(shared, "portal.requests", CopyOnWriteArrayList::new);
        sessions = StandIns.sharedObject(shared, "portal.sessions", ConcurrentHashMap::new);
        settings = StandIns.sharedObject(shared, "portal.settings", ConcurrentHashMap::new);
        settings.putIfAbsent("login_required", data.login_required);
    }

    // ---- for tests ----

    public boolean isLoginRequired() {
        return Boolean.TRUE.equals(settings.get("login_required"));
    }

    public void setLoginRequired(boolean required) {
        settings.put("login_required", required);
    }

    /** The token of the latest handshake, or null. */
    public String lastToken() {
        return (String) settings.get("last_token");
    }

    public String accountLogin() {
        return data.account.login;
    }

    public String accountPassword() {
        return data.account.password;
    }

    // ---- serving ----

    void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.createContext("/", this::handle);
        StandIns.serve(server, "stand-in portal");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            StandIns.record(requests, ex, null);
            String path = ex.getRequestURI().getRawPath();
            if (path.equals(ROOT) || path.equals(ROOT + "/")) {
                ex.getResponseHeaders().set("Location", BASE + ROOT + "/c/");
                StandIns.send(ex, 302, null, new byte[0]);
            } else if (path.equals(ROOT + "/c/") || path.equals(ROOT + "/c/index.html")) {
                StandIns.sendText(ex, 200, "text/html; charset=UTF-8", INDEX_HTML);
            } else if (path.equals(ROOT + "/c/xpcom.common.js")) {
                StandIns.sendText(ex, 200, "application/javascript; charset=UTF-8", XPCOM_JS);
            } else if (path.equals(ROOT + "/server/load.php")) {
                api(ex);
            } else if (path.endsWith(".png")) {
                image(ex, path);
            } else if (path.endsWith(".m3u8")) {
                playlist(ex, path);
            } else {
                StandIns.sendText(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            StandIns.sendText(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> q = StandIns.query(ex.getRequestURI().getRawQuery());
        String type = q.getOrDefault("type", "");
        String action = q.getOrDefault("action", "");
        Map<String, String> cookie = cookies(StandIns.header(ex, "Cookie"));

        if (type.equals("stb") && action.equals("handshake")) {
            String mac = cookie.getOrDefault("mac", "");
            if (mac.isEmpty()) {
                StandIns.sendText(ex, 401, "text/plain", "No mac cookie.");
                return;
            }
            String token = newToken();
            Map<String, Object> s = new ConcurrentHashMap<>();
            s.put("mac", mac);
            s.put("logged_in", Boolean.FALSE);
            s.put("fav_ch", List.of());
            s.put("fav_vod", List.of());
            s.put("played", List.of());
            s.put("last_id", "");
            sessions.put(token, s);
            settings.put("last_token", token);
            StandIns.sendJson(ex, 200, StandIns.obj("js", StandIns.obj("token", token)));
            return;
        }

        String auth = StandIns.header(ex, "Authorization");
        Map<String, Object> s = auth.startsWith("Bearer ") ? sessions.get(auth.substring(7).trim()) : null;
        if (s == null || (needsLogin(s) && !type.equals("stb"))) {
            StandIns.sendText(ex, 401, "text/plain", "Authorization failed.");
            return;
        }
        Object js = answer(type, action, q, s, cookie);
        if (js == null) {
            StandIns.sendText(ex, 404, "text/plain", "Unknown action " + type + "/" + action);
        } else {
            StandIns.sendJson(ex, 200, StandIns.obj("js", js));
        }
    }

    private boolean needsLogin(Map<String, Object> s) {
        return isLoginRequired() && !Boolean.TRUE.equals(s.get("logged_in"));
    }

    /** The "js" value of one API answer, or null for an action this portal does not know. */
    private Object answer(String type, String action, Map<String, String> q, Map<String, Object> s,
                          Map<String, String> cookie) {
        switch (type + "/" + action) {
            case "stb/get_profile":
                return StandIns.obj("id", data.account.id, "name", data.account.fname,
                        "status", needsLogin(s) ? 2 : 0);
            case "stb/do_auth":
                if (data.account.login.equals(q.get("login")) && data.account.password.equals(q.get("password"))) {
                    s.put("logged_in", Boolean.TRUE);
                    return true;
                }
                return false;
            case "stb/log":
                return 1;
            case "account_info/get_main_info":
                return StandIns.obj("fname", data.account.fname, "phone", data.account.phone,
                        "tariff_plan", data.account.tariff_plan, "end_date", data.account.end_date,
                        "mac", cookie.getOrDefault("mac", (String) s.get("mac")));
            case "watchdog/get_events":
                return StandIns.obj("data", StandIns.obj("msgs", 0, "additional_services_on", "1"));

            case "itv/get_genres": {
                List<Object> out = new ArrayList<>();
                out.add(StandIns.obj("id", "*", "title", "All", "number", "0"));
                for (int i = 0; i < data.genres.size(); i++) {
                    Category g = data.genres.get(i);
                    out.add(StandIns.obj("id", g.id, "title", g.title, "number", Integer.toString(i + 1)));
                }
                return out;
            }
            case "itv/get_ordered_list":
                return channelPage(q, s);
            case "itv/get_all_fav_channels": {
                List<Object> out = list(s, "fav_ch").stream().map(channels::get)
                        .map(c -> channelJson(c, s)).collect(Collectors.toList());
                return StandIns.obj("total_items", out.size(), "data", out);
            }
            case "itv/set_fav":
                update(s, "fav_ch", l -> {
                    l.clear();
                    for (String id : q.getOrDefault("fav_ch", "").split(",")) {
                        if (channels.containsKey(id.trim()) && !l.contains(id.trim())) {
                            l.add(id.trim());
                        }
                    }
                    return l;
                });
                return true;
            case "itv/set_last_id":
                if (channels.containsKey(q.get("id"))) {
                    s.put("last_id", q.get("id"));
                    return true;
                }
                return false;
            case "itv/get_short_epg":
                return shortEpg(channels.get(q.get("ch_id")));
            case "itv/create_link": {
                String cmd = strip(q.getOrDefault("cmd", ""));
                for (Channel c : data.channels) {
                    if (strip(cmd(c)).equals(cmd)) {
                        return tmpLink(c)
                                ? link(c.id, "live/" + c.id)
                                : StandIns.obj("id", c.id, "cmd", cmd(c), "error", "");
                    }
                }
                return noLink();
            }

            case "epg/get_week": {
                LocalDate today = LocalDate.now(zone);
                List<Object> out = new ArrayList<>();
                for (int d = -3; d <= 3; d++) {
                    LocalDate day = today.plusDays(d);
                    out.add(StandIns.obj(
                            "f_human", DateTimeFormatter.ofPattern("EEE dd.MM", Locale.ENGLISH).format(day),
                            "f_mysql", day.toString(),
                            "today", d == 0 ? 1 : 0));
                }
                return out;
            }
            case "epg/get_simple_data_table":
                return guidePage(q);
            case "tv_archive/create_link": {
                Matcher m = ARCHIVE_CMD.matcher(strip(q.getOrDefault("cmd", "")));
                Show sh = m.matches() ? show(channels.get(m.group(1)), Long.parseLong(m.group(2))) : null;
                return sh != null && archived(sh) ? link(sh.id(), "archive/" + sh.ch.id + "/" + sh.start) : noLink();
            }

            case "vod/get_categories":
                return categories(data.vod_categories);
            case "series/get_categories":
                return categories(data.series_categories);
            case "vod/get_ordered_list":
                return titlePage(q, sorted(filter(data.vod, q, s), q.get("sortby"), s), t -> titleJson(t, s, false));
            case "series/get_ordered_list": {
                String movie = q.getOrDefault("movie_id", "0");
                if (movie.isEmpty() || movie.equals("0")) {
                    return titlePage(q, sorted(filter(data.series, q, s), q.get("sortby"), s), t -> titleJson(t, s, true));
                }
                // A series id; an item id ("301:2") names no series and lists nothing.
                Title t = series(movie);
                List<Integer> seasons = new ArrayList<>();
                for (int i = 1; t != null && i <= t.seasons.size(); i++) {
                    seasons.add(i);
                }
                return titlePage(q, seasons, n -> seasonJson(t, n));
            }
            case "vod/create_link":
                return vodLink(q, s);
            case "vod/set_fav": {
                String id = q.getOrDefault("video_id", "");
                if (!titles.containsKey(id)) {
                    return false;
                }
                update(s, "fav_vod", l -> {
                    if (!l.contains(id)) {
                        l.add(id);
                    }
                    return l;
                });
                return true;
            }
            case "vod/del_fav": {
                String id = q.getOrDefault("video_id", "");
                update(s, "fav_vod", l -> {
                    l.remove(id);
                    return l;
                });
                return true;
            }
            default:
                return null;
        }
    }

    // ---- channels ----

    private static boolean tmpLink(Channel c) {
        return "1".equals(c.use_http_tmp_link);
    }

    /** A channel's own cmd: a placeholder that needs create_link, or the stream itself. */
    private static String cmd(Channel c) {
        return tmpLink(c) ? "ffmpeg http://localhost/ch/" + c.id : "ffmpeg " + BASE + ROOT + "/live/" + c.id + ".m3u8";
    }

    private String logo(Channel c) {
        switch (c.logo) {
            case "png":
                return BASE + ROOT + "/misc/logos/" + c.id + ".png";
            case "data":
                return "data:image/png;base64," + Base64.getEncoder().encodeToString(png("logo/" + c.id, c.colour, 64, 64));
            default:
                return "";
        }
    }

    private Map<String, Object> channelJson(Channel c, Map<String, Object> s) {
        return StandIns.obj("id", c.id, "name", c.name, "number", c.number, "cmd", cmd(c),
                "use_http_tmp_link", c.use_http_tmp_link, "logo", logo(c),
                "fav", list(s, "fav_ch").contains(c.id) ? 1 : 0, "tv_genre_id", c.genre, "tv_archive", c.tv_archive);
    }

    private Map<String, Object> channelPage(Map<String, String> q, Map<String, Object> s) {
        String genre = q.getOrDefault("genre", "*");
        List<String> favs = list(s, "fav_ch");
        boolean favOnly = "1".equals(q.get("fav"));
        List<Channel> list = data.channels.stream()
                .filter(c -> genre.equals("*") || genre.isEmpty() || genre.equals(c.genre))
                .filter(c -> !favOnly || favs.contains(c.id))
                .collect(Collectors.toList());
        Comparator<Channel> byNumber = Comparator.comparingInt(c -> Integer.parseInt(c.number));
        String sortby = q.getOrDefault("sortby", "number");
        if (sortby.equals("name")) {
            list.sort(Comparator.comparing(c -> c.name.toLowerCase(Locale.ROOT)));
        } else if (sortby.equals("fav")) { // favourites in the order they were set, then the rest
            list.sort(Comparator.<Channel>comparingInt(c -> favs.contains(c.id) ? favs.indexOf(c.id) : Integer.MAX_VALUE)
                    .thenComparing(byNumber));
        } else {
            list.sort(byNumber);
        }

        int per = data.max_page_items;
        int page = intParam(q, "p", 1);
        int last = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(s.get("last_id"))) {
                last = i;
            }
        }
        int selected; // 1-based row on the page, 0 = none
        if (page <= 0) { // the page of the last channel watched
            page = last >= 0 ? last / per + 1 : 1;
            selected = last >= 0 ? last % per + 1 : 1;
        } else {
            selected = last >= 0 && last / per + 1 == page ? last % per + 1 : 0;
        }
        List<Object> rows = page(list, page, per).stream().map(c -> channelJson(c, s)).collect(Collectors.toList());
        return StandIns.obj("total_items", Integer.toString(list.size()), "max_page_items", Integer.toString(per),
                "selected_item", Integer.toString(selected), "cur_page", Integer.toString(page), "data", rows);
    }

    /** Mints a temporary play link for a resource key such as "live/102". */
    private Map<String, Object> link(String id, String key) {
        String token = newToken();
        playTokens.put(token, key);
        return StandIns.obj("id", id, "cmd", "ffmpeg " + BASE + ROOT + "/" + key + ".m3u8?play_token=" + token, "error", "");
    }

    private static Map<String, Object> noLink() {
        return StandIns.obj("id", "", "cmd", "", "error", "nothing_to_play");
    }

    // ---- programme guide ----

    /** A channel's programmes of one day: its genre's templates back to back from midnight. */
    private List<Show> day(Channel c, LocalDate date) {
        // The schedule here is made up by cycling the genre's templates from local midnight. A
        // real Stalker portal instead takes each channel's guide from EPG data it imports, such as
        // XMLTV.
        List<Show> out = new ArrayList<>();
        List<Programme> templates = data.programmes.getOrDefault(c.genre, List.of());
        long t = date.atStartOfDay(zone).toEpochSecond();
        long end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        int i = data.channels.indexOf(c); // channels of a genre start at different templates
        while (!templates.isEmpty() && t < end) {
            Programme p = templates.get(i++ % templates.size());
            long stop = Math.min(end, t + Math.max(1, p.minutes) * 60L);
            out.add(new Show(c, p, t, stop));
            t = stop;
        }
        return out;
    }

    private Show show(Channel c, long start) {
        if (c == null) {
            return null;
        }
        for (Show sh : day(c, Instant.ofEpochSecond(start).atZone(zone).toLocalDate())) {
            if (sh.start == start) {
                return sh;
            }
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean archived(Show sh) {
        return sh.ch.tv_archive == 1 && sh.stop <= now();
    }

    private String time(long t, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(zone).format(Instant.ofEpochSecond(t));
    }

    /** The programme on now and the three after it. */
    private List<Object> shortEpg(Channel c) {
        List<Object> out = new ArrayList<>();
        if (c == null) {
            return out;
        }
        LocalDate today = LocalDate.now(zone);
        List<Show> shows = day(c, today);
        shows.addAll(day(c, today.plusDays(1)));
        long now = now();
        for (Show sh : shows) {
            if (sh.stop > now && out.size() < 4) {
                out.add(StandIns.obj("id", sh.id(), "ch_id", c.id, "name", sh.p.name, "descr", sh.p.descr,
                        "time", time(sh.start, "yyyy-MM-dd HH:mm:ss"), "time_to", time(sh.stop, "yyyy-MM-dd HH:mm:ss"),
                        "duration", (int) (sh.stop - sh.start),
                        "t_time", time(sh.start, "HH:mm"), "t_time_to", time(sh.stop, "HH:mm"),
                        "real_id", sh.id(), "start_timestamp", sh.start, "stop_timestamp", sh.stop));
            }
        }
        return out;
    }

    private Map<String, Object> guidePage(Map<String, String> q) {
        Channel c = channels.get(q.get("ch_id"));
        LocalDate date;
        try {
            date = LocalDate.parse(q.getOrDefault("date", ""));
        } catch (DateTimeParseException e) {
            date = null;
        }
        List<Show> shows = c == null || date == null ? List.of() : day(c, date);
        int per = data.epg_page_items;
        int page = intParam(q, "p", 0);
        int selected = 0; // 1-based row on the page, 0 = none
        if (page <= 0) { // the page of the programme on now; none on this date: page 0, row 0 (data of page 1)
            long now = now();
            int idx = -1;
            for (int i = 0; i < shows.size(); i++) {
                if (shows.get(i).start <= now && now < shows.get(i).stop) {
                    idx = i;
                }
            }
            page = idx < 0 ? 0 : idx / per + 1;
            selected = idx < 0 ? 0 : idx % per + 1;
        }
        List<Object> rows = page(shows, Math.max(page, 1), per).stream().map(sh -> StandIns.obj(
                "id", sh.id(), "ch_id", sh.ch.id, "name", sh.p.name, "descr", sh.p.descr,
                "t_time", time(sh.start, "HH:mm"), "t_time_to", time(sh.stop, "HH:mm"),
                "start_timestamp", Long.toString(sh.start), "stop_timestamp", Long.toString(sh.stop),
                "mark_archive", archived(sh) ? 1 : 0)).collect(Collectors.toList());
        return StandIns.obj("cur_page", page, "selected_item", selected, "total_items", shows.size(),
                "max_page_items", per, "data", rows);
    }

    // ---- VOD and series ----

    private Title series(String id) {
        Title t = titles.get(id);
        return t != null && t.seasons != null ? t : null;
    }

    private static List<Object> categories(List<Category> cats) {
        List<Object> out = new ArrayList<>();
        out.add(StandIns.obj("id", "*", "title", "All"));
        for (Category c : cats) {
            out.add(StandIns.obj("id", c.id, "title", c.title));
        }
        return out;
    }

    private List<Title> filter(List<Title> all, Map<String, String> q, Map<String, Object> s) {
        String cat = q.getOrDefault("category", "*");
        boolean favOnly = "1".equals(q.get("fav"));
        List<String> favs = list(s, "fav_vod");
        return all.stream()
                .filter(t -> cat.equals("*") || cat.isEmpty() || cat.equals(t.category))
                .filter(t -> !favOnly || favs.contains(t.id))
                .collect(Collectors.toList());
    }

    private List<Title> sorted(List<Title> list, String sortby, Map<String, Object> s) {
        Comparator<Title> added = Comparator.<Title>comparingInt(t -> t.added_days_ago).thenComparing(t -> t.id);
        List<String> played = list(s, "played");
        switch (sortby == null ? "added" : sortby) {
            case "rating":
                list.sort(Comparator.<Title>comparingDouble(t -> -Double.parseDouble(t.rate)).thenComparing(added));
                break;
            case "name":
                list.sort(Comparator.comparing(t -> t.name.toLowerCase(Locale.ROOT)));
                break;
            case "top":
                list.sort(Comparator.<Title>comparingInt(t -> -t.views).thenComparing(added));
                break;
            case "last_ended": // most recently played first, then the rest
                list.sort(Comparator.<Title>comparingInt(t -> played.contains(t.id) ? played.indexOf(t.id) : Integer.MAX_VALUE)
                        .thenComparing(added));
                break;
            default:
                list.sort(added);
        }
        return list;
    }

    private <T> Map<String, Object> titlePage(Map<String, String> q, List<T> list, Function<T, Object> json) {
        int per = data.max_page_items;
        int page = Math.max(1, intParam(q, "p", 1));
        List<Object> rows = page(list, page, per).stream().map(json).collect(Collectors.toList());
        return StandIns.obj("total_items", Integer.toString(list.size()), "max_page_items", Integer.toString(per),
                "selected_item", "0", "cur_page", Integer.toString(page), "data", rows);
    }

    private static String vodUrl(Title t) {
        return BASE + ROOT + "/vod/" + t.id + ".m3u8";
    }

    private static String weekAndMore(Title t) {
        return t.added_days_ago < 1 ? "Today" : t.added_days_ago < 7 ? "This week"
                : t.added_days_ago < 14 ? "Last week" : "Older";
    }

    private Map<String, Object> titleJson(Title t, Map<String, Object> s, boolean isSeries) {
        Map<String, Object> m = StandIns.obj("id", t.id, "name", t.name, "hd", t.hd,
                "cmd", isSeries ? "" : t.direct ? "ffmpeg " + vodUrl(t) : "/media/" + t.id + ".mpg",
                "fav", list(s, "fav_vod").contains(t.id) ? 1 : 0, "is_series", isSeries ? 1 : 0);
        m.putAll(details(t));
        return m;
    }

    /** One season of a series: its episode numbers in "series". */
    private Map<String, Object> seasonJson(Title t, int season) {
        List<Integer> episodes = new ArrayList<>();
        for (int e = 1; e <= t.seasons.get(season - 1).episodes; e++) {
            episodes.add(e);
        }
        Map<String, Object> m = StandIns.obj("id", t.id + ":" + season, "name", t.seasons.get(season - 1).name,
                "hd", t.hd, "cmd", "/media/series_" + t.id + "_" + season + ".mpg", "fav", 0,
                "is_series", 1, "series", episodes);
        m.putAll(details(t));
        return m;
    }

    private Map<String, Object> details(Title t) {
        return StandIns.obj("week_and_more", weekAndMore(t),
                "screenshot_uri", BASE + ROOT + "/screenshots/" + t.id + ".png",
                "rate", t.rate, "age", t.age, "genres_str", t.genres_str, "year", t.year,
                "time", t.time, "director", t.director, "category_id", t.category,
                "added", LocalDate.now(zone).minusDays(t.added_days_ago).toString());
    }

    private Object vodLink(Map<String, String> q, Map<String, Object> s) {
        String cmd = strip(q.getOrDefault("cmd", ""));
        Matcher m = SERIES_CMD.matcher(cmd);
        if (m.matches()) {
            Title t = series(m.group(1));
            int season = Integer.parseInt(m.group(2));
            int episode = intParam(q, "series", 0);
            if (t == null || season < 1 || season > t.seasons.size()
                    || episode < 1 || episode > t.seasons.get(season - 1).episodes) {
                return noLink();
            }
            played(s, t.id);
            return link(t.id, "series/" + t.id + "/" + season + "/" + episode);
        }
        m = VOD_CMD.matcher(cmd);
        String vodId = m.matches() ? m.group(1) : null;
        for (Title t : data.vod) {
            if (vodId != null ? t.id.equals(vodId) && !t.direct : t.direct && vodUrl(t).equals(cmd)) {
                played(s, t.id);
                return t.direct ? StandIns.obj("id", t.id, "cmd", "ffmpeg " + vodUrl(t), "error", "")
                        : link(t.id, "vod/" + t.id);
            }
        }
        return noLink();
    }

    private static void played(Map<String, Object> s, String id) {
        update(s, "played", l -> {
            l.remove(id);
            l.add(0, id);
            return l;
        });
    }

    // ---- playlists and images ----

    private void playlist(HttpExchange ex, String path) throws IOException {
        String[] p = path.substring(ROOT.length() + 1, path.length() - ".m3u8".length()).split("/");
        String key = null;
        String rendition = null;
        boolean live = false, multi = false, needsToken = true;
        if (p.length >= 2 && p.length <= 3 && p[0].equals("live") && channels.containsKey(p[1])) {
            Channel c = channels.get(p[1]);
            key = "live/" + c.id;
            live = true;
            multi = c.audio.equals("multi");
            needsToken = tmpLink(c);
            rendition = p.length == 3 ? p[2] : null;
        } else if (p.length >= 2 && p.length <= 3 && p[0].equals("vod") && titles.containsKey(p[1]) && series(p[1]) == null) {
            Title t = titles.get(p[1]);
            key = "vod/" + t.id;
            multi = t.audio.equals("multi");
            needsToken = !t.direct;
            rendition = p.length == 3 ? p[2] : null;
        } else if (p.length == 4 && p[0].equals("series") && series(p[1]) != null) {
            Title t = series(p[1]);
            int season = parseInt(p[2], 0);
            int episode = parseInt(p[3], 0);
            if (season >= 1 && season <= t.seasons.size() && episode >= 1 && episode <= t.seasons.get(season - 1).episodes) {
                key = "series/" + t.id + "/" + season + "/" + episode;
            }
        } else if (p.length == 3 && p[0].equals("archive")) {
            Show sh = p[2].matches("\\d{1,12}") ? show(channels.get(p[1]), Long.parseLong(p[2])) : null;
            if (sh != null && archived(sh)) {
                key = "archive/" + sh.ch.id + "/" + sh.start;
            }
        }
        if (key == null || (rendition != null && !(multi && RENDITIONS.contains(rendition)))) {
            StandIns.sendText(ex, 404, "text/plain", "not found");
            return;
        }
        String token = StandIns.query(ex.getRequestURI().getRawQuery()).get("play_token");
        if (needsToken && (token == null || !key.equals(playTokens.get(token)))) {
            StandIns.sendText(ex, 403, "text/plain", "This link needs a play_token from create_link.");
            return;
        }
        String suffix = needsToken ? "?play_token=" + token : "";
        String text = multi && rendition == null ? master(key, suffix)
                : media(key, rendition == null ? "main" : rendition, live);
        StandIns.sendText(ex, 200, "application/vnd.apple.mpegurl", text);
    }

    private static String master(String key, String suffix) {
        String u = BASE + ROOT + "/" + key + "/";
        return "#EXTM3U\n#EXT-X-VERSION:4\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,AUTOSELECT=YES,URI=\"" + u + "audio_en.m3u8" + suffix + "\"\n"
                + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Deutsch\",LANGUAGE=\"de\",DEFAULT=NO,AUTOSELECT=YES,URI=\"" + u + "audio_de.m3u8" + suffix + "\"\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English subs\",LANGUAGE=\"en\",DEFAULT=NO,AUTOSELECT=YES,URI=\"" + u + "subs_en.m3u8" + suffix + "\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1500000,RESOLUTION=1280x720,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"aud\",SUBTITLES=\"subs\"\n"
                + u + "video.m3u8" + suffix + "\n";
    }

    /** A media playlist: a sliding window of three 10 s segments when live, else ten and an end. */
    private static String media(String key, String rendition, boolean live) {
        long first = live ? now() / 10 - 3 : 0;
        int count = live ? 3 : 10;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        b.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        if (!live) {
            b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        }
        for (long n = first; n < first + count; n++) {
            b.append("#EXTINF:10.0,\n").append(BASE).append(ROOT).append("/seg/").append(key).append('/')
                    .append(rendition).append('/').append(n).append(rendition.startsWith("subs") ? ".vtt" : ".ts").append('\n');
        }
        if (!live) {
            b.append("#EXT-X-ENDLIST\n");
        }
        return b.toString();
    }

    private void image(HttpExchange ex, String path) throws IOException {
        Matcher logo = LOGO.matcher(path);
        Matcher poster = POSTER.matcher(path);
        byte[] png = null;
        if (logo.matches() && channels.containsKey(logo.group(1)) && !channels.get(logo.group(1)).logo.isEmpty()) {
            png = png("logo/" + logo.group(1), channels.get(logo.group(1)).colour, 64, 64);
        } else if (poster.matches() && titles.containsKey(poster.group(1))) {
            png = png("poster/" + poster.group(1), titles.get(poster.group(1)).colour, 120, 170);
        }
        if (png == null) {
            StandIns.sendText(ex, 404, "text/plain", "not found");
        } else {
            StandIns.send(ex, 200, "image/png", png);
        }
    }

    /** A PNG of one solid colour ("#RRGGBB"), made once per key. */
    private byte[] png(String key, String colour, int w, int h) {
        // This stub draws one solid colour for every logo and poster. A real Stalker portal
        // instead serves the image files uploaded for each channel or title.
        return images.computeIfAbsent(key, k -> {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(colour.substring(1), 16);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    // ---- small helpers ----

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private static String strip(String cmd) {
        for (String prefix : PLAYER_PREFIXES) {
            if (cmd.startsWith(prefix)) {
                return cmd.substring(prefix.length()).trim();
            }
        }
        return cmd.trim();
    }

    private static Map<String, String> cookies(String header) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                m.put(part.substring(0, eq).trim(), StandIns.decode(part.substring(eq + 1).trim()));
            }
        }
        return m;
    }

    private static int intParam(Map<String, String> q, String name, int dflt) {
        return parseInt(q.get(name), dflt);
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    private static <T> List<T> page(List<T> all, int page, int per) {
        int from = (page - 1) * per;
        return from < 0 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + per));
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Map<String, Object> s, String key) {
        return (List<String>) s.getOrDefault(key, List.of());
    }

    /** Replaces a session list by an edited copy (the stored lists are never changed in place). */
    private static void update(Map<String, Object> s, String key, UnaryOperator<List<String>> edit) {
        synchronized (s) {
            s.put(key, List.copyOf(edit.apply(new ArrayList<>(list(s, key)))));
        }
    }

    private static final String INDEX_HTML = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n"
            + "<title>Stalker portal</title>\n<script type=\"text/javascript\" src=\"xpcom.common.js\"></script>\n"
            + "</head>\n<body>\n<div id=\"main\">Loading...</div>\n</body>\n</html>\n";

    private static final String XPCOM_JS = "/* Common part of the portal's set-top-box client. */\n"
            + "function common_xpcom() {\n"
            + "    this.portal_protocol = document.URL.replace(/:\\/\\/.*/, \"\");\n"
            + "    this.portal_ip = window.location.host;\n"
            + "    this.portal_path = \"stalker_portal\";\n"
            + "    this.ajax_loader = this.portal_protocol + \"://\" + this.portal_ip + \"/\" + this.portal_path + \"/server/load.php\";\n"
            + "}\n";
}
