/*
 * Continues login after LoginService sets the network: success moves on to loading the user, and
 * any error resets the network and logs the exception given at construction.
 */
package zalnovel.ui.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Response;

import app.posts.LoginService;
import app.util.ErrorLogger;

import zalnovel.zema.R;

class SetNetworkCallback implements LoginService.Callback {

	final AwesomeLoginActivity activity;
	final Exception exception;

	SetNetworkCallback(AwesomeLoginActivity activity, Exception exception) {
		this.activity = activity;
		this.exception = exception;
	}

	@Override
	public void onSuccess(@NonNull String username, @NonNull String colorPrimary) {
		activity.loadUser();
	}

	@Override
	public void onError(int statusCode, @Nullable Response clientResponse, @Nullable String responseBody) {
		activity.showErrorAndReset(activity.getString(R.string.error_renewToken));
		// The stored exception was created in applyNetworkSettings, so its stack trace points to
		// where setNetwork was requested.
		ErrorLogger.log(exception);
	}

}
