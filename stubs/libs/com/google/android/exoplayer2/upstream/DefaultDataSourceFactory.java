// Stand-in for exoplayer's DefaultDataSourceFactory: nothing is fetched.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
