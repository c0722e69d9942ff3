package com.dc.angry.inner.service.helper.net;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * When isPost is true the bytes are posted with mediaType; otherwise a GET is sent.
 */
public interface HttpRequester {

    /**
     * @return 中途可以取消请求
     */
    Call sendRequest(String url, Map<String, String> headers, String mediaType, byte[] bytes, boolean isPost, Callback callback);
}
