/*
 * Runs two independent blocking fetches in order. The first gets the current user, stores it
 * through CurrentNetworkProvider and takes the permissions list from it. The second gets the
 * settings, and every key whose value is "true" becomes an enabled feature.
 */
package app.posts;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.fasterxml.jackson.databind.JsonNode;

import app.api.ApiFactory;
import app.api.LoginApi;
import app.api.SettingsService;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.Setting;
import zalnovel.model.User;

/**
 * After the login: the current user, the user's permissions and the features turned on.
 */
public final class PrefetchService {

    // Blocks until done. A failed part is logged and leaves what was held before
    @WorkerThread
    public static void prefetch(Context context) {
        try {
            // The reply is read as a tree once, so the same JSON yields both the User object and
            // the permissions array.
            JsonNode me = JsonMapper.get().readTree(ApiFactory.create(LoginApi.class, context).getMe().execute().body().string());
            CurrentNetworkProvider.saveCurrentUser(context, JsonMapper.get().convertValue(me, User.class));
            List<String> granted = new ArrayList<>();
            // path gives a missing node when permissions is absent, so the loop runs zero times
            // and Permissions is set to empty.
            for (JsonNode permission : me.path("permissions")) {
                granted.add(permission.asText());
            }
            Permissions.set(granted);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        try {
            List<String> enabled = new ArrayList<>();
            for (Setting setting : ApiFactory.create(SettingsService.class, context, JacksonConverterFactory.create(JsonMapper.get()))
                    .getSettings().execute().body().getItems()) {
                // Only the exact string "true" turns a feature on; a value of null or "TRUE"
                // leaves it off.
                if ("true".equals(setting.getValue())) {
                    enabled.add(setting.getKey());
                }
            }
            // Set only after the whole list has been read, so a failure partway through keeps the
            // previous features.
            Features.set(enabled);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
