package zalnovel.ui.activity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.model.CasInfo;
import app.posts.LoginService;

import zalnovel.zema.R;

/**
 * Connect to the network typed: on to e-mail and password, or to a CAS network's sign-in.
 */
class NetworkConnectCallback implements LoginService.ConnectCallback {

	final AwesomeLoginActivity activity;

	NetworkConnectCallback(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnected(@NonNull CasInfo info) {
		activity.dismissProgressDialog();
		activity.casInfo = info;
		activity.loginButton.setText(R.string.button_login);
		activity.networkContainer.setVisibility(View.GONE);
		activity.findYourUrl.setVisibility(View.GONE);
		activity.authContainer.setVisibility(View.VISIBLE);
		// for a non-CAS network handleCasInfo would replay the animation
		if ("SSO".equals(info.getLoginType())) {
			activity.handleCasInfo(info);
		}
	}

	@Override
	public void onError(int status, @Nullable String body) {
		activity.dismissProgressDialog();
		activity.showError(activity.extractErrorMessage(activity.errorMessageForCode(status), body));
	}
}
