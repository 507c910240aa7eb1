/*
 * Shows a compact profile for one user and lets the viewer follow or unfollow them or, on their
 * own profile, change the photo. onCreate finds the views; then onPostCreate sets up the pager,
 * binds a cached user or fetches one, schedules the header and footer springs and registers a
 * receiver for follow broadcasts. Following is optimistic: the menu flips profileUser's state at
 * once, followEnabled blocks further taps, and the FollowRepository callbacks confirm the change
 * or flip it back. A new photo goes through a crop into pendingPhotoUri, then ResolvePhotoTask,
 * AttachmentUploader and UserRepository.updatePhoto, with photoPath carried through to
 * onPhotoUpdated.
 */
package zalnovel.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.soundcloud.android.crop.Crop;

import app.posts.AttachmentUploader;
import app.posts.Features;
import app.posts.FollowRepository;
import app.posts.ImagePathResolver;
import app.posts.UserDetailsLoader;
import app.posts.UserRepository;
import app.feature.composer.UserPostsFragment;
import app.feature.composer.profile.ProfileInfoFragment;
import app.feature.composer.sheet.PhotoSourceSheet;
import app.util.CameraHelper;
import app.util.ErrorLogger;
import app.util.IntentUtils;
import app.util.KeyboardUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.view.HackViewPager;
import zalnovel.ui.view.SwipeGestureHelper;
import zalnovel.ui.view.TransitionImageView;
import zalnovel.zema.R;

/**
 * Compact profile for the user whose id arrives in the "zalnovel.extras.user.USER_ID" extra. It
 * handles follow and unfollow, and changes the photo by capture or gallery, then a square crop,
 * then path resolution, upload and the photo update.
 */
