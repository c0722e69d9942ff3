package com.dc.angry.plugin_lp_dianchu.bean;

/**
 * One gateway reply as RequestHelper hands it on: the business code, the raw JSON body and the
 * codes shown to the user. code is the user center's code (0 is success); angrySDkCode and
 * pluginCode are what an error shows as "errorCode:angrySDkCode-pluginCode".
 */
public class ResultBean {

    private int code;
    private String info;
    private String body;
    private int pluginCode;
    /**
     * Tip for an error: 0 the common error message, -2 only logged, -3 the deletion undo dialog
     * (389: the account waits for its deletion), -5 the ban notice (385 and 388 a banned device, 386
     * and 387 a banned account). 389, 386 and 387 carry the account's longe_token, which those
     * dialogs query with.
     */
    private int resId;
    public int angrySDkCode;
    public String httpPath = "";

    public ResultBean(int code) {
        this.code = code;
    }

    public ResultBean(String info, String body) {
        this.info = info;
        this.body = body;
    }

    /**
     * An error of a request that may be cut off by a new login (isInterceptableLogin) is only
     * logged, not shown.
     */
    public void setCode(int code, boolean isInterceptableLogin) {
        this.code = code;
        this.resId = code != 0 && isInterceptableLogin ? -2 : code == 389 ? -3
                : code >= 385 && code <= 388 ? -5 : 0;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getBody() {
        return body;
    }

    public int getPluginCode() {
        return pluginCode;
    }

    public void setPluginCode(Integer pluginCode) {
        this.pluginCode = pluginCode == null ? 0 : pluginCode;
    }

    public int getResId() {
        return resId;
    }
}
