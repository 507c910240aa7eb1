/*
 * Keeps the signed-in network's state in private current_network preferences. The base URL string
 * doubles as the network id, and the Network, Theme and User objects are stored as JSON strings.
 * put and read wrap the JSON mapping, so a value that cannot be written or read is logged and
 * dropped, read giving null.
 */
package zalnovel.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.Cache;

import java.io.IOException;

import app.util.ErrorLogger;
import app.util.JsonMapper;
import zalnovel.model.Network;
import zalnovel.model.Theme;
import zalnovel.model.User;

/**
 * The network signed in to: base URL (the network's id), network, user and theme, in preferences.
 */
public final class CurrentNetworkProvider {

    private CurrentNetworkProvider() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("current_network", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, Object value) {
        try {
            // apply saves asynchronously, but reads through the same preferences see the new value
            // at once.
            prefs(context).edit().putString(key, JsonMapper.get().writeValueAsString(value)).apply();
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    private static <T> T read(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        try {
            return json == null ? null : JsonMapper.get().readValue(json, type);
        } catch (IOException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Takes its context from ActiveAndroid's Cache rather than a parameter, as setTheme also does.
     */
    public static void setBaseUrl(String url) {
        prefs(Cache.getContext()).edit().putString("baseUrl", url).apply();
    }

    // the company's default network until another is chosen
    public static String getBaseUrl(Context context) {
        return prefs(context).getString("baseUrl", "https://company.workspace.example");
    }

    // null until a network is chosen
    public static String getNetworkId(Context context) {
        // Reads the same key as getBaseUrl but without a default, so it tells whether a network
        // was ever chosen.
        return prefs(context).getString("baseUrl", null);
    }

    // a null id forgets them all
    public static void setNetwork(Context context, String networkId) {
        SharedPreferences.Editor editor = prefs(context).edit();
        (networkId == null ? editor.clear() : editor.putString("baseUrl", networkId)).apply();
    }

    public static void setNetwork(Context context, Network network) {
        // getCurrentNetwork later returns a fresh object read back from this JSON, not this
        // instance.
        setNetwork(context, network.getId());
        put(context, "network", network);
    }

    public static Network getCurrentNetwork(Context context) {
        return read(context, "network", Network.class);
    }

    public static void setTheme(Theme theme) {
        put(Cache.getContext(), "theme", theme);
    }

    public static Theme getTheme(Context context) {
        return read(context, "theme", Theme.class);
    }

    public static void saveCurrentUser(Context context, User user) {
        put(context, "user", user);
    }

    public static User getCurrentUser(Context context) {
        return read(context, "user", User.class);
    }
}
