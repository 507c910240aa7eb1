/*
 * Prepares a camera capture: takePicture checks that a camera app exists, inserts an empty JPEG
 * entry into MediaStore to get a content URI, then starts the capture intent pointed at it. The
 * URI is kept so the activity's result handler can read it back through getPictureUri once the
 * camera returns.
 */
package app.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * Takes a picture with the device's camera app into a new picture of the gallery.
 */
public class CameraHelper {

    private final Context context;
    /**
     * Replaced by each takePicture; null until an insert succeeds, and null again after an insert
     * fails.
     */
    private Uri pictureUri;

    public CameraHelper(Context context) {
        // The application context, so the helper holds no activity between the request and its
        // result.
        this.context = context.getApplicationContext();
    }

    // UnsupportedOperationException when there is no camera app
    public void takePicture(int requestCode, Activity activity) throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new UnsupportedOperationException("No camera app");
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        pictureUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (pictureUri == null) {
            throw new IOException("No room for a new picture");
        }
        activity.startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri), requestCode);
    }

    // Where the last takePicture asked the camera to write
    public Uri getPictureUri() {
        return pictureUri;
    }

    // A new empty file in the app's cache, e.g. for a crop's result
    public static Uri createOutputUri(Context context) throws IOException {
        // Each call creates a distinct file named photo, a unique part and .jpg, and returns a
        // file URI to it.
        return Uri.fromFile(File.createTempFile("photo", ".jpg", context.getCacheDir()));
    }
}
