// STAND-IN for ExoPlayer 2's TrackSelection: the one track chosen in a group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {
    TrackGroup getTrackGroup();

    Format getSelectedFormat();

    /** Type only: the stand-in always selects a single fixed track. */
    interface Factory {
    }
}
