// STAND-IN for LibVLC's Media: the stream URI and the hardware-decoder choice.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;
    private boolean hwDecoderEnabled = true;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    /** STAND-IN ONLY (not in LibVLC), for tests: the last setHWDecoderEnabled choice (default true). */
    public boolean isHWDecoderEnabled() {
        return hwDecoderEnabled;
    }

    /** Nothing native to free; the MediaPlayer keeps using a released Media it was given. */
    public void release() {
    }

    /** Player states, as MediaPlayer.getPlayerState() returns them. */
    public static final class State {
        public static final int NothingSpecial = 0;
        public static final int Opening = 1;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int Ended = 6;
        public static final int Error = 7;

        private State() {
        }
    }

    /** Never produced: no video is decoded, so MediaPlayer.getCurrentVideoTrack() is null. */
    public static class VideoTrack {
        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        VideoTrack(int width, int height, int sarNum, int sarDen, int orientation) {
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }

        public static final class Orientation {
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;

            private Orientation() {
            }
        }
    }
}
