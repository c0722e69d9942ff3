/*
 * STAND-IN for the SDK's backend (gateway lines, health checks, route fetch, remote config, log
 * uploads (sdkerr, dc-log), ip region lookup, usercenter-v4 in UserCenterStub): a plain in-memory server for the tests and the start
 * command, listening on 127.0.0.1 only. It is not the real service.
 */
package com.dc.angry.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.plugin_libs_ksc.KSNetMeta;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.sdk_client.GatewayProtobuf.CompressType;
import com.dc.angry.sdk_client.GatewayProtobuf.EncryptionType;
import com.dc.angry.sdk_client.GatewayProtobuf.GatewayMessage;
import com.dc.angry.sdk_client.GatewayProtobuf.MessageType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend on loopback: HTTPS on {@link #HTTPS_PORT} and the gateway's TCP line on
 * {@link #TCP_PORT}, both answering through one routing table "servicePath/httpPath" → {@link Handler}.
 * Add an endpoint with one {@link #route} call.
 *
 * <p>HTTPS (key and certificate in {@link #KEYSTORE}, made by keytool at build time, SAN 127.0.0.1
 * and localhost; surefire trusts the same file):
 * <ul>
 * <li>POST and HEAD /healthcheck, POST /ping: 200, Gw-Code 1, no body.</li>
 * <li>POST /{servicePath}/{httpPath}: the route of that path; without one, the path under its
 * Api-Gateway-Path header (user_center_v4 is usercenter-v4, third_part_service thirdpartcenter,
 * anti_addiction anti-addiction, else the header as it is). 200, Gw-Code 1, plain JSON, no
 * Gw-Compress-Type. Unknown route: 404, Gw-Code 404. With Gw-Encrypt-Type: chacha20 the body is
 * decrypted under Gw-Encrypt-Timestamp with KSecureValidation and the reply is encrypted the same
 * way (its own Gw-Encrypt-Type and Gw-Encrypt-Timestamp).</li>
 * </ul>
 *
 * <p>Route fetch, region_router/approuter/GetRegionRouterByAppKey and
 * region_router/guide/GetGuideAndRegion; GatewayRouteServerData reads "success" as
 * isRespondSuccess, "data" as the GatewayRouteEntireData and "data.list" as its routeItemDataList:
 * <pre>
 * {"success":true,"data":{"guide":"1","region":"local","list":[{"regionId":1,"regionName":"local","sources":[
 *   {"Host":["127.0.0.1:18443"],"Port":"18443","Protocol":"HTTPS"},
 *   {"Host":["127.0.0.1:18443"],"Port":"18443","Protocol":"DCDN"},
 *   {"Host":["127.0.0.1:18444"],"Port":"18444","Protocol":"DCRPC"}]}]}}
 * </pre>
 *
 * <p>Protocol documents (dc-update/sdk/document/query, dc-update/sdk/GetDocumentUrl) in
 * {@link DocumentStub}.
 *
 * <p>Also: remote-config/sdk/remote/getConfig → {"code":0,"info":"","data":{"configs":"<text>"}}
 * ({@link #setRemoteConfigs}); sdkerr → {"code":0,"info":"","data":{}}, body kept in {@link #logs};
 * ip-search/ipSearch/FindProvince (ip_search/… too) → {"code":0,"info":"","data":{"ip_info":
 * {"ip":"127.0.0.1","country_code":…,"province_code":…}}} ({@link #setIpRegion}, US and US-NY at first).
 * Pay center: paycenter/order/CreateOrder → order_id "order-&lt;product_id&gt;-&lt;n&gt;" and extra (JSON text:
 * Alipay's order_info, WeChat's sp_mch_id, prepay_id, nonce, timestamp, sign); paycenter/order/CheckOrder → the
 * order_id (paid); paycenter/order/QueryOrderList (unconsumed orders) → an empty list.
 * Log backend: dc-log/log/upload ({msg_tag, client_info, data_array}) → {"status":0,"info":"ok"}, the
 * batch kept ({@link #logBatches}); while {@link #refuseLogUploads} has refusals left, a batch gets
 * {"status":1,"info":"refused"} (the uploader keeps it to send again) and is kept as refused.
 * dc-log/monitor/upload ({http_path, data}) → {"status":0,"info":"ok"}, body kept ({@link #monitors}).
 *
 * <p>TCP: 4-byte big-endian length, then a GatewayMessage. HANDSHAKE gets a HANDSHAKE with the same
 * seq and Gw-Code 1 (0 without an app key); REQUEST a RESPONSE with the same seq through the routing
 * table (CHAHCA20 bodies as chacha20 on HTTPS; the handler then sees Gw-Encrypt-Type: chacha20), a
 * reply of {@link #TCP_GZIP_FROM} bytes or more GZIP-compressed (compress type GZIP) before it is sealed;
 * ONE_WAY is routed without a reply. From the handshake on the server sends a HEARTBEAT every 3 s
 * and echoes each client heartbeat that does not answer one of those.
 *
 * <p>Robolectric loads this class again in each sandbox, so all state lives in java.* objects in one
 * map under a system property: one server per JVM, and every copy of the class sees the same store.
 */
public final class BackendServer {

    public static final String HOST = "127.0.0.1";
    public static final int HTTPS_PORT = 18443;
    public static final int TCP_PORT = 18444;
    /** PKCS12 keystore of the HTTPS certificate, also the tests' trust store. */
    public static final String KEYSTORE = System.getProperty("backend.stub.keystore", "target/backend-stub.p12");
    public static final String PASSWORD = "stubpass";

    /** One endpoint: request body (an empty object when there is none) and headers to the JSON reply, or null for no body. */
    public interface Handler {
        Object handle(JSONObject body, Map<String, String> headers);
    }

    private record Reply(int code, String info, byte[] body, long timestamp, boolean gzip) {
        Reply(int code, String info, byte[] body, long timestamp) {
            this(code, info, body, timestamp, false);
        }
    }

    /** Replies of this many bytes or more go GZIP-compressed on the TCP line. */
    public static final int TCP_GZIP_FROM = 1024;

    @SuppressWarnings("unchecked")
    private static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties()
            .computeIfAbsent(BackendServer.class.getName(), k -> new ConcurrentHashMap<String, Object>());
    private static final Map<String, BiFunction<Map<String, Object>, Map<String, String>, Object>> ROUTES =
            shared("routes", ConcurrentHashMap::new);
    private static final Map<String, AtomicInteger> COUNTS = shared("counts", ConcurrentHashMap::new);
    private static final List<String> LOGS = shared("logs", CopyOnWriteArrayList::new);
    private static final List<String> TAKEN = shared("logBatches", CopyOnWriteArrayList::new);
    private static final List<String> REFUSED = shared("refusedBatches", CopyOnWriteArrayList::new);
    private static final AtomicInteger REFUSALS = shared("refusals", AtomicInteger::new);
    private static final List<String> MONITORS = shared("monitors", CopyOnWriteArrayList::new);
    private static final List<String> AUTH_UPLOADS = shared("authUploads", CopyOnWriteArrayList::new);
    private static final AtomicReference<String> CONFIGS = shared("configs", () -> new AtomicReference<>("{}"));
    private static final String[] DEFAULT_REGION = {"US", "US-NY"};
    private static final AtomicReference<String[]> REGION = shared("region", () -> new AtomicReference<>(DEFAULT_REGION));
    private static final Map<String, String> ALIASES = Map.of("user_center_v4", "usercenter-v4",
            "third_part_service", "thirdpartcenter", "anti_addiction", "anti-addiction");
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "backend-heartbeat"));

    static {
        Handler empty = (body, headers) -> null;
        builtIn("healthcheck", empty);
        builtIn("ping", empty);
        builtIn("region_router/approuter/GetRegionRouterByAppKey", BackendServer::regions);
        builtIn("region_router/guide/GetGuideAndRegion", BackendServer::regions);
        builtIn("remote-config/sdk/remote/getConfig", (body, headers) -> UserCenterStub.ok(new JSONObject().fluentPut("configs", CONFIGS.get())));
        builtIn("sdkerr", (body, headers) -> {
            LOGS.add(body.toJSONString());
            return UserCenterStub.ok(new JSONObject());
        });
        builtIn("dc-log/log/upload", (body, headers) -> {
            boolean refuse = REFUSALS.getAndUpdate(n -> Math.max(0, n - 1)) > 0;
            (refuse ? REFUSED : TAKEN).add(body.toJSONString());
            return new JSONObject(true).fluentPut("status", refuse ? 1 : 0).fluentPut("info", refuse ? "refused" : "ok");
        });
        builtIn("dc-log/monitor/upload", (body, headers) -> {
            MONITORS.add(body.toJSONString());
            return new JSONObject(true).fluentPut("status", 0).fluentPut("info", "ok");
        });
        Handler ipSearch = (body, headers) -> UserCenterStub.ok(new JSONObject().fluentPut("ip_info", new JSONObject(true)
                .fluentPut("ip", HOST).fluentPut("country_code", REGION.get()[0]).fluentPut("province_code", REGION.get()[1])));
        builtIn("ip-search/ipSearch/FindProvince", ipSearch);
        builtIn("ip_search/ipSearch/FindProvince", ipSearch);
        builtIn("paycenter/order/CreateOrder", (body, headers) -> UserCenterStub.ok(new JSONObject(true).fluentPut("order_id", "order-" + body.getString("product_id") + "-" + COUNTS.get("paycenter/order/CreateOrder"))
                .fluentPut("extra", new JSONObject().fluentPut("order_info", "app_id=stub&biz_content=" + body.getString("pay_id")).fluentPut("sp_mch_id", "mch-stub").fluentPut("prepay_id", "prepay-stub").fluentPut("nonce", "nonce-stub").fluentPut("timestamp", "0").fluentPut("sign", "sign-stub").toJSONString())));
        builtIn("paycenter/order/CheckOrder", (body, headers) -> UserCenterStub.ok(new JSONObject(true).fluentPut("order_id", body.getString("order_id")).fluentPut("product_id", body.getString("product_id"))));
        builtIn("paycenter/order/QueryOrderList", (body, headers) -> UserCenterStub.ok(new JSONObject().fluentPut("list", new JSONArray())));
        builtIn("anti-addiction/game/UploadAuthInfo", (body, headers) -> {
            AUTH_UPLOADS.add(body.toJSONString());
            return UserCenterStub.ok(new JSONObject());
        });
        UserCenterStub.install();
        DocumentStub.install();
    }

    private BackendServer() {
    }

    /** Starts both lines once per JVM; later calls return at once. */
    public static void start() {
        synchronized (STATE) {
            if (STATE.containsKey("started")) {
                return;
            }
            try {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(KEYSTORE)) {
                    keys.load(in, PASSWORD.toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, PASSWORD.toCharArray());
                // Conscrypt's TLS where it runs: Robolectric puts Conscrypt first among the JVM's
                // providers, and the JDK's TLS then fails (it asks that provider for binary EC
                // curves, which Conscrypt refuses).
                SSLContext ssl = Conscrypt.isAvailable() ? SSLContext.getInstance("TLS", Conscrypt.newProvider())
                        : SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "backend-https")));
                https.createContext("/", BackendServer::http);
                ServerSocket tcp = new ServerSocket(TCP_PORT, 50, InetAddress.getByName(HOST));
                https.start();
                daemon(() -> accept(tcp), "backend-tcp").start();
                STATE.put("started", Boolean.TRUE);
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("backend stand-in did not start (keystore " + KEYSTORE + ")", e);
            }
        }
    }

    /** Adds or replaces the endpoint "servicePath/httpPath" (for a bare path such as "sdkerr", the path). */
    public static void route(String key, Handler handler) {
        ROUTES.put(key, wrap(handler));
    }

    /** How many requests reached key (counted for unknown routes too). */
    public static int requests(String key) {
        AtomicInteger count = COUNTS.get(key);
        return count == null ? 0 : count.get();
    }

    /** The bodies of the sdkerr uploads received, as JSON text, oldest first. */
    public static List<String> logs() {
        return LOGS;
    }

    /** The dc-log batches of msgTag taken (or refused), as JSON text, oldest first. */
    public static List<String> logBatches(String msgTag, boolean taken) {
        return (taken ? TAKEN : REFUSED).stream().filter(b -> msgTag.equals(JSON.parseObject(b).getString("msg_tag"))).toList();
    }

    /** The next n dc-log batches are refused (status 1). */
    public static void refuseLogUploads(int n) {
        REFUSALS.set(n);
    }

    /** The bodies of the dc-log monitor uploads received, as JSON text, oldest first. */
    public static List<String> monitors() {
        return MONITORS;
    }

    /** The bodies of the real-name uploads (anti-addiction/game/UploadAuthInfo) received, oldest first. */
    public static List<String> authUploads() {
        return AUTH_UPLOADS;
    }

    /** The "configs" text that remote-config/sdk/remote/getConfig serves; "{}" at first. */
    public static void setRemoteConfigs(String configs) {
        CONFIGS.set(configs);
    }

    /** The country (ISO 3166-1, "DE") and province ("US-CA") that the ip region lookup answers. */
    public static void setIpRegion(String countryCode, String provinceCode) {
        REGION.set(new String[]{countryCode, provinceCode});
    }

    /**
     * Clears the stored data (accounts, captchas, logs, log batches and refusals, monitors, counters,
     * remote config, ip region, documents back to the defaults); routes stay.
     */
    public static void reset() {
        LOGS.clear();
        TAKEN.clear();
        REFUSED.clear();
        REFUSALS.set(0);
        MONITORS.clear();
        AUTH_UPLOADS.clear();
        COUNTS.clear();
        CONFIGS.set("{}");
        REGION.set(DEFAULT_REGION);
        UserCenterStub.clear();
        DocumentStub.clear();
    }

    static void builtIn(String key, Handler handler) {
        ROUTES.putIfAbsent(key, wrap(handler));
    }

    /** The object stored under name, made once per JVM. */
    @SuppressWarnings("unchecked")
    static <T> T shared(String name, Supplier<T> make) {
        return (T) STATE.computeIfAbsent(name, k -> make.get());
    }

    /** The handler may come from another class loader's copy, so it is kept behind java.* types. */
    private static BiFunction<Map<String, Object>, Map<String, String>, Object> wrap(Handler handler) {
        return (body, headers) -> handler.handle(body instanceof JSONObject json ? json : new JSONObject(body), headers);
    }

    private static Object regions(JSONObject body, Map<String, String> headers) {
        JSONArray sources = new JSONArray();
        for (String protocol : new String[]{"HTTPS", "DCDN", "DCRPC"}) {
            int port = protocol.equals("DCRPC") ? TCP_PORT : HTTPS_PORT;
            sources.add(new JSONObject(true).fluentPut("Host", List.of(HOST + ":" + port))
                    .fluentPut("Port", String.valueOf(port)).fluentPut("Protocol", protocol));
        }
        JSONObject region = new JSONObject(true).fluentPut("regionId", 1).fluentPut("regionName", "local").fluentPut("sources", sources);
        return new JSONObject(true).fluentPut("success", true).fluentPut("data",
                new JSONObject(true).fluentPut("guide", "1").fluentPut("region", "local").fluentPut("list", List.of(region)));
    }

    /**
     * Runs path through its route; timestamp is that of a chacha20 body, or null for a plain one.
     * With tcp, a reply of {@link #TCP_GZIP_FROM} bytes or more is GZIP-compressed before it is sealed.
     */
    private static Reply call(String path, Map<String, String> headers, byte[] body, Long timestamp, boolean tcp) {
        String key = path.replaceAll("^/+|/+$", "");
        String gatewayPath = headers.get("Api-Gateway-Path");
        if (!ROUTES.containsKey(key) && gatewayPath != null && !gatewayPath.isEmpty()) {
            key = ALIASES.getOrDefault(gatewayPath, gatewayPath) + "/" + key;
        }
        COUNTS.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
        BiFunction<Map<String, Object>, Map<String, String>, Object> handler = ROUTES.get(key);
        if (handler == null) {
            return new Reply(404, "no route " + key, new byte[0], 0);
        }
        if (timestamp != null) {
            KSNetMeta in = new KSNetMeta(body, timestamp);
            KSecureValidation.GET().flip(in);
            if (in.state != 0) {
                return new Reply(400, "body does not decrypt, state " + in.state, new byte[0], 0);
            }
            body = in.dt;
        }
        Object out;
        try {
            JSONObject json = body.length == 0 ? null : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            out = handler.apply(json == null ? new JSONObject() : json, headers);
        } catch (JSONException | ClassCastException e) {
            return new Reply(400, "body is not a JSON object", new byte[0], 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new Reply(500, String.valueOf(e), new byte[0], 0);
        }
        byte[] bytes = out == null ? new byte[0] : JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
        boolean gzip = tcp && bytes.length >= TCP_GZIP_FROM;
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
                zip.write(bytes);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            bytes = zipped.toByteArray();
        }
        if (timestamp == null) {
            return new Reply(1, null, bytes, 0, gzip);
        }
        KSNetMeta sealed = new KSNetMeta(bytes);
        KSecureValidation.GET().flip(sealed);
        return new Reply(1, null, sealed.dt, sealed.ct, gzip);
    }

    private static void http(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.get(0)));
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            boolean head = method.equals("HEAD") && path.equals("/healthcheck");
            if (!head && !method.equals("POST")) {
                exchange.getResponseHeaders().set("Gw-Info", "only POST");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            boolean crypt = "chacha20".equalsIgnoreCase(headers.get("Gw-Encrypt-Type"));
            Long timestamp = null;
            if (crypt) {
                try {
                    timestamp = Long.parseLong(headers.getOrDefault("Gw-Encrypt-Timestamp", "0"));
                } catch (NumberFormatException e) {
                    timestamp = 0L;
                }
            }
            Reply reply = call(path, headers, exchange.getRequestBody().readAllBytes(), timestamp, false);
            exchange.getResponseHeaders().set("Gw-Code", String.valueOf(reply.code));
            if (reply.code != 1) {
                exchange.getResponseHeaders().set("Gw-Info", reply.info);
                exchange.sendResponseHeaders(reply.code, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (crypt) {
                exchange.getResponseHeaders().set("Gw-Encrypt-Type", "chacha20");
                exchange.getResponseHeaders().set("Gw-Encrypt-Timestamp", String.valueOf(reply.timestamp));
            }
            exchange.sendResponseHeaders(200, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head) {
                exchange.getResponseBody().write(reply.body);
            }
        }
    }

    private static void accept(ServerSocket server) {
        try (server) {
            while (true) {
                Socket socket = server.accept();
                daemon(() -> serve(socket), "backend-tcp-" + socket.getPort()).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** One TCP client, until it hangs up. */
    private static void serve(Socket socket) {
        AtomicInteger unanswered = new AtomicInteger();
        ScheduledFuture<?> heartbeats = null;
        try (socket) {
            DataInputStream input = new DataInputStream(socket.getInputStream());
            DataOutputStream output = new DataOutputStream(socket.getOutputStream());
            while (true) {
                GatewayMessage message = read(input);
                switch (message.getType()) {
                    case HANDSHAKE -> {
                        boolean ok = !message.getAppKey().isEmpty();
                        write(output, GatewayMessage.newBuilder().setType(MessageType.HANDSHAKE).setSeq(message.getSeq())
                                .putAllHeader(ok ? Map.of("Gw-Code", "1") : Map.of("Gw-Code", "0", "Gw-Info", "app key missing")).build());
                        if (ok && heartbeats == null) {
                            heartbeats = TIMER.scheduleAtFixedRate(() -> {
                                unanswered.incrementAndGet();
                                write(output, heartbeat());
                            }, 0, 3, TimeUnit.SECONDS);
                        }
                    }
                    case HEARTBEAT -> {
                        if (unanswered.getAndUpdate(n -> Math.max(0, n - 1)) == 0) {
                            write(output, heartbeat());
                        }
                    }
                    case REQUEST, ONE_WAY -> {
                        GatewayMessage reply = answer(message);
                        if (message.getType() == MessageType.REQUEST) {
                            write(output, reply);
                        }
                    }
                    default -> {
                    }
                }
            }
        } catch (IOException | UncheckedIOException e) {
            // the client hung up
        } finally {
            if (heartbeats != null) {
                heartbeats.cancel(false);
            }
        }
    }

    private static GatewayMessage answer(GatewayMessage request) {
        GatewayMessage.Builder reply = GatewayMessage.newBuilder().setType(MessageType.RESPONSE).setSeq(request.getSeq())
                .setService(request.getService()).setPath(request.getPath());
        if (request.getCompressType() != CompressType.NONE_COMPRESS) {
            return reply.putAllHeader(Map.of("Gw-Code", "415", "Gw-Info", "compressed bodies are not taken")).build();
        }
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(request.getHeaderMap());
        boolean crypt = request.getEncryptionType() == EncryptionType.CHAHCA20;
        if (crypt) {
            headers.put("Gw-Encrypt-Type", "chacha20");
        }
        String path = request.getService().isEmpty() ? request.getPath() : request.getService() + "/" + request.getPath();
        Reply result = call(path, headers, request.getBody(), crypt ? request.getTimestamp() : null, true);
        if (result.code != 1) {
            return reply.putAllHeader(Map.of("Gw-Code", String.valueOf(result.code), "Gw-Info", result.info)).build();
        }
        return reply.putAllHeader(Map.of("Gw-Code", "1")).setBody(result.body)
                .setCompressType(result.gzip ? CompressType.GZIP : CompressType.NONE_COMPRESS)
                .setEncryptionType(crypt ? EncryptionType.CHAHCA20 : EncryptionType.ENCRYPTION)
                .setTimestamp(result.timestamp).build();
    }

    private static GatewayMessage heartbeat() {
        return GatewayMessage.newBuilder().setType(MessageType.HEARTBEAT).setTimestamp(System.currentTimeMillis()).build();
    }

    /** Reads one frame: 4-byte big-endian length, then the message. */
    private static GatewayMessage read(DataInputStream input) throws IOException {
        byte[] packet = new byte[input.readInt()];
        input.readFully(packet);
        return GatewayMessage.parseFrom(packet);
    }

    /** Writes one frame; an IOException comes out unchecked. */
    private static void write(DataOutputStream output, GatewayMessage message) {
        byte[] bytes = message.toByteArray();
        synchronized (output) {
            try {
                output.writeInt(bytes.length);
                output.write(bytes);
                output.flush();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
