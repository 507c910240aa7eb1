package zalnovel.ui.activity;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Once the login form comes to rest, checkExistingAccount readies it.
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
