// Stand-in for the company server: the area routes' interface.
package backend;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Special behaviour of one area, consulted in order before the generic store (see Backend.ROUTES). */
public interface Route {

    /** The answer, or null when not handled here; path has no query, user is null on a public route. */
    MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user);
}
