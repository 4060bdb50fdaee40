// STAND-IN for ExoPlayer 2's DataSource (only the Factory type the project passes around).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
