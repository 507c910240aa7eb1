// Stand-in for the company server: notifications, users and follows.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Notifications; users with whether the caller follows them ("users/{id}/followers" holds the
 * follower ids); follow; a user's own PATCH by username (photo_id: an upload becomes the photo);
 * a user's posts.
 */
final class ProfileRoutes implements Route {

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        String method = request.getMethod();
        String[] p = path.substring(1).split("/");
        HttpUrl url = request.getRequestUrl();
        if (p[0].equals("notifications")) {
            if (p.length == 1 && method.equals("GET")) return notifications(backend, url, user);
            if (p.length == 2 && method.equals("PATCH")) return mark(backend, p[1], url, user);
            return null;
        }
        if (!p[0].equals("users") || p.length < 2 || p[1].equals("me")) return null;
        if (!p[1].matches("\\d+")) return p.length == 2 && method.equals("PATCH") ? patch(backend, p[1], Backend.body(request), user) : null;
        if (p.length == 2 && method.equals("GET") && backend.get(path) != null) {
            JsonObject shown = backend.get(path).getAsJsonObject().deepCopy();
            shown.addProperty("following", backend.array("users/" + p[1] + "/followers").contains(user.get("id")));
            return Backend.json(200, shown);
        }
        if (p.length != 3) return null;
        if (p[2].equals("follow")) {
            JsonArray followers = backend.array("users/" + p[1] + "/followers");
            followers.remove(user.get("id"));
            if (method.equals("POST")) followers.add(user.get("id"));
            return new MockResponse().setResponseCode(204);
        }
        if (p[2].equals("activities") && method.equals("GET")) {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : backend.list("activities")) {
                if (post.get("author") instanceof JsonObject && p[1].equals(post.getAsJsonObject("author").get("id").getAsString())) posts.add(0, post);
            }
            return Backend.page(posts, url, 0);
        }
        return null;
    }

    /** The caller's notifications of the type[] asked (all without one), newest first; with summarize, those not seen. */
    private static MockResponse notifications(Backend backend, HttpUrl url, JsonObject user) {
        List<String> types = url.queryParameterValues("type[]");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject notification : backend.list("notifications")) {
            if (notification.get("user_id").equals(user.get("id")) && (types.isEmpty() || types.contains(notification.get("type").getAsString()))
                    && (url.queryParameter("summarize") == null || !(notification.has("seen") && notification.get("seen").getAsBoolean()))) mine.add(0, notification);
        }
        return Backend.page(mine, url, 0);
    }

    /** Marks it seen, and with ?notread read. */
    private static MockResponse mark(Backend backend, String id, HttpUrl url, JsonObject user) {
        JsonObject notification = (JsonObject) backend.get("notifications/" + id);
        if (notification == null || !notification.get("user_id").equals(user.get("id"))) return Backend.json(404, "Not found");
        notification.addProperty("seen", true);
        if (url.queryParameterNames().contains("notread")) notification.addProperty("read", true);
        return Backend.json(200, notification);
    }

    /** Only the user may change their own record. */
    private static MockResponse patch(Backend backend, String username, JsonObject body, JsonObject user) {
        if (!user.has("username") || !user.get("username").getAsString().equals(username)) return Backend.json(403, "Not your profile");
        if (body.has("photo_id")) {
            JsonElement attachment = backend.get("attachments/" + body.get("photo_id").getAsInt());
            if (attachment == null) return Backend.json(400, "No such attachment");
            user.add("photo", attachment.getAsJsonObject().get("url"));
        }
        return Backend.json(200, Backend.merge(user, body));
    }
}
