/*
 * Passes NetworkService's network list on to AwesomeLoginActivity, and turns each error status
 * into a network reset, an app restart or an exit.
 */
package zalnovel.ui.activity;

import android.widget.Toast;

import androidx.annotation.NonNull;

import app.posts.NetworkService;
import app.util.SessionManager;

import java.util.ArrayList;

import zalnovel.model.Network;
import zalnovel.zema.R;

class NetworkListCallback implements NetworkService.Listener {

	final AwesomeLoginActivity activity;

	NetworkListCallback(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onNetworksLoaded(@NonNull ArrayList<Network> networks) {
		activity.onNetworksLoaded(networks);
	}

	@Override
	public void onError(int status) {
		// -1 is tested before the general negative case, so only -1 clears the network. 404 and
		// other negatives show a toast and restart. For example, -2 restarts with the
		// poor-connection toast, while 500 closes the app.
		if (status == -1) {
			activity.showErrorAndReset(
					activity.getString(R.string.error_poorConnection));
		} else if (status == 404) {
			Toast.makeText(activity, R.string.warning_noNetworks, Toast.LENGTH_LONG).show();
			SessionManager.restartApp(activity, true);
		} else if (status < 0) {
			Toast.makeText(activity, R.string.error_poorConnection, Toast.LENGTH_LONG).show();
			SessionManager.restartApp(activity, true);
		} else {
			Toast.makeText(activity, R.string.error_default, Toast.LENGTH_LONG).show();
			SessionManager.closeApp(activity);
		}
	}
}
