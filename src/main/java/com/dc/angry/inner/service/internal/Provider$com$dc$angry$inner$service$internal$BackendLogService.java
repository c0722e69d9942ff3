/*
 * Registers BackendLogService as IBackendLogService, sets its android, device and package services
 * through three findings, and forwards the load, start and unload hooks to it. The findings list
 * and the provider are local to init and captured by the metadata object's lambdas, so a second
 * init call builds a separate provider.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers BackendLogService for IBackendLogService, wires its three services and forwards the
 * lifecycle callbacks to it.
 */
public class Provider$com$dc$angry$inner$service$internal$BackendLogService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(BackendLogService::new);
        List findings = new ArrayList<>();
        // Each setter casts the holder to BackendLogService and assigns the found service to one
        // field. All three findings use an empty path and extra.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", holder -> target ->
                ((BackendLogService) holder).mAndroidService = target));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", holder -> target ->
                ((BackendLogService) holder).mDeviceService = target));
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", holder -> target ->
                ((BackendLogService) holder).mPackageService = target));

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IBackendLogService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // Reads the load config from ds with an empty key as an Object and passes it on. A
            // holder of another type fails the cast.
            onLoadAction = (service, ds) -> ((BackendLogService) service).onServiceLoad(ds.read("", Object.class));
            // Start and unload forward with no argument.
            onStartAction = service -> ((BackendLogService) service).onServiceStart();
            onUnloadAction = service -> ((BackendLogService) service).onServiceUnload();
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
