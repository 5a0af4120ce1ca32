// Stand-in for the app's REST backend (see org.app.data.RestApi), for local runs and tests.
// Not the real server: data comes from /backend/data.json and all state lives in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer {
  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

  private final String stableVersion;
  private final JsonArray categories;
  private final List<JsonObject> offers = new ArrayList<>();
  private final byte[] png;
  // All state below is guarded by "this".
  private final Map<String, JsonObject> devices = new HashMap<>();      // udid -> last PUT /device body
  private final Map<String, String> tokens = new HashMap<>();           // token -> udid
  private final Map<String, Set<String>> favorites = new HashMap<>();   // udid -> offer ids
  private final Map<String, Set<String>> installed = new HashMap<>();   // udid -> package names
  private final SecureRandom random = new SecureRandom();
  private HttpServer server;

  public BackendServer(String stableVersion) {
    this.stableVersion = stableVersion;
    JsonObject data = new JsonParser().parse(new InputStreamReader(resource("/backend/data.json"),
        StandardCharsets.UTF_8)).getAsJsonObject();
    categories = data.getAsJsonArray("categories");
    for (JsonElement e : data.getAsJsonArray("offers")) offers.add(e.getAsJsonObject());
    try (InputStream in = resource("/backend/pic.png")) {
      png = in.readAllBytes();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static InputStream resource(String name) {
    InputStream in = BackendServer.class.getResourceAsStream(name);
    if (in == null) throw new IllegalStateException("resource not on the class path: " + name);
    return in;
  }

  /** Binds 127.0.0.1 on the given port (0 = any free port) and returns the bound port. */
  public int start(int port) {
    try {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    server.createContext("/", this::handle);
    server.start();
    return server.getAddress().getPort();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    if (server != null) server.stop(0);
  }

  /** The last body registered through PUT /device for this udid, or null. */
  public synchronized Map<String, Object> device(String udid) {
    JsonObject body = devices.get(udid);
    return body == null ? null : GSON.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
  }

  /** Makes every issued token invalid, as if they had expired. */
  public synchronized void revokeTokens() {
    tokens.clear();
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      if (ex.getRequestMethod().equals("GET") && path.equals("/img/pic.png")) {
        send(ex, 200, "image/png", png);
        return;
      }
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      JsonObject reply;
      synchronized (this) {
        try {
          reply = route(ex.getRequestMethod() + " " + path, query(ex.getRequestURI().getRawQuery()),
              body, ex.getRequestHeaders().getFirst("Authorization"));
        } catch (RuntimeException e) { // bad JSON, bad numbers and the like
          reply = error(400, "bad request: " + e.getMessage());
        }
      }
      if (reply == null) send(ex, 401, "application/json; charset=utf-8", new byte[0]);
      else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) ex.getResponseBody().write(bytes);
  }

  /** Returns the JSON reply, or null for HTTP 401. */
  private JsonObject route(String call, Map<String, String> q, String body, String auth) {
    switch (call) {
      case "PUT /device": {
        JsonObject device = json(body);
        String udid = string(device, "udid");
        if (udid == null) return error(400, "udid is required");
        JsonObject content = new JsonObject();
        content.addProperty("is_new", devices.put(udid, device) == null);
        return ok(content);
      }
      case "POST /token": {
        String udid = string(json(body), "udid");
        if (udid == null || !devices.containsKey(udid)) return error(403, "unknown device");
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), udid);
        JsonObject content = new JsonObject();
        content.addProperty("access_token", token.toString());
        content.addProperty("expires_in", 3600);
        content.addProperty("token_type", "Bearer");
        return ok(content);
      }
      case "GET /client": {
        JsonObject content = new JsonObject();
        content.addProperty("stable_version", stableVersion);
        content.addProperty("store_link", "https://play.google.com/store/apps/details?id=com.giftlab.tank");
        return ok(content);
      }
      default:
        break;
    }
    String udid = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(auth.substring(7).trim()) : null;
    if (udid == null) return null;
    Set<String> favs = favorites.computeIfAbsent(udid, k -> new LinkedHashSet<>());
    Set<String> apps = installed.computeIfAbsent(udid, k -> new HashSet<>());
    switch (call) {
      case "GET /category":
        return ok(categories, categories.size(), 0, 0);
      case "GET /offer": {
        String mode = q.get("mode"), category = q.get("category_id"), excluded = q.get("excluded_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : offers) {
          String id = string(o, "id");
          boolean match = "favor".equals(mode) ? favs.contains(id)
              : (category == null || category.equals(string(o, "category_id")))
                  && !("suggestions".equals(mode) && id.equals(excluded));
          if (match) found.add(o);
        }
        int limit = Math.max(0, Integer.parseInt(q.getOrDefault("limit", "0")));
        int offset = Math.max(0, Integer.parseInt(q.getOrDefault("offset", "0")));
        int from = Math.min(offset, found.size());
        int to = limit == 0 ? found.size() : Math.min(found.size(), from + limit);
        JsonArray content = new JsonArray();
        for (JsonObject o : found.subList(from, to)) content.add(render(o, favs));
        return ok(content, found.size(), offset, limit);
      }
      case "PUT /favorite": {
        String id = q.get("offer_id");
        if (offer(id) == null) return error(404, "no such offer: " + id);
        if ("on".equals(q.get("mode"))) favs.add(id);
        else if ("off".equals(q.get("mode"))) favs.remove(id);
        else return error(400, "mode must be on or off");
        return ok(JsonNull.INSTANCE);
      }
      case "POST /notice_install": {
        JsonArray list = json(body).getAsJsonArray("apps");
        apps.clear();
        if (list != null) for (JsonElement e : list) apps.add(e.getAsString());
        return ok(JsonNull.INSTANCE);
      }
      case "GET /offer_special":
      case "GET /offer_special_state": {
        int total = 0, done = 0;
        JsonArray open = new JsonArray();
        for (JsonObject o : offers) {
          if (!o.has("special") || !o.get("special").getAsBoolean()) continue;
          total++;
          if (apps.contains(string(o, "package"))) {
            done++;
            continue;
          }
          JsonObject item = new JsonObject();
          item.addProperty("name", string(o, "name"));
          item.addProperty("preview_text", string(o, "preview_text"));
          item.addProperty("icon", base() + string(o, "icon"));
          item.addProperty("link", string(o, "link"));
          open.add(item);
        }
        JsonObject content = new JsonObject();
        if (call.endsWith("_state")) {
          content.addProperty("show", done < total ? 1 : 0);
          content.addProperty("count", total - done);
        } else {
          JsonObject state = new JsonObject();
          state.addProperty("total_count", total);
          state.addProperty("install_count", done);
          content.add("state", state);
          content.add("offer_list", open);
        }
        return ok(content);
      }
      default:
        return error(404, "no such endpoint: " + call);
    }
  }

  private JsonObject offer(String id) {
    for (JsonObject o : offers) if (string(o, "id").equals(id)) return o;
    return null;
  }

  /** A copy of the offer with the caller's favourite flag, the live favourite count and absolute image URLs. */
  private JsonObject render(JsonObject o, Set<String> favs) {
    JsonObject r = o.deepCopy();
    String id = string(o, "id");
    int count = o.has("total_favorite") ? o.get("total_favorite").getAsInt() : 0;
    for (Set<String> s : favorites.values()) if (s.contains(id)) count++;
    r.addProperty("favorite", favs.contains(id) ? 1 : 0);
    r.addProperty("total_favorite", count);
    if (r.has("icon")) r.addProperty("icon", base() + string(r, "icon"));
    if (r.has("reward")) r.addProperty("reward", string(r, "reward").replace("src=\"/", "src=\"" + base() + "/"));
    List<JsonObject> images = new ArrayList<>();
    if (r.has("preview_image_data")) images.add(r.getAsJsonObject("preview_image_data"));
    if (r.has("image_data_list")) for (JsonElement e : r.getAsJsonArray("image_data_list")) images.add(e.getAsJsonObject());
    for (JsonObject image : images) image.addProperty("file", base() + string(image, "file"));
    return r;
  }

  private String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private static JsonObject ok(JsonElement content) {
    return ok(content, 0, 0, 0);
  }

  private static JsonObject ok(JsonElement content, int total, int offset, int limit) {
    JsonObject meta = new JsonObject();
    meta.addProperty("total", total);
    meta.addProperty("offset", offset);
    meta.addProperty("limit", limit);
    JsonObject data = new JsonObject();
    data.add("meta", meta);
    data.add("content", content);
    JsonObject reply = error(0, null);
    reply.add("data", data);
    return reply;
  }

  private static JsonObject error(int code, String text) {
    JsonObject error = new JsonObject();
    error.addProperty("code", code);
    error.addProperty("text", text);
    JsonObject reply = new JsonObject();
    reply.add("error", error);
    return reply;
  }

  private static JsonObject json(String body) {
    JsonElement e = new JsonParser().parse(body);
    if (!e.isJsonObject()) throw new IllegalArgumentException("body is not a JSON object");
    return e.getAsJsonObject();
  }

  private static String string(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<>();
    if (raw == null) return q;
    for (String pair : raw.split("&")) {
      int i = pair.indexOf('=');
      if (pair.isEmpty()) continue;
      q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
          i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
    }
    return q;
  }

  public static void main(String[] args) {
    BackendServer server = new BackendServer(args.length > 1 ? args[1] : "1.0");
    server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println(server.baseUrl());
  }
}
