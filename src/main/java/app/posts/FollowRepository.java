/*
 * Changes whether the current user follows another user. The request runs on UserRepository's
 * shared executor. A 2xx status updates the user and stores it through UserRepository.save, and
 * the outcome is posted through UserRepository's main-thread handler.
 */
package app.posts;

import android.content.Context;

import app.api.ApiFactory;
import app.util.ErrorLogger;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

import zalnovel.model.User;

/**
 * Follows and unfollows users on the server.
 */
public final class FollowRepository {

    public interface FollowCallback {
        void onFollowed(User user);

        void onUnfollowed(User user);

        // The HTTP status, or -1 when no answer came
        void onFollowError(int errorCode);
    }

    interface Api {
        @POST("users/{id}/follow")
        Call<Void> follow(@Path("id") int id);

        @DELETE("users/{id}/follow")
        Call<Void> unfollow(@Path("id") int id);
    }

    // On success the stored user keeps its new state; the callback runs on the main thread
    public static void setFollowing(Context context, User user, FollowCallback callback, boolean follow) {
        // The application context is captured so the background task does not hold on to an
        // activity.
        Context app = context.getApplicationContext();
        UserRepository.executor.execute(() -> {
            int status;
            try {
                Api api = ApiFactory.create(Api.class, app);
                // Only the status code is read, because the body is Void; any 2xx counts,
                // including a 204 with no content.
                status = (follow ? api.follow(user.getRemoteId()) : api.unfollow(user.getRemoteId())).execute().code();
            } catch (IOException e) {
                ErrorLogger.log(e);
                status = -1;
            }
            // Integer division maps 200 through 299 to 2. A failure's -1 gives 0 and a 404 gives
            // 4, so both count as errors.
            boolean ok = status / 100 == 2;
            if (ok) {
                user.setIsFollowing(follow);
                UserRepository.save(user);
            }
            // Copied into an effectively final local because status is assigned in two branches
            // and the lambda below can only capture a final value.
            int code = status;
            UserRepository.mainHandler.post(() -> {
                if (!ok) {
                    callback.onFollowError(code);
                } else if (follow) {
                    callback.onFollowed(user);
                } else {
                    callback.onUnfollowed(user);
                }
            });
        });
    }
}
