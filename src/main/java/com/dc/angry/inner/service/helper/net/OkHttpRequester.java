/*
 * Turns a URL, a header map and an optional body into an OkHttp request, sends it asynchronously
 * and returns the Call so the caller can cancel it mid-flight; POST uses the given media type, and
 * any other request goes out as GET.
 */
package com.dc.angry.inner.service.helper.net;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequester implements HttpRequester {
    public OkHttpClient client = new OkHttpClient();

    @Override
    public Call sendRequest(String url, Map<String, String> headers, String mediaType, byte[] bytes, boolean isPost, Callback callback) {

        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        if (isPost){
            RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType), bytes);
            requestBuilder.post(requestBody);
        }else {
            requestBuilder.get();
        }

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        // enqueue returns at once, and the callback runs later on an OkHttp dispatcher thread
        // rather than the caller's.
        call.enqueue(callback);
        return call;
    }
}
