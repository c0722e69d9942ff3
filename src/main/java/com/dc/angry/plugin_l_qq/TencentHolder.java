package com.dc.angry.plugin_l_qq;

import android.app.Application;

import com.tencent.tauth.Tencent;

/**
 * Holds the process's one Tencent instance, shared by the QQ login and share services.
 * initialize runs on each onCreate and on protocol agreement; it creates the instance once per
 * application and app id.
 */
public class TencentHolder {

    private static final TencentHolder INSTANCE = new TencentHolder();

    private Application mApplication;
    private String mAppId;
    private Tencent mTencent;

    public static TencentHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The third argument of Tencent.createInstance is the FileProvider authority the SDK shares
     * files through: the package name plus ".fileprovider".
     */
    public static synchronized void initialize(Application application, String appId, String packageName) {
        if (INSTANCE.mTencent != null && INSTANCE.mApplication == application && appId.equals(INSTANCE.mAppId)) {
            return;
        }
        INSTANCE.mApplication = application;
        INSTANCE.mAppId = appId;
        INSTANCE.mTencent = Tencent.createInstance(appId, application, packageName + ".fileprovider");
    }

    public Tencent getTencent() {
        return mTencent;
    }
}
