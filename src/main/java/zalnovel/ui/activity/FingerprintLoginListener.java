/*
 * Logs in from stored values after a fingerprint scan. It reads "pref_login" and the stored
 * password, each empty when absent, puts them in both fields and calls login. Cancelling does
 * nothing and leaves the form for typing.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.dialog.FingerprintDialog;

/**
 * Fingerprint login with the last e-mail and the kept password; the password field's tag skips
 * the enrolment offer.
 */
class FingerprintLoginListener implements FingerprintDialog.Listener {

	final AwesomeLoginActivity activity;

	FingerprintLoginListener(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAuthenticated() {
		SharedPreferences prefs = activity.getSharedPreferences("prefs_noLoginRelated", Context.MODE_PRIVATE);
		String email = prefs.getString("pref_login", "");
		String password = prefs.getString(FingerprintDialog.PREF_PASSWORD, "");
		activity.emailField.setText(email);
		activity.passwordField.getEditText().setText(password);
		activity.passwordField.setTag(true);
		activity.login(email, password);
	}

	@Override
	public void onCancelled() {
	}
}
