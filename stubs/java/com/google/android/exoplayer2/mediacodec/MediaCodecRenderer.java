// STAND-IN for ExoPlayer 2's MediaCodecRenderer: only the exception type the project inspects.
// The stand-in player never raises it.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {
    private MediaCodecRenderer() {
    }

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;

        DecoderInitializationException(String message, Throwable cause, String mimeType,
                                       boolean secureDecoderRequired, String decoderName) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
