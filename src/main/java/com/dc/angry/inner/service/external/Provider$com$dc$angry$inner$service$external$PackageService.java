/*
 * init() builds one instance source and one list of eight dependency setters. It wraps them in two
 * metadata entries that differ only in the interface each registers. Each setter casts the holder
 * to PackageService and writes one field, so those fields must exist on that class with matching
 * types. The dependencies include the device service under both its interfaces and the
 * migrate-data helper, which is stored in mCacheHelper. The hooks forward load, start and unload
 * to the service, and the load hook reads the "inner" section first.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.internal.IGameGatewayInnerService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers one PackageService under IPackageService and IPackageInnerService. Both entries share
 * the instance and the findings, and load the "inner" section as PackageService.Config;
 * mPackageService is the service itself, found through its proxy.
 */
public class Provider$com$dc$angry$inner$service$external$PackageService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // Both entries ask this one provider, so they reach the same source of PackageService
        // instances.
        InstanceProvider provider = new InstanceProvider<>(PackageService::new);
        List findings = new ArrayList<>();
        // Each finding here has an empty path and an empty extra, so every dependency is matched
        // by interface type alone.
        findings.add(ServiceFindingMetadata.create("", IDispatcherService.class, "", holder -> target ->
                ((PackageService) holder).dispatcherService = target));
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", holder -> target ->
                ((PackageService) holder).mAndroidService = target));
        // The helper found for IMigrateDataHelper is written to the field named mCacheHelper. The
        // field name does not follow the interface name.
        findings.add(ServiceFindingMetadata.create("", IMigrateDataHelper.class, "", holder -> target ->
                ((PackageService) holder).mCacheHelper = target));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", holder -> target ->
                ((PackageService) holder).mDeviceService = target));
        findings.add(ServiceFindingMetadata.create("", IDeviceInnerService.class, "", holder -> target ->
                ((PackageService) holder).mDeviceInnerService = target));
        findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "", holder -> target ->
                ((PackageService) holder).mGateWayInnerService = target));
        findings.add(ServiceFindingMetadata.create("", IGameGatewayInnerService.class, "", holder -> target ->
                ((PackageService) holder).mGameGateWayInnerService = target));
        // This dependency is the interface that sp1 of this same file registers. The service
        // therefore asks the registry for itself.
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", holder -> target ->
                ((PackageService) holder).mPackageService = target));

        // The external entry. Its getter, findings and hooks are shared word for word with sp2.
        ServiceProviderMetadata sp1 = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IPackageService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // The load hook passes the "inner" section read as PackageService.Config. sp2 repeats
            // the same name and class, so a change here must be made there too.
            onLoadAction = (service, ds) -> ((PackageService) service).onServiceLoad(ds.read("inner", PackageService.Config.class));
            onStartAction = service -> ((PackageService) service).onServiceStart();
            onUnloadAction = service -> ((PackageService) service).onServiceUnload();
        }};
        // The inner entry. Only serviceType differs from sp1, so the same instance and
        // dependencies serve both interfaces.
        ServiceProviderMetadata sp2 = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IPackageInnerService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            onLoadAction = (service, ds) -> ((PackageService) service).onServiceLoad(ds.read("inner", PackageService.Config.class));
            onStartAction = service -> ((PackageService) service).onServiceStart();
            onUnloadAction = service -> ((PackageService) service).onServiceUnload();
        }};
        return new ServiceProviderMetadata[]{sp1, sp2};
    }
}
