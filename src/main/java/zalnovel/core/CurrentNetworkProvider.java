package zalnovel.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.util.ErrorLogger;
import app.util.JsonMapper;
import zalnovel.model.Network;
import zalnovel.model.Theme;
import zalnovel.model.User;

/**
 * The network the app is signed in to: base URL (the network's id), network, user and theme,
 * kept in preferences across restarts. Network, user and theme are stored as JSON.
 */
public final class CurrentNetworkProvider {

    private static final String DEFAULT_URL = "https://company.workspace.example";
    // Values set without a context wait here until the next call that has one
    private static final Map<String, String> pending = new HashMap<>();

    private CurrentNetworkProvider() {
    }

    private static synchronized SharedPreferences prefs(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("current_network", Context.MODE_PRIVATE);
        if (!pending.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, String> entry : pending.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
            pending.clear();
        }
        return prefs;
    }

    private static synchronized void keep(String key, String value) {
        pending.put(key, value);
    }

    private static void put(Context context, String key, Object value) {
        try {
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

    public static void setBaseUrl(String url) {
        keep("baseUrl", url);
    }

    /**
     * The company's default network until another is chosen.
     */
    public static String getBaseUrl(Context context) {
        return prefs(context).getString("baseUrl", DEFAULT_URL);
    }

    /**
     * The network's id is its base URL; null until one is chosen.
     */
    public static String getNetworkId(Context context) {
        return prefs(context).getString("baseUrl", null);
    }

    /**
     * Switches to the network with this id. A null id forgets the base URL, network, user and
     * theme, so the next start asks for a network again.
     */
    public static void setNetwork(Context context, String networkId) {
        SharedPreferences.Editor editor = prefs(context).edit();
        (networkId == null ? editor.clear() : editor.putString("baseUrl", networkId)).apply();
    }

    public static void setNetwork(Context context, Network network) {
        setNetwork(context, network.getId());
        put(context, "network", network);
    }

    public static Network getCurrentNetwork(Context context) {
        return read(context, "network", Network.class);
    }

    public static void setTheme(Theme theme) {
        try {
            keep("theme", JsonMapper.get().writeValueAsString(theme));
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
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
