package app.social.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.Harness.*;
import static testing.ProfileFixture.*;

import android.accounts.AccountManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.onesignal.Ob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.api.ApiFactory;
import app.api.NotificationService;
import app.posts.Permissions;
import app.util.JsonMapper;
import retrofit2.converter.jackson.JacksonConverterFactory;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.MenuEntry;
import zalnovel.model.User;
import zalnovel.ui.activity.MemberListActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.zema.R;

/** Jobs 24-25 from the main screen: notifications tabs, profile menu, log-out; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsAndMenuTest {

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    private static int notify(JsonObject user, String type) {
        return id(backend.add("notifications", json("{type:'" + type + "',text:'" + type + "',user_id:" + id(user) + "}")));
    }

    private static boolean flag(int id, String name) {
        return ((JsonObject) backend.get("notifications/" + id)).has(name);
    }

    private static NotificationListFragment page(NotificationsFragment tab, int position) {
        return (NotificationListFragment) tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.notifications_pages + ":" + position);
    }

    private static int rows(NotificationsFragment tab, int position) {
        NotificationListFragment page = page(tab, position);
        return page == null || page.getListAdapter() == null ? -1 : page.getListAdapter().getCount();
    }

    @Test
    public void notificationTabsByPermission() {
        Permissions.set(Arrays.asList("notification.announcement.tab.view", "notification.mention.tab.view"));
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
        assertEquals(1, tabs.getTabAt(1).getBadge().getNumber());
        ListView list = page(tab, 0).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idleUntil(() -> flag(poll, "read"));
        assertFalse(flag(announcement, "read"));
        tabs.getTabAt(1).select();
        idleUntil(() -> flag(mention, "seen"));
        assertNull(tabs.getTabAt(1).getBadge());
    }

    @Test
    public void profileMenuOpensScreensAndLogsOut() throws Exception {
        Permissions.set(Arrays.asList("menu.pages", "hr_bot.tab"));
        Ob.g(true);
        user(bob).save();
        PostsActivity posts = mainTab(4);
        ListView menu = posts.findViewById(R.id.new_menu_item_list);
        assertEquals(Arrays.asList("Polls", "Members", "Pages", "HR assistant", "Log out"), titles(menu));
        menu.performItemClick(null, 1, 1);
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class, shadowOf(posts).getNextStartedActivity()).setup().get();
        ListView people = (ListView) ((ViewGroup) members.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(() -> people.getCount() == 2);
        people.performItemClick(null, 1, 1);
        assertEquals(id(bob), shadowOf(members).getNextStartedActivity().getIntExtra("zalnovel.extras.user.USER_ID", 0));
        menu.performItemClick(null, 4, 4);
        idleUntil(posts::isFinishing);
        assertEquals(0, AccountManager.get(context).getAccountsByType("zalnovel.zema").length);
        assertNull(CurrentNetworkProvider.getCurrentUser(context));
        assertTrue(new Select().from(User.class).execute().isEmpty());
        assertFalse(Ob.isSubscribed());
    }

    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) titles.add(context.getString(((MenuEntry) menu.getItemAtPosition(i)).getTitleRes()));
        return titles;
    }

    @Test
    public void menuWithoutPermissionsKeepsPollsMembersAndExit() {
        Permissions.set(Collections.emptyList());
        assertEquals(Arrays.asList("Polls", "Members", "Log out"), titles(mainTab(4).findViewById(R.id.new_menu_item_list)));
    }

    @Test
    public void notificationsAreTheCallersByTypeTenAPage() throws Exception {
        for (int i = 0; i < 11; i++) notify(ana, "group_post");
        int mention = notify(ana, "activity_mentioned"), bobs = notify(bob, "activity_mentioned");
        NotificationService api = ApiFactory.create(NotificationService.class, context, JacksonConverterFactory.create(JsonMapper.get()));
        assertEquals(10, api.getNotifications(0).execute().body().getItems().size());
        assertEquals(2, api.getNotifications(10).execute().body().getItems().size());
        assertEquals(1, api.getNotifications(0, "activity_mentioned").execute().body().getCount());
        assertEquals(12, api.getNotificationSummary().execute().body().getCount());
        NotificationService marks = ApiFactory.create(NotificationService.class, context);
        assertEquals(404, marks.markNotificationSeen(String.valueOf(bobs), new JsonObject()).execute().code());
        marks.markNotificationRead(String.valueOf(mention), new JsonObject()).execute();
        assertTrue(flag(mention, "seen") && flag(mention, "read"));
        assertEquals(11, api.getNotificationSummary().execute().body().getCount());
    }
}
