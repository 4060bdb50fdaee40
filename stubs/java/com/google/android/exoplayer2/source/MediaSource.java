// STAND-IN for ExoPlayer 2's MediaSource (an interface there). Here it only carries the stream's
// URI and the event listener given to the factory; the stand-in player fetches the URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class MediaSource {
    private final Uri uri;
    private final MediaSourceEventListener eventListener;

    protected MediaSource(Uri uri, MediaSourceEventListener eventListener) {
        this.uri = uri;
        this.eventListener = eventListener;
    }

    public final Uri getUri() {
        return uri;
    }

    /** May be null. */
    public final MediaSourceEventListener getEventListener() {
        return eventListener;
    }
}
