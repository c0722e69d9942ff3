/*
 * init() builds one instance source and one list of eight dependency setters. It wraps them in two
 * metadata entries that differ only in the interface each registers. Each setter casts the holder
 * to DeviceService and writes one field, so every field named here must exist on that class with a
 * matching type. The lifecycle hooks forward load, start and unload to the service, and the load
 * hook reads the "inner" section of the data source first. IPackageService is among the
 * dependencies, and the package provider in turn asks for IDeviceService and IDeviceInnerService.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IAdjustMonitor;
import com.dc.angry.api.service.external.IAppsFlyer;
import com.dc.angry.api.service.external.IBigDataMonitorService;
import com.dc.angry.api.service.external.IDCOaidService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IMsaMdidService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDevicePushInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers one DeviceService under IDeviceService and IDeviceInnerService. Both entries share the
 * instance and the findings, and load the "inner" section as DeviceService.Config.
 */
public class Provider$com$dc$angry$inner$service$external$DeviceService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(DeviceService::new);
        // The same list object goes into both entries, so adding a finding here affects both
        // registered interfaces.
        List findings = new ArrayList<>();
        // Every finding in this file has an empty path and an empty extra, so each dependency is
        // looked up by interface type alone.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", holder -> target ->
                ((DeviceService) holder).androidService = target));
        findings.add(ServiceFindingMetadata.create("", IMsaMdidService.class, "", holder -> target ->
                ((DeviceService) holder).msaMdidService = target));
        findings.add(ServiceFindingMetadata.create("", IDCOaidService.class, "", holder -> target ->
                ((DeviceService) holder).mDCOaidService = target));
        findings.add(ServiceFindingMetadata.create("", IAppsFlyer.class, "", holder -> target ->
                ((DeviceService) holder).mAppsFlyer = target));
        findings.add(ServiceFindingMetadata.create("", IAdjustMonitor.class, "", holder -> target ->
                ((DeviceService) holder).mAdjustMonitor = target));
        findings.add(ServiceFindingMetadata.create("", IDevicePushInnerService.class, "", holder -> target ->
                ((DeviceService) holder).devicePushInnerService = target));
        findings.add(ServiceFindingMetadata.create("", IBigDataMonitorService.class, "", holder -> target ->
                ((DeviceService) holder).mBigDataMonitorService = target));
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", holder -> target ->
                ((DeviceService) holder).mPackageService = target));

        // Both entries set initialType to JUST, as every entry in these providers does.
        ServiceProviderMetadata sp1 = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IDeviceService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // The section name and config class passed to read() decide how the "inner" data is
            // mapped. sp2 repeats them, so a change here must be made there too, or the two
            // interfaces would load the service differently.
            onLoadAction = (service, ds) -> ((DeviceService) service).onServiceLoad(ds.read("inner", DeviceService.Config.class));
            onStartAction = service -> ((DeviceService) service).onServiceStart();
            onUnloadAction = service -> ((DeviceService) service).onServiceUnload();
        }};
        // This entry is identical to sp1 except for serviceType. The same getter, findings and
        // hooks serve the inner interface.
        ServiceProviderMetadata sp2 = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IDeviceInnerService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            // Because the list is shared, the instance gets one set of dependencies whichever
            // interface it is reached through.
            serviceFindings = findings;
            onLoadAction = (service, ds) -> ((DeviceService) service).onServiceLoad(ds.read("inner", DeviceService.Config.class));
            onStartAction = service -> ((DeviceService) service).onServiceStart();
            onUnloadAction = service -> ((DeviceService) service).onServiceUnload();
        }};
        return new ServiceProviderMetadata[]{sp1, sp2};
    }
}
