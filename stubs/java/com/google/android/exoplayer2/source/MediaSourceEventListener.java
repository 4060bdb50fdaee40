// STAND-IN for ExoPlayer 2's MediaSourceEventListener, with shortened parameter lists: the
// stand-in player reports the one load it makes (the stream or its playlist), on the main looper.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public interface MediaSourceEventListener {
    default void onLoadCompleted(Uri uri) {
    }

    default void onLoadError(Uri uri, IOException error, boolean wasCanceled) {
    }
}
