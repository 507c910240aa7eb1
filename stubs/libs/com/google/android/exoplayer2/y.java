// Stand-in for exoplayer's ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

public class y {
    public static Z a(Context context) {
        return new Z();
    }
}
