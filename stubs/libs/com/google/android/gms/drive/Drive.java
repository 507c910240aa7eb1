// Stand-in for Google Drive's API entry: the api and scope to connect with, and the file picker.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;

import java.lang.reflect.Proxy;

public final class Drive {

    /** No service stands behind the api: its client connects at once, the rest it answers empty. */
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Drive.API", new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
        @Override
        public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                      GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
            Handler handler = new Handler(looper);
            return (Api.Client) Proxy.newProxyInstance(Drive.class.getClassLoader(), new Class<?>[]{Api.Client.class}, (proxy, method, args) -> {
                if (method.getName().equals("connect")) {
                    handler.post(() -> ((BaseGmsClient.ConnectionProgressReportCallbacks) args[0]).onReportServiceBinding(ConnectionResult.RESULT_SUCCESS));
                } else if (method.getName().equals("getRemoteService")) {
                    handler.post(() -> callbacks.onConnected(null));
                }
                // Every other call answers false, 0 or null, so isConnected stays false even after
                // onConnected, unlike a real Play Services client.
                return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
            });
        }
    }, new Api.ClientKey<>());

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    /** The api, its picker builder and the picker in one. */
    public static final Drive DriveApi = new Drive();

    public Drive newOpenFileActivityBuilder() {
        return this;
    }

    /** Its result would carry a DriveId under "response_drive_id". */
    public IntentSender build(GoogleApiClient client) {
        // The intent names only an action, so it opens whatever activity handles it, unlike
        // Drive's own picker, which Play Services supplies.
        return PendingIntent.getActivity(client.getContext(), 0, new Intent("com.google.android.gms.drive.action.PICK_FILE"),
                PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
