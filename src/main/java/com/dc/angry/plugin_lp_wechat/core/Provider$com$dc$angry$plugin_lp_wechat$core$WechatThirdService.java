/*
 * Registers WechatThirdService as the IThirdSdkService with extra "weixin", served as a singleton.
 * Its one finding injects IAndroidService into the instance's mAndroidService field. Its lifecycle
 * actions forward load, start and unload to the service, and load reads the "plugin_lp_wechat"
 * workspace section as a Config.
 */
package com.dc.angry.plugin_lp_wechat.core;

public class Provider$com$dc$angry$plugin_lp_wechat$core$WechatThirdService implements com.dc.angry.base.apt.api.IGenProvider {

    @Override
    public com.dc.angry.base.apt.meta.ServiceProviderMetadata[] init() {
        // serviceGetter uses getSingleTon on this provider, so every lookup of this entry shares
        // one instance.
        final com.dc.angry.base.global.InstanceProvider<com.dc.angry.plugin_lp_wechat.core.WechatThirdService> provider = new com.dc.angry.base.global.InstanceProvider<>(com.dc.angry.plugin_lp_wechat.core.WechatThirdService::new);

        java.util.List<com.dc.angry.base.apt.meta.ServiceFindingMetadata> findings = new java.util.ArrayList<>();

        // The nested lambda takes the target and returns a setter that assigns the found service
        // to its package-private field.
        findings.add(com.dc.angry.base.apt.meta.ServiceFindingMetadata.create("", com.dc.angry.api.service.internal.IAndroidService.class, "", target -> mAndroidService -> ((com.dc.angry.plugin_lp_wechat.core.WechatThirdService) target).mAndroidService = mAndroidService));

        return new com.dc.angry.base.apt.meta.ServiceProviderMetadata[]{

                new com.dc.angry.base.apt.meta.ServiceProviderMetadata() {{
                    path = "";
                    serviceType = com.dc.angry.api.service.internal.IThirdSdkService.class;
                    extra = "weixin";
                    serviceGetter = provider::getSingleTon;
                    initialType = com.dc.angry.base.global.InitialType.JUST;
                    serviceFindings = findings;

                    // The Config read here is where WechatThirdService gets the app ID it later
                    // uses to create and register the SDK API.
                    onLoadAction = (it, workspace) -> ((com.dc.angry.plugin_lp_wechat.core.WechatThirdService) it).onServiceLoad(workspace.read("plugin_lp_wechat", com.dc.angry.plugin_lp_wechat.core.WechatThirdService.Config.class));
                    onStartAction = it -> ((com.dc.angry.plugin_lp_wechat.core.WechatThirdService) it).onServiceStart();
                    onUnloadAction = it -> ((com.dc.angry.plugin_lp_wechat.core.WechatThirdService) it).onServiceUnload();
                }}
        };
    }
}
