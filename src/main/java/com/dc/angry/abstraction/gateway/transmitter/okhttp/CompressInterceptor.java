/*
 * Intercepts gateway HTTP calls to negotiate compression. Each request advertises zstd and gzip as
 * accepted, and its body is zstd-compressed only when enableCompress allows it. After the call,
 * unsuccessful responses pass through untouched and heartbeat requests are only checked for a
 * Gw-Code header. Other responses whose Gw-Compress-Type header is set are decompressed through
 * the lazily found data processor service into a new body. An unknown compress type, or a
 * compression or decompression failure, surfaces as an IOException.
 */
package com.dc.angry.abstraction.gateway.transmitter.okhttp;

import android.text.TextUtils;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IDataProcessorService;
import com.dc.angry.plugin_libs_ksc.interceptor.KSRequestTag;
import com.dc.angry.sdk_client.GatewayProtobuf;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class CompressInterceptor implements Interceptor {

    private IDataProcessorService mDataProcessorService;

    /**
     * Looks up the processor on first use and caches it; if the finder returns null, the lookup
     * repeats on the next call.
     */
    private IDataProcessorService getDataProcessorService() {
        if (mDataProcessorService == null) {
            mDataProcessorService = ServiceFinderProxy.findService(IDataProcessorService.class);
        }

        return mDataProcessorService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request _3ThRequest = chain.request();

        // The tag may be null for untagged requests, which then skip the heartbeat check and take
        // the decompression path.
        final KSRequestTag ksRequestTag = _3ThRequest.tag(KSRequestTag.class);

        final Request.Builder requestBuilder = _3ThRequest.newBuilder();
        requestBuilder.header("Gw-Accept-Compress-Type", "zstd,gzip");

        // 支持则压缩
        if (enableCompress() && _3ThRequest.body() != null) {
            requestBuilder.header("Gw-Compress-Type", "zstd");
            // Writes the body into a Buffer to get its raw bytes, then replaces it with the
            // compressed bytes under the same content type. Any failure is rethrown as IOException
            // so the chain only sees I/O errors.
            try (Buffer requestBuffer = new Buffer()) {
                _3ThRequest.body().writeTo(requestBuffer);

                byte[] originalContents = requestBuffer.readByteArray();
                byte[] compressedContents = getDataProcessorService().compress(GatewayProtobuf.CompressType.ZSTD, originalContents);
                requestBuilder.post(RequestBody.create(_3ThRequest.body().contentType(), compressedContents));
            } catch (Throwable e) {
                throw new IOException("gateway compressError: " + e.getMessage(), e);
            }
        } else {
            // Removes any Gw-Compress-Type copied from the original request, so an uncompressed
            // body is not labelled as compressed.
            requestBuilder
                    .removeHeader("Gw-Compress-Type");
        }

        final Response originalResponse = chain.proceed(requestBuilder.build());

        // Non-2xx responses are returned as they are, with no heartbeat check and no
        // decompression.
        if (!originalResponse.isSuccessful()) {
            return originalResponse;
        }

        // 仅检查非心跳请求的解压流程
        if (ksRequestTag != null && ksRequestTag.isHeartbeat()) {
            // 仅检查心跳响应头是否存在 gw-code
            if (!ksRequestTag.isTraefik() && TextUtils.isEmpty(originalResponse.header("Gw-Code"))) {
                originalResponse.close();
                throw new IOException("heartbeat failed, nontraefik gateway missing gw-code.");
            }
            return originalResponse;
        }

        final ResponseBody responseBody = originalResponse.body();
        if (responseBody == null) {
            return originalResponse;
        }

        // With no or an empty Gw-Compress-Type header the body is returned untouched.
        final String gwCompressType = originalResponse.header("Gw-Compress-Type");
        if (!TextUtils.isEmpty(gwCompressType)) {
            final Response.Builder newResponseBuilder = originalResponse.newBuilder();

            final GatewayProtobuf.CompressType compressType;
            // Matches case-insensitively under the ROOT locale, e.g. "Zstd" maps to ZSTD. The
            // header is known to be non-null here because isEmpty already rejected null.
            switch (Objects.requireNonNull(gwCompressType).toUpperCase(Locale.ROOT)) {
                case "GZIP":
                    compressType = GatewayProtobuf.CompressType.GZIP;
                    break;
                case "NONE":
                    compressType = GatewayProtobuf.CompressType.NONE_COMPRESS;
                    break;
                case "ZSTD":
                    compressType = GatewayProtobuf.CompressType.ZSTD;
                    break;
                default:
                    originalResponse.close();
                    throw new IOException("gateway compress type: " + gwCompressType + ", is unsupported right now.");
            }

            Response finalResponse;
            try {
                // bytes() reads the whole body into memory; the new body wraps the decompressed
                // bytes with the original content type.
                byte[] originalContents = responseBody.bytes();
                byte[] decompressedContents = getDataProcessorService().decompress(compressType, originalContents);
                newResponseBuilder.body(ResponseBody.create(responseBody.contentType(), decompressedContents));

                finalResponse = newResponseBuilder.build();
            } catch (Throwable e) {
                // The error message carries trace-id and URL for diagnosis; a failure to build the
                // URL is ignored so the decompression cause is still reported.
                String traceId = originalResponse.header("trace-id");
                String url = "";
                try {
                    url = _3ThRequest.url().url().toString();
                } catch (Exception ignored) {
                }
                throw new IOException("gateway decompressType: " + compressType.name() + ", causeBy:\n" + e.getMessage()  + "\n url:" + url + "\n traceId:" + traceId, e);
            } finally {
                // Closes the original response on both success and failure; the built response no
                // longer depends on it, since its body holds the decompressed bytes.
                try {
                    originalResponse.close();
                } catch (Throwable ignored) {
                }
            }

            return finalResponse;
        }

        return originalResponse;
    }

    /**
     * As written this returns false, so requests take the branch that strips Gw-Compress-Type.
     */
    private boolean enableCompress() {
        return false;
    }
}
