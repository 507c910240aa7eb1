// Stand-in for the company server: a post's details, pins and search.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** A post and what people do with it: views, edits, likes, comments, shares, pins; the pinboard; search. */
final class DetailRoutes implements Route {

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        String method = request.getMethod();
        HttpUrl url = request.getRequestUrl();
        String[] p = path.substring(1).split("/");
        if (path.equals("/search")) return search(backend, url);
        if (path.equals("/search/suggestions")) {
            // members whose name holds the query, ten at most
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject u : backend.list("users")) if (text(u, "display_name").contains(lower(url.queryParameter("q")))) members.add(u);
            return Backend.page(members, url, 10);
        }
        if (path.equals("/pinboard-items")) return pinboard(backend, method, url);
        if (!p[0].equals("activities")) return null;
        if (p.length == 1) return "true".equals(url.queryParameter("pinned")) ? pinned(backend, url) : null;
        String base = "activities/" + p[1];
        JsonElement found = backend.get(base);
        boolean mine = p.length == 2 || p[2].matches("history|likes|shares|comments");
        if (!mine || !(found instanceof JsonObject)) return mine && p.length > 2 ? Backend.json(404, "Not found") : null;
        JsonObject activity = (JsonObject) found;
        if (p.length == 2) return activity(backend, request, base, activity, user);
        switch (p[2] + "/" + p.length + "/" + method) {
            case "history/3/GET":
                List<JsonObject> edits = backend.list(base + "/history");
                Collections.reverse(edits);
                return Backend.page(edits, url, 10);
            case "likes/3/POST":
                if (likedBy(backend, base, user)) return Backend.json(409, "Already liked");
                JsonObject like = backend.add(base + "/likes", byUser(user));
                Backend.count(activity, "like_count", 1);
                like.add("like_id", like.get("id"));
                return Backend.json(201, like);
            case "shares/3/GET":
                List<JsonObject> shares = new ArrayList<>();
                for (JsonObject other : backend.list("activities")) {
                    if (other.get("shared_activity") instanceof JsonObject && other.getAsJsonObject("shared_activity").get("id").equals(activity.get("id"))) shares.add(other);
                }
                return Backend.page(shares, url, 0);
            case "comments/3/POST":
                JsonObject comment = byUser(user);
                comment.add("text", Backend.mentions(Backend.body(request).get("text")));
                Backend.count(activity, "comment_count", 1);
                return Backend.json(201, backend.add(base + "/comments", comment));
            case "comments/3/GET":
                String q = lower(url.queryParameter("q"));
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject c : backend.list(base + "/comments")) if (text(c, "text").contains(q) || text(c.getAsJsonObject("user"), "display_name").contains(q)) all.add(c);
                return Backend.page(all, url, 0);
            case "comments/4/PATCH":
                JsonObject edit = Backend.body(request);
                edit.add("text", Backend.mentions(edit.get("text")));
                found = backend.get(base + "/comments/" + p[3]);
                return found == null ? Backend.json(404, "Not found") : Backend.json(200, Backend.merge((JsonObject) found, edit));
            case "comments/4/DELETE":
                if (backend.get(base + "/comments/" + p[3]) != null) Backend.count(activity, "comment_count", -1);
                return null;
            case "comments/5/POST":
                String liked = base + "/comments/" + p[3];
                if (likedBy(backend, liked, user)) return Backend.json(409, "Already liked");
                return Backend.json(201, backend.add(liked + "/likes", byUser(user)));
            default:
                return null;
        }
    }

    /** A read records a view and says whether the reader likes the post; an edit keeps the earlier body in the history and links its mentions. */
    private static MockResponse activity(Backend backend, RecordedRequest request, String base, JsonObject activity, JsonObject user) {
        if (request.getMethod().equals("GET")) {
            JsonObject view = new JsonObject();
            view.add("user", user);
            view.addProperty("view_date", Backend.now());
            view.addProperty("origin", "app");
            backend.add(base + "/views", view);
            JsonObject answer = activity.deepCopy();
            answer.addProperty("liked", likedBy(backend, base, user));
            return Backend.json(200, answer);
        }
        JsonObject changes = Backend.body(request);
        if (changes.has("body")) changes.add("body", Backend.mentions(changes.get("body")));
        JsonElement body = changes.get("body");
        if (body != null && !body.equals(activity.get("body"))) {
            JsonObject edit = new JsonObject();
            edit.add("body", activity.get("body"));
            edit.add("create_at", activity.has("update_at") ? activity.get("update_at") : activity.get("create_at"));
            backend.add(base + "/history", edit);
            activity.addProperty("update_at", Backend.now());
        }
        return request.getMethod().equals("DELETE") ? null : Backend.json(200, Backend.merge(activity, changes));
    }

    /** The pinned posts of one group (0: posts outside groups). */
    private static MockResponse pinned(Backend backend, HttpUrl url) {
        int group = Backend.param(url, "group", 0);
        List<JsonObject> pinned = new ArrayList<>();
        for (JsonObject a : backend.list("activities")) {
            int in = a.has("group_id") ? a.get("group_id").getAsInt() : 0;
            if (a.has("pinned") && a.get("pinned").getAsBoolean() && in == group) pinned.add(a);
        }
        return Backend.page(pinned, url, 0);
    }

    /** Items hold an activity id; a read gives each item its whole activity. A full board (10) refuses more. */
    private static MockResponse pinboard(Backend backend, String method, HttpUrl url) {
        List<JsonObject> items = backend.list("pinboard-items");
        if (method.equals("POST")) return items.size() >= 10 ? Backend.json(412, "The pinboard is full") : null;
        List<JsonObject> expanded = new ArrayList<>();
        for (JsonObject item : items) {
            JsonObject copy = item.deepCopy();
            copy.add("activity", backend.get("activities/" + item.get("activity")));
            expanded.add(copy);
        }
        return Backend.page(expanded, url, 0);
    }

    /** Members, groups, activities, comments and files whose text holds the query; with an activity type, ten such activities a page. */
    private static MockResponse search(Backend backend, HttpUrl url) {
        String q = lower(url.queryParameter("q"));
        String type = url.queryParameter("activity");
        JsonArray members = new JsonArray(), groups = new JsonArray(), activities = new JsonArray(), comments = new JsonArray(), files = new JsonArray();
        for (JsonObject u : backend.list("users")) if (text(u, "display_name").contains(q)) members.add(u);
        for (JsonObject g : backend.list("groups")) if (text(g, "title").contains(q)) groups.add(g);
        int skip = type == null ? 0 : Backend.param(url, "page", 0) * 10;
        for (JsonObject a : backend.list("activities")) {
            JsonElement id = a.get("id");
            if (text(a, "body").contains(q) && (type == null || type.equals(text(a, "type"))) && skip-- <= 0 && activities.size() < 10) activities.add(hit(id, a.get("body")));
            for (JsonObject c : backend.list("activities/" + id + "/comments")) if (text(c, "text").contains(q)) comments.add(hit(c.get("id"), c.get("text")));
            for (String list : new String[] {"file_links", "attachments"}) {
                if (!(a.get(list) instanceof JsonArray)) continue;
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

    private static boolean likedBy(Backend backend, String path, JsonObject user) {
        for (JsonObject like : backend.list(path + "/likes")) if (like.getAsJsonObject("user").get("id").equals(user.get("id"))) return true;
        return false;
    }

    private static JsonObject byUser(JsonObject user) {
        JsonObject item = new JsonObject();
        item.add("user", user);
        item.addProperty("create_at", Backend.now());
        return item;
    }

    private static JsonObject hit(JsonElement id, JsonElement title) {
        JsonObject hit = new JsonObject();
        hit.add("id", id);
        hit.add("title", title);
        return hit;
    }

    private static String text(JsonObject o, String field) {
        return o == null || !o.has(field) || !o.get(field).isJsonPrimitive() ? "" : o.get(field).getAsString().toLowerCase(Locale.ROOT);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
