// STAND-IN for ExoPlayer 2's DefaultExtractorsFactory: keeps the TS flags, extracts nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
    private int tsFlags;

    public synchronized DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        tsFlags = flags;
        return this;
    }
}
