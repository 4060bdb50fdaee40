// STAND-IN for LibVLC's MediaPlayer. It decodes nothing but keeps the state the app reads and
// drives: the Media (and so its URI), the player state, a time that advances with SystemClock
// while playing, the length, and the audio/subtitle track choice. play() sends Opening and fetches
// the URI (util.HlsProbe, with the LibVLC's HTTP user agent): an HLS playlist's EXT-X-MEDIA entries
// become the audio and spu tracks, and a playlist with EXT-X-ENDLIST gives the length; then
// Buffering (100) and Playing. A stream that cannot be fetched sends EncounteredError. pause()
// sends Paused, stop() Stopped, and reaching the length EndReached. Events are posted on the main
// looper.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.android.exoplayer2.util.HlsProbe;

import java.io.IOException;
import java.util.List;

public class MediaPlayer {

    public static final class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;

        public final int type;
        private final float buffering;

        Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final TrackDescription[] NO_TRACKS = new TrackDescription[0];

    private final LibVLC libVLC;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HlsProbe.Clock clock = new HlsProbe.Clock();
    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            clock.pause();
            clock.seek(length);
            state = Media.State.Ended;
            post(Event.EndReached, 0);
        }
    };
    private final IVLCVout vout = new IVLCVout() {
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    };

    private EventListener listener;
    private Media media;
    private int state = Media.State.NothingSpecial;
    private long length;
    private TrackDescription[] audioTracks = NO_TRACKS;
    private TrackDescription[] spuTracks = NO_TRACKS;
    private int audioTrack = -1;
    private int spuTrack = -1;
    private int generation;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** Replaces the media and goes back to NothingSpecial (no tracks, time 0). */
    public void setMedia(Media media) {
        if (released) {
            return;
        }
        reset(Media.State.NothingSpecial);
        this.media = media;
        post(Event.MediaChanged, 0);
    }

    /** STAND-IN read-back, as in LibVLC: the media last set, null before setMedia. */
    public Media getMedia() {
        return media;
    }

    public void play() {
        if (released || media == null || state == Media.State.Opening || state == Media.State.Playing) {
            return;
        }
        if (state == Media.State.Paused) {
            startPlaying();
            return;
        }
        reset(Media.State.Opening);
        post(Event.Opening, 0);
        final int token = generation;
        HlsProbe.probe(media.getUri().toString(), libVLC.httpUserAgent, handler, new HlsProbe.Callback() {
            @Override
            public void onResult(HlsProbe.Result result) {
                if (token != generation) {
                    return;
                }
                length = Math.max(0, result.durationMs);
                audioTracks = tracks(result.audio, 1);
                spuTracks = tracks(result.subtitles, 1 + result.audio.size());
                audioTrack = defaultId(result.audio, 1, true);
                spuTrack = defaultId(result.subtitles, 1 + result.audio.size(), false);
                post(Event.Buffering, 100f);
                startPlaying();
            }

            @Override
            public void onError(IOException error) {
                if (token != generation) {
                    return;
                }
                state = Media.State.Error;
                post(Event.EncounteredError, 0);
            }
        });
    }

    public void pause() {
        if (!released && state == Media.State.Playing) {
            handler.removeCallbacks(endReached);
            clock.pause();
            state = Media.State.Paused;
            post(Event.Paused, 0);
        }
    }

    /** Sends Stopped unless nothing was started; time goes back to 0 and the tracks are dropped. */
    public void stop() {
        if (released || state == Media.State.NothingSpecial || state == Media.State.Stopped) {
            return;
        }
        reset(Media.State.Stopped);
        post(Event.Stopped, 0);
    }

    public void release() {
        released = true;
        generation++;
        handler.removeCallbacksAndMessages(null);
        clock.pause();
        listener = null;
    }

    public boolean isPlaying() {
        return state == Media.State.Playing;
    }

    /** STAND-IN read-back, as in LibVLC: one of the Media.State constants. */
    public int getPlayerState() {
        return state;
    }

    /** In ms; -1 without media. */
    public long getTime() {
        if (media == null) {
            return -1;
        }
        long time = clock.position();
        return length > 0 ? Math.min(time, length) : time;
    }

    /** Works while playing or paused; clamped to 0..length when the length is known. */
    public void setTime(long time) {
        if (released || (state != Media.State.Playing && state != Media.State.Paused)) {
            return;
        }
        clock.seek(Math.max(0, length > 0 ? Math.min(time, length) : time));
        if (state == Media.State.Playing) {
            scheduleEnd();
        }
    }

    /** In ms; 0 when unknown (live or not an HLS playlist), -1 without media. */
    public long getLength() {
        return media == null ? -1 : length;
    }

    /** Accepted and ignored: nothing is drawn. */
    public void setAspectRatio(String aspect) {
    }

    /** Accepted and ignored: nothing is drawn. */
    public void setScale(float scale) {
    }

    /** Always null: no video is decoded. */
    public Media.VideoTrack getCurrentVideoTrack() {
        return null;
    }

    /** As in LibVLC, the list starts with "Disable" (id -1) when there are tracks; empty otherwise. */
    public TrackDescription[] getAudioTracks() {
        return audioTracks;
    }

    public int getAudioTracksCount() {
        return audioTracks.length;
    }

    /** The current audio track id, -1 when disabled or none. */
    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int index) {
        if (!contains(audioTracks, index)) {
            return false;
        }
        audioTrack = index;
        return true;
    }

    /** As in LibVLC, the list starts with "Disable" (id -1) when there are tracks; empty otherwise. */
    public TrackDescription[] getSpuTracks() {
        return spuTracks;
    }

    public int getSpuTracksCount() {
        return spuTracks.length;
    }

    /** The current subtitle track id, -1 when disabled or none. */
    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int index) {
        if (!contains(spuTracks, index)) {
            return false;
        }
        spuTrack = index;
        return true;
    }

    private void startPlaying() {
        state = Media.State.Playing;
        clock.start();
        scheduleEnd();
        post(Event.Playing, 0);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endReached);
        if (length > 0) {
            handler.postDelayed(endReached, Math.max(0, length - clock.position()));
        }
    }

    private void reset(int newState) {
        generation++;
        handler.removeCallbacks(endReached);
        clock.pause();
        clock.seek(0);
        length = 0;
        audioTracks = NO_TRACKS;
        spuTracks = NO_TRACKS;
        audioTrack = -1;
        spuTrack = -1;
        state = newState;
    }

    private void post(int type, float buffering) {
        final Event event = new Event(type, buffering);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = listener;
                if (l != null) {
                    l.onEvent(event);
                }
            }
        });
    }

    /** Ids run on from firstId; the names read "NAME - [LANGUAGE]". */
    private static TrackDescription[] tracks(List<HlsProbe.Rendition> renditions, int firstId) {
        if (renditions.isEmpty()) {
            return NO_TRACKS;
        }
        TrackDescription[] tracks = new TrackDescription[renditions.size() + 1];
        tracks[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < renditions.size(); i++) {
            HlsProbe.Rendition r = renditions.get(i);
            String name = r.name != null ? r.name : "Track " + (i + 1);
            tracks[i + 1] = new TrackDescription(firstId + i, r.language != null ? name + " - [" + r.language + "]" : name);
        }
        return tracks;
    }

    /** The rendition marked DEFAULT=YES; otherwise the first for audio, none (-1) for subtitles. */
    private static int defaultId(List<HlsProbe.Rendition> renditions, int firstId, boolean firstIfNone) {
        for (int i = 0; i < renditions.size(); i++) {
            if (renditions.get(i).isDefault) {
                return firstId + i;
            }
        }
        return firstIfNone && !renditions.isEmpty() ? firstId : -1;
    }

    private static boolean contains(TrackDescription[] tracks, int id) {
        for (TrackDescription t : tracks) {
            if (t.id == id) {
                return true;
            }
        }
        return false;
    }
}
