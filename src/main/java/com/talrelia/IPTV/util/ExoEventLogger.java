/*
 * Turns ExoPlayer callbacks into one-line entries through Logs, so they are written only while
 * Define.isDebug is on. One object can be registered as the player, metadata, renderer and
 * media-source listener. Most callbacks format their arguments directly. onTracksChanged also
 * reads the track selector given at construction, lists the tracks of each renderer and marks the
 * selected one. Player and load errors go through Logs.e and the other entries through Logs.d.
 */
package com.talrelia.IPTV.util;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/**
 * Logs the ExoPlayer events: player state, tracks, errors, seeks, source loads and the audio
 * format.
 */
public class ExoEventLogger implements Player.EventListener, MetadataOutput, AudioRendererEventListener,
        VideoRendererEventListener, MediaSourceEventListener {
    /**
     * Read on every track change for the mapping of renderers to track groups. Formats are
     * compared by identity, so the [X] marks only match when this is the selector of the player
     * being logged.
     */
    private final DefaultTrackSelector trackSelector;

    public ExoEventLogger(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playWhenReady is printed as true or false beside the state name, for example "Exo state
        // [true, READY]".
        Logs.d("Exo state [" + playWhenReady + ", " + stateName(playbackState) + "]");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // The reason is logged as its raw integer, not as a name.
        Logs.d("Exo position discontinuity, reason " + reason);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // error.type is printed as its integer code. A null cause prints as "null" through string
        // concatenation.
        Logs.e("Exo player error, type " + error.type + " : " + error.getCause());
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // The mapping is null until the selector has mapped any tracks, and an empty list is
        // logged then.
        MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            Logs.d("Exo tracks []");
            return;
        }
        StringBuilder sb = new StringBuilder("Exo tracks [");
        // info.length is the renderer count. Renderers with no track groups are skipped, so the
        // line names only renderers that have tracks.
        for (int r = 0; r < info.length; r++) {
            TrackGroupArray groups = info.getTrackGroups(r);
            if (groups.length == 0) {
                continue;
            }
            // trackSelections is indexed by renderer as well. A renderer past its end counts as
            // having no selection, so none of its tracks is marked.
            TrackSelection selection = r < trackSelections.length ? trackSelections.get(r) : null;
            sb.append(" renderer ").append(r).append(':');
            for (int g = 0; g < groups.length; g++) {
                for (int t = 0; t < groups.get(g).length; t++) {
                    Format format = groups.get(g).getFormat(t);
                    // A track is marked only when the selection's chosen Format is that same
                    // object from the mapped groups. Example output: " renderer 1: [X] 1/en [ ]
                    // 2/fr". A null id or language prints as "null".
                    boolean selected = selection != null && selection.getSelectedFormat() == format;
                    sb.append(selected ? " [X] " : " [ ] ").append(format.id).append('/').append(format.language);
                }
            }
        }
        Logs.d(sb.append(" ]").toString());
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Logs.d("Exo audio format " + format);
    }

    @Override
    public void onLoadCompleted(Uri uri) {
        Logs.d("Exo load completed " + uri);
    }

    @Override
    public void onLoadError(Uri uri, IOException error, boolean wasCanceled) {
        Logs.e("Exo load error " + uri + " : " + error);
    }

    /**
     * Maps the four Player.STATE_ constants to names. Any other value gives "?".
     */
    private static String stateName(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_ENDED:
                return "ENDED";
            case Player.STATE_IDLE:
                return "IDLE";
            case Player.STATE_READY:
                return "READY";
            default:
                return "?";
        }
    }
}
