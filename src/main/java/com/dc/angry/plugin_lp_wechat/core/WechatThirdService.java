/*
 * Holds the WeChat SDK handle and the pending login and pay listeners that the entry activity and
 * the login and pay code share. onServiceLoad stores the Config with the app ID. The IWXAPI is
 * created and registered with that ID on the first getWXApi call, or when the host activity's
 * onCreate fires after onServiceStart has subscribed. Each listener lives in a single slot:
 * registering replaces it, and popping returns it and clears it.
 */
package com.dc.angry.plugin_lp_wechat.core;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@ServiceProvider(value = IThirdSdkService.class, extra = "weixin")
public class WechatThirdService implements IThirdSdkService, WechatThirdApi, IServiceLifecycle<WechatThirdService.Config> {

    private LoginListener mLoginListener;
    private PayListener mPayListener;

    IAndroidService mAndroidService;

    private IWXAPI mWXApi;
    private Config mConfig;

    /**
     * Requires mAndroidService and mConfig to be set first. It uses the current activity as
     * context and registers the app ID each time an API is created.
     */
    private void checkWithCreateApi() {
        if (null == mWXApi) {
            synchronized (this) {
                mWXApi = WXAPIFactory.createWXAPI(mAndroidService.getActivity(), mConfig.appID, true);
                mWXApi.registerApp(mConfig.appID);
            }
        }
    }

    @Override
    public String getAppId() {
        return mConfig.appID;
    }

    @Override
    public IWXAPI getWXApi() {
        checkWithCreateApi();
        return mWXApi;
    }

    @Override
    public void onServiceStart() {
        // Creating the API on the host's onCreate lets it exist before the first getWXApi call.
        mAndroidService.getLifeCycle().getOnCreate().subscribe(bundle -> {
            checkWithCreateApi();
        });
    }

    @Override
    public LoginListener popLoginListener() {
        LoginListener loginListener = mLoginListener;
        mLoginListener = null;

        return loginListener;
    }

    @Override
    public PayListener popPayListener() {
        PayListener payListener = mPayListener;
        mPayListener = null;
        return payListener;
    }

    /**
     * Only one login listener is held. A second registration before a response overwrites the
     * first, which is then never called.
     */
    @Override
    public void registerLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    @Override
    public void registerPayListener(PayListener listener) {
        mPayListener = listener;
    }

    @Override
    public void onServiceLoad(Config config) {
        this.mConfig = config;
    }

    @Override
    public void onServiceUnload() {

    }

    public static class Config {
        public final String appID;

        /**
         * fastjson builds Config through this constructor, taking appID from the "app_id" key.
         */
        @JSONCreator
        public Config(@JSONField(name = "app_id") String appID) {
            this.appID = appID;
        }
    }
}
