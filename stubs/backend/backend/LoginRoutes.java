package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Login area: the networks (items of "networks", each with its "url"), the CAS sign-in service,
 * token renewal, the caller, the terms ("terms" document) and the settings list.
 */
final class LoginRoutes implements Route {

    // CAS ticket -> the login answer it stands for; a ticket is good once
    private final Map<String, JsonObject> tickets = new HashMap<>();

    @Override
    public boolean isPublic(String method, String path) {
        return path.equals("/network") || path.equals("/networks") || path.startsWith("/cas/") || path.equals("/password-resets");
    }

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        switch (request.getMethod() + " " + path) {
            case "GET /networks": {
                JsonArray items = new JsonArray();
                for (JsonObject network : backend.list("networks")) {
                    items.add(described(network));
                }
                return items.size() == 0 ? Backend.json(404, "No networks") : Backend.json(200, page(items));
            }
            case "GET /network":
                // the network whose address the request was sent to (HTTP/2 names it :authority)
                for (JsonObject network : backend.list("networks")) {
                    if (network.get("url").getAsString().equals("https://" + request.getHeader(":authority"))) {
                        return Backend.json(200, described(network));
                    }
                }
                return Backend.json(404, "Unknown network");
            case "POST /cas/login": {
                MockResponse login = backend.login(Backend.body(request));
                JsonObject answer = new JsonParser().parse(login.getBody().readUtf8()).getAsJsonObject();
                if (!answer.has("token")) {
                    return login;
                }
                answer.add("email", Backend.body(request).get("email"));
                String ticket = "ST-" + UUID.randomUUID();
                tickets.put(ticket, answer);
                JsonObject result = new JsonObject();
                result.addProperty("ticket", ticket);
                return Backend.json(200, result);
            }
            case "POST /cas/validate": {
                JsonObject answer = tickets.remove(Backend.body(request).get("ticket").getAsString());
                return answer == null ? Backend.json(401, "Invalid ticket") : Backend.json(200, answer);
            }
            case "POST /tokens": {
                JsonObject result = new JsonObject();
                result.addProperty("token", backend.token(user));
                return Backend.json(200, result);
            }
            case "GET /users/me":
                return Backend.json(200, user);
            case "GET /terms": {
                JsonElement terms = backend.get("terms");
                if (terms == null) {
                    return Backend.json(404, "No terms");
                }
                JsonObject answer = terms.getAsJsonObject().deepCopy();
                answer.addProperty("accepted", answer.get("id").equals(user.get("accepted_terms")));
                return Backend.json(200, answer);
            }
            case "POST /terms/accept":
                user.add("accepted_terms", Backend.body(request).get("id"));
                return Backend.json(200, new JsonObject());
            case "GET /settings": {
                // limit=0 asks for all of them
                JsonArray items = new JsonArray();
                backend.list("settings").forEach(items::add);
                return Backend.json(200, page(items));
            }
            default:
                return null;
        }
    }

    /** A network as the app reads it: its url is its id; without login_type it uses passwords. */
    private static JsonObject described(JsonObject network) {
        JsonObject copy = network.deepCopy();
        copy.add("id", network.get("url"));
        if (!copy.has("login_type")) {
            copy.addProperty("login_type", "PASSWORD");
        }
        return copy;
    }

    private static JsonObject page(JsonArray items) {
        JsonObject page = new JsonObject();
        page.addProperty("count", items.size());
        page.add("items", items);
        return page;
    }
}
