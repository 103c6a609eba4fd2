// Stand-in for the app's web API (the real server can't be reached here): serves the app's endpoints
// from its own data file, computed from each query.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/** GET /api/v1/{ringtones,categories,search,stream/ID.wav} and /ringtone/ID on 127.0.0.1, from /standin/tones.json. */
public final class ApiServer {
    private static final String DATA_RESOURCE = "/standin/tones.json";
    private static final List<String> SORT_FIELDS = Arrays.asList("total_downloads", "id", "total_views");
    private static final Pattern STREAM_PATH = Pattern.compile("/api/v1/stream/(\\d+)\\.wav");
    private static final Pattern PAGE_PATH = Pattern.compile("/ringtone/(\\d+)");
    private static final int SAMPLE_RATE = 8000;
    private static final int SAMPLE_COUNT = SAMPLE_RATE / 4;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONArray categories;
    private final Map<String, JSONObject> categoriesById;
    private final Map<String, JSONObject> usersById;
    private final Map<String, JSONObject> tonesById; // in file order

    private ApiServer(HttpServer server, ExecutorService executor, JSONObject data) throws JSONException {
        this.server = server;
        this.executor = executor;
        this.categories = data.getJSONArray("categories");
        this.categoriesById = byId(categories);
        this.usersById = byId(data.getJSONArray("users"));
        this.tonesById = byId(data.getJSONArray("ringtones"));
    }

    private static Map<String, JSONObject> byId(JSONArray items) throws JSONException {
        Map<String, JSONObject> byId = new LinkedHashMap<>();
        for (int i = 0; i < items.length(); i++) {
            byId.put(items.getJSONObject(i).getString("id"), items.getJSONObject(i));
        }
        return byId;
    }

    public static ApiServer start(int port) {
        try {
            JSONObject data = new JSONObject(readResource(DATA_RESOURCE));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "api-stand-in");
                thread.setDaemon(true);
                return thread;
            });
            ApiServer api = new ApiServer(server, executor, data);
            server.createContext("/", api::handle);
            server.setExecutor(executor);
            server.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad " + DATA_RESOURCE, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/v1/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(api.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Matcher stream = STREAM_PATH.matcher(path);
            Matcher page = PAGE_PATH.matcher(path);
            if (path.equals("/api/v1/ringtones")) {
                sendJson(exchange, new JSONObject().put("status", true).put("data", ringtones(query)));
            } else if (path.equals("/api/v1/categories")) {
                sendJson(exchange, new JSONObject().put("status", true).put("data", categories));
            } else if (path.equals("/api/v1/search")) {
                JSONObject data = new JSONObject().put("ringtones", search(query));
                sendJson(exchange, new JSONObject().put("status", true).put("data", data));
            } else if (stream.matches() && tonesById.containsKey(stream.group(1))) {
                send(exchange, 200, "audio/wav", wav(Integer.parseInt(stream.group(1))));
            } else if (page.matches() && tonesById.containsKey(page.group(1))) {
                String title = escapeHtml(tonesById.get(page.group(1)).getString("nice_title"));
                send(exchange, 200, "text/html; charset=utf-8", utf8("<!DOCTYPE html><html><head><title>" + title
                        + "</title></head><body><h1>" + title + "</h1></body></html>"));
            } else {
                sendFailure(exchange, 404);
            }
        } catch (IllegalArgumentException e) { // also NumberFormatException and malformed %-escapes
            sendFailure(exchange, 400);
        } catch (JSONException | RuntimeException e) {
            sendFailure(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    private JSONArray ringtones(Map<String, String> query) throws JSONException {
        int categoryId = intParam(query, "category_id", 0);
        String order = query.getOrDefault("order", "id");
        String dir = query.getOrDefault("dir", "DESC").toUpperCase(Locale.ROOT);
        if (!SORT_FIELDS.contains(order) || !(dir.equals("ASC") || dir.equals("DESC"))) {
            throw new IllegalArgumentException("bad order or dir");
        }
        Comparator<JSONObject> comparator = Comparator.<JSONObject>comparingLong(tone -> tone.optLong(order))
                .thenComparingInt(tone -> tone.optInt("id"));
        return page(tonesById.values().stream()
                .filter(tone -> categoryId == 0 || tone.optInt("category_id") == categoryId)
                .sorted(dir.equals("ASC") ? comparator : comparator.reversed())
                .collect(Collectors.toList()), query);
    }

    private JSONArray search(Map<String, String> query) throws JSONException {
        String[] words = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
        return page(tonesById.values().stream()
                .filter(tone -> Arrays.stream(words).allMatch(niceTitle(tone)::contains))
                .sorted(Comparator.comparingInt(tone -> tone.optInt("id")))
                .collect(Collectors.toList()), query);
    }

    private static String niceTitle(JSONObject tone) {
        return tone.optString("nice_title").toLowerCase(Locale.ROOT);
    }

    /** Slices by offset/limit (defaults 0 and 30) and renders each tone as the API does. */
    private JSONArray page(List<JSONObject> sorted, Map<String, String> query) throws JSONException {
        int offset = intParam(query, "offset", 0);
        int limit = intParam(query, "limit", 30);
        JSONArray result = new JSONArray();
        for (int i = offset; i < sorted.size() && i < (long) offset + limit; i++) {
            result.put(render(sorted.get(i)));
        }
        return result;
    }

    private JSONObject render(JSONObject tone) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[] {"id", "title", "nice_title", "status", "total_likes", "total_comments",
                "total_downloads", "total_views", "created_at"}) {
            out.put(key, tone.get(key));
        }
        int id = tone.getInt("id");
        out.put("stream_url", baseUrl() + "stream/" + id + ".wav");
        out.put("public_url", "http://127.0.0.1:" + port() + "/ringtone/" + id);
        out.put("category", categoriesById.get(tone.getString("category_id")));
        return out.put("user", usersById.get(tone.getString("user_id")));
    }

    /** A 0.25 s PCM 16-bit mono 8000 Hz sine whose pitch depends on the tone id. */
    private static byte[] wav(int id) {
        double frequency = 200 + 10 * (id % 350);
        ByteBuffer buffer = ByteBuffer.allocate(44 + 2 * SAMPLE_COUNT).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(ascii("RIFF")).putInt(36 + 2 * SAMPLE_COUNT).put(ascii("WAVE")).put(ascii("fmt "))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put(ascii("data")).putInt(2 * SAMPLE_COUNT);
        for (int i = 0; i < SAMPLE_COUNT; i++) {
            buffer.putShort((short) (12000 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE)));
        }
        return buffer.array();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        String value = query.getOrDefault(name, "").trim();
        int number = value.isEmpty() ? fallback : Integer.parseInt(value);
        if (number < 0) {
            throw new IllegalArgumentException(name + " < 0");
        }
        return number;
    }

    private static void sendJson(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", utf8(body.toString()));
    }

    private static void sendFailure(HttpExchange exchange, int status) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", utf8("{\"status\":false}"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readResource(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing resource " + name);
            }
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
