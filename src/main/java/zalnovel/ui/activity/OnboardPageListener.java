/*
 * Switches the onboarding skip button between its skip look and its confirm look as pages change.
 * The button's background must be a TransitionDrawable. Page 2 runs the transition forward with
 * the confirm text and colour, and any other page runs it back only while the confirm look is
 * showing.
 */
package zalnovel.ui.activity;

import android.graphics.drawable.TransitionDrawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import zalnovel.zema.R;

class OnboardPageListener implements ViewPager.OnPageChangeListener {
    final OnboardActivity onboardActivity;

    OnboardPageListener(OnboardActivity onboardActivity) {
        this.onboardActivity = onboardActivity;
        showingSkip = true;
    }

    /**
     * True while the skip look is showing. It starts true and guards the reverse, so the reverse
     * runs once after leaving page 2 and not on every page change.
     */
    private boolean showingSkip;

    @Override
    public void onPageSelected(int position) {
        TransitionDrawable backgroundTransition = (TransitionDrawable) onboardActivity.skipButton.getBackground();
        if (position == 2) {
            showingSkip = false;
            backgroundTransition.startTransition(1000);
            onboardActivity.skipButton.setTextColor(ResourcesCompat.getColor(onboardActivity.getResources(), R.color.onboard_background, null));
            onboardActivity.skipButton.setText(R.string.onboard_ok);
        } else {
            if (!showingSkip) {
                showingSkip = true;
                // The reverse runs in 500 ms, half the 1000 ms of the forward transition.
                backgroundTransition.reverseTransition(500);
                onboardActivity.skipButton.setTextColor(ResourcesCompat.getColor(onboardActivity.getResources(), R.color.onboard_text_color, null));
                onboardActivity.skipButton.setText(R.string.onboard_skip);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

}
