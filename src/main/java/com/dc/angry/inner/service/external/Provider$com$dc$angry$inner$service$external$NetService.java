/*
 * init() returns one metadata entry that registers the net service by interface type. Its path and
 * extra are empty, its findings list is empty, and no config section is read on load.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.INetService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers NetService for INetService. It has no lifecycle, so its hooks do nothing.
 */
public class Provider$com$dc$angry$inner$service$external$NetService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        InstanceProvider provider = new InstanceProvider<>(NetService::new);
        // The list is empty because nothing is injected into NetService. It is still passed along
        // instead of null.
        List findings = new ArrayList<>();

        ServiceProviderMetadata sp = new ServiceProviderMetadata() {{
            path = "";
            serviceType = INetService.class;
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
