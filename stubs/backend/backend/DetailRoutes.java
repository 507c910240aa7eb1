package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A post and what people do with it: views, edit history, likes, comments and their likes,
 * shares, pins, the pinboard, and search over what the store holds.
 */
final class DetailRoutes implements Route {

    static final int PINBOARD_LIMIT = 10;
    static final int PAGE = 10;

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        String method = request.getMethod();
        HttpUrl url = request.getRequestUrl();
        String[] p = path.substring(1).split("/");
        if (p[0].equals("search") && method.equals("GET")) return p.length == 1 ? search(backend, url) : suggestions(backend, lower(url.queryParameter("q")));
        if (p[0].equals("pinboard-items") && p.length == 1) return pinboard(backend, method, url);
        if (!p[0].equals("activities")) return null;
        if (p.length == 1) return method.equals("GET") && "true".equals(url.queryParameter("pinned")) ? pinned(backend, url) : null;
        String base = "activities/" + p[1];
        JsonElement found = backend.get(base);
        boolean mine = p.length == 2 || p[2].matches("history|likes|shares|comments|views");
        if (!mine || !(found instanceof JsonObject)) return mine && p.length > 2 ? Backend.json(404, "Not found") : null;
        JsonObject activity = (JsonObject) found;
        if (p.length == 2) return activity(backend, request, base, activity, user);
        switch (p[2] + "/" + p.length + "/" + method) {
            case "history/3/GET":
                List<JsonObject> edits = backend.list(base + "/history");
                Collections.reverse(edits);
                return Backend.json(200, page(edits, url, PAGE));
            case "likes/3/POST":
                if (likedBy(backend, base, user)) return Backend.json(409, "Already liked");
                JsonObject like = backend.add(base + "/likes", byUser(user));
                count(activity, "like_count", 1);
                JsonObject answer = like.deepCopy();
                answer.addProperty("like_id", like.get("id").getAsInt());
                return Backend.json(201, answer);
            case "shares/3/GET":
                List<JsonObject> shares = new ArrayList<>();
                for (JsonObject other : backend.list("activities")) if (refers(other.get("shared_activity"), Integer.parseInt(p[1]))) shares.add(other);
                return Backend.json(200, page(shares, url, Integer.MAX_VALUE));
            case "comments/3/POST":
                JsonObject comment = byUser(user);
                comment.add("text", Backend.body(request).get("text"));
                count(activity, "comment_count", 1);
                return Backend.json(201, backend.add(base + "/comments", comment));
            case "comments/3/GET":
                String q = lower(url.queryParameter("q"));
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject c : backend.list(base + "/comments")) if (text(c, "text").contains(q) || text(c.getAsJsonObject("user"), "display_name").contains(q)) all.add(c);
                return Backend.json(200, page(all, url, Integer.MAX_VALUE));
            case "comments/4/DELETE":
                if (backend.get(base + "/comments/" + p[3]) != null) count(activity, "comment_count", -1);
                return null;
            case "comments/5/POST":
                String liked = base + "/comments/" + p[3];
                if (backend.get(liked) == null || !p[4].equals("likes")) return null;
                if (likedBy(backend, liked, user)) return Backend.json(409, "Already liked");
                return Backend.json(201, backend.add(liked + "/likes", byUser(user)));
            default:
                return null;
        }
    }

    /**
     * A read records a view by the reader and says whether the reader likes the post; an edit of
     * the body keeps the earlier body in the history.
     */
    private static MockResponse activity(Backend backend, RecordedRequest request, String base, JsonObject activity, JsonObject user) {
        String method = request.getMethod();
        if (method.equals("GET")) {
            JsonObject view = new JsonObject();
            view.add("user", user);
            view.addProperty("view_date", now());
            view.addProperty("origin", "app");
            backend.add(base + "/views", view);
            JsonObject answer = activity.deepCopy();
            answer.addProperty("liked", likedBy(backend, base, user));
            return Backend.json(200, answer);
        }
        if (method.equals("PUT") || method.equals("PATCH")) {
            JsonElement body = Backend.body(request).get("body");
            if (body != null && activity.has("body") && !body.equals(activity.get("body"))) {
                JsonObject edit = new JsonObject();
                edit.add("body", activity.get("body"));
                edit.add("create_at", activity.has("update_at") ? activity.get("update_at") : activity.get("create_at"));
                backend.add(base + "/history", edit);
                activity.addProperty("update_at", now());
            }
        }
        return null;
    }

    /**
     * The pinned posts of one group (0: posts outside groups).
     */
    private static MockResponse pinned(Backend backend, HttpUrl url) {
        int group = url.queryParameter("group") == null ? 0 : Integer.parseInt(url.queryParameter("group"));
        List<JsonObject> pinned = new ArrayList<>();
        for (JsonObject a : backend.list("activities")) {
            int in = a.has("group_id") ? a.get("group_id").getAsInt() : 0;
            if (a.has("pinned") && a.get("pinned").getAsBoolean() && in == group) pinned.add(a);
        }
        return Backend.json(200, page(pinned, url, Integer.MAX_VALUE));
    }

    /**
     * Items hold an activity id; a read gives each item its whole activity. A full board refuses
     * more with 412.
     */
    private static MockResponse pinboard(Backend backend, String method, HttpUrl url) {
        List<JsonObject> items = backend.list("pinboard-items");
        if (method.equals("POST")) return items.size() >= PINBOARD_LIMIT ? Backend.json(412, "The pinboard is full") : null;
        if (!method.equals("GET")) return null;
        List<JsonObject> expanded = new ArrayList<>();
        for (JsonObject item : items) {
            JsonObject copy = item.deepCopy();
            copy.add("activity", backend.get("activities/" + item.get("activity").getAsInt()));
            expanded.add(copy);
        }
        return Backend.json(200, page(expanded, url, Integer.MAX_VALUE));
    }

    /**
     * Members, groups, activities, comments and files whose text holds the query. With an
     * activity type, the activities are of that type and paged (page from 0).
     */
    private static MockResponse search(Backend backend, HttpUrl url) {
        String q = lower(url.queryParameter("q"));
        String type = url.queryParameter("activity");
        JsonArray members = new JsonArray(), groups = new JsonArray(), activities = new JsonArray(), comments = new JsonArray(), files = new JsonArray();
        for (JsonObject u : backend.list("users")) {
            if (!text(u, "display_name").contains(q)) continue;
            JsonObject hit = hit(u.get("id").getAsInt(), u.get("display_name"));
            hit.add("display_name", u.get("display_name"));
            hit.add("photo", u.get("photo"));
            members.add(hit);
        }
        for (JsonObject g : backend.list("groups")) if (text(g, "title").contains(q)) groups.add(hit(g.get("id").getAsInt(), g.get("title")));
        int skip = type == null ? 0 : Integer.parseInt(url.queryParameter("page") == null ? "0" : url.queryParameter("page")) * PAGE;
        for (JsonObject a : backend.list("activities")) {
            int id = a.get("id").getAsInt();
            if (text(a, "body").contains(q) && (type == null || type.equals(text(a, "type"))) && skip-- <= 0 && activities.size() < PAGE) activities.add(hit(id, a.get("body")));
            for (JsonObject c : backend.list("activities/" + id + "/comments")) if (text(c, "text").contains(q)) comments.add(hit(c.get("id").getAsInt(), c.get("text")));
            for (String list : new String[] {"file_links", "attachments"}) {
                if (!a.has(list) || !a.get(list).isJsonArray()) continue;
                for (JsonElement f : a.getAsJsonArray(list)) {
                    // file links have a title, uploaded files a name
                    String name = f.getAsJsonObject().has("title") ? "title" : "name";
                    if (text(f.getAsJsonObject(), name).contains(q)) files.add(hit(id, f.getAsJsonObject().get(name)));
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("members", members);
        result.add("groups", groups);
        result.add("activities", activities);
        result.add("comments", comments);
        result.add("files", files);
        return Backend.json(200, result);
    }

    /**
     * Members whose name holds the query, at most ten.
     */
    private static MockResponse suggestions(Backend backend, String q) {
        JsonArray items = new JsonArray();
        for (JsonObject u : backend.list("users")) {
            String name = u.has("display_name") ? u.get("display_name").getAsString() : "";
            if (name.toLowerCase(Locale.ROOT).contains(q) && items.size() < PAGE) items.add(u);
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return Backend.json(200, answer);
    }

    private static JsonObject page(List<JsonObject> all, HttpUrl url, int size) {
        int offset = url.queryParameter("offset") == null ? 0 : Integer.parseInt(url.queryParameter("offset"));
        int limit = url.queryParameter("limit") == null ? size : Integer.parseInt(url.queryParameter("limit"));
        JsonArray items = new JsonArray();
        for (int i = offset; i < all.size() && i - offset < limit; i++) items.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("count", all.size());
        page.add("items", items);
        return page;
    }

    private static boolean likedBy(Backend backend, String path, JsonObject user) {
        for (JsonObject like : backend.list(path + "/likes")) if (like.getAsJsonObject("user").get("id").equals(user.get("id"))) return true;
        return false;
    }

    private static JsonObject byUser(JsonObject user) {
        JsonObject item = new JsonObject();
        item.add("user", user);
        item.addProperty("create_at", now());
        return item;
    }

    private static void count(JsonObject activity, String counter, int by) {
        activity.addProperty(counter, (activity.has(counter) ? activity.get(counter).getAsInt() : 0) + by);
    }

    /** A shared activity given as an object with this id, or as the id itself. */
    private static boolean refers(JsonElement shared, int id) {
        if (shared == null || shared.isJsonNull()) return false;
        JsonElement ref = shared.isJsonObject() ? shared.getAsJsonObject().get("id") : shared;
        return ref != null && ref.isJsonPrimitive() && ref.getAsInt() == id;
    }

    private static JsonObject hit(int id, JsonElement title) {
        JsonObject hit = new JsonObject();
        hit.addProperty("id", id);
        hit.add("title", title);
        return hit;
    }

    private static String text(JsonObject o, String field) {
        return o == null || !o.has(field) || !o.get(field).isJsonPrimitive() ? "" : o.get(field).getAsString().toLowerCase(Locale.ROOT);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }
}
