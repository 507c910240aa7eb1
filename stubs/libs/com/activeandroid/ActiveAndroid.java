// Stand-in for ActiveAndroid: opens the app's SQLite database and wraps its transactions.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
    /**
     * Opens a fixed database name rather than reading it from manifest settings, as ActiveAndroid
     * does.
     */
    public static void initialize(Context context) {
        Cache.open(context);
    }

    public static void beginTransaction() {
        Cache.db().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.db().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.db().endTransaction();
    }
}
