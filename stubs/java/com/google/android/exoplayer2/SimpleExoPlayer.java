// STAND-IN for ExoPlayer 2's SimpleExoPlayer. It decodes nothing but keeps the state the app reads
// and drives: the prepared MediaSource (and so its URI), playWhenReady, the playback state, a
// position that advances with SystemClock while READY and playWhenReady, and the duration. On
// prepare it goes to BUFFERING and fetches the URI (util.HlsProbe): an HLS playlist's EXT-X-MEDIA
// entries become the audio and text tracks, and a playlist with EXT-X-ENDLIST gives the duration;
// then onTracksChanged and READY. A stream that cannot be fetched gives IDLE and onPlayerError with
// a TYPE_SOURCE ExoPlaybackException. Reaching the end gives ENDED. Listener calls are posted on
// the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.HlsProbe;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    /** Renderer order as in ExoPlayer's DefaultRenderersFactory. */
    private static final int[] RENDERER_TYPES =
            {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT, C.TRACK_TYPE_METADATA};
    private static final int AUDIO_RENDERER = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DefaultTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AudioRendererEventListener> audioListeners = new CopyOnWriteArrayList<>();
    private final HlsProbe.Clock clock = new HlsProbe.Clock();
    private final Runnable endOfStream = new Runnable() {
        @Override
        public void run() {
            clock.pause();
            clock.seek(durationMs);
            setState(Player.STATE_ENDED);
        }
    };

    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = Player.STATE_IDLE;
    private long durationMs = C.TIME_UNSET;
    private TrackGroupArray[] rendererGroups = emptyGroups();
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private int generation;
    private boolean released;

    SimpleExoPlayer(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        trackSelector.init(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    publishTracks(trackSelector.selectTracks(RENDERER_TYPES, rendererGroups));
                }
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Kept for the API; no metadata is ever produced. */
    public void addMetadataOutput(MetadataOutput output) {
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
        audioListeners.add(listener);
    }

    /** Kept for the API; no video is ever decoded. */
    public void addVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void prepare(final MediaSource source, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        final int token = ++generation;
        mediaSource = source;
        durationMs = C.TIME_UNSET;
        if (resetPosition) {
            clock.seek(0);
        }
        if (resetState) {
            updateTracks(emptyGroups());
        }
        setState(Player.STATE_BUFFERING);
        HlsProbe.probe(source.getUri().toString(), null, handler, new HlsProbe.Callback() {
            @Override
            public void onResult(HlsProbe.Result result) {
                if (token != generation) {
                    return;
                }
                MediaSourceEventListener l = source.getEventListener();
                if (l != null) {
                    l.onLoadCompleted(source.getUri());
                }
                durationMs = result.durationMs < 0 ? C.TIME_UNSET : result.durationMs;
                updateTracks(new TrackGroupArray[] {TrackGroupArray.EMPTY, groups(result.audio),
                        groups(result.subtitles), TrackGroupArray.EMPTY});
                setState(Player.STATE_READY);
            }

            @Override
            public void onError(IOException error) {
                if (token != generation) {
                    return;
                }
                MediaSourceEventListener l = source.getEventListener();
                if (l != null) {
                    l.onLoadError(source.getUri(), error, false);
                }
                setState(Player.STATE_IDLE);
                final ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Player.EventListener listener : listeners) {
                            listener.onPlayerError(exception);
                        }
                    }
                });
            }
        });
    }

    /** reset also drops the media source, position, duration and tracks. */
    public void stop(boolean reset) {
        if (released) {
            return;
        }
        generation++;
        if (reset) {
            mediaSource = null;
            clock.seek(0);
            durationMs = C.TIME_UNSET;
            updateTracks(emptyGroups());
        }
        setState(Player.STATE_IDLE);
    }

    public void release() {
        released = true;
        generation++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        audioListeners.clear();
        clock.pause();
        mediaSource = null;
        playbackState = Player.STATE_IDLE;
    }

    public void setPlayWhenReady(final boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        updateClock();
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Player.STATE_IDLE, STATE_BUFFERING, STATE_READY or STATE_ENDED. */
    public int getPlaybackState() {
        return playbackState;
    }

    /** Clamped to 0..duration when the duration is known. */
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        long target = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        clock.seek(target);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK);
                }
            }
        });
        if (playbackState == Player.STATE_ENDED && target < durationMs) {
            setState(Player.STATE_READY);
        } else {
            updateClock();
        }
    }

    public long getCurrentPosition() {
        long position = clock.position();
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** C.TIME_UNSET for a live playlist or a stream that is not an HLS playlist. */
    public long getDuration() {
        return durationMs;
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    /** STAND-IN ONLY (not in ExoPlayer), for tests: the source last prepared, null after stop(true)/release. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    private void setState(int state) {
        if (state != playbackState) {
            playbackState = state;
            updateClock();
            notifyState();
        }
    }

    private void notifyState() {
        final boolean pwr = playWhenReady;
        final int state = playbackState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(pwr, state);
                }
            }
        });
    }

    /** Runs the clock only while READY and playWhenReady, and schedules ENDED at the duration. */
    private void updateClock() {
        handler.removeCallbacks(endOfStream);
        if (playWhenReady && playbackState == Player.STATE_READY) {
            clock.start();
            if (durationMs != C.TIME_UNSET) {
                handler.postDelayed(endOfStream, Math.max(0, durationMs - clock.position()));
            }
        } else {
            clock.pause();
        }
    }

    private void updateTracks(TrackGroupArray[] byRenderer) {
        rendererGroups = byRenderer;
        List<TrackGroup> all = new ArrayList<>();
        for (TrackGroupArray groups : byRenderer) {
            for (int i = 0; i < groups.length; i++) {
                all.add(groups.get(i));
            }
        }
        TrackGroupArray flat = new TrackGroupArray(all.toArray(new TrackGroup[0]));
        TrackSelectionArray selections = trackSelector.selectTracks(RENDERER_TYPES, byRenderer);
        if (!flat.equals(trackGroups)) {
            trackGroups = flat;
            publishTracks(selections);
        }
    }

    private void publishTracks(final TrackSelectionArray selections) {
        final TrackGroupArray groups = trackGroups;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener listener : listeners) {
                    listener.onTracksChanged(groups, selections);
                }
                // Audio format events fire here when tracks are published, with the selected audio
                // format, and not at all when none is selected; ExoPlayer sends
                // onAudioInputFormatChanged when its audio renderer reads a new input format.
                TrackSelection audio = selections.get(AUDIO_RENDERER);
                if (audio != null) {
                    for (AudioRendererEventListener listener : audioListeners) {
                        listener.onAudioInputFormatChanged(audio.getSelectedFormat());
                    }
                }
            }
        });
    }

    private static TrackGroupArray groups(List<HlsProbe.Rendition> renditions) {
        TrackGroup[] groups = new TrackGroup[renditions.size()];
        for (int i = 0; i < groups.length; i++) {
            HlsProbe.Rendition r = renditions.get(i);
            groups[i] = new TrackGroup(new Format(r.name, r.language, r.isDefault ? C.SELECTION_FLAG_DEFAULT : 0));
        }
        return new TrackGroupArray(groups);
    }

    private static TrackGroupArray[] emptyGroups() {
        TrackGroupArray[] empty = new TrackGroupArray[RENDERER_TYPES.length];
        Arrays.fill(empty, TrackGroupArray.EMPTY);
        return empty;
    }
}
