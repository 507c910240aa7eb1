// Stand-in for ActiveAndroid: reads model tables through content://<package>/<table>.
package com.activeandroid.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public class ContentProvider extends android.content.ContentProvider {
    /** The uri of the model's table (callers give no row id). */
    public static Uri createUri(Class<? extends Model> type, Long id) {
        // The id is ignored, unlike ActiveAndroid, which appends a non-null id as a last path
        // segment.
        return Uri.parse("content://" + Cache.getContext().getPackageName() + "/" + Cache.getTableName(type));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return Cache.db().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates through a uri do nothing here, unlike ActiveAndroid's
        // provider, which changes the rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
