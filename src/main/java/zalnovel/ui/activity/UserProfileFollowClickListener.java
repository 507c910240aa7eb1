/*
 * Toggles the profile user's follow flag locally, then sends the new state through
 * FollowRepository, with the activity as both context and callback.
 */
package zalnovel.ui.activity;

import android.view.View;

import app.posts.FollowRepository;

/**
 * Flips the follow state at once and asks the server; no taps until the callbacks set it again.
 */
class UserProfileFollowClickListener implements View.OnClickListener {
    final UserProfileFullActivity activity;

    UserProfileFollowClickListener(UserProfileFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.followUser.setOnClickListener(null);
        // The flag is flipped first, so the value read on the next line is the new state sent to
        // the server.
        activity.profileUser.setIsFollowing(!activity.profileUser.isFollowing());
        FollowRepository.setFollowing(activity, activity.profileUser, activity, activity.profileUser.isFollowing());
    }
}
