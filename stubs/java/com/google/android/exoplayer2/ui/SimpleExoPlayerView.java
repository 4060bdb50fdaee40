// STAND-IN for ExoPlayer 2's SimpleExoPlayerView: a plain FrameLayout that shows nothing of its
// own. It has no controller, so the visibility listener is kept but never called.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private PlaybackControlView.VisibilityListener visibilityListener;
    private FrameLayout overlayFrameLayout;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void hideController() {
    }

    /** An empty frame for ad overlays, made when first asked for. */
    public FrameLayout getOverlayFrameLayout() {
        if (overlayFrameLayout == null) {
            overlayFrameLayout = new FrameLayout(getContext());
            addView(overlayFrameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return overlayFrameLayout;
    }
}
