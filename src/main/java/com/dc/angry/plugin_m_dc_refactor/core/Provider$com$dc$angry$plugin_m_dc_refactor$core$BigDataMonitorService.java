/*
 * Builds the registry entry for BigDataMonitorService. Each finding is a curried setter that
 * writes a resolved service straight into a field of the service instance. The lifecycle actions
 * forward load, start and unload to the service's own methods, and the load action hands it the
 * config it reads.
 */
package com.dc.angry.plugin_m_dc_refactor.core;

import com.dc.angry.api.service.external.IAppsFlyer;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry entry exposing BigDataMonitorService as IBigDataMonitorService, with its three injected
 * services. Its config is the empty Config.
 */
public class Provider$com$dc$angry$plugin_m_dc_refactor$core$BigDataMonitorService implements IGenProvider {

    public Provider$com$dc$angry$plugin_m_dc_refactor$core$BigDataMonitorService() {
    }

    @Override
    public ServiceProviderMetadata[] init() {
        // The provider is typed as Object, so every lambda below casts its argument back to
        // BigDataMonitorService.
        final InstanceProvider<Object> provider = new InstanceProvider<>(BigDataMonitorService::new);
        final List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Given the instance o, each finding returns a consumer that assigns the found service.
        // The target field must therefore be writable from this package, which rules out private.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "",
            o -> androidService -> ((BigDataMonitorService) o).androidService = androidService));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "",
            o -> deviceService -> ((BigDataMonitorService) o).deviceService = deviceService));
        findings.add(ServiceFindingMetadata.create("", IAppsFlyer.class, "",
            o -> appsFlyer -> ((BigDataMonitorService) o).appsFlyer = appsFlyer));
        return new ServiceProviderMetadata[] {
            new ServiceProviderMetadata() {
                {
                    path = "";
                    serviceType = IBigDataMonitorService.class;
                    extra = "";
                    serviceGetter = provider::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    // c reads the config for path "" as a BigDataMonitorService.Config, and that
                    // object is passed to onServiceLoad.
                    onLoadAction = (o, c) -> ((BigDataMonitorService) o).onServiceLoad(
                        c.read("", BigDataMonitorService.Config.class));
                    // Start and unload take no arguments and only forward to the instance.
                    onStartAction = o -> ((BigDataMonitorService) o).onServiceStart();
                    onUnloadAction = o -> ((BigDataMonitorService) o).onServiceUnload();
        }}};
    }
}
