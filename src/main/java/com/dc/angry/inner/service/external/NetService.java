/*
 * Provides downloads and HTTP requests as ITask values, each wired so that cancelling the task
 * reaches the work underneath. download() validates its input, runs NetDownloader, exposes
 * progress through a polled getter and wraps any error as a download failure. httpGet() sets the
 * method to GET and reuses httpPost(), which sends through OkHttpRequester and turns the response
 * or failure into the task's result.
 */
package com.dc.angry.inner.service.external;

import android.text.TextUtils;

import com.dc.angry.api.service.external.INetService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.Try;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.service.helper.net.NetDownloader;
import com.dc.angry.inner.service.helper.net.HttpRequester;
import com.dc.angry.inner.service.helper.net.OkHttpRequester;
import com.dc.angry.utils.log.Agl;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

@ServiceProvider(value = INetService.class)
public class NetService implements INetService {
    private final HttpRequester httpClient;

    public NetService() {
        this.httpClient = new OkHttpRequester();
    }

    @Override
    public ITask<Try<Boolean, DownloadError>> download(DownloadInfo info, Action1<Func0<DownloadProgress>> progressGetter) {
        // Invalid input fails right away without starting any download.
        if (info == null || info.paramInvalid()) {
            return Tasker.error(NetExFactory.NET_DOWNLOAD_PARAMS_ERROR.create());
        }

        // doOnError below rewraps every error from this chain, including the downloader's own, as
        // NET_DOWNLOAD_FAILED.
        return Tasker.<Try<Boolean, DownloadError>>empty().<Try<Boolean, DownloadError>>hookMap((o, emitter, cl) -> {

            // The value is (-1, -1) until the first progress callback arrives.
            AtomicReference<DownloadProgress> reference = new AtomicReference<>(new DownloadProgress(-1, -1));
            Func0<DownloadProgress> progressFunc = reference::get;
            AtomicReference<Action0> ref = new AtomicReference<>();
            // download2 hands over its cancel action through ref::set; its outcome is passed into
            // emitter.
            NetDownloader.download2(info, ref::set, downloadProgress -> reference.set(downloadProgress)).await(emitter);
            // The caller receives a getter to poll, not a callback; a null progressGetter just
            // skips this.
            if (progressGetter != null) {
                progressGetter.call(progressFunc);
            }

            // The cancel hook reads ref when it runs, so if no cancel action has been set yet,
            // cancelling does nothing.
            cl.action(() -> {
                com.dc.angry.base.arch.action.Action0 cancel = ref.get();
                if (cancel != null) {
                    cancel.call();
                }
            });
        }).doOnError(e -> Tasker.error(NetExFactory.NET_DOWNLOAD_FAILED.create(e))).toTask();
    }

    @Override
    public ITask<HttpReturnInfo> httpGet(HttpRequestInfo httpRequestInfo) {
        // This changes the caller's object, so isPost is false in httpPost.
        httpRequestInfo.method = "GET";
        return httpPost(httpRequestInfo);
    }

    @Override
    public ITask<HttpReturnInfo> httpPost(HttpRequestInfo b) {
        if (b == null || TextUtils.isEmpty(b.url)) {
            return Tasker.error(NetExFactory.NET_HTTP_PARAMS_ERROR.create());
        }

        return Tasker.<HttpReturnInfo>empty().hookMap((o, emitter, cl) -> {
            String contentType = "";
            if (b.header != null) {
                // Only the keys "contentType" and "content_type" are matched, in any case, and the
                // first match wins; "Content-Type" is not matched. The entry also stays in the
                // header map that is sent.
                for (Map.Entry<String, String> entry : b.header.entrySet()) {
                    if ("contentType".equalsIgnoreCase(entry.getKey()) || "content_type".equalsIgnoreCase(entry.getKey())) {
                        contentType = entry.getValue();
                        break;
                    }
                }
            } else {
                // A null header map on the caller's object is replaced by an empty one.
                b.header = new HashMap<>();
            }
            // The match is case-sensitive: "post" is sent as a non-POST request.
            boolean isPost = "POST".equals(b.method);
            Agl.lm("request params = " + b.body);
            // The body is encoded with the platform default charset.
            Call call = httpClient.sendRequest(b.url, b.header, contentType, b.body.getBytes(), isPost, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(NetExFactory.NET_REQUEST_FAILED.create(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String body = "";
                        if (response.body() != null) {
                            // string() reads the body once; it is read only in this one place.
                            body = response.body().string();
                        }
                        Agl.lm("url = " + b.url + " response = " + body);
                        Map<String, String> headerMap = new HashMap<>();
                        Headers headers = response.headers();
                        // Only the first value of each header name is kept; with two Set-Cookie
                        // headers, only the first is kept.
                        for (Map.Entry<String, List<String>> entry : headers.toMultimap().entrySet()) {
                            headerMap.put(entry.getKey(), entry.getValue().get(0));
                        }
                        emitter.onSuccess(new HttpReturnInfo(body, headerMap));
                    } catch (Exception e) {
                        emitter.onError(NetExFactory.NET_REQUEST_FAILED.create(e));
                    }
                }
            });

            // Cancelling the task cancels the OkHttp call.
            cl.action(call::cancel);
        }).toTask();
    }
}
