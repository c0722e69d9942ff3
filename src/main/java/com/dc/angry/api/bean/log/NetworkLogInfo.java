/*
 * Records one network request for logging. start stamps the wall-clock time and formats req_time,
 * and end turns that stamp into exhaust_time, so start must run before end. setNetworkContext
 * stores a request or response JSON object under the keys "request" or "respond", dropping null or
 * oversized input. getNet_context serializes both together as one JSON string.
 */
package com.dc.angry.api.bean.log;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.utils.common.DateUtil;

public class NetworkLogInfo extends AbsLogInfo {
    /**
     * 60 * 1024 = 61440, the limit of the length check below.
     */
    private static final long _60KB = 61440;
    public String req_ip = "";
    public String req_path = "";
    public String req_net_type = "";
    private String req_time = "";
    public String req_host = "";
    public String req_port = "";
    public String req_compress = "";
    public String req_crypt = "";
    public String rsp_compress = "";
    public String rsp_crypt = "";
    private final JSONObject net_context = new JSONObject();
    public String net_error_stack = "";
    public long exhaust_time = 0;
    public boolean isSuccess = true;
    /**
     * transient keeps this out of Java serialization; it only feeds the exhaust_time calculation
     * in end().
     */
    private transient long startAt = 0;
    /**
     * Stays -1 until setRelateContext is called.
     */
    private int mRelateContext = -1;

    public void start() {
        this.startAt = System.currentTimeMillis();
        this.req_time = DateUtil.date(this.startAt, "yyyy-MM-dd'T'HH:mm:ssZ");
    }

    public void end() {
        this.exhaust_time = System.currentTimeMillis() - this.startAt;
    }

    public void setNetworkContext(JSONObject context, boolean isRequest) {
        if (context == null) {
            return;
        }
        String contextJson = context.toJSONString();
        // The limit is counted in characters of the serialized JSON, not bytes. An oversized
        // context is dropped silently and leaves any earlier value under that key in place.
        if (contextJson.length() > _60KB) {
            return;
        }
        if (isRequest) {
            // A second call with the same isRequest flag replaces the earlier context under that
            // key.
            this.net_context.put("request", context);
        } else {
            this.net_context.put("respond", context);
        }
    }

    public void setRelateContext(int seq) {
        this.mRelateContext = seq;
    }

    public int getRelateContext() {
        return this.mRelateContext;
    }

    public String getNet_context() {
        return this.net_context.toJSONString();
    }

    public String getReq_time() {
        return this.req_time;
    }
}
