// Stand-in for exoplayer's Util.
package com.google.android.exoplayer2.util;

import android.content.Context;

public class Util {
    /** The user agent: here the app's name. */
    public static String getUserAgent(Context context, String applicationName) {
        // Unlike this stub, ExoPlayer also appends app and platform versions.
        return applicationName;
    }
}
