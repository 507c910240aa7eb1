/*
 * Rebound listener that moves the activity's profileActionsContainer vertically by the spring's
 * current value on every spring update.
 */
package zalnovel.ui.activity;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Slides the footer (actions, tabs and pages) up to the spring's value.
 */
class UserProfileFooterSpringListener extends SimpleSpringListener {
    final UserProfileFullActivity activity;

    UserProfileFooterSpringListener(UserProfileFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        // The value is used as a raw pixel offset, so the spring's start and end values alone
        // decide how far the footer moves.
        activity.profileActionsContainer.setTranslationY((float) spring.getCurrentValue());
    }
}
