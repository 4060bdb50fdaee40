// STAND-IN for ExoPlayer 2's DrmSessionManager (type only; the project passes null).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
