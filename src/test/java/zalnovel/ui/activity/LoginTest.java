/*
 * Robolectric tests of the launcher's login flow: choosing a network, e-mail and password,
 * accepting terms, CAS single sign-on, error messages, and an account already saved by signIn.
 * seed clears the shared backend and fills it with a network, a setting and one user. open waits
 * until the login button has its listener, so that clicks are not lost. next waits for the
 * activity to start another one and takes that intent off the queue. Each chained screen is built
 * from that intent, and its result is fed back with receiveResult, because Robolectric does not
 * perform these hand-offs itself.
 */
package zalnovel.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.Fixture.*;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.posts.Features;
import app.posts.Permissions;
import testing.Harness;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.core.ZalnovelApplication;
import zalnovel.zema.R;

/** The login screen against the stand-in server, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** A fresh server with network "acme", one setting and ana@acme.example / secret, no account saved. */
    private static void seed() {
        // reset wipes data left by earlier tests before anything is seeded.
        backend = Harness.backend();
        backend.reset();
        network("acme");
        // The file.upload setting is the one the first test checks through Features.isEnabled.
        backend.add("settings", json("{key:'file.upload',value:'true'}"));
        // The polls.view permission lets the first test check that permissions are loaded at
        // login.
        backend.addUser("ana@acme.example", "secret", json("{display_name:'Ana',permissions:['polls.view']}"));
    }

    private static void network(String name) {
        backend.add("networks", json("{url:'https://" + name + ".workspace.example',name:'Acme',colors:{primario:'#1565C0',secundario:'#FFD600'}}"));
    }

    /** The launcher, once its form is ready (the login button listens). */
    private static AwesomeLoginActivity open() {
        AwesomeLoginActivity a = Robolectric.buildActivity(AwesomeLoginActivity.class).setup().get();
        // setup can return before the form has finished its asynchronous preparation, so the
        // listener's presence is used as the ready signal.
        Harness.idleUntil(() -> shadowOf(a.loginButton).getOnClickListener() != null);
        return a;
    }

    private static Intent next(Activity a) {
        // peek waits without consuming the intent; get then removes it, so the next call sees the
        // following start.
        Harness.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void logsInFromNetworkStepToMainScreen() {
        seed();
        // Stored terms make the login ask for acceptance before the main screen opens.
        backend.put("terms", json("{id:1,text:'Be kind.'}"));
        AwesomeLoginActivity a = open();
        // the app's Application, from its manifest, started before the launcher
        assertTrue(a.getApplication() instanceof ZalnovelApplication);
        // the default network is unknown to the server: the form asks for a network first
        assertEquals(View.VISIBLE, a.networkContainer.getVisibility());
        // The find-your-URL sheet must close on cancel without changing the form.
        a.findYourUrl.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.cancel).performClick();
        assertFalse(sheet.isShowing());
        ((EditText) a.findViewById(R.id.network_field)).setText("acme");
        a.loginButton.performClick();
        // The e-mail and password fields appear only after the network has been resolved.
        Harness.idleUntil(() -> a.authContainer.getVisibility() == View.VISIBLE);
        a.emailField.setText("ana@acme.example");
        a.passwordField.getEditText().setText("secret");
        a.loginButton.performClick();
        // the network's terms, accepted, then the main screen
        Intent asked = next(a);
        // The terms screen is built from the exact intent the launcher started, so that its result
        // matches the launcher's request.
        AcceptTermsActivity terms = Robolectric.buildActivity(AcceptTermsActivity.class, asked).setup().get();
        terms.findViewById(R.id.accept_button).performClick();
        Harness.idleUntil(terms::isFinishing);
        // Only the result code is needed, so no data intent is passed.
        shadowOf(a).receiveResult(asked, shadowOf(terms).getResultCode(), null);
        Intent main = next(a);
        assertEquals(PostsActivity.class.getName(), main.getComponent().getClassName());
        // A fresh login asks the main screen to reset, while the saved-account path below does
        // not.
        assertTrue(main.getBooleanExtra("needReset", false));
        // The signed-in user is saved as an account of type zalnovel.zema.
        assertEquals("ana@acme.example", AccountManager.get(a).getAccountsByType("zalnovel.zema")[0].name);
        assertEquals("Ana", CurrentNetworkProvider.getCurrentUser(a).getDisplayName());
        assertEquals("Acme", CurrentNetworkProvider.getCurrentNetwork(a).getName());
        // The user's permissions and the network's settings are both loaded at login.
        assertTrue(Permissions.has("polls.view") && Features.isEnabled("file.upload"));
    }

    @Test
    public void loginErrorsShowAndEmptyFieldSendsNothing() {
        seed();
        // a remembered network opens straight on e-mail and password
        CurrentNetworkProvider.setBaseUrl("https://acme.workspace.example");
        AwesomeLoginActivity a = open();
        assertEquals(View.VISIBLE, a.authContainer.getVisibility());
        a.emailField.setText("ana@acme.example");
        // With the password still empty, the click must send nothing; the server's request log
        // shows that no /authentication call was made.
        a.loginButton.performClick();
        Harness.idleFor(100);
        assertTrue(backend.requests().stream().noneMatch(r -> r.getPath().equals("/authentication")));
        a.passwordField.getEditText().setText("wrong");
        a.loginButton.performClick();
        TextView error = a.findViewById(R.id.error_message);
        Harness.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Invalid e-mail or password", error.getText().toString());
        // showServerError displays the message field of a JSON body in place of the earlier error.
        a.showServerError("{\"message\":\"Update the app\"}");
        assertEquals("Update the app", error.getText().toString());
        assertEquals(a.getString(R.string.error_login_not_authorized), a.errorMessageForCode(403));
        assertEquals(a.getString(R.string.error_login), a.errorMessageForCode(404));
        assertEquals(a.getString(R.string.error_poorConnection), a.errorMessageForCode(-2));
        // extractErrorMessage reads an error field from a JSON body and falls back to its first
        // argument when the body is not JSON, such as "<html>".
        assertEquals("Locked", a.extractErrorMessage("x", "{\"error\":\"Locked\"}"));
        assertEquals("x", a.extractErrorMessage("x", "<html>"));
        a.findViewById(R.id.forgot_password).performClick();
        // The forgot-password screen is built from the intent the launcher started.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next(a)).setup().get();
        ((EditText) forgot.findViewById(R.id.form_email)).setText("ana@acme.example");
        forgot.findViewById(R.id.form_submit).performClick();
        Harness.idleUntil(forgot::isFinishing);
        // Submitting the form stores a password-reset request for that e-mail.
        assertEquals("ana@acme.example", backend.list("password-resets").get(0).get("email").getAsString());
        // With no active network, the warning appears at once on click, without any idling.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.loginButton.performClick();
        assertEquals(a.getString(R.string.warning_networkRequired), error.getText().toString());
    }

    @Test
    public void casTicketSignsIn() {
        seed();
        // This network's SSO login type sends the user to CasLoginActivity instead of the password
        // fields.
        backend.add("networks", json("{url:'https://beta.workspace.example',login_type:'SSO',colors:{primario:'#000000'}}"));
        AwesomeLoginActivity a = open();
        ((EditText) a.findViewById(R.id.network_field)).setText("beta");
        a.loginButton.performClick();
        Intent sso = next(a);
        CasLoginActivity cas = Robolectric.buildActivity(CasLoginActivity.class, sso).setup().get();
        ((EditText) cas.findViewById(R.id.form_email)).setText("ana@acme.example");
        ((EditText) cas.findViewById(R.id.form_password)).setText("secret");
        cas.findViewById(R.id.form_submit).performClick();
        Harness.idleUntil(cas::isFinishing);
        // The CAS screen's result intent is passed back so that the launcher can finish signing
        // in.
        shadowOf(a).receiveResult(sso, shadowOf(cas).getResultCode(), shadowOf(cas).getResultIntent());
        assertEquals(PostsActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("ana@acme.example", AccountManager.get(a).getAccountsByType("zalnovel.zema")[0].name);
    }

    @Test
    public void loginWithSavedAccountGoesStraightOn() throws Exception {
        signIn();
        network("company");
        // open is not used because a saved account starts the main screen without the form.
        AwesomeLoginActivity a = Robolectric.buildActivity(AwesomeLoginActivity.class).setup().get();
        Intent main = next(a);
        assertEquals(PostsActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra("needReset", true));
        // the default network's list led to a renewed token and that network's settings
        assertNotEquals(token, AccountManager.get(app).peekAuthToken(account, "Full Access"));
        assertEquals("https://company.workspace.example", CurrentNetworkProvider.getNetworkId(app));
        // The token was renewed without any password login.
        assertTrue(backend.requests().stream().noneMatch(r -> r.getPath().equals("/authentication")));
        // a network with no theme: after its retries the login says so and resets the network
        backend.list("networks").get(0).remove("colors");
        AwesomeLoginActivity again = Robolectric.buildActivity(AwesomeLoginActivity.class).setup().get();
        // The launcher finishes on its own once its retries are spent.
        Harness.idleUntil(again::isFinishing);
        assertEquals(again.getString(R.string.error_networkSelection), ShadowToast.getTextOfLatestToast());
        // The saved network id is cleared, so the next start asks for a network again.
        assertNull(CurrentNetworkProvider.getNetworkId(app));
    }
}
