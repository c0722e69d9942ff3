/*
 * Declares how LoginHelper is registered as ILoginHelper and which three services are set into its
 * fields. The findings list and the provider are built first, then captured through lambdas by the
 * anonymous metadata object.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers LoginHelper for ILoginHelper under group "helper/login" and wires its three services.
 * It has no lifecycle, so its hooks do nothing.
 */
public class Provider$com$dc$angry$inner$service$helper$LoginHelper implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(LoginHelper::new);
        List findings = new ArrayList<>();
        // Each finding pairs an empty path and extra with a service type and a curried setter:
        // given the holder, it returns a function that stores the found service in one field. The
        // cast throws ClassCastException for a holder that is not a LoginHelper.
        findings.add(ServiceFindingMetadata.create("", IGatewayService.class, "", holder -> target ->
                ((LoginHelper) holder).mGatewayService = target));
        findings.add(ServiceFindingMetadata.create("", IUserService.class, "", holder -> target ->
                ((LoginHelper) holder).mUserService = target));
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", holder -> target ->
                ((LoginHelper) holder).mDeviceService = target));

        // The double-brace initializer fills the metadata fields in an anonymous subclass, after
        // the superclass constructor has run. Nothing else touches sp before it is returned.
        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "helper/login";
            serviceType = ILoginHelper.class;
            extra = "";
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
