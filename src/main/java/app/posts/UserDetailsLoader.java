/*
 * Delegates to UserRepository.fetch with store set to false, so the fetched user reaches the
 * callback but no local row is written or changed.
 */
package app.posts;

import android.content.Context;

/**
 * The user's full record from the server, not stored.
 */
public final class UserDetailsLoader {

    // The callback runs on the main thread, with null when the user could not be loaded
    public static void load(Context context, int userId, UserRepository.UserCallback callback) {
        UserRepository.fetch(context, userId, false, callback);
    }
}
