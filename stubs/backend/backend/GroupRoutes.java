package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Groups and polls. A group's memberships {"user", "status", "admin"} are one list stored at
 * groups/{id}/members, addressed by user id in paths; invites and join requests are memberships
 * with the status STATUS_INVITED or STATUS_REQUESTED. Polls are items {"question", "options": [{"id", "text",
 * "votes"}], "group" (none: the whole network), "expired", "voters"}; "answered" is worked out per
 * caller.
 */
final class GroupRoutes implements Route {

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        String method = request.getMethod();
        String[] p = path.substring(1).split("/");
        HttpUrl url = request.getRequestUrl();
        int me = user.get("id").getAsInt();

        if (p.length == 3 && p[0].equals("users") && method.equals("GET")) {
            if (p[2].equals("groups")) return userGroups(backend, p[1].equals("me") ? me : Integer.parseInt(p[1]), url);
            if (p[1].equals("me") && p[2].equals("polls")) {
                List<JsonObject> polls = new ArrayList<>();
                for (JsonObject poll : backend.list("polls")) {
                    boolean visible = !poll.has("group") || isActive(member(backend, poll.get("group").getAsInt(), me));
                    if (visible && expired(poll) == Boolean.parseBoolean(url.queryParameter("expired"))) polls.add(forUser(poll, me));
                }
                return Backend.json(200, page(polls, url));
            }
        }
        if (p.length == 3 && p[0].equals("polls") && p[2].equals("vote") && method.equals("POST")) return vote(backend, p[1], Backend.body(request), me);
        if (!p[0].equals("groups") || p.length > 1 && !p[1].matches("\\d+")) return null;

        if (p.length == 1) return method.equals("POST") ? create(backend, Backend.body(request), me) : null;
        int group = Integer.parseInt(p[1]);
        if (backend.get("groups/" + group) == null) return Backend.json(404, "No such group");
        boolean admin = isAdmin(backend, group, me);
        // Changes to the group itself are the admins'; the generic store then does them.
        if (p.length == 2) return method.equals("GET") || admin ? null : Backend.json(403, "Only admins change a group");

