// Stand-in for exoplayer's SimpleExoPlayer: keeps the play/pause state, plays nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

public class SimpleExoPlayer {
    private boolean playWhenReady;

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** For tests. */
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Nothing to load here. */
    public void prepare(ExtractorMediaSource source) {
    }

    /** It stops. */
    public void release() {
        playWhenReady = false;
    }
}
