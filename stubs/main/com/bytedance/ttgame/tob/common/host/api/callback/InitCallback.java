package com.bytedance.ttgame.tob.common.host.api.callback;

/**
 * Stand-in for GBSDK's init callback (not served by any registry).
 */
public interface InitCallback {
    void onFailed(int code, String message);

    void onSuccess();
}
