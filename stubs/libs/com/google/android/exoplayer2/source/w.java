// Stand-in for exoplayer's ExtractorMediaSource: the media source of one URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.q;

public class w {

    /** The source factory. */
    public static class a_2 {
        public a_2(q dataSourceFactory) {
        }

        public w a(Uri uri) {
            return new w();
        }
    }
}
