/*
 * Loads a post's edit history off the main thread. loadHistory starts a FetchTask on a fresh
 * single-thread executor, which reports through deliverHistory or deliverFailure. Both post to the
 * main looper with the request's offset, so callers can tell which page answered.
 */
package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.api.model.ActivityEntry;
import app.api.model.Page;

import java.util.concurrent.Executors;

/**
 * A post's edit history a page at a time; the callback hears on the main thread.
 */
public class ActivityHistoryLoader {

    public static void loadHistory(Context context, int postRemoteId, int offset, HistoryCallback callback) {
        // Each call creates its own executor.
        Executors.newSingleThreadExecutor().execute(new FetchTask(context, postRemoteId, offset, callback));
    }

    static void deliverHistory(int offset, Page<ActivityEntry> page, HistoryCallback callback) {
        new Handler(Looper.getMainLooper()).post(new ResultTask(callback, offset, page));
    }

    static void deliverFailure(int offset, HistoryCallback callback) {
        new Handler(Looper.getMainLooper()).post(new ErrorTask(callback, offset));
    }

    public interface HistoryCallback {
        void onHistoryLoaded(int offset, @NonNull Page<ActivityEntry> page);

        void onHistoryFailed(int offset);
    }
}
