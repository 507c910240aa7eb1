package backend;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Special behaviour of one area, consulted in order before the generic store (see Backend.ROUTES). */
public interface Route {

    /**
     * @param path the request path without query, e.g. "/posts/3/likes"
     * @param user the calling user, null on a public route
     * @return the answer, or null when this route does not handle the request
     */
    MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user);

    /** Whether this request is served without a token. */
    default boolean isPublic(String method, String path) {
        return false;
    }
}
