/*
 * Registers TaptapV4SocialLoginService as the ISocialLoginService keyed "taptap", with the
 * "taptap" ILoginService injected into it. The lifecycle hooks forward to the service. Load passes
 * a Void config read under an empty key. Start lets the service choose its login selector based on
 * whether the injected channel service is present.
 */
package com.dc.angry.plugin_lsr_taptap_v4.login;

import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lsr_taptap_v4$login$TaptapV4SocialLoginService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider(TaptapV4SocialLoginService::new);
        List<ServiceFindingMetadata> findings = new ArrayList<>();

        // This channel service is the same one that depends on this social service, so the two
        // hold references to each other through injection.
        findings.add(ServiceFindingMetadata.create("", ILoginService.class, "taptap",
                owner -> mTaptapChannelService -> ((TaptapV4SocialLoginService) owner).mTaptapChannelService = mTaptapChannelService));


        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = ISocialLoginService.class;
                    extra = "taptap";
                    serviceGetter = () -> provider.getSingleTon();
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    // The service takes no configuration, so the value read is only passed along
                    // to satisfy IServiceLifecycle<Void>.
                    onLoadAction = (s, c) -> ((TaptapV4SocialLoginService) s).onServiceLoad(c.read("", Void.class));
                    onStartAction = (o) -> ((TaptapV4SocialLoginService) o).onServiceStart();
                    onUnloadAction = (o) -> ((TaptapV4SocialLoginService) o).onServiceUnload();
                }}

        };
    }
}
