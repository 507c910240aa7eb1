package app.posts;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import app.CasConfig;
import app.api.ApiFactory;
import app.api.AuthService;
import app.api.LoginApi;
import app.api.model.CasInfo;
import app.util.JsonMapper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.Network;

/**
 * Signs in to the network of the current base URL. Requests run off the main thread; callbacks
 * run on it. A status below 0 means no answer came: -2 a timeout, -1 any other failure.
 */
public final class LoginService {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The account of the latest login, until the login screen takes it
    private static Intent account;
    private static boolean fresh;

    private LoginService() {
    }

    public interface Callback {
        void onSuccess(@NonNull String username, @NonNull String colorPrimary);

        void onError(int status, @Nullable okhttp3.Response response, @Nullable String body);
    }

    public interface ConnectCallback {
        void onConnected(@NonNull CasInfo info);

        void onError(int status, @Nullable String body);
    }

    /**
     * Reads the network's public description, keeps it as the current network and sets
     * CasConfig.instance when its users sign in through CAS.
     */
    public static void connect(@NonNull Context context, @NonNull ConnectCallback callback) {
        Context app = context.getApplicationContext();
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<ResponseBody> response = ApiFactory.create(LoginApi.class, app).getNetwork().execute();
                if (!response.isSuccessful()) {
                    String body = response.errorBody() == null ? null : response.errorBody().string();
                    mainHandler.post(() -> callback.onError(response.code(), body));
                    return;
                }
                String json = response.body().string();
                CasInfo info = JsonMapper.get().readValue(json, CasInfo.class);
                CurrentNetworkProvider.setNetwork(app, JsonMapper.get().readValue(json, Network.class));
                CasConfig.instance = "SSO".equals(info.getLoginType()) ? new CasConfig() : null;
                mainHandler.post(() -> callback.onConnected(info));
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError(failure(e), null));
            }
        });
    }

    /**
     * Posts {"email","password"} to AuthService. The account to save is then taken with
     * takeAccount().
     */
    public static void login(@NonNull Context context, @NonNull String email, @NonNull String password, @NonNull Callback callback) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);
        signIn(context, ApiFactory.create(AuthService.class, context).login(user), email, password, callback);
    }

    /**
     * Trades the sign-in service's ticket for a token; the account is named by the e-mail the
     * service answers with and has no password.
     */
    public static void loginWithCas(@NonNull Context context, @NonNull String ticket, @NonNull Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("ticket", ticket);
        signIn(context, ApiFactory.create(LoginApi.class, context).validateTicket(body), null, null, callback);
    }

    /**
     * Moves to the network with this id (its base URL), now that the token is valid there, and
     * keeps its settings (name, colours) as the current network.
     */
    public static void setNetwork(@NonNull Context context, @NonNull String networkId, @NonNull Callback callback) {
        Context app = context.getApplicationContext();
        CurrentNetworkProvider.setBaseUrl(networkId);
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<ResponseBody> response = ApiFactory.create(LoginApi.class, app).getNetwork().execute();
                if (!response.isSuccessful()) {
                    String body = response.errorBody() == null ? null : response.errorBody().string();
                    mainHandler.post(() -> callback.onError(response.code(), response.raw(), body));
                    return;
                }
                Network network = JsonMapper.get().readValue(response.body().string(), Network.class);
                CurrentNetworkProvider.setNetwork(app, network);
                String name = AccountManager.get(app).getAccountsByType("zalnovel.zema")[0].name;
                mainHandler.post(() -> callback.onSuccess(name, primaryColor(network)));
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError(failure(e), null, null));
            }
        });
    }

    /**
     * True once after a login in this process: the session is new.
     */
    public static boolean needsReset() {
        boolean reset = fresh;
        fresh = false;
        return reset;
    }

    /**
     * The extras of the latest login's account ("authAccount", "USER_PASS", type, token,
     * "PARAM_RENEW_TOKEN"), given once.
     */
    public static Intent takeAccount() {
        Intent intent = account;
        account = null;
        return intent;
    }

    private static void signIn(Context context, Call<JsonObject> call, String email, String password, Callback callback) {
        Context app = context.getApplicationContext();
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<JsonObject> response = call.execute();
                if (!response.isSuccessful()) {
                    String body = response.errorBody() == null ? null : response.errorBody().string();
                    mainHandler.post(() -> callback.onError(response.code(), response.raw(), body));
                    return;
                }
                String name = email != null ? email : response.body().get("email").getAsString();
                String token = response.body().get("token").getAsString();
                account = new Intent()
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
                        .putExtra("USER_PASS", password)
                        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "zalnovel.zema")
                        .putExtra(AccountManager.KEY_AUTHTOKEN, token)
                        .putExtra("PARAM_RENEW_TOKEN", token);
                fresh = true;
                String color = primaryColor(CurrentNetworkProvider.getCurrentNetwork(app));
                mainHandler.post(() -> callback.onSuccess(name, color));
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError(failure(e), null, null));
            }
        });
    }

    private static String primaryColor(Network network) {
        Map<String, String> colors = network == null ? null : network.getColors();
        return colors == null || colors.get("primario") == null ? "" : colors.get("primario");
    }

    static int failure(IOException e) {
        return e instanceof SocketTimeoutException ? -2 : -1;
    }
}
