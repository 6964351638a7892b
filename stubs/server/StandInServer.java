// Stand-in for the app's own server (which can't be had): a small working HTTP server on 127.0.0.1
// that answers the routes the app calls (api/emoji/*, api/sticker/*, api/res/qiniutoken2,
// api/Account/MyExternalLogin*, api/goods/*, api/useraccount/*, api/analytics/gif/v1/*) from the
// data it is given (addEmoji, addSticker, putFile, setSetting ... or a JSON data file at start).
// Start: java -cp target/classes:<gson jar> server.StandInServer [port] [data.json]
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server. Lists are JSON objects kept in memory; "hot" sorts by likeCount, "new" by the
 * order items were added (newest first); likes, favourites and shares change the held items.
 * Replies are {statuscode:1,...} like the app's TYJsonStatusRes; an unknown route answers 404.
 */
public class StandInServer {
    public static final int STATUS_OK = 1;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final AtomicLong stamp = new AtomicLong(1);
    private final AtomicLong seq = new AtomicLong();

    private final List<JsonObject> emojis = new CopyOnWriteArrayList<>();
    private final List<JsonObject> stickers = new CopyOnWriteArrayList<>();
    private final Map<String, String> categoryOf = new HashMap<>();
    private final Map<String, Set<String>> favorites = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonElement> goods = new HashMap<>();
    private final Map<String, String> analyticsTokens = new HashMap<>();
    private final Set<String> analyticsEventIds = new HashSet<>();
    /** Analytics events received, in order. */
    public final List<JsonObject> analyticsEvents = new CopyOnWriteArrayList<>();
    private String ingestToken;
    /** Every request seen, as "METHOD path?query", and the bodies posted to each path. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, List<String>> posted = new HashMap<>();
    /** Paths that answer with this HTTP status instead (to try the app's error paths). */
    public final Map<String, Integer> failWith = new HashMap<>();

    public StandInServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address to give MySetting ("http://127.0.0.1:PORT/"). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    // ---- data it is given ----

    public synchronized JsonObject addEmoji(String category, JsonObject item) {
        return add(emojis, category, item);
    }

    public synchronized JsonObject addSticker(String category, JsonObject item) {
        return add(stickers, category, item);
    }

    private JsonObject add(List<JsonObject> list, String category, JsonObject item) {
        if (!item.has("resId")) {
            item.addProperty("resId", UUID.randomUUID().toString().replace("-", ""));
        }
        if (!item.has("likeCount")) item.addProperty("likeCount", 0);
        if (!item.has("favoriteCount")) item.addProperty("favoriteCount", 0);
        item.addProperty("_seq", seq.incrementAndGet());
        categoryOf.put(item.get("resId").getAsString(), category == null ? "" : category);
        list.add(item);
        stamp.incrementAndGet();
        return item;
    }

    public synchronized void setSetting(String key, String value) {
        settings.put(key, value);
        stamp.incrementAndGet();
    }

    /** Serves bytes at /files/NAME; returns the full URL. */
    public synchronized String putFile(String name, byte[] data) {
        files.put(name, data);
        return getUrl() + "files/" + name;
    }

    /** What api/goods/NAME and api/useraccount/NAME answer as "value" (e.g. a VIP status). */
    public synchronized void setValue(String route, JsonElement value) {
        goods.put(route, value);
    }

    /**
     * A user the server knows by an external sign-in: the provider and the id the app posts (QQ's
     * openid; for WeChat the sign-in code, which the app's server turns into its user).
     */
    public synchronized void addUser(String provider, String externalId, String userName, String userPic) {
        newUser(provider + ":" + externalId, userName, userPic, 0);
    }

