/*
 * Loads the activity's likes in one request through enqueue and adds one row per like, showing the
 * user's name with an empty detail.
 */
package app.ui.fragment.interaction;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Who liked the activity.
 */
public class LikesFragment extends InteractionListFragment {

    public static LikesFragment newInstance(int activityRemoteId) {
        return withActivity(new LikesFragment(), activityRemoteId);
    }

    @Override
    void load(@NonNull Context context, int activityRemoteId) {
        enqueue(api(context).getLikes(activityRemoteId), like -> add(like.getUser(), null));
    }
}
