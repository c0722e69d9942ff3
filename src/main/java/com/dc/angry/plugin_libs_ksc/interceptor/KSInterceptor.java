/*
 * OkHttp interceptor that stamps fixed headers on every request. When a request or response
 * carries Gw-Encrypt-Type set to chacha20, it passes the body through KSecureValidation flip.
 * Outgoing bodies become OUT metas and leave with the meta's timestamp header. Incoming bodies
 * need a timestamp header back and are rebuilt from the flipped bytes. A nonzero meta state aborts
 * the call with KSCryptException.
 */
package com.dc.angry.plugin_libs_ksc.interceptor;

import static com.dc.angry.plugin_libs_ksc.IKSNetClient.HEADER_ENCRYPT_TIMESTAMP;
import static com.dc.angry.plugin_libs_ksc.IKSNetClient.HEADER_ENCRYPT_TYPE;
import static com.dc.angry.plugin_libs_ksc.IKSNetClient.HEADER_ENCRYPT_TYPE_CHACHA20;

import android.text.TextUtils;

import com.dc.angry.plugin_libs_ksc.KSNetMeta;
import com.dc.angry.plugin_libs_ksc.KSecureValidation;
import com.dc.angry.plugin_libs_ksc.exception.KSCryptException;
import com.dc.angry.plugin_libs_ksc.net.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class KSInterceptor implements Interceptor {
    /**
     * Headers applied to every request; a later addHeader with the same key replaces the earlier
     * value, and entries with empty values are skipped when applied.
     */
    public final Map<String, String> headers = new HashMap<>();

    public KSInterceptor addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public KSInterceptor addHeader(boolean cond, String key, String value) {
        return cond ? addHeader(key, value) : this;
    }

    private boolean hasCryptFlag(Headers headers) {
        String encryptType = headers.get(HEADER_ENCRYPT_TYPE);
        return encryptType != null && encryptType.equalsIgnoreCase(HEADER_ENCRYPT_TYPE_CHACHA20);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        for(Map.Entry<String, String> header : headers.entrySet()) {
            if (TextUtils.isEmpty(header.getValue())) {
                continue;
            }
            builder.header(header.getKey(), header.getValue());
        }
        // The flag is read from the original request, so only calls that set the encrypt-type
        // header themselves get their body flipped.
        if (hasCryptFlag(request.headers())) {
            RequestBody body = chain.request().body();
            try (Buffer buffer = new Buffer()) {
                assert (body != null);
                body.writeTo(buffer);
                byte[] data = buffer.readByteArray();
                KSNetMeta meta = new KSNetMeta(data);
                KSecureValidation.GET().flip(meta);
                if (meta.state != 0) {
                    throw new KSCryptException(meta.state, "ksc encrypt error, code:" + meta.state);
                }
                // The timestamp set by flip is sent along, and the matching response must carry a
                // timestamp header for its own flip.
                builder.header(HEADER_ENCRYPT_TIMESTAMP, String.valueOf(meta.ct));
                builder.post(RequestBody.create(body.contentType(), meta.dt));
            }
        }
        Response response = chain.proceed(builder.build());
        if (response.body() == null) {
            return response;
        }
        /*
            IN:  解密流程，响应中需要附带原加密的时间戳，否则解密失败
         */
        if (hasCryptFlag(response.headers())) {
            byte[] data = response.body().bytes();
            String timestampStr = response.header(HEADER_ENCRYPT_TIMESTAMP);
            // Without the timestamp no IN meta can be built, so the call fails with
            // TIMESTAMP_MISSING; a non-numeric value fails in parseLong instead.
            if (timestampStr == null) {
                throw new KSCryptException(ResponseCallback.ErrorCodes.TIMESTAMP_MISSING,
                        "ksc decrypt error, timestamp not in header");
            }
            KSNetMeta meta = new KSNetMeta(data, Long.parseLong(timestampStr));
            KSecureValidation.GET().flip(meta);
            if (meta.state != 0) {
                throw new KSCryptException(meta.state, "ksc decrypt error, code:" + meta.state);
            }
            // The builder keeps the code and headers of the received response, while the body is
            // replaced with the flipped bytes.
            Response.Builder newResponseBuilder = response.newBuilder();
            response.close();
            return newResponseBuilder
                    .body(ResponseBody.create(response.body().contentType(), meta.dt))
                    .build();
        }
        return response;
    }
}
