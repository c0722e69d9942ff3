/*
 * Registers TaptapV4ThirdSdkService as the IThirdSdkService keyed "taptap". It injects the Android
 * host service and, if one is registered, the "taptap" ILoginService. Unlike the empty hooks
 * elsewhere, these lifecycle hooks forward to the service. Load passes the config read under
 * "plugin_lsr_taptap_v4", and start and unload are relayed directly.
 */
package com.dc.angry.plugin_lsr_taptap_v4.core;

import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_lsr_taptap_v4$core$TaptapV4ThirdSdkService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider(TaptapV4ThirdSdkService::new);
        List<ServiceFindingMetadata> findings = new ArrayList<>();

        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "",
                owner -> mAndroidService -> ((TaptapV4ThirdSdkService) owner).mAndroidService = mAndroidService));

        // TaptapV4ThirdSdkService treats a null value in this field as "no channel login". In that
        // case it initialises the SDK without compliance.
        findings.add(ServiceFindingMetadata.create("", ILoginService.class, "taptap",
                owner -> mTaptapChannelService -> ((TaptapV4ThirdSdkService) owner).mTaptapChannelService = mTaptapChannelService));

        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = IThirdSdkService.class;
                    extra = "taptap";
                    serviceGetter = () -> provider.getSingleTon();
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    // onServiceStart's deferred callback dereferences the stored Config. That
                    // means this load hook must have delivered a non-null Config before the
                    // activity's onCreate fires.
                    onLoadAction = (s, c) -> ((TaptapV4ThirdSdkService) s).onServiceLoad(c.read("plugin_lsr_taptap_v4", TaptapV4ThirdSdkService.Config.class));
                    onStartAction = (s) -> ((TaptapV4ThirdSdkService) s).onServiceStart();
                    onUnloadAction = (s) -> ((TaptapV4ThirdSdkService) s).onServiceUnload();
                }}

        };
    }
}
