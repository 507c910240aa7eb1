/*
 * Runs poll loading and voting away from the main thread and returns their results on it. The
 * public methods queue a task on a single-thread executor, so requests run one at a time in the
 * order they were submitted. The tasks it builds receive this dispatcher and can report back
 * through notifyEmpty, notifyLoaded or notifyResult. Each of those posts a Runnable to a handler
 * bound to the main looper.
 */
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

public class PostDispatcher {

    /**
     * One worker thread is shared by every request from this instance, so a slow request delays
     * the ones queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void fetchGroupPolls(@NonNull Context context, int groupId, int offset, @NonNull LoadCallback callback) {
        executor.execute(new LoadRangeTask(this, context, groupId, offset, callback));
    }

    public void fetchUserPolls(@NonNull Context context, boolean expired, int offset, @NonNull LoadCallback callback) {
        executor.execute(new LoadFilteredTask(this, context, expired, offset, callback));
    }

    /**
     * This and the other notify methods are package-private hooks for the tasks. Each wraps the
     * callback in a Runnable and posts it to mainHandler.
     */
    final void notifyEmpty(@NonNull LoadCallback callback) {
        mainHandler.post(new NotifyTask(this, callback));
    }

    final void notifyLoaded(@NonNull List<Poll> polls, int offset, @NonNull LoadCallback callback) {
        mainHandler.post(new ResultDelivery(this, callback, polls, offset));
    }

    /**
     * PostSendTask takes option before context, so the argument order differs from this
     * method's.
     */
    public void vote(@NonNull Context context, @NonNull Poll poll, @NonNull PollOption option, @NonNull ResultCallback callback) {
        executor.execute(new PostSendTask(this, option, context, poll, callback));
    }

    @WorkerThread
    final void notifyResult(boolean success, @NonNull Poll poll, @NonNull PollOption option, @NonNull ResultCallback callback) {
        mainHandler.post(new CallbackNotifyTask(this, callback, success, poll, option));
    }

    public interface ResultCallback {
        void onResult(boolean success, @NonNull Poll poll, @NonNull PollOption option);
    }

    public interface LoadCallback {
        void onLoaded(@NonNull List<Poll> polls, int offset);

        void onEmpty();
    }
}
