package zalnovel.ui.activity;

import android.content.Intent;

import zalnovel.model.Terms;

/**
 * Terms check after the login: without terms to accept the main screen opens; otherwise the
 * terms screen answers onActivityResult with request code 2 (123 accepted, 321 refused).
 */
class TermsAcceptedCallback implements AcceptTermsActivity.TermsListener {

	final AwesomeLoginActivity activity;

	TermsAcceptedCallback(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNoTermsRequired() {
		activity.goToNextScreen(false);
	}

	@Override
	public void onTermsRequired(Terms terms) {
		Intent intent = new Intent(activity, AcceptTermsActivity.class);
		intent.putExtra("com.zalnovel.AcceptTermsActivity", terms);
		activity.startActivityForResult(intent, 2);
	}
}
