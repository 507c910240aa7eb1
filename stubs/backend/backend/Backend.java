// Stand-in for the company server: the HTTPS server, its login and its generic store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in of the company server: HTTPS on 127.0.0.1:443 for the names in stubs/backend/hosts,
 * the login, and a generic in-memory REST store behind the area routes.
 */
public final class Backend extends Dispatcher {

    /** Area routes, asked in this order before the generic store; LoginRoutes answers public requests. */
    static final Route[] ROUTES = {new LoginRoutes(), new ProfileRoutes(), new DetailRoutes(), new PostRoutes(), new ApiRoutes(), new GroupRoutes()};

    private static final String DEFAULT_HOST = "company.workspace.example";
    private static Backend instance;
    // kept here so that its level holds: no log line per request
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    // documents and items by path; the items of a collection at <collection>/<id>
    private final Map<String, JsonElement> stored = new HashMap<>();
    // "e-mail password" -> user id
    private final Map<String, Integer> logins = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<RecordedRequest> requests = new ArrayList<>();
    private int lastId;
    private String host = DEFAULT_HOST;
    private static HeldCertificate certificate;
    private MockWebServer server;

    /** Starts the server once; the JVM then trusts its certificate. */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        try {
            certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("*.workspace.example")
                    .addSubjectAlternativeName("p-interest.example")
                    .build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("backend", certificate.certificate());
            File file = new File("target", "backend-truststore.p12");
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            SERVER_LOG.setLevel(Level.WARNING);
            Backend backend = new Backend();
            backend.online(true);
            return instance = backend;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Takes the server off the network (connections closed and refused), as when the device is offline, or back on. */
    public void online(boolean online) throws IOException {
        if (!online) {
            server.shutdown();
            return;
        }
        server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        // the app's HTTP/2 names the host in ":authority"
        if (request.getHeader(":authority") != null) host = request.getHeader(":authority");
        String path = request.getPath().split("\\?", 2)[0];
        String authorization = String.valueOf(request.getHeader("Authorization"));
        Integer id = tokens.get(authorization.substring(authorization.indexOf(' ') + 1));
        JsonObject user = id == null ? null : (JsonObject) get("users/" + id);
        if (user == null && !LoginRoutes.isPublic(path)) return json(401, "Not logged in");
        for (Route route : ROUTES) {
            MockResponse response = route.handle(this, request, path, user);
            if (response != null) return response;
        }
        return store(request, key(path));
    }

    /** The login answer {"token", "user"} for these credentials, or null. */
    JsonObject login(JsonObject body) {
        Integer id = logins.get(body.get("email").getAsString().trim().toLowerCase() + " " + body.get("password").getAsString());
        if (id == null) return null;
        JsonObject user = (JsonObject) get("users/" + id);
        JsonObject result = new JsonObject();
        result.addProperty("token", token(user));
        result.add("user", user);
        return result;
    }

    /** The generic store: items of collections (paths ending in their id), and single documents. */
    private MockResponse store(RecordedRequest request, String path) {
        JsonElement found = get(path);
        switch (request.getMethod()) {
            case "GET":
                if (found != null) return json(200, found);
                return path.matches(".*/\\d+") ? json(404, "Not found") : page(list(path), request.getRequestUrl(), 0);
            case "POST":
                return json(201, add(path, body(request)));
            case "PUT":
            case "PATCH":
                if (found instanceof JsonObject) return json(200, merge((JsonObject) found, body(request)));
                if (path.matches(".*/\\d+")) return json(404, "Not found");
                put(path, body(request));
                return json(200, get(path));
            default: // DELETE
                return stored.remove(path) == null ? json(404, "Not found") : new MockResponse().setResponseCode(204);
        }
    }

    private static String key(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    // Seeding and reading, for tests and routes. Paths take or leave the leading "/".

    /** Stores a user that can log in with these credentials; returns the stored user. */
    public synchronized JsonObject addUser(String email, String password, JsonObject user) {
        JsonObject stored = add("users", user);
        logins.put(email.toLowerCase() + " " + password, stored.get("id").getAsInt());
        return stored;
    }

    /** A new valid token for a stored user, as the login gives it. */
    public synchronized String token(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("id").getAsInt());
        return token;
    }

    /** Adds an item to a collection with a new "id" and its "self" URL; returns the stored item. */
    public synchronized JsonObject add(String collection, JsonObject item) {
        collection = key(collection);
        item.addProperty("id", ++lastId);
        item.addProperty("self", "https://" + host + "/" + collection + "/" + lastId);
        stored.put(collection + "/" + lastId, item);
        return item;
    }

    /** Stores a single document at a path (answered by GET, merged by PUT/PATCH). */
    public synchronized void put(String path, JsonElement document) {
        stored.put(key(path), document);
    }

    /** The stored document or item at a path (live), or null. */
    public synchronized JsonElement get(String path) {
        return stored.get(key(path));
    }

    /** The items of a collection in id order (live items). */
    public synchronized List<JsonObject> list(String collection) {
        List<JsonObject> items = new ArrayList<>();
        for (int id = 1; id <= lastId; id++) {
            if (get(collection + "/" + id) instanceof JsonObject) items.add((JsonObject) get(collection + "/" + id));
        }
        return items;
    }

    /** The live list stored at a path, stored empty the first time. */
    synchronized JsonArray array(String path) {
        if (get(path) == null) put(path, new JsonArray());
        return get(path).getAsJsonArray();
    }

    /** The requests received since the last reset, oldest first. */
    public synchronized List<RecordedRequest> requests() {
        return new ArrayList<>(requests);
    }

    /** Forgets everything stored, every user, token and request. */
    public synchronized void reset() {
        stored.clear();
        logins.clear();
        tokens.clear();
        requests.clear();
        lastId = 0;
        host = DEFAULT_HOST;
    }

    // Helpers for routes

    public static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    /** A JSON answer {"error": message}. */
    public static MockResponse json(int code, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return json(code, body);
    }

    /** The request body as a JSON object (empty when there is none). */
    public static JsonObject body(RecordedRequest request) {
        String text = request.getBody().clone().readUtf8();
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    static int param(HttpUrl url, String name, int otherwise) {
        return url.queryParameter(name) == null ? otherwise : Integer.parseInt(url.queryParameter(name));
    }

    /** The answer {"count", "items"}: from ?offset, ?limit items (0: all; none given: the default). */
    static MockResponse page(List<JsonObject> all, HttpUrl url, int limit) {
        int offset = param(url, "offset", 0);
        limit = param(url, "limit", limit);
        JsonArray items = new JsonArray();
        for (int i = offset; i < all.size() && (limit == 0 || i < offset + limit); i++) items.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("count", all.size());
        page.add("items", items);
        return json(200, page);
    }

    /** Copies the fields onto an item, keeping its id and self link. */
    static JsonObject merge(JsonObject item, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (!field.getKey().equals("id") && !field.getKey().equals("self")) item.add(field.getKey(), field.getValue());
        }
        return item;
    }

    /** A text with its mentions ("[@id:name]") as the server keeps them: links to the profile. */
    static JsonElement mentions(JsonElement text) {
        return text == null || text.isJsonNull() ? text : new JsonPrimitive(text.getAsString().replaceAll("\\[@(\\d+):([^\\]]*)]", "<a href=\"profiles/$1\">$2</a>"));
    }

    static void count(JsonObject item, String counter, int by) {
        item.addProperty(counter, (item.has(counter) ? item.get(counter).getAsInt() : 0) + by);
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }
}
