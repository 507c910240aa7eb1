/*
 * Static helpers for the app's lifecycle: restartApp relaunches through the package's launch
 * intent and finishes the caller, closeApp finishes every activity of the task's affinity, and
 * errorMessageRes maps an HTTP status to a string resource.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.StringRes;

import zalnovel.zema.R;

/**
 * Restarting and closing the app, and the message shown for a failed request.
 */
public final class SessionManager {

    // Starts the launcher screen again; with clearTask the screens below close too
    public static void restartApp(Activity activity, boolean clearTask) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        // Finishing after starting removes the calling screen even when clearTask is false.
        activity.finish();
    }

    public static void closeApp(Activity activity) {
        activity.finishAffinity();
    }

    // Negative statuses mean no answer came back
    @StringRes
    public static int errorMessageRes(int status) {
        if (status < 0) {
            return R.string.session_error_connection;
        }
        if (status == 408 || status == 504) {
            return R.string.session_error_timeout;
        }
        // E.g. 503 gives the server message and 404 the unknown one; 408 and 504 were handled
        // above.
        return status >= 500 ? R.string.session_error_server : R.string.session_error_unknown;
    }
}
