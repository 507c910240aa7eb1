// Stand-in for exoplayer's ExtractorMediaSource: the media source of one URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class ExtractorMediaSource {

    public static class Factory {
        public Factory(DefaultDataSourceFactory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            // The uri is dropped, so the source holds nothing to play.
            return new ExtractorMediaSource();
        }
    }
}
