package zalnovel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.posts.Features;
import app.posts.Permissions;
import backend.Backend;
import testing.Harness;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.zema.R;

/** Job 1: the login screen against the stand-in server, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /** A fresh server with one network, one setting and ana@acme.example / secret. */
    static JsonObject seed(String network) {
        Backend backend = Harness.backend();
        backend.reset();
        backend.add("networks", json("{url:'https://" + network + ".workspace.example',name:'Acme',colors:{primario:'#1565C0',secundario:'#FFD600'}}"));
        backend.add("settings", json("{key:'file.upload',value:'true'}"));
        return backend.addUser("ana@acme.example", "secret", json("{display_name:'Ana',permissions:['polls.view']}"));
    }

    /** The default network, with ana's account and token saved as after a login. */
    static Context signedIn() {
        JsonObject user = seed("company");
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("ana@acme.example", "zalnovel.zema");
        AccountManager.get(context).addAccountExplicitly(account, "secret", null);
        AccountManager.get(context).setAuthToken(account, "Full Access", Harness.backend().token(user));
        return context;
    }

    /** The launcher, once its form is ready (the login button listens). */
    static AwesomeLoginActivity open() {
        AwesomeLoginActivity a = Robolectric.buildActivity(AwesomeLoginActivity.class).setup().get();
        Harness.idleUntil(() -> shadowOf(a.loginButton).getOnClickListener() != null);
        return a;
    }

    static Intent next(Activity a) {
        Harness.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void logsInFromNetworkStepToMainScreen() {
        seed("acme");
        AwesomeLoginActivity a = open();
        // the default network is unknown to the server: the form asks for a network first
        assertEquals(View.VISIBLE, a.networkContainer.getVisibility());
        ((EditText) a.findViewById(R.id.network_field)).setText("acme");
        a.loginButton.performClick();
        Harness.idleUntil(() -> a.authContainer.getVisibility() == View.VISIBLE);
        a.emailField.setText("ana@acme.example");
        a.passwordField.getEditText().setText("secret");
        a.loginButton.performClick();
        Intent main = next(a);
        Harness.backend().requests().forEach(r -> System.out.println("login sent: " + r.getRequestLine()));
        assertEquals(PostsActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("needReset", false));
        Account account = AccountManager.get(a).getAccountsByType("zalnovel.zema")[0];
        assertEquals("ana@acme.example", account.name);
        assertEquals("Ana", CurrentNetworkProvider.getCurrentUser(a).getDisplayName());
        assertEquals("Acme", CurrentNetworkProvider.getCurrentNetwork(a).getName());
        assertTrue(Permissions.has("polls.view") && Features.isEnabled("file.upload"));
    }

    @Test
    public void errorsShowAndEmptyFieldSendsNothing() {
        seed("acme");
        // a remembered network opens straight on e-mail and password
        CurrentNetworkProvider.setBaseUrl("https://acme.workspace.example");
        AwesomeLoginActivity a = open();
        assertEquals(View.VISIBLE, a.authContainer.getVisibility());
        a.emailField.setText("ana@acme.example");
        a.loginButton.performClick();
        Harness.idleFor(100);
        assertTrue(Harness.backend().requests().stream().noneMatch(r -> r.getPath().equals("/authentication")));
        a.passwordField.getEditText().setText("wrong");
        a.loginButton.performClick();
        TextView error = a.findViewById(R.id.error_message);
        Harness.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        System.out.println("wrong password shows: " + error.getText());
        assertEquals("Invalid e-mail or password", error.getText().toString());
        assertEquals(a.getString(R.string.error_login_not_authorized), a.errorMessageForCode(403));
        assertEquals(a.getString(R.string.error_login), a.errorMessageForCode(404));
        assertEquals(a.getString(R.string.error_poorConnection), a.errorMessageForCode(-2));
        assertEquals("Locked", a.extractErrorMessage("x", "{\"error\":\"Locked\"}"));
        assertEquals("x", a.extractErrorMessage("x", "<html>"));
    }

    @Test
    public void existingAccountGoesStraightOn() {
        Context context = signedIn();
        AccountManager manager = AccountManager.get(context);
        Account account = manager.getAccountsByType("zalnovel.zema")[0];
        String token = manager.peekAuthToken(account, "Full Access");
        AwesomeLoginActivity a = Robolectric.buildActivity(AwesomeLoginActivity.class).setup().get();
        Intent main = next(a);
        assertEquals(PostsActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("needReset", true));
        // the default network's list led to a renewed token and that network's settings
        assertNotEquals(token, manager.peekAuthToken(account, "Full Access"));
        assertEquals("https://company.workspace.example", CurrentNetworkProvider.getNetworkId(context));
        assertTrue(Harness.backend().requests().stream().noneMatch(r -> r.getPath().equals("/authentication")));
    }
}
