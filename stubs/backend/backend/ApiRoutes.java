// Stand-in for the company server: reports, interests, TV and suggestions.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Activity reports, interests (the p-interest host), TV content and suggestions the generic store can't answer. */
final class ApiRoutes implements Route {

    private static final Pattern SUGGESTIONS = Pattern.compile("/(groups|members)/suggestions(?:/(\\d+))?");

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        String method = request.getMethod();
        Matcher m;
        if (method.equals("POST") && path.matches("/activities/\\d+/report")) {
            // the caller's report with its reason; PUT and DELETE go to the generic store
            JsonObject report = Backend.body(request);
            report.add("user", user.get("id"));
            backend.put(path, report);
            return Backend.json(201, report);
        }
        if (!method.equals("GET") && path.matches("/interest/(group|activity)/\\d+")) {
            // the interested users: POST adds the caller, DELETE takes them out
            if (backend.get(path) == null) backend.put(path, new JsonObject());
            JsonObject interest = backend.get(path).getAsJsonObject();
            JsonArray users = interest.has("users") ? interest.getAsJsonArray("users") : new JsonArray();
            users.remove(user.get("id"));
            if (method.equals("POST")) users.add(user.get("id"));
            interest.add("users", users);
            return method.equals("POST") ? Backend.json(200, interest) : new MockResponse().setResponseCode(204);
        }
        if (method.equals("GET") && path.equals("/contentmanagement/tv/screen")) {
            // a bare list, not a page
            JsonArray screens = new JsonArray();
            backend.list("contentmanagement/tv/screen").forEach(screens::add);
            return Backend.json(200, screens);
        }
        if (method.equals("GET") && (m = Pattern.compile("/contentmanagement/tv/activity/(\\d+)").matcher(path)).matches()) {
            for (JsonObject content : backend.list("contentmanagement/tv")) {
                if (content.get("activity").getAsString().equals(m.group(1))) return Backend.json(200, content);
            }
            return Backend.json(404, "Not found");
        }
        if (!(m = SUGGESTIONS.matcher(path)).matches()) return null;
        // groups the caller is not in, members they don't follow, less those dismissed
        JsonArray dismissed = backend.array("users/" + user.get("id") + "/dismissed/" + m.group(1));
        if (method.equals("DELETE")) {
            dismissed.add(Integer.valueOf(m.group(2)));
            return new MockResponse().setResponseCode(204);
        }
        String collection = m.group(1).equals("members") ? "users" : "groups";
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : backend.list(collection)) {
            JsonElement related = backend.get(collection + "/" + item.get("id") + (collection.equals("users") ? "/followers" : "/members"));
            if (item != user && !dismissed.contains(item.get("id")) && !holds(related, user.get("id"))) items.add(item);
        }
        return Backend.page(items, request.getRequestUrl(), 0);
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
