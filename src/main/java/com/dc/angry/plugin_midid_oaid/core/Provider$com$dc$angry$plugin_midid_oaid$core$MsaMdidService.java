/*
 * Generated registration metadata for MsaMdidService. It has two entries keyed by interface, each
 * with an empty path and extra. Both entries forward load, start and unload to the same lifecycle
 * methods and share one findings list that injects the two dependencies.
 */
package com.dc.angry.plugin_midid_oaid.core;

import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IMsaMdidService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IMsaMdidInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers MsaMdidService as a single shared instance for IMsaMdidService and
 * IMsaMdidInnerService. Its two dependencies are set on fields through the findings below.
 */
public class Provider$com$dc$angry$plugin_midid_oaid$core$MsaMdidService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // Both entries use getSingleTon on this single provider, which is how the two interface
        // lookups resolve to one object.
        final InstanceProvider<MsaMdidService> provider = new InstanceProvider<>(MsaMdidService::new);

        List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Each finding is a curried setter: given the service, it returns a consumer that writes
        // the resolved IAndroidService into the package-private field that getOaid reads when
        // binding.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", service -> androidService -> ((MsaMdidService) service).androidService = androidService));
        // The resolved monitor service is written the same way; sendOAIDTOBigdata calls it.
        findings.add(ServiceFindingMetadata.create("", IBigDataMonitorService.class, "", service -> mBigDataMonitorService -> ((MsaMdidService) service).mBigDataMonitorService = mBigDataMonitorService));

        return new ServiceProviderMetadata[]{
            new ServiceProviderMetadata() {{
                path = "";
                serviceType = IMsaMdidService.class;
                extra = "";
                serviceGetter = provider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // Reads the config under the empty key as a plain Object, which onServiceLoad
                // ignores.
                onLoadAction = (service, config) -> ((MsaMdidService) service).onServiceLoad(config.read("", Object.class));
                onStartAction = (service) -> ((MsaMdidService) service).onServiceStart();
                onUnloadAction = (service) -> ((MsaMdidService) service).onServiceUnload();
            }},
            new ServiceProviderMetadata() {{
                path = "";
                serviceType = IMsaMdidInnerService.class;
                extra = "";
                serviceGetter = provider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                onLoadAction = (service, config) -> ((MsaMdidService) service).onServiceLoad(config.read("", Object.class));
                onStartAction = (service) -> ((MsaMdidService) service).onServiceStart();
                onUnloadAction = (service) -> ((MsaMdidService) service).onServiceUnload();
            }}
        };
    }
}
