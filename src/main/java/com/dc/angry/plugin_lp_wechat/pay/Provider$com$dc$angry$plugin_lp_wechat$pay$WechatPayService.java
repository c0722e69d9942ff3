/*
 * Registers one WechatPayService instance under two keys, IPayService and ISocialPayService, both
 * with extra "weixin". Both entries share one provider and the getSingleTon getter, so either
 * lookup returns the same object. They also share one findings list, which injects IAndroidService
 * and the "weixin" IThirdSdkService into that object's fields. Each entry has load, start and
 * unload actions that read the "plugin_lp_wechat" workspace section as WechatConfig and call the
 * matching lifecycle method.
 */
package com.dc.angry.plugin_lp_wechat.pay;

public class Provider$com$dc$angry$plugin_lp_wechat$pay$WechatPayService implements com.dc.angry.base.apt.api.IGenProvider {

    @Override
    public com.dc.angry.base.apt.meta.ServiceProviderMetadata[] init() {
        // This one provider, used by both metadata entries, is what makes them resolve to a single
        // instance.
        final com.dc.angry.base.global.InstanceProvider<com.dc.angry.plugin_lp_wechat.pay.WechatPayService> provider = new com.dc.angry.base.global.InstanceProvider<>(com.dc.angry.plugin_lp_wechat.pay.WechatPayService::new);

        java.util.List<com.dc.angry.base.apt.meta.ServiceFindingMetadata> findings = new java.util.ArrayList<>();

        findings.add(com.dc.angry.base.apt.meta.ServiceFindingMetadata.create("", com.dc.angry.api.service.internal.IAndroidService.class, "", target -> mAndroidService -> ((com.dc.angry.plugin_lp_wechat.pay.WechatPayService) target).mAndroidService = mAndroidService));
        // The extra "weixin" picks WechatThirdService. WechatPayService later turns it into a
        // WechatThirdApi for the pay delegate.
        findings.add(com.dc.angry.base.apt.meta.ServiceFindingMetadata.create("", com.dc.angry.api.service.internal.IThirdSdkService.class, "weixin", target -> mThirdService -> ((com.dc.angry.plugin_lp_wechat.pay.WechatPayService) target).mThirdService = mThirdService));

        return new com.dc.angry.base.apt.meta.ServiceProviderMetadata[]{

                new com.dc.angry.base.apt.meta.ServiceProviderMetadata() {{
                    path = "";
                    serviceType = com.dc.angry.api.service.external.IPayService.class;
                    extra = "weixin";
                    serviceGetter = provider::getSingleTon;
                    initialType = com.dc.angry.base.global.InitialType.JUST;
                    serviceFindings = findings;

                    // Reads the same "plugin_lp_wechat" section that WechatThirdService reads, but
                    // as WechatConfig. The two services therefore take different keys from that
                    // one section: product map and sandbox flag here, the app ID there.
                    onLoadAction = (it, workspace) -> ((com.dc.angry.plugin_lp_wechat.pay.WechatPayService) it).onServiceLoad(workspace.read("plugin_lp_wechat", com.dc.angry.plugin_lp_wechat.pay.WechatPayService.WechatConfig.class));
                    onStartAction = it -> ((com.dc.angry.plugin_lp_wechat.pay.WechatPayService) it).onServiceStart();
                    onUnloadAction = it -> ((com.dc.angry.plugin_lp_wechat.pay.WechatPayService) it).onServiceUnload();
                }},

                new com.dc.angry.base.apt.meta.ServiceProviderMetadata() {{
                    path = "";
                    serviceType = com.dc.angry.api.service.internal.ISocialPayService.class;
                    extra = "weixin";
                    serviceGetter = provider::getSingleTon;
                    initialType = com.dc.angry.base.global.InitialType.JUST;
                    serviceFindings = findings;

                    // Same actions as the first entry. The casts hold because the shared getter
                    // returns the WechatPayService instance.
                    onLoadAction = (it, workspace) -> ((com.dc.angry.plugin_lp_wechat.pay.WechatPayService) it).onServiceLoad(workspace.read("plugin_lp_wechat", com.dc.angry.plugin_lp_wechat.pay.WechatPayService.WechatConfig.class));
                    onStartAction = it -> ((com.dc.angry.plugin_lp_wechat.pay.WechatPayService) it).onServiceStart();
                    onUnloadAction = it -> ((com.dc.angry.plugin_lp_wechat.pay.WechatPayService) it).onServiceUnload();
                }}
        };
    }
}
