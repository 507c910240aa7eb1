// Stand-in for the company server: login, networks and terms.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The login and CAS sign-in, password resets, the networks (items of "networks" with a "url"),
 * token renewal, the caller and the terms ("terms" document).
 */
final class LoginRoutes implements Route {

    // CAS ticket -> the login answer it stands for; a ticket is good once
    private final Map<String, JsonObject> tickets = new HashMap<>();

    /** Paths served without a token (this class answers them all, but uploaded files). */
    static boolean isPublic(String path) {
        return path.matches("/(authentication|networks?|cas/.*|password-resets|attachments/\\d+/file)");
    }

    @Override
    public MockResponse handle(Backend backend, RecordedRequest request, String path, JsonObject user) {
        switch (request.getMethod() + " " + path) {
            case "POST /authentication":
            case "POST /cas/login": {
                JsonObject body = Backend.body(request);
                JsonObject answer = backend.login(body);
                if (answer == null) return Backend.json(401, "Invalid e-mail or password");
                if (path.equals("/authentication")) return Backend.json(200, answer);
                answer.add("email", body.get("email"));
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
            case "POST /password-resets":
                return Backend.json(201, backend.add("password-resets", Backend.body(request)));
            case "GET /networks": {
                List<JsonObject> networks = new ArrayList<>();
                for (JsonObject network : backend.list("networks")) networks.add(described(network));
                return networks.isEmpty() ? Backend.json(404, "No networks") : Backend.page(networks, request.getRequestUrl(), 0);
            }
            case "GET /network":
                // the network whose address the request was sent to (HTTP/2 names it :authority)
                for (JsonObject network : backend.list("networks")) {
                    if (network.get("url").getAsString().equals("https://" + request.getHeader(":authority"))) return Backend.json(200, described(network));
                }
                return Backend.json(404, "Unknown network");
            case "POST /tokens": {
                JsonObject result = new JsonObject();
                result.addProperty("token", backend.token(user));
                return Backend.json(200, result);
            }
            case "GET /users/me":
                return Backend.json(200, user);
            case "GET /terms": {
                JsonElement terms = backend.get("terms");
                if (terms == null) return Backend.json(404, "No terms");
                JsonObject answer = terms.getAsJsonObject().deepCopy();
                answer.addProperty("accepted", answer.get("id").equals(user.get("accepted_terms")));
                return Backend.json(200, answer);
            }
            case "POST /terms/accept":
                user.add("accepted_terms", Backend.body(request).get("id"));
                return Backend.json(200, new JsonObject());
            default:
                return null;
        }
    }

    /** A network as the app reads it: its url is its id; without login_type it uses passwords. */
    private static JsonObject described(JsonObject network) {
        JsonObject copy = network.deepCopy();
        copy.add("id", network.get("url"));
        if (!copy.has("login_type")) copy.addProperty("login_type", "PASSWORD");
        return copy;
    }
}
