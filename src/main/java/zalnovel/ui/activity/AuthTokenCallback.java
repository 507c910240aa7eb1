/*
 * AccountManager callback for a token request made on behalf of AwesomeLoginActivity. It reads
 * KEY_AUTHTOKEN from the result bundle. With a token, the activity's resolveStartup continues.
 * Without one, the activity's account is removed and LoginService connects again through
 * StartupLoginCallback.
 */
package zalnovel.ui.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.text.TextUtils;

import app.posts.LoginService;
import app.util.ErrorLogger;

/**
 * The saved account's token; an account without one is dropped and the login starts over.
 */
class AuthTokenCallback implements AccountManagerCallback<Bundle> {

	final AwesomeLoginActivity activity;

	AuthTokenCallback(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run(AccountManagerFuture<Bundle> future) {
		String token = null;
		try {
			// A failed or cancelled request is logged and leaves token null, so it takes the same
			// path as an empty token.
			token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		if (TextUtils.isEmpty(token)) {
			activity.accountManager.removeAccountExplicitly(activity.account);
			LoginService.connect(activity, new StartupLoginCallback(activity));
		} else {
			activity.resolveStartup();
		}
	}
}
