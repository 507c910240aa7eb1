package app.posts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.LoginApi;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.ItemList;
import zalnovel.model.Network;

/**
 * The networks the server offers, and the account's token renewal. Callbacks run on the main
 * thread; error statuses follow LoginService (-2 timeout, -1 no answer).
 */
public final class NetworkService {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetworkService() {
    }

    public interface Listener {
        void onNetworksLoaded(@NonNull ArrayList<Network> networks);

        void onError(int status);
    }

    public interface RenewCallback {
        void onRenewed(boolean renewed);
    }

    public static void loadNetworks(@NonNull Context context, @NonNull Listener listener) {
        Context app = context.getApplicationContext();
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<ItemList<Network>> response = ApiFactory.create(LoginApi.class, app, JacksonConverterFactory.create(JsonMapper.get())).getNetworks().execute();
                if (!response.isSuccessful()) {
                    mainHandler.post(() -> listener.onError(response.code()));
                } else {
                    ArrayList<Network> networks = new ArrayList<>(response.body().getItems());
                    mainHandler.post(() -> listener.onNetworksLoaded(networks));
                }
            } catch (IOException e) {
                mainHandler.post(() -> listener.onError(LoginService.failure(e)));
            }
        });
    }

    /**
     * Trades the account's token for a new one and stores it as its "Full Access" token.
     */
    public static void renewToken(@NonNull Context context, @NonNull RenewCallback callback) {
        Context app = context.getApplicationContext();
        Executors.newSingleThreadExecutor().execute(() -> {
            boolean renewed = false;
            try {
                Response<JsonObject> response = ApiFactory.create(LoginApi.class, app).renewToken().execute();
                if (response.isSuccessful()) {
                    AccountManager manager = AccountManager.get(app);
                    Account account = manager.getAccountsByType("zalnovel.zema")[0];
                    manager.setAuthToken(account, "Full Access", response.body().get("token").getAsString());
                    renewed = true;
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
            boolean result = renewed;
            mainHandler.post(() -> callback.onRenewed(result));
        });
    }
}
