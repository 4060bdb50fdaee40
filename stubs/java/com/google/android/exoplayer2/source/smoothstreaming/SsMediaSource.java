// STAND-IN for ExoPlayer 2's SsMediaSource.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends MediaSource {
    private SsMediaSource(Uri uri, MediaSourceEventListener eventListener) {
        super(uri, eventListener);
    }

    public static final class Factory {
        public Factory(DefaultSsChunkSource.Factory chunkSourceFactory,
                       DataSource.Factory manifestDataSourceFactory) {
        }

        /**
         * The handler is ignored here, unlike ExoPlayer, which posts listener events through it.
         */
        public SsMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                                               MediaSourceEventListener eventListener) {
            return new SsMediaSource(manifestUri, eventListener);
        }
    }
}
