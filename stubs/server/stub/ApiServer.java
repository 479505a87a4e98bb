// Stand-in for the app's own servers (API, image, upload and audio hosts), which can't be had here.
// One HTTP server on loopback answers by path whatever host a URL names (the app reaches it through the
// JVM's http.proxyHost/http.proxyPort), starts from a JSON data file and keeps what the app posts in memory.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    private final Gson gson = new Gson();
    private final File dir;
    public final JsonObject data;
    /** Files uploaded to the upload host, by the name given back: served by the image and audio hosts. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Each request as "path {params}", for a run to look at. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /** The road socket server beside this one, and its port once started. */
    public final RoadServer road = new RoadServer(this);
    public int roadPort;
    /** The areas' answers, asked in turn for a path that the radio home doesn't serve. */
    private final List<Area> areas = new ArrayList<>();

    /** An area of the API: the whole JSON reply for a path it serves, or null. */
    interface Area {
        JsonObject answer(String path, Map<String, String> p, HttpExchange ex) throws IOException;
    }

    public ApiServer(File dataFile) throws IOException {
        dir = dataFile.getAbsoluteFile().getParentFile();
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        areas.add(new Topics(this));
        areas.add(new Posting(this));
        areas.add(new Focus(this));
        areas.add(new Complaints(this));
        areas.add(new Road(this));
        areas.add(new Stats(this));
    }

    /** Starts on the given port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        roadPort = road.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        road.stop();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        log.add(path + " " + new TreeMap<>(p));
        switch (path) {
            case "/v33/Program/Index":
                reply(ex, program(data.get("current").getAsInt()));
                return;
            case "/v33/Program/lists":
                reply(ex, page(data.getAsJsonArray("programs"), Integer.parseInt(p.get("page")), Integer.parseInt(p.get("numPerPage"))));
                return;
            case "/v33/User/login":
                JsonObject login = login(p.get("userName"), p.get("password"));
                JsonObject answer = holder(login == null ? 400 : 200, login);
                answer.addProperty("msg", login == null ? "用户名或密码错误" : "登录成功");
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            case "/upload.php":
                // multipart: one file part, between the end of its headers and the closing boundary
                byte[] body = (byte[]) ex.getAttribute("body");
                String text = new String(body, StandardCharsets.ISO_8859_1);
                int from = text.indexOf("\r\n\r\n") + 4;
                int to = text.lastIndexOf("\r\n--");
                String fileName = text.substring(text.indexOf("filename=\"") + 10);
                fileName = fileName.substring(0, fileName.indexOf('"'));
                String name = UUID.randomUUID() + (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "");
                uploads.put(name, Arrays.copyOfRange(body, from, to));
                reply(ex, new JsonPrimitive(name));
                return;
            default:
                for (Area area : areas) {
                    JsonObject reply = area.answer(path, p, ex);
                    if (ex.getResponseCode() != -1) {
                        return; // the area sent a reply of its own (not JSON)
                    }
                    if (reply != null) {
                        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                String key = new File(p.containsKey("id") ? p.get("id") : path).getName();
                File file = new File(new File(dir, "images"), key);
                if (uploads.containsKey(key)) {
                    send(ex, 200, "application/octet-stream", uploads.get(key));
                } else if (file.isFile()) {
                    send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
        }
    }

    JsonObject program(int id) {
        for (JsonElement e : data.getAsJsonArray("programs")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user with this name and password, given a new token encrypted as the app decrypts it; null otherwise. */
    private JsonObject login(String userName, String password) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("userName").getAsString().equals(userName) && u.get("password").getAsString().equals(password)) {
                try {
                    String key = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))));
                    Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
                    u.addProperty("token", Base64.getEncoder().encodeToString(c.doFinal(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8))));
                } catch (GeneralSecurityException x) {
                    throw new IllegalStateException(x);
                }
                return publicUser(u);
            }
        }
        return null;
    }

    /** The logged-in user that the request names by userId and token, or null (no user, or a stale token). */
    JsonObject user(Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("id").getAsString().equals(p.get("userId")) && u.has("token") && u.get("token").getAsString().equals(p.get("token"))) {
                return u;
            }
        }
        return null;
    }

    /** The user's fields to give out: a copy without the password. */
    static JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** The id after the highest in the rows (1 when none). */
    static int nextId(JsonArray rows) {
        int id = 0;
        for (JsonElement e : rows) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        return id + 1;
    }

    /** Rows of the page (from 1), size rows a page. */
    static JsonArray page(JsonArray all, int page, int size) {
        int from = (page - 1) * size;
        JsonArray rows = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    private void reply(HttpExchange ex, JsonElement payload) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(holder(payload == null ? 404 : 200, payload)).getBytes(StandardCharsets.UTF_8));
    }

    /** The app's reply holder: state (200 ok), data, and msg when given. */
    static JsonObject holder(int state, JsonElement payload) {
        JsonObject holder = new JsonObject();
        holder.addProperty("state", state);
        holder.add("data", payload);
        return holder;
    }

    /** A failure reply: the state, no data, and msg. */
    static JsonObject failed(int state, String msg) {
        JsonObject h = holder(state, null);
        h.addProperty("msg", msg);
        return h;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's and a form body's parameters; the raw body (of any type) stays in the exchange's attribute "body". */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        ex.setAttribute("body", body.toByteArray());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        for (String form : new String[]{query, type.startsWith("application/x-www-form-urlencoded") ? body.toString("UTF-8") : null}) {
            if (form == null || form.isEmpty()) {
                continue;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    /** Starts the server with a data file: ApiServer data.json [port]. */
    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer(new File(args[0]));
        int port = s.start(args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("stub server on 127.0.0.1:" + port + ", road server on 127.0.0.1:" + s.roadPort);
    }
}
