package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Activity reports, interests (the p-interest host), TV content and suggestions: the calls that no
 * screen makes and the generic store can't answer alone.
 */
final class ApiRoutes implements Route {

    private static final Pattern REPORT = Pattern.compile("/activities/\\d+/report");
    private static final Pattern INTEREST = Pattern.compile("/interest/(group|activity)/\\d+");
    private static final Pattern TV_BY_ACTIVITY = Pattern.compile("/contentmanagement/tv/activity/(\\d+)");
    private static final Pattern SUGGESTIONS = Pattern.compile("/(groups|members)/suggestions(?:/(\\d+))?");

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        String method = request.getMethod();
        Matcher m;
        if (method.equals("POST") && REPORT.matcher(path).matches()) {
            // the caller's report with its reason; PUT and DELETE go to the generic store
            JsonObject report = Backend.body(request);
            report.add("user", user.get("id"));
            backend.put(path, report);
            return Backend.json(201, report);
        }
        if (!method.equals("GET") && INTEREST.matcher(path).matches()) {
            // a group's or an activity's interested users: POST adds the caller, DELETE takes them out
            JsonElement found = backend.get(path);
            JsonObject interest = found != null ? found.getAsJsonObject() : new JsonObject();
            JsonArray users = interest.has("users") ? interest.getAsJsonArray("users") : new JsonArray();
            users.remove(user.get("id"));
            if (method.equals("POST")) users.add(user.get("id"));
            interest.add("users", users);
            backend.put(path, interest);
            return method.equals("POST") ? Backend.json(200, interest) : new MockResponse().setResponseCode(204);
        }
        if (method.equals("GET") && path.equals("/contentmanagement/tv/screen")) {
            // a bare list, not a page
            JsonArray screens = new JsonArray();
            for (JsonObject screen : backend.list("contentmanagement/tv/screen")) screens.add(screen);
            return Backend.json(200, screens);
        }
        if (method.equals("GET") && (m = TV_BY_ACTIVITY.matcher(path)).matches()) {
            for (JsonObject content : backend.list("contentmanagement/tv")) {
                if (content.has("activity") && content.get("activity").getAsString().equals(m.group(1))) return Backend.json(200, content);
            }
            return Backend.json(404, "Not found");
        }
        if ((m = SUGGESTIONS.matcher(path)).matches()) return suggestions(backend, method, m, user);
        return null;
    }

    /** Groups the caller is not in and members (others) they don't follow, less those dismissed. */
    private static MockResponse suggestions(Backend backend, String method, Matcher m, JsonObject user) {
        String dismissedPath = "users/" + user.get("id") + "/dismissed/" + m.group(1);
        JsonArray dismissed = backend.get(dismissedPath) == null ? new JsonArray() : backend.get(dismissedPath).getAsJsonArray();
        String collection = m.group(1).equals("members") ? "users" : "groups";
        if (method.equals("DELETE") && m.group(2) != null) {
            if (backend.get(collection + "/" + m.group(2)) == null) return Backend.json(404, "Not found");
            dismissed.add(Integer.valueOf(m.group(2)));
            backend.put(dismissedPath, dismissed);
            return new MockResponse().setResponseCode(204);
        }
        if (!method.equals("GET") || m.group(2) != null) return null;
        JsonArray items = new JsonArray();
        for (JsonObject item : backend.list(collection)) {
            String related = collection + "/" + item.get("id") + (collection.equals("users") ? "/followers" : "/members");
            if (item != user && !dismissed.contains(item.get("id")) && !holds(backend.get(related), user.get("id"))) items.add(item);
        }
        JsonObject page = new JsonObject();
        page.addProperty("count", items.size());
        page.add("items", items);
        return Backend.json(200, page);
    }

    /** Whether a list of user ids, or of memberships {"user"}, holds this user. */
    private static boolean holds(JsonElement list, JsonElement id) {
        if (list == null) return false;
        for (JsonElement e : list.getAsJsonArray()) {
            if ((e.isJsonObject() ? e.getAsJsonObject().get("user") : e).equals(id)) return true;
        }
        return false;
    }
}
