/*
 * Registers PayHelper as IPayHelper under path "helper/pay" with four findings, one for each
 * service field. The findings are collected into a list first, and the anonymous metadata object
 * then captures that list and the instance provider. The returned array holds exactly this one
 * record.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers PayHelper for IPayHelper under group "helper/pay" and wires its four services. It has
 * no lifecycle, so its hooks do nothing.
 */
public class Provider$com$dc$angry$inner$service$helper$PayHelper implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(PayHelper::new);
        List findings = new ArrayList<>();
        // Like the three below, it passes an empty path and extra, so entries differ only in the
        // service type and the target field. The setter casts the holder to PayHelper.
        findings.add(ServiceFindingMetadata.create("", IGatewayService.class, "", holder -> target ->
                ((PayHelper) holder).mGatewayService = target));
        findings.add(ServiceFindingMetadata.create("", IUserService.class, "", holder -> target ->
                ((PayHelper) holder).mUserService = target));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", holder -> target ->
                ((PayHelper) holder).mDeviceService = target));
        // The package service is the one dependency PayHelper takes beyond those LoginHelper
        // takes.
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", holder -> target ->
                ((PayHelper) holder).mPackageService = target));

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "helper/pay";
            serviceType = IPayHelper.class;
            extra = "";
            // A method reference to this call's provider, so each init call gets its own
            // InstanceProvider.
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            onLoadAction = (service, ds) -> {};
            onStartAction = service -> {};
            onUnloadAction = service -> {};
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
