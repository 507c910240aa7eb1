/*
 * run executes the Request on a new single-thread executor, logs any exception and posts the value
 * through a main-looper Handler to Result.onResult. Callers therefore can't tell a failure from a
 * request that returned null.
 */
package zalnovel.ui.activity;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;

import app.util.ErrorLogger;

/**
 * Runs a request off the main thread and hands its result, null after a failure, to the main
 * thread.
 */
public final class Background {

    public interface Request<T> {
        T run() throws Exception;
    }

    public interface Result<T> {
        void onResult(T result);
    }

    private Background() {
    }

    public static <T> void run(Request<T> request, Result<T> result) {
        Handler main = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            T value = null;
            try {
                value = request.run();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // A lambda can't capture value because it is reassigned, so this effectively final
            // copy is what gets posted.
            T done = value;
            main.post(() -> result.onResult(done));
        });
    }
}
