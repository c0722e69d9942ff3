/*
 * Publishes one WechatShareService object, obtained through provider.getSingleTon, as the
 * IShareService registered under the key "weixin". It also declares two dependencies to be
 * injected into that object: the IThirdSdkService keyed "weixin" and the IAndroidService with an
 * empty key. Each finding is a curried setter. Given the owning instance, it returns a function
 * that writes the found service into the matching field. All three lifecycle hooks are empty, so
 * this entry never forwards load, start or unload calls to the service.
 */
package com.dc.angry.plugin_lp_wechat.share;

import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lp_wechat$share$WechatShareService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider(WechatShareService::new);
        List<ServiceFindingMetadata> findings = new ArrayList<>();

        // The cast assumes the framework passes in the object produced by serviceGetter; any other
        // owner type throws ClassCastException here.
        findings.add(ServiceFindingMetadata.create("", IThirdSdkService.class, "weixin",
                owner -> mThirdService -> ((WechatShareService) owner).mThirdService = mThirdService));

        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "",
                owner -> mAndroidService -> ((WechatShareService) owner).mAndroidService = mAndroidService));


        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = IShareService.class;
                    extra = "weixin";
                    serviceGetter = () -> provider.getSingleTon();
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    // These hooks do nothing, so WechatShareService only gets state through the
                    // two injected fields.
                    onLoadAction = (s, c) -> {
                    };
                    onStartAction = (o) -> {
                    };
                    onUnloadAction = (s) -> {
                    };
                }}

        };
    }
}
