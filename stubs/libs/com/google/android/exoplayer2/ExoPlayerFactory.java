// Stand-in for exoplayer's ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

public class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context) {
        // Ignores the context; ExoPlayer's factory builds a working player from it.
        return new SimpleExoPlayer();
    }
}
