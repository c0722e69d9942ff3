/*
 * Registers WechatLoginService as the ILoginService with extra "weixin", served as a singleton. It
 * lists five services to inject into its fields: the "weixin" ISocialLoginService,
 * IAndroidService, INotifyService, IUserService, and the ILoginHelper found at path
 * "helper/login". Its load, start and unload actions do nothing, so the service reads no workspace
 * config and gets its setup only from these injected fields.
 */
package com.dc.angry.plugin_lp_wechat.login;

public class Provider$com$dc$angry$plugin_lp_wechat$login$WechatLoginService implements com.dc.angry.base.apt.api.IGenProvider {

    @Override
    public com.dc.angry.base.apt.meta.ServiceProviderMetadata[] init() {
        final com.dc.angry.base.global.InstanceProvider<com.dc.angry.plugin_lp_wechat.login.WechatLoginService> provider = new com.dc.angry.base.global.InstanceProvider<>(com.dc.angry.plugin_lp_wechat.login.WechatLoginService::new);

        java.util.List<com.dc.angry.base.apt.meta.ServiceFindingMetadata> findings = new java.util.ArrayList<>();

        // The extra "weixin" selects the WeChat social login registered by
        // WechatSocialLoginService's provider, not some other ISocialLoginService.
        findings.add(com.dc.angry.base.apt.meta.ServiceFindingMetadata.create("", com.dc.angry.api.service.external.ISocialLoginService.class, "weixin", target -> mWechatSocialLoginService -> ((com.dc.angry.plugin_lp_wechat.login.WechatLoginService) target).mWechatSocialLoginService = mWechatSocialLoginService));
        findings.add(com.dc.angry.base.apt.meta.ServiceFindingMetadata.create("", com.dc.angry.api.service.internal.IAndroidService.class, "", target -> mAndroidService -> ((com.dc.angry.plugin_lp_wechat.login.WechatLoginService) target).mAndroidService = mAndroidService));
        findings.add(com.dc.angry.base.apt.meta.ServiceFindingMetadata.create("", com.dc.angry.api.service.external.INotifyService.class, "", target -> mNotifyService -> ((com.dc.angry.plugin_lp_wechat.login.WechatLoginService) target).mNotifyService = mNotifyService));
        findings.add(com.dc.angry.base.apt.meta.ServiceFindingMetadata.create("", com.dc.angry.api.service.internal.IUserService.class, "", target -> mUserService -> ((com.dc.angry.plugin_lp_wechat.login.WechatLoginService) target).mUserService = mUserService));
        // Only this lookup uses a non-empty path, "helper/login"; the others match by type and
        // extra alone.
        findings.add(com.dc.angry.base.apt.meta.ServiceFindingMetadata.create("helper/login", com.dc.angry.api.service.helper.ILoginHelper.class, "", target -> mLoginHelper -> ((com.dc.angry.plugin_lp_wechat.login.WechatLoginService) target).mLoginHelper = mLoginHelper));

        return new com.dc.angry.base.apt.meta.ServiceProviderMetadata[]{

                new com.dc.angry.base.apt.meta.ServiceProviderMetadata() {{
                    path = "";
                    serviceType = com.dc.angry.api.service.external.ILoginService.class;
                    extra = "weixin";
                    serviceGetter = provider::getSingleTon;
                    initialType = com.dc.angry.base.global.InitialType.JUST;
                    serviceFindings = findings;

                    // Because these actions are empty, the framework's lifecycle calls reach no
                    // code in WechatLoginService.
                    onLoadAction = (it, workspace) -> {
                    };
                    onStartAction = it -> {
                    };
                    onUnloadAction = it -> {
                    };
                }}
        };
    }
}
