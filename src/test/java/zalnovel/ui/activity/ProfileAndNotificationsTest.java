/*
 * Robolectric tests of the notifications tab, the profile menu with log-out, and the compact
 * profile's follow toggle and photo change. Every test is signed in with following allowed, and
 * notifications and users live in the shared backend. The helpers find each notification page by
 * the tag that ViewPager fragment adapters give it ("android:switcher:<pager id>:<position>").
 * They return -1 while a page or its adapter is not ready yet. Asynchronous work is awaited with
 * idleUntil and idleFor from the static Harness import.
 */
package zalnovel.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.Fixture.*;
import static testing.Harness.*;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import app.feature.composer.profile.ProfileInfoFragment;
import app.feature.composer.sheet.PhotoSourceSheet;
import app.posts.Features;
import app.posts.Permissions;
import app.social.ui.NotificationListFragment;
import app.social.ui.NotificationsFragment;
import zalnovel.callback.UserBroadcaster;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.MenuEntry;
import zalnovel.model.User;
import zalnovel.zema.R;

/** Notifications tabs, profile menu and log-out from the main screen; the compact profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndNotificationsTest {

    @Before
    public void setUp() throws Exception {
        signIn();
        // Following is enabled through Features so that the profile offers follow and unfollow.
        Features.set(Collections.singletonList("user.profile.can_follow"));
    }

    private static int notify(JsonObject user, String type) {
        // The type also serves as the notification text.
        return id(backend.add("notifications", json("{type:'" + type + "',text:'" + type + "',user_id:" + id(user) + "}")));
    }

    private static boolean flag(int id, String name) {
        // True once the server record has the named field, such as seen or read.
        return ((JsonObject) backend.get("notifications/" + id)).has(name);
    }

    private static NotificationListFragment page(NotificationsFragment tab, int position) {
        return (NotificationListFragment) tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.notifications_pages + ":" + position);
    }

    private static int rows(NotificationsFragment tab, int position) {
        NotificationListFragment page = page(tab, position);
        // Returning -1 for a page that is not ready lets idleUntil keep waiting instead of
        // mistaking it for an empty page.
        return page == null || page.getListAdapter() == null ? -1 : page.getListAdapter().getCount();
    }

    @Test
    public void notificationsTabsByPermission() {
        // Only the announcement and mention tabs are allowed, besides the all tab.
        Permissions.set(Arrays.asList("notification.announcement.tab.view", "notification.mention.tab.view"));
        // ana gets an announcement post, a poll announcement, a mention and a group post, while
        // bob's mention must never show. That gives 2 rows on the announcements page, 1 on
        // mentions and 4 on all.
        int announcement = notify(ana, "announcement_post"), poll = notify(ana, "poll_announcement_created");
        int mention = notify(ana, "activity_mentioned");
        notify(ana, "group_post");
        notify(bob, "activity_mentioned");
        PostsActivity posts = mainTab(3);
        NotificationsFragment tab = (NotificationsFragment) posts.getSupportFragmentManager().findFragmentByTag(NotificationsFragment.class.getName());
        TabLayout tabs = posts.findViewById(R.id.notifications_tabs);
        // groups and interactions removed: announcements, mentions, all (every type)
        assertEquals(3, tabs.getTabCount());
        idleUntil(() -> rows(tab, 0) == 2 && rows(tab, 1) == 1 && rows(tab, 2) == 4);
        // the tab showing marks its own seen; another counts its unseen on the badge
        idleUntil(() -> flag(announcement, "seen") && flag(poll, "seen"));
        assertFalse(flag(mention, "seen"));
        // The one unseen mention makes the mentions badge read 1.
        assertEquals(1, tabs.getTabAt(1).getBadge().getNumber());
        ListView list = page(tab, 0).getListView();
        // Clicking row 0 marks the poll read while the announcement stays unread, so the poll is
        // listed first.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idleUntil(() -> flag(poll, "read"));
        assertFalse(flag(announcement, "read"));
        tabs.getTabAt(1).select();
        idleUntil(() -> flag(mention, "seen"));
        // Selecting the tab marks its mention seen and removes the badge.
        assertNull(tabs.getTabAt(1).getBadge());
    }

    @Test
    public void profileMenuOpensScreensAndLogsOut() throws Exception {
        // the menu keeps polls, members and exit, and shows the others by permission
        Permissions.set(Arrays.asList("menu.pages"));
        // The push subscription is turned on first so that log-out can be seen turning it off.
        OneSignal.setSubscription(true);
        // A User row is saved so that log-out can be seen emptying the local table.
        user(bob).save();
        // with no cached user, my profile has no one to open
        CurrentNetworkProvider.saveCurrentUser(app, null);
        PostsActivity posts = mainTab(4);
        posts.findViewById(R.id.button_my_profile).performClick();
        assertNull(shadowOf(posts).getNextStartedActivity());
        ListView menu = posts.findViewById(R.id.new_menu_item_list);
        // menu.pages adds Pages between Members and Log out.
        assertEquals(Arrays.asList("Polls", "Members", "Pages", "Log out"), titles(menu));
        // Position 1 is Members.
        menu.performItemClick(null, 1, 1);
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class, shadowOf(posts).getNextStartedActivity()).setup().get();
        // The member list is the first child of the activity's content view.
        ListView people = (ListView) ((ViewGroup) members.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(() -> people.getCount() == 2);
        people.performItemClick(null, 1, 1);
        // Row 1 is bob, and his id travels in the user-id extra.
        assertEquals(id(bob), shadowOf(members).getNextStartedActivity().getIntExtra("zalnovel.extras.user.USER_ID", 0));
        // Position 3 is Log out.
        menu.performItemClick(null, 3, 3);
        idleUntil(posts::isFinishing);
        // Log-out removes the account, the cached user, the local users and the push subscription.
        assertEquals(0, AccountManager.get(app).getAccountsByType("zalnovel.zema").length);
        assertNull(CurrentNetworkProvider.getCurrentUser(app));
        assertTrue(new Select().from(User.class).execute().isEmpty());
        assertFalse(OneSignal.isSubscribed());
    }

    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        // Each entry keeps a title resource, which is resolved to its text for comparison.
        for (int i = 0; i < menu.getCount(); i++) titles.add(app.getString(((MenuEntry) menu.getItemAtPosition(i)).getTitleRes()));
        return titles;
    }

    private static UserProfileFullActivity open(JsonObject user) {
        UserProfileFullActivity profile = Robolectric.buildActivity(UserProfileFullActivity.class,
                new Intent().putExtra("zalnovel.extras.user.USER_ID", id(user))).setup().get();
        // profileUser is set only once the user has loaded, so tests wait for it before touching
        // the screen.
        idleUntil(() -> profile.profileUser != null);
        return profile;
    }

    private static String followText(UserProfileFullActivity profile) {
        return text(profile.findViewById(R.id.follow_user_text));
    }

    private static String followers() {
        // String.valueOf turns a missing follower list into "null" instead of throwing.
        return String.valueOf(backend.get("users/" + id(bob) + "/followers"));
    }

    @Test
    public void compactProfileFollowUnfollowAndErrorFlipBack() {
        UserProfileFullActivity profile = open(bob);
        ProfileInfoFragment info = (ProfileInfoFragment) profile.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> info.getListAdapter() != null);
        // Row 1 of the info list shows bob's department from the fixture.
        assertEquals("department: Sales", info.getListAdapter().getItem(1));
        assertEquals("Follow", followText(profile));
        // another user's follow change leaves this profile as it is
        UserBroadcaster.sendFollowChanged(profile, id(ana), true);
        idleFor(50);
        assertEquals("Follow", followText(profile));
        profile.followUser.performClick();
        idleUntil(() -> "Unfollow".equals(followText(profile)));
        // Following stores ana's id as bob's only follower.
        assertEquals("[" + id(ana) + "]", followers());
        // The unfollow menu item must undo the follow through the same server list.
        shadowOf(profile).clickMenuItem(R.id.profile_unfollow);
        idleUntil(() -> "Follow".equals(followText(profile)));
        assertEquals("[]", followers());
        // a refused request turns the optimistic flip back
        token("expired");
        profile.followUser.performClick();
        // The flip happens at once on click, before the request has returned.
        assertTrue(profile.profileUser.isFollowing());
        // The restored click listener marks the end of the refused request, after which the flip
        // is undone.
        idleUntil(() -> !profile.profileUser.isFollowing() && shadowOf(profile.followUser).getOnClickListener() != null);
        assertEquals("Follow", followText(profile));
        assertEquals("[]", followers());
    }

    @Test
    public void compactProfileNewPhotoUploadedAndSet() throws Exception {
        UserProfileFullActivity profile = open(ana);
        // Choosing the change-photo item opens the photo source sheet.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.profile_change_photo));
        idleFor(100);
        PhotoSourceSheet sheet = (PhotoSourceSheet) profile.getSupportFragmentManager().findFragmentByTag("PhotoSourceSheet");
        ((ListView) sheet.getView()).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(56, pick.requestCode);
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), "picked".getBytes());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Picking a file leads to a crop request, whose output URI is then filled with a 7 by 5
        // PNG as the cropped image.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(cropped.getPath()));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // ana gets a photo once the upload has finished and the profile has been updated.
        idleUntil(() -> ana.has("photo"));
        JsonObject upload = backend.list("attachments").get(0);
        assertEquals(upload.get("url"), ana.get("photo"));
        // The uploaded size equals the cropped file's length, so the cropped file is the one that
        // was sent.
        assertEquals(new File(cropped.getPath()).length(), upload.get("size").getAsInt());
        // The cached user shows the local cropped file right away.
        idleUntil(() -> ("file://" + cropped.getPath()).equals(CurrentNetworkProvider.getCurrentUser(app).getPhoto()));
        // the full profile, opened afresh, shows the uploaded picture from the server
        ImageLoader.getInstance().clearMemoryCache();
        open(ana).userImage.performClick();
        ImageView avatar = (ImageView) started(UserProfileActivity.class).getSupportFragmentManager().findFragmentById(R.id.profile_avatar).getView();
        idleUntil(() -> avatar.getDrawable() instanceof LayerDrawable);
        // A width of 7 shows that the loaded image is the uploaded crop.
        assertEquals(7, ((BitmapDrawable) ((LayerDrawable) avatar.getDrawable()).getDrawable(0)).getBitmap().getWidth());
    }
}
