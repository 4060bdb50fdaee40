// STAND-IN for ExoPlayer 2's MappingTrackSelector: keeps the renderer-disabled flags and the
// selection overrides (ExoPlayer's method names), maps the stand-in player's tracks to its
// renderers and picks at most one track per renderer.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.Map;

public abstract class MappingTrackSelector {

    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.length = tracks.length;
        }

        public boolean containsTrack(int track) {
            for (int t : tracks) {
                if (t == track) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        /** The number of renderers. */
        public final int length;
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] trackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** The stand-in plays every track it lists: a type has PLAYABLE tracks or NO_TRACKS. */
        public int getTrackTypeRendererSupport(int trackType) {
            for (int i = 0; i < length; i++) {
                if (rendererTrackTypes[i] == trackType && trackGroups[i].length > 0) {
                    return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                }
            }
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }

    private final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new SparseArray<>();
    private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();
    private MappedTrackInfo currentMappedTrackInfo;
    private Runnable invalidationListener;

    /** Null until the player has reported tracks once. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (rendererDisabledFlags.get(rendererIndex) != disabled) {
            rendererDisabledFlags.put(rendererIndex, disabled);
            invalidate();
        }
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return rendererDisabledFlags.get(rendererIndex);
    }

    /** Applies while the renderer is offered groups equal to the given ones. */
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        if (overrides == null) {
            overrides = new HashMap<>();
            selectionOverrides.put(rendererIndex, overrides);
        }
        // This stub invalidates even when the same override is set again, unlike ExoPlayer, which
        // returns early when the stored override is equal.
        overrides.put(groups, override);
        invalidate();
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides == null ? null : overrides.get(groups);
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        if (overrides != null && !overrides.isEmpty()) {
            overrides.clear();
            invalidate();
        }
    }

    /** Stand-in plumbing (ExoPlayer: TrackSelector.init): the player hears of changed choices. */
    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    private void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    /**
     * Stand-in plumbing (ExoPlayer: selectTracks), called by the player with the groups each
     * renderer is offered. A disabled renderer gets nothing; otherwise the override's track, else
     * the first group flagged default, else the first group (text: nothing).
     */
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, rendererTrackGroups);
        TrackSelection[] selections = new TrackSelection[rendererTrackGroups.length];
        for (int i = 0; i < selections.length; i++) {
            TrackGroupArray groups = rendererTrackGroups[i];
            if (groups.length == 0 || getRendererDisabled(i)) {
                continue;
            }
            SelectionOverride override = getSelectionOverride(i, groups);
            int groupIndex = override != null ? override.groupIndex : defaultGroup(rendererTrackTypes[i], groups);
            // Only the override's first track is used and its factory is ignored, unlike
            // ExoPlayer, which asks the factory for a selection over all listed tracks; tracks {2,
            // 5} here select track 2 alone.
            int track = override != null ? (override.length > 0 ? override.tracks[0] : -1) : 0;
            if (groupIndex >= 0 && groupIndex < groups.length && track >= 0 && track < groups.get(groupIndex).length) {
                selections[i] = fixed(groups.get(groupIndex), track);
            }
        }
        return new TrackSelectionArray(selections);
    }

    private static int defaultGroup(int trackType, TrackGroupArray groups) {
        for (int g = 0; g < groups.length; g++) {
            if ((groups.get(g).getFormat(0).selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0) {
                return g;
            }
        }
        return trackType == C.TRACK_TYPE_TEXT ? -1 : 0;
    }

    private static TrackSelection fixed(final TrackGroup group, final int track) {
        return new TrackSelection() {
            @Override
            public TrackGroup getTrackGroup() {
                return group;
            }

            @Override
            public Format getSelectedFormat() {
                return group.getFormat(track);
            }
        };
    }
}
