/*
 * Builds a header map with the same Bearer token the API client adds; without a token the map is
 * empty.
 */
package app.attachment.viewer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiFactory;

/**
 * The headers the app's own API requests carry, for loads made outside its Retrofit client.
 */
public final class RequestHeaders {

    public static Map<String, String> create(Context context) {
        final Map<String, String> headers = new HashMap<>();
        final String token = ApiFactory.token(context);
        if (token != null)
            headers.put("Authorization", "Bearer " + token);
        return headers;
    }
}
