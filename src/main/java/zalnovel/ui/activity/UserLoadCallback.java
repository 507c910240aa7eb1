package zalnovel.ui.activity;

import androidx.annotation.NonNull;

import app.posts.UserService;
import app.util.ErrorLogger;

import zalnovel.model.User;

/**
 * The fetched user goes on to the theme; an error resets the network.
 */
class UserLoadCallback implements UserService.Callback {

	final AwesomeLoginActivity activity;
	final Exception exception;

	UserLoadCallback(AwesomeLoginActivity activity, Exception exception) {
		this.activity = activity;
		this.exception = exception;
	}

	@Override
	public void onUserLoaded(@NonNull User user) {
		activity.user = user;
		activity.loadTheme();
	}

	@Override
	public void onError(int status) {
		ErrorLogger.log(exception);
		activity.showErrorAndReset(activity.errorMessageForCode(status));
	}
}
