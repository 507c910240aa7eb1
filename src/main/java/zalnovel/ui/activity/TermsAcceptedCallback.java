package zalnovel.ui.activity;

import android.content.Intent;

import zalnovel.model.Terms;

/**
 * Terms check after the login; the terms screen answers request code 2.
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
		activity.startActivityForResult(intent, AwesomeLoginActivity.REQUEST_TERMS);
	}
}
