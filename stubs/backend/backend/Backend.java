package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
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

    /** Area routes, asked in this order before the generic store. */
    static final Route[] ROUTES = {
            new ProfileRoutes(),
            new DetailRoutes(),
            new LoginRoutes(),
            new PostRoutes(),
            new ApiRoutes(),
            new GroupRoutes(),
    };

    private static final String DEFAULT_HOST = "company.workspace.example";
    private static final String JVM_KEY = "backend.server";
    private static Backend instance;
    // kept here so that its level holds: no log line per request
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final Map<String, TreeMap<Integer, JsonObject>> collections = new HashMap<>();
    private final Map<String, JsonElement> documents = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> userIds = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<RecordedRequest> requests = new ArrayList<>();
    private int lastId;
    private String host = DEFAULT_HOST;

    /**
     * Starts the server once per JVM. Each Robolectric sandbox loads this class anew: a later
     * one keeps the certificate and takes port 443 over from the earlier server.
     */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        try {
            Properties jvm = System.getProperties();
            Object[] held = (Object[]) jvm.get(JVM_KEY);
            if (held == null) {
                HeldCertificate certificate = new HeldCertificate.Builder()
                        .addSubjectAlternativeName("*.workspace.example")
                        .addSubjectAlternativeName(DEFAULT_HOST)
                        .addSubjectAlternativeName("p-interest.example")
                        .build();
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(null, null);
                store.setCertificateEntry("backend", certificate.certificate());
                File file = new File("target", "backend-truststore.p12");
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    store.store(out, "changeit".toCharArray());
                }
                System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                held = new Object[] {certificate.keyPair(), certificate.certificate(), null};
                jvm.put(JVM_KEY, held);
            } else if (held[2] != null) {
                ((Closeable) held[2]).close();
            }
            HeldCertificate certificate = new HeldCertificate((KeyPair) held[0], (X509Certificate) held[1]);
            SERVER_LOG.setLevel(Level.WARNING);
            Backend backend = new Backend();
            MockWebServer server;
            for (int waited = 0; ; waited++) {
                server = new MockWebServer();
                server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
                server.setDispatcher(backend);
                try {
                    server.start(InetAddress.getByName("127.0.0.1"), 443);
                    break;
                } catch (BindException e) {
                    // another test run on this machine has the port: wait up to 2 minutes for it
                    if (waited == 240) throw e;
                    Thread.sleep(500);
                }
            }
            held[2] = server;
            return instance = backend;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        // HTTP/2 names the host in ":authority"
        String authority = request.getHeader(":authority") != null ? request.getHeader(":authority") : request.getHeader("Host");
        if (authority != null) host = authority;
        String method = request.getMethod();
        String path = request.getPath().split("\\?", 2)[0];
        if (method.equals("POST") && path.equals("/authentication")) return login(body(request));
        JsonObject user = currentUser(request);
        if (user == null && !isPublic(method, path)) return json(401, "Not logged in");
        for (Route route : ROUTES) {
            MockResponse response = route.handle(this, request, path, user);
            if (response != null) return response;
        }
        return store(request, method, key(path));
    }

    private static boolean isPublic(String method, String path) {
        for (Route route : ROUTES) {
            if (route.isPublic(method, path)) return true;
        }
        return false;
    }

    MockResponse login(JsonObject body) {
        String email = body.has("email") ? body.get("email").getAsString().trim().toLowerCase() : "";
        String password = body.has("password") ? body.get("password").getAsString() : null;
        JsonObject user = password != null && password.equals(passwords.get(email)) ? (JsonObject) get("users/" + userIds.get(email)) : null;
        if (user == null) return json(401, "Invalid e-mail or password");
        JsonObject result = new JsonObject();
        result.addProperty("token", token(user));
        result.add("user", user);
        return json(200, result);
    }

    /** The generic store: collections of items with integer ids, and single documents. */
    private MockResponse store(RecordedRequest request, String method, String path) {
        JsonElement found = get(path);
        Integer id = id(path);
        boolean item = found != null && !documents.containsKey(path);
        switch (method) {
            case "GET":
                if (found != null) return json(200, found);
                return id != null ? json(404, "Not found") : json(200, page(path, request.getRequestUrl()));
            case "POST":
                return json(201, add(path, body(request)));
            case "PUT":
            case "PATCH":
                String text = request.getBody().clone().readUtf8();
                JsonElement body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text);
                if (found != null && found.isJsonObject() && body.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> field : body.getAsJsonObject().entrySet()) {
                        // an item keeps its id and self link
                        if (!item || !field.getKey().equals("id") && !field.getKey().equals("self")) found.getAsJsonObject().add(field.getKey(), field.getValue());
                    }
                    return json(200, found);
                }
                if (id != null && !item) return json(404, "Not found");
                documents.put(path, body);
                return json(200, body);
            case "DELETE":
                if (found == null) return json(404, "Not found");
                if (item) collections.get(path.substring(0, path.lastIndexOf('/'))).remove(id);
                else documents.remove(path);
                return new MockResponse().setResponseCode(204);
            default:
                return json(405, "Method not allowed");
        }
    }

    private JsonObject page(String collection, HttpUrl url) {
        List<JsonObject> all = list(collection);
        int offset = url.queryParameter("offset") == null ? 0 : Integer.parseInt(url.queryParameter("offset"));
        int limit = url.queryParameter("limit") == null ? all.size() : Integer.parseInt(url.queryParameter("limit"));
        JsonArray items = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) items.add(all.get(i));
        JsonObject page = new JsonObject();
        page.addProperty("count", all.size());
        page.add("items", items);
        return page;
    }

    private static String key(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    /** The item id a path ends with, or null. */
    private static Integer id(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.matches("\\d{1,9}") ? Integer.valueOf(last) : null;
    }

    // Seeding and reading, for tests and routes. Paths take or leave the leading "/".

    /** Stores a user that can log in with these credentials; returns the stored user. */
    public synchronized JsonObject addUser(String email, String password, JsonObject user) {
        JsonObject stored = add("users", user);
        passwords.put(email.toLowerCase(), password);
        userIds.put(email.toLowerCase(), stored.get("id").getAsInt());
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
        collections.computeIfAbsent(collection, c -> new TreeMap<>()).put(lastId, item);
        return item;
    }

    /** Stores a single document at a path (answered by GET, merged by PUT/PATCH). */
    public synchronized void put(String path, JsonElement document) {
        documents.put(key(path), document);
    }

    /** The stored document or item at a path (live), or null. */
    public synchronized JsonElement get(String path) {
        path = key(path);
        if (documents.containsKey(path) || id(path) == null) return documents.get(path);
        TreeMap<Integer, JsonObject> items = collections.get(path.substring(0, Math.max(0, path.lastIndexOf('/'))));
        return items == null ? null : items.get(id(path));
    }

    /** The items of a collection in id order (live items). */
    public synchronized List<JsonObject> list(String collection) {
        TreeMap<Integer, JsonObject> items = collections.get(key(collection));
        return items == null ? new ArrayList<>() : new ArrayList<>(items.values());
    }

    /** The user whose token the request carries, or null. */
    public synchronized JsonObject currentUser(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        Integer id = authorization == null || !authorization.startsWith("Bearer ") ? null : tokens.get(authorization.substring(7).trim());
        return id == null || !collections.containsKey("users") ? null : collections.get("users").get(id);
    }

    /** The requests received since the last reset, oldest first. */
    public synchronized List<RecordedRequest> requests() {
        return new ArrayList<>(requests);
    }

    /** Forgets everything stored, every user, token and request. */
    public synchronized void reset() {
        collections.clear();
        documents.clear();
        passwords.clear();
        userIds.clear();
        tokens.clear();
        requests.clear();
        lastId = 0;
        host = DEFAULT_HOST;
    }

    // Helpers for routes

    /** A JSON answer. */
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
}
