/*
 * Stand-in for the portal's own server, which can't be had here: see README, "Stand-ins".
 * A small HTTP server on 127.0.0.1 for the tests and the start example.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Answers the app's requests as the portal does:
 * <ul>
 * <li>POST /api/outer/go/ver: the config, for a good sign over app_name and time; its URLs point at
 * this server and its ids are the ones the server was started with;</li>
 * <li>POST /api/outer/go/codes/ver: an invitation code check, signed over app_name and code;</li>
 * <li>POST /api/asset/add/ver: for the access token, a new video id, an upload auth that expires
 * after authLifetimeMillis, and the upload address of that video on this server;</li>
 * <li>POST /api/asset/readd/ver: a new upload auth for a known video id;</li>
 * <li>PUT /api/upload/{videoId}: keeps the video when its auth is valid and current, 401 when it
 * has expired;</li>
 * <li>POST /api/outer/go/users/avatar/?token=..., and POST of a picture to any /api/pictures/
 * address: keeps the picture and answers the URL where it can be read with GET /pictures/{name}.</li>
 * </ul>
 */
public class PortalServer {
    private final HttpServer mServer;
    private final String mBase;
    private final String mAccessToken;
    private final Map<String, String> mIds;
    private final Set<String> mCodes = new CopyOnWriteArraySet<>();
    /** auth → video id, and auth → the time it expires. */
    private final Map<String, String> mAuthVideo = new ConcurrentHashMap<>();
    private final Map<String, Long> mAuthExpiry = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mVideos = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mPictures = new ConcurrentHashMap<>();
    private final Gson mGson = new Gson();
    public volatile long authLifetimeMillis = 10 * 60 * 1000;

    /**
     * ids: the config's appID, appid, xiaomiId, xiaomikey and mch_id; accessToken: the token the
     * asset and picture endpoints accept; codes: the invitation codes it accepts.
     */
    public PortalServer(int port, Map<String, String> ids, String accessToken, String... codes) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mIds = ids;
        mAccessToken = accessToken;
        mCodes.addAll(java.util.Arrays.asList(codes));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String base() {
        return mBase;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The videos kept, by video id. */
    public Map<String, byte[]> videos() {
        return mVideos;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            if ("application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                form.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.equals("/api/outer/go/ver")) {
                json(exchange, 200, config(form));
            } else if (path.equals("/api/outer/go/codes/ver")) {
                json(exchange, 200, invitation(form));
            } else if (path.equals("/api/asset/add/ver")) {
                json(exchange, 200, assetAdd(form));
            } else if (path.equals("/api/asset/readd/ver")) {
                json(exchange, 200, assetReAdd(form));
            } else if (path.startsWith("/api/upload/") && "PUT".equals(exchange.getRequestMethod())) {
                upload(exchange, path.substring("/api/upload/".length()), body);
            } else if ((path.equals("/api/outer/go/users/avatar/") || path.startsWith("/api/pictures/"))
                    && "POST".equals(exchange.getRequestMethod())) {
                json(exchange, 200, picture(form, body, exchange.getRequestHeaders().getFirst("Content-Type")));
            } else if (path.startsWith("/pictures/") && mPictures.containsKey(path.substring(10))) {
                send(exchange, 200, mPictures.get(path.substring(10)));
            } else {
                json(exchange, 404, reply("code", 404, "msg", "not found"));
            }
        } catch (RuntimeException e) {
            json(exchange, 500, reply("code", 500, "msg", String.valueOf(e)));
        }
    }

    private Map<String, Object> config(Map<String, String> form) {
        if (!signed(form, "app_name", "time")) {
            return reply("code", 401, "msg", "签名错误");
        }
        Map<String, Object> data = new LinkedHashMap<>(mIds);
        data.put("BASE_WEB_URL", mBase + "/html/index.html?from=mobileApp");
        data.put("SGF_URL2", mBase + "/html/demo2.html");
        data.put("INV_URL", mBase + "/api/outer/go/codes/");
        data.put("PIC_URL", mBase + "/api/outer/go/users/avatar/");
        data.put("ASSET_ADD_URL", mBase + "/api/asset/add/");
        data.put("ASSET_READD_URL", mBase + "/api/asset/readd/");
        return reply("code", 200, "msg", "ok", "data", data);
    }

    private Map<String, Object> invitation(Map<String, String> form) {
        if (!signed(form, "app_name", "code")) {
            return reply("code", 401, "msg", "签名错误");
        }
        if (!mCodes.contains(form.get("code"))) {
            return reply("code", 404, "msg", "邀请码无效");
        }
        return reply("code", 200, "msg", "ok");
    }

    private Map<String, Object> assetAdd(Map<String, String> form) {
        if (!mAccessToken.equals(form.get("access_token"))) {
            return reply("status", "403", "msg", "access_token 无效");
        }
        String videoId = UUID.randomUUID().toString().replace("-", "");
        return reply("status", "200", "msg", "ok", "data", reply("VideoId", videoId,
                "UploadAuth", newAuth(videoId), "UploadAddress", mBase + "/api/upload/" + videoId));
    }

    private Map<String, Object> assetReAdd(Map<String, String> form) {
        if (!mAccessToken.equals(form.get("access_token"))) {
            return reply("status", "403", "msg", "access_token 无效");
        }
        String videoId = form.get("video_id");
        if (videoId == null || !mAuthVideo.containsValue(videoId)) {
            return reply("status", "404", "msg", "视频不存在");
        }
        return reply("status", "200", "msg", "ok", "data", reply("UploadAuth", newAuth(videoId)));
    }

    private void upload(HttpExchange exchange, String videoId, byte[] body) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !videoId.equals(mAuthVideo.get(auth))) {
            json(exchange, 403, reply("code", "InvalidAuth", "msg", "upload auth is not for this video"));
        } else if (System.currentTimeMillis() >= mAuthExpiry.get(auth)) {
            json(exchange, 401, reply("code", "TokenExpired", "msg", "upload auth has expired"));
        } else {
            mVideos.put(videoId, body);
            json(exchange, 200, reply("code", "OK", "VideoId", videoId));
        }
    }

    private Map<String, Object> picture(Map<String, String> form, byte[] body, String type) {
        if (!mAccessToken.equals(form.get("token"))) {
            return reply("code", 403, "msg", "token 无效");
        }
        if (body.length == 0 || type == null || !type.startsWith("image/")) {
            return reply("code", 400, "msg", "没有图片");
        }
        String name = UUID.randomUUID().toString().replace("-", "") + "." + type.substring(6);
        mPictures.put(name, body);
        return reply("code", 200, "msg", "ok", "data", reply("url", mBase + "/pictures/" + name));
    }

    private String newAuth(String videoId) {
        String auth = UUID.randomUUID().toString();
        mAuthVideo.put(auth, videoId);
        mAuthExpiry.put(auth, System.currentTimeMillis() + authLifetimeMillis);
        return auth;
    }

    /** Whether form's sign is the MD5 of the named fields as key=value pairs, in key order, joined by '&'. */
    private static boolean signed(Map<String, String> form, String... keys) {
        Map<String, String> sorted = new TreeMap<>();
        for (String key : keys) {
            if (form.get(key) == null) {
                return false;
            }
            sorted.put(key, form.get(key));
        }
        StringBuilder sb = new StringBuilder();
        sorted.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(v));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).equals(form.get("sign"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static Map<String, Object> reply(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private void json(HttpExchange exchange, int status, Object body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
