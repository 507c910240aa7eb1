/*
 * Gives the signed-in user, either the copy kept from an earlier load or a fresh one from the
 * server. getUser only reads the kept copy and may return null. fetchUser requests the current
 * user, parses the response body into a User and, when keep is set, stores it before handing it to
 * the callback; a failed request reaches onError with its status code.
 */
package app.posts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.ApiFactory;
import app.api.LoginApi;
import app.util.JsonMapper;

import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.User;

/**
 * The signed-in user: the one kept from an earlier load, or a fresh one from the server.
 */
public final class UserService {

    public interface Callback {
        void onUserLoaded(@NonNull User user);

        void onError(int status);
    }

    @Nullable
    public static User getUser(Context context) {
        return CurrentNetworkProvider.getCurrentUser(context);
    }

    // With keep, the loaded user becomes the current user. The callback runs on the main thread
    public static void fetchUser(Context context, boolean keep, Callback callback) {
        // The application context is captured so the background work and the stored user do not
        // hold on to the caller's context.
        Context app = context.getApplicationContext();
        LoginService.execute(ApiFactory.create(LoginApi.class, app).getMe(), body -> {
            User user = JsonMapper.get().readValue(body.string(), User.class);
            if (keep) {
                CurrentNetworkProvider.saveCurrentUser(app, user);
            }
            // Parsing and saving happen in this lambda; only the returned runnable reaches the
            // caller's callback.
            return () -> callback.onUserLoaded(user);
        }, (status, response, body) -> callback.onError(status));
    }
}
