/*
 * Provides Alipay payment through a quick-pay delegate built from load-time configuration.
 * onServiceLoad stores the parsed Config, and onServiceStart reads it, so load must come first.
 * Start switches the Alipay SDK to its sandbox when configured, then creates and prepares the
 * AlipayQuickPayDelegate that getPayDelegate returns.
 */
package com.dc.angry.plugin_p_alipay;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.sdk.app.EnvUtils;
import com.dc.angry.abstraction.abs.pay.AbsQuickSocialPayService;
import com.dc.angry.api.bean.pay.ProductItem;
import com.dc.angry.api.interfaces.pay.IPayDelegate;
import com.dc.angry.api.interfaces.pay.IQuickPayDelegate;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.internal.ISocialPayService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.utils.log.Agl;

import java.util.Map;

/**
 * 快速支付服务
 *
 * 通过 {@code getPayDelegate} 返回一个 {@link AlipayQuickPayDelegate} 委派类可以立即获得支付能力
 *
 */
@ServiceProviders({
        // Both registrations use extra "alipay", and the generated provider reads the Config under
        // the "plugin_p_alipay" key.
        @ServiceProvider(value = IPayService.class, extra = "alipay"),
        @ServiceProvider(value = ISocialPayService.class, extra = "alipay")
})
public class AlipayPayService extends AbsQuickSocialPayService implements IServiceLifecycle<AlipayPayService.Config> {

    /**
     * 加载期配置
     */
    public static class Config {
        private final Map<String, ProductItem> productMap;
        private final boolean enableSandBox;

        @JSONCreator
        public Config(
                @JSONField(name = "enable_sand_box") boolean enableSandBox,
                @JSONField(name = "product_map") final Map<String, ProductItem> productMap
        ) {
            this.enableSandBox = enableSandBox;
            this.productMap = productMap;
        }
    }

    private Config config;
    // Null until onServiceStart runs, so getPayDelegate returns null before start.
    private IQuickPayDelegate mPayDelegate;

    @Override
    public IPayDelegate getPayDelegate() {
        return mPayDelegate;
    }

    /**
     * <p>生命周期 - 服务启动
     *
     * <p>支付宝环境设置
     *
     * <p>初始化支付工具类
     */
    @Override
    public void onServiceStart() {
        // setEnv runs before the delegate is built and prepared; when the flag is false, the SDK
        // environment is left unchanged.
        if (config.enableSandBox) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
            Agl.d("支付宝启用沙箱模式");
        }

        // The product map is wrapped in a ProductCatalog, and the sandbox flag is also passed to
        // the delegate.
        mPayDelegate = new AlipayQuickPayDelegate(new ProductCatalog(config.productMap), config.enableSandBox);

        mPayDelegate.onPrepare();
    }

    /**
     * <p>生命周期 - 服务加载
     */
    @Override
    public void onServiceLoad(Config config) {
        // Only stores the config; onServiceStart dereferences it, so start must follow load.
        this.config = config;
    }

    /**
     * <p>生命周期 - 服务撤销
     */
    @Override
    public void onServiceUnload() {
    }
}
