// STAND-IN for ExoPlayer 2's FrameworkMediaCrypto (type only).
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
    private FrameworkMediaCrypto() {
    }
}
