package testing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.util.JsonMapper;
import backend.Backend;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.User;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.zema.R;

/** For the notification and profile tests: Ana signed in (as after a login) and Bob, on a fresh stand-in. */
public final class ProfileFixture {

    public static Context context;
    public static Backend backend;
    public static Account account;
    public static JsonObject ana;
    public static JsonObject bob;

    public static void signIn() throws IOException {
        context = RuntimeEnvironment.getApplication();
        backend = Harness.backend();
        backend.reset();
        ana = backend.addUser("ana@acme.example", "secret", json("{display_name:'Ana',username:'ana'}"));
        bob = backend.addUser("bob@acme.example", "secret", json("{display_name:'Bob',username:'bob',"
                + "profile:{department:'Sales'},default_fields:{email:'bob@acme.example'}}"));
        account = new Account("ana@acme.example", "zalnovel.zema");
        AccountManager.get(context).addAccountExplicitly(account, "secret", null);
        AccountManager.get(context).setAuthToken(account, "Full Access", backend.token(ana));
        CurrentNetworkProvider.saveCurrentUser(context, user(ana));
    }

    public static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    public static User user(JsonObject user) throws IOException {
        return JsonMapper.get().readValue(user.toString(), User.class);
    }

    public static int id(JsonObject item) {
        return item.get("id").getAsInt();
    }

    /** The main screen with its tab at this index selected. */
    public static PostsActivity mainTab(int index) {
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class).setup().get();
        ((TabLayout) posts.findViewById(R.id.posts_tabs)).getTabAt(index).select();
        Harness.idleFor(200);
        return posts;
    }
}
