package zalnovel.ui.activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Response;

import app.posts.LoginService;

/**
 * Result of the e-mail or CAS login; a 426 shows the server's "message".
 */
class LoginResultCallback implements LoginService.Callback {

	final AwesomeLoginActivity activity;

	LoginResultCallback(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(@NonNull String username, @NonNull String colorPrimary) {
		activity.loginButton.setEnabled(true);
		activity.saveAccount(LoginService.takeAccount());
	}

	@Override
	public void onError(int status, @Nullable Response response, @Nullable String body) {
		activity.dismissProgressDialog();
		activity.loginButton.setEnabled(true);
		if (status == 426) {
			activity.showServerError(body);
		} else {
			activity.showError(activity.extractErrorMessage(activity.errorMessageForCode(status), body));
		}
	}
}
