package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Writing posts: a new post with its author, group, shared post and files; file uploads; each
 * user's drafts.
 */
final class PostRoutes implements Route {

    private static final Pattern FILE = Pattern.compile("/attachments/(\\d+)/file");

    // Uploaded contents by attachment id
    private final Map<Integer, byte[]> files = new HashMap<>();

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        String method = request.getMethod();
        Matcher file = FILE.matcher(path);
        if (file.matches() && method.equals("GET")) {
            byte[] content = files.get(Integer.valueOf(file.group(1)));
            JsonElement record = backend.get("attachments/" + file.group(1));
            return content == null || record == null ? Backend.json(404, "Not found") : new MockResponse()
                    .setHeader("Content-Type", ((JsonObject) record).get("mime_type").getAsString())
                    .setBody(new Buffer().write(content));
        }
        switch (method + " " + path) {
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

    /**
     * The caller is the author. A share points at the original even when it was given a share,
     * and counts on the original; a group or shared post that does not exist is refused.
     */
    private static MockResponse post(Backend backend, JsonObject body, JsonObject user) {
        JsonObject activity = new JsonObject();
        activity.add("body", body.get("body"));
        activity.addProperty("type", body.has("type") && !body.get("type").isJsonNull() ? body.get("type").getAsString() : "status");
        activity.add("author", user);
        activity.addProperty("create_at", DetailRoutes.now());
        for (String counter : new String[]{"like_count", "comment_count", "share_count", "update_count"}) {
            activity.addProperty(counter, 0);
        }

        int groupId = body.has("group_id") ? body.get("group_id").getAsInt() : 0;
        if (groupId > 0) {
            JsonElement group = backend.get("groups/" + groupId);
            if (group == null) return Backend.json(404, "No such group");
            activity.addProperty("group_id", groupId);
            activity.add("group", group);
        }

        JsonElement shared = body.get("shared_activity");
        if (shared instanceof JsonObject && ((JsonObject) shared).has("id")) {
            JsonElement original = backend.get("activities/" + ((JsonObject) shared).get("id").getAsInt());
            if (original == null) return Backend.json(404, "No such post to share");
            JsonElement further = ((JsonObject) original).get("shared_activity");
            if (further instanceof JsonObject) {
                original = backend.get("activities/" + ((JsonObject) further).get("id").getAsInt());
            }
            JsonObject target = (JsonObject) original;
            target.addProperty("share_count", (target.has("share_count") ? target.get("share_count").getAsInt() : 0) + 1);
            activity.add("shared_activity", target.deepCopy());
        }

        JsonArray attachments = new JsonArray();
        if (body.get("attachments") instanceof JsonArray) {
            for (JsonElement given : body.getAsJsonArray("attachments")) {
                JsonElement stored = backend.get("attachments/" + given.getAsJsonObject().get("id").getAsInt());
                if (stored == null) return Backend.json(404, "No such file");
                attachments.add(stored);
            }
        }
        activity.add("attachments", attachments);
        activity.add("file_links", body.has("file_links") ? body.get("file_links") : new JsonArray());
        if (body.get("link") instanceof JsonObject) activity.add("link", body.get("link"));
        return Backend.json(201, backend.add("activities", activity));
    }

    /**
     * A multipart upload with a "file" part, kept as a file record {id, url, name, mime_type,
     * size}; the url serves the content.
     */
    private MockResponse upload(Backend backend, RecordedRequest request, JsonObject user) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(request.getHeader("Content-Type")));
        if (!boundary.find()) return Backend.json(400, "Expected a multipart upload");
        String raw = request.getBody().clone().readString(StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("name=\"file\"")) continue;
            String head = part.substring(0, split);
            // the part ends with the line break before the next boundary
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            JsonObject record = new JsonObject();
            record.addProperty("name", name.find() ? name.group(1) : "file");
            record.addProperty("mime_type", type.find() ? type.group(1) : "application/octet-stream");
            record.addProperty("size", content.length);
            record.add("user_id", user.get("id"));
            JsonObject stored = backend.add("attachments", record);
            stored.addProperty("url", stored.get("self").getAsString() + "/file");
            files.put(stored.get("id").getAsInt(), content);
            return Backend.json(201, stored);
        }
        return Backend.json(400, "No file part");
    }

    /**
     * The caller's drafts; "activity" keeps those of one post (0: of new posts).
     */
    private static MockResponse drafts(Backend backend, HttpUrl url, JsonObject user) {
        String activity = url.queryParameter("activity");
        JsonArray items = new JsonArray();
        for (JsonObject draft : backend.list("drafts")) {
            boolean ofPost = activity == null || (draft.has("activity_id") ? draft.get("activity_id").getAsString() : "0").equals(activity);
            if (ofPost && user.get("id").equals(draft.get("user_id"))) items.add(draft);
        }
        JsonObject page = new JsonObject();
        page.addProperty("count", items.size());
        page.add("items", items);
        return Backend.json(200, page);
    }
}
