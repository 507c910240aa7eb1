/*
 * Drives the main posts screen, and the terms, onboarding and birthday screens it starts, under
 * Robolectric after signing in through the static fixture helpers. Each test builds an activity
 * and lets queued work run through Harness, either until a condition holds or for a fixed time. It
 * then inspects the intents that were started, the views, or the result codes. Robolectric does
 * not pass results between activities that were built separately, so the terms test hands the
 * terms screen's result back to the main screen by hand.
 */
package zalnovel.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.Fixture.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.tabs.TabFragmentFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import testing.Harness;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.zema.R;

/** Terms, main screen, onboarding, birthday. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void termsRefusedAndAcceptedFromMainScreen() throws Exception {
        signIn();
        // The terms are given id 1, which is the value later expected in the user's
        // accepted_terms.
        backend.put("terms", json("{id:1,text:'Be kind.'}"));
        // Refuse runs before accept, so the loop ends with the terms accepted; in the other order,
        // the accepted_terms check and the final no-ask check would both fail.
        for (int button : new int[] {R.id.refuse_button, R.id.accept_button}) {
            PostsActivity posts = Robolectric.buildActivity(PostsActivity.class).setup().get();
            // Peeking leaves the started intent queued, so the next line can still take it; the
            // wait covers a terms request that completes only after queued work runs.
            Harness.idleUntil(() -> shadowOf(posts).peekNextStartedActivityForResult() != null);
            Intent asked = shadowOf(posts).getNextStartedActivityForResult().intent;
            // The terms screen is built from the exact intent the main screen sent, so that its
            // extras arrive unchanged.
            AcceptTermsActivity terms = Robolectric.buildActivity(AcceptTermsActivity.class, asked).setup().get();
            assertEquals("Be kind.", text(terms.findViewById(R.id.terms_text)));
            terms.findViewById(button).performClick();
            // The click may finish the screen only after further queued work, so the check waits
            // for isFinishing rather than testing it at once.
            Harness.idleUntil(terms::isFinishing);
            boolean refused = button == R.id.refuse_button;
            // Refusing must give result code 321 and accepting must give 123.
            assertEquals(refused ? 321 : 123, shadowOf(terms).getResultCode());
            // The main screen must finish after a refusal and stay open after an acceptance.
            shadowOf(posts).receiveResult(asked, shadowOf(terms).getResultCode(), null);
            assertEquals(refused, posts.isFinishing());
        }
        assertEquals(1, ana.get("accepted_terms").getAsInt());
        // accepted terms are not asked again
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class).setup().get();
        // The wait is for a fixed time, not a condition, because the check is that nothing gets
        // started; any request has 300 ms to appear.
        Harness.idleFor(300);
        assertNull(shadowOf(posts).peekNextStartedActivityForResult());
    }

    @Test
    public void mainScreenShowsSixTabsAndComposer() throws Exception {
        signIn();
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class).setup().get();
        TabLayout tabs = posts.findViewById(R.id.posts_tabs);
        assertEquals(6, tabs.getTabCount());
        // Indexes 0, 2 and 5 cover the first tab, a middle tab and the last of the six.
        for (int i : new int[] {0, 2, 5}) {
            tabs.getTabAt(i).select();
            // Fragment transactions commit on the main looper, so the looper must idle before the
            // fragment can be found.
            Harness.idleFor(100);
            // The tag comes from TabFragmentFactory, so the activity must add each tab's fragment
            // under that same tag.
            assertNotNull(posts.getSupportFragmentManager().findFragmentByTag(new TabFragmentFactory().setIndex(i).getTag()));
        }
        shadowOf(posts).clickMenuItem(R.id.action_compose);
        assertEquals("zalnovel.COMPOSER_ACTION", shadowOf(posts).getNextStartedActivity().getAction());
    }

    @Test
    public void onboardingAfterLoginSkipTurnsIntoOk() throws Exception {
        signIn();
        // The test relies on the needReset extra to make the main screen start onboarding.
        Robolectric.buildActivity(PostsActivity.class, new Intent().putExtra("needReset", true)).setup();
        OnboardActivity onboard = started(OnboardActivity.class);
        ViewPager pager = onboard.findViewById(R.id.onboard_pager);
        Button skip = onboard.skipButton;
        // The button reads OK on page 2 and returns to Skip on page 0, so its label must follow
        // the page in both directions.
        pager.setCurrentItem(2);
        assertEquals(onboard.getString(R.string.onboard_ok), skip.getText().toString());
        pager.setCurrentItem(0);
        assertEquals(onboard.getString(R.string.onboard_skip), skip.getText().toString());
        // A click on Skip, even from the first page, finishes onboarding.
        skip.performClick();
        assertTrue(onboard.isFinishing());
    }

    @Test
    public void birthdayViewsAnimated() throws Exception {
        signIn();
        // Locale.US keeps the digits ASCII whatever the default locale is, so the yyyy-MM-dd text
        // matches the stored birthday format.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The user is saved before the main screen is built, so the screen reads a birthday that
        // falls on today.
        CurrentNetworkProvider.saveCurrentUser(app, user(json("{id:1,display_name:'Ana',default_fields:{birthday:'" + today + "'}}")));
        // the main screen opens it on the user's birthday
        Robolectric.buildActivity(PostsActivity.class).setup();
        // The started intent is read from the application's shadow, and only create() runs, so the
        // animation checks must already hold after onCreate.
        BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        ViewGroup views = birthday.findViewById(R.id.animatable_view);
        for (int i = 0; i < views.getChildCount(); i++) {
            View view = views.getChildAt(i);
            // Every child of animatable_view must carry an animation; the failure message names
            // the child by its tag.
            assertNotNull(view.getTag() + " animated", view.getAnimation());
            if ("1".equals(view.getTag())) {
                // The child tagged "1" must repeat forever, since -1 is Animation.INFINITE.
                assertEquals(-1, view.getAnimation().getRepeatCount());
            }
        }
    }
}
