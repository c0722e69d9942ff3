/*
 * Registers WechatSocialLoginService as the ISocialLoginService with extra "weixin", served as a
 * singleton; this is the instance WechatLoginService is given. It injects the "weixin"
 * IThirdSdkService and the ILoginHelper at path "helper/login", and its lifecycle actions are
 * empty.
 */
package com.dc.angry.plugin_lp_wechat.login;

public class Provider$com$dc$angry$plugin_lp_wechat$login$WechatSocialLoginService implements com.dc.angry.base.apt.api.IGenProvider {

    @Override
    public com.dc.angry.base.apt.meta.ServiceProviderMetadata[] init() {
        final com.dc.angry.base.global.InstanceProvider<com.dc.angry.plugin_lp_wechat.login.WechatSocialLoginService> provider = new com.dc.angry.base.global.InstanceProvider<>(com.dc.angry.plugin_lp_wechat.login.WechatSocialLoginService::new);

        java.util.List<com.dc.angry.base.apt.meta.ServiceFindingMetadata> findings = new java.util.ArrayList<>();

        // The extra "weixin" matches the key WechatThirdService is registered under. Since that
        // entry's getter is getSingleTon, this field gets the same instance that holds the SDK
        // handle and the listeners.
        findings.add(com.dc.angry.base.apt.meta.ServiceFindingMetadata.create("", com.dc.angry.api.service.internal.IThirdSdkService.class, "weixin", target -> mThirdService -> ((com.dc.angry.plugin_lp_wechat.login.WechatSocialLoginService) target).mThirdService = mThirdService));
        findings.add(com.dc.angry.base.apt.meta.ServiceFindingMetadata.create("helper/login", com.dc.angry.api.service.helper.ILoginHelper.class, "", target -> mLoginHelper -> ((com.dc.angry.plugin_lp_wechat.login.WechatSocialLoginService) target).mLoginHelper = mLoginHelper));

        return new com.dc.angry.base.apt.meta.ServiceProviderMetadata[]{

                new com.dc.angry.base.apt.meta.ServiceProviderMetadata() {{
                    path = "";
                    serviceType = com.dc.angry.api.service.external.ISocialLoginService.class;
                    extra = "weixin";
                    serviceGetter = provider::getSingleTon;
                    initialType = com.dc.angry.base.global.InitialType.JUST;
                    serviceFindings = findings;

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
