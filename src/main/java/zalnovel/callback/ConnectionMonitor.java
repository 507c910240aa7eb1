/*
 * Registers itself for CONNECTIVITY_ACTION broadcasts and on each one checks connectivity again
 * through KeyboardUtils, calling the listener only when the state differs from the last one seen.
 * The starting state is read at registration, so the listener is not told about the state the
 * device is already in. unregister must get the same context the receiver was registered on.
 */
package zalnovel.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import app.util.KeyboardUtils;

/**
 * Tells its listener when the device goes offline or back online.
 */
public class ConnectionMonitor extends BroadcastReceiver {

    public interface Listener {
        void onConnectionChanged(boolean connected);
    }

    private final Listener listener;
    private boolean connected;

    private ConnectionMonitor(Listener listener, boolean connected) {
        this.listener = listener;
        this.connected = connected;
    }

    public static ConnectionMonitor register(Listener listener, Context context) {
        final ConnectionMonitor monitor = new ConnectionMonitor(listener, KeyboardUtils.isNetworkAvailable(context));
        context.registerReceiver(monitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return monitor;
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean now = KeyboardUtils.isNetworkAvailable(context);
        if (now != connected)
            listener.onConnectionChanged(connected = now);
    }
}
