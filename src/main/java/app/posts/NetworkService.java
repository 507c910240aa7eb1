/*
 * Lists the networks the server offers and renews the current token. Both go through
 * LoginService.execute, so the requests run on a worker and the listeners hear on the main thread.
 */
package app.posts;

import android.accounts.AccountManager;
import android.content.Context;

import androidx.annotation.NonNull;

import app.api.ApiFactory;
import app.api.LoginApi;
import app.util.JsonMapper;

import java.util.ArrayList;

import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.Network;

/**
 * The networks the server offers, and token renewal. Statuses follow LoginService.
 */
public final class NetworkService {

    public interface Listener {
        void onNetworksLoaded(@NonNull ArrayList<Network> networks);

        void onError(int status);
    }

    public interface RenewCallback {
        void onRenewed(boolean renewed);
    }

    public static void loadNetworks(Context context, Listener listener) {
        LoginService.execute(ApiFactory.create(LoginApi.class, context, JacksonConverterFactory.create(JsonMapper.get())).getNetworks(),
                body -> () -> listener.onNetworksLoaded(new ArrayList<>(body.getItems())),
                (status, response, body) -> listener.onError(status));
    }

    // Trades the account's token for a new one and stores it as its "Full Access" token
    public static void renewToken(Context context, RenewCallback callback) {
        AccountManager manager = AccountManager.get(context);
        LoginService.execute(ApiFactory.create(LoginApi.class, context).renewToken(), body -> {
            // Runs on the worker inside read. The first account of the type gets the new token,
            // and the posted Runnable then reports true.
            manager.setAuthToken(manager.getAccountsByType("zalnovel.zema")[0], "Full Access", body.get("token").getAsString());
            return () -> callback.onRenewed(true);
        }, (status, response, body) -> callback.onRenewed(false));
    }
}
