/*
 * Creates a Snackbar with LENGTH_LONG duration from a string resource on the given view.
 */
package app.util;

import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

public final class SnackbarFactory {

    // Made but not shown, so the caller can change it first
    public static Snackbar make(View view, @StringRes int text) {
        return Snackbar.make(view, text, Snackbar.LENGTH_LONG);
    }
}
