/*
 * Registers DCRemoteService as IDCRemoteService with five findings, the largest set in these
 * providers, and with hooks that forward its lifecycle. The findings are added to a local list in
 * a fixed order, then captured together with the provider by the anonymous metadata object. Each
 * setter casts the holder to DCRemoteService, so only that class can receive these services.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDCRemoteService;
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
 * Registers DCRemoteService for IDCRemoteService, wires its android, gateway and package services,
 * and forwards the lifecycle callbacks to it.
 */
public class Provider$com$dc$angry$inner$service$internal$DCRemoteService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // Created once per init call; serviceGetter reaches it through getSingleTon.
        InstanceProvider provider = new InstanceProvider<>(DCRemoteService::new);
        List findings = new ArrayList<>();
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", holder -> target ->
                ((DCRemoteService) holder).mAndroidService = target));
        // The public IGatewayService and the inner IGatewayInnerService are separate types, so
        // each gets its own finding and field.
        findings.add(ServiceFindingMetadata.create("", IGatewayService.class, "", holder -> target ->
                ((DCRemoteService) holder).mGatewayService = target));
        findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "", holder -> target ->
                ((DCRemoteService) holder).mGatewayInnerService = target));
        // The same split applies to IPackageService and IPackageInnerService.
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", holder -> target ->
                ((DCRemoteService) holder).mPackageService = target));
        findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", holder -> target ->
                ((DCRemoteService) holder).mPackageInnerService = target));

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IDCRemoteService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // Hands onServiceLoad the config read from ds with an empty key as an Object.
            onLoadAction = (service, ds) -> ((DCRemoteService) service).onServiceLoad(ds.read("", Object.class));
            onStartAction = service -> ((DCRemoteService) service).onServiceStart();
            // Start and unload forward straight through, with no argument.
            onUnloadAction = service -> ((DCRemoteService) service).onServiceUnload();
        }};
        // Returns one record, as each provider here does.
        return new ServiceProviderMetadata[]{sp};
    }
}
