/*
 * Click handler that closes the onboarding screen by finishing the activity it was given.
 */
package zalnovel.ui.activity;

import android.view.View;

class OnboardCloseListener implements View.OnClickListener {
    final OnboardActivity onboardActivity;

    OnboardCloseListener(OnboardActivity onboardActivity) {
        this.onboardActivity = onboardActivity;
    }

    @Override
    public void onClick(View v) {
        onboardActivity.finish();
    }
}
