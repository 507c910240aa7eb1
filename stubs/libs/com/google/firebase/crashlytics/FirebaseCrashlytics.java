// Stand-in for Firebase Crashlytics: non-fatal exceptions go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    public static FirebaseCrashlytics getInstance() {
        // A fresh instance each call, unlike Crashlytics' shared one.
        return new FirebaseCrashlytics();
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "Non-fatal exception", throwable);
    }
}
