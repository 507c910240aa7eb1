package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.ResponseBody;

import app.api.ApiFactory;
import app.api.LoginApi;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.concurrent.Executors;

import retrofit2.Response;

import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.User;

/**
 * The signed-in user: the one kept from an earlier load, or a fresh one from the server.
 */
public final class UserService {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UserService() {
    }

    public interface Callback {
        void onUserLoaded(@NonNull User user);

        void onError(int status);
    }

    @Nullable
    public static User getUser(@NonNull Context context) {
        return CurrentNetworkProvider.getCurrentUser(context);
    }

    /**
     * With keep, the loaded user becomes the current user. The callback runs on the main thread.
     */
    public static void fetchUser(@NonNull Context context, boolean keep, @NonNull Callback callback) {
        Context app = context.getApplicationContext();
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<ResponseBody> response = ApiFactory.create(LoginApi.class, app).getMe().execute();
                if (!response.isSuccessful()) {
                    mainHandler.post(() -> callback.onError(response.code()));
                    return;
                }
                User user = JsonMapper.get().readValue(response.body().string(), User.class);
                if (keep) {
                    CurrentNetworkProvider.saveCurrentUser(app, user);
                }
                mainHandler.post(() -> callback.onUserLoaded(user));
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError(LoginService.failure(e)));
            }
        });
    }
}
