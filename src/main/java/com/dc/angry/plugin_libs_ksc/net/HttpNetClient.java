/*
 * Gateway HTTP client behind IKSNetClient. configure parses the gateway JSON into wirings, chooses
 * plain mode when no gateway key is given, and builds an OkHttpClient with logging and
 * KSInterceptor. send posts either to the last wiring that answered or to every wiring at once,
 * and a shared AtomicBoolean lets only the first outcome reach the callback. Successful replies
 * are reduced to the configs.signs array as JSON text.
 */
package com.dc.angry.plugin_libs_ksc.net;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.plugin_libs_ksc.IKSNetClient;
import com.dc.angry.plugin_libs_ksc.entities.GatewayInfo;
import com.dc.angry.plugin_libs_ksc.entities.Route;
import com.dc.angry.plugin_libs_ksc.entities.RouteHolder;
import com.dc.angry.plugin_libs_ksc.entities.Wiring;
import com.dc.angry.plugin_libs_ksc.entities.WiringContainer;
import com.dc.angry.plugin_libs_ksc.interceptor.KSInterceptor;
import com.dc.angry.plugin_libs_ksc.interceptor.KSLogInterceptor;
import com.dc.angry.plugin_libs_ksc.interceptor.KSLogLevel;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpNetClient implements IKSNetClient {
    /**
     * Shared instance used by KSRemoteKeyReceiver; its state persists across calls.
     */
    public static IKSNetClient instance = new HttpNetClient();

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public OkHttpClient client;
    public final List<Wiring> wirings = new ArrayList<>();
    public GatewayInfo gatewayInfo;

    /**
     * Wiring that last produced an HTTP response; while it is set, send targets only it, and a
     * timeout on it clears it.
     */
    public Wiring currentWiring;
    public boolean plainMode;

    /**
     * Builds 32 characters drawn from 62 letters and digits; postToWiring appends "@" and the
     * current time in milliseconds to form the Gw-Nonce header.
     */
    public final String randomNonce() {
        int len = 32;
        final String lexicon = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        final char[] chars = new char[len];
        for(int i = 0; i < len ; i++) {
            chars[i] = lexicon.charAt(NONCE_RANDOM.nextInt(lexicon.length()));
        }
        return new String(chars);
    }

    // runs the callback only for the first response among the wirings tried
    public final void runOnce(AtomicBoolean run, Runnable r) {
        if (run.compareAndSet(false, true)) {
            r.run();
        }
    }

    public final void postToWiring(Wiring wiring, String url, byte[] data, Pair<String, String>[] headers, AtomicBoolean runOnce, ResponseCallback c) {
        // Hosts that already start with http are used as given. Otherwise https is prefixed, and
        // the port is appended unless the host already has a colon followed by digits. For
        // example, host host-a with port 8443 becomes host-a:8443 after the prefix, while
        // host-a:9000 gets only the prefix.
        String defaultHost = wiring.default_host.startsWith("http") ? wiring.default_host : "https://" + wiring.default_host + (wiring.default_host.matches(".*:[0-9]+?.*") ? "" : ":" + wiring.default_port);
        String fullUrl = defaultHost
                + ((!defaultHost.endsWith("/")) ? "/" : "") + url;
        final Request.Builder builder = new Request.Builder()
                .header("Gw-Nonce", randomNonce() + "@" + System.currentTimeMillis())
                .url(fullUrl)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), data));
        // Caller headers override same-named ones set above; pairs with empty values are skipped.
        if (headers != null) {
            for (Pair<String, String> header : headers) {
                if (!TextUtils.isEmpty(header.second)) {
                    builder.header(header.first, header.second);
                }
            }
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Every wiring's callbacks share runOnce, so after the first response or failure
                // all later ones are ignored, even a later success.
                runOnce(runOnce, () -> {
                    // Only a timeout drops the sticky wiring, so the next send fans out to all
                    // wirings again; other IO errors keep it.
                    if (e instanceof SocketTimeoutException) {
                        if (currentWiring == wiring)
                            currentWiring = null;
                    }
                    c.onFailure(ResponseCallback.ErrorCodes.REQUEST_FAILED, e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                runOnce(runOnce, () -> {
                    // Any HTTP response, even an error status, makes this wiring the one that
                    // later sends go to.
                    if (currentWiring != wiring) {
                        currentWiring = wiring;
                    }
                    int code = response.code();
                    String respMsg = response.headers().get("Gw-Info");
                    // Non-2xx statuses report the HTTP code, with the Gw-Info header as the
                    // message or the status text when that header is absent.
                    if (!response.isSuccessful()) {
                        if (response.body() != null) response.body().close();
                        c.onFailure(code, respMsg == null ? response.message() : respMsg);
                        return;
                    }
                    String gwCode = response.headers().get("Gw-Code");
                    // A Gw-Code header other than 1 is a gateway-level failure and is reported
                    // with that code, even under HTTP 200.
                    if (gwCode != null && !gwCode.equals("1")) {
                        if (response.body() != null) response.body().close();
                        c.onFailure(Integer.parseInt(gwCode), respMsg);
                        return;
                    }
                    if (response.body() == null) {
                        c.onSuccess("");
                        return;
                    }
                    String respBody;
                    try {
                        // data.configs holds a JSON string that is parsed a second time, and only
                        // its signs array is returned. A missing configs, the text null, or any
                        // parse error yields an empty string.
                        JSONObject object = JSON.parseObject(response.body().string());
                        JSONObject dataObj = object.getJSONObject("data");
                        String rawConfig = dataObj.getString("configs");
                        if (!TextUtils.isEmpty(rawConfig) && !rawConfig.equalsIgnoreCase("null")) {
                            JSONObject configs = JSON.parseObject(rawConfig);
                            respBody = configs.getJSONArray("signs").toJSONString();
                        } else {
                            respBody = "";
                        }
                    } catch (Exception e) {
                        respBody = "";
                    }
                    c.onSuccess(respBody);
                });
            }
        });
    }

    @Override
    public boolean isPlainMode() {
        return plainMode;
    }

    @Override
    public String getAppKey() {
        return gatewayInfo == null ? "" : gatewayInfo.appKey;
    }

    @Override
    public String getGameId() {
        return gatewayInfo == null ? "" : gatewayInfo.gameId;
    }

    @Override
    public void send(String url, byte[] data, Pair<String, String>[] headers, ResponseCallback c) {
        // Before configure, or when no HTTPS or DCDN wiring was found, the call fails at once with
        // NO_WIRING.
        if (wirings.size() == 0) {
            c.onFailure(ResponseCallback.ErrorCodes.NO_WIRING, "no wiring configured, please check!");
            return;
        }
        final AtomicBoolean runOnce = new AtomicBoolean(false);
        Wiring wiring = currentWiring;
        if (wiring != null) {
            postToWiring(wiring, url, data, headers, runOnce, c);
        } else {
            // With no sticky wiring, the same request goes to all wirings in parallel, and the
            // fastest outcome wins.
            for(Wiring each : wirings) {
                postToWiring(each, url, data, headers, runOnce, c);
            }
        }
    }

    @Override
    public void configure(String gatewayStr, boolean debug) {
        // routes is itself a JSON string inside the gateway JSON, so it is parsed again; a null
        // route holder leaves wirings untouched.
        gatewayInfo = JSON.parseObject(gatewayStr, GatewayInfo.class);
        RouteHolder routeHolder = JSON.parseObject(gatewayInfo.routes, RouteHolder.class);
        // An empty gwKey switches to plain mode: no Gw-Key header is added, and callers pick plain
        // API paths.
        plainMode = TextUtils.isEmpty(gatewayInfo.gwKey);
        for (int i = 0; routeHolder != null && i < routeHolder.gateway_config.size(); ++i) {
            Route route = routeHolder.gateway_config.get(i);
            for (int j = 0; (route.routeList != null && j < route.routeList.size()); ++j) {
                WiringContainer wiringContainer = route.routeList.get(j);
                // Only HTTPS and DCDN route entries feed wirings, and each call appends to the
                // existing list.
                if (wiringContainer.protocol.equals(Protocol.HTTPS.name())
                        || wiringContainer.protocol.equals(Protocol.DCDN.name())) {
                    if (wiringContainer.hostList != null) {
                        wirings.addAll(wiringContainer.hostList);
                    }
                }
            }
        }
        KSInterceptor interceptor = new KSInterceptor()
                .addHeader(!plainMode, "Gw-Key", gatewayInfo.gwKey);
        KSLogInterceptor logInterceptor = new KSLogInterceptor();
        logInterceptor.setLogLevel(
                debug ? KSLogLevel.FULL : KSLogLevel.NONE);
        // The log interceptor is added first, so it wraps KSInterceptor and handles requests
        // before flipping and responses after it; every phase times out after 10 seconds.
        client = new OkHttpClient.Builder()
                .addInterceptor(logInterceptor)
                .addInterceptor(interceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .callTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }
}
