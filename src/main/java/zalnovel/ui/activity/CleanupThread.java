/*
 * Background thread for AwesomeLoginActivity. It clears the store through AccountCleaner and saves
 * a null current user. It then resets the activity's cleanupThread field on the UI thread, so that
 * field is only ever reset there.
 */
package zalnovel.ui.activity;

import app.util.AccountCleaner;

import zalnovel.core.CurrentNetworkProvider;

/**
 * Clears the last session's store and user, then nulls activity.cleanupThread.
 */
class CleanupThread extends Thread {

	final AwesomeLoginActivity activity;

	CleanupThread(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AccountCleaner.clearStore();
		CurrentNetworkProvider.saveCurrentUser(activity, null);
		activity.runOnUiThread(() -> activity.cleanupThread = null);
	}
}
