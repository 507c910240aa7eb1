/*
 * Runs every sign-in request through execute. execute performs a Retrofit call on a new
 * single-thread executor, then posts to the main thread either a success Runnable built by the
 * caller or a failure. connect and setNetwork read the network description and store it through
 * CurrentNetworkProvider. login and loginWithCas go through signIn, which builds an Intent of
 * account extras and sets a one-shot reset flag. Both values are static and handed out once:
 * takeAccount clears the Intent and needsReset clears the flag, and both are already set when
 * onSuccess runs.
 */
package app.posts;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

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
 * Signs in to the network of the current base URL; callbacks run on the main thread. A status
 * below 0 means no answer: -2 a timeout, -1 any other failure.
 */
public final class LoginService {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // The account of the latest login, until the login screen takes it
    private static Intent account;
    /**
     * Set by signIn on the worker and cleared by needsReset.
     */
    private static boolean fresh;

    public interface Callback {
        void onSuccess(@NonNull String username, @NonNull String colorPrimary);

        void onError(int status, @Nullable okhttp3.Response response, @Nullable String body);
    }

    public interface ConnectCallback {
        void onConnected(@NonNull CasInfo info);

        void onError(int status, @Nullable String body);
    }

    /**
     * The shared failure shape: a status plus the raw OkHttp reply and its error body, both null
     * when no reply came.
     */
    interface Failure {
        void onError(int status, okhttp3.Response response, String body);
    }

    interface Success<T> {
        // Reads the body on the worker; the result runs on the main thread
        Runnable read(T body) throws IOException;
    }

    // Keeps the network's public description as the current network and sets CasConfig
    public static void connect(Context context, ConnectCallback callback) {
        Context app = context.getApplicationContext();
        // The body is read once into json because a ResponseBody stream can be consumed only once.
        // The same text is then mapped twice, to CasInfo and to Network.
        execute(ApiFactory.create(LoginApi.class, app).getNetwork(), body -> {
            String json = body.string();
            CasInfo info = JsonMapper.get().readValue(json, CasInfo.class);
            CurrentNetworkProvider.setNetwork(app, JsonMapper.get().readValue(json, Network.class));
            // Any login type other than SSO sets CasConfig.instance to null, so a config left from
            // an earlier network does not stay active.
            CasConfig.instance = "SSO".equals(info.getLoginType()) ? new CasConfig() : null;
            return () -> callback.onConnected(info);
        }, (status, response, body) -> callback.onError(status, body));
    }

    // Posts {"email","password"}; the account to save is then taken with takeAccount()
    public static void login(Context context, String email, String password, Callback callback) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);
        // The typed email names the account, so signIn does not need the reply's email field.
        signIn(context, ApiFactory.create(AuthService.class, context).login(user), email, password, callback);
    }

    // Trades a CAS ticket for a token; the account is named by the answer's e-mail, no password
    public static void loginWithCas(Context context, String ticket, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("ticket", ticket);
        // email and password are null, so signIn takes the name from the reply and stores a null
        // password extra.
        signIn(context, ApiFactory.create(LoginApi.class, context).validateTicket(body), null, null, callback);
    }

    // Moves to the network with this id (its base URL) and keeps its settings as the current network
    public static void setNetwork(Context context, String networkId, Callback callback) {
        Context app = context.getApplicationContext();
        // The base URL is switched before the request below is built, and the description read
        // back is stored as the current network.
        CurrentNetworkProvider.setBaseUrl(networkId);
        execute(ApiFactory.create(LoginApi.class, app).getNetwork(), body -> {
            Network network = JsonMapper.get().readValue(body.string(), Network.class);
            CurrentNetworkProvider.setNetwork(app, network);
            // The name comes from the first stored account of this type. The callback reports it
            // with the new network's primary colour.
            String name = AccountManager.get(app).getAccountsByType("zalnovel.zema")[0].name;
            return () -> callback.onSuccess(name, primaryColor(network));
        }, callback::onError);
    }

    // True once after a login in this process: the session is new
    public static boolean needsReset() {
        // Read and clear: a second call returns false until the next login sets fresh again.
        boolean reset = fresh;
        fresh = false;
        return reset;
    }

    // The latest login's account extras, given once
    public static Intent takeAccount() {
        Intent intent = account;
        account = null;
        return intent;
    }

    private static void signIn(Context context, Call<JsonObject> call, String email, String password, Callback callback) {
        Context app = context.getApplicationContext();
        execute(call, body -> {
            // Example: login passes the typed email, so that email is used; loginWithCas passes
            // null, so the name is read from the reply's email field.
            String name = email != null ? email : body.get("email").getAsString();
            String token = body.get("token").getAsString();
            // The same token fills both the auth token extra and the renew token extra.
            account = new Intent()
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
                    .putExtra("USER_PASS", password)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "zalnovel.zema")
                    .putExtra(AccountManager.KEY_AUTHTOKEN, token)
                    .putExtra("PARAM_RENEW_TOKEN", token);
            // Set on the worker before the success Runnable is posted, so needsReset already
            // returns true inside onSuccess.
            fresh = true;
            // The colour comes from the network stored earlier by connect or setNetwork; it is ""
            // when none is known.
            String color = primaryColor(CurrentNetworkProvider.getCurrentNetwork(app));
            return () -> callback.onSuccess(name, color);
        }, callback::onError);
    }

    // Runs the call on a worker; a failed status or no answer goes to failure on the main thread
    static <T> void execute(Call<T> call, Success<T> success, Failure failure) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<T> response = call.execute();
                if (response.isSuccessful()) {
                    // success.read runs here on the worker, so parsing and body reads stay off the
                    // main thread. An IOException it throws goes to failure, just like a network
                    // error.
                    mainHandler.post(success.read(response.body()));
                } else {
                    // The error body is read on the worker before posting, so the main thread
                    // never blocks on it.
                    String body = response.errorBody().string();
                    mainHandler.post(() -> failure.onError(response.code(), response.raw(), body));
                }
            } catch (IOException e) {
                // A timeout is reported as -2; every other IOException is reported as -1. Both
                // arrive with a null reply and a null body.
                mainHandler.post(() -> failure.onError(e instanceof SocketTimeoutException ? -2 : -1, null, null));
            }
        });
    }

    private static String primaryColor(Network network) {
        Map<String, String> colors = network == null ? null : network.getColors();
        // Example: colors {"primario": v} gives v. A null network, a null map or a missing key
        // gives "".
        return colors == null || colors.get("primario") == null ? "" : colors.get("primario");
    }
}
