/*
 * Outcome callback for send; ErrorCodes mark local failures, while other codes come from the HTTP
 * status or Gw-Code.
 */
package com.dc.angry.plugin_libs_ksc.net;

public interface ResponseCallback {
    interface ErrorCodes {
        int NO_WIRING = 12000;
        int REQUEST_FAILED = 12001;
        int TIMESTAMP_MISSING = 12002;
    }
    void onSuccess(String data);

    void onFailure(int code, String message);
}
