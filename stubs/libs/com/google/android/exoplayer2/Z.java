// Stand-in for exoplayer's SimpleExoPlayer: keeps the play/pause state, plays nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.w;

public class Z {
    private boolean playWhenReady;

    public void b(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** For tests. */
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Prepare: nothing to load here. */
    public void a(w source) {
    }

    /** Release: it stops. */
    public void z() {
        playWhenReady = false;
    }
}
