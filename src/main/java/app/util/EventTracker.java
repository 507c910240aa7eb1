/*
 * Logs analytics events: every track overload except the JSONObject one funnels into record, which
 * writes the event name followed by its properties serialized as JSON through the app's shared
 * mapper. The JSONObject overload writes the object's own string form directly.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import zalnovel.model.Network;
import zalnovel.model.User;

/**
 * Analytics has no service here: events go to the device log.
 */
public final class EventTracker {

    private static final String TAG = "EventTracker";

    public static void track(Context context, String event) {
        record(event, null);
    }

    public static void track(Context context, String event, Map<String, Object> properties) {
        record(event, properties);
    }

    public static void track(Context context, String event, JSONObject properties) {
        Log.i(TAG, event + " " + properties);
    }

    public static void track(Context context, String event, String key, Object value) {
        // Collections.singletonMap accepts a null value, so a null property still gets logged.
        record(event, Collections.singletonMap(key, value));
    }

    // Names the user and network later events belong to; both are null before the login
    public static void track(Context context, User user, Network network) {
        // User and Network are serialized through JsonMapper, so only their annotated properties
        // appear in the log.
        Map<String, Object> who = new HashMap<>(2);
        who.put("user", user);
        who.put("network", network);
        record("identify", who);
    }

    private static void record(String event, Object properties) {
        try {
            Log.i(TAG, properties == null ? event : event + " " + JsonMapper.get().writeValueAsString(properties));
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }
}
