package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Each user's notifications (newest first, marked seen/read); users with whether the caller
 * follows them ("users/{id}/followers" holds the follower ids); follow and unfollow; a user's own
 * PATCH by username (photo_id makes an uploaded attachment the photo); a user's posts.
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
        JsonElement target = backend.get("users/" + p[1]);
        if (p.length == 2 && method.equals("GET")) {
            if (target == null) return Backend.json(404, "No such user");
            JsonObject shown = target.getAsJsonObject().deepCopy();
            shown.addProperty("following", followers(backend, p[1]).contains(user.get("id")));
            return Backend.json(200, shown);
        }
        if (p.length != 3) return null;
        if (p[2].equals("follow") && (method.equals("POST") || method.equals("DELETE"))) {
            if (target == null) return Backend.json(404, "No such user");
            if (target == user) return Backend.json(400, "You cannot follow yourself");
            JsonArray followers = followers(backend, p[1]);
            followers.remove(user.get("id"));
            if (method.equals("POST")) followers.add(user.get("id"));
            backend.put("users/" + p[1] + "/followers", followers);
            return new MockResponse().setResponseCode(204);
        }
        if (p[2].equals("activities") && method.equals("GET")) {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : backend.list("activities")) {
                if (post.get("author") instanceof JsonObject && p[1].equals(post.getAsJsonObject("author").get("id").getAsString())) posts.add(post);
            }
            Collections.reverse(posts);
            return Backend.json(200, page(posts, url));
        }
        return null;
    }

    private static JsonArray followers(Backend backend, String userId) {
        JsonElement followers = backend.get("users/" + userId + "/followers");
        return followers == null ? new JsonArray() : followers.getAsJsonArray();
    }

    /**
     * The caller's notifications of the type[] asked (all without one); with summarize, only the
     * count of those not seen.
     */
    private static MockResponse notifications(Backend backend, HttpUrl url, JsonObject user) {
        List<String> types = url.queryParameterValues("type[]");
        List<JsonObject> mine = new ArrayList<>();
        int notSeen = 0;
        for (JsonObject notification : backend.list("notifications")) {
            if (notification.get("user_id").equals(user.get("id"))
                    && (types.isEmpty() || types.contains(notification.get("type").getAsString()))) {
                mine.add(notification);
                if (!notification.has("seen") || !notification.get("seen").getAsBoolean()) notSeen++;
            }
        }
        Collections.reverse(mine);
        if ("true".equals(url.queryParameter("summarize"))) {
            JsonObject summary = new JsonObject();
            summary.addProperty("count", notSeen);
            return Backend.json(200, summary);
        }
        return Backend.json(200, page(mine, url));
    }

    /**
     * The bare query flag says what: ?notseen marks it seen, ?notread read (and so seen).
     */
    private static MockResponse mark(Backend backend, String id, HttpUrl url, JsonObject user) {
        JsonElement found = backend.get("notifications/" + id);
        if (found == null || !found.getAsJsonObject().get("user_id").equals(user.get("id"))) return Backend.json(404, "Not found");
        JsonObject notification = found.getAsJsonObject();
        if (url.queryParameterNames().contains("notseen")) notification.addProperty("seen", true);
        if (url.queryParameterNames().contains("notread")) {
            notification.addProperty("seen", true);
            notification.addProperty("read", true);
        }
        return Backend.json(200, notification);
    }

    /**
     * Only the user may change their own record; the id and self link stay.
     */
    private static MockResponse patch(Backend backend, String username, JsonObject body, JsonObject user) {
        JsonObject target = null;
        for (JsonObject candidate : backend.list("users")) {
            if (candidate.has("username") && candidate.get("username").getAsString().equals(username)) target = candidate;
        }
        if (target == null) return Backend.json(404, "No such user");
        if (target != user) return Backend.json(403, "Not your profile");
        if (body.has("photo_id")) {
            JsonElement attachment = backend.get("attachments/" + body.get("photo_id").getAsInt());
            if (attachment == null) return Backend.json(400, "No such attachment");
            target.add("photo", attachment.getAsJsonObject().get("url"));
        }
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("self")) target.add(field.getKey(), field.getValue());
        }
        return Backend.json(200, target);
    }

    private static JsonObject page(List<JsonObject> all, HttpUrl url) {
        int count = all.size();
        int offset = url.queryParameter("offset") == null ? 0 : Integer.parseInt(url.queryParameter("offset"));
        int limit = url.queryParameter("limit") == null ? count : Integer.parseInt(url.queryParameter("limit"));
        JsonArray items = new JsonArray();
        for (int i = offset; i < count && i < offset + limit; i++) items.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("count", count);
        page.add("items", items);
        return page;
    }
}
