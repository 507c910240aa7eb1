package zalnovel.ui.activity;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.model.CasInfo;
import app.posts.LoginService;

import zalnovel.zema.R;

/**
 * Connect at start without an account; failing, the form opens on the network step.
 */
class StartupLoginCallback implements LoginService.ConnectCallback {

	final AwesomeLoginActivity activity;

	StartupLoginCallback(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnected(@NonNull CasInfo info) {
		activity.casInfo = info;
		activity.handleCasInfo(info);
	}

	@Override
	public void onError(int status, @Nullable String body) {
		activity.loginButton.setText(R.string.next);
		activity.networkContainer.setVisibility(View.VISIBLE);
		activity.findYourUrl.setVisibility(View.VISIBLE);
		activity.authContainer.setVisibility(View.GONE);
		activity.handleCasInfo(null);
	}
}
