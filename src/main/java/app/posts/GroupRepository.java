/*
 * Looks up groups by remote id, first in the local ActiveAndroid table and then on the server, and
 * stores what the server returns so later lookups stay local. All work runs on one single-thread
 * executor, so requests are handled in the order they were made, and results reach callers through
 * the main-thread handler. store merges a fresh copy into an existing row rather than inserting a
 * duplicate.
 */
package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiFactory;
import app.api.GroupService;
import app.util.ErrorLogger;
import app.util.JsonMapper;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;
import zalnovel.model.GroupDefault;

/**
 * Groups by remote id, stored or from the server. Callbacks run on the main thread.
 */
public final class GroupRepository {

    /**
     * With one thread, a removal and a later lookup never run at the same time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback<T> {
        void onResult(T result);
    }

    // The stored group, else the server's; null for public (ids below 1) or when neither has it
    @WorkerThread
    @Nullable
    public static GroupDefault findGroup(int remoteId) {
        if (remoteId < 1) {
            return null;
        }
        GroupDefault group = stored(remoteId);
        // Example: if id 7 is not stored, fetch(7) runs and saves the group on success, so the
        // next findGroup(7) is answered from the table.
        return group != null ? group : fetch(remoteId);
    }

    public static void loadGroupAsync(int remoteId, Callback<GroupDefault> callback) {
        executor.execute(() -> deliver(callback, findGroup(remoteId)));
    }

    // Always asks the server, so the screen shows the group as it is now; null on failure
    public static void loadGroup(int remoteId, Callback<GroupDefault> callback) {
        executor.execute(() -> deliver(callback, fetch(remoteId)));
    }

    // Deletes the group on the server, then its stored row
    public static void removeGroup(Context context, GroupDefault group, Callback<Boolean> callback) {
        executor.execute(() -> {
            boolean removed = false;
            try {
                // A non-2xx reply or a network failure leaves removed false, so the stored row is
                // kept and the callback hears false.
                removed = ApiFactory.create(GroupService.class, context).remove(group.getGroupId()).execute().isSuccessful();
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
            if (removed)
                new Delete().from(GroupDefault.class).where("groupId = ?", group.getGroupId()).execute();
            deliver(callback, removed);
        });
    }

    // Into the stored row of its remote id (new if none), so rows pointing at it stay valid
    @WorkerThread
    public static GroupDefault store(GroupDefault fresh) throws IOException {
        GroupDefault group = stored(fresh.getGroupId());
        // With no stored row, fresh itself is saved as a new row. Otherwise Jackson's updateValue
        // copies fresh's fields onto the stored object, which keeps its local id, so save rewrites
        // that row.
        if (group == null)
            group = fresh;
        else
            JsonMapper.get().updateValue(group, fresh);
        group.save();
        return group;
    }

    public static GroupDefault stored(int remoteId) {
        return new Select().from(GroupDefault.class).where("groupId = ?", remoteId).executeSingle();
    }

    private static GroupDefault fetch(int remoteId) {
        try {
            // Cache.getContext() is the context ActiveAndroid was set up with; it is used because
            // findGroup receives no context.
            Response<GroupDefault> response = ApiFactory.create(GroupService.class, Cache.getContext(),
                    JacksonConverterFactory.create(JsonMapper.get())).getGroup(remoteId).execute();
            // If store throws, the catch below handles it and the result is null.
            return response.isSuccessful() ? store(response.body()) : null;
        } catch (IOException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    private static <T> void deliver(Callback<T> callback, T result) {
        // Posting keeps every callback on the main thread even though the work ran on the
        // executor.
        mainHandler.post(() -> callback.onResult(result));
    }
}
