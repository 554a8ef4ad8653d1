/*
 * Stand-in for the app's backend: serves the paths of com.selretro.zyc.config.API (and the IM
 * stand-in's /im/ paths, the storage's /oss/ for uploads) on 127.0.0.1 with the JDK's HttpServer and Gson, state in memory.
 * What no user of the app can create comes from the seed file stubs/server/seed.json.
 * In-process: Backend.start(port) ... stop(). On its own: main [port [seed]] (port 18080 by default).
 */
package backend;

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
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {
    public static final String SEED = "stubs/server/seed.json";
    /** The market as other users left it before this phone (merchants, their products and demands). */
    public static final String MARKET = "stubs/server/market.json";
    /** Files the stand-in serves as they are (the start images, the version's apk). */
    static final String STATIC = "stubs/server/files";
    static final Gson GSON = new Gson();

    /** One endpoint: takes the request, answers the JSON body of the reply. */
    interface Handler {
        JsonElement handle(Req req) throws Exception;
    }

    /** The endpoints by path; a path not in here answers HTTP 404. */
    final Map<String, Handler> routes = new HashMap<>();
    public final JsonObject seed;
    public final Billing billing = new Billing();
    public final Accounts accounts;
    public final Im im;
    public final Market market;
    public final Shop shop;
    public final Live live;
    public final Wallet wallet;
    public final Merchants merchants;
    /** Images the app sent as Base64 (publishing, merchant applications), served back under /upload/. */
    private final java.nio.file.Path uploads = Files.createTempDirectory("uploads");
    public final Video video;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    private Backend(int port, String seedPath) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        routes.put("/api/live/getStartImage", r -> {
            JsonArray urls = new JsonArray();
            for (JsonElement path : seed.getAsJsonArray("startImages")) urls.add(r.base + path.getAsString());
            return list(urls);
        });
        routes.put("/api/common/getVersionMessage", r -> {
            JsonObject version = seed.getAsJsonObject("version").deepCopy();
            version.addProperty("url", r.base + version.get("url").getAsString());
            return ok("", version);
        });
        accounts = new Accounts(this);
        im = new Im(this);
        market = new Market(this);
        shop = new Shop(this);
        wallet = new Wallet(this);
        live = new Live(this);
        new Publishing(this);
        merchants = new Merchants(this);
        video = new Video(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return new Backend(port, SEED);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new Backend(port, args.length > 1 ? args[1] : SEED).market.load(MARKET);
        System.out.println("backend listening on http://127.0.0.1:" + port + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/oss/")) {
            video.oss(ex);
            return;
        }
        Handler h = routes.get(ex.getRequestURI().getPath());
        byte[] out;
        int status = 200;
        java.nio.file.Path file = Paths.get(STATIC, ex.getRequestURI().getPath()).normalize();
        if (ex.getRequestURI().getPath().startsWith("/upload/"))
            file = uploads.resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        if (h == null && (file.startsWith(STATIC) || file.startsWith(uploads)) && Files.isRegularFile(file)) {
            out = Files.readAllBytes(file);
        } else if (h == null) {
            status = 404;
            out = "Not Found".getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                out = GSON.toJson(h.handle(new Req(ex))).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The image as the stand-in serves it: a link of its own is kept, Base64 is saved as a file; "" for none. */
    String image(Req r, String value) throws IOException {
        if (value.isEmpty() || value.startsWith("http")) return value;
        java.nio.file.Path file = Files.createTempFile(uploads, "img", ".jpg");
        Files.write(file, java.util.Base64.getMimeDecoder().decode(value));
        return r.base + "/upload/" + file.getFileName();
    }

    /** The images of an array field, each as image() keeps or saves it. */
    JsonArray images(Req r, String field) throws IOException {
        JsonArray out = new JsonArray();
        JsonElement e = r.body.get(field);
        if (e != null && e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) {
            String url = image(r, i.getAsString().trim());
            if (!url.isEmpty()) out.add(url);
        }
        return out;
    }

    /** BaseResult / BaseTResult: {code, msg[, data]}; code 0 is success. */
    static JsonObject result(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    static JsonObject ok(String msg, Object data) {
        return result(0, msg, data);
    }

    static JsonObject fail(String msg) {
        return result(1, msg, null);
    }

    /** BaseListResult: {code, msg, data: [...]}. */
    static JsonObject list(Object items) {
        return result(0, "", items);
    }

    /** A request: the query parameters and, for a POST, the JSON object of its body. */
    static class Req {
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        /** This server's address as the client reached it, for the links it hands out. */
        final String base;

        Req(HttpExchange ex) throws IOException {
            base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
            body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        }

        /** A parameter from the body or the query, trimmed; "" when absent. */
        String get(String name) {
            JsonElement e = body.get(name);
            String v = e != null && !e.isJsonNull() ? (e.isJsonPrimitive() ? e.getAsString() : e.toString())
                    : query.get(name);
            return v == null ? "" : v.trim();
        }
    }
}
