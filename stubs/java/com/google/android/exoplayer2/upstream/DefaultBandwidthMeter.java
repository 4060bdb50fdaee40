// STAND-IN for ExoPlayer 2's DefaultBandwidthMeter (type only; nothing is measured).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}
