/*
 * Turns a picture URI into a path on disk. A file URI already names one; any other URI is read
 * through the content resolver and copied into a new temporary file in the app's cache directory,
 * whose path is returned.
 */
package app.posts;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A local file path for a picture's URI.
 */
public final class ImagePathResolver {

    // Other than file URIs, the content is copied into the cache; null when unreadable
    @Nullable
    @WorkerThread
    public static String resolve(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null when the provider gives no stream, and that case is
            // treated as unreadable.
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read blocks until it gets at least one byte or reaches the end of the stream,
                // where it returns -1 and ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (IOException | SecurityException e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