public class UserProfileFullActivity extends AppCompatActivity implements UserRepository.UserCallback,
        FollowRepository.FollowCallback,
        PhotoSourceSheet.Listener,
        AttachmentUploader.Callback,
        UserRepository.PhotoCallback {

    /**
     * Views are looked up once in onCreate; the fields without private are also reachable from
     * other classes in this package.
     */
    private View                mainView;
    TransitionImageView         userImage;
    HackViewPager               bottomInformationsPager;
    View                        profileActionsContainer;
    View                        chatContainer;
    View                        userBackground;
    View                        imageShadow;
    private TextView userDisplayName;
    LinearLayout                followUser;
    private Button              completeProfileButton;
    private View                actionButtons;
    private TabLayout           tabLayout;
    private Toolbar             toolbar;
    private TextView followUserText;
    private ImageView           followUserImage;
    RecyclerView                chatsRecyclerView;

    /**
     * Null until bindUser runs. isOwnProfile, canFollowUser and the pager's first page all check
     * for null, so the menu and info page stay empty until then.
     */
    User                        profileUser;
    /**
     * While true, the pager has only the info page, and getItemPosition answers POSITION_NONE so
     * every notifyDataSetChanged rebuilds that page.
     */
    private boolean             postsHidden = true;
    /**
     * Cleared when a follow or unfollow request starts, and set again by onFollowed, onUnfollowed
     * and onFollowError. While false, onOptionsItemSelected ignores the photo and follow items, so
     * only one request runs at a time.
     */
    private boolean followEnabled = true;
    /**
     * Registered in onPostCreate and unregistered in onDestroy.
     */
    private FollowReceiver      followReceiver;
    private String              photoPath;
    /**
     * Made on the first camera launch and reused; the request-57 result asks this same instance
     * for the picture URI it produced.
     */
    private CameraHelper        cameraHelper;
    /**
     * Posts the delayed header and footer animations.
     */
    private Handler uiHandler;
    /**
     * Destination of the crop. It is set just before each Crop start and read when the crop result
     * (Crop.REQUEST_CROP) arrives.
     */
    private Uri                 pendingPhotoUri;

    /**
     * A single spring system drives both the header spring and the footer spring.
     */
    private final SpringSystem springSystem = SpringSystem.create();
    /**
     * A swipe on the pager or on the content view leaves for the full profile.
     */
    private SwipeGestureHelper.OnSwipeListener swipeListener = this::openProfile;

    private View.OnClickListener followClickListener = new UserProfileFollowClickListener(this);

    private View.OnClickListener profileClickListener = v -> openProfile();

    /**
     * Replaces this compact screen with the full profile of profileUser; finishing here keeps the
     * two screens from stacking.
     */
    private void openProfile() {
        UserProfileActivity.start(this, profileUser);
        finish();
    }

    /**
     * A missing extra reads as id 0. The result, a user or null, arrives in onUserLoaded.
     */
    private void fetchUserFromIntent() {
        UserRepository.fetchUser(
                getApplicationContext(),
                getIntent().getIntExtra("zalnovel.extras.user.USER_ID", 0),
                this);
    }

    private void checkStoragePermission() {
        // With the permission already held, the camera opens at once. Otherwise request code 18
        // sends the answer to onRequestPermissionsResult, which opens the camera only if every
        // permission was granted; a denial does nothing further.
        if (KeyboardUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchCamera();
            return;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                18
        );
    }

    private void launchCamera() {
        if (cameraHelper == null) {
            cameraHelper = new CameraHelper(this);
        }
        try {
            // Request code 57 is matched in onActivityResult, where the taken picture goes on to
            // the crop.
            cameraHelper.takePicture(57, this);
        } catch (IOException e) {
            KeyboardUtils.showSnackbar(mainView, R.string.error_handleFile);
            ErrorLogger.log(e);
        } catch (UnsupportedOperationException e) {
            KeyboardUtils.showSnackbar(mainView, R.string.error_cameraNotFound);
        }
    }

    private void showHeaderAnimation() {
        final com.facebook.rebound.Spring spring = springSystem.createSpring();
        // SpringConfig takes tension 190 and friction 20 here; the footer uses a slightly lower
        // tension of 180.
        spring.setSpringConfig(new SpringConfig(190, 20));
        spring.addListener(new UserProfileHeaderSpringListener(this));

        // The spring starts at the main view's full height and settles at a quarter of it, e.g.
        // from 1600 px to 400 px, and the listener receives each value as it moves.
        spring.setCurrentValue(findViewById(R.id.main_view).getHeight());
        spring.setEndValue((findViewById(R.id.main_view).getHeight() / 4));
    }

    /**
     * Same as the header but with SpringConfig(180, 20), and posted 14 ms after it.
     */
    private void showFooterAnimation() {
        final com.facebook.rebound.Spring spring = springSystem.createSpring();
        spring.setSpringConfig(new SpringConfig(180, 20));
        spring.addListener(new UserProfileFooterSpringListener(this));
        spring.setCurrentValue(findViewById(R.id.main_view).getHeight());
        spring.setEndValue((findViewById(R.id.main_view).getHeight() / 4));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri sourceUri;
        // Dispatches on the request code: 57 for the camera, 56 for the gallery and
        // Crop.REQUEST_CROP for the cropped result. Each cancel or failure path redisplays
        // profileUser's stored photo in userImage, which needs a bound profileUser.
        switch (requestCode) {
            case Crop.REQUEST_CROP:
                // Only a successful crop with a known destination goes on to path resolution and
                // upload; anything else restores the old photo.
                if (resultCode == RESULT_OK && pendingPhotoUri != null) {
                    resolvePhotoUri(pendingPhotoUri);
                } else {
                    ImageLoader.getInstance().displayImage(profileUser.getPhoto(), userImage);
                }
                break;

            case 57:
                if(resultCode == RESULT_OK) {
                    try {
                        sourceUri = cameraHelper.getPictureUri();
                        // A fresh output URI for each crop. It is kept in pendingPhotoUri for the
                        // Crop.REQUEST_CROP branch.
                        pendingPhotoUri = CameraHelper.createOutputUri(this);
                        // asSquare forces a square crop, and its result comes back here under
                        // Crop.REQUEST_CROP.
                        Crop.of(sourceUri, pendingPhotoUri).asSquare().start(this);
                    } catch (IOException e) {
                        KeyboardUtils.showSnackbar(mainView, R.string.error_handleFile);
                        ErrorLogger.log(e);
                        // If the output URI can't be made, the error is shown and logged and the
                        // stored photo is shown again.
                        ImageLoader.getInstance().displayImage(profileUser.getPhoto(), userImage);
                    }
                } else {
                    ImageLoader.getInstance().displayImage(profileUser.getPhoto(), userImage);
                }
                break;

            case 56:
                if(resultCode == RESULT_OK) {
                    sourceUri = null;
                    // Clip data is read only on JELLY_BEAN_MR2 and later. Its first item wins, so
                    // a pick of several images uses just one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // Data contendo as imagens (ClipData)
                        ClipData clipData = intent.getClipData();
                        if (clipData != null) {
                            sourceUri = clipData.getItemAt(0).getUri();
                        }
                    }
                    // Apenas uma imagem
                    if (sourceUri == null) {
                        sourceUri = intent.getData();
                    }
                    // If neither the clip data nor getData gives a URI, nothing happens and the
                    // photo is left as it was.
                    if (sourceUri != null) {
                        try {
                            pendingPhotoUri = CameraHelper.createOutputUri(this);
                            Crop.of(sourceUri, pendingPhotoUri).asSquare().start(this);
                        } catch (IOException e) {
                            KeyboardUtils.showSnackbar(mainView, R.string.error_handleFile);
                            ErrorLogger.log(e);
                            ImageLoader.getInstance().displayImage(profileUser.getPhoto(), userImage);
                        }
                    }
                } else {
                    ImageLoader.getInstance().displayImage(profileUser.getPhoto(), userImage);
                }
                break;

            default:
                // Request codes not handled here go to the superclass.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_user_profile);

        // Views must be found here, before onPostCreate attaches the pager adapter and binds the
        // user into them.
        mainView = findViewById(R.id.main_view);
        userImage = findViewById(R.id.user_image);
        bottomInformationsPager = findViewById(R.id.bottom_informations);
        profileActionsContainer = findViewById(R.id.profile_actions_subcontainer);
        chatContainer = findViewById(R.id.layout_chat_container);
        userBackground = findViewById(R.id.user_background);
        userDisplayName = findViewById(R.id.user_display_name);
        followUser = findViewById(R.id.follow_user);
        completeProfileButton = findViewById(R.id.complete_profile);
        actionButtons = findViewById(R.id.action_buttons);
        tabLayout = findViewById(R.id.tabs);
        toolbar = findViewById(R.id.sb_toolbar);
        followUserText = findViewById(R.id.follow_user_text);
        followUserImage = findViewById(R.id.follow_user_image);
        imageShadow = findViewById(R.id.image_shadow);
        chatsRecyclerView = findViewById(R.id.chats_fast_profile);

        setSupportActionBar(toolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and acts as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt after each supportInvalidateOptionsMenu. The own profile gets the photo item.
        // Another followable user gets one item whose id, title and icon say unfollow when already
        // followed and follow otherwise. Before bindUser, profileUser is null and neither case
        // applies.
        if (isOwnProfile(profileUser)) {
            MenuItem item = menu.add(Menu.NONE, R.id.profile_change_photo, Menu.NONE, R.string.profile_edit_title);
            item.setIcon(R.drawable.user_settings);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }
        if (canFollowUser(profileUser)) {
            MenuItem item = menu.add(Menu.NONE, getFollowActionId(profileUser), Menu.NONE, getFollowTitleRes(profileUser));
            item.setIcon(getFollowIconRes(profileUser));
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Any exception from unregistering is swallowed, so super.onDestroy always runs.
        try {
            if (followReceiver != null) {
                unregisterReceiver(followReceiver);
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (followEnabled) {
            int id = item.getItemId();
            if (id == R.id.profile_change_photo) {
                PhotoSourceSheet.show(getSupportFragmentManager(), this);
                return true;
            } else if (id == R.id.profile_follow || id == R.id.profile_unfollow) {
                // Optimistic toggle. For example, isFollowing false becomes true, the request is
                // sent with true, and the rebuilt menu now shows unfollow; onFollowError would
                // flip it back.
                followEnabled = false;
                profileUser.setIsFollowing(!profileUser.isFollowing());
                FollowRepository.setFollowing(this, profileUser, this, profileUser.isFollowing());
                supportInvalidateOptionsMenu();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        findViewById(R.id.fast_profile_close).setOnClickListener((v) -> finish());

        // The adapter is set before any user is bound, so the pager first shows the empty info
        // page; bindUser later asks it to refresh.
        bottomInformationsPager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(bottomInformationsPager);

        // A cached user is bound at once; otherwise it is fetched and bound in onUserLoaded.
        // Without the extra, no user loads.
        if (getIntent().hasExtra("zalnovel.extras.user.USER_ID")) {
            User user = UserRepository.getCachedUser(this,
                    getIntent().getIntExtra("zalnovel.extras.user.USER_ID", 0));
            if (user != null) {
                bindUser(user);
            } else {
                fetchUserFromIntent();
            }
        }

        uiHandler = new Handler();
        // The header spring starts at 300 ms and the footer 14 ms later, so the two start
        // staggered.
        uiHandler.postDelayed(this::showHeaderAnimation, 300);
        uiHandler.postDelayed(this::showFooterAnimation, 314);

        // Created once and registered for the follow broadcast action; onDestroy unregisters it.
        if (followReceiver == null) {
            followReceiver = new FollowReceiver();
        }
        registerReceiver(followReceiver, new IntentFilter("zalnovel.extras.ACTION_USER_FOLLOWED_OR_UNFOLLOWED"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 18 comes from checkStoragePermission; other codes are ignored here.
            case 18:
                if (KeyboardUtils.allGranted(grantResults)) {
                    launchCamera();
                }
                break;
        }
    }

    private boolean canFollowUser(@Nullable User user) {
        // All of these must hold: a signed-in user, a target that is neither external nor the
        // viewer (the remote ids differ), and the can_follow feature switched on.
        User me = CurrentNetworkProvider.getCurrentUser(getApplicationContext());
        return
                me != null &&
                user != null &&
                !user.isExternal() &&
                me.getRemoteId() != user.getRemoteId() &&
                Features.isEnabled("user.profile.can_follow");
    }

    private void bindUser(User user) {
        // Stored first because the menu, the pager adapter and the click listeners all read
        // profileUser.
        profileUser = user;
        Theme.applyBackground(userBackground, "primario");

        // The follow button is hidden for the own profile, when following is switched off, or for
        // an external user; nothing in this class makes it visible again.
        if (isOwnProfile(user) || !Features.isEnabled("user.profile.can_follow") || user.isExternal()) {
            followUser.setVisibility(View.GONE);
        }

        if (user.getPhoto() != null) {
            // The photo is set here only when its URL is already in the loader's memory cache;
            // otherwise userImage keeps what it had.
            if (ImageLoader.getInstance().getMemoryCache().get(user.getPhoto()) != null) {
                Bitmap bmp = ImageLoader.getInstance().loadImageSync(user.getPhoto());
                if (bmp != null) {
                    userImage.setImageBitmap(bmp);
                }
            }
        }

        // Extra details load asynchronously into UserProfileDetailsCallback.
        fetchUserDetails(user.getRemoteId());

        userImage.setOnClickListener(profileClickListener);

        ViewCompat.setBackground(userDisplayName, null);
        userDisplayName.setText(user.getDisplayName());

        //noinspection ConstantConditions
        getSupportActionBar().setTitle(user.getDisplayName());

        updateFollowState(user.isFollowing());
        // Rebuilds the menu now that profileUser is set, so the own-profile item or the follow
        // item can appear.
        supportInvalidateOptionsMenu();

        actionButtons.setVisibility(View.VISIBLE);

        // Pager refresh, swipe navigation and the complete-profile and follow clicks are set up
        // only when the profile and its default fields are present.
        if (user.getProfile() != null && user.getDefaultFields() != null) {
            bottomInformationsPager.getAdapter().notifyDataSetChanged();

            bottomInformationsPager.setSwipeEvent(swipeListener);
            SwipeGestureHelper.attach(findViewById(android.R.id.content), swipeListener);

            completeProfileButton.setOnClickListener(profileClickListener);
            followUser.setOnClickListener(followClickListener);
        }
    }

    /**
     * These three helpers pick by isFollowing, so the menu item offers the action that changes the
     * state: unfollow when followed, follow when not.
     */
    @IdRes
    private int getFollowActionId(@NonNull User user) {
        return user.isFollowing() ? R.id.profile_unfollow : R.id.profile_follow;
    }

    @DrawableRes
    private int getFollowIconRes(@NonNull User user) {
        return user.isFollowing() ? R.drawable.person_unfollow_menu : R.drawable.member_add;
    }

    @StringRes
    private int getFollowTitleRes(@NonNull User user) {
        return user.isFollowing() ? R.string.user_profile_member_unfollow : R.string.follow;
    }

    private boolean isOwnProfile(@Nullable User user) {
        User me = CurrentNetworkProvider.getCurrentUser(getApplicationContext());
        // Both users must be non-null, and their remote ids are compared as numbers.
        return me != null && user != null && me.getRemoteId() == user.getRemoteId();
    }

    // region CALLBACKS

    @Override
    public void onGallerySelected() {
        // The sheet is looked up with its class's simple name as the tag, and dismissed if present
        // before the chooser opens.
        DialogFragment sheet = (BottomSheetDialogFragment) getSupportFragmentManager().findFragmentByTag(PhotoSourceSheet.class.getSimpleName());
        if (sheet != null) {
            sheet.dismiss();
        }
        Intent intent = Intent.createChooser(IntentUtils.pickContent("image/*"), getString(R.string.pictureSelection));
        // Request code 56 brings the picked image back to onActivityResult.
        startActivityForResult(intent, 56);
    }

    @Override
    public void onPhotoSourceSelected(int menuId, String path) {
        DialogFragment sheet = (BottomSheetDialogFragment) getSupportFragmentManager().findFragmentByTag(PhotoSourceSheet.class.getSimpleName());
        if (sheet != null) {
            sheet.dismiss();
        }

        // Menu id 0 goes to the camera through the permission check. Any other id treats path as
        // a file path and crops it directly.
        if (menuId == 0) {
            checkStoragePermission();
        } else {
            try {
                // createOutputUri can throw IOException; then only a snackbar and a log entry
                // result, and no crop is started.
                Uri fileUri = Uri.fromFile(new File(path));
                pendingPhotoUri = CameraHelper.createOutputUri(this);
                Crop.of(fileUri, pendingPhotoUri).asSquare().start(this);
            } catch (IOException e) {
                KeyboardUtils.showSnackbar(mainView, R.string.error_handleFile);
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void onUserLoaded(@Nullable User user) {
        // Ignored once the screen is finishing. A null user shows a long snackbar whose retry
        // fetches again by the intent's id.
        if (isFinishing()) {
            return;
        }

        if (user == null) {
            Snackbar
                    .make(findViewById(android.R.id.content), R.string.error_title, Snackbar.LENGTH_LONG)
                    .setAction(R.string.try_again, v -> fetchUserFromIntent())
                    .show();
        } else {
            bindUser(user);
        }
    }

    private void fetchUserDetails(int userId) {
        UserDetailsLoader
                .load(getApplicationContext(), userId, new UserProfileDetailsCallback(this));
    }

    private void updateFollowState(boolean isFollowed) {
        // The icon and the label both follow isFollowed. The icon's bounds are set to its own
        // size, and it is tinted with the theme's primario colour, as the label is.
        Drawable toggleImage = ResourcesCompat.getDrawable(
                getResources(),
                isFollowed ? R.drawable.person_unfollow_small : R.drawable.person_follow_small, null
        );
        if (toggleImage != null) {
            toggleImage.setBounds(0, 0, toggleImage.getIntrinsicWidth(), toggleImage.getIntrinsicHeight());
            Theme.tintDrawable(this, toggleImage, "primario");
            followUserImage.setImageDrawable(toggleImage);
        }

        Theme.applyTextColor(followUserText, "primario");
        followUserText.setText(isFollowed ? R.string.user_profile_member_unfollow : R.string.follow);
    }

    @Override
    public void onFollowed(User user) {
        // The broadcast goes out before the finishing check, so other listeners learn of the
        // change even if this screen is closing.
        zalnovel.callback.UserBroadcaster.sendFollowChanged(this, user.getRemoteId(), true);

        if (isFinishing()) {
            return;
        }

        KeyboardUtils
                .makeSnackbar(mainView, getString(R.string.user_followed_message, user.getDisplayName()))
                .show();
        // Sets the confirmed state, redraws the button and menu, re-enables the toggle and
        // reattaches the click listener.
        profileUser.setIsFollowing(true);
        updateFollowState(user.isFollowing());
        supportInvalidateOptionsMenu();

        followEnabled = true;

        followUser.setOnClickListener(followClickListener);
    }

    @Override
    public void onUnfollowed(User user) {
        // Mirrors onFollowed with the value false.
        zalnovel.callback.UserBroadcaster.sendFollowChanged(this, user.getRemoteId(), false);

        if (isFinishing()) {
            return;
        }

        KeyboardUtils
                .makeSnackbar(mainView, getString(R.string.user_unfollowed_message, user.getDisplayName()))
                .show();

        profileUser.setIsFollowing(false);
        updateFollowState(user.isFollowing());
        supportInvalidateOptionsMenu();

        followEnabled = true;

        followUser.setOnClickListener(followClickListener);
    }

    @Override
    public void onFollowError(int errorCode) {
        if (isFinishing()) {
            return;
        }

        KeyboardUtils.showSnackbar(mainView, R.string.user_follow_or_unfollow_error);
        // Undoes the optimistic flip from onOptionsItemSelected: a user shown as followed after
        // tapping follow goes back to not followed.
        profileUser.setIsFollowing(!profileUser.isFollowing());

        supportInvalidateOptionsMenu();
        updateFollowState(profileUser.isFollowing());

        followEnabled = true;
        followUser.setOnClickListener(followClickListener);
    }

    private void resolvePhotoUri(Uri uri) {
        // Path resolution runs off the main thread on a new cached pool, and the task's
        // onPostExecute continues on the main thread.
        new ResolvePhotoTask().executeOnExecutor(Executors.newCachedThreadPool(), uri);
    }

    /**
     * Turns the crop URI into a file path in the background, then previews that file and starts
     * the upload with this activity as the callback.
     */
    class ResolvePhotoTask extends AsyncTask<Uri, Void, String> {

        @Override
        protected String doInBackground(Uri... params) {
            return ImagePathResolver.resolve(UserProfileFullActivity.this, params[0]);
        }

        @Override
        protected void onPostExecute(String path) {
            // A null path stops the flow with a snackbar, and the old photo is not restored here.
            if (path == null) {
                KeyboardUtils.showSnackbar(mainView, R.string.errorAddingFile);
                return;
            }
            // Kept for onPhotoUpdated, which stores it as the user's photo after the server
            // accepts the upload.
            UserProfileFullActivity.this.photoPath = path;
            ImageLoader.getInstance().displayImage("file://" + UserProfileFullActivity.this.photoPath, userImage);
            AttachmentUploader.upload(UserProfileFullActivity.this, new File(path), true, UserProfileFullActivity.this);
        }
    }

    // endregion CALLBACKS

    // region IMAGE CALLBACKS

    @Override
    public void onUploadFailed() {
        // Nothing is shown once the screen is finishing. Otherwise the stored photo replaces the
        // preview, an error snackbar appears and a crash report is recorded.
        if (isFinishing()) {
            return;
        }

        // Make sure we are on the UI thread.
        runOnUiThread(() -> {
            ImageLoader.getInstance().displayImage(profileUser.getPhoto(), userImage);

            KeyboardUtils.showSnackbar(mainView, R.string.user_profile_image_error);
            // Alert Crash
            FirebaseCrashlytics.getInstance().recordException(new Exception("Failed to upload the image"));
        });
    }

    @Override
    public void onUploadSuccess(String responseRaw) {
        try {
            // The response must be a JSON object with an id. A missing id is thrown as a
            // JSONException so both cases share one error path. The id is then sent to
            // updatePhoto, whose answer arrives in onPhotoUpdated.
            JSONObject attachmentResponse = new JSONObject(responseRaw);
            if (attachmentResponse.has("id")) {
                long imageAttachmentId = attachmentResponse.getLong("id");
                UserRepository.updatePhoto(
                        this,
                        imageAttachmentId,
                        profileUser.getRemoteId(),
                        this);
            } else {
                throw new JSONException("ATTACHMENT ID = null");
            }
        } catch (JSONException e) {
            KeyboardUtils.showSnackbar(mainView, R.string.user_profile_image_error);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPhotoUpdated(boolean success) {
        if (!success) {
            runOnUiThread(() ->
                    KeyboardUtils.showSnackbar(mainView, R.string.user_profile_image_error)
            );
            // Alert Crash
            FirebaseCrashlytics.getInstance().recordException(new Exception("Failed to upload the image"));
        } else {
            if (photoPath != null) {
                profileUser.setPhoto("file://" + photoPath);
                CurrentNetworkProvider.saveCurrentUser(getApplicationContext(), profileUser);

                zalnovel.callback.UserBroadcaster.sendUserUpdated(this, profileUser);
            }
        }
    }

    // endregion IMAGE CALLBACKS

    // region PAGER

    class ProfilePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Pages the info fragment at position 0 and, when posts are not hidden, the user's posts
         * at position 1.
         */
        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return postsHidden ? 1 : 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // The full info page needs a bound user with a profile and default fields; before
                // bindUser, or without them, an empty page is used.
                if (profileUser != null && profileUser.getProfile() != null && profileUser.getDefaultFields() != null) {
                    return ProfileInfoFragment.newInstance(profileUser);
                }
                return ProfileInfoFragment.newEmptyInstance();
            }
            // Position 1 reads profileUser's id, so a user must be bound. While postsHidden is
            // true this page is never requested, because getCount is 1.
            return UserPostsFragment.newInstance(profileUser.getRemoteId());
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the notifyDataSetChanged in bindUser drop page 0 and recreate it
            // with the bound user.
            return postsHidden ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getText(R.string.user_profile_info);
            }
            return getText(R.string.posts);
        }
    }

    // region BROADCAST RECEIVERS

    private class FollowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored before a user is bound, while finishing, or for another user. A missing
            // extra reads as not following.
            if (!isFinishing() && profileUser != null
                    && intent.getIntExtra(zalnovel.callback.UserBroadcaster.EXTRA_USER_ID, 0) == profileUser.getRemoteId()) {
                // The new follow state comes from the broadcast, and then the menu and button are
                // redrawn.
                profileUser.setIsFollowing(intent
                        .getBooleanExtra("zalnovel.extras.USER_FOLLOWED", false));
                supportInvalidateOptionsMenu();
                updateFollowState(profileUser.isFollowing());
            }
        }
    }

    // endregion

    public static void start(@NonNull Context context,
                             @NonNull int userId) {
        // The id goes in the extra that onPostCreate and fetchUserFromIntent read.
        Intent intent = new Intent(context, UserProfileFullActivity.class);
        intent.putExtra("zalnovel.extras.user.USER_ID", userId);
        context.startActivity(intent);
    }

}
