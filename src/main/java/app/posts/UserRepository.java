/*
 * Fetches users from the server and keeps one local row per remote id. The executor and the
 * main-thread handler are package-visible and shared with FollowRepository, so those requests also
 * run on this cached pool and report on the main thread. save is the path that writes a user, and
 * it reuses the row found by remote id.
 */
package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.UserService;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

import zalnovel.model.User;

/**
 * Users by remote id, read from the server and kept locally. Callbacks run on the main thread.
 */
public final class UserRepository {

    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface UserCallback {
        void onUserLoaded(@Nullable User user);
    }

    public interface PhotoCallback {
        void onPhotoUpdated(boolean success);
    }

    interface Api {
        @GET("users/{id}")
        Call<User> getUser(@Path("id") int id);
    }

    public static void fetchUser(Context context, int remoteId, UserCallback callback) {
        // store is true, so a fetched user is also written to the local table.
        fetch(context, remoteId, true, callback);
    }

    // The server's user, null on any failure; with store it is kept
    static void fetch(Context context, int remoteId, boolean store, UserCallback callback) {
        Context app = context.getApplicationContext();
        executor.execute(() -> {
            User user = null;
            try {
                // body() is null on a non-2xx reply, so such a reply also ends as a null user and
                // nothing is stored.
                user = ApiFactory.create(Api.class, app, JacksonConverterFactory.create(JsonMapper.get())).getUser(remoteId).execute().body();
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
            if (store && user != null) {
                save(user);
            }
            // Copied into a final local because user is reassigned above and the lambda needs an
            // effectively final value.
            User loaded = user;
            mainHandler.post(() -> callback.onUserLoaded(loaded));
        });
    }

    // The row kept by an earlier fetch, without the profile fields
    @Nullable
    public static User getCachedUser(Context context, int remoteId) {
        // Queries on the calling thread and returns null when no row has this remote id.
        return new Select().from(User.class).where("remoteId = ?", remoteId).executeSingle();
    }

    // Makes the uploaded attachment the user's photo
    public static void updatePhoto(Context context, long attachmentId, int userRemoteId, PhotoCallback callback) {
        Context app = context.getApplicationContext();
        executor.execute(() -> {
            boolean success = false;
            // The username comes from the stored row. With no stored row the request is skipped
            // and the callback hears false.
            User user = getCachedUser(app, userRemoteId);
            JsonObject patch = new JsonObject();
            patch.addProperty("photo_id", attachmentId);
            try {
                success = user != null && ApiFactory.create(UserService.class, app)
                        .updateUser(user.getUsername(), patch).execute().isSuccessful();
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
            boolean done = success;
            mainHandler.post(() -> callback.onPhotoUpdated(done));
        });
    }

    // One row per remote id: the stored row is updated, so posts keep pointing at it
    static void save(User user) {
        User stored = new Select().from(User.class).where("remoteId = ?", user.getRemoteId()).executeSingle();
        if (stored != null) {
            // Example: remote id 12 already stored as local row 3 gives user the internal id 3.
            // With no stored row, the id stays as it was.
            user.setInternalId(stored.getId());
        }
        user.save();
    }
}
