// Stand-in for ActiveAndroid: runs raw SQL on the app's database.
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.Cache;

public final class SQLiteUtils {
    /** The first column of the first row, 0 without rows. */
    public static int intQuery(String sql, String[] args) {
        try (Cursor c = Cache.db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
