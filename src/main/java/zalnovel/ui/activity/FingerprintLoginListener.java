package zalnovel.ui.activity;

import android.content.SharedPreferences;

import app.ui.dialog.FingerprintDialog;

/**
 * Fingerprint login: fills the form with the last e-mail and the kept password and logs in. The
 * tag on the password field keeps the enrolment offer from showing again. Cancelling leaves the
 * form to the user.
 */
class FingerprintLoginListener implements FingerprintDialog.Listener {

	final AwesomeLoginActivity activity;

	FingerprintLoginListener(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAuthenticated() {
		SharedPreferences prefs = activity.getSharedPreferences("prefs_noLoginRelated", 0);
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
