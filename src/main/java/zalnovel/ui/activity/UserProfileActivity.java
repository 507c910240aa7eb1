package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.feature.composer.UserPostsFragment;
import app.feature.composer.profile.ProfileInfoFragment;
import app.posts.UserRepository;
import app.social.ui.AvatarFragment;
import app.util.KeyboardUtils;

import zalnovel.model.User;
import zalnovel.zema.R;

/**
 * A user's full profile: photo, info fields and posts.
 */
public class UserProfileActivity extends AppCompatActivity implements UserRepository.UserCallback {

    public static void start(Context context, int remoteId) {
        context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("zalnovel.extras.user.USER_ID", remoteId));
    }

    public static void start(Context context, User user) {
        start(context, user.getRemoteId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        int userId = getIntent().getIntExtra("zalnovel.extras.user.USER_ID", 0);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.profile_avatar, AvatarFragment.newInstance(userId))
                    .add(R.id.profile_posts, UserPostsFragment.newInstance(userId))
                    .commit();
        }
        UserRepository.fetchUser(this, userId, this);
    }

    @Override
    public void onUserLoaded(@Nullable User user) {
        if (isFinishing()) {
            return;
        }
        if (user == null) {
            KeyboardUtils.showSnackbar(findViewById(android.R.id.content), R.string.error_title);
            return;
        }
        setTitle(user.getDisplayName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.profile_info, ProfileInfoFragment.newInstance(user))
                .commitAllowingStateLoss();
    }
}
