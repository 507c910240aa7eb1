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
import testing.Harness;
import zalnovel.model.Terms;
import zalnovel.zema.R;

/** Jobs 2-5: terms, main screen, onboarding, birthday. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void termsAcceptedAndRefused() throws Exception {
        signIn();
        backend.put("terms", json("{id:1,text:'Be kind.'}"));
        Terms[] found = new Terms[1];
        String[] answer = new String[1];
        AcceptTermsActivity.TermsListener listener = new AcceptTermsActivity.TermsListener() {
            public void onNoTermsRequired() { answer[0] = "none"; }
            public void onTermsRequired(Terms terms) { answer[0] = (found[0] = terms).getText(); }
        };
        AcceptTermsActivity.start(app, listener);
        Harness.idleUntil(() -> answer[0] != null);
        assertEquals("Be kind.", answer[0]);
        Intent intent = new Intent().putExtra("com.zalnovel.AcceptTermsActivity", found[0]);
        AcceptTermsActivity refused = Robolectric.buildActivity(AcceptTermsActivity.class, intent).setup().get();
        refused.findViewById(R.id.refuse_button).performClick();
        assertEquals(321, shadowOf(refused).getResultCode());
        AcceptTermsActivity accepted = Robolectric.buildActivity(AcceptTermsActivity.class, intent).setup().get();
        accepted.findViewById(R.id.accept_button).performClick();
        Harness.idleUntil(accepted::isFinishing);
        assertEquals(123, shadowOf(accepted).getResultCode());
        answer[0] = null;
        AcceptTermsActivity.start(accepted, listener);
        Harness.idleUntil(() -> answer[0] != null);
        assertEquals("none", answer[0]);
    }

    @Test
    public void mainScreenShowsSixTabsAndComposer() throws Exception {
        signIn();
        PostsActivity posts = Robolectric.buildActivity(PostsActivity.class).setup().get();
        TabLayout tabs = posts.findViewById(R.id.posts_tabs);
        assertEquals(6, tabs.getTabCount());
        for (int i : new int[] {0, 2, 5}) {
            tabs.getTabAt(i).select();
            Harness.idleFor(100);
            assertNotNull(posts.getSupportFragmentManager().findFragmentByTag(new TabFragmentFactory().setIndex(i).getTag()));
        }
        shadowOf(posts).clickMenuItem(R.id.action_compose);
        assertEquals("zalnovel.COMPOSER_ACTION", shadowOf(posts).getNextStartedActivity().getAction());
    }

    @Test
    public void onboardingSkipTurnsIntoOk() {
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        ViewPager pager = onboard.findViewById(R.id.onboard_pager);
        Button skip = onboard.skipButton;
        pager.setCurrentItem(2);
        assertEquals(onboard.getString(R.string.onboard_ok), skip.getText().toString());
        pager.setCurrentItem(0);
        assertEquals(onboard.getString(R.string.onboard_skip), skip.getText().toString());
        skip.performClick();
        assertTrue(onboard.isFinishing());
    }

    @Test
    public void birthdayViewsAnimated() {
        BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class).create().get();
        ViewGroup views = birthday.findViewById(R.id.animatable_view);
        for (int i = 0; i < views.getChildCount(); i++) {
            View view = views.getChildAt(i);
            assertNotNull(view.getTag() + " animated", view.getAnimation());
            if ("1".equals(view.getTag())) {
                assertEquals(-1, view.getAnimation().getRepeatCount());
            }
        }
    }
}
