/*
 * Shows one user's photo in a center-cropped ImageView built in code. The user id comes from the
 * arguments set by newInstance; reload asks UserRepository for that user and hands the photo URL
 * to ImageLoader with a UserAvatarLoadListener. Between onStart and onStop the fragment listens
 * for the user-updated broadcast and reloads when it names this user.
 */
package app.social.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.posts.UserRepository;

import zalnovel.callback.UserBroadcaster;

/**
 * A user's photo, darkened, filling the fragment. It loads again when the user is updated.
 */
public class AvatarFragment extends Fragment {
    // Set by UserAvatarLoadListener
    ImageView avatarView;
    private int userId;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as 0, so it matches only a fragment whose userId
            // is 0.
            if (intent.getIntExtra(UserBroadcaster.EXTRA_USER_ID, 0) == userId) {
                // The reload is queued on the avatar view rather than run inside onReceive.
                avatarView.post(new ReloadRunnable(AvatarFragment.this));
            }
        }
    };

    public static AvatarFragment newInstance(int userId) {
        AvatarFragment fragment = new AvatarFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // userId is read here, before onStart registers the receiver, so every broadcast is
        // compared against the right id.
        userId = requireArguments().getInt("userId");
        avatarView = new ImageView(requireContext());
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        reload();
        return avatarView;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(UserBroadcaster.ACTION_USER_UPDATED);
        // From Android 13 a runtime receiver must declare whether it is exported; not exported
        // keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(updateReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart, so each start registers the receiver exactly
        // once.
        requireContext().unregisterReceiver(updateReceiver);
        super.onStop();
    }

    // Reads the user from the server and shows the photo it has now
    public void reload() {
        UserRepository.fetchUser(requireContext(), userId, user -> {
            // A missing user, a fragment no longer attached, or an empty photo URL leaves the
            // current image as it is.
            if (user != null && isAdded() && !TextUtils.isEmpty(user.getPhoto())) {
                ImageLoader.getInstance().loadImage(user.getPhoto(), new UserAvatarLoadListener(this));
            }
        });
    }
}
