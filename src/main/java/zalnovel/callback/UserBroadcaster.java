/*
 * Sends two app-wide broadcasts about users: a follow change with the user id and the new followed
 * flag, and a general update keyed by the user's remote id. In both, receivers find the user id
 * under EXTRA_USER_ID.
 */
package zalnovel.callback;

import android.content.Context;
import android.content.Intent;

import zalnovel.model.User;

/**
 * Tells the open screens that a user changed, by broadcasts carrying the user's id.
 */
public final class UserBroadcaster {

    public static final String ACTION_USER_UPDATED = "zalnovel.extras.ACTION_USER_UPDATED";
    public static final String EXTRA_USER_ID = "zalnovel.extras.user.USER_ID";

    private UserBroadcaster() {
    }

    public static void sendFollowChanged(Context context, int userId, boolean followed) {
        context.sendBroadcast(new Intent("zalnovel.extras.ACTION_USER_FOLLOWED_OR_UNFOLLOWED")
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra("zalnovel.extras.USER_FOLLOWED", followed));
    }

    public static void sendUserUpdated(Context context, User user) {
        context.sendBroadcast(new Intent(ACTION_USER_UPDATED).putExtra(EXTRA_USER_ID, user.getRemoteId()));
    }
}
