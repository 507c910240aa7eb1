/*
 * Static helpers with no shared state: connectivity from ConnectivityManager's active network,
 * showing and hiding the keyboard through InputMethodManager, permission checks, long snackbars
 * and a mime type guessed from a file name. The hideKeyboard overloads go from an activity to its
 * window to the decor view, whose window token the system needs.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.net.URLConnection;

/**
 * Keyboard, connectivity, permission and snackbar helpers shared by the screens.
 */
public final class KeyboardUtils {

    // Characters typed after '@' before member suggestions are searched
    public static final int MENTION_SEARCH_THRESHOLD = 2;

    public static boolean isNetworkAvailable(Context context) {
        // No active network gives null, which counts as offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context, Window window) {
        hideKeyboard(context, window.getDecorView());
    }

    public static void hideKeyboard(Context context) {
        // Throws ClassCastException unless the context is an Activity.
        hideKeyboard(context, ((Activity) context).getWindow());
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first because showSoftInput acts on the view that has focus.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // An empty result (a cancelled request) counts as not granted
    public static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Every entry passed; e.g. an array holding granted then denied already returned false at
        // its second entry.
        return grantResults.length > 0;
    }

    public static void showSnackbar(View view, @StringRes int text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    public static Snackbar makeSnackbar(View view, String text) {
        return Snackbar.make(view, text, Snackbar.LENGTH_LONG);
    }

    // From the file name, e.g. "a/b.jpg" gives "image/jpeg"; null when unknown
    public static String getMimeType(String path) {
        // Lower-casing lets upper-case extensions such as .JPG match too.
        return path == null ? null : URLConnection.guessContentTypeFromName(path.toLowerCase());
    }
}
