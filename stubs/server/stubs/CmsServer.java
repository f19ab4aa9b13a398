/*
 * Serves every outside host the app uses from one loopback HttpServer. handle records each request
 * (method, path with raw query, lower-cased headers, body) before route dispatches on the path,
 * and any RuntimeException becomes a 500 carrying the exception text. route checks fixed paths
 * first, then the 90直播 category pattern, then episode playlists, segments and images, and falls
 * back to 404; a category for which live.zhibo90 returns null also ends in 404. Answers embed the
 * server's own base URL, so links the app follows come back here. requests() hands out a copy, so
 * tests can read it while handler threads keep appending.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the video CMS and the other outside hosts the app talks to (CMS API, app version and APK,
 * licence server, live-sports sources OneBall / JZB / 90直播, IPTV playlist, media and images), for tests
 * and the start command. Answers are computed from the data files in stubs/data/; every request is
 * recorded so tests can check what the app sent.
 */
public class CmsServer {

    /** One request as received: method, path plus raw query, lower-cased header names, body. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Recorded(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern MEDIA = Pattern.compile("/media/(\\d+)/(\\d+)/(\\d+)\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("/media/seg/(\\d+)\\.ts");
    private static final Pattern ZHIBO90_CATEGORY = Pattern.compile("/live/([a-z0-9_-]+)/?");

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<>());
    private final Vod vod = new Vod();
    private final Live live = new Live();
    private final String base;
    /** Set by a test: /app/version then offers the update as forced. */
    public volatile boolean forceUpdate;

    private CmsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cms-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on loopback; port 0 picks a free port. */
    public static CmsServer start(int port) {
        try {
            CmsServer s = new CmsServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start stub server on port " + port, e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A snapshot of the requests received so far, in arrival order. */
    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        CmsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> headers = new HashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new Recorded(method, rawQuery == null ? path : path + "?" + rawQuery, headers, body));
            route(ex, path, query(rawQuery));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Matcher m;
        String page;
        if (path.equals("/api.php/provide/vod/") || path.equals("/api.php/provide/vod")) {
            json(ex, vod.answer(q, base));
        } else if (path.equals("/api.php/auth/activate")) {
            // 授权服务器替身：任何激活码都不通过
            json(ex, refusal("激活码无效"));
        } else if (path.equals("/api.php/auth/check")) {
            json(ex, refusal("设备未激活"));
        } else if (path.equals("/app/version")) {
            JsonObject v = resource("/app_version.json").getAsJsonObject();
            v.addProperty("HBxz", base + "/app/download.apk");
            if (forceUpdate) v.addProperty("force_update", true);
            json(ex, v);
        } else if (path.equals("/app/download.apk")) {
            Media.apk(ex);
        } else if (path.equals("/live/config")) {
            send(ex, 200, "application/json; charset=utf-8", utf8(text("/live_sources.json").replace("{base}", base)));
        } else if (path.equals("/list.json")) {
            json(ex, live.oneBall(base));
        } else if (path.equals("/prod-api/match/list/new")) {
            json(ex, live.jzb(q, base));
        } else if (path.equals("/")) {
            send(ex, 200, "text/html; charset=utf-8", utf8(live.zhibo90("all", base)));
        } else if (path.startsWith("/live/stream/") && path.endsWith(".m3u8")) {
            send(ex, 200, Media.HLS, utf8(Media.playlist(base)));
        } else if ((m = ZHIBO90_CATEGORY.matcher(path)).matches() && (page = live.zhibo90(m.group(1), base)) != null) {
            send(ex, 200, "text/html; charset=utf-8", utf8(page));
        } else if ((m = MEDIA.matcher(path)).matches()) {
            if (vod.hasEpisode(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))) {
                send(ex, 200, Media.HLS, utf8(Media.playlist(base)));
            } else {
                notFound(ex);
            }
        } else if ((m = SEGMENT.matcher(path)).matches()) {
            send(ex, 200, "video/mp2t", Media.segment());
        } else if ((path.startsWith("/poster/") || path.startsWith("/logo/")) && path.endsWith(".png")) {
            send(ex, 200, "image/png", Media.png(path));
        } else if (path.equals("/iptv/playlist.m3u")) {
            send(ex, 200, "audio/x-mpegurl; charset=utf-8", utf8(text("/iptv.m3u").replace("{base}", base)));
        } else {
            notFound(ex);
        }
    }

    private static JsonObject refusal(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", msg);
        return o;
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", utf8("404 Not Found"));
    }

    private static void json(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", utf8(GSON.toJson(e)));
    }

    /** Sends the body; a HEAD request gets the same headers (Content-Length included) and no body. */
    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query parameters, UTF-8 URL-decoded; a repeated name keeps its last value. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    static String text(String name) {
        try (InputStream in = CmsServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IllegalStateException("missing stub data " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonElement resource(String name) {
        return JsonParser.parseString(text(name));
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
