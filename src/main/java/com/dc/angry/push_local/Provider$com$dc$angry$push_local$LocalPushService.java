/*
 * Registers LocalPushService as the ILocalPushService implementation. It supplies a singleton
 * instance, two injection hooks that fill its IAndroidService and IDeviceService fields, and
 * actions that forward load, start and unload to the service's lifecycle methods.
 */
package com.dc.angry.push_local;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILocalPushService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$push_local$LocalPushService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // One InstanceProvider creates LocalPushService through its constructor reference and
        // hands back the same instance from getSingleTon.
        InstanceProvider provider = new InstanceProvider<>(LocalPushService::new);
        List findings = new ArrayList<>();
        // Each finding is a curried setter: given the holder and the resolved service, it writes
        // the package-private field directly.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", holder -> target ->
                   ((LocalPushService)holder).mAndroidService = target));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", holder -> target ->
                   ((LocalPushService)holder).mDeviceService = target));

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = ILocalPushService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // The load action reads the configuration stored under the empty key as a plain Object
            // and passes it to onServiceLoad.
            onLoadAction = (service, ds) -> {
                ((LocalPushService)service).onServiceLoad(ds.read("", Object.class));
            };
            onStartAction = (service) -> {
                ((LocalPushService)service).onServiceStart();
            };
            onUnloadAction = (service) -> {
                ((LocalPushService)service).onServiceUnload();
            };
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
