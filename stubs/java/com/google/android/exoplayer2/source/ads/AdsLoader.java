// STAND-IN for ExoPlayer 2's AdsLoader (type only; the project never creates one).
package com.google.android.exoplayer2.source.ads;

public interface AdsLoader {
    void release();
}
