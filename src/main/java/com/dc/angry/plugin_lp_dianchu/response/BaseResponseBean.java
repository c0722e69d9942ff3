package com.dc.angry.plugin_lp_dianchu.response;

/**
 * The user center's reply {"code", "info", "data"}; subclasses name the data type so fastjson can
 * build it.
 */
public class BaseResponseBean<T> {

    private String info;
    private T data;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
