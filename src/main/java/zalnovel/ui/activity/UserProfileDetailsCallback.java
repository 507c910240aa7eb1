package zalnovel.ui.activity;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.posts.UserRepository;

import zalnovel.model.User;

/**
 * The user's full record: shows the photo, and binds the record when the bound user came from
 * the local store without profile fields.
 */
class UserProfileDetailsCallback implements UserRepository.UserCallback {
    final UserProfileFullActivity activity;

    UserProfileDetailsCallback(UserProfileFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserLoaded(@Nullable User user) {
        if (user == null || activity.isFinishing()) {
            return;
        }
        ImageLoader.getInstance().displayImage(user.getPhoto(), activity.userImage);
        if (activity.profileUser.getProfile() == null && user.getProfile() != null) {
            activity.onUserLoaded(user);
        }
    }
}
