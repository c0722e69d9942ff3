/*
 * Success payload carried on view-model events: the parsed body plus the request path, an int
 * flag, and spare boolean and string slots. requestPath defaults to an empty string and flag to 0.
 */
package com.dc.angry.plugin_lp_dianchu.mvvm;

public class ResponseBean<T>{
    public T body;
    public boolean flagBool;
    public String dataStr;
    public String requestPath = "";
    public int flag;

    public ResponseBean() {
    }
    public ResponseBean(T body) {
        this.body = body;
    }

    public ResponseBean(T body, String requestPath) {
        this.body = body;
        this.requestPath = requestPath;
    }

    public ResponseBean(T body, int flag) {
        this.body = body;
        this.flag = flag;
    }


}
