/*
 * Rebound listener that moves the activity's userBackground vertically by the spring's current
 * value on every spring update.
 */
package zalnovel.ui.activity;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Slides the header (background, photo and name) up to the spring's value.
 */
class UserProfileHeaderSpringListener extends SimpleSpringListener {
    final UserProfileFullActivity activity;

    UserProfileHeaderSpringListener(UserProfileFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSpringUpdate(Spring spring) {
        // The value is a raw pixel offset, so the spring's start and end values alone decide how
        // far the header moves.
        activity.userBackground.setTranslationY((float) spring.getCurrentValue());
    }
}
