/*
 * Handles the result of a user lookup for the full profile screen. It loads the fetched photo into
 * the screen's image. When the screen's current user has no profile fields but the fetched record
 * does, it passes that record back to the activity's own onUserLoaded.
 */
package zalnovel.ui.activity;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.posts.UserRepository;

import zalnovel.model.User;

/**
 * Shows the full record's photo, and binds the record if the bound user had no profile fields.
 */
class UserProfileDetailsCallback implements UserRepository.UserCallback {
    final UserProfileFullActivity activity;

    UserProfileDetailsCallback(UserProfileFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserLoaded(@Nullable User user) {
        // A null result or a closing activity ends here, so no view of a departing screen is
        // touched.
        if (user == null || activity.isFinishing()) {
            return;
        }
        ImageLoader.getInstance().displayImage(user.getPhoto(), activity.userImage);
        if (activity.profileUser.getProfile() == null && user.getProfile() != null) {
            activity.onUserLoaded(user);
        }
    }
}
