// STAND-IN for ExoPlayer 2's AudioRendererEventListener. Nothing is decoded; the stand-in player
// only reports the format of the audio track it has selected.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;

public interface AudioRendererEventListener {
    default void onAudioInputFormatChanged(Format format) {
    }
}
