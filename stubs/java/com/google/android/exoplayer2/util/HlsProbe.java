// STAND-IN: not part of ExoPlayer or LibVLC. Shared by the ExoPlayer and LibVLC stand-ins: it
// fetches a stream's playlist to learn its audio/subtitle renditions and duration, and keeps the
// playback clock. Nothing is decoded.
package com.google.android.exoplayer2.util;

import android.os.Handler;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsProbe {

    /** One EXT-X-MEDIA entry of TYPE=AUDIO or TYPE=SUBTITLES. */
    public static final class Rendition {
        public final String name;
        public final String language;
        public final boolean isDefault;

        Rendition(String name, String language, boolean isDefault) {
            this.name = name;
            this.language = language;
            this.isDefault = isDefault;
        }
    }

    /** What was learnt about a stream. durationMs is -1 when unknown (live or not a playlist). */
    public static final class Result {
        public final List<Rendition> audio;
        public final List<Rendition> subtitles;
        public final long durationMs;

        Result(List<Rendition> audio, List<Rendition> subtitles, long durationMs) {
            this.audio = Collections.unmodifiableList(audio);
            this.subtitles = Collections.unmodifiableList(subtitles);
            this.durationMs = durationMs;
        }
    }

    /** Called on the handler's thread. */
    public interface Callback {
        void onResult(Result result);

        void onError(IOException error);
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_LINES = 100000;

    private HlsProbe() {
    }

    /** Fetches url on a background thread and reports to callback through handler. */
    public static void probe(final String url, final String userAgent, final Handler handler,
                             final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Result result = fetch(url, userAgent, true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }, "HlsProbe").start();
    }

    /**
     * A stream that is not an #EXTM3U playlist (or has a scheme URLConnection does not know, such
     * as udp or rtsp) gives no renditions and an unknown duration. A master playlist's first
     * variant is fetched for the duration when followVariant is set.
     */
    static Result fetch(String url, String userAgent, boolean followVariant) throws IOException {
        List<Rendition> audio = new ArrayList<>();
        List<Rendition> subtitles = new ArrayList<>();
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            return new Result(audio, subtitles, -1);
        }
        URLConnection connection = u.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            in.mark(16);
            byte[] head = new byte[10];
            int n = 0;
            for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) {
                n += r;
            }
            String start = new String(head, 0, n, StandardCharsets.UTF_8).replace("\uFEFF", "");
            // Nothing is demuxed or decoded. Only these first ten bytes decide whether the stream
            // is read at all. A stream that does not begin with #EXTM3U, such as raw MPEG-TS,
            // reports no audio or subtitle tracks and an unknown duration. ExoPlayer and LibVLC
            // would instead find the tracks inside the media itself.
            if (!start.startsWith("#EXTM3U")) {
                return new Result(audio, subtitles, -1);
            }
            in.reset();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            double seconds = 0;
            boolean ended = false;
            boolean variantNext = false;
            String firstVariant = null;
            String line;
            for (int count = 0; count < MAX_LINES && (line = reader.readLine()) != null; count++) {
                line = line.trim();
                if (line.startsWith("#EXT-X-MEDIA:")) {
                    Matcher m = ATTRIBUTE.matcher(line.substring("#EXT-X-MEDIA:".length()));
                    String type = null, name = null, language = null;
                    boolean isDefault = false;
                    while (m.find()) {
                        String value = m.group(2).replace("\"", "");
                        switch (m.group(1)) {
                            case "TYPE": type = value; break;
                            case "NAME": name = value; break;
                            case "LANGUAGE": language = value; break;
                            case "DEFAULT": isDefault = "YES".equals(value); break;
                            default: break;
                        }
                    }
                    if ("AUDIO".equals(type)) {
                        audio.add(new Rendition(name, language, isDefault));
                    } else if ("SUBTITLES".equals(type)) {
                        subtitles.add(new Rendition(name, language, isDefault));
                    }
                } else if (line.startsWith("#EXTINF:")) {
                    String value = line.substring("#EXTINF:".length());
                    int comma = value.indexOf(',');
                    try {
                        seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                    } catch (NumberFormatException ignored) {
                        // a malformed segment length adds nothing
                    }
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                    // Only the first variant is kept, and only to learn the duration. ExoPlayer
                    // chooses among all the variants by bandwidth.
                    if (firstVariant == null) {
                        firstVariant = new URL(connection.getURL(), line).toString();
                    }
                    variantNext = false;
                }
            }
            long durationMs = ended ? Math.round(seconds * 1000) : -1;
            if (durationMs < 0 && firstVariant != null && followVariant) {
                try {
                    durationMs = fetch(firstVariant, userAgent, false).durationMs;
                } catch (IOException ignored) {
                    // the variant only adds the duration; without it the duration stays unknown
                }
            }
            return new Result(audio, subtitles, durationMs);
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /** Playback position that advances with SystemClock.elapsedRealtime() while running. */
    public static final class Clock {
        private long positionMs;
        private long runningSince = -1;

        /**
         * The position is wall-clock time since start(), not media time. It therefore keeps
         * advancing while nothing is loaded or buffered. The positions that ExoPlayer and LibVLC
         * report follow the media actually rendered.
         */
        public long position() {
            return runningSince < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - runningSince;
        }

        public void start() {
            if (runningSince < 0) {
                runningSince = SystemClock.elapsedRealtime();
            }
        }

        public void pause() {
            positionMs = position();
            runningSince = -1;
        }

        public void seek(long ms) {
            positionMs = ms;
            if (runningSince >= 0) {
                runningSince = SystemClock.elapsedRealtime();
            }
        }
    }
}
