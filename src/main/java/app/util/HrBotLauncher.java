/*
 * Builds the chat address from the current network's base URL followed by /hr-bot and hands it to
 * an ACTION_VIEW intent for whichever app handles it.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import zalnovel.core.CurrentNetworkProvider;

/**
 * The HR assistant: the network's chat page, opened in the browser.
 */
public final class HrBotLauncher {

    public static void open(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CurrentNetworkProvider.getBaseUrl(context) + "/hr-bot"));
        // the context may be no activity
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
