// Stand-in for the app's servers, which cannot be had here: the game API and its Socket.IO on :3000 (GameApi), the
// payment API on :80, and over TLS on :443 the OTP and support backends (backend.example, SupportApi), imgbb's image
// upload (api.imgbb.com) and OneSignal's push API (onesignal.com). Tests and the start command run it in-process with
// start(apiSecretKey). The JVM's hosts file (-Djdk.net.hosts.file) points those names here; the TLS key and certificate
// are read from the trust store the JVM is given (-Djavax.net.ssl.trustStore, a PKCS12 file). It sends no mail and no
// push: codes, alerts, pushes and uploads are kept in the static fields below for runs and tests to read.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    /** Every OTP mail it would send: the send_otp.php request plus "otp", the code. */
    public static final List<JSONObject> OUTBOX = new CopyOnWriteArrayList<>();
    /** Every send_login_alert.php request. */
    public static final List<JSONObject> ALERTS = new CopyOnWriteArrayList<>();
    /** Every push sent to onesignal.com: the request plus "id" and "authorization". */
    public static final List<JSONObject> PUSHES = new CopyOnWriteArrayList<>();
    /** Payment IDs an admin issued, with their amounts; a run or test puts them here. */
    public static final Map<String, Long> PAYMENT_IDS = new ConcurrentHashMap<>();
    /** Redeemed payment IDs, each with the redeem request that used it. */
    public static final Map<String, JSONObject> REDEEMED = new ConcurrentHashMap<>();
    /** Uploaded files (imgbb images, support uploads) by the URL they are served at. */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    static final Map<String, String> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    private static volatile boolean paymentEnabled;
    private static String apiKey;
    private static SocketIOServer io;

    /** Starts the servers; if they already run, only re-attaches the game watchers (a Firestore reset drops them). */
    public static synchronized void start(String apiSecretKey) throws Exception {
        if (io == null) {
            SslContext ssl = tls();
            apiKey = apiSecretKey;
            Configuration c = new Configuration();
            c.setPort(3000);
            c.getSocketConfig().setReuseAddress(true);
            SocketIOServer s = new SocketIOServer(c);
            s.setPipelineFactory(new SocketIOChannelInitializer() {
                @Override protected void addSocketioHandlers(ChannelPipeline p) {
                    super.addSocketioHandlers(p);
                    p.addBefore(AUTHORIZE_HANDLER, "api", new Http(3000));
                }
            });
            s.start();
            io = s;
            NioEventLoopGroup group = new NioEventLoopGroup(2);
            serve(group, 80, null);
            serve(group, 443, ssl);
        }
        GameApi.watch();
    }

    /** Empties the in-memory stores (not the Firestore stand-in), e.g. between tests. */
    public static synchronized void reset() {
        OUTBOX.clear(); ALERTS.clear(); PUSHES.clear(); PAYMENT_IDS.clear(); REDEEMED.clear(); FILES.clear(); TYPES.clear();
        synchronized (codes) { codes.clear(); }
        paymentEnabled = false;
        SupportApi.reset();
    }

    /** The admin's payment-system switch: GET /api/payment/status reports it and the socket announces each change. */
    public static void setPaymentEnabled(boolean enabled) {
        paymentEnabled = enabled;
        emit("system_status_changed", "enabled", enabled);
    }

    /** The last code mailed to this address, or null. */
    public static String otpSentTo(String email) {
        for (int i = OUTBOX.size() - 1; i >= 0; i--) if (OUTBOX.get(i).optString("email").equals(email)) return OUTBOX.get(i).optString("otp");
        return null;
    }

    static void emit(String event, Object... keysAndValues) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        if (io != null) io.getBroadcastOperations().sendEvent(event, data);
    }

    private static void serve(NioEventLoopGroup group, int port, SslContext ssl) throws InterruptedException {
        new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).option(ChannelOption.SO_REUSEADDR, true).childHandler(new ChannelInitializer<Channel>() {
            @Override protected void initChannel(Channel ch) {
                if (ssl != null) ch.pipeline().addLast(ssl.newHandler(ch.alloc()));
                ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(64 << 20), new Http(port));
            }
        }).bind(port).sync();
    }

    private static SslContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) { ks.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        return SslContextBuilder.forServer(kmf).build();
    }

    /** One HTTP request, copied out of netty's buffers. */
    static final class Req {
        final int port;
        final String method, host, path;
        final Map<String, List<String>> query;
        final HttpHeaders headers;
        final byte[] body;

        Req(FullHttpRequest r, int port) {
            QueryStringDecoder d = new QueryStringDecoder(r.uri());
            this.port = port;
            method = r.method().name();
            host = String.valueOf(r.headers().get(HttpHeaderNames.HOST)).replaceAll(":\\d+$", "").toLowerCase();
            path = d.path();
            query = d.parameters();
            headers = r.headers().copy();
            body = ByteBufUtil.getBytes(r.content());
        }

        String param(String name) {
            List<String> v = query.get(name);
            return v == null ? null : v.get(0);
        }

        JSONObject json() throws JSONException {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JSONObject() : new JSONObject(s);
        }

        boolean is(String m, String p) { return method.equals(m) && path.equals(p); }
    }

    @ChannelHandler.Sharable
    private static final class Http extends ChannelInboundHandlerAdapter {
        private final int port;

        Http(int port) { this.port = port; }

        @Override public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || port == 3000 && !((FullHttpRequest) msg).uri().startsWith("/api/")) {
                ctx.fireChannelRead(msg);
                return;
            }
            Req q = new Req((FullHttpRequest) msg, port);
            ((FullHttpRequest) msg).release();
            pool.execute(() -> {
                FullHttpResponse res;
                try {
                    res = route(q);
                } catch (Exception e) {
                    res = json(500, new JSONObject(Map.of("success", false, "error", String.valueOf(e))));
                }
                ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
            });
        }
    }

    private static FullHttpResponse route(Req q) throws Exception {
        if (q.port == 3000) return GameApi.handle(q);
        if (q.port == 80) return payment(q);
        if (q.method.equals("GET") && FILES.containsKey("https://" + q.host + q.path)) {
            String url = "https://" + q.host + q.path;
            return reply(200, TYPES.getOrDefault(url, "application/octet-stream"), FILES.get(url));
        }
        switch (q.host) {
            case "backend.example": return q.path.startsWith("/otp/phps/v1/") ? otp(q) : SupportApi.handle(q);
            case "api.imgbb.com": return imgbb(q);
            case "onesignal.com": return push(q);
            default: return notFound(q);
        }
    }

    private static FullHttpResponse payment(Req q) throws JSONException {
        if (!apiKey.equals(q.headers.get("x-api-key"))) return json(401, fail("Invalid API key."));
        if (q.is("GET", "/api/payment/status")) return json(200, new JSONObject().put("enabled", paymentEnabled));
        if (!q.is("POST", "/api/payment/redeem")) return notFound(q);
        JSONObject b = q.json();
        String id = b.optString("payment_id").trim();
        synchronized (PAYMENT_IDS) {
            Long amount = PAYMENT_IDS.get(id);
            if (amount == null) return json(404, fail("Invalid Payment ID.").put("code", "INVALID_ID"));
            if (REDEEMED.containsKey(id)) return json(409, fail("This Payment ID has already been used.").put("code", "ALREADY_USED"));
            REDEEMED.put(id, b);
            return json(200, new JSONObject().put("success", true).put("amount", amount));
        }
    }

    private static FullHttpResponse otp(Req q) throws JSONException {
        JSONObject b = q.json();
        String email = b.optString("email").trim();
        switch (q.path.substring(q.path.lastIndexOf('/') + 1)) {
            case "send_otp.php": {
                if (email.isEmpty()) return json(400, status("error", "Email is required."));
                StringBuilder code = new StringBuilder();
                for (int i = b.optInt("otp_length", 6); i > 0; i--) code.append(random.nextInt(10));
                synchronized (codes) { codes.put(email, code.toString()); }
                OUTBOX.add(new JSONObject(b.toString()).put("otp", code.toString()));
                return json(200, status("success", "OTP sent to " + email));
            }
            case "verify_otp.php": {
                synchronized (codes) {
                    if (!b.optString("otp").isEmpty() && b.optString("otp").equals(codes.get(email))) {
                        codes.remove(email);
                        return json(200, status("success", "OTP verified."));
                    }
                }
                return json(200, status("error", "Invalid OTP."));
            }
            case "send_login_alert.php":
                ALERTS.add(b);
                return json(200, status("success", "Alert sent to " + email));
            default: return notFound(q);
        }
    }

    /**
     * Only a form-encoded base64 "image" field is read, and the file is served back from
     * api.imgbb.com itself; imgbb also accepts multipart file uploads and image URLs, and serves
     * images from its own image host.
     */
    private static FullHttpResponse imgbb(Req q) throws JSONException {
        if (!q.is("POST", "/1/upload")) return notFound(q);
        if (q.param("key") == null || q.param("key").isEmpty()) return json(400, fail("Empty API key."));
        List<String> image = new QueryStringDecoder(new String(q.body, StandardCharsets.UTF_8), false).parameters().get("image");
        if (image == null || image.get(0).isEmpty()) return json(400, fail("Empty upload source."));
        byte[] bytes = Base64.getMimeDecoder().decode(image.get(0));
        // Each upload gets a .jpg URL and is served as image/jpeg whatever its real format,
        // whereas imgbb keeps an image's own type.
        String id = UUID.randomUUID().toString().substring(0, 8), url = "https://api.imgbb.com/i/" + id + ".jpg";
        store(url, bytes, "image/jpeg");
        JSONObject data = new JSONObject().put("id", id).put("url", url).put("display_url", url).put("size", bytes.length);
        return json(200, new JSONObject().put("data", data).put("success", true).put("status", 200));
    }

    /**
     * Any non-empty Basic authorization is accepted and nothing is delivered, the request only
     * lands in PUSHES; OneSignal checks the REST API key against the app and sends the
     * notification.
     */
    private static FullHttpResponse push(Req q) throws JSONException {
        if (!q.is("POST", "/api/v1/notifications")) return notFound(q);
        JSONObject b = q.json();
        String auth = q.headers.get("authorization");
        if (auth == null || !auth.startsWith("Basic ") || auth.length() == 6) return json(403, new JSONObject().put("errors", new JSONArray().put("Missing REST API key")));
        if (b.optString("app_id").isEmpty()) return json(400, new JSONObject().put("errors", new JSONArray().put("app_id not found")));
        JSONArray ids = b.optJSONArray("include_subscription_ids");
        String id = UUID.randomUUID().toString();
        PUSHES.add(new JSONObject(b.toString()).put("id", id).put("authorization", auth));
        // The recipient count here is just the number of listed subscription ids, whether or not
        // they exist; OneSignal counts only subscriptions it can reach.
        return json(200, new JSONObject().put("id", id).put("recipients", ids == null ? 0 : ids.length()));
    }

    static void store(String url, byte[] bytes, String type) {
        FILES.put(url, bytes);
        TYPES.put(url, type);
    }

    static JSONObject fail(String error) throws JSONException { return new JSONObject().put("success", false).put("error", error); }

    private static JSONObject status(String status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    static FullHttpResponse notFound(Req q) throws JSONException { return json(404, fail("No such endpoint: " + q.method + " " + q.path)); }

    static FullHttpResponse json(int status, JSONObject body) {
        return reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static FullHttpResponse reply(int status, String type, byte[] body) {
        FullHttpResponse r = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status), Unpooled.wrappedBuffer(body));
        r.headers().set(HttpHeaderNames.CONTENT_TYPE, type).setInt(HttpHeaderNames.CONTENT_LENGTH, body.length).set(HttpHeaderNames.CONNECTION, "close");
        return r;
    }
}