        switch (p[2]) {
            case "polls":
                List<JsonObject> polls = new ArrayList<>();
                for (JsonObject poll : backend.list("polls")) {
                    if (poll.has("group") && poll.get("group").getAsInt() == group) polls.add(forUser(poll, me));
                }
                return Backend.json(200, page(polls, url));
            case "invites":
                if (method.equals("POST")) {
                    JsonObject invite = new JsonObject();
                    invite.add("user", Backend.body(request).get("user"));
                    invite.addProperty("status", "STATUS_INVITED");
                    return Backend.json(201, join(backend, group, invite));
                }
                return withStatus(backend, group, "STATUS_INVITED", url);
            case "requests":
                if (!admin) return Backend.json(403, "Only admins see join requests");
                return withStatus(backend, group, "STATUS_REQUESTED", url);
            case "members":
                if (p.length == 3) {
                    List<JsonObject> all = new ArrayList<>();
                    for (JsonElement m : members(backend, group)) all.add(m.getAsJsonObject());
                    return method.equals("POST") ? Backend.json(201, join(backend, group, Backend.body(request))) : Backend.json(200, page(all, url));
                }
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
                JsonObject body = Backend.body(request);
                for (String field : body.keySet()) {
                    if (!field.equals("user")) member.add(field, body.get(field));
                }
                return Backend.json(200, member);
            default:
                return null;
        }
    }

    /** The groups a user belongs to with the asked status (active when none is asked), of the asked types. */
    private static MockResponse userGroups(Backend backend, int uid, HttpUrl url) {
        String status = url.queryParameter("status") == null ? "STATUS_ACTIVE" : url.queryParameter("status");
        List<String> types = url.queryParameter("type") == null ? Arrays.asList("all") : Arrays.asList(url.queryParameter("type").toLowerCase().split(","));
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject group : backend.list("groups")) {
            JsonObject member = member(backend, group.get("id").getAsInt(), uid);
            if (member != null && status.equals(member.get("status").getAsString())
                    && (types.contains("all") || types.contains(group.get("type").getAsString().toLowerCase()))) groups.add(group);
        }
        return Backend.json(200, page(groups, url));
    }

    /** Stores the group with its creator as its active admin. */
    private static MockResponse create(Backend backend, JsonObject body, int me) {
        JsonObject group = backend.add("groups", body);
        JsonObject member = new JsonObject();
        member.addProperty("user", me);
        member.addProperty("status", "STATUS_ACTIVE");
        member.addProperty("admin", true);
        join(backend, group.get("id").getAsInt(), member);
        return Backend.json(201, group);
    }

    /** 201 for a first vote, 409 when the caller already voted, 412 when the poll is closed. */
    private static MockResponse vote(Backend backend, String id, JsonObject body, int me) {
        JsonObject poll = (JsonObject) backend.get("polls/" + id);
        if (poll == null) return Backend.json(404, "No such poll");
        if (expired(poll)) return Backend.json(412, "The poll is closed");
        if (!poll.has("voters")) poll.add("voters", new JsonArray());
        if (poll.getAsJsonArray("voters").contains(new JsonPrimitive(me))) return Backend.json(409, "Already voted");
        for (JsonElement option : poll.getAsJsonArray("options")) {
            JsonObject o = option.getAsJsonObject();
            if (body.has("option") && o.get("id").getAsInt() == body.get("option").getAsInt()) {
                o.addProperty("votes", (o.has("votes") ? o.get("votes").getAsInt() : 0) + 1);
                poll.getAsJsonArray("voters").add(me);
                return Backend.json(201, forUser(poll, me));
            }
        }
        return Backend.json(400, "No such option");
    }

    /** The memberships of a group with a status, each with its user in full. */
    private static MockResponse withStatus(Backend backend, int group, String status, HttpUrl url) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement m : members(backend, group)) {
            JsonObject member = m.getAsJsonObject();
            if (!status.equals(member.get("status").getAsString())) continue;
            JsonObject shown = member.deepCopy();
            shown.add("user", backend.get("users/" + member.get("user").getAsInt()));
            found.add(shown);
        }
        return Backend.json(200, page(found, url));
    }

    /** The group's live membership list, stored empty the first time. */
    private static JsonArray members(Backend backend, int group) {
        if (backend.get("groups/" + group + "/members") == null) backend.put("groups/" + group + "/members", new JsonArray());
        return backend.get("groups/" + group + "/members").getAsJsonArray();
    }

    /** Adds a membership, or updates the user's one. */
    private static JsonObject join(Backend backend, int group, JsonObject membership) {
        JsonObject member = member(backend, group, membership.get("user").getAsInt());
        if (member == null) members(backend, group).add(member = new JsonObject());
        for (String field : membership.keySet()) member.add(field, membership.get(field));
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

    private static boolean isAdmin(Backend backend, int group, int uid) {
        JsonObject member = member(backend, group, uid);
        return isActive(member) && member.has("admin") && member.get("admin").getAsBoolean();
    }

    private static boolean expired(JsonObject poll) {
        return poll.has("expired") && poll.get("expired").getAsBoolean();
    }

    private static JsonObject forUser(JsonObject poll, int me) {
        JsonObject shown = poll.deepCopy();
        shown.addProperty("answered", poll.has("voters") && poll.getAsJsonArray("voters").contains(new JsonPrimitive(me)));
        return shown;
    }

    /** One page by offset and limit (10 when none is given). */
    private static JsonObject page(List<JsonObject> all, HttpUrl url) {
        int offset = url.queryParameter("offset") == null ? 0 : Integer.parseInt(url.queryParameter("offset"));
        int limit = url.queryParameter("limit") == null ? 10 : Integer.parseInt(url.queryParameter("limit"));
        JsonArray items = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) items.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("count", all.size());
        page.add("items", items);
        return page;
    }
}
