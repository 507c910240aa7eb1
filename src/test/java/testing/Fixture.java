/*
 * Static helpers shared by the job tests. signIn must run first in each test, because it sets app,
 * backend, account, token and both users, which every other helper reads. The remaining helpers
 * open screens through Robolectric from intents the app started, switch connectivity, and run
 * SenderService until the pending-items table is empty.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.activeandroid.util.SQLiteUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.Collections;

import app.posts.Permissions;
import app.ui.fragment.feed.FeedFragment;
import app.util.JsonMapper;
import backend.Backend;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.Post;
import zalnovel.model.User;
import zalnovel.service.SenderService;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.zema.R;

/** Shared steps of the job tests: Ana signed in (as after a login) and Bob, on a fresh stand-in. */
public final class Fixture {

    public static Application app;
    public static Backend backend;
    public static Account account;
    public static String token;
    public static JsonObject ana;
    public static JsonObject bob;

    public static void signIn() throws IOException {
        app = RuntimeEnvironment.getApplication();
        backend = Harness.backend();
        // The reset removes data left by an earlier test, so ids and lists start fresh.
        backend.reset();
        // Permissions are emptied, so a grant left by an earlier test cannot change what the
        // screens show.
        Permissions.set(Collections.emptyList());
        ana = backend.addUser("ana@acme.example", "secret", json("{display_name:'Ana Lima',username:'ana'}"));
        // The second user carries profile and default fields, so screens that show them can be
        // checked; the signed-in user has none.
        bob = backend.addUser("bob@acme.example", "secret", json("{display_name:'Bob',username:'bob',"
                + "profile:{department:'Sales'},default_fields:{email:'bob@acme.example'}}"));
        account = new Account("ana@acme.example", "zalnovel.zema");
        AccountManager.get(app).addAccountExplicitly(account, "secret", null);
        // The backend's token for the signed-in user is kept in the static field and also given to
        // the account, so tests can build the expected Authorization header.
        token(token = backend.token(ana));
        CurrentNetworkProvider.saveCurrentUser(app, user(ana));
    }

    /** Gives Ana's account this token. */
    public static void token(String value) {
        AccountManager.get(app).setAuthToken(account, "Full Access", value);
    }

    public static JsonObject json(String text) {
        // Gson's parser reads leniently, which lets tests write single-quoted strings and unquoted
        // keys.
        return new JsonParser().parse(text).getAsJsonObject();
    }

    public static User user(JsonObject user) throws IOException {
        // Reads through the app's JsonMapper, so the User is built the way the app builds it.
        return JsonMapper.get().readValue(user.toString(), User.class);
    }

    public static int id(JsonObject item) {
        return item.get("id").getAsInt();
    }

    /** A post on the server. */
    public static JsonObject post(JsonObject author, String body) {
        // The author object is embedded as JSON text and body is pasted in as it is, so body must
        // not contain a single quote.
        return backend.add("activities", json("{body:'" + body + "',author:" + author + "}"));
    }

    /** The server's post, as reading its detail would have stored it. */
    public static Post stored(JsonObject activity) throws IOException {
        Post post = JsonMapper.get().readValue(activity.toString(), Post.class);
        // Saving writes the post to the local database, where screens opened later find it.
        post.save();
        return post;
    }

    /** The activity the app asked to start last, created and shown. */
    public static <A extends Activity> A started(Class<A> type) {
        // Takes the next started intent off the application's queue, so it must follow the call
        // that started that activity.
        return Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The main screen with its tab at this index selected. */
    public static PostsActivity mainTab(int index) {
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class).setup().get();
        ((TabLayout) posts.findViewById(R.id.posts_tabs)).getTabAt(index).select();
        // Lets queued work run for 200 ms, so the selected tab's content can attach.
        Harness.idleFor(200);
        return posts;
    }

    /** The detail of a post, opened from this activity. */
    public static PostDetailActivity detail(Activity from, Post post) {
        PostDetailActivity.start(from, true, post, false);
        return started(PostDetailActivity.class);
    }

    /** The main screen's feed tab. */
    public static ListFragment feed() {
        // Index 2 is the feed tab, and the fragment is looked up with FeedFragment's class name as
        // its tag.
        return (ListFragment) mainTab(2).getSupportFragmentManager().findFragmentByTag(FeedFragment.class.getName());
    }

    /** The first post of the main screen's feed tab, opened as a user taps it. */
    public static PostDetailActivity fromFeed() {
        shadowOf(feed().getListView()).performItemClick(0);
        return started(PostDetailActivity.class);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Takes the device and the server's connection away or gives them back, and tells the app. */
    public static void online(Activity activity, boolean online) throws IOException {
        // Changes the backend and the shadowed network first, then sends the connectivity
        // broadcast so receivers react, and idles 500 ms for them to finish.
        backend.online(online);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(online ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, online));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Harness.idleFor(500);
    }

    /** Runs SenderService for each start the app asked for, as the system would. */
    public static void runQueue() {
        // Waits until a service start is queued, then runs every queued start once with flags 0
        // and start id 1.
        Harness.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(SenderService.class, start).create().startCommand(0, 1);
        }
    }

    /** Runs the send queue until it is done: every entry sent and the local rows given their server ids. */
    public static void sendQueue() {
        runQueue();
        // Returns only when no rows remain in PendingItens.
        Harness.idleUntil(() -> SQLiteUtils.intQuery("SELECT COUNT(*) FROM PendingItens", null) == 0);
    }
}
