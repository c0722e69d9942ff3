/*
 * STAND-IN for the QQ Open SDK's IUiListener (com.tencent.tauth), which no registry here serves:
 * only the members the project calls. Not the real SDK.
 */
package com.tencent.tauth;

/**
 * Receives the answer of a QQ request: a login, a share or a user-info query.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
