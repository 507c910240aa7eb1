package zalnovel.ui.activity;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Once the login form has come to rest, the form is ready: checkExistingAccount gives the login
 * button its listener (or closes the screen when an account exists).
 */
class LoginContainerAnimationListener extends SimpleSpringListener {

	final AwesomeLoginActivity activity;

	LoginContainerAnimationListener(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSpringAtRest(Spring spring) {
		spring.removeListener(this);
		activity.checkExistingAccount();
	}
}
