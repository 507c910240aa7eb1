package zalnovel.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.Harness.*;
import static testing.ProfileFixture.*;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.api.ApiFactory;
import app.api.UserService;
import app.feature.composer.profile.ProfileInfoFragment;
import app.feature.composer.sheet.PhotoSourceSheet;
import app.posts.Features;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.zema.R;

/** Job 26: the compact profile, following and a new photo; then the rules of the server's users. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Before
    public void setUp() throws Exception {
        signIn();
        Features.set(Collections.singletonList("user.profile.can_follow"));
    }

    private static UserProfileFullActivity open(JsonObject user) {
        UserProfileFullActivity profile = Robolectric.buildActivity(UserProfileFullActivity.class,
                new Intent().putExtra("zalnovel.extras.user.USER_ID", id(user))).setup().get();
        idleUntil(() -> profile.profileUser != null);
        return profile;
    }

    private static String followText(UserProfileFullActivity profile) {
        return ((TextView) profile.findViewById(R.id.follow_user_text)).getText().toString();
    }

    private static String followers() {
        return String.valueOf(backend.get("users/" + id(bob) + "/followers"));
    }

    @Test
    public void followUnfollowAndErrorFlipBack() {
        UserProfileFullActivity profile = open(bob);
        ProfileInfoFragment info = (ProfileInfoFragment) profile.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> info.getListAdapter() != null);
        assertEquals("department: Sales", info.getListAdapter().getItem(1));
        assertEquals("Follow", followText(profile));
        profile.followUser.performClick();
        idleUntil(() -> "Unfollow".equals(followText(profile)));
        assertEquals("[" + id(ana) + "]", followers());
        shadowOf(profile).clickMenuItem(R.id.profile_unfollow);
        idleUntil(() -> "Follow".equals(followText(profile)));
        assertEquals("[]", followers());
        // a refused request turns the optimistic flip back
        AccountManager.get(context).setAuthToken(account, "Full Access", "expired");
        profile.followUser.performClick();
        assertTrue(profile.profileUser.isFollowing());
        idleUntil(() -> !profile.profileUser.isFollowing() && shadowOf(profile.followUser).getOnClickListener() != null);
        assertEquals("Follow", followText(profile));
        assertEquals("[]", followers());
    }

    @Test
    public void newPhotoUploadedAndSet() throws Exception {
        UserProfileFullActivity profile = open(ana);
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.profile_change_photo));
        idleFor(100);
        PhotoSourceSheet sheet = (PhotoSourceSheet) profile.getSupportFragmentManager().findFragmentByTag("PhotoSourceSheet");
        ((ListView) sheet.getView()).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(56, pick.requestCode);
        File picked = new File(context.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), "picked".getBytes());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(cropped.getPath()).toPath(), "cropped".getBytes());
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        idleUntil(() -> ana.has("photo"));
        JsonObject upload = backend.list("attachments").get(0);
        assertEquals(upload.get("url"), ana.get("photo"));
        assertEquals("cropped".length(), upload.get("size").getAsInt());
        idleUntil(() -> ("file://" + cropped.getPath()).equals(CurrentNetworkProvider.getCurrentUser(context).getPhoto()));
    }

    @Test
    public void onlyTheUserChangesTheirProfile() throws Exception {
        UserService users = ApiFactory.create(UserService.class, context);
        assertEquals(403, users.updateUser("bob", json("{display_name:'Robert'}")).execute().code());
        assertEquals(400, users.updateUser("ana", json("{photo_id:999}")).execute().code());
        assertEquals("Bob", bob.get("display_name").getAsString());
    }
}