    /** A new user under the external sign-in's key, with the next user id. */
    private JsonObject newUser(String external, String userName, String userPic, int gender) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", "u" + (users.size() + 1));
        u.addProperty("userName", userName);
        u.addProperty("userPic", userPic);
        u.addProperty("gender", gender);
        users.put(external, u);
        return u;
    }

    public synchronized JsonObject findEmoji(String resId) {
        return find(emojis, resId);
    }

    public synchronized List<String> postedTo(String path) {
        List<String> l = posted.get(path);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    /** Loads {"emojis":[{"category":..,"item":{..}}],"stickers":[..],"settings":{..}}. */
    public synchronized void load(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        if (o.has("emojis")) for (JsonElement e : o.getAsJsonArray("emojis")) {
            JsonObject r = e.getAsJsonObject();
            addEmoji(r.has("category") ? r.get("category").getAsString() : "", r.getAsJsonObject("item"));
        }
        if (o.has("stickers")) for (JsonElement e : o.getAsJsonArray("stickers")) {
            JsonObject r = e.getAsJsonObject();
            addSticker(r.has("category") ? r.get("category").getAsString() : "", r.getAsJsonObject("item"));
        }
        if (o.has("settings")) for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("settings").entrySet()) {
            setSetting(e.getKey(), e.getValue().getAsString());
        }
    }

    // ---- routes ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.equals("api/res/upload")) {
                // An upload (stand-in Qiniu): the body is the file, kept under its key.
                byte[] data = readBytes(ex.getRequestBody());
                requests.add(ex.getRequestMethod() + " " + path + "?" + ex.getRequestURI().getRawQuery());
                String key = q.get("key");
                // Any non-empty token is taken, the raw body is the file, and the reply gives key
                // and size. Qiniu's form upload instead reads token, key and file from a multipart
                // form, refuses a token not signed for the bucket, and answers with the key and
                // the file's hash.
                if (key == null || key.isEmpty() || q.get("token") == null || q.get("token").isEmpty()) {
                    send(ex, 400, "text/plain", "key and token are required".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                synchronized (this) {
                    files.put(key, data);
                }
                JsonObject r = new JsonObject();
                r.addProperty("key", key);
                r.addProperty("size", data.length);
                send(ex, 200, "application/json", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = readAll(ex.getRequestBody());
            requests.add(ex.getRequestMethod() + " " + path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            if ("POST".equals(ex.getRequestMethod())) {
                synchronized (this) {
                    posted.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                }
            }
            Integer fail = failWith.get(path);
            if (fail != null) {
                send(ex, fail, "text/plain", ("error " + fail).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("files/")) {
                byte[] data;
                synchronized (this) {
                    data = files.get(path.substring(6));
                }
                if (data == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "application/octet-stream", data);
                return;
            }
            Object reply;
            synchronized (this) {
                ingestToken = ex.getRequestHeaders().getFirst("X-Analytics-Ingest-Token");
                reply = route(path, q, body, user(ex));
            }
            if (reply == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof Integer) {
                send(ex, (Integer) reply, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The signed-in user from "Authorization: Bearer TOKEN", or the device user ("" if none). */
    private String user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            String u = tokens.get(auth.substring(7).trim());
            if (u != null) return u;
        }
        String dev = ex.getRequestHeaders().getFirst("deviceid");
        return dev == null ? "" : dev;
    }

    private Object route(String path, Map<String, String> q, String body, String user) {
        switch (path) {
            case "api/emoji/hotlist2":
                return list(emojis, q, true);
            case "api/emoji/newlist":
                return list(emojis, q, false);
            case "api/sticker/hotlist2":
                return list(stickers, q, true);
            case "api/sticker/newlist2":
                return list(stickers, q, false);
            case "api/sticker/catagories": {
                List<String> cats = new ArrayList<>();
                for (JsonObject s : stickers) {
                    String c = categoryOf.get(s.get("resId").getAsString());
                    if (c != null && !c.isEmpty() && !cats.contains(c)) cats.add(c);
                }
                return cats;
            }
            case "api/emoji/search":
                return search(q);
            case "api/emoji/like2":
                return toggle(likes, "likeCount", user, q.get("resid"), "true".equals(q.get("isLike")));
            case "api/emoji/favorte2":
                return toggle(favorites, "favoriteCount", user, q.get("resid"), "true".equals(q.get("isFavorite")));
            case "api/emoji/share2": {
                JsonObject item = find(emojis, q.get("resid"));
                if (item == null) return 404;
                item.addProperty("shareCount", item.has("shareCount") ? item.get("shareCount").getAsInt() + 1 : 1);
                return value(item);
            }
            case "api/emoji/favoritelist": {
                JsonArray out = new JsonArray();
                Set<String> fav = favorites.getOrDefault(user, new HashSet<>());
                for (JsonObject e : emojis) if (fav.contains(e.get("resId").getAsString())) out.add(clean(e));
                return page(out, q);
            }
            case "api/emoji/setting": {
                JsonObject r = ok();
                r.addProperty("stamp", stamp.get());
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("key", e.getKey());
                    item.addProperty("value", e.getValue());
                    item.addProperty("region", q.getOrDefault("cregion", ""));
                    list.add(item);
                }
                r.add("resList", list);
                return r;
            }
            case "api/res/qiniutoken2": {
                // One token for each file asked for; a file whose md5 the server holds already exists.
                JsonArray out = new JsonArray();
                JsonElement in = JsonParser.parseString(body.isEmpty() ? "[]" : body);
                if (in.isJsonArray()) for (JsonElement f : in.getAsJsonArray()) {
                    JsonObject file = f.getAsJsonObject();
                    String md5 = file.has("md5") ? file.get("md5").getAsString() : UUID.randomUUID().toString();
                    String key = md5 + (file.has("ext") ? "." + file.get("ext").getAsString() : "");
                    JsonObject t = new JsonObject();
                    t.addProperty("uploadToken", UUID.randomUUID().toString());
                    t.addProperty("savedKey", key);
                    t.addProperty("dataStoreUrl", getUrl() + "files/" + key);
                    t.addProperty("alreadyExists", files.containsKey(key));
                    out.add(t);
                }
                return out;
            }
            default:
                break;
        }
        if (path.startsWith("api/Account/MyExternalLogin")) {
            return login(path.substring("api/Account/MyExternalLogin".length()), body);
        }
        if (path.equals("api/useraccount/updateuserinfo")) {
            // Keeps the signed-in user's new profile fields.
            JsonObject u = null;
            for (JsonObject known : users.values()) if (known.get("userId").getAsString().equals(user)) u = known;
            if (u == null) return 401;
            JsonObject in = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("userInfo");
            if (in != null && in.has("nickName")) u.add("userName", in.get("nickName"));
            if (in != null && in.has("userImageUrl")) u.add("userPic", in.get("userImageUrl"));
            JsonObject r = ok();
            r.addProperty("value", true);
            return r;
        }
        if (path.startsWith("api/goods/") || path.startsWith("api/useraccount/")) {
            JsonElement v = goods.get(path);
            if (v == null) return 404;
            if (path.equals("api/goods/bought") && q.containsKey("restype") && v.isJsonArray()) {
                // The bought resources of the type asked for (a store tab's list).
                JsonArray ofType = new JsonArray();
                for (JsonElement e : v.getAsJsonArray()) {
                    JsonElement type = e.getAsJsonObject().get("resType");
                    if (type != null && q.get("restype").equals(type.getAsString())) ofType.add(e);
                }
                v = ofType;
            }
            JsonObject r = ok();
            r.add("value", v);
            return r;
        }
        if (path.equals("api/analytics/gif/v1/sessions")) {
            // Opens an analytics session for the installation: an id, an ingest token, an expiry.
            JsonObject in = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
            if (!in.has("installationId")) return 400;
            String sessionId = UUID.randomUUID().toString();
            String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            analyticsTokens.put(token, sessionId);
            JsonObject r = new JsonObject();
            r.addProperty("schemaVersion", 1);
            r.addProperty("sessionId", sessionId);
            r.addProperty("ingestToken", token);
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", java.util.Locale.US);
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            r.addProperty("expiresAtUtc", f.format(new java.util.Date(System.currentTimeMillis() + 3600_000L)));
            return r;
        }
        if (path.equals("api/analytics/gif/v1/events")) {
            // Keeps each event once (by eventId) for its session; a wrong token is refused.
            JsonObject in = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
            String sessionId = in.has("sessionId") ? in.get("sessionId").getAsString() : "";
            if (ingestToken == null || !sessionId.equals(analyticsTokens.get(ingestToken))) return 401;
            JsonArray accepted = new JsonArray();
            JsonArray duplicates = new JsonArray();
            if (in.has("events")) for (JsonElement e : in.getAsJsonArray("events")) {
                String id = e.getAsJsonObject().get("eventId").getAsString();
                if (analyticsEventIds.add(id)) {
                    analyticsEvents.add(e.getAsJsonObject());
                    accepted.add(id);
                } else {
                    duplicates.add(id);
                }
            }
            JsonObject r = new JsonObject();
            r.add("accepted", accepted);
            r.add("duplicates", duplicates);
            r.add("rejected", new JsonArray());
            return r;
        }
        return null;
    }

    private Object login(String provider, String body) {
        JsonObject in = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        if (provider.isEmpty() || !in.has("accessToken") || in.get("accessToken").isJsonNull() || in.get("accessToken").getAsString().isEmpty()) {
            return 400;
        }
        String external = provider + ":" + (in.has("userId") ? in.get("userId").getAsString() : in.get("accessToken").getAsString());
        JsonObject u = users.get(external);
        if (u == null) {
            // The app posts its gender by name (Male, Female, Other) and reads it back as that number.
            JsonElement gender = in.get("gender");
            u = newUser(external, in.has("userNick") ? in.get("userNick").getAsString() : "",
                    in.has("userPic") ? in.get("userPic").getAsString() : "",
                    gender == null || !gender.isJsonPrimitive() ? 0 : gender.getAsJsonPrimitive().isNumber() ? gender.getAsInt()
                            : java.util.Arrays.asList("Male", "Female", "Other").indexOf(gender.getAsString()));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.get("userId").getAsString());
        JsonObject r = u.deepCopy();
        r.addProperty("access_token", token);
        r.addProperty("token_type", "bearer");
        return r;
    }

    private Object toggle(Map<String, Set<String>> sets, String counter, String user, String resId, boolean on) {
        JsonObject item = find(emojis, resId);
        if (item == null) return 404;
        Set<String> set = sets.computeIfAbsent(user, k -> new HashSet<>());
        boolean changed = on ? set.add(resId) : set.remove(resId);
        if (changed) {
            item.addProperty(counter, Math.max(0, item.get(counter).getAsInt() + (on ? 1 : -1)));
            stamp.incrementAndGet();
        }
        return value(item);
    }

    private JsonObject search(Map<String, String> q) {
        String kw = q.getOrDefault("keyword", "").toLowerCase();
        JsonArray out = new JsonArray();
        for (JsonObject e : emojis) {
            boolean hit = kw.isEmpty();
            if (!hit && e.has("tags")) for (JsonElement t : e.getAsJsonArray("tags")) {
                String tag = t.isJsonObject() && t.getAsJsonObject().has("tag") ? t.getAsJsonObject().get("tag").getAsString() : t.toString();
                if (tag.toLowerCase().contains(kw)) hit = true;
            }
            String cat = categoryOf.get(e.get("resId").getAsString());
            if (!hit && cat != null && cat.toLowerCase().contains(kw)) hit = true;
            if (hit) out.add(searchItem(e));
        }
        int from = parseInt(q.get("preh"), 0);
        JsonArray page = new JsonArray();
        for (int i = from; i < out.size() && page.size() < 50; i++) page.add(out.get(i));
        JsonObject r = ok();
        r.add("resources", page);
        r.addProperty("baseurl", getUrl());
        r.addProperty("searchHandle", from + page.size() < out.size() ? String.valueOf(from + page.size()) : "");
        return r;
    }

    /** A held emoji as a search reply gives it: tags as plain names. */
    private static JsonObject searchItem(JsonObject e) {
        JsonObject c = clean(e);
        if (c.has("tags")) {
            JsonArray names = new JsonArray();
            for (JsonElement t : c.getAsJsonArray("tags")) {
                names.add(t.isJsonObject() && t.getAsJsonObject().has("tag") ? t.getAsJsonObject().get("tag").getAsString() : t.getAsString());
            }
            c.add("tags", names);
        }
        return c;
    }

    private JsonObject list(List<JsonObject> src, Map<String, String> q, boolean hot) {
        String cat = q.getOrDefault("catagory", "");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : src) {
            if (cat.isEmpty() || cat.equals(categoryOf.get(e.get("resId").getAsString()))) l.add(e);
        }
        Comparator<JsonObject> bySeq = Comparator.comparingLong(e -> -e.get("_seq").getAsLong());
        l.sort(hot ? Comparator.<JsonObject>comparingInt(e -> -e.get("likeCount").getAsInt()).thenComparing(bySeq) : bySeq);
        JsonArray out = new JsonArray();
        for (JsonObject e : l) out.add(clean(e));
        return page(out, q);
    }

    private JsonObject page(JsonArray all, Map<String, String> q) {
        int from = parseInt(q.get("from"), 0);
        int count = parseInt(q.get("count"), all.size());
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < all.size() && out.size() < count; i++) out.add(all.get(i));
        JsonObject r = ok();
        r.add("resList", out);
        r.addProperty("baseUrl", getUrl());
        r.addProperty("stamp", stamp.get());
        r.addProperty("refreshDate", System.currentTimeMillis());
        return r;
    }

    private JsonObject value(JsonObject item) {
        JsonObject r = ok();
        r.add("value", clean(item));
        return r;
    }

    private static JsonObject clean(JsonObject e) {
        JsonObject c = e.deepCopy();
        c.remove("_seq");
        return c;
    }

    private static JsonObject find(List<JsonObject> list, String resId) {
        if (resId == null) return null;
        for (JsonObject e : list) if (resId.equals(e.get("resId").getAsString())) return e;
        return null;
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("statuscode", STATUS_OK);
        r.addProperty("statusdesc", "Ok");
        return r;
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String readAll(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The bytes uploaded or given under this key, or null. */
    public synchronized byte[] getFile(String key) {
        return files.get(key);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    /** Runs the server until the process is stopped: [port] [data.json]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StandInServer s = new StandInServer(port);
        if (args.length > 1) s.load(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        s.start();
        System.out.println("stand-in server on " + s.getUrl());
    }
}
