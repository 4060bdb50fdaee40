// STAND-IN for ExoPlayer 2's VideoRendererEventListener. No video is decoded, so the stand-in
// player never calls it.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
