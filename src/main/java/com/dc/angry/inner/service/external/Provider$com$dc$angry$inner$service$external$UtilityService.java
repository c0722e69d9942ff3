/*
 * init() returns one metadata entry that registers the utility service by interface type. Its
 * single finding stores the found android service into the service's androidService field.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IUtilityService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers UtilityService for IUtilityService and wires its android service. It has no
 * lifecycle, so its hooks do nothing.
 */
public class Provider$com$dc$angry$inner$service$external$UtilityService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(UtilityService::new);
        List findings = new ArrayList<>();
        // The setter casts the holder to UtilityService. It matches IAndroidService by type alone,
        // because path and extra are empty.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", holder -> target ->
                ((UtilityService) holder).androidService = target));

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = IUtilityService.class;
            extra = "";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            serviceFindings = findings;
            // The load hook ignores its data source, so no config section is read for this
            // service.
            onLoadAction = (service, ds) -> {};
            onStartAction = service -> {};
            onUnloadAction = service -> {};
        }};
        return new ServiceProviderMetadata[]{sp};
    }
}
