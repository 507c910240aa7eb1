package zalnovel.ui.activity;

import android.view.View;

import app.posts.FollowRepository;

/**
 * The follow button: flips the state at once and asks the server. The button takes no taps until
 * the activity's follow callbacks set this listener again; onFollowError flips the state back.
 */
class UserProfileFollowClickListener implements View.OnClickListener {
    final UserProfileFullActivity activity;

    UserProfileFollowClickListener(UserProfileFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.followUser.setOnClickListener(null);
        activity.profileUser.setIsFollowing(!activity.profileUser.isFollowing());
        FollowRepository.setFollowing(activity, activity.profileUser, activity, activity.profileUser.isFollowing());
    }
}
