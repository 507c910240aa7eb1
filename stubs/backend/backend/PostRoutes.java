// Stand-in for the company server: posts, uploads and drafts.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Writing posts: a new post with its author, group, shared post and files; file uploads and their bytes; each user's drafts. */
final class PostRoutes implements Route {

    // each upload's bytes, with the type they were sent with, by its stored record
    private final Map<JsonElement, MockResponse> files = new IdentityHashMap<>();

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        // served without a token, as a file host does
        if (path.matches("/attachments/\\d+/file")) return files.getOrDefault(backend.get(path.substring(0, path.length() - 5)), Backend.json(404, "Not found"));
        switch (request.getMethod() + " " + path) {
            case "POST /activities":
                return post(backend, Backend.body(request), user);
            case "POST /attachments":
                return upload(backend, request, user);
            case "POST /drafts":
                JsonObject draft = Backend.body(request);
                draft.add("user_id", user.get("id"));
                return Backend.json(201, backend.add("drafts", draft));
            case "GET /drafts":
                return drafts(backend, request.getRequestUrl(), user);
            default:
                return null;
        }
    }

    /** The caller is the author; a share points at (and counts on) the original, even when given a share. */
    private static MockResponse post(Backend backend, JsonObject body, JsonObject user) {
        JsonObject activity = new JsonObject();
        activity.add("body", Backend.mentions(body.get("body")));
        activity.addProperty("type", body.get("type").isJsonNull() ? "status" : body.get("type").getAsString());
        activity.add("author", user);
        activity.addProperty("create_at", Backend.now());
        if (body.get("group_id").getAsInt() > 0) {
            activity.add("group_id", body.get("group_id"));
            activity.add("group", backend.get("groups/" + body.get("group_id")));
        }
        if (body.get("shared_activity") instanceof JsonObject) {
            JsonObject target = backend.get("activities/" + body.getAsJsonObject("shared_activity").get("id")).getAsJsonObject();
            if (target.get("shared_activity") instanceof JsonObject) {
                target = backend.get("activities/" + target.getAsJsonObject("shared_activity").get("id")).getAsJsonObject();
            }
            Backend.count(target, "share_count", 1);
            activity.add("shared_activity", target.deepCopy());
        }
        JsonArray attachments = new JsonArray();
        for (JsonElement given : body.getAsJsonArray("attachments")) attachments.add(backend.get("attachments/" + given.getAsJsonObject().get("id")));
        activity.add("attachments", attachments);
        activity.add("file_links", body.get("file_links"));
        activity.add("link", body.get("link"));
        return Backend.json(201, backend.add("activities", activity));
    }

    /** A multipart upload with a "file" part, kept as a file record {id, url, name, mime_type, size}. */
    private MockResponse upload(Backend backend, RecordedRequest request, JsonObject user) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(request.getHeader("Content-Type"));
        boundary.find();
        String raw = request.getBody().clone().readString(StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("name=\"file\"")) continue;
            String head = part.substring(0, split);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            // the part ends with the line break before the next boundary
            byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            JsonObject record = new JsonObject();
            record.addProperty("name", name.find() ? name.group(1) : "file");
            record.addProperty("mime_type", type.find() ? type.group(1) : "application/octet-stream");
            record.addProperty("size", data.length);
            record.add("user_id", user.get("id"));
            JsonObject stored = backend.add("attachments", record);
            stored.addProperty("url", stored.get("self").getAsString() + "/file");
            files.put(stored, new MockResponse()
                    .setHeader("Content-Type", record.get("mime_type").getAsString()).setBody(new Buffer().write(data)));
            return Backend.json(201, stored);
        }
        return Backend.json(400, "No file part");
    }

    /** The caller's drafts; "activity" keeps those of one post (0: of new posts). */
    private static MockResponse drafts(Backend backend, HttpUrl url, JsonObject user) {
        String activity = url.queryParameter("activity");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject draft : backend.list("drafts")) {
            boolean ofPost = activity == null || (draft.has("activity_id") ? draft.get("activity_id").getAsString() : "0").equals(activity);
            if (ofPost && user.get("id").equals(draft.get("user_id"))) mine.add(draft);
        }
        return Backend.page(mine, url, 0);
    }
}
