/*
 * Implements WeChat pay on top of AbsQuickSocialPayService by supplying a WechatPayDelegate as its
 * pay delegate. onServiceLoad stores the WechatConfig. onServiceStart subscribes to the host
 * activity's onCreate, and only that callback builds the delegate from the product map, the WeChat
 * third-party API and the sandbox flag, then calls onPrepare. Until that event fires,
 * getPayDelegate returns null.
 */
package com.dc.angry.plugin_lp_wechat.pay;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.dc.angry.abstraction.abs.pay.AbsQuickSocialPayService;
import com.dc.angry.api.bean.pay.ProductItem;
import com.dc.angry.api.interfaces.pay.IPayDelegate;
import com.dc.angry.api.interfaces.pay.IQuickPayDelegate;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.plugin_lp_wechat.WechatPayDelegate;
import com.dc.angry.plugin_lp_wechat.core.WechatThirdApi;

import java.util.Map;
import java.util.Objects;

@ServiceProviders({
        @ServiceProvider(value = IPayService.class, extra = "weixin"),
        @ServiceProvider(value = ISocialPayService.class, extra = "weixin"),
})
public class WechatPayService extends AbsQuickSocialPayService implements IServiceLifecycle<WechatPayService.WechatConfig> {

    private WechatConfig config;
    private IQuickPayDelegate mWechatPayDelegate;

    IAndroidService mAndroidService;
    IThirdSdkService mThirdService;

    @Override
    public IPayDelegate getPayDelegate() {
        return mWechatPayDelegate;
    }

    @Override
    public void onServiceStart() {
        mAndroidService.getLifeCycle().getOnCreate().subscribe(bundle -> {

            // Needs config loaded before the callback runs. requireNonNull throws
            // NullPointerException if revertService returns null for the injected service. Each
            // onCreate emission builds a new delegate and prepares it, replacing the previous one.
            mWechatPayDelegate = new WechatPayDelegate(
                    new ProductRegistry(config.productMap),
                    Objects.requireNonNull((WechatThirdApi) ServiceFinderProxy.revertService(mThirdService)),
                    config.enableSandBox);
            mWechatPayDelegate.onPrepare();
        });
    }

    @Override
    public void onServiceLoad(WechatConfig config) {
        this.config = config;
    }

    @Override
    public void onServiceUnload() {

    }

    public static class WechatConfig {
        public final Map<String, ProductItem> productMap;
        public final boolean enableSandBox;

        /**
         * fastjson builds WechatConfig through this constructor from the "product_map" and
         * "enable_sand_box" keys.
         */
        @JSONCreator
        public WechatConfig(@JSONField(name = "product_map") Map<String, ProductItem> productMap,
                            @JSONField(name = "enable_sand_box") boolean enableSandBox) {
            this.enableSandBox = enableSandBox;
            this.productMap = productMap;
        }
    }
}
