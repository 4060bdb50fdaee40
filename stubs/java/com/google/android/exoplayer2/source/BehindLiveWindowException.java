// STAND-IN for ExoPlayer 2's BehindLiveWindowException (type only; never raised by the stand-in).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
    public BehindLiveWindowException() {
        super();
    }
}
