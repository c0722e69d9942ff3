/*
 * Error payload carried on a view model's error event, with a numeric code, a string-resource tip,
 * user and detail text, and the request path. The negative constants name fixed codes for timeout,
 * network, server and parse failures.
 */
package com.dc.angry.plugin_lp_dianchu.mvvm;

import android.text.TextUtils;

import com.dc.angry.plugin_lp_dianchu.bean.ResultBean;

public class ResponseErrBean {
    public static final int CODE_TIMEOUT = -2;
    public static final int CODE_NETWORK_ERROR = -3;
    public static final int CODE_SERVER_ERROR = -4;
    public static final int CODE_PARSE_ERROR = -5;
    public int code ;
    public int tipsResId;
    public Throwable throwable;
    public int category;
    public int pluginCode;
    public String info;//用户提示描述
    public String detail;//详细错误
    public String requestPath ="";
    public String extraMessage = "";

    /**
     * info and detail both get the same text, with null or empty turned into an empty string.
     */
    public ResponseErrBean(int errorCode, String detail, int tipResId) {
        this.info = (TextUtils.isEmpty(detail) ? "" : detail);
        this.detail = (TextUtils.isEmpty(detail) ? "" : detail);
        this.code = errorCode;
        this.tipsResId = tipResId;
    }

    public ResponseErrBean() { }
    public ResponseErrBean(ResultBean bean){
        this.info = (TextUtils.isEmpty(bean.getInfo()) ? "" : bean.getInfo());
        this.code = bean.angrySDkCode;
        this.tipsResId = bean.getResId();
        // detail falls back to the raw body when the info text is empty, so it can still be null
        // if both are missing; requestPath is never left null here.
        this.detail = (TextUtils.isEmpty(bean.getInfo()) ? bean.getBody() : bean.getInfo());
        this.pluginCode = bean.getPluginCode();
        this.requestPath = (TextUtils.isEmpty(bean.httpPath) ? "" : bean.httpPath);
    }
}
