// STAND-IN for ExoPlayer 2's MetadataOutput. No metadata is decoded, so the stand-in player never
// calls it.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
}
