// Stand-in for the company server: groups and polls.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Groups and polls. A group's memberships {"user", "status", "admin"} are one list at
 * groups/{id}/members, addressed by user id; invites and join requests have the status
 * STATUS_INVITED or STATUS_REQUESTED. Polls: {"question", "options": [{"id", "text", "votes"}],
 * "group" (none: the whole network), "expired", "voters"}, "answered" per caller. Ten a page.
 */
final class GroupRoutes implements Route {

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        String method = request.getMethod();
        String[] p = path.substring(1).split("/");
        HttpUrl url = request.getRequestUrl();
        int me = user.get("id").getAsInt();
        List<JsonObject> found = new ArrayList<>();
        if (p.length == 3 && p[0].equals("users") && method.equals("GET")) {
            if (p[2].equals("groups")) {
                // the user's groups with the asked status (active when none is)
                String status = url.queryParameter("status") == null ? "STATUS_ACTIVE" : url.queryParameter("status");
                for (JsonObject group : backend.list("groups")) {
                    JsonObject member = member(backend, group.get("id").getAsInt(), p[1].equals("me") ? me : Integer.parseInt(p[1]));
                    if (member != null && status.equals(member.get("status").getAsString())) found.add(group);
                }
                return Backend.page(found, url, 10);
            }
            if (p[1].equals("me") && p[2].equals("polls")) {
                for (JsonObject poll : backend.list("polls")) {
                    boolean visible = !poll.has("group") || isActive(member(backend, poll.get("group").getAsInt(), me));
                    if (visible && expired(poll) == Boolean.parseBoolean(url.queryParameter("expired"))) found.add(forUser(poll, me));
                }
                return Backend.page(found, url, 10);
            }
        }
        if (path.matches("/polls/\\d+/vote")) return vote((JsonObject) backend.get("polls/" + p[1]), Backend.body(request), me);
        if (!p[0].equals("groups") || p.length > 1 && !p[1].matches("\\d+")) return null;
        if (p.length == 1) {
            if (!method.equals("POST")) return null;
            // the creator is the group's active admin; the upload its photo_id names is its photo
            JsonObject group = backend.add("groups", Backend.body(request));
            JsonElement photo = backend.get("attachments/" + group.get("photo_id"));
            if (photo != null) group.add("photo", photo.getAsJsonObject().get("url"));
            join(backend, group.get("id").getAsInt(), me, "STATUS_ACTIVE").addProperty("admin", true);
            return Backend.json(201, group);
        }
        int group = Integer.parseInt(p[1]);
        JsonObject mine = member(backend, group, me);
        boolean admin = isActive(mine) && mine.has("admin") && mine.get("admin").getAsBoolean();
        // Changes to the group itself are the admins'; the generic store then does them.
        if (p.length == 2) return method.equals("GET") || admin ? null : Backend.json(403, "Only admins change a group");
        switch (p[2]) {
            case "polls":
                for (JsonObject poll : backend.list("polls")) {
                    if (poll.has("group") && poll.get("group").getAsInt() == group) found.add(forUser(poll, me));
                }
                return Backend.page(found, url, 10);
            case "invites":
                if (method.equals("POST")) return Backend.json(201, join(backend, group, Backend.body(request).get("user").getAsInt(), "STATUS_INVITED"));
                return withStatus(backend, group, "STATUS_INVITED", url);
            case "requests":
                return admin ? withStatus(backend, group, "STATUS_REQUESTED", url) : Backend.json(403, "Only admins see join requests");
            case "members":
                JsonObject body = Backend.body(request);
                if (p.length == 3) return method.equals("POST") ? Backend.json(201, Backend.merge(join(backend, group, body.get("user").getAsInt(), null), body)) : null;
                JsonObject member = member(backend, group, Integer.parseInt(p[3]));
                if (member == null) return Backend.json(404, "Not a member");
                // An admin answers for anyone; a user accepts an own invite or leaves.
                boolean own = member.get("user").getAsInt() == me
                        && (method.equals("DELETE") || "STATUS_INVITED".equals(member.get("status").getAsString()));
                if (!admin && !own) return Backend.json(403, "Not allowed");
                if (method.equals("DELETE")) {
                    members(backend, group).remove(member);
                    return new MockResponse().setResponseCode(204);
                }
                body.remove("user");
                return Backend.json(200, Backend.merge(member, body));
            default:
                return null;
        }
    }

    /** 201 for a first vote, 409 when the caller already voted, 412 when the poll is closed. */
    private static MockResponse vote(JsonObject poll, JsonObject body, int me) {
        if (expired(poll)) return Backend.json(412, "The poll is closed");
        if (!poll.has("voters")) poll.add("voters", new JsonArray());
        if (poll.getAsJsonArray("voters").contains(new JsonPrimitive(me))) return Backend.json(409, "Already voted");
        for (JsonElement option : poll.getAsJsonArray("options")) {
            if (option.getAsJsonObject().get("id").equals(body.get("option"))) {
                Backend.count(option.getAsJsonObject(), "votes", 1);
                poll.getAsJsonArray("voters").add(me);
                return Backend.json(201, forUser(poll, me));
            }
        }
        return Backend.json(400, "No such option");
    }

    /** The memberships of a group with a status, each with its user in full. */
    private static MockResponse withStatus(Backend backend, int group, String status, HttpUrl url) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement member : members(backend, group)) {
            JsonObject shown = member.getAsJsonObject().deepCopy();
            if (!status.equals(shown.get("status").getAsString())) continue;
            shown.add("user", backend.get("users/" + shown.get("user")));
            found.add(shown);
        }
        return Backend.page(found, url, 10);
    }

    private static JsonArray members(Backend backend, int group) {
        return backend.array("groups/" + group + "/members");
    }

    /** The user's membership, added when there is none; a status given replaces its status. */
    private static JsonObject join(Backend backend, int group, int uid, String status) {
        JsonObject member = member(backend, group, uid);
        if (member == null) {
            members(backend, group).add(member = new JsonObject());
            member.addProperty("user", uid);
        }
        if (status != null) member.addProperty("status", status);
        return member;
    }

    private static JsonObject member(Backend backend, int group, int uid) {
        for (JsonElement member : members(backend, group)) {
            if (member.getAsJsonObject().get("user").getAsInt() == uid) return member.getAsJsonObject();
        }
        return null;
    }

    private static boolean isActive(JsonObject member) {
        return member != null && "STATUS_ACTIVE".equals(member.get("status").getAsString());
    }

    private static boolean expired(JsonObject poll) {
        return poll.has("expired") && poll.get("expired").getAsBoolean();
    }

    private static JsonObject forUser(JsonObject poll, int me) {
        JsonObject shown = poll.deepCopy();
        shown.addProperty("answered", poll.has("voters") && poll.getAsJsonArray("voters").contains(new JsonPrimitive(me)));
        return shown;
    }
}
