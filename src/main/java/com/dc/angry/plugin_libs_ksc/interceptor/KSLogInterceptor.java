/*
 * An OkHttp interceptor that passes each call through untouched unless the level is FULL. At FULL
 * it logs the request line, headers and body before sending, then the response code, the time
 * taken, the headers and the body. If the send throws, it logs the failure and rethrows the same
 * exception. The level is a plain field, read once at the start of each call.
 */
package com.dc.angry.plugin_libs_ksc.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Logs calls under the tag "KSLogger" when the level is FULL.
 */
public class KSLogInterceptor implements Interceptor {
    private static final String TAG = "KSLogger";
    /**
     * Caps each logged body at 64 × 1024 = 65536 bytes; a longer body is cut at that length.
     */
    private static final long MAX_BODY = 64 * 1024;

    private KSLogLevel logLevel = KSLogLevel.NONE;

    public KSLogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(KSLogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (logLevel != KSLogLevel.FULL) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url() + "\n" + request.headers() + bodyText(request.body()));
        long start = System.currentTimeMillis();
        Response response;
        // The failure is logged and rethrown unchanged, so callers and retry logic see the
        // original IOException.
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- failed " + request.url() + ": " + e);
            throw e;
        }
        // peekBody reads at most MAX_BODY bytes into a copy, so the caller can still consume the
        // full response body afterwards.
        Log.d(TAG, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)\n"
                + response.headers() + response.peekBody(MAX_BODY).string());
        return response;
    }

    private static String bodyText(RequestBody body) throws IOException {
        // A one-shot body could not be written a second time for the real send, so it is left out
        // of the log rather than consumed here.
        if (body == null || body.isOneShot()) {
            return "";
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8(Math.min(buffer.size(), MAX_BODY));
    }
}
