package app.posts;

import android.content.Context;

import zalnovel.model.User;

/**
 * The user's full record from the server, profile fields included, without touching the local
 * store.
 */
public final class UserDetailsLoader {

    private UserDetailsLoader() {
    }

    /**
     * The callback runs on the main thread, with null when the user could not be loaded.
     */
    public static void load(Context context, int userId, UserRepository.UserCallback callback) {
        Context app = context.getApplicationContext();
        UserRepository.executor.execute(() -> {
            User user = UserRepository.load(app, userId);
            UserRepository.mainHandler.post(() -> callback.onUserLoaded(user));
        });
    }
}
