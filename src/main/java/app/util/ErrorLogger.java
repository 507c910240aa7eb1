/*
 * Writes errors to the device log at error level under one tag; String.valueOf turns a missing
 * exception message into the text null, so Log.e always gets a message.
 */
package app.util;

import android.util.Log;

/**
 * Crash reporting has no service here, so errors go to the device log.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void log(String message) {
        Log.e(TAG, message);
    }
}
