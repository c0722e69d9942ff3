/*
 * STAND-IN for the QQ Open SDK's Tencent (com.tencent.tauth), which no registry here serves: only
 * the members the project calls. A login or share starts QQ (package com.tencent.mobileqq) for a
 * result; QQ's answer comes back through onActivityResultData with the request's code, its
 * "response" extra a JSON text, and goes to the listener of that request. Not the real SDK.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One QQ app id's entry to QQ: login session and shares.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private static final Map<Integer, IUiListener> LISTENERS = new HashMap<>();
    private static boolean permissionGranted;

    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /** Gives QQ's answer to the listener of the request; a null listener means the request's own. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener target = LISTENERS.remove(requestCode);
        if (listener != null) {
            target = listener;
        }
        if (target == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            target.onCancel();
            return true;
        }
        try {
            target.onComplete(new JSONObject(data.getStringExtra("response")));
        } catch (JSONException | NullPointerException e) {
            target.onError(new UiError(-4, "bad response"));
        }
        return true;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public void setAccessToken(String token, String expiresInSeconds) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return new QQToken(appId, openId, accessToken);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return start(activity, REQUEST_LOGIN, listener, new Bundle());
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, REQUEST_QQ_SHARE, listener, params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, REQUEST_QZONE_SHARE, listener, params);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, REQUEST_QZONE_SHARE, listener, params);
    }

    private int start(Activity activity, int requestCode, IUiListener listener, Bundle params) {
        LISTENERS.put(requestCode, listener);
        Intent intent = new Intent("com.tencent.mobileqq.OPEN_SDK").setPackage(QQ_PACKAGE)
                .putExtra("app_id", appId).putExtras(params);
        activity.startActivityForResult(intent, requestCode);
        return 0;
    }
}
