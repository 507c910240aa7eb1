/*
 * Listener for the fingerprint dialog shown after a login. A successful scan stores the password
 * field's text under FingerprintDialog.PREF_PASSWORD in "prefs_noLoginRelated". Either outcome
 * then calls goToNextScreen(true) on the activity.
 */
package zalnovel.ui.activity;

import android.content.Context;

import app.ui.dialog.FingerprintDialog;

/**
 * The offer after a login: a read fingerprint keeps the typed password; the terms check follows.
 */
class FingerprintEnrollListener implements FingerprintDialog.Listener {

	final AwesomeLoginActivity activity;

	FingerprintEnrollListener(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAuthenticated() {
		activity.getSharedPreferences("prefs_noLoginRelated", Context.MODE_PRIVATE).edit()
				.putString(FingerprintDialog.PREF_PASSWORD, activity.passwordField.getEditText().getText().toString())
				.apply();
		activity.goToNextScreen(true);
	}

	@Override
	public void onCancelled() {
		activity.goToNextScreen(true);
	}
}
