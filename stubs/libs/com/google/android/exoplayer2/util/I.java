// Stand-in for exoplayer's Util.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class I {
    /** The user agent: the app's name and Android's version. */
    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
