package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zalnovel.model.Poll;
import zalnovel.model.PollOption;

/**
 * Runs poll work on one background thread and posts every result to the main thread.
 */
public class PostDispatcher {

    /**
     * A single thread, so page loads, feed loads and votes run strictly one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void fetchPage(@NonNull Context context, int attempt, int limit, @NonNull LoadCallback callback) {
        executor.execute(new LoadRangeTask(this, context, attempt, limit, callback));
    }

    public void fetchFeed(@NonNull Context context, boolean order, int offset, @NonNull LoadCallback callback) {
        executor.execute(new LoadFilteredTask(this, context, order, offset, callback));
    }

    /**
     * Called from worker tasks; posting through the handler keeps the callbacks on the UI thread.
     */
    final void notifyEmpty(@NonNull LoadCallback callback) {
        mainHandler.post(new NotifyTask(this, callback));
    }

    final void notifyLoaded(@NonNull List<Poll> posts, int page, @NonNull LoadCallback callback) {
        mainHandler.post(new ResultDelivery(this, callback, posts, page));
    }

    /**
     * PostSendTask takes settings before context, so the argument order differs from this
     * method's.
     */
    public void sendPost(@NonNull Context context, @NonNull Poll post, @NonNull PollOption settings, @NonNull ResultCallback callback) {
        executor.execute(new PostSendTask(this, settings, context, post, callback));
    }

    @WorkerThread
    final void notifyResult(boolean success, @NonNull Poll post, @NonNull PollOption settings, @NonNull ResultCallback callback) {
        mainHandler.post(new CallbackNotifyTask(this, callback, success, post, settings));
    }

    public interface ResultCallback {
        void onResult(boolean success, @NonNull Poll post, @NonNull PollOption settings);
    }

    public interface LoadCallback {
        void onLoaded(@NonNull List<Poll> posts, int page);

        void onEmpty();
    }
}
