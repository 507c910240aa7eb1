/*
 * Loads the activity's shares in one request through enqueue and adds one row per shared post,
 * with its author's name and the post text as the detail.
 */
package app.ui.fragment.interaction;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Who shared the activity, with the text they shared it with.
 */
public class SharesFragment extends InteractionListFragment {

    public static SharesFragment newInstance(int activityRemoteId) {
        return withActivity(new SharesFragment(), activityRemoteId);
    }

    @Override
    void load(@NonNull Context context, int activityRemoteId) {
        enqueue(api(context).getShares(activityRemoteId), post -> add(post.getAuthor(), post.getText()));
    }
}
